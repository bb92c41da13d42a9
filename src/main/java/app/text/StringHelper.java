/*
 * Static helpers that build strings by plain concatenation or by appending to a StringBuilder,
 * plus a linear float mapping and a read of an IObjectWrapper from a Parcel. Each method returns
 * its result directly and keeps no state between calls.
 */
package app.text;

import android.os.Parcel;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.IObjectWrapper;

public class StringHelper {

    /**
     * Returns (value - start) * scale + min; for example value=5, start=2, scale=3, min=1 gives 10.
     */
    public static float mapValue(float value, float start, float scale, float min) {
        return (value - start) * scale + min;
    }

    /**
     * Reads one strong binder from the parcel's current position and then recycles the parcel, so
     * the caller must not use the parcel after this returns.
     */
    public static IObjectWrapper readObjectWrapper(Parcel parcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    public static StringBuilder buildString(String first, String second, String third) {
        return new StringBuilder()
                .append(first)
                .append(second)
                .append(third);
    }

    /**
     * Appends to the caller's builder, so the builder keeps the view text afterwards; the returned
     * string holds the builder's earlier contents plus that text.
     */
    public static String appendViewText(RecyclerView view, StringBuilder builder) {
        builder.append(view.toString());
        return builder.toString();
    }

    /**
     * String concatenation turns a null text into "null", so concatInt(null, 7) gives "null7".
     */
    public static String concatInt(String text, int number) {
        return text + number;
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatTwo(String first, String second) {
        return first + second;
    }

    public static String concatThree(String label, String sep, String value) {
        return label + sep + value;
    }

    public static String appendTwoAndGet(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static StringBuilder newBuilderFrom(String text) {
        return new StringBuilder()
                .append(text);
    }

    public static StringBuilder newBuilderFromPair(String first, String second) {
        return new StringBuilder()
                .append(first)
                .append(second);
    }
}
