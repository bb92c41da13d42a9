package np.com.softwel.png_csm.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import np.com.softwel.png_csm.CommonActivity;
import np.com.softwel.png_csm.R;
import np.com.softwel.png_csm.databases.ExternalDatabase;

/**
 * Records one video, stores it as a blob with its note in tbl_file for formId, then removes the
 * local file.
 */
public class Video_Record extends CommonActivity implements MediaRecorder.OnInfoListener,
OrientationManager.OrientationListener {
	
	private MyCameraSurfaceView myCameraSurfaceView;
	private MediaRecorder mediaRecorder;
	public boolean isRecording;
	public Button recordButton;
	public String formId;
	public EditText descriptionField;
	public OrientationManager orientationManager;
	private Camera myCamera;
	private static final String EXTERNAL_DATABASE_NAME = "bridge_site_db.db";
	private static final String INTERNAL_DATABASE_NAME = "bridge_site_internal.db";
	public String videoName, outputPath, dbName;
	public ExternalDatabase database;
	public int cameraRotation=90;

	public View.OnClickListener recordClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) 
		{
			if(isRecording)
			{
				// stop() throws if no valid data was recorded, for example when STOP is pressed
				// right after REC. In that case nothing is saved and the partial file is removed.
				if (!stopRecording()) return;
		      
		        String FileName=videoName;
				String FileDescription=descriptionField.getText().toString();
				database = new ExternalDatabase(getApplicationContext());
		        /*****Insert values in the database*****/
				ContentValues values = new ContentValues(); // Initializing values for the database as a special key-value pair
				values.put("file_name", FileName); // Placing values in the column with column names
				values.put("file_type", "Video");
				values.put("form_id", formId);
				values.put("file_note", FileDescription);
				try {
					// The whole video is read into a byte array for the row. If reading fails, no
					// row is inserted.
					values.put("file_b", convert(outputPath));
				} catch (IOException e) {
					e.printStackTrace();
				}
		        // The local file is deleted only after a successful insert. If the read or the
		        // insert fails, the file stays at outputPath.
		        if(values.containsKey("file_b") && database.insertDataInTable(values, "tbl_file"))//Inserting values in the table
		        {
		        	/********deleting the file from the local storage*******/
		        	File file = new File(outputPath);
		        	if (file.exists())
		        	  file.delete();
		            Toast.makeText(Video_Record.this, "Record Saved Successfully!!!", Toast.LENGTH_LONG).show();
		        }
		        		        
		        else
		        {
		            Toast.makeText(Video_Record.this, "Could not record!!!", Toast.LENGTH_LONG).show();
		        }
		        
		        releaseMediaRecorder(); // release the MediaRecorder object
				isRecording=false;
				orientationManager.disable();
				// The activity records at most one clip, so it ends after saving.
				finish();
			
			}
			
			else
			{
					
				// The preview camera has to be released first, because prepareMediaRecorder opens
				// its own Camera instance, and Camera.open fails while another instance still
				// holds the device.
				releaseCamera();
				if(!prepareMediaRecorder())
				{
					Toast.makeText(Video_Record.this, "Fail in prepareMediaRecorder()!\n - Ended -", Toast.LENGTH_LONG).show();
					finish();
					return;
				}

				mediaRecorder.start();
				isRecording = true;
				
				// The listener is attached after start, so the duration and size limits set in
				// prepareMediaRecorder are reported through onInfo.
				mediaRecorder.setOnInfoListener(Video_Record.this);
		        
				recordButton.setText("STOP");
				
			}
		}
	};
	
	/**
	 * Returns null if the camera cannot be opened or its display orientation cannot be set. The
	 * current cameraRotation is applied to the preview.
	 */
	private Camera getCameraInstance(){
	    Camera c = null;
	    try {
	        c = Camera.open(); // attempt to get a Camera instance
	        Log.i("OrientationgetInstance", "or2 : " +getWindowManager().getDefaultDisplay().getRotation());
	        c.setDisplayOrientation(cameraRotation);
	    }
	    catch (Exception e){
	    	e.printStackTrace();
	    }
		    return c; // returns null if camera is unavailable
	}
	
	private void releaseCamera(){
	    if (myCamera != null){
	        myCamera.release();        // release the camera for other applications
	        myCamera = null;
	    }
	}

	/**
	 * Returns false if the camera cannot be opened, or releases the recorder and returns false if
	 * prepare fails. On success the recorder is ready for start() and the camera stays unlocked
	 * for it.
	 */
	private boolean prepareMediaRecorder(){
		
		myCamera = getCameraInstance();
		// A busy or missing camera is reported by the caller as a failed preparation.
		if (myCamera == null) return false;
		mediaRecorder = new MediaRecorder();

		// MediaRecorder can only take the camera after it is unlocked, so unlock must run before
		// setCamera.
		myCamera.unlock();
		mediaRecorder.setCamera(myCamera);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		
	    Log.i("Orientation", "or2 : " +getWindowManager().getDefaultDisplay().getRotation());
	    Log.i("Orientation", "degrees : " +cameraRotation);
	    // The hint is read once, when the recorder is prepared, so orientation changes during
	    // recording do not change the saved file's rotation.
	    mediaRecorder.setOrientationHint(cameraRotation);
		// Set a CamcorderProfile
		mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA));

		mediaRecorder.setVideoEncodingBitRate(690000);
		
		// Set the output file
		mediaRecorder.setOutputFile(outputPath);
		// Limits are 100000 ms, which is 100 s, and 2000000 bytes, about 2 MB. When either is
		// reached the recorder stops on its own, and onInfo tells the user.
		mediaRecorder.setMaxDuration(100000); // Set maximum duration.
		mediaRecorder.setMaxFileSize(2000000); // Set maximum file size.

		// Set the preview source
		mediaRecorder.setPreviewDisplay(myCameraSurfaceView.getHolder().getSurface());

	    try {
	        mediaRecorder.prepare();
	    } catch (IllegalStateException e) {
	        releaseMediaRecorder();
	        return false;
	    } catch (IOException e) {
	        releaseMediaRecorder();
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Stops the recording for STOP, back, the settings item and pause; false when stop() throws
	 * because no valid data was recorded, and then nothing is saved, the recorder is released and
	 * the file removed.
	 */
	private boolean stopRecording() {
		try {
			mediaRecorder.stop();  /* stop the recording */
			return true;
		} catch (Exception exception) {
			isRecording=false;
			releaseMediaRecorder();
			recordButton.setText("REC");
			File file = new File(outputPath);
			if(file.exists())
			{
				file.delete();
			}
			exception.printStackTrace();
			Log.e("Exception", "Exception catched at mediaRecorder.stop(): "+ exception.toString());
			return false;
		}
	}

	/**
	 * Reset clears the configuration before release. Nulling the field lets later calls skip an
	 * already released recorder.
	 */
	private void releaseMediaRecorder()
	{
	    if (mediaRecorder != null){
	    	mediaRecorder.reset();   // clear recorder configuration
	    	mediaRecorder.release(); // release the recorder object
	    	mediaRecorder = null;
	    }
	}

	@Override
	public void onBackPressed() {
		// A back press during recording saves the clip the same way the STOP button does, then
		// finishes.
		if(isRecording && stopRecording())
		{
	      	orientationManager.disable();
	       	String FileName = videoName;
			String FileDescription = descriptionField.getText().toString();
			database = new ExternalDatabase(getApplicationContext());
			/*****Insert values in the database*****/
			ContentValues values = new ContentValues(); // Initializing values for the database as a special key-value pair
			values.put("file_name", FileName); // Placing values in the column with column names
			values.put("file_type", "Video");
			values.put("form_id", formId);
			values.put("file_note", FileDescription);
			try {
				values.put("file_b", convert(outputPath));
			} catch (IOException e) {
				e.printStackTrace();
			}
	        if(values.containsKey("file_b") && database.insertDataInTable(values, "tbl_file"))//Inserting values in the table
	        {
	        	/********deleting the file from the local storage*******/
	        	File file = new File(outputPath);
	        	if (file.exists())
	        	  file.delete();
	            Toast.makeText(Video_Record.this, "Record Saved Successfully!!!", Toast.LENGTH_LONG).show();
	        }
	        else
	        {
	            Toast.makeText(Video_Record.this, "Could not record!!!", Toast.LENGTH_LONG).show();
	        }
			releaseMediaRecorder(); // release the MediaRecorder object
			isRecording=false;
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_record);
		Intent intent = getIntent();
		// The "videoName" extra holds the file path written by the recorder. "v_name" holds the
		// name stored in file_name.
		outputPath=intent.getStringExtra("videoName");
		videoName=intent.getStringExtra("v_name");
		formId = intent.getStringExtra("form_id");
		dbName = intent.getStringExtra("dbname");
		intent.getStringExtra("date");
		intent.getStringExtra("direction");
		intent.getStringExtra("status");
		isRecording = false;
		setContentView(R.layout.activity_video_record);
		
		// The screen starts in portrait, which matches the default cameraRotation of 90.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		orientationManager = new OrientationManager(getApplicationContext(), 3, this);
		if(orientationManager.canDetectOrientation())
		{
			orientationManager.enable();
		}
		else
		{
			orientationManager.disable();
		}
		
		//set our camera
		myCamera = getCameraInstance();
		// On failure only a toast is shown, and the surface view is still built with a null
		// camera.
		if(myCamera==null) Toast.makeText(Video_Record.this, "Fail to get Camera", Toast.LENGTH_LONG).show();

		myCameraSurfaceView = new MyCameraSurfaceView(Video_Record.this, myCamera);
		FrameLayout myCameraLayout = (FrameLayout)findViewById(R.id.videoview);
		myCameraLayout.addView(myCameraSurfaceView);

		recordButton = (Button)findViewById(R.id.mybutton);
		recordButton.setOnClickListener(recordClickListener);
		
			descriptionField=(EditText)findViewById(R.id.video_desc);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	/**
	 * Only the two limit events are handled. The recorder has already stopped, and the clip is
	 * saved when STOP is pressed.
	 */
	@Override
	public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
		    Toast.makeText(getApplicationContext(),"Maximum Duration Reached.\nPress Stop to save the video", Toast.LENGTH_LONG).show();
		}
		else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)
		{
		    Toast.makeText(getApplicationContext(),"Maximum File Size Reached.\nPress Stop to save the video", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the camera preview. It holds the camera passed at construction, which may be null.
	 */
	public class MyCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback{

		private SurfaceHolder mHolder;
		private Camera mCamera;

		public MyCameraSurfaceView(Context context, Camera camera) {
			super(context);
			mCamera = camera;

			mHolder = getHolder();
			mHolder.addCallback(this);
			// deprecated setting, but required on Android versions prior to 3.0
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			// If your preview can change or rotate, take care of those events here.
			// Make sure to stop the preview before resizing or reformatting it.

			if (mHolder.getSurface() == null){
				// preview surface does not exist
				return;
			}

			// stop preview before making changes
			try {
				// stopPreview throws if no preview is running yet, so that case is ignored.
				mCamera.stopPreview();
			} catch (Exception e){
				// ignore: tried to stop a non-existent preview
			}

			// start preview with new settings
			try {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch (Exception e){
				e.printStackTrace();
				Log.i("VideoRecordException", e.toString());
			}
		}


		public void surfaceCreated(SurfaceHolder holder) {
			// The Surface has been created, now tell the camera where to draw the preview.
			try {
				mCamera.setPreviewDisplay(holder);
				// The current cameraRotation is applied when the surface first appears, before the
				// preview starts.
				mCamera.setDisplayOrientation(cameraRotation);
				mCamera.startPreview();
			} catch (Exception e){
				// A camera that failed to open, or was released in onPause, leaves the preview empty.
				e.printStackTrace();
			}
		}


		public void surfaceDestroyed(SurfaceHolder holder) {
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings:
			// The settings item, like back, saves any clip in progress before finishing.
			if(isRecording && stopRecording())
			{
		      	orientationManager.disable();
		       	String FileName = videoName;
				String FileDescription = descriptionField.getText().toString();
				database = new ExternalDatabase(getApplicationContext());
				/*****Insert values in the database*****/
				ContentValues values = new ContentValues(); // Initializing values for the database as a special key-value pair
				values.put("file_name", FileName); // Placing values in the column with column names
				values.put("file_type", "Video");
				values.put("form_id", formId);
				values.put("file_note", FileDescription);
				try {
					values.put("file_b", convert(outputPath));
				} catch (IOException e) {
					e.printStackTrace();
				}
		        if(values.containsKey("file_b") && database.insertDataInTable(values, "tbl_file"))//Inserting values in the table
		        {
		        	/********deleting the file from the local storage*******/
		        	File file = new File(outputPath);
		        	if (file.exists())
		        	  file.delete();
		            Toast.makeText(Video_Record.this, "Record Saved Successfully!!!", Toast.LENGTH_LONG).show();
		        }
		        else
		        {
		            Toast.makeText(Video_Record.this, "Could not record!!!", Toast.LENGTH_LONG).show();
		        }
				releaseMediaRecorder(); // release the MediaRecorder object
				isRecording=false;
			}
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
		Log.i("OrientationChange", screenOrientation.toString());
	        switch(screenOrientation){
	            // Each screen orientation maps to a display rotation: portrait 90, reverse
	            // landscape 180, landscape 0, reverse portrait 270. The new value reaches a clip
	            // only when the next recorder is prepared.
	            case PORTRAIT:
	            	cameraRotation=90;
	            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            	// The preview is rotated right away when a camera is held. During recording,
	            	// myCamera is the instance the recorder uses.
	            	if (myCamera != null)
			        myCamera.setDisplayOrientation(cameraRotation);
	            	
	                break;
	            case REVERSED_LANDSCAPE:
	            	cameraRotation=180;
	                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	                if (myCamera != null)
			        myCamera.setDisplayOrientation(cameraRotation);
	                break;
	            case LANDSCAPE:
	            	cameraRotation=0;
	                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                if (myCamera != null)
			        myCamera.setDisplayOrientation(cameraRotation);
	                break;
	            case REVERSED_PORTRAIT:
	            	cameraRotation=270;
	                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	                if (myCamera != null)
			        myCamera.setDisplayOrientation(cameraRotation);
	                break;
	    }

		
	}
	@Override
	public void onPause() {
	 super.onPause();
	 // Orientation callbacks stop while paused, so the requested orientation is not changed in the
	 // background.
	 orientationManager.disable();
	 // Leaving the activity during recording saves the clip and finishes, so the recorder is never
	 // kept across a pause.
	 if(isRecording && stopRecording())
	 {
       	String FileName = videoName;
		String FileDescription = descriptionField.getText().toString();
		database = new ExternalDatabase(getApplicationContext());
		/*****Insert values in the database*****/
		ContentValues values = new ContentValues(); // Initializing values for the database as a special key-value pair
		values.put("file_name", FileName); // Placing values in the column with column names
		values.put("file_type", "Video");
		values.put("form_id", formId);
		values.put("file_note", FileDescription);
		try {
			values.put("file_b", convert(outputPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
        if(values.containsKey("file_b") && database.insertDataInTable(values, "tbl_file"))//Inserting values in the table
        {
        	/********deleting the file from the local storage*******/
        	File file = new File(outputPath);
        	if (file.exists())
        	  file.delete();
            Toast.makeText(Video_Record.this, "Record Saved Successfully!!!", Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(Video_Record.this, "Could not record!!!", Toast.LENGTH_LONG).show();
        }
		releaseMediaRecorder(); // release the MediaRecorder object
		releaseCamera(); // and the camera it recorded with
		finish();

	 }
	 else
	 {
		 // When not recording, or when stopping failed, both recorder and camera are freed so other
		 // apps can use the camera while this one is paused.
		 releaseMediaRecorder();
		 releaseCamera();
	 }
	}
}
