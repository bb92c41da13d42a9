/*
 * Runs the home screen of a field app that keeps each construction-observation report in its own
 * folder with a SQLite file. Cards open new or existing reports, and two charts count the reports
 * per month from the folder names. Three network chains each start with CheckConnectivity, and
 * pendingAction picks which one follows: 1 checks the login, uploads the selected report over FTP
 * and then calls the sync API; 2 checks new credentials and stores them; 3 downloads road codes
 * and construction types into the internal database. These tasks share pDialog, statusMessage,
 * selectedReport and the credential fields, so each step reads what the step before it left there.
 * A separate path asks the server for its app version, downloads an APK and opens the installer
 * only when the APK's signature matches the installed app.
 */
package np.com.softwel.png_csm.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import np.com.softwel.png_csm.CommonActivity;
import np.com.softwel.png_csm.JSONParser;
import np.com.softwel.png_csm.R;
import np.com.softwel.png_csm.databases.ExternalDatabase;
import np.com.softwel.png_csm.databases.InternalDatabase;
import np.com.softwel.png_csm.models.ReportListviewModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the report selection, account flags and task outcomes in fields, because the dialogs, list
 * adapters and AsyncTasks nested below all read and write the same state and pass no results to
 * each other directly.
 */
public class HomeActivity2 extends CommonActivity {

    /**
     * Points at the activity itself, so dialogs, toasts and installFile can reach an activity
     * context from inside anonymous listeners and inner task classes.
     */
    public final Context context = this;
    /**
     * Set in init. Compared with the app_version the server reports: changeIconOfMenu and the
     * login tasks check for a larger server value, while CheckAppUpdate checks for any difference.
     */
    public int localAppVersion;
    /**
     * Only the completed() callback of the FTP upload sets this to 1. UploadFile.onPostExecute
     * reads it to decide whether to go on to CallApi, because the upload's doInBackground always
     * returns null.
     */
    public int syncAfterUpload = 0;
    /**
     * userFlag becomes 1 only after the server accepts the credentials, and it gates the new,
     * edit, upload and sync cards. syncedFromServer becomes 1 after GetConstructionType finishes,
     * and it gates the new, edit and map cards. pendingAction tells CheckConnectivity which task
     * to start next. serverAppVersion holds the last version the server reported.
     */
    public int userFlag = 0, syncedFromServer = 0, pendingAction = 0, serverAppVersion = 0;


    /**
     * Twelve colours, one for each month's bar or pie slice. A data set with more entries than
     * colours would repeat them from the start.
     */
    public int[] chartColors = {
            ColorTemplate.rgb("#2ecc71"), ColorTemplate.rgb("#f1c40f"), ColorTemplate.rgb("#e74c3c"), ColorTemplate.rgb("#3498db"),
            ColorTemplate.rgb("#4c42f5"), ColorTemplate.rgb("#a1789e"), ColorTemplate.rgb("#abe09b"), ColorTemplate.rgb("#9497eb"),
            ColorTemplate.rgb("#f2e0a5"), ColorTemplate.rgb("#d63beb"), ColorTemplate.rgb("#a4d8db"), ColorTemplate.rgb("#cca3f0")
    };
    public TextView utilityLabel;
    public InternalDatabase db;
    public ExternalDatabase es;
    public EditText usernameInput, passwordInput;
    public TabHost report_tabhost;
    public CardView newMonitorCard, editMonitorCard, utilityCard, uploadCard, syncCard, viewMapCard;
    public LinearLayout formsLayout, utilityLayout;
    public BarChart barChart;
    public boolean formsExpanded = false;
    /**
     * Holds the full folder name of the report the user picked, taken from the row's hidden
     * backup_report_name text. The import, FTP upload, sync API call, rename and delete steps all
     * build their paths from it.
     */
    public String selectedReport;

    /**
     * Written on background threads by the upload and sync tasks, and shown on the UI thread in
     * their onPostExecute. Each task clears it at the start, so an empty value afterwards means no
     * specific error was recorded.
     */
    public String statusMessage = "";

    public ListView u_report_list, up_report_list;
    /**
     * Set to 0 each time a report dialog opens and to 1 when a row is tapped. The Sync and Edit
     * buttons refuse to act while it is 0.
     */
    public int rprt_select;


    /**
     * upReportList holds reports not yet uploaded, and uReportList holds folders whose name starts
     * with "U". Both lists are rebuilt every time a report dialog opens.
     */
    public ArrayList<ReportListviewModel> upReportList;
    public ArrayList<ReportListviewModel> uReportList;

    /**
     * Preference keys used here: username, password, user_flag, synced_from_server, app_version
     * and uploaded.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Kept from onCreateOptionsMenu so changeIconOfMenu can swap the update item's icon later.
     * Until the menu exists this field is null.
     */
    private Menu menu;
    public Toolbar toolbar;                                                             //used to set top toolbar for the activity
    public UpdateApp updateApp;

    /**
     * Replaced by each call to listOfFolders, so it only reflects the last chart or list that was
     * built.
     */
    public List<String> folderNames = new ArrayList<>();
    /**
     * The sync API that CallApi calls after the report file reaches the FTP server.
     */
    private static final String url_call_api = "http://app-server.example/csm/service/sync_api";
    private static final String url_check_type_sync = "http://app-server.example/csm/service/check_type_sync";
    private static final String url_get_roadcode = "http://app-server.example/csm/service/get_roadcode";
    /**
     * Same endpoint as url_check_user. Both replies carry a numeric success code and may include
     * app_version.
     */
    private static final String url_getRegistrationInfo = "http://app-server.example/csm/service/check_user";
    private static final String url_getAppVersion = "http://app-server.example/csm/service/check_version";
    private static final String url_check_user = "http://app-server.example/csm/service/check_user";
    private static final String url_bridge_code_update = "http://bridge-server.example/service/check_sync";


    /**
     * Shared by the upload, sync and update tasks. GetUserDetail creates its own parser instead.
     */
    public JSONParser jsonParser = new JSONParser();                            // JSON parser used for server requests
    /**
     * CheckConnectivity creates pDialog and leaves it showing; whichever follow-up task runs next
     * changes its message and dismisses it. Each of the other dialogs belongs to a single task.
     */
    private ProgressDialog pDialog, dialog_call_api, pDialog_Ftp, pDialog_update, dialogue_check;
    /**
     * Loaded from preferences in onCreate and replaced by the typed values when the user presses
     * Set. Before an upload, CheckConnectivity reloads them from preferences.
     */
    public String username= "";
    public String password= "";
    private String user_type="";
    private String observer_name="";

