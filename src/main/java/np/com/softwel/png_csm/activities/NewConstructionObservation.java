/*
 * Edits one construction observation: its details and media rows live in the external database,
 * and its category, type and note choices come from the internal one. onCreate runs init, fills
 * the spinners, loads stored audio, images and video, and restores any saved details before it
 * installs the spinner listeners; the categoryMatched and notesLoaded flags stop the first
 * listener callbacks from undoing that restore. Photos and recordings become tbl_file rows, and
 * video capture is handed to Video_Record. GPS fixes fill shared dialog views, which forGPS copies
 * into the form and forPhoto stamps onto photos. Save validates, then inserts or updates the
 * details row and exports.
 */
package np.com.softwel.png_csm.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import np.com.softwel.png_csm.CommonActivity;
import np.com.softwel.png_csm.MultiSpinner;
import np.com.softwel.png_csm.R;
import np.com.softwel.png_csm.Validation;
import np.com.softwel.png_csm.databases.ExternalDatabase;
import np.com.softwel.png_csm.databases.InternalDatabase;
import np.com.softwel.png_csm.models.Construction_Observation_Model;
import np.com.softwel.png_csm.models.Construction_type_Model;
import np.com.softwel.png_csm.models.File_Model;

public class NewConstructionObservation extends CommonActivity  implements MediaRecorder.OnInfoListener {
    /**
     * The three coordinate fields start as "0" from init. The save button reads "0" in both
     * latitude and longitude as no location yet.
     */
    public EditText latitudeEdit, longtitudeEdit, elevationEdit, locationEdit, observationNotesEdit,
            captionEdit, otherEdit;
    /**
     * Coordinates accepted in the photo dialog. They stay "0" until forPhoto accepts non-zero,
     * non-empty values, and onActivityResult stamps them onto the next photo.
     */
    public String latitudeValue = "0", longitudeValue = "0", elevationValue = "0", uuid = "";
    public ImageView imageButton, videoButton;
    public TextView imageListLabel;
    public File folder;
    public ImageAdapter imageAdapter;
    public VideoAdapter videoAdapter;
    public SharedPreferences preferences;
    public RelativeLayout observationNotesLayout;
    public GridView imageGrid, videoGrid;
    public TableLayout audioTable;
    public Button recordButton, stopButton, playButton, stopPlayButton, saveButton, cancelButton, latLongButton;
    public TextView recordingText, audioNameText;
    public Spinner categorySpinner, typeSpinner, ratingSpinner;
    private MediaRecorder myAudioRecorder;
    /**
     * Camera output URI. open() sets it and onActivityResult reads it back. Being static, it is
     * shared by every instance of this activity.
     */
    public static Uri photoUri;
    private MediaPlayer mediaPlayer;
    public InternalDatabase internalDb;
    public ExternalDatabase externalDb;
    /**
     * open() sets timestamp, and onActivityResult reuses it to rebuild the camera file name, which
     * therefore equals imageFileName.
     */
    public String roadCode, dbName, direction, formId,date, timestamp,
            status, observationFormId, videoFileName, videoPath;
    /**
     * Row id in tbl_file of the image or video being deleted, or of the image that a retake
     * replaces.
     */
    public int deleteRecordId;
    public MultiSpinner notesSpinner;
    public LinearLayout otherNotesLayout;
    public  String audioFileName= "no_audio.mp3";
    /**
     * Bytes of the form's stored clip, as last loaded by getAudioData. The play button plays these
     * bytes, not the file on disk.
     */
    public byte[] audioData;
    /**
     * Default name. ImageAdapter skips decoding rows that carry it.
     */
    public String imageFileName= "no_image.jpg";
    /**
     * Request code for the camera intent. onActivityResult handles results only for this code.
     */
    public int requestCode = 1;
    public final Context context = this;
    /**
     * Each runnable reloads the image or video list from tbl_file and redraws its grid. Both are
     * built near the end of onCreate, so they are only usable after that.
     */
    public Runnable imageRefresh, videoRefresh;
    /**
     * Number of rows the image grid needs, computed by getImageData. Above one row, the grid's
     * touch listener keeps the parent from scrolling.
     */
    public double imageRows = 0.0;
    /**
     * Views of the most recently inflated location dialog. MyLocationListener writes each fix into
     * them. They stay null until forGPS or forPhoto first inflates a dialog.
     */
    public TextView dialogLatitudeView;
    public TextView dialogLongitudeView;
    public TextView dialogAccuracyView;
    public TextView dialogAltitudeView;
    /**
     * Path of the recording being made, or of the form's stored clip after getAudioData has run.
     */
    private String outputFile = null;
    /**
     * The GPS request asks for at least 1000 ms and 1 m between updates.
     */
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000;
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1;
    public LocationManager locationManager;
    /**
     * A single listener instance, so the removeUpdates call in onPause detaches every request made
     * with it.
     */
    public MyLocationListener locationListener = new MyLocationListener();
    /**
     * Bearing of the latest fix. It is stamped on photos and stays 0 until a fix arrives.
     */
    public float bearing=0f;

    public ArrayList<String> categories = new ArrayList<>();
    public ArrayList<String> types = new ArrayList<>();
    /**
     * list_model backs ImageAdapter and list_model2 backs VideoAdapter. getImageData and
     * getVideoData only append to them, so the refresh runnables clear them first. audioFiles is
     * replaced on each getAudioData call.
     */
    public ArrayList<File_Model> list_model = new ArrayList<>(), list_model2 = new ArrayList<>(), audioFiles = new ArrayList<>();
    private ArrayList<String> list_obs_notes = new ArrayList<>();

