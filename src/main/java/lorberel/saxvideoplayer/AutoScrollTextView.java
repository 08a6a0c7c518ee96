/*
 * Scrolls a single-line text view sideways in steps driven by a Handler: startScrolling posts the
 * first message, and each handled message moves the content and queues the next one.
 */
package lorberel.saxvideoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

/* AutoScrollTextView for marquee text */
public class AutoScrollTextView extends TextView {
    /**
     * Each message moves the content 5 pixels along x and re-posts itself after 1000 ms, so once
     * started the loop keeps running with no stop.
     */
    private Handler scrollHandler = new Handler() {
        private static final int REFRESH_INTERVAL = 1000;

        @Override
        public void handleMessage(Message msg) {
            scrollBy(5, 0);
            requestLayout();
            sendEmptyMessageDelayed(0, REFRESH_INTERVAL);
        }
    };

    //constructor for the auto scroll text
    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(null);
    }

    //method to start scrolling
    public void startScrolling() {
        scrollHandler.sendEmptyMessage(0);
    }
}
