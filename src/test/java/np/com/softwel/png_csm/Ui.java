package np.com.softwel.png_csm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Waiting for the app's background work, and reading its dialogs, as a user sees them. */
public final class Ui {

    private Ui() {
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is checked only after idling and testing the condition, so the condition is
        // always tested at least once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // Gives background threads time to run; what they post to the main looper runs on
                // the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Idles first so a dialog shown by queued work counts as the latest. Returns null if no dialog
     * was shown.
     */
    public static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the latest dialog, framework or AppCompat. */
    public static void tap(int which) {
        Dialog dialog = latestDialog();
        // Any dialog that is neither AlertDialog class fails here with a ClassCastException.
        Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message text of the latest dialog. */
    public static String message() {
        TextView message = latestDialog().findViewById(android.R.id.message);
        // An empty string when there is no message view, so callers can compare without a null
        // check.
        return message == null ? "" : message.getText().toString();
    }
}