    /**
     * These ints are used as booleans (0 or 1). categoryMatched and notesLoaded keep the stored
     * category and notes through the first spinner callbacks. loadQualityRating toggles
     * ratingFlag. recordingActive is 1 only between a successful recorder start and its stop, time
     * limit or failure.
     */
    public int imageEditing = 0, typeMatched = 0, categoryMatched = 0, notesLoaded = 0, ratingFlag = 1, audioStarted = 0, recordingActive = 0;
    /**
     * observationCategory and constructionType hold the stored values, which later spinner
     * selections are compared against. selectedAudioName is the clip tapped in the audio row.
     * editImageName is the image a retake replaces.
     */
    public String selectedAudioName = "", editImageName = "", observationCategory = "", constructionType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_construction_observation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setStatusBarGradiant(this,R.drawable.gradient_bg);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.mipmap.ic_png_logo);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        // The extras read here are passed on to Video_Record and Observation_List. The exception
        // is date: each GPS fix overwrites it first.
        roadCode = intent.getStringExtra("road_code");
        dbName = intent.getStringExtra("dbname");
        date = intent.getStringExtra("date");
        status = intent.getStringExtra("status");
        formId = intent.getStringExtra("form_id");
        direction= intent.getStringExtra("direction");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // uuid is written only when updateDetails inserts a new details row. Updates leave the
        // stored value untouched.
        uuid  =preferences.getString("uuid","");


        // init must run first, because loadCategory and the loaders below use the views, databases
        // and adapters that it assigns.
        init();
        loadCategory();

        // Default rating list. loadSpinnerData may later set a fresh adapter over the same array
        // through loadQualityRating.
        ArrayAdapter observationRatingAdapter = new ArrayAdapter(this, R.layout.spinner_bg, getResources().getStringArray(R.array.array_obs_rating));
        ratingSpinner.setAdapter(observationRatingAdapter);


        // Stored media are loaded before the details, so the audio row and the grids show even for
        // a form that has no details row yet.
        getAudioData();
        getImageData();
        getVideoData();
        // Each row returned for formId is applied in turn, so if several came back, the last one's
        // values would remain in the fields.
        ArrayList<Construction_Observation_Model> model = externalDb.getConstructionObs(formId);
        for (int i = 0; i < model.size(); i++) {
            int obsId = model.get(i).getCons_id();
            observationFormId = model.get(i).getForm_id();
            observationCategory = model.get(i).getObservation_category();
            constructionType = model.get(i).getConst_type();
            String location = model.get(i).getLocation();
            String notes = model.get(i).getObservation_notes();
            String rating = model.get(i).getQuality_rating();
            // Coordinates are stored as doubles, so a stored 0 shows as "0.0"; checkValidation
            // rejects "0.0" latitude while the save button only checks for "0".
            String latitudeS = Double.toString(model.get(i).getLatitude());
            String longitudeS = Double.toString(model.get(i).getLongitude());
            String elevationS = Double.toString(model.get(i).getElevation());
            String multipleObsNotes = model.get(i).getMultiple_obs_note();

            //load category spinner
            for (int k = 0; k < categorySpinner.getCount(); k++) {
                // The flag is reset on each step, so it ends as 1 only when a list entry equals
                // the stored category. Loading that category's types here lets the type loop below
                // find the stored type.
                categoryMatched = 0;
                if (categorySpinner.getItemAtPosition(k).equals(observationCategory)) {
                    categorySpinner.setSelection(k);
                    loadSpinnerData(observationCategory);
                    categoryMatched = 1;
                    break;
                }
            }

            //load type spinner
            for (int k = 0; k < typeSpinner.getCount(); k++) {
                // typeMatched ends as 1 only when the stored type is an entry of the type list
                // just loaded for the stored category.
                typeMatched = 0;
                if (typeSpinner.getItemAtPosition(k).equals(constructionType)) {
                    typeSpinner.setSelection(k);
                    typeMatched = 1;
                    break;
                }
            }

            //load other edit text if item doesnot match
            if (typeMatched == 0) {
                // A stored type that is not in the list is shown as "Other", with its text in
                // otherEdit. The type listener keeps that text, because it clears otherEdit only
                // when another type is selected.
                for (int k = 0; k < typeSpinner.getCount(); k++) {
                    if (typeSpinner.getItemAtPosition(k).equals("Other")) {
                        typeSpinner.setSelection(k);
                        otherEdit.setText(constructionType);
                        break;
                    }
                }
            }

            //check if table contains observation notes of observation category and type, else hide the notes
            String notesTable = "tbl_construction_type";
            String columnName = "obs_note";
            // Both values are quoted with sqlEscapeString. The ORDER BY clause is appended to the
            // where text itself, so the notes come back sorted.
            String whereCondition = " observation_category=" + DatabaseUtils.sqlEscapeString(String.valueOf(observationCategory)) + " AND type=" + DatabaseUtils.sqlEscapeString(String.valueOf(constructionType)) + " ORDER BY obs_note";
            String notesList = internalDb.getUsingWherecondn(notesTable, columnName, whereCondition);

            //check if multiple observation notes exists
            if (multipleObsNotes == null || multipleObsNotes.equals("")) {
                // Both branches rebuild the note choices. Only the second one applies a stored
                // selection and sets notesLoaded, so the type listener's first callback does not
                // rebuild the list and drop that selection.
                list_obs_notes = loadMultipleSpinner(notesList, notesSpinner);
            } else {
                list_obs_notes = loadMultipleSpinner(notesList, notesSpinner);
                setMultiSpinnerValue(notesSpinner, multipleObsNotes);
                notesLoaded = 1;

            }

            // An empty result, or the text "null", means the chosen category and type have no
            // preset notes, so both notes sections are hidden.
            if (notesList.equals("null") || notesList.equals("")) {
                observationNotesLayout.setVisibility(View.GONE);
                otherNotesLayout.setVisibility(View.GONE);
            } else {
                observationNotesLayout.setVisibility(View.VISIBLE);
                otherNotesLayout.setVisibility(View.VISIBLE);
            }

            locationEdit.setText(location);
            observationNotesEdit.setText(notes);

            //load rating spinner
            for (int k = 0; k < ratingSpinner.getCount(); k++) {
                // There is no break, so if the rating list held a value twice, the later position
                // would end up selected.
                if (ratingSpinner.getItemAtPosition(k).equals(rating)) {
                    ratingSpinner.setSelection(k);
                }
            }
             latitudeEdit.setText(latitudeS);
             longtitudeEdit.setText(longitudeS);
             elevationEdit.setText(elevationS);
        }

        // This listener is installed after the restore, so its first callback sees the restored
        // category. While categoryMatched is 1 and that category is selected, the type list and
        // its restored choice are left alone. For a new form categoryMatched is 0, so this first
        // callback is what fills the type list. Once a different category is chosen, the flag
        // stays 0 and every later selection reloads the types.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String newCategory = categorySpinner.getSelectedItem().toString();
                if (!newCategory.equals(observationCategory)) {
                    categoryMatched = 0;
                }
                if (categoryMatched == 0) {
                    loadSpinnerData(newCategory);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // otherEdit is shown only for "Other" and cleared otherwise. The notes choices are rebuilt
        // for the selected category and type, unless notesLoaded is still 1 and the type equals
        // the stored one. That exception keeps a restored notes selection through the first
        // callback.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String newType = typeSpinner.getSelectedItem().toString();
                if (newType.equals("Other")) {
                    otherEdit.setEnabled(true);
                    otherEdit.setVisibility(View.VISIBLE);
                } else {
                    otherEdit.setEnabled(false);
                    otherEdit.setText("");
                    otherEdit.setVisibility(View.GONE);
                }
                if (!newType.equals(constructionType)) {
                    notesLoaded = 0;
                }
                if (notesLoaded == 0) {
                    String selectedCategory = getSpinnerValue(categorySpinner);
                    String notesTable = "tbl_construction_type";
                    String notesColumn = "obs_note";
                    String whereCond = " observation_category=" + DatabaseUtils.sqlEscapeString(String.valueOf(selectedCategory)) + " AND type=" + DatabaseUtils.sqlEscapeString(newType) + " ORDER BY obs_note";
                    String notesResultList = internalDb.getUsingWherecondn(notesTable, notesColumn, whereCond);
                    list_obs_notes = loadMultipleSpinner(notesResultList, notesSpinner);
                    if (notesResultList.equals("null") || notesResultList.equals("")) {
                        observationNotesLayout.setVisibility(View.GONE);
                        otherNotesLayout.setVisibility(View.GONE);
                    } else {
                        observationNotesLayout.setVisibility(View.VISIBLE);
                        otherNotesLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Touching the notes spinner clears notesLoaded, so a later type selection rebuilds the
        // notes even for the stored type. Returning false lets the spinner handle the touch as
        // usual.
        notesSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                notesLoaded = 0;
                return false;
            }
        });
        latLongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forGPS();
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Names take the form dbName_yyyyMMdd_HHmmss.mp3. Locale.ENGLISH keeps the digits
                // ASCII whatever the device locale is.
                SimpleDateFormat audioFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
                Date audioDate = new Date();
                String formattedAudioDate = audioFormat.format(audioDate);
                audioFileName = dbName + "_" + formattedAudioDate + ".mp3";
                outputFile = getFile(dbName + "/", audioFileName).toString();
                // The stop button stays disabled until start has succeeded, so stop is not called
                // on a recorder that was never started.
                stopButton.setEnabled(false);
                // A fresh recorder is made for each recording. Source, output format, encoder and
                // output file are set in the order MediaRecorder requires before prepare.
                myAudioRecorder = new MediaRecorder();

                myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                myAudioRecorder.setOutputFile(outputFile);

                try {
                    audioStarted = 1;
                    // 5 × 60 × 1000 = 300000 ms. Reaching that limit calls onInfo, which is
                    // registered just after start.
                    myAudioRecorder.setMaxDuration(5*60*1000);
                    myAudioRecorder.prepare();
                    myAudioRecorder.start();
                    myAudioRecorder.setOnInfoListener(NewConstructionObservation.this);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    recordingFailed();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    recordingFailed();
                    return;
                }

                // Record stays disabled after this. Only getAudioData enables it again, and only
                // when the form has no stored audio, so each form keeps a single clip.
                recordButton.setEnabled(false);
                stopButton.setEnabled(true);
                recordingActive = 1;
                Toast.makeText(getApplicationContext(), "Recording started", Toast.LENGTH_LONG).show();

                if(recordingText.getVisibility()== View.GONE){
                    recordingText.setVisibility(View.VISIBLE);
                }
            }

        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recorder is null when nothing is recording, so in that case only the
                // recording label is hidden.
                if (myAudioRecorder != null) {
                    try {
                        // stop() throws when no audio has come in yet, as with Stop right after
                        // Record.
                        myAudioRecorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        recordingFailed();
                        return;
                    }
                    myAudioRecorder.release();
                    myAudioRecorder = null;
                    recordingActive = 0;
                    stopButton.setEnabled(false);
                    // storeAudio shows its own message on failure, so only success is reported
                    // here.
                    if (storeAudio()) {
                        Toast.makeText(getApplicationContext(), "Audio recorded successfully", Toast.LENGTH_LONG).show();
                    }
                }
                if(recordingText.getVisibility()== View.VISIBLE){
                    recordingText.setVisibility(View.GONE);
                }
            }
        });

        audioNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped first, so a clip that is about to be deleted or recorded
                // again is not still playing.
                stopAudio();
                selectedAudioName = audioNameText.getText().toString().trim();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // audioFileName takes the listed name even if the dialog is then cancelled. The
                // next recording sets it again.
                audioFileName = audioNameText.getText().toString().trim();
                builder.setTitle("Delete Recording!");
                builder.setMessage("Are you sure you want to delete the audio recording?");
                builder.setCancelable(false);
                builder.setPositiveButton("Delete",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Rows are matched by file name rather than by id. The file on
                                // disk is removed only when the database call reports success.
                                boolean deleteAudio = externalDb.deleteFromWhereVal("tbl_file", "file_name", audioFileName);
                                if (deleteAudio) {
                                    File file = getFile(dbName + "/", audioFileName);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    // The dialog click already runs on the UI thread, so the
                                    // Runnable runs at once. getAudioData then hides the audio row
                                    // and enables Record when no clip remains.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getAudioData();
                                        }
                                    });
                                    Toast.makeText(NewConstructionObservation.this, "Successfully Deleted", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(NewConstructionObservation.this, "Could not delete the file.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.setNeutralButton("Record Again", new RecordAgainListener());
                builder.create().show();

            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] mp3SoundByteArray = audioData;
                // An earlier playback is stopped and released before its player is replaced.
                stopAudio();
                mediaPlayer = new MediaPlayer();
                try {
                    // MediaPlayer is given a file descriptor here, so the blob is first written to
                    // a temporary file in the cache folder. deleteOnExit removes that file only at
                    // normal VM exit.
                    File file = File.createTempFile("tempaudio", "mp3", getCacheDir());
                    file.deleteOnExit();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(mp3SoundByteArray);
                    fos.close();

                    mediaPlayer.reset();
                    FileInputStream fis = new FileInputStream(file);
                    mediaPlayer.setDataSource(fis.getFD());
                    // The player keeps its own copy of the descriptor, so the stream can close.
                    fis.close();

                } catch (IOException ex) {
                    ex.printStackTrace();
                    // Without a source the player cannot be prepared or started.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return;
                }

                try {
                    // prepare runs synchronously. On failure the player is released and cleared,
                    // so stopAudio later finds null.
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return;
                }
                mediaPlayer.start();
                Toast.makeText(getApplicationContext(), "Playing audio", Toast.LENGTH_SHORT).show();
            }
        });

        stopPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAudio();
                Toast.makeText(getApplicationContext(), "Audio stopped", Toast.LENGTH_SHORT).show();
            }
        });

        imageGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keep the parent from scrolling while the grid has more than one row
                if (imageRows > 1) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
                v.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Toggles the image grid and flips the arrow icon. getImageData shows the grid with the
        // down arrow whenever the form has images.
        imageListLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((imageGrid.getVisibility()) == View.VISIBLE) {
                    imageGrid.setVisibility(View.GONE);
                    imageListLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_up_float, 0);
                } else {
                    imageGrid.setVisibility(View.VISIBLE);
                    imageListLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
                }
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each form takes up to four images, so with four stored no further photo is
                // started. A retake from the grid goes straight to open() and does not pass
                // through here.
                if(list_model.size() == 4){
                    Toast.makeText(NewConstructionObservation.this,"The maximum limit has reached.",Toast.LENGTH_SHORT).show();
                }else {
                    forPhoto();
                }
            }
        });

       /* only a single video is allowed */
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(list_model2.size() == 1){
                    Toast.makeText(NewConstructionObservation.this,"The maximum limit has reached.",Toast.LENGTH_SHORT).show();
                }else {
                    // Video_Record also records sound, so a video cannot start while audio is
                    // recording.
                    if(recordingActive == 1){
                        Toast.makeText(NewConstructionObservation.this,"Audio recording has not been stopped.",Toast.LENGTH_SHORT).show();
                    }else {
                        // The video name takes the form dbName_yyyyMMdd_HHmmss.mp4. Its folder is
                        // created before Video_Record starts, and both the full path and the bare
                        // name are passed to it.
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        File destinationFolder = getFileFolder(dbName);
                        if (!destinationFolder.exists()) {
                            destinationFolder.mkdirs();
                        }
                        videoPath = getFile(dbName + "/", dbName + "_" + timeStamp + ".mp4").toString();
                        videoFileName = dbName + "_" + timeStamp + ".mp4";
                        Intent intent = new Intent(NewConstructionObservation.this, Video_Record.class);
                        intent.putExtra("videoName", videoPath);
                        intent.putExtra("v_name", videoFileName);
                        intent.putExtra("form_id", formId);
                        intent.putExtra("dbname", dbName);
                        intent.putExtra("date", date);
                        intent.putExtra("direction",direction);
                        intent.putExtra("status", status);
                        // On return, onResume runs videoRefresh, so a video row stored for this
                        // form appears in the grid.
                        startActivity(intent);
                    }
                }
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must read exactly "0", their init value, to raise this alert.
                // Pressing OK starts GPS updates but does not open the location dialog.
                if(latitudeEdit.getText().toString().trim().equals("0") && longtitudeEdit.getText().toString().trim().equals("0")){

                    AlertDialog.Builder alert = new AlertDialog.Builder(NewConstructionObservation.this);
                    alert.setTitle("Alert!");
                    alert.setMessage("Co-ordinates are required --coordinates cannot be zero.");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            locationmanager();
                            dialogInterface.dismiss();
                        }
                    });
                    alert.show();
                }else{
                    // checkValidation shows its own messages, so nothing more happens when it
                    // fails.
                    if(!checkValidation()){

                    }else {
                        boolean saved = updateDetails();
                        if (!saved) {
                            Toast.makeText(NewConstructionObservation.this, "Not Saved", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(NewConstructionObservation.this, "saved successfully", Toast.LENGTH_LONG).show();
                            // On success Observation_List is started, and this activity is not
                            // finished.
                            Intent intent = new Intent(NewConstructionObservation.this, Observation_List.class);
                            intent.putExtra("dbname", dbName);
                            intent.putExtra("date", date);
                            intent.putExtra("road_code", roadCode);
                            intent.putExtra("direction",direction);
                            startActivity(intent);
                        }
                    }
                }

            }
        });

        imageRefresh = new Runnable() {
            @Override
            public void run() {
                // getImageData appends to list_model, so clearing it first stops each refresh from
                // listing every image twice.
                list_model.clear();
                getImageData();
                imageAdapter.notifyDataSetChanged();
                imageGrid.invalidateViews();
                imageGrid.refreshDrawableState();
            }
        };

        videoRefresh = new Runnable() {
            @Override
            public void run() {
                // list_model2 is cleared for the same reason, before getVideoData appends the
                // current rows.
                list_model2.clear();
                getVideoData();
                videoAdapter.notifyDataSetChanged();
                videoGrid.invalidateViews();
                videoGrid.refreshDrawableState();
            }
        };

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(NewConstructionObservation.this);
                alert.setTitle("Alert!!");
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setMessage("Are you sure you want to leave this page?\nNote: Any changes done will be discarded. Press Cancel and Save to continue and save changes.");
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // An empty stored category is taken to mean the form was never saved. Its
                        // media rows and observation row are removed, and the database is exported
                        // again. A saved form keeps all its rows, and only unsaved field edits are
                        // lost.
                        String savedCategory = externalDb.getObservationCategory(formId);

                        if (savedCategory.equals("")) {
                            externalDb.removeFileWithFormId(formId);
                            externalDb.removeObservation(formId);
                            if (!exportDB(dbName))
                                Toast.makeText(NewConstructionObservation.this, "Could not write the report.", Toast.LENGTH_LONG).show();
                        }

                        Intent intent = new Intent(NewConstructionObservation.this, Observation_List.class);
                        intent.putExtra("dbname", dbName);
                        intent.putExtra("date", date);
                        intent.putExtra("road_code", roadCode);
                        intent.putExtra("direction",direction);
                        startActivity(intent);
                        // finish() removes this screen from the back stack, which the save path
                        // does not do.
                        finish();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                alert.show();
            }
        });
        textChangeListeners();
    }

    /**
     * Fills the category spinner from the internal database.
     */
    private void loadCategory() {
        // The list is cleared first, so a repeated call does not duplicate entries. Entries that
        // are the text "null" are skipped.
        categories.clear();
        internalDb = new InternalDatabase(this.getApplicationContext());
        ArrayList<Construction_type_Model> cat = internalDb.getCategory();
        if (cat.size() > 0) {
            for (int i = 0; i < cat.size(); i++) {
                String values = cat.get(i).getObservation_category();
                if (!values.equals("null")) {
                    categories.add(values);
                }
            }
        }
        ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.spinner_bg, categories);

        dataAdapter.setDropDownViewResource(R.layout.dropdown_spinner_bg);
        //drop down box

        categorySpinner.setAdapter(dataAdapter);

    }

    /**
     * Rebuilds the type spinner for one category and may reset the rating spinner.
     */
    private void loadSpinnerData(String category) {
        // The "Choose Any" entry is dropped. A category with no types gets the single entry "No
        // data", so the spinner always has a selection.
        types.clear();
        internalDb = new InternalDatabase(this.getApplicationContext());

        ArrayList<Construction_type_Model> type = internalDb.getType(category);
        if (type.size() > 0) {
            for (int i = 0; i < type.size(); i++) {
                String values = type.get(i).getType();
                if (!values.equals("Choose Any")) {
                    types.add(values);
                }
            }
        } else {
            types.add("No data");
        }

        ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.spinner_bg, types);
        dataAdapter.setDropDownViewResource(R.layout.dropdown_spinner_bg);
        //drop down box
        typeSpinner.setAdapter(dataAdapter);

        // Every type reload may also reset the rating selection, through loadQualityRating and
        // ratingFlag.
        loadQualityRating(category, ratingFlag);
    }

    /**
     * Starts GPS updates and shows a dialog that the fixes fill in. Set copies its texts into the
     * form's coordinate fields.
     */
    public void forGPS(){

        // Location callbacks arrive on the main thread, so no fix is delivered before this method
        // has assigned the dialog views below.
        locationmanager();

        LayoutInflater inflater = LayoutInflater.from(context);
        //instantiate custom view
        View view = inflater.inflate(R.layout.activity_location_service, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);

       // These fields are shared with MyLocationListener, which fills them with each fix and
       // disables the coordinate fields.
       dialogLatitudeView = (TextView) view.findViewById(R.id.editText);
       dialogLongitudeView = (TextView) view.findViewById(R.id.editText1);
       dialogAccuracyView = (TextView) view.findViewById(R.id.editText2);
       dialogAltitudeView = (TextView) view.findViewById(R.id.editText3);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Set",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Set copies whatever each dialog field shows at that moment,
                                // which is its initial text if no fix has arrived.
                                String latitude = dialogLatitudeView.getText().toString();
                                latitudeEdit.setText(latitude);

                                String longitude = dialogLongitudeView.getText().toString();
                                longtitudeEdit.setText(longitude);

                                String altitude = dialogAltitudeView.getText().toString();
                                elevationEdit.setText(altitude);

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        //create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        //show it
        alertDialog.show();

    }

    /**
     * Shows the location dialog before a photo. The camera starts only once the coordinates are
     * non-zero and non-empty.
     */
    public void forPhoto(){

        locationmanager();

        LayoutInflater inflater = LayoutInflater.from(context);
        //instantiate custom view
        View view = inflater.inflate(R.layout.activity_location_service, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);

        // Shown when the coordinates are still zero or empty.
        final TextView warning = (TextView) view.findViewById(R.id.tv_warning);

        dialogLatitudeView = (TextView) view.findViewById(R.id.editText);
        dialogLongitudeView = (TextView) view.findViewById(R.id.editText1);
        dialogAccuracyView = (TextView) view.findViewById(R.id.editText2);
        dialogAltitudeView = (TextView) view.findViewById(R.id.editText3);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Take Photo",
                        new DialogInterface.OnClickListener() {
                            // This handler is replaced after show below. The builder still needs a
                            // handler here in order to create the positive button.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        //create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();
        //show it
        alertDialog.show();

        // Replacing the listener after show stops the dialog from closing on its own. That way the
        // warning can appear and the dialog can stay open until a fix arrives.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                latitudeValue = dialogLatitudeView.getText().toString();
                longitudeValue = dialogLongitudeView.getText().toString();
                elevationValue = dialogAltitudeView.getText().toString();

                // Accepted values are kept in latitudeValue, longitudeValue and elevationValue,
                // which onActivityResult stamps on the photo.
                if(latitudeValue.equals("0") || longitudeValue.equals("0") || latitudeValue.equals("") || longitudeValue.equals("")){
                    warning.setVisibility(View.VISIBLE);
                }else {
                    alertDialog.dismiss();
                    open();
                }
            }
        });

    }

    /**
     * Both branches set a fresh adapter over the same rating array, which resets the selection to
     * the first entry. ratingFlag starts at 1. Choosing "Events" resets the rating and sets the
     * flag to 0. The next reload, for any category, resets it again and sets the flag back to 1.
     * Reloads for other categories while the flag is 1 leave the rating alone.
     */
    public void loadQualityRating(String category, int flag) {
        if (category.equals("Events") && flag == 1) {
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.array_obs_rating));
            ratingSpinner.setAdapter(adapter);
            ratingFlag = 0;
        } else if (flag == 0) {
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.array_obs_rating));
            ratingSpinner.setAdapter(adapter);
            ratingFlag = 1;
        }

    }

    /**
     * Updates are requested from GPS only, at most once per 1000 ms and 1 m; every call registers
     * the same listener again, which onPause removes and onResume registers again.
     */
    public void locationmanager() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either permission is enough here. With neither one granted, no updates are requested,
        // and the dialogs keep their initial text.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultcode, Intent data) {
        super.onActivityResult(requestCode, resultcode, data);
        // Only the camera request with RESULT_OK is handled. photoUri and timestamp come from the
        // open() call that started it.
        if (requestCode == this.requestCode && resultcode == RESULT_OK) {
            Bitmap photo = null;
            try {
                // The bitmap is read through photoUri, the URI that open() handed to the camera.
                photo = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), photoUri);
                photo = scalePhoto(photo);

                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                // This is the same file the camera wrote, rebuilt from dbName and timestamp, and
                // it is passed with the bitmap to setImageOrientation.
                File file = getFile(dbName, dbName + "_" + timestamp + ".jpg");

                photo = setImageOrientation(file,photo);

                // Two text lines are stamped on the photo. The first holds the date and road code.
                // The second holds the photo dialog's coordinates and the latest bearing, e.g. "
                // Lat:-6.2  Lon:147.18  Ele:1312.46  Bearing:0.0".
                Bitmap mutableBitmap = writeTextOnDrawable(this.context, photo, 0,
                        " Date:" + date + "  Road Code:" + roadCode,
                        " Lat:" + latitudeValue+
                                "  Lon:" + longitudeValue+
                                "  Ele:" + elevationValue+
                                "  Bearing:" + bearing

                );

                // The image is compressed at JPEG quality 78. These compressed bytes, not the
                // file, become the file_b blob.
                mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 78, outstr);
                Log.i("TakeImage", "SizeAfter: "+ mutableBitmap.getByteCount());
                String caption = captionEdit.getText().toString().trim();

                // The row is stored under imageFileName, which open() set for this capture, with
                // the caption as file_note.
                ContentValues imageValues = new ContentValues();
                imageValues.put("file_name", imageFileName);
                imageValues.put("file_type", "Image");
                imageValues.put("form_id", formId);
                imageValues.put("file_note", caption);
                imageValues.put("file_b",outstr.toByteArray());
                externalDb.insertDataInTable(imageValues, "tbl_file");
                // For a retake, the new row is inserted before the old row, found by
                // deleteRecordId, is removed.
                if (imageEditing == 1) {
                    externalDb.removeFile(String.valueOf(deleteRecordId));
                }
                Toast.makeText(getApplicationContext(), "Image saved", Toast.LENGTH_SHORT).show();

                // The camera file is deleted once its bytes are in the database. The rename branch
                // below runs only when that file is missing during a retake.
                if (file.exists()) {
                    file.delete();
                } else if (imageEditing == 1) {
                    File oldFile = getFile(dbName + "/", editImageName);
                    if (oldFile.exists()) {
                        if (oldFile.delete()) {
                            file = getFile(dbName + "/", imageFileName);
                            file.renameTo(getFile(dbName + "/", editImageName));
                        }
                    } else {
                        file = getFile(dbName + "/", imageFileName);
                        file.renameTo(getFile(dbName + "/", editImageName));
                    }
                    imageEditing = 0;
                    Toast.makeText(getApplicationContext(), "Image Edited and saved", Toast.LENGTH_SHORT).show();
                }

                captionEdit.setText("");

                runOnUiThread(imageRefresh);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // On an IOException, the file named for this capture is removed and the exception
                // text is shown.
                File file = getFile(dbName + "/", imageFileName);
                if (file.exists()) {
                    file.delete();
                }
                Toast.makeText(this.context, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            // Without a usable result, a pending retake is dropped and the caption is cleared.
            imageEditing = 0;
            captionEdit.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Alert!!");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setMessage("Are you sure you want to leave this page?\nNote: Any changes done will be discarded. Press Cancel and Save to continue and save changes.");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // This is the same unsaved test as the cancel button, but this path calls
                // importDBFromSdCard instead of removing rows and exporting.
                String savedCategory = externalDb.getObservationCategory(formId);

                if (savedCategory.equals("")) {
                    importDBFromSdCard(dbName);
                }

                Intent intent = new Intent(NewConstructionObservation.this, Observation_List.class);
                intent.putExtra("dbname", dbName);
                intent.putExtra("date", date);
                intent.putExtra("road_code", roadCode);
                intent.putExtra("direction",direction);
                startActivity(intent);
                finish();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Reloads this form's audio rows and shows the stored clip's name in the audio row.
     */
    public void getAudioData() {
        audioFiles = externalDb.getFileFromFormId("Audio", formId);

        // With no audio row, Record is enabled and the audio row hidden. Otherwise Record keeps
        // its current state.
        if (audioFiles.size() <= 0) {
            recordButton.setEnabled(true);
            audioTable.setVisibility(View.GONE);
        }

        for (int k = 0; k < audioFiles.size(); k++) {
            int Id = audioFiles.get(k).getId();
            String formIdLoad = audioFiles.get(k).getForm_id();
            String fileName = audioFiles.get(k).getFile_name();
            String fileNote = audioFiles.get(k).getFile_note();
            String fileType = audioFiles.get(k).getFile_type();
            byte[] fileB = audioFiles.get(k).getFile_b();

            // Each row for this form overwrites the label, outputFile and audioData, so the last
            // row wins.
            if (formIdLoad.equals(formId)) {
                audioTable.setVisibility(View.VISIBLE);
                audioNameText.setText(fileName);

                outputFile = getFile(dbName + "/", fileName.trim()).toString();
                audioData = fileB;
            }
        }

    }

    /**
     * Appends this form's image rows to list_model, binds a new adapter and computes imageRows.
     */
    public void getImageData() {

        ArrayList<File_Model> model = externalDb.getFileFromFormId("Image", formId);
        for (int j = 0; j < model.size(); j++) {
            int id = model.get(j).getId();
            String formId1 = model.get(j).getForm_id();
            String imageName = model.get(j).getFile_name();
            String imageNote = model.get(j).getFile_note();
            String fileType = model.get(j).getFile_type();
            byte[] fileB = model.get(j).getFile_b();

            // Only rows whose form id equals formId are copied into new models and appended.
            if (formId1.equals(formId)) {
                File_Model file = new File_Model();
                file.setId(id);
                file.setForm_id(formId1);
                file.setFile_name(imageName);
                file.setFile_note(imageNote);
                file.setFile_type(fileType);
                file.setFile_b(fileB);

                list_model.add(file);
            }
        }
        if (list_model.size() > 0) {
            imageGrid.setVisibility(View.VISIBLE);
            imageListLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        }
        // A new adapter is set on every load, so the grid rebinds all its cells, including the
        // click listeners that capture positions in the new list.
        imageAdapter = new ImageAdapter(this);
        imageGrid.setAdapter(imageAdapter);

        double grid = imageGrid.getCount();
        double cols = imageGrid.getNumColumns();
        // For example, 5 images over 2 columns give ceil(5 / 2.0) = 3 rows. Using doubles avoids
        // integer division, which would give 2.
        imageRows = Math.ceil(grid / cols);

    }

    /**
     * Appends this form's video rows to list_model2 and binds the grid.
     */
    public void getVideoData() {

        ArrayList<File_Model> videoList = externalDb.getFileFromFormId("Video", formId);
        for (int i = 0; i < videoList.size(); i++) {
            int id = videoList.get(i).getId();
            String formId1 = videoList.get(i).getForm_id();
            String videoName = videoList.get(i).getFile_name();
            String videoNote = videoList.get(i).getFile_note();
            String videoType = videoList.get(i).getFile_type();
            byte[] videoB = videoList.get(i).getFile_b();

            if (formId1.equals(formId)) {
                File_Model file = new File_Model();
                file.setId(id);
                file.setForm_id(formId1);
                file.setFile_name(videoName);
                file.setFile_note(videoNote);
                file.setFile_type(videoType);
                file.setFile_b(videoB);

                list_model2.add(file);

            }
        }

        if (list_model2.size() > 0) {
            videoGrid.setVisibility(View.VISIBLE);
        }
        // Unlike getImageData, this reuses the adapter created by init.
        videoGrid.setAdapter(videoAdapter);


    }

    /**
     * Finds every view, then creates the database helpers and both adapters. onCreate calls it
     * before anything reads these fields.
     */
    public void init() {
        latLongButton = (Button) findViewById(R.id.latlong);
        latitudeEdit = (EditText) findViewById(R.id.latitude);
        // The coordinates start at "0", the value the save button treats as not yet located.
        latitudeEdit.setText("0");
        longtitudeEdit = (EditText) findViewById(R.id.longitude);
        longtitudeEdit.setText("0");
        elevationEdit = (EditText) findViewById(R.id.elevation);
        elevationEdit.setText("0");
        locationEdit = (EditText) findViewById(R.id.location);
        observationNotesEdit = (EditText) findViewById(R.id.observation_notes);
        observationNotesLayout = (RelativeLayout) findViewById(R.id.rl_obs_notes);
        notesSpinner = (MultiSpinner) findViewById(R.id.msp_obs_notes);
        otherNotesLayout = (LinearLayout) findViewById(R.id.ll_other_obs_note_tv);
        recordButton = (Button) findViewById(R.id.record);
        stopButton = (Button) findViewById(R.id.stop);
        recordButton = (Button) findViewById(R.id.record);
        stopButton = (Button) findViewById(R.id.stop);
        imageButton = (ImageView) findViewById(R.id.iv_image);
        videoButton = (ImageView) findViewById(R.id.iv_video);
        captionEdit = (EditText) findViewById(R.id.et_img_caption);
        imageGrid = (GridView) findViewById(R.id.gv_image);
        videoGrid = (GridView) findViewById(R.id.gv_video);
        playButton = (Button) findViewById(R.id.btn_play);
        stopPlayButton = (Button) findViewById(R.id.btn_stop);
        audioTable = (TableLayout) findViewById(R.id.tl_audio_list);
        audioNameText = (TextView) findViewById(R.id.tv_audio_name);
        imageListLabel = (TextView) findViewById(R.id.tv_image);
        otherEdit = (EditText) findViewById(R.id.other);
        categorySpinner = (Spinner) findViewById(R.id.obs_category);
        typeSpinner = (Spinner) findViewById(R.id.construction_type);
        ratingSpinner = (Spinner) findViewById(R.id.quality_rating);
        saveButton = (Button) findViewById(R.id.save);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        recordingText = (TextView) findViewById(R.id.tv_recording_text);
        audioNameText = (TextView) findViewById(R.id.tv_audio_name);
        imageListLabel = (TextView) findViewById(R.id.tv_image);
        otherEdit = (EditText) findViewById(R.id.other);

        // Both databases and both adapters are created here, before any loader runs.
        externalDb = new ExternalDatabase(context);
        internalDb = new InternalDatabase(context);
        imageAdapter = new ImageAdapter(context);
        videoAdapter = new VideoAdapter(context);

    }

    /**
     * Grid adapter over list_model. Each cell shows an image decoded from its blob, with its
     * caption. A tap opens a full view with delete, cancel and retake.
     */
    public class ImageAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public ViewHolder holder;

        public ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Counts list_model directly, so the grid follows whatever the refresh runnables have put
         * there.
         */
        public int getCount() {
            return list_model.size();
        }

        /**
         * Returns the position itself. getView reads list_model directly instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A new cell stores its views in its tag, and a recycled cell reuses them from there.
            if (v == null) {
                v = inflater.inflate(R.layout.gridview_single_layout, null);
                holder = new ViewHolder();
                holder.photo = (ImageView) v.findViewById(R.id.photo);
                holder.caption = (TextView) v.findViewById(R.id.tv_caption);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            final String caption1 = list_model.get(position).getFile_note().trim();
            final String fileName = list_model.get(position).getFile_name().trim();
            final byte[] fileByte = list_model.get(position).getFile_b();

            // Rows with the default "no_image.jpg" name are not decoded. Other rows are decoded
            // straight from the stored blob, and a null decode leaves the cell's current picture.
            if (!fileName.equals("no_image.jpg")) {
                File file = getFile(dbName + "/", fileName);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;   // try 2 or 4 or 8

                Bitmap bitmap = BitmapFactory.decodeByteArray(fileByte, 0, fileByte.length);

                if (bitmap != null) {

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 0, baos);
                    Drawable d = new BitmapDrawable(getResources(), bitmap);
                    holder.photo.setImageDrawable(d);
                }
            }
            // Set even when empty, so a recycled cell does not keep the caption of an earlier item.
            holder.caption.setText(caption1);
            // Tapping a picture opens it full size in a dialog whose buttons delete it, cancel, or
            // retake it.
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    View promptsView = inflater.inflate(R.layout.view_full_image, null);
                    final AlertDialog.Builder viewImageDialog = new AlertDialog.Builder(NewConstructionObservation.this);
                    viewImageDialog.setView(promptsView);

                    ImageView fullImage = (ImageView) promptsView.findViewById(R.id.iv_view_image);
                    TextView description = (TextView) promptsView.findViewById(R.id.tv_image_desc);

                    File file = getFile(dbName + "/", fileName);

                    // The bytes are read again from list_model at tap time, for the position
                    // captured when the cell was bound.
                    final byte[] bb = list_model.get(position).getFile_b();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;   // try 2 or 4 or 8

                    Bitmap bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);

                    if (bitmap != null) {

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);

                        Drawable d = new BitmapDrawable(getResources(), bitmap);
                        Log.i("TakeImage", "SizeInImageVideo: "+ bitmap.getByteCount());
                        fullImage.setImageDrawable(d);
                    }
                    description.setText(caption1);
                    viewImageDialog.setCancelable(true);
                    viewImageDialog.setTitle("Delete Record");
                    viewImageDialog.setMessage("Are you sure you want to Delete Record?");
                    viewImageDialog.setNegativeButton("Delete",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion is by row id. The file of the same name on disk is
                                    // removed too, then imageRefresh reloads the grid.
                                    deleteRecordId = list_model.get(position).getId();
                                    String delImage = String.valueOf(list_model.get(position).getFile_name());
                                    externalDb.removeFile(String.valueOf(deleteRecordId));

                                    File file = getFile(dbName + "/", delImage);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    runOnUiThread(imageRefresh);
                                    Toast.makeText(getApplicationContext(), "Record Deleted...", Toast.LENGTH_SHORT).show();
                                }
                            });

                    viewImageDialog.setPositiveButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    // Retake keeps this row's id and name, so onActivityResult can replace this
                    // image.
                    viewImageDialog.setNeutralButton("Retake", new EditImageListener(position));
                    viewImageDialog.show();
                }
            });
            return v;
        }


        public class ViewHolder {
            public TextView caption;
            public ImageView photo;

            private ViewHolder() {}
        }

        // Replaces the image at the given position with a newly taken photo
        public class EditImageListener implements DialogInterface.OnClickListener {
            public final int position;

            public EditImageListener(int position) {
                this.position = position;
            }

            public void onClick(DialogInterface dialog, int id) {
                // imageEditing tells onActivityResult to remove row deleteRecordId after it stores
                // the new photo.
                imageEditing = 1;
                deleteRecordId = list_model.get(position).getId();
                editImageName = list_model.get(position).getFile_name();

                // open() is called directly, without forPhoto's coordinate check, so the
                // latitudeValue, longitudeValue and elevationValue from the last accepted dialog
                // are stamped.
                open();
            }
        }
    }

    /**
     * Grid adapter over list_model2. Each video shows a fixed icon and its caption, and a tap
     * offers deletion.
     */
    public class VideoAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public ViewHolder holder;

        public VideoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return list_model2.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                v = inflater.inflate(R.layout.gridview_single_layout, null);
                holder = new ViewHolder();
                holder.photo = (ImageView) v.findViewById(R.id.photo);
                holder.caption = (TextView) v.findViewById(R.id.tv_caption);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            String caption1 = list_model2.get(position).getFile_note().trim();
            final String fileName = list_model2.get(position).getFile_name().trim();

            // Videos show a fixed icon instead of a frame. ScaleType CENTER centres the icon
            // without scaling it.
            holder.photo.setImageDrawable(getResources().getDrawable(R.drawable.video2));
            holder.photo.setScaleType(ImageView.ScaleType.CENTER);

            holder.caption.setText(caption1);

            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder deleteVideoDialog = new AlertDialog.Builder(NewConstructionObservation.this);
                    deleteVideoDialog.setCancelable(true);
                    deleteVideoDialog.setMessage("Delete Video");
                    deleteVideoDialog.setPositiveButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    deleteVideoDialog.setNegativeButton("Delete",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The video is deleted by row id, like an image. videoRefresh
                                    // then empties the list, so the video button allows a new
                                    // recording.
                                    deleteRecordId = list_model2.get(position).getId();
                                    String delImage = String.valueOf(list_model2.get(position).getFile_name());
                                    externalDb.removeFile(String.valueOf(deleteRecordId));

                                    File file = getFile(dbName + "/", delImage);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    runOnUiThread(videoRefresh);
                                    Toast.makeText(getApplicationContext(), "Record Deleted...", Toast.LENGTH_SHORT).show();
                                    Toast.makeText(getApplicationContext(), "Record Deleted...", Toast.LENGTH_SHORT).show();
                                }
                            });
                    deleteVideoDialog.show();
                }
            });

            return v;
        }


        public class ViewHolder {
            public TextView caption;
            public ImageView photo;

            private ViewHolder() {}
        }
    }

    /**
     * Handles GPS fixes on the main thread. It rounds the values, stores the bearing and the
     * current time, and writes the values into the dialog views once a dialog has been inflated.
     */
    public class MyLocationListener implements LocationListener {

        private MyLocationListener() {}

        @Override
        public void onLocationChanged(Location loc) {

            // When checkMockLocation returns true, the fix is only reported, and none of its
            // values are used.
            if (checkMockLocation(NewConstructionObservation.this,loc)) {
                Toast.makeText(NewConstructionObservation.this.context, "Fake location is not allowed.", Toast.LENGTH_LONG).show();
            }
            else
            {

                double latitude = loc.getLatitude();
                // Rounds to six decimals, e.g. 27.7172453 becomes 27.717245; US symbols keep the
                // "." decimal separator that parseDouble reads.
                NumberFormat formatter = new DecimalFormat("##.######", DecimalFormatSymbols.getInstance(Locale.US));
                double p = Double.parseDouble(formatter.format(latitude));

                String latitudeValue = Double.toString(p);
                double longitude = loc.getLongitude();
                // The pattern does not cut the integer part, so 147.1801234 formats as 147.180123.
                NumberFormat formatter1 = new DecimalFormat("##.######", DecimalFormatSymbols.getInstance(Locale.US));
                double q = Double.parseDouble(formatter1.format(longitude));

                String longitudeValue = Double.toString(q);

                // Accuracy is in metres, so 4.5 gives "4.5 m".
                String accuracy = Double.toString(loc.getAccuracy()) + " m";

                double altitude = loc.getAltitude();
                // Altitude is rounded to two decimals, so 1312.4567 becomes 1312.46.
                NumberFormat form  = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                double r = Double.parseDouble(form.format(altitude));

                String altitudeValue = Double.toString(r);

                bearing = loc.getBearing();


                // Save's coordinates alert starts updates before any GPS dialog has been opened.
                if (dialogLatitudeView != null) {
                    // The coordinate fields are disabled, so only fixes fill them.
                    dialogLatitudeView.setEnabled(false);
                    dialogAccuracyView.setEnabled(false);
                    dialogLongitudeView.setEnabled(false);


                    dialogLatitudeView.setText(latitudeValue);
                    dialogLongitudeView.setText(longitudeValue);
                    dialogAccuracyView.setText(accuracy);
                    dialogAltitudeView.setText(altitudeValue);
                }

                // Each fix replaces date with the current time as yyyy-MM-dd, a tab, then HH:mm.
                // That value is stamped on photos, saved by updateDetails and passed on to
                // Observation_List.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\tHH:mm");
                date = dateFormat.format(new Date());


            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {
            // Shown each time the GPS provider is turned off while this listener is registered.
            Toast.makeText(context, "Location access and GPS turned off. Please enable them--\n" +
                            "> Go to Settings\n" +
                            "> Location Services\n" +
                            "> Enable (Access to my location) and (Use GPS satellites).",
                    Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Starts the camera with an output URI for a new file in the dbName folder. It sets timestamp,
     * imageFileName and photoUri, which onActivityResult reads.
     */
    public void open() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        folder =  getFileFolder(dbName);
        folder.mkdirs();
        imageFileName = dbName + "_" + timestamp + ".jpg";
        File file = getFile(dbName, dbName + "_" + timestamp + ".jpg");
        // Up to API 21 a file URI is passed. Later versions get a FileProvider URI with the
        // authority package name plus ".provider", and read and write grants for the camera app.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            photoUri = Uri.fromFile(file);
        } else {
            photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Without an app that handles the capture intent nothing starts, and onActivityResult is
        // not called.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(cameraIntent, requestCode);
        }
    }

    // Stores the finished recording as a blob in tbl_file; false, with a message, when it could
    // not be stored
    public boolean storeAudio() {
        ContentValues values = new ContentValues();
        values.put("file_name", audioFileName);
        values.put("file_type", "Audio");
        values.put("form_id", formId);
        try {
            // The whole recording is stored as a blob; if reading fails no row is
            // inserted.
            values.put("file_b", convert(outputFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean insertAudio = values.containsKey("file_b") && externalDb.insertDataInTable(values, "tbl_file");
        // The file on disk is removed only after the blob is in the database, so a
        // failed read or insert keeps the recording file.
        if (insertAudio) {
            File file = new File(outputFile);
            if (file.exists()) {
                file.delete();
            }
        }
        // This runs on both outcomes, so the audio row and the Record button match what tbl_file
        // now holds.
        getAudioData();
        if (!insertAudio) {
            Toast.makeText(getApplicationContext(), "Could not save the audio.", Toast.LENGTH_LONG).show();
        }
        return insertAudio;
    }

    // Frees a recorder that could not start or stop, drops its file and shows the form's stored
    // audio again
    public void recordingFailed() {
        // Called from the start handlers and from the stop handler. In each case the recorder is
        // still set and not yet released.
        myAudioRecorder.release();
        myAudioRecorder = null;
        recordingActive = 0;
        stopButton.setEnabled(false);
        // outputFile is still the failed recording's path, so any partial file is removed.
        new File(outputFile).delete();
        recordingText.setVisibility(View.GONE);
        getAudioData();
        Toast.makeText(getApplicationContext(), "Recording failed", Toast.LENGTH_LONG).show();
    }

    /**
     * When the five-minute limit is reached the recorder is stopped and released, and the clip is
     * stored as Stop does.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            mr.stop();
            mr.release();
            // mr is the recorder registered by this activity. Clearing the field after release
            // leaves the Stop handler nothing to stop.
            myAudioRecorder = null;
            recordingActive = 0;
            stopButton.setEnabled(false);
            if (storeAudio()) {
                Toast.makeText(getApplicationContext(), "Maximum Duration Reached.\nAudio recorded successfully", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback and GPS updates end when the screen leaves the foreground.
        stopAudio();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Stops and frees the player, and clears the field. It does nothing when no player exists.
     */
    public void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the videos on each resume, which picks up a video row added while Video_Record
        // was shown.
        runOnUiThread(videoRefresh);
        // Location updates removed in onPause start again once the GPS has been used here.
        if (locationManager != null) {
            locationmanager();
        }
    }

    /**
     * Inserts the details row when none exists for formId, otherwise updates it, and
     * exports the database either way; returns the database result.
     */
    public boolean updateDetails() {
        String category = categorySpinner.getSelectedItem().toString();
        String item = "";

        // With "Other" selected, the typed item is saved instead of the list entry.
        if (!typeSpinner.getSelectedItem().toString().equals("Other")) {
            item = typeSpinner.getSelectedItem().toString();
        } else {
            item = otherEdit.getText().toString();
        }

        String rating = ratingSpinner.getSelectedItem().toString();
        String location = locationEdit.getText().toString();
        String notes = observationNotesEdit.getText().toString();
        // checkValidation has made sure that all three coordinates read as numbers.
        double latitude = Double.parseDouble(latitudeEdit.getText().toString());
        double longitude = Double.parseDouble(longtitudeEdit.getText().toString());
        double elevation = Double.parseDouble(elevationEdit.getText().toString());

        boolean saved = true;

        // Whether a row for formId already exists decides between insert and update.
        ArrayList<Construction_Observation_Model> obs_model = externalDb.getConstructionObs(formId);

        ContentValues updatedValues = new ContentValues();

        if (obs_model.size() <= 0) {
            // uuid, road_code and form_id are written only on insert. An update leaves them as
            // stored.
            updatedValues.put("uuid", uuid);
            updatedValues.put("road_code",roadCode);
            updatedValues.put("form_id", formId);
            updatedValues.put("observation_category", category);
            updatedValues.put("observation_item", item);
            updatedValues.put("location", location);
            updatedValues.put("observation_notes", notes);
            updatedValues.put("quality_rating", rating);
            updatedValues.put("latitude", latitude);
            updatedValues.put("longitude", longitude);
            updatedValues.put("altitude", elevation);
            updatedValues.put("date", date);
            updatedValues.put("multiple_obs_note", notesSpinner.getSelectedItemsAsString());

            saved = externalDb.insertDataInTable(updatedValues, "tbl_construction_observation_details");

            // The report's file is what is opened again and uploaded, so a failed export is no save.
            saved = exportDB(dbName) && saved;

        } else {
            updatedValues.put("observation_category", category);
            updatedValues.put("observation_item", item);
            updatedValues.put("location", location);
            updatedValues.put("observation_notes", notes);
            updatedValues.put("quality_rating", rating);
            updatedValues.put("latitude", latitude);
            updatedValues.put("longitude", longitude);
            updatedValues.put("altitude", elevation);
            updatedValues.put("date", date);
            updatedValues.put("multiple_obs_note", notesSpinner.getSelectedItemsAsString());

            // The update matches on form_id only, with the value quoted by sqlEscapeString.
            String where = "form_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(formId));
            saved = externalDb.updateDataTable(updatedValues, where, "tbl_construction_observation_details");

            saved = exportDB(dbName) && saved;
        }

        return saved;
    }

    /**
     * Returns false and shows messages when notes, an "Other" item, numeric coordinates or a
     * non-zero latitude are missing, or while a recording runs.
     */
    private boolean checkValidation() {

        boolean ret = true;
        String selectedNotes = notesSpinner.getSelectedItemsAsString();
        String editNotes = getEditTextValue(observationNotesEdit, 0);
        String errorMessage = "";

        // With note choices shown, either a selected note or typed text is enough.
        if (otherNotesLayout.getVisibility() == View.VISIBLE) {
            // This case shows an alert dialog as well as the combined toast below.
            if (selectedNotes.equals("") && editNotes.equals("")) {
                ret = false;
                this.notesSpinner.getParent().requestChildFocus(notesSpinner, notesSpinner);
                alertMessage(this, "Please fill observation notes or other observation notes.");
                errorMessage = errorMessage + "Please fill observation notes or other observation notes.\n";
            }
        } else if (!Validation.hasText(observationNotesEdit)) {
            // With the note choices hidden, typed notes are required.
            ret = false;
            this.observationNotesEdit.getParent().requestChildFocus(observationNotesEdit, observationNotesEdit);
            errorMessage = "Please fill observation notes.\n";
        }

        if (typeSpinner.getSelectedItem().toString().equals("Other") && !Validation.hasText(otherEdit)) {
            ret = false;
            errorMessage = errorMessage + "Please type observation item.\n";

            this.otherEdit.getParent().requestChildFocus(otherEdit, otherEdit);
        }

        // All three coordinates must read as numbers, since updateDetails parses them; "0.0" is
        // how a stored zero latitude looks after onCreate formats it.
        if (!Validation.hasText(latitudeEdit) || !isNumber(latitudeEdit) || !isNumber(longtitudeEdit)
                || !isNumber(elevationEdit) || latitudeEdit.getText().toString().equals("0.0")) {
            ret = false;
            errorMessage = errorMessage + "Coordinates cannot be empty.\n";
            this.latitudeEdit.getParent().requestChildFocus(latitudeEdit, latitudeEdit);
            latitudeEdit.setError("Required");
            latitudeEdit.setBackgroundResource(R.drawable.error_editext_drawable);
            longtitudeEdit.setError("Required");
            longtitudeEdit.setBackgroundResource(R.drawable.error_editext_drawable);
            elevationEdit.setError("Required");
            elevationEdit.setBackgroundResource(R.drawable.error_editext_drawable);
        }


        // audioStarted is always 1 while recordingActive is 1, so this blocks the save while a
        // recording runs.
        if (recordingActive == 1 && audioStarted == 1) {
            ret = false;
            errorMessage = errorMessage + "Recording has not been stopped.";
        }

        // Every failed check is gathered into one toast message.
        if (!ret) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }

        return ret;
    }

    // True when the field's text reads as a number, as updateDetails parses it
    private boolean isNumber(EditText field) {
        try {
            Double.parseDouble(field.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Each watcher restores the normal background once its field has text, undoing the error
     * background that checkValidation sets.
     */
    public void textChangeListeners() {

        observationNotesEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The notes field is reset only while no preset note is selected.
                if (notesSpinner.getSelectedItemsAsString().equals("")) {
                    if (Validation.hasText(observationNotesEdit)) {
                        observationNotesEdit.setBackgroundResource(android.R.drawable.editbox_background);
                    }
                }
            }
        });

        latitudeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (Validation.hasText(latitudeEdit)) {
                    latitudeEdit.setBackgroundResource(android.R.drawable.editbox_background);
                }
            }
        });

        longtitudeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (Validation.hasText(longtitudeEdit)) {
                    longtitudeEdit.setBackgroundResource(android.R.drawable.editbox_background);
                }
            }
        });

        elevationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (Validation.hasText(elevationEdit)) {
                    elevationEdit.setBackgroundResource(android.R.drawable.editbox_background);
                }
            }
        });

        otherEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // otherEdit's background is reset only while "Other" is selected.
                if (typeSpinner.getSelectedItem().toString().equals("Other")) {
                    if (Validation.hasText(otherEdit)) {
                        otherEdit.setBackgroundResource(android.R.drawable.editbox_background);
                    }
                }
            }
        });
    }

    // Deletes the selected recording and records a new one under the same file name
    public class RecordAgainListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int id) {
            SimpleDateFormat audioFormat;
            Date audioDate;
            String formattedAudioDate;
            audioFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            audioDate = new Date();
            formattedAudioDate = audioFormat.format(audioDate);
            // The old row is removed by file name and its file deleted before the new recording
            // reuses the same name and path.
            externalDb.deleteFromWhereVal("tbl_file", "file_name", selectedAudioName);
            File audiofile = getFile(dbName+"/",selectedAudioName);
            if(audiofile.exists()) {
                audiofile.delete();
            }
            audioFileName = selectedAudioName;
            outputFile = getFile(dbName+"/",audioFileName).toString();

            // The recorder is set up the same way as by the Record button, including the 300000 ms
            // cap and onInfo.
            myAudioRecorder=new MediaRecorder();
            myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            myAudioRecorder.setOutputFile(outputFile);


            try {
                audioStarted = 1;
                myAudioRecorder.setMaxDuration(5 * 60 * 1000);
                myAudioRecorder.prepare();
                myAudioRecorder.start();
                myAudioRecorder.setOnInfoListener(NewConstructionObservation.this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // A failed start leaves no clip, because the row was already deleted.
                // recordingFailed reloads the audio, which enables Record again.
                recordingFailed();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                recordingFailed();
                return;
            }


            recordButton.setEnabled(false);
            stopButton.setEnabled(true);
            recordingActive = 1;
            // The audio row is hidden while recording, so the old clip's name cannot be tapped.
            // The reload in storeAudio shows it again.
            audioTable.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),"Recording started", Toast.LENGTH_LONG).show();


        }


    }
}
