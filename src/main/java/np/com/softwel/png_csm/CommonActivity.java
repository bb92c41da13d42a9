/*
 * Base activity with helpers shared by the survey screens: form field reads and writes with
 * placeholder rules, dialogs, photo rotation, scaling and text stamping, storage folder
 * resolution, and database copies in and out of an export folder. Field helpers map empty input to
 * "" or "0" and map "0" back to an empty field. Storage methods resolve paths through
 * getFileFolder, which picks app-specific storage above API 29 and a shared PNG_CSM folder
 * otherwise. exportDB and importDBFromSdCard copy the database file between the app's data
 * directory and that folder.
 */
package np.com.softwel.png_csm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.text.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import np.com.softwel.png_csm.databases.InternalDatabase;

@SuppressLint("Registered")
public class CommonActivity extends AppCompatActivity {

    public static final String export_folder = "PNG_CSM";
    public static final String ex_db_name = "png_csm_ex.db"; // External DB Name


    public static final String ex_db_name_only = "png_csm_ex"; // External DB Name
    public static final String db_path = "/data/np.com.softwel.png_csm/databases/";
    /**
     * Absolute path built at class load; importDBFromSdCard uses it as the file it overwrites.
     */
    public static final String CURRENT_DB_PATH = Environment.getDataDirectory() + "/np.com.softwel.png_csm/databases/" + ex_db_name; // Internal DB path
    public static final String export_path = Environment.getExternalStorageDirectory() + "/" + export_folder + "/";

    /**
     * Treats null, the literal text "null" and "0" as no value, so a zero field shows empty
     * instead of 0.
     */
    public void setEditextValue(String value, EditText editText) {
        if (value == null || value.equals("null") || value.equals("0")) {
            editText.setText("");
        } else {
            editText.setText(value);
        }
    }

    /**
     * Trims the text; with i equal to 0 an empty field yields "" and with any other i it yields
     * "0", so "  " gives "" for i=0 and "0" for i=1, while " 12 " gives "12" either way.
     */
    public String getEditTextValue(EditText editText, int i) {
        String temp = editText.getText().toString().trim();

        return i == 0 ? temp.isEmpty() ? "" : temp : temp.isEmpty() ? "0" : temp;
    }

    public void setMultiSpinnerValue(MultiSpinner multiSpinner, String lvalue) {
        // Values are stored joined by "**", so "a**b" selects a and b; lvalue must not be null
        // because split is called on it.
        List<String> myList = Arrays.asList(lvalue.split("\\*\\*"));
        multiSpinner.setSelection(myList);
    }

