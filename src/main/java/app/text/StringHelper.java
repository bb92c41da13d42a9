package app.text;

import android.os.Parcel;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Static string and value helpers.
 */
public class StringHelper {

    /**
     * Returns (x - x1) * y1 + min1; for example x=5, x1=2, y1=3, min1=1 gives 10.
     */
    public static float mapValue(float x, float x1, float y1, float min1) {
        float x_adj = x - x1;
        float out = (((x_adj) * y1) + min1);
        return out;
    }

    public static IObjectWrapper readObjectWrapper(Parcel parcel) {
        // The binder is read before the parcel is recycled; after recycle the parcel must not be
        // used again, including by the caller.
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    public static StringBuilder buildString(String strValue, String file, String userText) {
        return new StringBuilder()
                .append(strValue)
                .append(file)
                .append(userText);
    }

    public static String appendViewText(RecyclerView textView, StringBuilder beginTime) {
        // Appends to the passed builder in place, so the caller's builder keeps the added text.
        beginTime.append(textView.toString());
        return beginTime.toString();
    }

    public static String concatInt(String source, int rindex) {
        // Gives, for example, "row" and 3 as "row3".
        return source + rindex;
    }

    public static String concatFragment(String t, Fragment fragment, String s) {
        // The fragment goes in through its toString form.
        return t + fragment + s;
    }

    public static String concatTwo(String source, String rsource) {
        return source + rsource;
    }

    public static String concatThree(String label, String sep, String value) {
        return label + sep + value;
    }

    public static String appendTwoAndGet(StringBuilder fImageLabel, String label, String image) {
        // Changes the caller's builder as well as returning its text.
        fImageLabel.append(label);
        fImageLabel.append(image);
        return fImageLabel.toString();
    }

    public static StringBuilder newBuilderFrom(String label) {
        return new StringBuilder()
                .append(label);
    }

    public static StringBuilder newBuilderFromPair(String wardCode, String pos) {
        return new StringBuilder()
                .append(wardCode)
                .append(pos);
    }
}
