/*
 * Sorts the 0–359 degree angle that OrientationEventListener reports into four 90-degree sectors,
 * centred on 0, 90, 180 and 270. The listener is called only when the sector differs from the last
 * one. screenOrientation starts as null, so the first known reading always fires. Events arrive
 * only after the inherited enable() is called.
 */
package np.com.softwel.png_csm.activities;

import android.content.Context;
import android.view.OrientationEventListener;

/** Reports the device turning into another of the four screen orientations. */
public class OrientationManager extends OrientationEventListener {

    public enum ScreenOrientation {
        PORTRAIT, LANDSCAPE, REVERSED_PORTRAIT, REVERSED_LANDSCAPE
    }

    public interface OrientationListener {
        void onOrientationChange(ScreenOrientation screenOrientation);
    }

    public ScreenOrientation screenOrientation;
    private final OrientationListener listener;

    public OrientationManager(Context context, int rate, OrientationListener listener) {
        // rate is the sensor delay handed to OrientationEventListener.
        super(context, rate);
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // An unknown angle, as when the device lies flat, keeps the last orientation and does not
        // notify.
        if (orientation == ORIENTATION_UNKNOWN) return;
        ScreenOrientation newOrientation;
        // 90 means the left side is up (reverse landscape), 270 the right side (landscape).
        if (orientation >= 45 && orientation < 135) {
            newOrientation = ScreenOrientation.REVERSED_LANDSCAPE;
        } else if (orientation >= 135 && orientation < 225) {
            newOrientation = ScreenOrientation.REVERSED_PORTRAIT;
        } else if (orientation >= 225 && orientation < 315) {
            newOrientation = ScreenOrientation.LANDSCAPE;
        } else {
            newOrientation = ScreenOrientation.PORTRAIT;
        }
        if (newOrientation != screenOrientation) {
            screenOrientation = newOrientation;
            if (listener != null) listener.onOrientationChange(newOrientation);
        }
    }
}