    /**
     * The dialog ignores back presses and outside touches; only its OK button closes it.
     */
    public static void alertMessage(Context ctx, String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(str);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public String getCurrentDate() {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd\tHH:mm");
        return simpledateformat.format(new Date());
    }

    /**
     * Appends the current epoch milliseconds after an underscore, so survey code "S1" gives "S1_"
     * followed by the millisecond count; two calls in the same millisecond give the same id.
     */
    public String createFormId(String surveyCode) {
        Calendar c = Calendar.getInstance();
        long timeMillis = c.getTimeInMillis();
        return StringHelper.concatThree(surveyCode, "_", Long.toString(timeMillis));
    }

    /**
     * Returns 0 below API 17 and when no bar takes height; a real height of 1920 with a usable
     * height of 1794 gives 126.
     */
    public static int getSoftButtonsBarSizePort(Activity activity) {
        // navigation bar height = real display height minus usable display height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight) {
                return realHeight - usableHeight;
            }
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarGradiant(Activity activity, int drawableRes) {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS makes the window paint behind the now transparent
        // status and navigation bars, so the drawable set as the window background shows through
        // both. Below API 21 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(drawableRes);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }


    /**
     * Rotates only for the 90, 180 and 270 EXIF cases; mirrored and other values leave the bitmap
     * as it is. A rotated result is a mutable ARGB_8888 copy, and if the EXIF read throws, the
     * bitmap passed in is returned unchanged.
     */
    public Bitmap setImageOrientation(File file, Bitmap bitmap) {

        ExifInterface exif;
        try {
            exif = new ExifInterface(file.getCanonicalPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationInDegrees = 0;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationInDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationInDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationInDegrees = 270;
                    break;
                default:
                    break;
            }

            if (rotationInDegrees != 0) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                Matrix mtx = new Matrix();
                mtx.preRotate(rotationInDegrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            // The tag written back is the value just read, not ORIENTATION_NORMAL.
            writeFile(file, orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Saves the given orientation into the file's EXIF data in place; IO failures are printed and
     * swallowed, so the caller cannot tell whether the write happened.
     */
    public static void writeFile(File file, int orientation) {
        try {
            ExifInterface exifNew = new ExifInterface(file.getCanonicalPath());
            exifNew.setAttribute(ExifInterface.TAG_ORIENTATION, orientation + "");
            exifNew.saveAttributes();
            Log.v("Orientation:", exifNew.getAttribute(ExifInterface.TAG_ORIENTATION) + "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public Bitmap writeTextOnDrawable(Context ctx, Bitmap image, int resourceId, String
            title, String footer) {

        // Draws on a mutable copy so the source bitmap is left untouched; the typeface comes from
        // the app asset tnr.ttf.
        Bitmap bitmap = image.copy(Bitmap.Config.ARGB_8888, true);

        Typeface tf = Typeface.createFromAsset(this.getAssets(), "tnr.ttf");

        Canvas canvas = new Canvas(bitmap);

        int w = canvas.getWidth(), h = canvas.getHeight();
        // Text size follows the image size rather than screen density: for 1024x768, sqrt(786432)
        // is about 886.8, so sizes 10, 8 and 6 become 35, 28 and 21 pixels through
        // convertToPixels.
        double paintRatio = Math.sqrt(w * h);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(0x55000000);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.LEFT);

        paint.setTextSize(convertToPixels(ctx, 10, paintRatio));
        Rect textRect = new Rect();
        paint.getTextBounds(title, 0, title.length(), textRect);

        // The title bounds are measured at size 10; when they reach the width minus 4 the size
        // drops to 8, but textRect keeps the size 10 bounds that the background box uses.
        if (textRect.width() >= (canvas.getWidth() - 4)) //the padding on either sides is considered as 4, so as to appropriately fit in the text
            paint.setTextSize(convertToPixels(ctx, 8, paintRatio));

        int backPadding = 5;
        // A translucent black box runs from x 15 to the title width plus 25, and vertically across
        // the text bounds around baseline 20, padded by 5; the bounds' top is negative because it
        // lies above the baseline.
        canvas.drawRect(15, 20 + textRect.top - backPadding, paint.measureText(title) + 20 + backPadding, 20 + textRect.bottom + backPadding, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawText(title, 15, 20, paint);

        paint.setColor(0x55000000);
        Rect footerRect = new Rect();
        paint.getTextBounds(footer, 0, footer.length(), footerRect);

        // The footer baseline sits 5 pixels above the bottom edge, and its box is built the same
        // way as the title's.
        int yPosition = canvas.getHeight() - 5;
        //Bottom
        canvas.drawRect(15, footerRect.top + yPosition - backPadding, paint.measureText(footer) + 20 + backPadding, footerRect.bottom + yPosition + backPadding, paint);
        paint.setColor(Color.YELLOW);
        // This shrink to size 6 comes after the footer box is drawn, so the box keeps the width
        // measured at the earlier size.
        if (footerRect.width() >= (canvas.getWidth() - 4)) //the padding on either sides is considered as 4, so as to appropriately fit in the text
            paint.setTextSize(convertToPixels(ctx, 6, paintRatio));
        canvas.drawText(footer, 15, yPosition, paint);
        return bitmap;
    }


    public String getSpinnerValue(Spinner spinner) {

        String value = spinner.getSelectedItem().toString().trim();

        return value.equals("Select") ? "" : value;
    }


    /**
     * Selects the first item equal to lvalue and leaves the selection unchanged when none matches;
     * a value of "0" then forces position 0 even if an item matched.
     */
    public void setSpinnerValue(String lvalue, Spinner spinner) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(lvalue)) {
                spinner.setSelection(i);
                break;
            }
        }

        if (lvalue != null && lvalue.equals("0")) {  // For Integer Values
            spinner.setSelection(0);
        }
    }

    /**
     * Fractions are dropped: nDP 10 with paintRatio 500 gives 20, and with 886.8 gives 35.
     */
    public static int convertToPixels(Context context, int nDP, double paintRatio) {
        // Screen density does not affect the result: the value is nDP * paintRatio / 250, cut to
        // an int.
        return (int) (nDP * (paintRatio / 250));

    }

    /**
     * From API 18 the location's own mock flag decides; on older systems the global
     * "mock_location" setting decides, and any value other than "0" counts as mock.
     */
    public boolean checkMockLocation(Context context, Location loc) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return loc.isFromMockProvider();
        } else {
            String secure = Settings.Secure.getString(context.getContentResolver(), "mock_location");
            return !secure.equals("0");
        }
    }

    /**
     * Width is capped at 1024 and at three quarters of the original height, and height follows
     * from ratio (height over width). 4000x3000 gives min(1024, 2250) = 1024 by 768; 1200x800
     * gives min(1024, 600) = 600 by 400.
     */
    private static Bitmap scaleDimensFromWidth(final Bitmap realImage, int imageWidth, int originalHeight, double ratio) {
        int newWidth = (int) Math.min(imageWidth, (originalHeight * 0.75));
        int newHeight = (int) (newWidth * ratio);
        return Bitmap.createScaledBitmap(realImage, newWidth, newHeight, true);
    }

    /**
     * Height is capped at 1024 and at 0.55 of the original height, and width follows from ratio
     * (width over height): 3000x4000 gives min(1024, 2200) = 1024 high by 768 wide.
     */
    private static Bitmap scaleDimensFromHeight(final Bitmap realImage, int imageHeight, int originalHeight, double ratio) {
        int newHeight = (int) Math.min(imageHeight, originalHeight * 0.55);
        int newWidth = (int) (newHeight * ratio);
        return Bitmap.createScaledBitmap(realImage, newWidth, newHeight, true);
    }

    /**
     * Returns the input unless a side exceeds its limit; a wider image goes through
     * scaleDimensFromWidth, and any other, squares included, through scaleDimensFromHeight.
     */
    private static Bitmap getScaledBitmap(final Bitmap realImage, int originalWidth, int originalHeight, double ratioWidth, double ratioHeight, int imageHeight, int imageWidth) {
        Bitmap newBitmap = realImage;
        if (originalWidth > imageWidth || originalHeight > imageHeight) {
            Log.v("Response", MessageFormat.format("RESIZING bitmap FROM %sx%s ", originalWidth,
                    originalHeight));
            if (originalWidth > originalHeight) {
                newBitmap = scaleDimensFromWidth(realImage, imageWidth, originalHeight, ratioHeight);
            } else {
                newBitmap = scaleDimensFromHeight(realImage, imageHeight, originalHeight, ratioWidth);
            }
            Log.v("Response", MessageFormat.format("RESIZED bitmap TO %sx%s ", newBitmap.getWidth(),
                    newBitmap.getHeight()));
        }
        return newBitmap;
    }

    /**
     * Both sides are limited to 1024, and both aspect ratios are passed so either path can derive
     * the other side; a 900x700 photo comes back as the same object.
     */
    public static Bitmap scalePhoto(final Bitmap realImage) {
        final int originalWidth = realImage.getWidth();
        final int originalHeight = realImage.getHeight();
        final int imageWidth = 1024;
        final int imageHeight = 1024;
        final double ratioWidth = originalWidth * 1.0 / originalHeight;
        final double ratioHeight = originalHeight * 1.0 / originalWidth;
        return getScaledBitmap(realImage, originalWidth, originalHeight, ratioWidth, ratioHeight, imageHeight, imageWidth);
    }

    public File getFile(String folderName, String name) {
        File exportDir = getFileFolder(folderName);
        return new File(exportDir, name);
    }

    /**
     * Above API 29 the folder is PNG_CSM inside the app-specific external files directory;
     * otherwise it is under the shared PNG_CSM path and is created with mkdirs when missing. An
     * empty folderName gives the PNG_CSM root, and "A" gives PNG_CSM/A/.
     */
    public File getFileFolder(String folderName) {
        File externalDir;
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (folderName.equals("")) {
                externalDir = getExternalFilesDir(export_folder + "/");
            } else {
                externalDir = getExternalFilesDir(export_folder + "/" + folderName + "/");
            }
        } else {
            if (folderName.equals("")) {
                externalDir = new File(export_path);
            } else {
                externalDir = new File(export_path + folderName + "/");
            }

            if (!externalDir.exists()) {
                externalDir.mkdirs();
            }
        }

        return externalDir;
    }


    /**
     * Reads the whole file into memory in 1024-byte chunks; an empty file gives an empty array.
     */
    public byte[] convert(String path) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(path);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bufferSize = 0;
        while ((bufferSize = fileInputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bufferSize);
        }
        fileInputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * Copies the database file from the app's data directory to dbName.db inside the dbName export
     * folder, returning false on any IOException and true after the copy.
     */
    public boolean exportDB(String dbName) {
        File data = Environment.getDataDirectory();

        File exportFolder = getFileFolder(dbName);

        if (!exportFolder.exists()) { //check if folder doesn't exist
            exportFolder.mkdirs(); //create it
        }

        String backupDBPath = dbName + ".db";

        File currentDB = new File(data, db_path + ex_db_name);
        File backupDB = getFile(dbName + "/", backupDBPath);

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            in = new FileInputStream(currentDB);
            out = new FileOutputStream(backupDB);
            inChannel = in.getChannel();
            outChannel = out.getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            in.close();
            out.close();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes what a failed copy left open; closing twice does nothing.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Overwrites the database at CURRENT_DB_PATH with a backup from the export folder; it returns
     * false when the root folder is not writable or when any step throws, and prints nothing.
     */
    public boolean importDBFromSdCard(String dbName) {


        String filename = "";
        FileChannel source = null;
        FileChannel destination = null;
        try {
            File exportFolder = getFileFolder("");

            File data = Environment.getDataDirectory();
            String backupDBPath = dbName + ".db";


            if (exportFolder.canWrite()) {

                // For "U_abc" the file U_abc/U_abc.db is used if present, otherwise U_abc/abc.db;
                // a dbName shorter than two characters throws here and ends in false through the
                // catch.
                if (dbName.substring(0, 2).equals("U_")) {

                    File file = getFile(dbName, dbName + ".db");

                    if (file.exists()) {
                        filename = dbName + ".db";
                    } else {
                        filename = (dbName.substring(2)) + ".db";
                    }
                    File currentDB = new File(data, CURRENT_DB_PATH);

                    File backupDB = getFile(dbName, filename);


                    source = new FileInputStream(backupDB).getChannel();
                    destination = new FileOutputStream(currentDB).getChannel();
                    destination.transferFrom(source, 0, source.size());
                    source.close();
                    destination.close();


                } else {

                    File currentDB = new File(data, CURRENT_DB_PATH);

                    File backupDB = getFile(dbName, backupDBPath);

                    source = new FileInputStream(backupDB).getChannel();
                    destination = new FileOutputStream(currentDB).getChannel();
                    destination.transferFrom(source, 0, source.size());
                    source.close();
                    destination.close();
                }

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            // Closes what a failed copy left open; closing twice does nothing.
            try {
                if (source != null) source.close();
                if (destination != null) destination.close();
            } catch (IOException ignored) {
            }
        }

    }

    /**
     * Lists subfolder names of the PNG_CSM root only; a missing folder gives an empty list.
     */
    public List<String> listOfFolders() {
        ArrayList<String> folderNames = new ArrayList<String>();
        File folder = getFileFolder("");
        File[] folderArray = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });

        // Sorting folders by the dates. The most recent will be shown first.
        if (folderArray != null && folderArray.length > 0) {

            // Both branches sort oldest first by modification time.
            Arrays.sort(folderArray, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        long k = o1.lastModified();
                        long l = o2.lastModified();

                        return k < l ? -1 : k == l ? 0 : 1;
                    } else {
                        return Long.valueOf(o1.lastModified()).compareTo(Long.valueOf(o2.lastModified()));
                    }
                }
            });

            // Inserting each name at index 0 reverses that order: folders A, C and B modified at
            // 1, 2 and 3 come out as B, C, A.
            for (File file : folderArray) {
                folderNames.add(0, file.getName());
            }


        }

