package lorberel.saxvideoplayer.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

//the video's surface, sized for a screen-size mode and zoomed within saved bounds
public class ResizeSurfaceView extends SurfaceView {
    public static final String FIT_SCREEN = "Fit Screen";
    public static final String CROP = "Crop";
    public static final String STRETCH = "Stretch";
    //the order in which the controller steps through the modes
    public static final String[] SCREEN_SIZES = {FIT_SCREEN, CROP, STRETCH};

    private static final float ZOOM_STEP = 0.1f;

    private float zoom = 1f;
    private int minWidth;
    private int maxWidth;

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //sizes the view for the mode: Fit Screen shows the whole video, Crop fills the screen with the
    //aspect kept, Stretch fills the screen; the zoom starts again at 100%
    public void adjustSize(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight, String screenSize) {
        zoom = 1f;
        int[] size = modeSize(surfaceWidth, surfaceHeight, videoWidth, videoHeight, screenSize);
        setSize(size[0], size[1]);
    }

    //zooming keeps the width between half the smaller and twice the larger of the video's frame
    //width and the view's current width
    public void saveMinMaxVideoSize(int videoWidth, int videoHeight) {
        int width = getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width : videoWidth;
        minWidth = Math.min(width, videoWidth) / 2;
        maxWidth = Math.max(width, videoWidth) * 2;
    }

    //scales the mode's size one step in ("in") or out (any other value), within the saved bounds
    public void zoomVideo(int deviceWidth, int deviceHeight, int videoWidth, int videoHeight, String screenSize,
                          String zoomDirection) {
        int[] size = modeSize(deviceWidth, deviceHeight, videoWidth, videoHeight, screenSize);
        float next = "in".equals(zoomDirection) ? zoom + ZOOM_STEP : zoom - ZOOM_STEP;
        int width = Math.round(size[0] * next);
        if (width >= minWidth && width <= maxWidth) {
            zoom = next;
        }
        setSize(Math.round(size[0] * zoom), Math.round(size[1] * zoom));
    }

    public int getZoomPercentage() {
        return Math.round(zoom * 100);
    }

    private static int[] modeSize(int screenWidth, int screenHeight, int videoWidth, int videoHeight, String screenSize) {
        if (STRETCH.equals(screenSize) || videoWidth <= 0 || videoHeight <= 0) {
            return new int[]{screenWidth, screenHeight};
        }
        //true when the video is wider than the screen, in proportion
        boolean wider = (long) videoWidth * screenHeight > (long) screenWidth * videoHeight;
        if (wider == CROP.equals(screenSize)) {
            return new int[]{(int) ((long) screenHeight * videoWidth / videoHeight), screenHeight};
        }
        return new int[]{screenWidth, (int) ((long) screenWidth * videoHeight / videoWidth)};
    }

    private void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }
}