    /**
     * Waits for the first layout pass so the view's height is known. It then places the view one
     * height above its resting spot, hidden, and slides it down into place over 500 ms after a 200
     * ms delay.
     */
    public static void animateViewFromBottomToTop(final View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes this run only once. Later layout passes would
                // otherwise restart the animation every time.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int finalHeight = view.getHeight();
                view.setTranslationY(-finalHeight);
                // Keeping the view GONE until the animation starts stops it from showing at the
                // offset position during the 200 ms delay.
                view.setVisibility(View.GONE);
                // translationYBy adds the height back to -height, so the view ends at translation
                // 0, its laid-out position.
                view.animate().translationYBy(finalHeight).setDuration(500).setStartDelay(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                view.setVisibility(View.VISIBLE);
                            }
                        }).start();
            }
        });
    }

    /**
     * Slides the view down by its own height while fading it out, then hides it. When moveAnchor
     * is 1, the anchor view also moves back to translation 0 over 100 ms.
     */
    public static void slideDown(final View view, final int moveAnchor, final View anchor) {
        view.animate().translationY(view.getHeight()).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (moveAnchor == 1) {
                    anchor.animate().translationY(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                }
                // Resets alpha and translation after hiding the view, so the next reveal starts
                // from its normal position and full opacity.
                view.setVisibility(View.GONE);
                view.setAlpha(1.0f);
                view.setTranslationY(0);
            }
        });
    }

    /**
     * Shows the view fully transparent and slides it in from the left while fading it in.
     */
    public static void slideRight(final View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);
        // Before the first layout the view measures 0. Posting the animation defers it until the
        // view is laid out, so -width is the real width.
        if (view.getHeight() > 0) {
            slideRightNow(view);
        } else {
            // wait until the view has been laid out
            view.post(new Runnable() {
                @Override
                public void run() {
                    slideRightNow(view);
                }
            });
        }
    }

    private static void slideRightNow(View view) {
        // Starts one full width to the left, then animates back to 0 and full opacity over 500 ms.
        view.setTranslationX(-view.getWidth());
        view.animate().translationX(0).setDuration(500).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
    }

    /**
     * Starts one height below the resting position, then rises to 0 while fading to full opacity.
     * When the animation ends the view is left visible and opaque.
     */
    private static void slideUpNow(final View view) {
        view.setTranslationY(view.getHeight());
        view.animate().translationY(0).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(1.0f);
            }
        });
    }

    /**
     * Slides the view up by its own height while fading it, then hides it and resets it. When
     * moveAnchor is 1, the anchor returns to 0 over 100 ms, and only after that ends does each
     * view in nextViews slide in from the left, provided slideNext is true.
     */
    public static void slidedup(final View view, final int moveAnchor, final View anchor, final View[] nextViews, final boolean slideNext) {
        view.animate().translationY(-view.getHeight()).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1.0f);
                view.setTranslationY(0);
                // The views in nextViews are revealed only inside this branch. With any other
                // moveAnchor value they are never shown.
                if (moveAnchor == 1) {
                    anchor.animate().translationY(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            for (View next : nextViews) {
                                if (slideNext) {
                                    slideRight(next);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home2);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.mipmap.ic_png_logo);
        // Gives the toolbar's second child the about-dialog click. This depends on the child order
        // the toolbar has after the logo is set.
        toolbar.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAboutDialog();
            }
        });

        setStatusBarGradiant(this, R.drawable.gradient_bg);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.mipmap.ic_png_logo);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        }

        // Lifts the thread policy checks for the UI thread on any API level above the condition,
        // so disk or network work run there is not flagged or rejected by StrictMode.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Must run before the click listeners below are attached, because it looks up the card
        // views they are set on.
        init();


        // Restores the saved account and sync state. These flags decide which cards respond.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        userFlag = prefs.getInt("user_flag", 0);
        syncedFromServer = prefs.getInt("synced_from_server", 0);
        // The subtitle shows the stored account name only when one is saved.
        if (!username.equals(""))
            toolbar.setSubtitle(username);
        LinearLayout logo_panel = (LinearLayout) findViewById(R.id.home_logo_pannel);
        logo_panel.setBackgroundColor(getResources().getColor(R.color.white));

        // Both charts are built once, here. Reports created later do not appear until the activity
        // is created again.
        drawPieChart();
        drawBarChart();

        newMonitorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new report needs a verified account and a finished server sync. The intent's
                // direction extra is passed through unchanged to the next screen.
                if (userFlag != 0) {
                    // Only the values 0 and 1 are handled; any other stored value makes the tap do
                    // nothing.
                    if(syncedFromServer==1){
                        Intent intent = new Intent(HomeActivity2.this, InitialDetailsActivity.class);
                        intent.putExtra("direction", "cons");
                        startActivity(intent);
                    } else if (syncedFromServer==0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity2.this);
                        builder.setTitle("Warning!!!");
                        builder.setMessage("You have not synced from server. Please sync before adding new site.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                } else
                    alertMessage(context, "Account Not Set");
            }
        });
        editMonitorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userFlag != 0) {
                    if (syncedFromServer==1){
                        // Opens the report picker used for editing and deleting reports.
                        tabForEdit();
                    } else if (syncedFromServer==0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity2.this);
                        builder.setTitle("Warning!!!");
                        builder.setMessage("You have not synced from server. Please sync from server.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                } else
                    alertMessage(context, "Account Not Set");
            }
        });

        utilityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap slides the forms block up and reveals the utility block. The next
                // tap slides the utility block down and brings the forms back, and the arrow icon
                // follows the state.
                if (!formsExpanded) {
                    formsExpanded = true;
                    utilityLabel.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_down_float, 0, 0, 0);
                    // Passing moveAnchor 1 is what makes slidedup reveal utilityLayout after the
                    // card has settled.
                    slidedup(formsLayout, 1, utilityCard, new View[]{utilityLayout}, formsExpanded);
                } else {
                    utilityLabel.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_up_float, 0, 0, 0);
                    slideDown(utilityLayout, 1, utilityCard);
                    animateViewFromBottomToTop(formsLayout);
                    formsExpanded = false;
                }
            }
        });

        uploadCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploading needs only a verified account. The picker dialog then checks the
                // report's contents itself.
                if (userFlag != 0)
                    tabForSync();
                else
                    alertMessage(context, "Account Not Set");

            }
        });
        syncCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userFlag != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity2.this);
                    builder.setTitle("Alert!!!");
                    builder.setMessage("Are you sure you want to  Sync data from server?\nIt may take some time to sync.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // pendingAction is set before the connectivity task starts, because
                            // its onPostExecute reads the field to choose GetRoadCode.
                            pendingAction = 3;
                            new CheckConnectivity().execute();

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                } else
                    alertMessage(context, "Account Not Set");
            }
        });
        viewMapCard.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The map needs only a completed server sync, not a verified account.
                if (syncedFromServer==1){
                    Intent intent = new Intent(HomeActivity2.this, Google_Map.class);
                    startActivity(intent);
                } else if (syncedFromServer==0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity2.this);
                    builder.setTitle("Warning!!!");
                    builder.setMessage("You have not synced from server. Please sync from server.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first collapses the utility block if it is open, using the same steps as the
        // utility card. Only when nothing is expanded does it ask to leave.
        if (formsExpanded) {
            utilityLabel.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_up_float, 0, 0, 0);
            slideDown(utilityLayout, 1, utilityCard);
            animateViewFromBottomToTop(formsLayout);
            formsExpanded = false;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert!!");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage("Are you sure you want Exit?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // moveTaskToBack sends the whole task to the background without finishing the
                    // activity, so it is still there when the user returns.
                    moveTaskToBack(true);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Looks up the card and layout views and opens both databases. es is queried after a report is
     * imported into the working database, and db receives the lookup tables downloaded from the
     * server.
     */
    public void init() {
        // The installed build's version, compared against the server's app_version.
        localAppVersion = 5;
        newMonitorCard = (CardView) findViewById(R.id.cv_new_monitoring);
        editMonitorCard = (CardView) findViewById(R.id.cv_edit_monitoring);
        utilityCard = (CardView) findViewById(R.id.cv_utility);
        utilityLabel = (TextView) findViewById(R.id.tv_utility);
        formsLayout = (LinearLayout) findViewById(R.id.ll_forms);
        utilityLayout = (LinearLayout) findViewById(R.id.ll_utility);
        uploadCard = (CardView) findViewById(R.id.cv_upload);
        syncCard = (CardView) findViewById(R.id.cv_sync);
        viewMapCard = (CardView) findViewById(R.id.cv_view_map);
        es = new ExternalDatabase(getApplicationContext());
        db = new InternalDatabase(getApplicationContext());

    }

    /**
     * Builds the about dialog from HTML string resources. The installed version name fills the
     * format argument of about_body, and LinkMovementMethod makes links in the title and body
     * tappable.
     */
    private void showAboutDialog() {
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        String versionName = "N/A";
        try {
            // If the package lookup fails, versionName stays "N/A" and the dialog still opens.
            versionName = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays "N/A"
        }
        View aboutView = LayoutInflater.from(this).inflate(R.layout.layout_about, null);
        ((TextView) aboutView.findViewById(R.id.app_name_and_version))
                .setText(Html.fromHtml(getString(R.string.title_about)));
        TextView titleView = (TextView) aboutView.findViewById(R.id.tv_title);
        TextView bodyView = (TextView) aboutView.findViewById(R.id.about_body);
        titleView.setText(Html.fromHtml(getString(R.string.title_title)));
        titleView.setMovementMethod(new LinkMovementMethod());
        bodyView.setText(Html.fromHtml(getString(R.string.about_body, versionName)));
        bodyView.setMovementMethod(new LinkMovementMethod());
        AlertDialog.Builder builder = new AlertDialog.Builder(aboutView.getContext());
        builder.setView(aboutView).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        builder.show();
    }

    /**
     * Parses the string as milliseconds since the epoch and formats the date in the device's
     * default time zone. A non-numeric string throws NumberFormatException.
     */
    public String getDateFromTimestamp(String timestamp) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(Long.parseLong(timestamp)));
    }

    /**
     * Same parsing as getDateFromTimestamp, formatted as a 24-hour time.
     */
    public String getTimeFromTimestamp(String timestamp) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(Long.parseLong(timestamp)));
    }

    //copies the selected report database into the app's working database
    public boolean importDBFromSdCard() {
        // Copies the chosen report's .db file over the working database at CURRENT_DB_PATH under
        // the data directory. It returns true only when the copy finished, and false when the base
        // folder is not writable or any step throws. A selectedReport shorter than two characters
        // makes substring throw, which is caught and gives false.
        boolean imported = false;
        FileChannel src = null;
        FileChannel dst = null;
        try {
            File sd = getFileFolder("");
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                // For an uploaded report named "U_R1_a_b", it uses U_R1_a_b.db if that file exists
                // in the folder, and otherwise R1_a_b.db. This covers folders renamed by
                // renameFolder whose file was not renamed.
                if (selectedReport.substring(0, 2).equals("U_")) {
                    String dbName = getFile(selectedReport, selectedReport + ".db").exists()
                            ? selectedReport + ".db" : selectedReport.substring(2) + ".db";
                    File currentDB = new File(data, CommonActivity.CURRENT_DB_PATH);
                    File backupDB = getFile(selectedReport, dbName);
                    src = new FileInputStream(backupDB).getChannel();
                    dst = new FileOutputStream(currentDB).getChannel();
                    // Copies the whole source file. FileOutputStream truncates the working
                    // database first, so the old contents are replaced.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } else {
                    String dbName = selectedReport + ".db";
                    File currentDB = new File(data, CommonActivity.CURRENT_DB_PATH);
                    File backupDB = getFile(selectedReport, dbName);
                    src = new FileInputStream(backupDB).getChannel();
                    dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
                imported = true;
            }
        } catch (Exception e) {
            // import failed, report false
            e.printStackTrace();
        } finally {
            // Closes what a failed copy left open; closing twice does nothing.
            try {
                if (src != null) src.close();
                if (dst != null) dst.close();
            } catch (IOException ignored) {
            }
        }
        return imported;
    }

    /**
     * Sends one ping and treats exit status 0, meaning a reply came back, as online. Failure to
     * start the process or an interruption gives false.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int exitValue = ipProcess.waitFor();
            return exitValue == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    //<editor-fold desc="Bar Chart">
    public BarData createChartData() {
        ArrayList<BarEntry> entries = new ArrayList<>();

        folderNames = listOfFolders();
        ArrayList<String> monthList = new ArrayList<>();
        for (String folder : folderNames) {
            String s = "";
            try {

                // The date sits in the second underscore part, or the third for "U_" names. For
                // "R1_x-03-y_t" the parts are R1, x-03-y and t, and the middle piece of "x-03-y"
                // gives "03". Names too short to split this way are skipped.
                if (folder.startsWith("U_")) {
                    s = folder.split("_")[2];

                } else {
                    s = folder.split("_")[1];
                }
                String dateString = s.split("-")[1];
                monthList.add(dateString);
            } catch (Exception ex) {
                continue;
            }
        }
        for (int j = 0; j < 12; j++) {
            // The month key is padded to two digits: j = 0 looks for "01", and j = 9 looks for
            // "10". Months with no reports still get a bar of height 0.
            int count = Collections.frequency(monthList, (j < 9 ? "0" : "") + (j + 1));

            entries.add(new BarEntry(j, count));
        }
        BarDataSet set = new BarDataSet(entries, "Months");
        set.setColors(chartColors);

        ArrayList<IBarDataSet> sets = new ArrayList<>();
        sets.add(set);
        return new BarData(sets);
    }


    /**
     * Builds the data first, then configures the axis and animation, then attaches the data and
     * redraws.
     */
    private void drawBarChart() {
        barChart = (BarChart) findViewById(R.id.bar_chart);
        BarData barData = createChartData();
        configureChartAppearance();
        prepareChartData(barData);
    }

    private void configureChartAppearance() {
        barChart.getDescription().setEnabled(false);
        barChart.setDrawValueAboveBar(true);
        XAxis xAxis = barChart.getXAxis();
        // Labels bar index i with MONTHS[i], which lines up with the x values 0 to 11 from
        // createChartData.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(MONTHS));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // A granularity of 1 with twelve labels shows one label under each bar and none between
        // bars.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(MONTHS.length);
        xAxis.setLabelRotationAngle(0);
        // Animates the bars growing vertically over 2000 ms.
        barChart.animateY(2000);
        barChart.invalidate();
    }

    private static final String[] MONTHS = new String[]{"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEPT", "OCT", "NOV", "DEC"};
    //</editor-fold>

    //<editor-fold desc="Pie Chart">
    private void drawPieChart() {

        // Counts report folders per month the same way createChartData does and shows the counts
        // as twelve pie slices.
        PieChart pie_chart;
        pie_chart = (PieChart) findViewById(R.id.pie_chart);
        pie_chart.setUsePercentValues(false);

        folderNames = listOfFolders();
        ArrayList<String> monthList = new ArrayList<>();

        for (String folder : folderNames) {
            String s2 = "";
            try {

                if (folder.startsWith("U_")) {
                    s2 = folder.split("_")[2];

                } else {
                    s2 = folder.split("_")[1];
                }
                String dateString = s2.split("-")[1];
                monthList.add(dateString);
            } catch (Exception ex) {
                continue;
            }
        }
        ArrayList<PieEntry> pie = new ArrayList<>();

        // Adds one slice per month in calendar order, each with a two-letter label and its index
        // as data. Months with a count of 0 are still added.
        int fb = Collections.frequency(monthList, "01");
        pie.add(new PieEntry(fb, "Ja", 0));
        int fb02 = Collections.frequency(monthList, "02");
        pie.add(new PieEntry(fb02, "Fb", 1));
        int fb03 = Collections.frequency(monthList, "03");
        pie.add(new PieEntry(fb03, "Mr", 2));

        int fb04 = Collections.frequency(monthList, "04");
        pie.add(new PieEntry(fb04, "Ap", 3));

        int fb05 = Collections.frequency(monthList, "05");
        pie.add(new PieEntry(fb05, "Ma", 4));

        int fb06 = Collections.frequency(monthList, "06");
        pie.add(new PieEntry(fb06, "Jn", 5));

        int fb07 = Collections.frequency(monthList, "07");
        pie.add(new PieEntry(fb07, "Jl", 6));

        int fb08 = Collections.frequency(monthList, "08");
        pie.add(new PieEntry(fb08, "Ag", 7));

        int fb09 = Collections.frequency(monthList, "09");
        pie.add(new PieEntry(fb09, "Se", 8));

        int fb10 = Collections.frequency(monthList, "10");
        pie.add(new PieEntry(fb10, "Oc", 9));

        int fb11 = Collections.frequency(monthList, "11");
        pie.add(new PieEntry(fb11, "Nv", 10));

        int fb12 = Collections.frequency(monthList, "12");
        pie.add(new PieEntry(fb12, "Dc", 11));

        PieDataSet dataSet = new PieDataSet(pie, "Result");
        PieData data = new PieData(dataSet);
        pie_chart.setData(data);
        Description d1 = new Description();
        d1.setText("Pie chart");
        pie_chart.setDescription(d1);

        pie_chart.setDrawHoleEnabled(true);
        // The transparent ring at 80 percent and the hole at 50 percent of the radius leave only
        // an outer band of colour.
        pie_chart.setTransparentCircleRadius(80f);
        pie_chart.setHoleRadius(50f);

        dataSet.setColors(chartColors);
        data.setValueTextSize(12);
        pie_chart.setEntryLabelColor(Color.BLUE);
        data.setValueTextColor(Color.DKGRAY);

    }
    //</editor-fold>

    private void prepareChartData(BarData data) {
        // Sets the value text size on the bar data before attaching it to the chart and redrawing.
        data.setValueTextSize(12f);
        barChart.setData(data);
        barChart.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Saves the menu so later icon changes can reach the update item.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_home, menu);
        changeIconOfMenu(); //changes the icon of update menu item to blue if there is an update available
        return true;
    }

    private void changeIconOfMenu() {
        // The icon shows an available update only when the stored server version is greater than
        // the local one. A lower stored version shows the normal icon.
        if (prefs.getInt("app_version", 0) > localAppVersion) { //changes the icon of update menu option to blue if update is available
            menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_available_update));
        } else {
            menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_update));
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles three menu items: setting the account (which clears the saved credentials and
        // checks the new ones online), checking for an app update, and showing the about dialog.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_set) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View sv = inflater.inflate(R.layout.user_detail, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(sv);
            usernameInput = (EditText) sv.findViewById(R.id.username);
            passwordInput = (EditText) sv.findViewById(R.id.password);
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String savedUsername = prefs.getString("username", "");
            String savedPassword = prefs.getString("password", "");
            // Prefills the dialog with the saved credentials so the user can edit them.
            usernameInput.setText(savedUsername);
            passwordInput.setText(savedPassword);
            alertDialogBuilder.setCancelable(false).setPositiveButton("Set", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            prefsEditor = prefs.edit();
                            // The saved account is removed before the new one is checked. If the
                            // check fails, or the input is empty, no account stays stored and
                            // userFlag stays 0.
                            prefsEditor.remove("username");
                            prefsEditor.remove("password");
                            prefsEditor.remove("user_flag");
                            prefsEditor.commit();
                            userFlag = 0;

                            String newUsername = usernameInput.getText().toString().trim();
                            String newPassword = passwordInput.getText().toString().trim();
                            // Input that is empty after trimming never reaches the network.
                            if (newUsername.equals("") || newPassword.equals("")) {
                                userFlag = 0;
                                Toast.makeText(HomeActivity2.this, "Username or Password is Empty", Toast.LENGTH_SHORT).show();
                            } else {
                                // The fields are updated before the connectivity check, because
                                // GetUserDetail sends username and password as they are when it
                                // runs.
                                username = newUsername;
                                password = newPassword;
                                pendingAction = 2;
                                new CheckConnectivity().execute();
                            }
                        }
                    })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return true;
        }
        if (id == R.id.action_update) {
            // Starts the update chain, which checks connectivity on its own.
            new CheckAppUpdate().execute();
            return true;
        }

        if (id == R.id.icon) {
            showAboutDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Dismisses dialogue_check if it is showing, so no dialog stays attached to the destroyed
        // window.
        super.onDestroy();
        // Dismiss the progress dialog to avoid memory leak exception.
        if (dialogue_check != null) {
            dialogue_check.dismiss();
            dialogue_check = null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class CheckConnectivity extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates the shared progress dialog. GetUserDetail, GetRegistrationDetail,
            // GetRoadCode and GetConstructionType all reuse this same instance.
            pDialog = new ProgressDialog(HomeActivity2.this);
            pDialog.setMessage("Checking Internet Connection.....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            Boolean internet_flag = false;
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks through every network the system reports. The first connected Wi-Fi or mobile
            // network that passes the check stops the loop with true.
            for (NetworkInfo netInfo : conMgr.getAllNetworkInfo()) {
                if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (netInfo.isConnected()) {
                        URL url;
                        try {
                            // Tries an HTTP request to a public web page with a 15 second connect
                            // timeout. Only a 200 response counts as online.
                            url = new URL("http://www.google.com.np");                //try to connect with google first
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(15000);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                internet_flag = true;
                                break;
                            }

                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // If the HTTP check fails or throws, a ping is tried before moving on to
                        // the next network.
                        if (isOnline()) {
                            internet_flag = true;
                            break;
                        }
                    }
                }
                //You can use this in case of Connecting via mobile data as well
                if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (netInfo.isConnected()) {
                        URL url;
                        try {
                            url = new URL("http://www.google.com.np");                //try to connect with google first
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(15000);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                internet_flag = true;
                                break;
                            }

                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            internet_flag = true;
                            break;
                        }
                    }
                }
            }


            // Returns false when no network passes, including when none is connected.
            return internet_flag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // For an upload, credentials are read again from preferences, so the upload uses
                // the stored account rather than anything typed but not saved.
                if (pendingAction == 1) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    username = prefs.getString("username", "");
                    password = prefs.getString("password", "");
                    new GetRegistrationDetail().execute();

                }

                // For an account check, GetUserDetail sends the values just entered in the Set
                // dialog.
                if (pendingAction == 2) {
                    new GetUserDetail().execute();
                }
                if (pendingAction == 3){
                    new GetRoadCode().execute();
                }
            } else {
                // pDialog is dismissed here only when offline. On success the follow-up task
                // dismisses it.
                pDialog.dismiss();
                alertMessage(context, "No Internet Connection!!");
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class GetUserDetail extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the dialog CheckConnectivity left open and changes only its message.
            pDialog.setMessage("Checking User and Fetching States......");
        }

        @Override
        protected String doInBackground(String... args) {
            // The Runnable's run method is called directly, so the request runs on this background
            // thread. Alerts go through runOnUiThread because dialogs must be shown from the UI
            // thread.
            new Runnable() {
                @Override
                public void run() {
                    Log.d("CheckUser", "Entered");
                    int success = 1;
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("email", username));
                    params.add(new BasicNameValuePair("password", password));
                    JSONObject json = null;
                    JSONParser jsonParser = new JSONParser();
                    try {
                        json = jsonParser.makeHttpRequest(url_check_user,
                                "GET", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A null reply, meaning no usable response, changes neither the account nor
                    // userFlag.
                    if (json != null) {
                        Log.d("Single Record Details", json.toString());
                        try {
                            // The server's success codes: 1 means accepted, 2 means an inactive
                            // account, 3 means wrong credentials. Any other value just leaves
                            // userFlag at 0.
                            success = json.getInt("success");
                            if (json.has("app_version"))
                                serverAppVersion = json.getInt("app_version");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only an accepted login writes the credentials and user_flag 1 back,
                        // after the Set dialog removed them.
                        if (success == 1) {
                            userFlag = 1;
                            prefsEditor = prefs.edit();
                            prefsEditor.putString("username", username);
                            prefsEditor.putString("password", password);
                            prefsEditor.putInt("user_flag", 1);
                            prefsEditor.apply();
                        } else if (success == 2) {
                            userFlag = 0;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    alertMessage(context, "Your account is not active");
                                }
                            });
                        } else if (success == 3) {
                            userFlag = 0;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    alertMessage(context, "Incorrect username or password");
                                }
                            });
                        } else {
                            userFlag = 0;
                        }
                    }
                }
            }.run();


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            // When the server reports a newer version, it is stored so the menu icon changes, and
            // the user is taken to CheckAppUpdate.
            if (localAppVersion < serverAppVersion) {
                prefsEditor = prefs.edit();
                prefsEditor.putInt("app_version", serverAppVersion);
                prefsEditor.apply();
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity2.this);
                builder.setTitle("Alert!!!");
                builder.setMessage("Your app version is less than the latest version of the app. Please update the app.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pendingAction = 1;
                        new CheckAppUpdate().execute();
                    }
                });
                builder.show();
            }
            // Refreshes the update icon and shows whatever name is now in username, whether or not
            // the check succeeded.
            changeIconOfMenu();
            if (!username.equals(""))
                toolbar.setSubtitle(username);
            else
                toolbar.setSubtitle("");
        }
    }

    /**
     * Opens a two-tab report picker for uploading. The Sync button imports the chosen report into
     * the working database, checks that it has complete observations, and then starts the upload
     * chain.
     */
    public void tabForSync() {

        LayoutInflater inflater = LayoutInflater.from(context);
        // TabHost.setup with a LocalActivityManager is the form that accepts one. The tab contents
        // here are list views from the layout, not activities.
        LocalActivityManager mlam = new LocalActivityManager(this, true);

        View sv = inflater.inflate(R.layout.tab_layout_for_sync, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(sv);

        up_report_list = (ListView) sv.findViewById(R.id.tab_report_listview);
        u_report_list = (ListView) sv.findViewById(R.id.u_tab_report_listview);
        rprt_select = 0;
        // Fills both report lists before the adapters are built from them. This variant applies no
        // name filter.
        tabLoadListViewDataForUpload();

        ListviewAdapter1 uplistadapter = new ListviewAdapter1(this, upReportList);
        up_report_list.setAdapter(uplistadapter);

        ListviewAdapter2 ulistadapter = new ListviewAdapter2(this, uReportList);
        u_report_list.setAdapter(ulistadapter);

        report_tabhost = (TabHost) sv.findViewById(R.id.report_tabhost);
        report_tabhost.setup(mlam);

        up_report_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The hidden backup_report_name text holds the full folder name. The visible text
                // is only the first part of the name.
                TextView r_name = (TextView) view.findViewById(R.id.backup_report_name);
                selectedReport = r_name.getText().toString();
                rprt_select = 1;

            }
        });
        u_report_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView r_name = (TextView) view.findViewById(R.id.backup_report_name);

                selectedReport = r_name.getText().toString();
                rprt_select = 1;

            }
        });

        TabHost.TabSpec spec;
        spec = report_tabhost.newTabSpec("Not Uploaded");
        spec.setContent(R.id.tab_report_listview);
        spec.setIndicator("Not Uploaded");
        report_tabhost.addTab(spec);

        spec = report_tabhost.newTabSpec("Uploaded");
        spec.setContent(R.id.u_tab_report_listview);
        spec.setIndicator("Uploaded");
        report_tabhost.addTab(spec);

        alertDialogBuilder.setCancelable(false).setPositiveButton("Sync", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Pressing Sync before tapping a row shows a warning and changes nothing.
                        if (rprt_select == 0) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity2.this);
                            alertDialogBuilder.setTitle("Warning!!!!");
                            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                            alertDialogBuilder.setMessage("No report selected. Please select a report.");
                            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialogBuilder.show();
                        } else {
                            int empty = 0;
                            int rows = 0;
                            // The counts are read only after the import succeeds. If the import
                            // fails, both stay 0 and the user sees the "no observation" message.
                            if (importDBFromSdCard()) {
                                empty = es.getEmptyObservationCount();
                                rows = es.getRowCount("tbl_construction_observation_details"); //Get row Count
                            }

                            // Upload goes ahead only when the working database has at least one
                            // observation row and none counted as empty. For example, 3 rows with
                            // 1 empty shows the incomplete-observations message.
                            if (empty == 0 && rows > 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity2.this);
                                builder.setTitle("Alert!!!");
                                builder.setMessage("Are you sure you want to Upload project to server?\nIt may take some time to Upload.");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // pendingAction 1 sends CheckConnectivity on to
                                        // GetRegistrationDetail and, from there, to UploadFile.
                                        pendingAction = 1;
                                        new CheckConnectivity().execute();

                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();

                            } else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity2.this);
                                alertDialogBuilder.setTitle("Alert!!!");
                                if (rows == 0) {
                                    alertDialogBuilder.setMessage("No observation is taken.\nPlease fill at least one observation to upload.");
                                } else {
                                    alertDialogBuilder.setMessage("Some Observations of this file has not been completed.\nPlease complete if necessary else delete the observation.");
                                }
                                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialogBuilder.show();

                            }
                        }

                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    @SuppressLint("StaticFieldLeak")
    private class UploadFile extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            pDialog_Ftp = new ProgressDialog(context);
            pDialog_Ftp.setMessage("Uploading..");
            pDialog_Ftp.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog_Ftp.setCancelable(false);
            pDialog_Ftp.show();

        }


        @Override
        protected Boolean doInBackground(String... arg0) {                                   //upload report database to server
            // Clears the outcome fields, so a result from an earlier upload cannot start CallApi.
            statusMessage = "";
            syncAfterUpload = 0;

            FTPClient ft = null;
            try {
                // connect returns null on any failure. A null client then throws on the directory
                // change, goes through the fallback, and ends in the outer catch as "Error 1".
                ft = FTPUtility.connect("app-server.example", "ftp_user", "YOUR_FTP_PASSWORD");
                try {
                    // If changing to the target directory fails, the code creates it and changes
                    // into it again.
                    ft.changeDirectory("/csm/file_zip");
                } catch (Exception e) {
                    ft.createDirectory("/csm/file_zip");
                    ft.changeDirectory("/csm/file_zip");
                }

                if (ft != null) {
                    try {
                        // The file is selectedReport.db inside the folder of the same name.
                        File zFile = getFile(selectedReport + "/", selectedReport + ".db");
                        final long length = zFile.length();
                        Log.d("FTPSync", "File Size: " + length);
                        ft.upload(zFile, new FTPDataTransferListener() {
                            long chunk = 0;
                            int percent = 0;

                            @Override
                            public void started() {
                            }

                            @Override
                            public void transferred(int arg0) {
                                chunk += arg0;
                                if (chunk >= length / 100) {
                                    percent += 1;
                                    if (percent >= 100)
                                        percent = 100;
                                    publishProgress(percent);
                                    chunk = 0;
                                }

                            }

                            @Override
                            public void failed() {
                            }

                            @Override
                            public void completed() {
                                // The only place a successful upload is recorded. onPostExecute
                                // depends on this flag.
                                syncAfterUpload = 1;
                            }

                            @Override
                            public void aborted() {
                            }
                        });
                    } catch (Exception e) {
                        // The error labels mark the stage: 1 for connecting or the directory, 3
                        // for the upload itself, 2 for disconnecting.
                        statusMessage = "Error 3: " + e;
                        e.printStackTrace();
                    }
                }
            } catch (Exception e1) {
                pDialog_Ftp.dismiss();
                statusMessage = "Error 1: " + e1;
                e1.printStackTrace();
            } finally {
                if (ft != null) {
                    try {
                        // disconnect(true) sends the quit command before closing, and runs whether
                        // or not the upload worked.
                        ft.disconnect(true);
                    } catch (Exception e) {
                        pDialog_Ftp.dismiss();
                        statusMessage = "Error 2: " + e;
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            // Values of 100 and above are not applied. The dialog is dismissed as soon as the task
            // ends anyway.
            if (progress[0] < 100)
                pDialog_Ftp.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pDialog_Ftp.dismiss();
            changeIconOfMenu();
            // Continues to the sync API only when the FTP completed callback fired.
            if (syncAfterUpload == 1) {
                pDialog_Ftp.dismiss();
                new CallApi().execute();
            } else {
                pDialog_Ftp.dismiss();
                if (!statusMessage.equals(""))
                    alertMessage(context, "File upload failed.\n" + statusMessage);
                else
                    alertMessage(context, "File upload failed.");
            }

        }
    }

    public void renameFolder() {
        // Marks a report as uploaded by renaming folder X to U_X and then X.db inside it to
        // U_X.db. For "R1_a_b" the result is U_R1_a_b/U_R1_a_b.db. Names that already start with
        // "U" are left unchanged.
        if (!selectedReport.substring(0, 1).equals("U")){
            File directory = getFileFolder(selectedReport);
            File directory2 = getFileFolder("U_" + selectedReport);
            boolean m = false;
            if (directory.exists()) {
                m = directory.renameTo(directory2);
            }

            // The file is renamed only if the folder rename succeeded, because the new file path
            // sits inside the renamed folder.
            if (m) {
                File file2 = getFile("U_" + selectedReport + "/", selectedReport + ".db");
                File file3 = getFile("U_" + selectedReport + "/", "U_" + selectedReport + ".db");

                if (directory2.exists()) {
                    file2.renameTo(file3);
                }
            }
        }
    }

    /**
     * Splits the report folders between the two tabs for the edit dialog and leaves out any folder
     * whose name ends with "E".
     */
    public void tabLoadListViewData() {

        upReportList = new ArrayList<>();                          //creating new ArrayList object for populating ListView
        uReportList = new ArrayList<>();
        upReportList.clear();
        uReportList.clear();

        folderNames = listOfFolders();


        if (folderNames != null) {                                                              //if folders fetched successfully
            ReportListviewModel tabLvm;                                      //declaring new object of Class ReportListviewModel
            for (int i = 0; i < folderNames.size(); i++) {                                      //populate list view with the fetched folders
                String r_name = folderNames.get(i);

                // An empty folder name would make substring throw here.
                if (r_name.substring(r_name.length() - 1).equals("E")) {
                    continue;
                } else {
                    tabLvm = new ReportListviewModel();                                         //creating new object for each list view row
                    tabLvm.setReport_name(r_name);                                              //get folder name and sets to name attribute
                    // The split checks only the first letter "U", so any name beginning with U
                    // goes to the uploaded tab.
                    if (r_name.substring(0, 1).equals("U")){
                        uReportList.add(tabLvm);
                    }else if (!r_name.substring(0, 1).equals("U")) {
                        upReportList.add(tabLvm);
                    }
                }
            }
        }
    }

    /**
     * Same split as tabLoadListViewData, but names ending in "E" are kept, so the upload dialog
     * lists every folder.
     */
    public void tabLoadListViewDataForUpload() {

        upReportList = new ArrayList<>();                          //creating new ArrayList object for populating ListView
        uReportList = new ArrayList<>();
        upReportList.clear();
        uReportList.clear();

        folderNames = listOfFolders();

        if (folderNames != null) {                                                              //if folders fetched successfully
            ReportListviewModel tabLvm;                                      //declaring new object of Class ReportListviewModel
            for (int i = 0; i < folderNames.size(); i++) {                                      //populate list view with the fetched folders
                String r_name = folderNames.get(i);
                tabLvm = new ReportListviewModel();                                         //creating new object for each list view row
                tabLvm.setReport_name(r_name);                                              //get folder name and sets to name attribute
                if (r_name.substring(0, 1).equals("U")){
                    uReportList.add(tabLvm);
                }else if (!r_name.substring(0, 1).equals("U")) {
                    upReportList.add(tabLvm);
                }
            }
        }
    }

    /**
     * Opens the same two-tab picker for editing. Tapping selects a report, Edit imports it and
     * opens the editor, and a long press offers to delete the report's folder.
     */
    public void tabForEdit() {

        LayoutInflater inflater = LayoutInflater.from(context);
        LocalActivityManager mlam = new LocalActivityManager(this, true);

        View sv = inflater.inflate(R.layout.tab_layout_for_sync, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(sv);

        up_report_list = (ListView) sv.findViewById(R.id.tab_report_listview);
        u_report_list = (ListView) sv.findViewById(R.id.u_tab_report_listview);
        rprt_select = 0;
        tabLoadListViewData();

        ListviewAdapter1 uplistadapter = new ListviewAdapter1(this, upReportList);
        up_report_list.setAdapter(uplistadapter);

        ListviewAdapter2 ulistadapter = new ListviewAdapter2(this, uReportList);
        u_report_list.setAdapter(ulistadapter);

        report_tabhost = (TabHost) sv.findViewById(R.id.report_tabhost);
        report_tabhost.setup(mlam);


        up_report_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView r_name = (TextView) view.findViewById(R.id.backup_report_name);
                TextView r_name2 = (TextView) view.findViewById(R.id.report_name);
                selectedReport = r_name.getText().toString();
                r_name2.getText().toString().trim();
                rprt_select = 1;

            }
        });
        u_report_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView r_name = (TextView) view.findViewById(R.id.backup_report_name);
                TextView r_name2 = (TextView) view.findViewById(R.id.report_name);
                selectedReport = r_name.getText().toString();
                r_name2.getText().toString().trim();
                rprt_select = 1;

            }
        });

        TabHost.TabSpec spec;
        spec = report_tabhost.newTabSpec("Not Uploaded");
        spec.setContent(R.id.tab_report_listview);
        spec.setIndicator("Not Uploaded");
        report_tabhost.addTab(spec);

        spec = report_tabhost.newTabSpec("Uploaded");
        spec.setContent(R.id.u_tab_report_listview);
        spec.setIndicator("Uploaded");
        report_tabhost.addTab(spec);

        alertDialogBuilder.setCancelable(false).setPositiveButton("Edit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (rprt_select == 0) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity2.this);
                            alertDialogBuilder.setTitle("Warning!!!!");
                            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                            alertDialogBuilder.setMessage("No report selected. Please select a report.");
                            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialogBuilder.show();
                        } else if (rprt_select == 1) {
                            // The editor opens only after the report's database was copied into
                            // the working database. The folder name is passed as dbname.
                            if (importDBFromSdCard()) {
                                Intent intent = new Intent(HomeActivity2.this, InitialDetailsEdit.class);
                                intent.putExtra("dbname", selectedReport);
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, "File not imported please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // The dialog is created before the long-press listeners so the delete handlers can dismiss
        // it. It is shown only at the end of the method.
        final AlertDialog alertDialog = alertDialogBuilder.create();


        // A long press selects the row's report and asks for confirmation. The message is built
        // from the row's visible name, date and time parts.
        up_report_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView r_name = (TextView) view.findViewById(R.id.backup_report_name);
                TextView r_name2 = (TextView) view.findViewById(R.id.report_name);
                final String nonu = r_name2.getText().toString();
                TextView update_status = (TextView) view.findViewById(R.id.update_status);
                TextView update_time = (TextView) view.findViewById(R.id.update_time);

                selectedReport = r_name.getText().toString();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity2.this);
                alertDialogBuilder.setTitle("Alert!!!!");
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setMessage("Are you sure you want to delete the report " + r_name2.getText().toString() +
                        " created on " + update_status.getText().toString() + "  " + update_time.getText().toString() +
                        "?\n\nNOTE: Deleting the report erases all files related to it.");
                alertDialogBuilder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the folder to two levels deep before removing it, because
                        // File.delete removes a directory only when it is empty.
                        File rfile = getFileFolder(selectedReport);
                        if (rfile.isDirectory()) {
                            String[] children = rfile.list();
                            for (int i = 0; i < children.length; i++) {
                                File one = new File(rfile, children[i]);
                                if (one.isDirectory()) {
                                    String[] children2 = one.list();
                                    for (int i2 = 0; i2 < children2.length; i2++) {
                                        File two = new File(one, children2[i2]);
                                        two.delete();
                                    }
                                    one.delete();
                                } else {
                                    new File(rfile, children[i]).delete();
                                }
                            }
                        }
                        rfile.delete();
                        // After deleting, it dismisses the whole picker rather than refreshing the
                        // list, so reopening it lists only the remaining folders.
                        alertDialog.dismiss();
                        Toast.makeText(HomeActivity2.this, "Deleted " + nonu + " report successfully.", Toast.LENGTH_SHORT).show();
                    }
                });
                alertDialogBuilder.setPositiveButton("Cancel", new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.show();

                return false;
            }
        });

        // Same confirm-and-delete as the other tab. Here each child is deleted after its own
        // children, whether it is a file or a directory.
        u_report_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView r_name = (TextView) view.findViewById(R.id.backup_report_name);
                TextView r_name2 = (TextView) view.findViewById(R.id.report_name);
                final String nonu = r_name2.getText().toString();
                TextView update_status = (TextView) view.findViewById(R.id.update_status);
                TextView update_time = (TextView) view.findViewById(R.id.update_time);

                selectedReport = r_name.getText().toString();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity2.this);
                alertDialogBuilder.setTitle("Alert!!!!");
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setMessage("Are you sure you want to delete the report " + r_name2.getText().toString() +
                        " created on " + update_status.getText().toString() + "  " + update_time.getText().toString() +
                        ".\n\nNOTE: Deleting the report erases all files related to it?");
                alertDialogBuilder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File rfile = getFileFolder(selectedReport);
                        if (rfile.isDirectory()) {
                            String[] children = rfile.list();
                            for (int i = 0; i < children.length; i++) {
                                File one = new File(rfile, children[i]);
                                if (one.isDirectory()) {
                                    String[] children2 = one.list();
                                    for (int i2 = 0; i2 < children2.length; i2++) {
                                        new File(one, children2[i2]).delete();
                                    }
                                }
                                one.delete();
                            }
                        }
                        rfile.delete();
                        alertDialog.dismiss();
                        Toast.makeText(HomeActivity2.this, "Deleted " + nonu + " report successfully.", Toast.LENGTH_SHORT).show();
                    }
                });
                alertDialogBuilder.setPositiveButton("Cancel", new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.show();

                return false;
            }
        });

        alertDialog.show();

    }

    @SuppressLint("StaticFieldLeak")
    public class CheckAppUpdate extends AsyncTask<String, String, Boolean> {
        /**
         * Filled in doInBackground and read in onPostExecute. It stays null when offline or when
         * the request gets no reply.
         */
        private JSONObject json;                                            //the server's version answer

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog_update = new ProgressDialog(HomeActivity2.this);
            pDialog_update.setMessage("Checking your internet connection.....");
            pDialog_update.setIndeterminate(false);
            pDialog_update.setCancelable(false);
            pDialog_update.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // The same HTTP-then-ping probe over Wi-Fi and mobile networks that CheckConnectivity
            // uses.
            Boolean internet_flag = false;
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            for (NetworkInfo netInfo : conMgr.getAllNetworkInfo()) {
                if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (netInfo.isConnected()) {
                        URL url;
                        try {
                            url = new URL("http://www.google.com.np");                //try to connect with google first
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(15000);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                internet_flag = true;
                                break;
                            }

                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            internet_flag = true;
                            break;
                        }
                    }
                }
                //You can use this in case of Connecting via mobile data as well
                if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (netInfo.isConnected()) {
                        URL url;
                        try {
                            url = new URL("http://www.google.com.np");                //try to connect with google first
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(15000);
                            urlc.connect();
                            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                internet_flag = true;
                                break;
                            }

                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isOnline()) {
                            internet_flag = true;
                            break;
                        }
                    }
                }
            }
            // The version request is made only after the probe succeeds, and it also runs off the
            // UI thread.
            if (internet_flag) {
                List<NameValuePair> info = new ArrayList<NameValuePair>();
                json = jsonParser.makeHttpRequest(url_getAppVersion, "GET", info);
            }
            return internet_flag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                pendingAction = 1;
                pDialog_update.setMessage("Checking for updates.....");
                // A missing reply ends the check with a toast and does not change the stored
                // version.
                if (json == null) {
                    pDialog_update.dismiss();
                    Toast.makeText(HomeActivity2.this, "No response from server", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    Log.d("Single Record Details", json.toString());
                    serverAppVersion = json.getInt("app_version");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The server version is saved before comparing, so changeIconOfMenu below reflects
                // it.
                prefsEditor = prefs.edit();
                prefsEditor.putInt("app_version", serverAppVersion);
                prefsEditor.apply();
                // Any difference from the local version prompts for an update, while the menu icon
                // changes only when the server's number is greater. A server value of 6 against
                // local 5 does both; a value of 4 prompts without changing the icon.
                if (serverAppVersion != localAppVersion) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity2.this);                         //AlertDialog if update is available
                    alertDialog.setTitle("Update for the app is available");
                    alertDialog.setMessage("Do you want to update your PNG CSM app?? It may take some time.");
                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // pDialog_update stays open during the download. UpdateApp dismisses
                            // it.
                            updateApp = new UpdateApp();
                            updateApp.setContext(HomeActivity2.this);
                            updateApp.execute("http://app-server.example/csm/service/android/png_csm.apk");


                        }
                    });
                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            pDialog_update.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    pDialog_update.dismiss();
                    Toast.makeText(HomeActivity2.this, "No Update Available", Toast.LENGTH_LONG).show();
                }
                changeIconOfMenu();
            } else {
                pDialog_update.dismiss();
                alertMessage(HomeActivity2.this,"No Internet connection");
            }
        }
    }

    /**
     * Opens an output stream for png_csm.apk in the public Downloads folder, first removing an
     * existing copy. Returns null if the stream cannot be opened.
     */
    public FileOutputStream saveFile() {
        FileOutputStream fos;
        // From API 29 the file is created through a MediaStore Downloads entry and written via the
        // content resolver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "png_csm.apk");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.android.package-archive");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            File file = new File(uri.getPath());
            if (file.exists()) {
                resolver.delete(uri, MediaStore.Downloads._ID + "= ?", new String[]{file.getName()});
            }

            OutputStream outputStream;
            try {
                outputStream = resolver.openOutputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            fos = (FileOutputStream) outputStream;
        } else {
            // Before API 29 it writes straight to the Downloads path and deletes any previous file
            // with that name first.
            String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            String fileName = "png_csm.apk";
            destination += '/' + fileName;
            File file = new File(destination);
            if (file.exists()) {
                file.delete();
            }

            try {
                fos = new FileOutputStream(destination);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }

        }

        return fos;
    }

    @SuppressLint("StaticFieldLeak")
    public class UpdateApp extends AsyncTask<String, Void, Void> {
        private Context context;

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            HttpURLConnection c = null;
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                URL url = new URL(arg0[0]);
                c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(true);
                c.connect();

                // When saveFile returns null, the first write throws a NullPointerException. The
                // catch then dismisses the dialog and logs it, and the installer is never started.
                fos = saveFile();
                is = c.getInputStream();
                byte[] buffer1 = new byte[1024];
                int len1;
                // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                // stream.
                while ((len1 = is.read(buffer1)) != -1) {
                    fos.write(buffer1, 0, len1);
                }
                fos.close();
                is.close();
                // The installer is started only after both streams close, so it sees the complete
                // file.
                pDialog_update.dismiss();
                installFile();
            } catch (Exception e) {
                pDialog_update.dismiss();
                Log.e("UpdateAPP", "Update error! " + e.getMessage());
            } finally {
                // A download that fails partway closes what it opened; closing twice does nothing.
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException ignored) {
                }
                if (c != null) c.disconnect();
            }
            return null;
        }

    }

    /**
     * Opens the system installer for png_csm.apk in the public Downloads folder. If its signature
     * does not match the installed app, the file is deleted instead.
     */
    public void installFile() {

        File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"png_csm.apk");
        if (!hasSameSigner(apkFile)) {
            Log.e("UpdateAPP", "Downloaded package does not match the installed app");
            apkFile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        // From API 24 the file is shared through this app's FileProvider authority, packageName
        // plus ".provider", because file URIs cannot be passed to other apps there. Older versions
        // use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() +
                    ".provider", apkFile);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // Starts the installer as a new task and lets it read the shared URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * True only when the APK declares this app's package name and its signature array equals the
     * installed app's signatures element by element, in the same order.
     */
    private boolean hasSameSigner(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        // An APK the package manager cannot read, with no signatures or with another package name,
        // is rejected.
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //Calls the sync API for the uploaded report
    @SuppressLint("StaticFieldLeak")
    public class CallApi extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog_call_api = new ProgressDialog(context);
            dialog_call_api.setMessage("Syncronizing.......");
            dialog_call_api.setIndeterminate(true);
            dialog_call_api.setCancelable(false);
            dialog_call_api.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            Boolean call_status = false;

            String file_name = "";
            // The API gets the same file name the FTP upload used, selectedReport plus ".db".
            file_name = selectedReport + ".db";
            int success = 0;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", username.trim()));
                params.add(new BasicNameValuePair("file_name", file_name));
                JSONObject json = null;
                statusMessage = "";
                json = jsonParser.makeHttpRequest(url_call_api, "GET", params);
                // With no reply, the task returns false and "No response from server" is shown.
                if (json == null) {
                    statusMessage = "No response from server";
                    return call_status;
                }
                Log.d("Single Record Details", json.toString());
                success = json.getInt("success");
                if (success == 1) {
                    return true;
                } else {
                    // When the server refuses, its message is shown if present; otherwise the
                    // default text below is used.
                    if (json.has("message"))
                        statusMessage = json.getString("message");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                statusMessage = "Exception caught: " + e.toString();
            }
            if (statusMessage.equals(""))
                statusMessage = "Uplaoded but failed to sync to the server.";
            return call_status;
        }



        @Override
        protected void onPostExecute(Boolean call_status) {
            super.onPostExecute(call_status);
            if (call_status) {
                // The folder is renamed only after the server confirms, so a failed sync leaves
                // the report in the not-uploaded tab.
                renameFolder();
                dialog_call_api.dismiss();
                alertMessage(context, "File Upload Complete");
            } else {
                dialog_call_api.dismiss();
                Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class GetRegistrationDetail extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... args) {
            int success;
            statusMessage = "";
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("email", username.trim()));
                params.add(new BasicNameValuePair("password", password.trim()));
                JSONObject json = null;
                // checking the user's credentials
                json = jsonParser.makeHttpRequest(url_getRegistrationInfo, "GET", params);
                if (json == null) {
                    statusMessage = "No response from server";
                    return 4;
                }
                Log.d("Single Record Details", json.toString());
                success = json.getInt("success");
                // app_version is optional in the reply. When present it is remembered for the
                // version prompts below.
                if (json.has("app_version"))
                    serverAppVersion = json.getInt("app_version");
                if (success == 1) {
                    // An accepted login still returns 4 with "No files found" if the report's .db
                    // file is missing, so the upload never starts without a file.
                    File zFile = getFile(selectedReport , selectedReport + ".db");
                    if (zFile.exists()){
                        return 110;
                    } else {
                        statusMessage = "No files found";
                        return 4;
                    }
                } else if (success == 2) {
                    return 2;
                } else if (success == 3) {
                    return 3;
                } else {
                    return 0;
                }


            } catch (JSONException e) {
                e.printStackTrace();
                statusMessage = "Exception caught: " + e.toString();
            }
            return 5;
        }


        @Override
        protected void onPostExecute(Integer status) {
            // The shared dialog opened by CheckConnectivity is dismissed here, before any branch
            // runs.
            pDialog.dismiss();
            changeIconOfMenu();
            switch (status) {
                // Ready to upload: a newer server version is saved quietly, without a prompt, and
                // the FTP upload starts.
                case 110:
                    if (localAppVersion < serverAppVersion) {
                        prefsEditor = prefs.edit();
                        prefsEditor.putInt("app_version", serverAppVersion);
                        prefsEditor.apply();
                    }
                    new UploadFile().execute();
                    break;

                case 111: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity2.this);
                    builder.setTitle("Error!!!");
                    builder.setMessage("Zip file is corrupted, Please try to sync again");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
                }

                // Code 0, and likewise 2 and 3: when the server has a newer version, the refusal
                // is shown together with a prompt that cannot be dismissed and leads to
                // CheckAppUpdate; otherwise only the refusal is shown.
                case 0:
                    if (localAppVersion < serverAppVersion) {
                        prefsEditor = prefs.edit();
                        prefsEditor.putInt("app_version", serverAppVersion);
                        prefsEditor.apply();
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity2.this);
                        builder.setTitle("Alert!!!");
                        builder.setCancelable(false);

                        builder.setMessage("Unregistered Device.\n Your app version is less than the latest version of the app. Please update the app.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                pendingAction = 1;
                                new CheckAppUpdate().execute();
                            }
                        });
                        builder.show();
                    } else {
                        alertMessage(context, "Unregistered Device");
                    }
                    break;
                case 2:
                    if (localAppVersion < serverAppVersion) {
                        prefsEditor = prefs.edit();
                        prefsEditor.putInt("app_version", serverAppVersion);
                        prefsEditor.apply();
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity2.this);
                        builder.setTitle("Alert!!!");
                        builder.setCancelable(false);
                        builder.setMessage("Inactive Account.\nYour app version is less than the latest version of the app. Please update the app.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                pendingAction = 1;
                                new CheckAppUpdate().execute();
                            }
                        });
                        builder.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Inactive Account", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 3:
                    if (localAppVersion < serverAppVersion) {
                        prefsEditor = prefs.edit();
                        prefsEditor.putInt("app_version", serverAppVersion);
                        prefsEditor.apply();
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity2.this);
                        builder.setTitle("Alert!!!");
                        builder.setCancelable(false);
                        builder.setMessage("Incorrect username or password.\nYour app version is less than the latest version of the app. Please update the app.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                pendingAction = 1;
                                new CheckAppUpdate().execute();
                            }
                        });
                        builder.show();
                    } else {
                        alertMessage(context, "Incorrect username or password");
                    }
                    break;
                // Code 4 shows the recorded reason, either no response or no files.
                case 4:
                    Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
                    break;
                // Code 5 and any other value show a generic retry message.
                default:
                    Toast.makeText(context, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class GetRoadCode extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Fetching Road codes.......");
        }

        @Override
        protected Boolean doInBackground(String... args) {
            Boolean sync_status = false;
            JSONObject json;
            JSONArray products;
            int success;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", username.trim()));
                JSONObject json2 = null;
                statusMessage = "";
                json2 = jsonParser.makeHttpRequest(url_get_roadcode, "GET", params);
                if (json2 == null) {
                    statusMessage = "No response from server";
                    return sync_status;
                }
                Log.d("Single Record Details", json2.toString());
                success = json2.getInt("success");
                if (success == 1) {
                    json = json2;
                    try {
                        products = json.getJSONArray("road_code");
                        // All rows are parsed before the table is touched. A bad or missing field
                        // throws before emptyTable runs, so the old road codes stay in place.
                        ContentValues[] roadCode = new ContentValues[products.length()];
                        // looping through all road codes
                        for (int i = 0; i < products.length(); i++) {
                            JSONObject c = products.getJSONObject(i);
                            // Storing each json item in variable
                            String rname = c.getString("road_code");
                            String road_name = c.getString("road_name");
                            String road_class = c.getString("road_class");
                            String dcode = c.getString("dcode");
                            String dyear = c.getString("dyear");
                            ContentValues road_code = new ContentValues();
                            road_code.put("road_code", rname);
                            road_code.put("road_name", road_name);
                            road_code.put("road_class", road_class);
                            road_code.put("dcode", dcode);
                            road_code.put("dyear", dyear);
                            roadCode[i] = road_code;
                        }
                        // The table is replaced, not merged, so codes the server no longer sends
                        // disappear.
                        db.emptyTable("tbl_road_code");
                        if (!db.insertData(roadCode, "tbl_road_code", new String[]{"road_code", "road_name", "road_class", "dcode", "dyear"})) {
                            statusMessage = "Road codes could not be stored.";
                            return sync_status;
                        }

                        // The second array is stored under different column names: districtcode
                        // goes to dcode, districtname to lga_name and regionname to st_name.
                        JSONArray roadLut = json.getJSONArray("road_lut");
                        ContentValues[] roadlut = new ContentValues[roadLut.length()];
                        // looping through all district entries
                        for (int i = 0; i < roadLut.length(); i++) {
                            JSONObject c = roadLut.getJSONObject(i);
                            // Storing each json item in variable
                            int id = c.getInt("id");
                            String dcode = c.getString("districtcode");
                            String dname = c.getString("districtname");
                            String sname = c.getString("regionname");
                            ContentValues clut = new ContentValues();
                            clut.put("id", id);
                            clut.put("dcode", dcode);
                            clut.put("st_name", sname);
                            clut.put("lga_name", dname);
                            roadlut[i] = clut;

                        }

                        // If this part fails, the road codes just written are kept, and the task
                        // still returns false.
                        db.emptyTable("tbl_road_lut");
                        if (!db.insertData(roadlut, "tbl_road_lut", new String[]{"id", "dcode", "st_name", "lga_name"})) {
                            statusMessage = "Districts could not be stored.";
                            return sync_status;
                        }
                        statusMessage = "Road Sync Complete";
                        sync_status = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        statusMessage = e.getMessage();
                        return sync_status;
                    }
                } else {
                    if (json2.has("message"))
                        statusMessage = json2.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                statusMessage = "Exception caught: " + e.toString();
            }
            if (statusMessage.equals(""))
                statusMessage = "Something went wrong.";
            return sync_status;
        }


        @Override
        protected void onPostExecute(Boolean sync_status) {
            super.onPostExecute(sync_status);
            // On success the dialog is not dismissed, because GetConstructionType reuses it. On
            // failure it is dismissed here.
            if (sync_status) {
                Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
                new GetConstructionType().execute();
            }else {
                pDialog.dismiss();
                Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class GetConstructionType extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Fetching Construction Types.......");
        }

        @Override
        protected Boolean doInBackground(String... args) {
            Boolean sync_status = false;
            JSONObject json;
            JSONArray products;
            int success;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("sql", "Request"));
                JSONObject json2 = null;
                statusMessage = "";
                json2 = jsonParser.makeHttpRequest(url_check_type_sync, "GET", params);
                if (json2 == null) {
                    statusMessage = "No response from server";
                    return sync_status;
                }
                Log.d("Single Record Details", json2.toString());
                success = json2.getInt("success");
                if (success == 1) {
                    json = json2;
                    try {
                        products = json.getJSONArray("observation_type");
                        // As with the road codes, every row is built before the table is emptied,
                        // so a parse error leaves the old types.
                        ContentValues[] type = new ContentValues[products.length()];
                        // looping through all observation types
                        for (int i = 0; i < products.length(); i++) {
                            JSONObject c = products.getJSONObject(i);
                            // Storing each json item in variable
                            String rname = c.getString("type");
                            String cat = c.getString("category");
                            String note = c.getString("obs_note");
                            ContentValues typeRow = new ContentValues();
                            typeRow.put("type", rname);
                            typeRow.put("observation_category", cat);
                            typeRow.put("obs_note", note);
                            type[i] = typeRow;
                        }

                        db.emptyTable("tbl_construction_type");
                        // The JSON field category is stored in the observation_category column.
                        if (!db.insertData(type, "tbl_construction_type", new String[]{"type", "observation_category", "obs_note"})) {
                            statusMessage = "Construction types could not be stored.";
                            return sync_status;
                        }
                        statusMessage = "Sync Complete";
                        sync_status = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        statusMessage = e.getMessage();
                        return sync_status;
                    }
                } else {
                    if (json2.has("message"))
                        statusMessage = json2.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                statusMessage = "Exception caught: " + e.toString();
            }
            if (statusMessage.equals(""))
                statusMessage = "Something went wrong.";
            return sync_status;
        }


        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            // Both the field and the preference are set, so the synced state survives a restart
            // through onCreate.
            if (s) {
                pDialog.dismiss();
                syncedFromServer=1;
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                prefsEditor = prefs.edit();
                prefsEditor.putInt("synced_from_server", syncedFromServer);
                prefsEditor.apply();
                alertMessage(context,statusMessage);
            } else {
                pDialog.dismiss();
                Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds rows for uploaded reports. It strips the two-character prefix and shows the name,
     * second part and third part of the folder name, and highlights names that have a fourth part.
     */
    public class ListviewAdapter2 extends BaseAdapter {
        public String reportName;
        private ArrayList<ReportListviewModel> UtabListdata = new ArrayList<>();
        private LayoutInflater layoutInflater;

        public ListviewAdapter2(Context context, ArrayList<ReportListviewModel> list) {
            UtabListdata = list;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return UtabListdata.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the model. Click handlers here read the row's views
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and stores its views in a ViewHolder tag only when no recycled view
            // is passed in. Recycled rows reuse the stored lookups.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_report_listview_row, null);
                holder = new ViewHolder();
                holder.llListRow = (LinearLayout) convertView.findViewById(R.id.ll_list_row);
                holder.tvReportName = (TextView) convertView.findViewById(R.id.report_name);
                holder.tvUpdateStatus = (TextView) convertView.findViewById(R.id.update_status);
                holder.tvUpdateTime = (TextView) convertView.findViewById(R.id.update_time);
                holder.tvBackupReportName = (TextView) convertView.findViewById(R.id.backup_report_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            reportName = UtabListdata.get(position).getReport_name();
            // strip the "U_" prefix of uploaded reports
            String name = reportName.substring(2);
            String[] parts = name.split("_");
            String time = parts[2];
            holder.tvBackupReportName.setText(reportName);
            holder.tvReportName.setText(parts[0]);
            holder.tvUpdateStatus.setText(parts[1]);
            holder.tvUpdateTime.setText(time);
            // A name like "U_R1_d_t_x" gives four parts and a sea-green row. Any other count gives
            // a transparent background.
            if (parts.length == 4) {
                holder.llListRow.setBackgroundColor(getResources().getColor(R.color.sea_green));
            } else {
                holder.llListRow.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            // Writes uploaded = 1 each time a row renders. ListviewAdapter1 writes 0, so the
            // stored value reflects whichever list drew a row last.
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefsEditor = prefs.edit();
            prefsEditor.remove("uploaded");
            prefsEditor.commit();
            prefsEditor.putInt("uploaded", 1);
            prefsEditor.apply();
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public TextView tvReportName;
            public TextView tvUpdateStatus;
            public TextView tvBackupReportName;
            public TextView tvUpdateTime;
            public LinearLayout llListRow;
        }
    }

    /**
     * Builds rows for reports not yet uploaded, split into name, second part and third part at
     * underscores. A name needs at least two underscores, or parts[2] throws.
     */
    public class ListviewAdapter1 extends BaseAdapter {
        public String reportName;
        private ArrayList<ReportListviewModel> tabListdata = new ArrayList<>();
        private LayoutInflater layoutInflater;

        public ListviewAdapter1(Context context, ArrayList<ReportListviewModel> tabListdata) {
            this.tabListdata = tabListdata;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return tabListdata.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_report_listview_row, null);
                holder = new ViewHolder();
                holder.tvReportName = (TextView) convertView.findViewById(R.id.report_name);
                holder.tvUpdateStatus = (TextView) convertView.findViewById(R.id.update_status);
                holder.tvUpdateTime = (TextView) convertView.findViewById(R.id.update_time);
                holder.tvBackupReportName = (TextView) convertView.findViewById(R.id.backup_report_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            reportName = tabListdata.get(position).getReport_name();
            String[] parts = reportName.split("_");
            int firstUnderscore = reportName.indexOf("_");
            holder.tvBackupReportName.setText(reportName);
            holder.tvReportName.setText(parts[0]);
            // This overwrites the text set just above with the part before the first underscore,
            // which is the same string. A name with no underscore makes substring throw.
            holder.tvReportName.setText(reportName.substring(0, firstUnderscore));
            holder.tvUpdateStatus.setText(parts[1]);
            holder.tvUpdateTime.setText(parts[2]);
            // Writes uploaded = 0 on every row render, the counterpart of the value
            // ListviewAdapter2 writes.
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefsEditor = prefs.edit();
            prefsEditor.remove("uploaded");
            prefsEditor.commit();
            prefsEditor.putInt("uploaded", 0);
            prefsEditor.apply();
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public TextView tvReportName;
            public TextView tvUpdateStatus;
            public TextView tvBackupReportName;
            public TextView tvUpdateTime;
        }
    }

    /**
     * Has a private constructor and only static members, so it is never instantiated.
     */
    public static class FTPUtility {

        private FTPUtility() {

        }

        /**
         * Returns a logged-in client in binary transfer mode, or null when connecting or logging
         * in throws. Callers must handle the null.
         */
        public static FTPClient connect(String host, String user, String pass) {
            FTPClient client = new FTPClient();
            Log.d("FTP", "Connecting to " + host);
            try {
                // Binary mode is set before connecting, so the .db file is transferred byte for
                // byte.
                client.setType(FTPClient.TYPE_BINARY);
                client.connect(host);
                client.login(user, pass);
                return client;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }
    /**
     * Hides the upload card while a transfer runs and shows it again when the transfer completes,
     * aborts or fails. Only completed dismisses pDialog, and only aborted shows a retry toast.
     */
    public class MyTransferListener implements FTPDataTransferListener {

        @Override
        public void started() {
            uploadCard.setVisibility(View.GONE);
        }

        @Override
        public void transferred(int length) {
        }

        @Override
        public void completed() {
            uploadCard.setVisibility(View.VISIBLE);
            pDialog.dismiss();
        }

        @Override
        public void aborted() {

            uploadCard.setVisibility(View.VISIBLE);
            // Transfer aborted
            Toast.makeText(getBaseContext(), " transfer aborted please try again...", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void failed() {
            uploadCard.setVisibility(View.VISIBLE);
            // Transfer failed
            System.out.println(" failed ...");

        }

    }
}