        return folderNames;
    }

    /**
     * Reads the obs_note column for the table and condition; a non-empty value replaces the
     * caller's list contents in place, while an empty one keeps its current items. The same list
     * is set on the spinner and returned.
     */
    public ArrayList<String> loadMultipleSpinner(ArrayList<String> mgroup_List, String tablename,
                                                 MultiSpinner multiSpinner, InternalDatabase mDatabaseHelper, String condn) {

        String val = mDatabaseHelper.getUsingWherecondn(tablename, "obs_note", condn);


        if (!val.equals("")) {
            String[] nameList;

            // "**" is the preferred separator and a single "*" the fallback: "a**b*c" gives a and
            // b*c, while "a*b" gives a and b.
            if (val.contains("**")) {
                nameList = val.split("\\*\\*");

            } else {
                nameList = val.split("\\*");
            }
            mgroup_List.clear();
            mgroup_List.addAll(Arrays.asList(nameList));
        }

        multiSpinner.setItems(mgroup_List);
        return mgroup_List;
    }

    /**
     * Same splitting rules applied to a value given directly, into a new list; an empty value
     * gives the spinner no items.
     */
    public ArrayList<String> loadMultipleSpinner(String val, MultiSpinner multiSpinner) {

        ArrayList<String> mgroup_List = new ArrayList<>();

        if (!val.equals("")) {
            String[] nameList;

            if (val.contains("**")) {
                nameList = val.split("\\*\\*");

            } else {
                nameList = val.split("\\*");
            }
            mgroup_List.addAll(Arrays.asList(nameList));
        }

        multiSpinner.setItems(mgroup_List);
        return mgroup_List;
    }


    public void setEditTextErrorNull(EditText editText) {
        editText.setText("");
        editText.setError(null);

    }

}
