package lorberel.saxvideoplayer.appsdata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import lorberel.saxvideoplayer.FolderActivity;
import lorberel.saxvideoplayer.R;

//launcher: a plain splash for a moment, then the folder list
public class SplashScreenActivity extends Activity {
    private static final int SPLASH_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView splash = new TextView(this);
        splash.setText(R.string.app_name);
        splash.setGravity(Gravity.CENTER);
        setContentView(splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this, FolderActivity.class));
                finish();
            }
        }, SPLASH_MILLIS);
    }

    //Stand-in for the ad service's interstitial: no ad network is reachable here, so no ad shows.
    public static void showAdmobInterstitial() {
    }
}
