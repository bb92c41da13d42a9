package np.com.softwel.png_csm;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class Validation {

    /** False, with a "Required" error on the field, when it holds only whitespace. */
    public static boolean hasText(EditText editText) {
        // Clears an earlier error so a corrected field loses it.
        editText.setError(null);
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError("Required");
            return false;
        }
        return true;
    }

    /** False, with an error on the shown text, when nothing or the placeholder is selected. */
    public static boolean checkValidSelectedItem(Spinner spinner, String placeholder) {
        Object item = spinner.getSelectedItem();
        View view = spinner.getSelectedView();
        // Exact, case-sensitive match, and a null selection fails. The error shows only when the
        // selected view is a TextView.
        if (item != null && !item.toString().equals(placeholder)) {
            if (view instanceof TextView) ((TextView) view).setError(null);
            return true;
        }
        if (view instanceof TextView) ((TextView) view).setError("Required");
        return false;
    }
}
