/*
 * Stand-in for the device camera (the preview frames a QR scanner reads): there is no camera here,
 * so a test or the start command puts the picture the camera would see with putFrame, and the
 * open scanner receives it as one preview frame. Written for the app's FullScannerActivity only.
 */
package camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class CameraStandIn {

    /** Receives the preview frames on the main thread while the camera is open. */
    public interface FrameCallback {
        void onFrame(Bitmap frame);
    }

    private static Bitmap frame;
    private static FrameCallback open;

    /**
     * Puts a picture in front of the camera. An open camera delivers it at once; otherwise it is
     * kept for the next one opened. Each picture is delivered once.
     */
    public static synchronized void putFrame(Bitmap picture) {
        frame = picture;
        deliver();
    }

    /** Opens the camera: frames now go to callback. */
    public static synchronized void start(FrameCallback callback) {
        open = callback;
        deliver();
    }

    /** Closes the camera. */
    public static synchronized void stop() {
        open = null;
    }

    private static void deliver() {
        if (open == null || frame == null) return;
        final FrameCallback callback = open;
        final Bitmap picture = frame;
        frame = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFrame(picture);
            }
        });
    }
}
