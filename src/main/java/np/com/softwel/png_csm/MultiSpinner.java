/*
 * Keeps a list of choice strings beside a boolean array of the same length that marks which ones
 * are ticked. The Spinner's own adapter only ever holds one display string built from the ticked
 * items, so the Spinner's single selection is not the value; the joined string is. A click edits a
 * copy of the flags in a dialog, and only OK swaps that copy in and redraws.
 */
package np.com.softwel.png_csm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner whose click opens a multi-choice dialog; it shows the ticked choices and stores them
 * joined with "**".
 */
public class MultiSpinner extends Spinner {

    private List<String> items = new ArrayList<>();
    /**
     * Indexed in parallel with items. setItems recreates it all false, so items and flags never
     * differ in length.
     */
    private boolean[] selected = new boolean[0];

    public MultiSpinner(Context context, AttributeSet attrs) {
        // Dialog mode: no drag-to-open dropdown that would bypass performClick.
        super(context, attrs, android.R.attr.spinnerStyle, Spinner.MODE_DIALOG);
        refresh();
    }

    public void setItems(List<String> items) {
        // Copies the caller's list, so later changes to that list cannot get out of step with the
        // flags array.
        this.items = new ArrayList<>(items);
        selected = new boolean[this.items.size()];
        refresh();
    }

    public void setSelection(List<String> selection) {
        for (int i = 0; i < items.size(); i++) {
            // Matching uses equals. Strings that are not among the items are ignored, and
            // duplicate items are all ticked together.
            selected[i] = selection.contains(items.get(i));
        }
        refresh();
    }

    public String getSelectedItemsAsString() {
        // With items A, B, C and only A and C ticked, this gives "A**C"; with none ticked it gives
        // "".
        return join("**");
    }

    @Override
    public boolean performClick() {
        // With no items, no dialog opens, but the click is still reported as handled.
        if (items.isEmpty()) return true;
        // The dialog works on a clone, so Cancel or dismissing it leaves the stored selection as
        // it was.
        final boolean[] checked = selected.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = checked;
                        refresh();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
        return true;
    }

    private String join(String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (!selected[i]) continue;
            if (sb.length() > 0) sb.append(separator);
            sb.append(items.get(i));
        }
        return sb.toString();
    }

    private void refresh() {
        String text = join(", ");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{text.isEmpty() ? "Select" : text});
        setAdapter(adapter);
    }
}
