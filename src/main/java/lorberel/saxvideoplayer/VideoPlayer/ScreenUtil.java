package lorberel.saxvideoplayer.VideoPlayer;

import android.content.Context;

//the display's size
public class ScreenUtil {

    //the display's width; unit "pixel" is the one unit given
    public static int getDeviceWidth(Context context, String unit) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    //the display's height; unit "pixel" is the one unit given
    public static int getDeviceHeight(Context context, String unit) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
