/*
 * Drives the home screen of a field-monitoring app: it charts how many report folders fall in each
 * month, opens dialogs to pick a saved report for editing, upload or deletion, and runs the server
 * sync. Server work is a chain of AsyncTasks sharing the activity's fields: CheckConnectivity
 * opens a progress dialog and, by pendingAction, starts GetRegistrationDetail (upload),
 * GetUserDetail (login) or GetRoadCode (data sync). Upload continues through UploadFile over FTP,
 * CallApi and renameFolder, which gives the folder a "U_" prefix; data sync continues into
 * GetConstructionType, which sets the synced flag. The chosen report travels in
 * selectedReportName, and importDBFromSdCard copies its database over the working database before
 * it is edited or checked.
 */
package np.com.softwel.png_csm.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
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
import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import np.com.softwel.png_csm.CommonActivity;
import np.com.softwel.png_csm.JSONParser;
import np.com.softwel.png_csm.R;
import np.com.softwel.png_csm.databases.ExternalDatabase;
import np.com.softwel.png_csm.databases.InternalDatabase;
import np.com.softwel.png_csm.models.ReportListviewModel;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most cards are gated on two flags: userFlagFromPrefs (an account was accepted) and
 * syncedFromServer (lookup tables were fetched). Both are loaded from default SharedPreferences in
 * onCreate and are also set in memory by the tasks that change them, so the cards unlock without
 * restarting the activity.
 */
public class HomeActivity extends CommonActivity {
    /**
     * Service endpoints for the JSON calls; GetUserDetail and GetRegistrationDetail both send the
     * credentials to url_check_user, and url_getRegistrationInfo holds the same endpoint.
     */
    private static final String url_getRegistrationInfo = "http://portal.example/csm/service/check_user";
    private static final String url_check_user = "http://portal.example/csm/service/check_user";
    private static final String url_bridge_code_update = "http://bridge.example/service/check_sync";
    /**
     * Called by CallApi after the FTP transfer, with the username and the uploaded file name.
     */
    private static final String url_call_api = "http://portal.example/csm/service/sync_api";
    /**
     * Called by GetRoadCode with the username; the reply fills tbl_road_code and tbl_road_lut.
     */
    private static final String url_get_roadcode = "http://portal.example/csm/service/get_roadcode";
    /**
     * Called by GetConstructionType; the reply fills tbl_construction_type.
     */
    private static final String url_check_type_sync = "http://portal.example/csm/service/check_type_sync";
    /**
     * Axis labels for the bar chart, indexed by bar position 0 to 11; the twelve entries match the
     * twelve bars built in createChartData.
     */
    private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEPT", "OCT", "NOV", "DEC"};
    /**
     * Home screen cards and panels bound in init; utilityCard toggles between showing formsLayout
     * and utilityLayout.
     */
    public CardView newMonitoringCard,utilityCard,mapCard;
    public CardView editMonitoringCard;
    public CardView uploadCard,syncCard;
    public TextView utilityLabel;
    public LinearLayout formsLayout,utilityLayout;
    /**
     * Waits for the first layout pass because the view's height is zero until then; the listener
     * removes itself so the animation runs only once. The view is moved one height above its
     * laid-out place and hidden, then moved down by that same height over 500 ms after a 200 ms
     * delay, becoming visible when motion starts. For a 300 px tall view the translation goes from
     * -300 to 0, so it ends exactly at its laid-out place.
     */
    public static void animateViewFromBottomToTop(final View view) {

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final int animatorTranslateY = view.getHeight();

                view.setTranslationY(-animatorTranslateY);
                view.setVisibility(View.GONE);

                view.animate().translationYBy(animatorTranslateY).setDuration(500).setStartDelay(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }
                }).start();
            }
        });
    }
    /**
     * Uses the barChart field, so drawBarChart assigns it before calling this. Values are drawn
     * inside the bars, and both y axes start at 0 with a label step of at least 10 records, so
     * counts can never push an axis below zero.
     */
    private void configureChartAppearance() {
        barChart.getDescription().setEnabled(false);
        barChart.setDrawValueAboveBar(false);

        // x axis shows the month abbreviation for each bar index
        ValueFormatter xAxisFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Casts the axis position to a bar index; only 0 to 11 map to a label, which is
                // the range createChartData produces.
                return MONTHS[(int) value];
            }
        };

        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(xAxisFormatter);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setGranularity(10f);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawLabels(true);
        rightAxis.setGranularity(10f);
        rightAxis.setAxisMinimum(0f);

    }

    /**
     * Looks up the chart, builds its data, styles it, then binds the data; the lookup must come
     * first because configureChartAppearance and prepareChartData both read the barChart field.
     */
    private void drawBarChart() {
        barChart = findViewById(R.id.bar_chart);

        BarData chartData = createChartData();

        configureChartAppearance();
        prepareChartData(chartData);
    }

    /**
     * Counts report folders per calendar month and returns one bar per month. Each folder name is
     * split on underscores and the date token is taken from position 1, or from position 2 when
     * the name begins with "U_", since uploaded folders carry that extra prefix; the month is then
     * the second hyphen-separated part. For example "X_a-07-b_c" and "U_X_a-07-b_c" both yield
     * "07".
     */
    public BarData createChartData() {
        ArrayList<BarEntry> chartData = new ArrayList<>();

        // Refreshes the shared folderNames field, which the report lists also read later.
        folderNames = listOfFolders();
        String mon;
        ArrayList<String> months = new ArrayList<>();
        for(String folder_name: folderNames){
            try{
                // A name without enough underscore or hyphen parts throws inside this try and is
                // skipped by the catch below, so it adds to no bar.
                if (folder_name.startsWith("U_")){
                    mon = folder_name.split("_")[2];
                }
                else{
                    mon = folder_name.split("_")[1];
                }
                mon = mon.split("-")[1];
            }catch(Exception e){
                // folder name has no date part, skip it
                continue;
            }
            months.add(mon);
        }

        // Bar i counts the tokens equal to month i+1 padded to two digits: i = 0 gives "01", i = 9
        // gives "10". Tokens that are not one of these twelve strings are counted nowhere, and a
        // month with no folders still gets a zero-height bar so the x positions stay 0 to 11.
        for(int i=0; i<12; i++){
            // bar index i holds the two-digit month i + 1
            String curr_monlabel = (i < 9 ? "0" : "") + (i + 1);
            float num = Collections.frequency(months, curr_monlabel);
            chartData.add(new BarEntry(i,num));
        }

        // One data set labelled "Records" holds all twelve bars, so the legend shows a single
        // entry.
        BarDataSet dataSet = new BarDataSet(chartData, "Records");

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        return new BarData(dataSets);
    }

    /**
     * invalidate redraws the chart now that data is attached; binding data alone does not refresh
     * what is already on screen.
     */
    private void prepareChartData(BarData data) {
        data.setValueTextSize(12f);
        barChart.setData(data);
        barChart.invalidate();
    }
    //slide the view down and hide it
    public static void slideDown(final View view, final int option, final View nextView) {

        view.animate()
                .translationY(view.getHeight())
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (option==1){
                            // Any option other than 1 leaves nextView where it is.
                            nextView.animate().translationY(0)
                                    .setDuration(100)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            
                                        }
                                    });
                        }
                        view.setVisibility(View.GONE);
                        // Restore alpha and position so that it can be animated again
                        view.setAlpha(1.0f);
                        view.setTranslationY(0);
                    }
                });
    }
    /**
     * Shows the view fully transparent first so it takes its layout space without flashing at its
     * final place. If it has not been measured yet (height 0), the slide is posted to the view's
     * queue so it runs after layout and reads a real width; otherwise it starts at once.
     */
    public static void slideRight(final View view){

        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);

        if (view.getHeight() > 0){
            slideRightNow(view);
        } else {
            view.post(new Runnable() {

                @Override
                public void run() {
                    slideRightNow(view);
                }
            });
        }
    }
    /**
     * Starts the view one width to the left of its place and slides it back to 0 over 500 ms while
     * fading in. Setting an empty listener also replaces any end listener an earlier slide left on
     * this view's shared animator, so the hide step of slideDown or slidedup does not run again
     * when this slide ends.
     */
    private static void slideRightNow(View view) {
        view.setTranslationX(-view.getWidth());
        view.animate().translationX(0)
                .setDuration(500)
                .alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
    }

    /**
     * Vertical counterpart of slideRightNow: starts one height below its place, rises to 0 with
     * the default duration while fading in, and on end forces the view visible and opaque. If the
     * view has not been laid out its height is 0, so it only fades.
     */
    private static void slideUpNow(View view) {
        view.setTranslationY(view.getHeight());
        view.animate().translationY(0)
                .alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                        view.setAlpha(1.0f);
                    }
                });
    }
    /**
     * Slides the view up by its height while fading out, then hides it and resets its alpha and
     * offset. With option 1 it next returns nextView to translation 0 over 100 ms, and only after
     * that finishes slides each of nextViews in from the left when visible is true. The utility
     * card passes formsLayout, utilityCard and utilityLayout, so the forms vanish upward before
     * the utility panel enters.
     */
    public static void slidedup(final View view, final int option, final View nextView, final View[] nextViews, final boolean visible) {
        view.animate()
                .translationY(-view.getHeight())
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                        // Restore alpha and position so that it can be animated again
                        view.setAlpha(1.0f);
                        view.setTranslationY(0);
                        if (option==1){
                            nextView.animate().translationY(0)
                                    .setDuration(100)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            // Iterated only when option is 1, so callers choosing
                                            // that option must pass a non-null array.
                                            for (View nView : nextViews){
                                                if(visible)
                                                    slideRight(nView);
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

    //draw pie chart
    private void drawPieChart(){
        //need 12 colors
        final int[] MY_COLORS = {
                ColorTemplate.rgb("#2ecc71"), ColorTemplate.rgb("#f1c40f"), ColorTemplate.rgb("#e74c3c"), ColorTemplate.rgb("#3498db"),
                ColorTemplate.rgb("#4c42f5"), ColorTemplate.rgb("#a1789e"), ColorTemplate.rgb("#abe09b"), ColorTemplate.rgb("#9497eb"),
                ColorTemplate.rgb("#f2e0a5"), ColorTemplate.rgb("#d63beb"), ColorTemplate.rgb("#a4d8db"), ColorTemplate.rgb("#cca3f0")
        };
        // Shows the same per-month folder counts as the bar chart, as a pie with one slice per
        // month; percent mode is off, so slice values are raw counts. The month parsing mirrors
        // createChartData: position 2 of the underscore split for "U_" names, position 1
        // otherwise, then the middle hyphen part.
        PieChart pieChart;
        pieChart = findViewById(R.id.pie_chart);
        pieChart.setUsePercentValues(false);
        String mon;

        folderNames = listOfFolders();
        ArrayList<String> months = new ArrayList<>();
        for(String folder_name: folderNames){
            try{
                if (folder_name.startsWith("U_")){
                    mon = folder_name.split("_")[2];
                }
                else{
                    mon = folder_name.split("_")[1];
                }
                mon = mon.split("-")[1];
            }catch(Exception e){
                // folder name has no date part, skip it
                continue;
            }
            months.add(mon);
        }

        // Each entry carries a count, a two-letter label and the month index as its data object;
        // every month gets an entry even at zero, so the twelve colours line up with the twelve
        // entries in order.
        ArrayList<PieEntry> y = new ArrayList<>();
        y.add(new PieEntry(Collections.frequency(months, "01"), "Ja", 0));
        y.add(new PieEntry(Collections.frequency(months, "02"), "Fb", 1));
        y.add(new PieEntry(Collections.frequency(months, "03"), "Mr", 2));
        y.add(new PieEntry(Collections.frequency(months, "04"), "Ap", 3));
        y.add(new PieEntry(Collections.frequency(months, "05"), "Ma", 4));
        y.add(new PieEntry(Collections.frequency(months, "06"), "Jn", 5));
        y.add(new PieEntry(Collections.frequency(months, "07"), "Jl", 6));
        y.add(new PieEntry(Collections.frequency(months, "08"), "Ag", 7));
        y.add(new PieEntry(Collections.frequency(months, "09"), "Se", 8));
        y.add(new PieEntry(Collections.frequency(months, "10"), "Oc", 9));
        y.add(new PieEntry(Collections.frequency(months, "11"), "Nv", 10));
        y.add(new PieEntry(Collections.frequency(months, "12"), "Dc", 11));

        PieDataSet dataSet = new PieDataSet(y, "Result");

        PieData data = new PieData(dataSet);

        pieChart.setData(data);
        Description description = new Description();
        description.setText("Pie chart");
        pieChart.setDescription(description);
        pieChart.setDrawHoleEnabled(true);
        // Hole radius 50 and transparent circle 80 are percentages of the pie's radius, leaving a
        // translucent ring between them.
        pieChart.setTransparentCircleRadius(80);
        pieChart.setHoleRadius(50);
        // Colours are set on the same data set the chart already holds, so they take effect when
        // the chart next draws.
        dataSet.setColors(MY_COLORS);
        data.setValueTextSize(12f);
        pieChart.setEntryLabelColor(Color.BLUE);
        data.setValueTextColor(Color.DKGRAY);
    }

    public BarChart barChart;
    public EditText usernameField, passwordField;
    /**
     * The activity itself, kept final so anonymous listeners and tasks can use it as a Context.
     */
    public final Context context = this;
    /**
     * Reset to 0 when an FTP upload starts and set to 1 by the transfer listener on completion;
     * onUploadFinished reads it to decide whether to call the sync API.
     */
    public int userFlag = 0;
    /**
     * Non-zero once an account has been accepted; the new, edit, upload and sync cards refuse with
     * "Account Not Set" while it is 0. It is loaded from "user_flag", cleared when new credentials
     * are submitted, and set to 1 by GetUserDetail on success.
     */
    public int userFlagFromPrefs = 0;
    /**
     * Becomes 1 after GetConstructionType completes a data sync and is persisted as
     * "synced_from_server"; the new, edit and map cards require it, and only the values 0 and 1
     * lead to any action in those handlers.
     */
    public int syncedFromServer = 0;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    /**
     * Tells CheckConnectivity which task follows a successful check: 1 uploads the selected
     * report, 2 verifies credentials, 3 fetches road codes and construction types. Each starter
     * sets it just before executing the check.
     */
    public int pendingAction = 0;
    /**
     * Created by CheckConnectivity and reused as the progress dialog of the task it starts; the
     * task that ends the chain dismisses it.
     */
    private ProgressDialog pDialog;
    /**
     * Version number this build reports, set in init and compared with the server's app_version; a
     * smaller value triggers the update prompt.
     */
    public int currentAppVersion = 0;
    public int serverAppVersion = 0;
    /**
     * Credentials sent to the server. Typed values land here before the server has accepted them;
     * the upload path reloads them from preferences, so it uses only the stored account.
     */
    public String username;
    public String password;
    /**
     * Full folder name of the report picked in a list, read from the row's hidden
     * backup_report_name view. It names both the folder and its database file, e.g. folder "X"
     * holds "X.db", and import, upload, the sync call and rename all read it.
     */
    public String selectedReportName;
    /**
     * Shared message slot: each network task clears it, fills it with an error or result in the
     * background, and its onPostExecute shows it.
     */
    public String statusMessage = "";
    public InternalDatabase internalDatabase;
    public ExternalDatabase externalDatabase;
    private String user_type = "";
    private String observer_name = "";
    /**
     * Horizontal progress dialog created and dismissed by UploadFile.
     */
    private ProgressDialog pDialog_Ftp;
    public ListView reportListView,uploadedListView;
    public TabHost reportTabHost;
    /**
     * Rebuilt each time a picker dialog opens; uploadedReports holds names starting with "U",
     * unuploadedReports the rest.
     */
    public ArrayList<ReportListviewModel> unuploadedReports,uploadedReports;
    /**
     * Latest result of listOfFolders, refreshed by each chart and list builder before use.
     */
    public List<String> folderNames = new ArrayList<>();
    public int selectionState; //0 = no file was selected / null | 1 = file selected
    /**
     * Indeterminate dialog created and dismissed by CallApi.
     */
    private ProgressDialog dialog_call_api;
    public JSONParser jsonParser = new JSONParser();

    /**
     * Binds the home views and opens both databases; it needs the content view set first, and the
     * card listeners in onCreate rely on these fields being assigned.
     */
    public void init(){
        currentAppVersion = 5;
        newMonitoringCard = findViewById(R.id.cv_new_monitoring);
        editMonitoringCard = findViewById(R.id.cv_edit_monitoring);
        utilityCard = findViewById(R.id.cv_utility);
        utilityLabel = findViewById(R.id.tv_utility);
        formsLayout = findViewById(R.id.ll_forms);
        utilityLayout = findViewById(R.id.ll_utility);
        uploadCard = findViewById(R.id.cv_upload);
        syncCard = findViewById(R.id.cv_sync);
        mapCard = findViewById(R.id.cv_view_map);
        externalDatabase = new ExternalDatabase(getApplicationContext());
        internalDatabase = new InternalDatabase(getApplicationContext());


    }

    /**
     * Runs one ping to a public host as a separate process and blocks until it exits; exit code 0
     * means a reply came back. A launch failure or interruption yields false. Because it blocks,
     * it is called from CheckConnectivity's background work only.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int     exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e)          { e.printStackTrace(); }
        catch (InterruptedException e) { e.printStackTrace(); }
        return false;
    }

    /**
     * True while the utility panel is shown in place of the forms; the utility card and Back both
     * toggle it.
     */
    public boolean utilityExpanded = false;
    @Override
    public void onBackPressed() {
        // Back first collapses an open utility panel, using the same steps as the utility card's
        // collapse branch, and asks about exiting only when the panel is closed.
        if(utilityExpanded){
            utilityLabel.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_up_float,0,0,0);
            slideDown(utilityLayout, 1, utilityCard);
            animateViewFromBottomToTop(formsLayout);
            utilityExpanded = false;
        }
        else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Alert!!");
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setMessage("Are you sure you want Exit?");
            alertDialogBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        // moveTaskToBack sends the whole task to the background instead of
                        // finishing the activity, so the app keeps its state.
                        public void onClick(DialogInterface arg0, int arg1) {
                            // exit
                            moveTaskToBack(true);
                        }
                    });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Lifts StrictMode's thread checks for the main thread, so disk or network calls made on
        // it are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.mipmap.ic_logo);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        }

        // Must follow setContentView, since it looks up the views the listeners below are attached
        // to.
        init();

        // Values read here are copies; the tasks that later change them update both these fields
        // and the stored preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        /**Fill the details from the shared preference to the class instance.*/
        username = preferences.getString("username",""); //"" is default value
        password = preferences.getString("password",""); //"" is default value
        userFlagFromPrefs = preferences.getInt("user_flag",0);
        preferences.getString("imie","");
        syncedFromServer  = preferences.getInt("synced_from_server",0);

        // Both charts read listOfFolders once here, so they show counts as of activity creation.
        drawPieChart();
        drawBarChart();

        // Requires an accepted account and a completed data sync, then opens
        // InitialDetailsActivity with direction "cons". Without a sync it shows a warning; without
        // an account it shows "Account Not Set".
        newMonitoringCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userFlagFromPrefs != 0){
                    if(syncedFromServer == 1) {
                        Intent intent = new Intent(HomeActivity.this, InitialDetailsActivity.class);
                        intent.putExtra("direction", "cons");
                        startActivity(intent);
                    } else if(syncedFromServer == 0){
                        AlertDialog.Builder builder_connection = new AlertDialog.Builder(HomeActivity.this);
                        builder_connection.setTitle("Warning!!!");
                        builder_connection.setMessage("You have not synced from server. Please sync before adding new site.");
                        builder_connection.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder_connection.show();
                    }


                }else{
                    alertMessage(context, "Account Not Set");
                }
            }
        });

        // Same account and sync checks as the new-report card, then opens the report picker built
        // by tabForEdit.
        editMonitoringCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userFlagFromPrefs != 0){
                    if(syncedFromServer == 1) {
                        tabForEdit();
                    }
                    else if(syncedFromServer == 0){
                        AlertDialog.Builder builder_connection = new AlertDialog.Builder(HomeActivity.this);
                        builder_connection.setTitle("Warning!!!");
                        builder_connection.setMessage("You have not synced from server. Please sync from server.");
                        builder_connection.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder_connection.show();
                    }


                }else{
                    alertMessage(context, "Account Not Set");
                }

            }
        });

        // Expanding sets the flag before calling slidedup, because slidedup captures it as its
        // visible argument and slides utilityLayout in only when it is true. Collapsing slides the
        // panel down, brings the forms back from above and clears the flag.
        utilityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!utilityExpanded){
                    utilityExpanded = true;
                    utilityLabel.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_down_float,0,0,0);
                    slidedup(formsLayout, 1, utilityCard, new View[]{utilityLayout}, utilityExpanded);
                }
                else {
                    utilityLabel.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_up_float,0,0,0);
                    slideDown(utilityLayout, 1, utilityCard);
                    animateViewFromBottomToTop(formsLayout);
                    utilityExpanded = false;
                }
            }
        });

        // Needs only an accepted account; the picker opened by tabForSync decides what is
        // uploaded.
        uploadCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userFlagFromPrefs != 0){
                    tabForSync();

                }else{
                    alertMessage(context, "Account Not Set");
                }
            }
        });

        // After confirmation, pendingAction 3 makes CheckConnectivity start GetRoadCode, which
        // chains into GetConstructionType.
        syncCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userFlagFromPrefs != 0){
                    AlertDialog.Builder builder_connection = new AlertDialog.Builder(HomeActivity.this);
                    builder_connection.setTitle("Alert!!!");
                    builder_connection.setMessage("Are you sure you want to  Sync data from server?\nIt may take some time to sync.");
                    builder_connection.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            pendingAction = 3;
                            new CheckConnectivity().execute();
                        }
                    });
                    builder_connection.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder_connection.show();
                }else{
                    alertMessage(context, "Account Not Set");
                }
            }
        });

        // Opens the map only after a data sync; unlike the other cards it does not check the
        // account flag.
        mapCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(syncedFromServer == 1) {
                    Intent intent = new Intent(HomeActivity.this, Google_Map.class);
                    startActivity(intent);
                } else if(syncedFromServer == 0){
                    AlertDialog.Builder builder_connection = new AlertDialog.Builder(HomeActivity.this);
                    builder_connection.setTitle("Warning!!!");
                    builder_connection.setMessage("You have not synced from server. Please sync from server.");
                    builder_connection.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder_connection.show();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }
    /**
     * Dismisses dialogue_check if one is set, so its window is not left attached to a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialogue_check != null) {
            dialogue_check.dismiss();
            dialogue_check = null;
        }
    }
    private ProgressDialog dialogue_check;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_set) {
            LayoutInflater li = LayoutInflater.from(context);
            final View promptsView = li.inflate(R.layout.user_detail, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            alertDialogBuilder.setView(promptsView);
            usernameField = (EditText) promptsView.findViewById(R.id.username);
            passwordField = (EditText) promptsView.findViewById(R.id.password);
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            /**Fill the dialog fields from the shared preference.*/
            String usernameFromSP = preferences.getString("username","");
            String passwordFromSP = preferences.getString("password","");
            usernameField.setText(usernameFromSP);
            passwordField.setText(passwordFromSP);
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("Set",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    preferencesEditor = preferences.edit();
                                    preferencesEditor.remove("username");
                                    preferencesEditor.remove("password");
                                    preferencesEditor.remove("user_flag");
                                    // commit writes synchronously, so the removal is on disk
                                    // before any check starts.
                                    preferencesEditor.commit();
                                    userFlagFromPrefs = 0;
                                    String input_username = usernameField.getText().toString();
                                    String input_password = passwordField.getText().toString();
                                    if (input_username.equals("") || input_password.equals("")){
                                        userFlagFromPrefs = 0;
                                        Toast.makeText(HomeActivity.this, "Username or Password is Empty", Toast.LENGTH_SHORT).show();
                                    }else {
                                        username = input_username;
                                        password = input_password;
                                        pendingAction = 2;
                                        new CheckConnectivity().execute();
                                    }
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a dialog with "Not Uploaded" and "Uploaded" tabs of report folders built by
     * tabLoadListViewData, which leaves out names ending in "E". Tapping a row records its folder
     * name; Edit copies that report's database into place with importDBFromSdCard and opens
     * InitialDetailsEdit with the name as "dbname". A long press on a row offers to delete its
     * folder.
     */
    public void tabForEdit(){
        //Layoutinflater to initialize the layout
        LayoutInflater li = LayoutInflater.from(context);

        //LocalActivityManager to inflate activity into tab
        LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

        //inflating layout
        final View promptsView = li.inflate(R.layout.tab_layout_for_sync, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        //fetching listview and initializing tabhost from view
        alertDialogBuilder.setView(promptsView);
        reportListView = promptsView.findViewById(R.id.tab_report_listview);
        uploadedListView = promptsView.findViewById(R.id.u_tab_report_listview);

        // Reset per opening so a pick from an earlier dialog does not count as a selection.
        selectionState = 0;

        // Must run before the adapters are created, since it assigns the two list fields they
        // receive.
        tabLoadListViewData();
        ListviewAdapter1 adapter1 = new ListviewAdapter1(HomeActivity.this, unuploadedReports);
        reportListView.setAdapter(adapter1);

        ListviewAdapter2 adapter2 = new ListviewAdapter2(HomeActivity.this, uploadedReports);
        uploadedListView.setAdapter(adapter2);

        reportTabHost = promptsView.findViewById(R.id.report_tabhost);
        // setup must run before addTab; each tab below shows one of the two list views by its id.
        reportTabHost.setup(localActivityManager);

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the hidden full folder name, not the shortened title shown, because file
                // lookups need the whole name.
                TextView backupNameTextView = view.findViewById(R.id.backup_report_name);

                selectedReportName = backupNameTextView.getText().toString(); //to open for editing


                selectionState = 1;
            }
        });

        uploadedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView backupNameTextView = view.findViewById(R.id.backup_report_name);

                selectedReportName = backupNameTextView.getText().toString(); //to open for editing

                selectionState = 1;
            }
        });

        TabHost.TabSpec tabSpec1 = reportTabHost.newTabSpec("Not Uploaded");
        tabSpec1.setContent(R.id.tab_report_listview);
        tabSpec1.setIndicator("Not Uploaded");
        reportTabHost.addTab(tabSpec1);

        TabHost.TabSpec tabSpec2 = reportTabHost.newTabSpec("Uploaded");
        tabSpec2.setContent(R.id.u_tab_report_listview);
        tabSpec2.setIndicator("Uploaded");
        reportTabHost.addTab(tabSpec2);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Edit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The Edit button closes the picker, so a missing selection is
                                // reported in a new dialog and the picker has to be opened again.
                                if (selectionState == 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                    builder.setTitle("Warning!!!!");
                                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                                    builder.setMessage("No report selected. Please select a report.");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // User clicked OK button
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();

                                } else if (selectionState == 1) {
                                    // continue edit functionality

                                    if (importDBFromSdCard()){
                                        // Reached only after the copy succeeded; on failure the
                                        // editor is not opened and a toast asks to try again.
                                        Intent intent = new Intent(HomeActivity.this, InitialDetailsEdit.class);
                                        intent.putExtra("dbname", selectedReportName);
                                        startActivity(intent);
                                    }else {
                                        Toast.makeText(context, "File not imported please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        // Created before the long-press listeners so they can dismiss this picker after a
        // deletion, since its lists would still show the removed row.
        final AlertDialog alertDialog = alertDialogBuilder.create();


        // Deletes the pressed report's folder after confirmation. Files in the folder and in its
        // direct subfolders are removed, then the emptied subfolders and the folder itself;
        // File.delete removes a directory only when it is empty, so anything nested deeper keeps
        // its directory in place.
        reportListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                TextView backupNameTextView = view.findViewById(R.id.backup_report_name);

                final TextView reportNameView = view.findViewById(R.id.report_name);
                final String name = reportNameView.getText().toString();
                final TextView createdDateView = view.findViewById(R.id.update_status);
                final TextView createdTimeView = view.findViewById(R.id.update_time);
                selectedReportName = backupNameTextView.getText().toString();


                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(HomeActivity.this);

                builder.setTitle("Alert!!!!");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage("Are you sure you want to delete the report " + reportNameView.getText().toString() + " created on " + createdDateView.getText().toString() + "  " + createdTimeView.getText().toString() + "?" + "\n\nNOTE: Deleting the report erases all files related to it.");
                // Add the buttons
                builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // delete report
                        File selectedFolder = getFileFolder(selectedReportName);
                        if (selectedFolder.isDirectory() ){
                            File f1 = null;
                            String [] s1 = selectedFolder.list();
                            for (int i = 0; i < s1.length;i++) {
                                f1 = new File(selectedFolder, s1[i]);
                                if(f1.isDirectory()){
                                    String[] s2 = f1.list();
                                    for (int j = 0; j < s2.length; j++) {
                                        new File(f1, s2[j]).delete();
                                    }
                                    f1.delete();
                                }else {
                                    new File(selectedFolder, s1[i]).delete();
                                }
                            }
                        }
                        selectedFolder.delete();
                        alertDialog.dismiss();
                        Toast.makeText(HomeActivity.this, "Deleted " + name + " report successfully.",Toast.LENGTH_SHORT).show();

                    }
                });
                builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();

                return false;
            }
        });

        // Same deletion as the not-uploaded list; here each entry is deleted after its contents,
        // whether it is a file or a subfolder.
        uploadedListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView backupNameTextView = view.findViewById(R.id.backup_report_name);

                final TextView reportNameView = view.findViewById(R.id.report_name);
                final String name = reportNameView.getText().toString();
                final TextView createdDateView = view.findViewById(R.id.update_status);
                final TextView createdTimeView = view.findViewById(R.id.update_time);
                selectedReportName = backupNameTextView.getText().toString();


                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(HomeActivity.this);

                builder.setTitle("Alert!!!!");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage("Are you sure you want to delete the report " + reportNameView.getText().toString() + " created on " + createdDateView.getText().toString() + "  " + createdTimeView.getText().toString() + ".\n\nNOTE: Deleting the report erases all files related to it?");
                // Add the buttons
                builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // delete report
                        File selectedFolder = getFileFolder(selectedReportName);
                        if (selectedFolder.isDirectory() ){
                            String [] s1 = selectedFolder.list();
                            for (int i = 0; i < s1.length;i++) {
                                File f1 = new File(selectedFolder, s1[i]);
                                if(f1.isDirectory()){
                                    String[] s2 = f1.list();
                                    for (int j = 0; j < s2.length; j++) {
                                        new File(f1, s2[j]).delete();
                                    }
                                }
                                f1.delete();
                            }
                        }
                        selectedFolder.delete();
                        alertDialog.dismiss();
                        Toast.makeText(HomeActivity.this, "Deleted " + name + " report successfully.",Toast.LENGTH_SHORT).show();

                    }
                });
                builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();

                return false;
            }
        });
        // show it
        alertDialog.show();
    }


    /**
     * Same two-tab picker as tabForEdit but listing every folder, including names ending in "E".
     * Sync imports the selected report's database and checks it before offering the upload: it
     * needs at least one row in tbl_construction_observation_details and no empty observations as
     * counted by externalDatabase. A confirmed upload sets pendingAction 1, so CheckConnectivity
     * goes on to GetRegistrationDetail.
     */
    public void tabForSync(){
        //Layoutinflater to initialize the layout
        LayoutInflater li = LayoutInflater.from(context);

        //LocalActivityManager to inflate activity into tab
        LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

        //inflating layout
        final View promptsView = li.inflate(R.layout.tab_layout_for_sync, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        //fetching listview and initializing tabhost from view
        alertDialogBuilder.setView(promptsView);
        reportListView = promptsView.findViewById(R.id.tab_report_listview);
        uploadedListView = promptsView.findViewById(R.id.u_tab_report_listview);

        selectionState = 0;

        tabLoadListViewDataForUpload();
        ListviewAdapter1 adapter1 = new ListviewAdapter1(HomeActivity.this, unuploadedReports);
        reportListView.setAdapter(adapter1);

        ListviewAdapter2 adapter2 = new ListviewAdapter2(HomeActivity.this, uploadedReports);
        uploadedListView.setAdapter(adapter2);

        reportTabHost = promptsView.findViewById(R.id.report_tabhost);
        reportTabHost.setup(localActivityManager);

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView backupNameTextView = view.findViewById(R.id.backup_report_name);
                // Full folder name, later used to locate the database file for import and upload.
                selectedReportName = backupNameTextView.getText().toString(); //to pass into sync function
                selectionState = 1;
            }
        });

        uploadedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView backupNameTextView = view.findViewById(R.id.backup_report_name);
                selectedReportName = backupNameTextView.getText().toString(); //to pass into sync function
                selectionState = 1;
            }
        });

        TabHost.TabSpec tabSpec1 = reportTabHost.newTabSpec("Not Uploaded");
        tabSpec1.setContent(R.id.tab_report_listview);
        tabSpec1.setIndicator("Not Uploaded");
        reportTabHost.addTab(tabSpec1);

        TabHost.TabSpec tabSpec2 = reportTabHost.newTabSpec("Uploaded");
        tabSpec2.setContent(R.id.u_tab_report_listview);
        tabSpec2.setIndicator("Uploaded");
        reportTabHost.addTab(tabSpec2);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Sync",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (selectionState == 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                    builder.setTitle("Warning!!!!");
                                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                                    builder.setMessage("No report selected. Please select a report.");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // User clicked OK button
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();

                                } else {
                                    // sync functionality
                                    boolean imported = false;
                                    int emptyCount = 0, rowCount = 0;
                                    // If the import fails both counts stay 0, so the user sees the
                                    // "No observation is taken" message. With 3 rows and 1 empty
                                    // observation the incomplete-observations message appears
                                    // instead of the upload prompt.
                                    imported = importDBFromSdCard();

                                    if(imported){
                                        emptyCount = externalDatabase.getEmptyObservationCount();
                                        rowCount = externalDatabase.getRowCount("tbl_construction_observation_details");
                                    }
                                    if(emptyCount == 0 && rowCount > 0){
                                        AlertDialog.Builder builder_connection = new AlertDialog.Builder(HomeActivity.this);
                                        builder_connection.setTitle("Alert!!!");
                                        builder_connection.setMessage("Are you sure you want to Upload project to server?\nIt may take some time to Upload.");
                                        builder_connection.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                pendingAction = 1;
                                                new CheckConnectivity().execute();
                                            }
                                        });
                                        builder_connection.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder_connection.show();
                                    }
                                    else {
                                        AlertDialog.Builder builder_connection = new AlertDialog.Builder(HomeActivity.this);
                                        builder_connection.setTitle("Alert!!!");
                                        if(rowCount == 0){
                                            builder_connection.setMessage("No observation is taken.\nPlease fill at least one observation to upload.");
                                        } else{
                                            builder_connection.setMessage("Some Observations of this file has not been completed.\nPlease complete if necessary else delete the observation.");
                                        }

                                        builder_connection.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder_connection.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder_connection.show();
                                    }
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    //fills the report lists for editing; folders ending in "E" are left out
    public void tabLoadListViewData(){
        // Splits folderNames into the two tab lists: names starting with "U" go to
        // uploadedReports, the rest to unuploadedReports, and names ending in "E" go to neither.
        // For example "U_X_a_b" is uploaded, "X_a_b" is not, and "X_a_bE" is left out. Each name
        // must be non-empty, since its first and last characters are read.
        unuploadedReports = new ArrayList<>();
        uploadedReports = new ArrayList<>();
        unuploadedReports.clear();
        uploadedReports.clear();
        folderNames = listOfFolders();
        if (folderNames != null) {
            for (int i = 0; i < folderNames.size(); i++) {
                String folderName = folderNames.get(i);
                if (!folderName.substring(folderName.length() - 1).equals("E")) {
                    ReportListviewModel model = new ReportListviewModel();
                    model.setReport_name(folderName);
                    if (folderName.substring(0, 1).equals("U")) {
                        uploadedReports.add(model);
                    } else if (!folderName.substring(0, 1).equals("U")) {
                        unuploadedReports.add(model);
                    }
                }
            }
        }
    }

    //fills the report lists for uploading; uploaded folders start with "U"
    public void tabLoadListViewDataForUpload(){
        // Same split as tabLoadListViewData without the "E" filter, so the upload picker lists
        // every folder.
        unuploadedReports = new ArrayList<>();
        uploadedReports = new ArrayList<>();
        unuploadedReports.clear();
        uploadedReports.clear();
        folderNames = listOfFolders();
        if (folderNames != null) {
            for (int i = 0; i < folderNames.size(); i++) {
                String folderName = folderNames.get(i);
                ReportListviewModel model = new ReportListviewModel();
                model.setReport_name(folderName);
                if (folderName.substring(0, 1).equals("U")) {
                    uploadedReports.add(model);
                } else if (!folderName.substring(0, 1).equals("U")) {
                    unuploadedReports.add(model);
                }
            }
        }
    }


    /**
     * Binds not-uploaded report names to rows. getItem returns the position rather than the model,
     * so click handlers read the row's text views instead of asking the adapter.
     */
    public class ListviewAdapter1 extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<ReportListviewModel> tabListdata = new ArrayList<>();
        public String currentReportName;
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
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row brings its ViewHolder in its tag, so findViewById runs only for newly
            // inflated rows. The name is split on underscores: part 0 is the title, parts 1 and 2
            // fill the status and time views, e.g. "X_a_b" shows "X", "a" and "b". Names need at
            // least three parts or the array read throws.
            ListviewAdapter1.ViewHolder holder;
            String regex = "_";
            if (convertView == null) {
                LinearLayout rowLayout;
                convertView = layoutInflater.inflate(R.layout.layout_report_listview_row, null);
                holder = new ViewHolder();
                rowLayout = convertView.findViewById(R.id.ll_list_row);
                holder.reportNameView = (TextView) convertView.findViewById(R.id.report_name);
                holder.statusView = (TextView) convertView.findViewById(R.id.update_status);
                holder.timeView = (TextView) convertView.findViewById(R.id.update_time);
                holder.backupNameView = (TextView) convertView.findViewById(R.id.backup_report_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            currentReportName = tabListdata.get(position).getReport_name();
            String[] dateTime = currentReportName.split(regex);
            int indx = currentReportName.indexOf(regex);
            holder.backupNameView.setText(currentReportName);
            holder.reportNameView.setText(dateTime[0]);
            // Overwrites the title with the text before the first underscore, which equals part 0
            // of the split for any name that contains an underscore.
            holder.reportNameView.setText(currentReportName.substring(0,indx));
            holder.statusView.setText(dateTime[1]);
            holder.timeView.setText(dateTime[2]);
            // Each row bind stores "uploaded" as 0, while ListviewAdapter2 stores 1, so the
            // preference holds whichever list bound a row most recently.
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferencesEditor = preferences.edit();
            preferencesEditor.remove("uploaded");
            preferencesEditor.commit();
            preferencesEditor.putInt("uploaded", 0);
            preferencesEditor.apply();
            return convertView;
        }

        public class ViewHolder {
            public TextView reportNameView,statusView,timeView;
            public TextView backupNameView;
        }
    }

    /**
     * Binds uploaded report names; the layout is the same row as ListviewAdapter1 but the holder
     * also keeps the row layout for colouring.
     */
    public class ListviewAdapter2 extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<ReportListviewModel> UtabListdata = new ArrayList<>();
        public String currentReportName;
        public ListviewAdapter2(Context context, ArrayList<ReportListviewModel> tabListdata) {
            this.UtabListdata = tabListdata;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return UtabListdata.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListviewAdapter2.ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_report_listview_row, null);
                holder = new ViewHolder();
                holder.rowLayout = convertView.findViewById(R.id.ll_list_row);
                holder.reportNameView = (TextView) convertView.findViewById(R.id.report_name);
                holder.statusView = (TextView) convertView.findViewById(R.id.update_status);
                holder.timeView = (TextView) convertView.findViewById(R.id.update_time);
                holder.backupNameView = (TextView) convertView.findViewById(R.id.backup_report_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            currentReportName = UtabListdata.get(position).getReport_name();
            // strip the "U_" prefix of uploaded reports
            String name = currentReportName.substring(2);
            String[] items = name.split("_");

            holder.backupNameView.setText(currentReportName);
            holder.reportNameView.setText(items[0]);
            holder.statusView.setText(items[1]);
            holder.timeView.setText(items[2]);
            // A name with four parts after the prefix, e.g. "U_X_a_b_c", gets a sea-green
            // background.
            if (items.length == 4) {
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.sea_green));
            }
            else {
                // The background is set in both branches because rows are recycled; a highlighted
                // row reused for a three-part name would otherwise stay green.
                holder.rowLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preferencesEditor = preferences.edit();
            preferencesEditor.remove("uploaded");
            preferencesEditor.commit();
            preferencesEditor.putInt("uploaded", 1);
            preferencesEditor.apply();
            return convertView;
        }

        public class ViewHolder {
            public TextView reportNameView,statusView,timeView;
            public TextView backupNameView;
            public LinearLayout rowLayout;
        }
    }


    //check if internet connection is available
    @SuppressLint("StaticFieldLeak")
    public class CheckConnectivity extends AsyncTask<String, String, Boolean> {
        /**
         * Creates the shared pDialog that the follow-on task keeps using; it cannot be cancelled,
         * so the user waits for the whole chain.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(HomeActivity.this);
            pDialog.setMessage("Checking Internet Connection.....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }
        @Override
        protected Boolean doInBackground(String... args) {
            // Walks every network the system reports and tests only connected Wi-Fi and mobile
            // ones. For each, a request to a public web site with a 15-second connect timeout
            // counts if it answers HTTP 200; otherwise the ping in isOnline is tried. The first
            // network that passes returns true, and if none passes the result is false.
            // isConnected is always true and serves as the success value.
            boolean isInternetAvailable = false;
            Boolean isConnected = true;

            ConnectivityManager cMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] allNetworkInfos = cMgr.getAllNetworkInfo();
            for (NetworkInfo networkInfo : allNetworkInfos) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (networkInfo.isConnected()) {
                        HttpURLConnection urlConnection = null;
                        try {
                            URL url = new URL("http://www.google.com.np");
                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setConnectTimeout(15000);
                            urlConnection.connect();
                            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                return isConnected;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        isInternetAvailable = isOnline();
                        if (isInternetAvailable) {
                            return isInternetAvailable;
                        }
                    }
                // Mobile networks get the same web request and ping fallback as Wi-Fi; a device on
                // both may test the Wi-Fi one first, depending on the order the system reports
                // them.
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (networkInfo.isConnected()) {
                        HttpURLConnection urlConnection = null;
                        try {
                            URL url = new URL("http://www.google.com.np");
                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setConnectTimeout(15000);
                            urlConnection.connect();
                            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                return isConnected;
                            }
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        isInternetAvailable = isOnline();

                        if (isInternetAvailable) {
                            return isInternetAvailable;
                        }
                    }


            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean internetAvailable) {
            super.onPostExecute(internetAvailable);
            if (internetAvailable) {
                if(pendingAction == 1){
                    //get the details from the shared preference
                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // The upload path reloads the stored credentials, since the fields may still
                    // hold values typed in the settings dialog that the server has not accepted.
                    username = preferences.getString("username","");
                    password = preferences.getString("password","");
                    new GetRegistrationDetail().execute();
                }
                if(pendingAction == 2){
                    //login
                    new GetUserDetail().execute();
                }
                if(pendingAction == 3){
                    new GetRoadCode().execute();
                }

            } else {
                pDialog.dismiss();
                alertMessage(context, "No Internet Connection!!");
            }

        }
    }

    //authenticates the username and password of the client trying to sync to the app
    //it should run only if the client properly enters the username and password in the settings
    @SuppressLint("StaticFieldLeak")
    public class GetUserDetail extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Relabels the dialog CheckConnectivity opened, so that dialog must already exist when
            // this task starts.
            pDialog.setMessage("Checking User and Fetching States......");

        }

        /**
         * retrieving the user details from the server
         */
        @Override
        protected String doInBackground(String... args) {
            // The Runnable is invoked with run(), not posted, so its body executes synchronously
            // on the task's background thread; UI calls inside it go through runOnUiThread.
            new Runnable() {
                @Override
                public void run() {
                    ArrayList<BasicNameValuePair> params = new ArrayList<>();

                    statusMessage = "";

                    params.add(new BasicNameValuePair("email", username));
                    params.add(new BasicNameValuePair("password", password));

                    try {
                        // Make the request to the server
                        JSONObject json_sync_details = jsonParser.makeHttpRequest(url_check_user, "GET", params);

                        if (json_sync_details != null) {
                            // Checking for SUCCESS TAG
                            int success = json_sync_details.getInt("success");

                            // app_version is optional; when present it feeds the update prompt in
                            // onPostExecute.
                            if(json_sync_details.has("app_version"))
                                serverAppVersion = json_sync_details.getInt("app_version");

                            // On success the account is written with apply, which saves in the
                            // background, and userFlagFromPrefs is set at once so the cards unlock
                            // immediately.
                            if (success == 1) {
                                // store the accepted account
                                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                preferencesEditor = preferences.edit();
                                preferencesEditor.putString("username", username);
                                preferencesEditor.putString("password", password);
                                preferencesEditor.putInt("user_flag", 1);
                                preferencesEditor.apply();
                                userFlagFromPrefs = 1;
                            }
                            else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        alertMessage(context, "Incorrect username or password");
                                    }
                                });
                            }
                        } else {
                            statusMessage = "No response from server";
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error records statusMessage and then falls through to the dialog
                        // dismissal below.
                        statusMessage = "Exception caught: " + e.toString();
                    }
                    // Runs after every branch of the Runnable, so the dialog is closed whether the
                    // check passed, failed or threw a parse error.
                    pDialog.dismiss();
                }
            }.run();
            return null;
        }

        /**
         * After the check, asks for an update if the server has a newer app version
         * */
        @Override
        protected void onPostExecute(String result) {
            // Compares this build's version with the one the server sent; e.g. 5 against 6 shows
            // the update prompt. serverAppVersion keeps its last value, 0 at start, when a
            // response has no app_version.
            if (currentAppVersion < serverAppVersion) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
                alertDialogBuilder.setTitle("Alert!!!");
                alertDialogBuilder.setMessage("Your app version is less than the latest version of the app. Please update the app.");
                alertDialogBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                            }
                        });
                alertDialogBuilder.show();
            }
        }
    }

    /**Check user registration details on the server
     * to check whether the user is authorized or not*/
    @SuppressLint("StaticFieldLeak")
    public class GetRegistrationDetail extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Checks the stored account and turns the reply into a status code for onPostExecute:
         * success 1 gives 110 when the report's database file exists in its folder, or 4 with "No
         * files found"; success 2 and 3 pass through; any other success value gives 0; no response
         * gives 4 and a parse error gives 5. For example success 1 with "X/X.db" present returns
         * 110, which starts the FTP upload.
         */
        @Override
        protected Integer doInBackground(String... args) {

            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            statusMessage = "";

            params.add(new BasicNameValuePair("email", username));
            params.add(new BasicNameValuePair("password", password));

            try {
                // Make the request to the server
                JSONObject json_sync_details = jsonParser.makeHttpRequest(url_check_user, "GET", params);

                // check your log for json response
                if (json_sync_details != null) {
                    Log.d("Single Record Details", json_sync_details.toString());
                    // Checking for SUCCESS TAG
                    int success = json_sync_details.getInt("success");

                    if(json_sync_details.has("app_version"))
                        serverAppVersion = json_sync_details.getInt("app_version");

                    if (success == 1) {
                        // Looks for the database file named after the report inside the report's
                        // own folder, the same file UploadFile sends.
                        File currentDB = getFile(selectedReportName, selectedReportName + ".db");
                        if (currentDB.exists()) {
                            return 110;

                        } else{
                            statusMessage = "No files found";
                            return 4;
                        }

                    }
                    else if (success == 2) {
                        return 2;
                    }
                    else if (success == 3) {
                        return 3;
                    }
                    else {
                        return 0;
                    }
                } else {
                    statusMessage = "No response from server";
                    return 4;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                statusMessage = "Exception caught: " + e.toString();
                return 5;
            }



        }

        /**
         * After the check, either success or failure
         * */
        protected void onPostExecute(Integer statusCode) {
            // dismiss the dialog once we have the response
            pDialog.dismiss();

            // Codes 0, 2 and 3 show the update prompt instead of their own message when the server
            // reports a newer version; 5 and any unlisted code reach the default toast.
            switch (statusCode){
                case 0:
                    if (currentAppVersion < serverAppVersion) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
                        alertDialogBuilder.setTitle("Alert!!!");
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage("Your app version is less than the latest version of the app. Please update the app.");
                        alertDialogBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();
                    }else {
                        alertMessage(context, "Unregistered Device");
                    }
                    break;
                case 2:
                    if (currentAppVersion < serverAppVersion) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
                        alertDialogBuilder.setTitle("Alert!!!");
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage("Your app version is less than the latest version of the app. Please update the app.");
                        alertDialogBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();
                    }else
                        Toast.makeText(getApplicationContext(), "Inactive Account",Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    if (currentAppVersion < serverAppVersion) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
                        alertDialogBuilder.setTitle("Alert!!!");
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage("Your app version is less than the latest version of the app. Please update the app.");
                        alertDialogBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();
                    }else {
                        alertMessage(context, "Incorrect username or password");
                    }
                    break;
                case 4:
                    // no file for upload found or no response from server
                    Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
                    break;
                // 110 is the code that continues the upload chain, into UploadFile and then
                // CallApi.
                case 110:
                    new UploadFile().execute();
                    break;
                case 111:
                    AlertDialog.Builder builder_connection = new AlertDialog.Builder(HomeActivity.this);
                    builder_connection.setTitle("Error!!!");
                    builder_connection.setMessage("Zip file is corrupted, Please try to sync again");
                    builder_connection.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder_connection.show();
                    break;
                default:
                    // the user may try again until it gets accepted.
                    Toast.makeText(context, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();

            }

        }
    }


    /**
     * Final step of the data sync started from the sync card: downloads the observation types,
     * replaces tbl_construction_type with them, and on success marks the app as synced.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetConstructionType extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Fetching Construction Types.......");

        }

        @Override
        protected Boolean doInBackground(String... args) {
            Boolean resultState = false;
                try {

                    ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

                    // The request sends only a fixed "sql" parameter; the reply's observation_type
                    // array supplies the type, category and note of each row.
                    params.add(new BasicNameValuePair("sql", "Request"));
                    statusMessage = "";

                    // Make the request to the server
                    JSONObject json_sync_details = jsonParser.makeHttpRequest(url_check_type_sync, "GET", params);

                    // check your log for json response
                    if (json_sync_details != null) {
                        Log.d("Single Record Details", json_sync_details.toString());
                        // Checking for SUCCESS TAG
                        int success = json_sync_details.getInt("success");

                        if (success == 1) {
                            try {
                                JSONArray constructionTypes = json_sync_details.getJSONArray("observation_type");

                                // All rows are parsed into ContentValues before the table is
                                // emptied, so a malformed entry throws into the inner catch before
                                // stored data is touched.
                                ContentValues[] cvType = new ContentValues[constructionTypes.length()];
                                for (int i = 0, count = constructionTypes.length(); i< count; i++)
                                {
                                    JSONObject objConstruction = constructionTypes.getJSONObject(i);

                                    String type = objConstruction.getString("type");
                                    String category_str = objConstruction.getString("category");
                                    String note = objConstruction.getString("obs_note");
                                    ContentValues cv = new ContentValues();

                                    cv.put("type", type);
                                    cv.put("observation_category", category_str);
                                    cv.put("obs_note", note);

                                    cvType[i] = cv;

                                }

                                // The table is cleared before inserting so the new list replaces
                                // the old one rather than adding to it; a failed insert returns
                                // false with its own message.
                                internalDatabase.emptyTable("tbl_construction_type");
                                if (!internalDatabase.insertData(cvType, "tbl_construction_type", new String[]{"type","observation_category","obs_note"})) {
                                    statusMessage = "Construction types could not be stored.";
                                    return false;
                                }

                                resultState = true;
                                statusMessage = "Sync Complete";
                            } catch (JSONException e) {
                                e.printStackTrace();
                                statusMessage = e.getMessage();
                                return false;
                            }

                        }else {
                            // For a success value other than 1, the server's message, if it sent
                            // one, becomes the toast text.
                            if(json_sync_details.has("message"))
                                statusMessage = json_sync_details.getString("message");
                            resultState = false;
                        }
                    } else {
                        resultState = false;
                        statusMessage = "No response from server";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    statusMessage = "Exception caught: " + e.toString();
                    return false;
                }


            // Guarantees a non-empty message on failure, e.g. when the server sends success 0
            // without a message.
            if(!resultState && statusMessage.equals("")){
                statusMessage = "Something went wrong.";
            }

            return resultState;
        }

        /**
         * After the check, either success or failure
         * mark the app as synced on success and show the status message.
         *
         * */
        protected void onPostExecute(Boolean connectionStatus) {
            // Success persists synced_from_server as 1 and sets the field, which unlocks the new,
            // edit and map cards; both branches dismiss the dialog CheckConnectivity opened.
            super.onPostExecute(connectionStatus);
            if (connectionStatus) {
                pDialog.dismiss();
                syncedFromServer = 1;
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferencesEditor = preferences.edit();
                preferencesEditor.putInt("synced_from_server", syncedFromServer);
                preferencesEditor.apply();

                alertMessage(context, statusMessage);

            } else {
                pDialog.dismiss();
                Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * First step of the data sync: sends the username and replaces tbl_road_code and tbl_road_lut
     * from the reply's road_code and road_lut arrays.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetRoadCode extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Fetching Road codes.......");

        }

        @Override
        protected Boolean doInBackground(String... args) {
            Boolean resultState = false;
            try {

                    ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

                    params.add(new BasicNameValuePair("username", username));
                    statusMessage = "";

                    // Make the request to the server
                    JSONObject json_sync_details = jsonParser.makeHttpRequest(url_get_roadcode, "GET", params);

                    // check your log for json response
                    if (json_sync_details != null) {
                        Log.d("Single Record Details", json_sync_details.toString());
                        // Checking for SUCCESS TAG
                        int success = json_sync_details.getInt("success");

                        if (success == 1) {
                            try {
                                JSONArray roadCodes = json_sync_details.getJSONArray("road_code");

                                // Each road keeps its code, name, class, dcode and dyear under the
                                // same column names it has in the reply.
                                ContentValues[] cvRoadCode = new ContentValues[roadCodes.length()];
                                for (int i = 0; i< roadCodes.length(); i++)
                                {
                                    JSONObject road = roadCodes.getJSONObject(i);

                                    String roadCode,roadName,roadClass,dcode,dyear;
                                    roadCode = road.getString("road_code");
                                    roadName = road.getString("road_name");
                                    roadClass = road.getString("road_class");
                                    dcode = road.getString("dcode");
                                    dyear = road.getString("dyear");

                                    ContentValues cv = new ContentValues();
                                    cv.put("road_code", roadCode);
                                    cv.put("road_name", roadName);
                                    cv.put("road_class", roadClass);
                                    cv.put("dcode", dcode);
                                    cv.put("dyear", dyear);

                                    cvRoadCode[i] = cv;
                                }

                                // tbl_road_code is replaced before road_lut is read, so a failure
                                // in the second array leaves the new road codes beside the old
                                // district rows.
                                internalDatabase.emptyTable("tbl_road_code");
                                if (!internalDatabase.insertData(cvRoadCode, "tbl_road_code", new String[]{"road_code","road_name","road_class","dcode","dyear"})) {
                                    statusMessage = "Road codes could not be stored.";
                                    return false;
                                }

                                JSONArray roadLut = json_sync_details.getJSONArray("road_lut");
                                ContentValues[] cvRoadLut = new ContentValues[roadLut.length()];
                                for (int i = 0; i< roadLut.length(); i++)
                                {
                                    JSONObject district = roadLut.getJSONObject(i);

                                    int id;
                                    String districtCode,districtName,regionName;

                                    // Server fields are renamed on the way in: districtcode to
                                    // dcode, regionname to st_name and districtname to lga_name;
                                    // id is read as an integer.
                                    id = district.getInt("id");
                                    districtCode = district.getString("districtcode");
                                    districtName = district.getString("districtname");
                                    regionName = district.getString("regionname");

                                    ContentValues cv = new ContentValues();
                                    cv.put("id", id);
                                    cv.put("dcode", districtCode);
                                    cv.put("st_name", regionName);
                                    cv.put("lga_name", districtName);
                                    cvRoadLut[i] = cv;
                                }

                                internalDatabase.emptyTable("tbl_road_lut");
                                if (!internalDatabase.insertData(cvRoadLut, "tbl_road_lut", new String[]{"id","dcode","st_name","lga_name"})) {
                                    statusMessage = "Districts could not be stored.";
                                    return false;
                                }
                                resultState = true;
                                statusMessage = "Road Sync Complete";
                            } catch (JSONException e) {
                                e.printStackTrace();
                                statusMessage = e.getMessage();
                                return false;
                            }

                        }else {
                            if(json_sync_details.has("message"))
                                statusMessage = json_sync_details.getString("message");
                            resultState = false;
                        }
                    } else {
                        resultState = false;
                        statusMessage = "No response from server";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    statusMessage = "Exception caught: " + e.toString();
                    return false;
                }


            // Same fallback as in GetConstructionType, so a failure toast is never blank.
            if(!resultState && statusMessage.equals("")){
                statusMessage = "Something went wrong.";
            }

            return resultState;
        }

        /**
         * After the check, either success or failure
         * fetch the construction types on success, otherwise show the status message.
         *
         * */
        protected void onPostExecute(Boolean connectionStatus) {
            // On success the dialog stays open and GetConstructionType continues the sync; on
            // failure the dialog is dismissed and the message shown, and the app is not marked as
            // synced.
            super.onPostExecute(connectionStatus);
            if (connectionStatus) {
                Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
                new GetConstructionType().execute();
            } else {
                pDialog.dismiss();
                Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Background Async Task to upload the selected report database over FTP
     */
    @SuppressLint("StaticFieldLeak")
    public class UploadFile extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            // Opens its own dialog with a horizontal bar; pDialog from the connectivity check was
            // already dismissed by GetRegistrationDetail.
            pDialog_Ftp = new ProgressDialog(context);
            pDialog_Ftp.setMessage("Uploading..");
            pDialog_Ftp.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog_Ftp.setCancelable(false);
            pDialog_Ftp.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // Connects and logs in over FTP, moves into the upload directory, creating it when
            // changing into it fails, and uploads the report's database file. userFlag is reset to
            // 0 first and set to 1 only by the listener's completed callback, so onUploadFinished
            // decides by that flag; every path returns null.
            FTPClient client = null;
            userFlag = 0;
            try {
                // connect returns null when connection or login fails; the call on it below then
                // throws into the outer catch, which shows an "Error 1" toast and leaves userFlag
                // at 0.
                client = FTPUtility.connect("portal.example", "FTP_USERNAME", "FTP_PASSWORD");
                try{
                    client.changeDirectory("/csm/file_zip");
                }catch(Exception e) {
                    client.createDirectory("/csm/file_zip");
                    client.changeDirectory("/csm/file_zip");
                }
                try {
                    // The same database file GetRegistrationDetail checked for, read from inside
                    // the report's folder.
                    File file = getFile(selectedReportName + "/", selectedReportName+".db");
                    long length = file.length();
                    Log.d("FTPSync", "File Size: " + length);
                    // ftp4j's upload blocks until the transfer ends, so completed has either run
                    // or not by the time this returns.
                    client.upload(file, new FTPDataTransferListener() {
                        @Override
                        public void started() {
                        }

                        @Override
                        public void transferred(int length) {
                            // Forwards each progress report to onProgressUpdate on the UI thread.
                            publishProgress(length);
                        }

                        @Override
                        public void completed() {
                            userFlag = 1;
                        }

                        @Override
                        public void aborted() {
                        }

                        @Override
                        public void failed() {
                        }
                    });
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (final Exception e) {
                pDialog_Ftp.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HomeActivity.this, "Error 1: " + e, Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            } finally {
                // disconnect(true) sends a quit command to the server before closing; an error
                // there shows an "Error 2" toast.
                if (client != null) {
                    try {
                        client.disconnect(true);
                    } catch (final Exception e) {
                        pDialog_Ftp.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(HomeActivity.this, "Error 2: " + e, Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The progress dialog uses its default 0 to 100 scale; values of 100 or more are not
            // applied.
            if(values[0]<100)
            pDialog_Ftp.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onUploadFinished();
        }

        /**
         * A completed transfer moves on to CallApi, which asks the server to process the uploaded
         * file; otherwise the user sees "File upload failed.".
         */
        public void onUploadFinished(){
            pDialog_Ftp.dismiss();
            if(userFlag == 1){
                pDialog_Ftp.dismiss();
                new CallApi().execute();
            } else{
                pDialog_Ftp.dismiss();
                alertMessage(context, "File upload failed.");


            }
        }
    }

    /**
     * Static helper holding no state; the private constructor stops it from being instantiated.
     */
    public static class FTPUtility {

        private FTPUtility() {

        }

        /**
         * Connects and logs in to the FTP server in binary mode using FTP4J API.
         *
         * @return FTPClient object if the connection is successful, or null in case of error.
         */
        public static FTPClient connect(String hostName, String userName, String password) {
            // Binary type is set before connecting so the database file is sent byte for byte; any
            // connect or login exception is printed and turned into a null result.
            FTPClient client = new FTPClient();
            Log.d("FTP", "Connecting to " + hostName);
            try {
                client.setType(FTPClient.TYPE_BINARY);
                client.connect(hostName);
                client.login(userName, password);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return client;
        }
    }


    /**
     * Last upload step: tells the sync service which uploaded file belongs to which user, using
     * the folder name plus ".db". Success 1 renames the local folder to its "U_" form and
     * confirms; anything else shows the server's message or a default one.
     */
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
            Boolean statusCode = false;

            //file_name
            String selectedDbname = selectedReportName+".db";

            try {
                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("username",username)); //username
                params.add(new BasicNameValuePair("file_name",selectedDbname)); //file_name

                statusMessage = "";

                JSONObject jsonResponse = jsonParser.makeHttpRequest(url_call_api, "GET", params);
                if (jsonResponse != null) {
                    Log.d("Single Record Details", jsonResponse.toString());

                    // Checking for SUCCESS TAG
                    int success = jsonResponse.getInt("success");

                    // Only a success value of exactly 1 counts as synced; any other value keeps
                    // statusCode false.
                    if (success == 1) {
                        // successfully received data
                        statusCode = true;


                    }  else {
                        if(jsonResponse.has("message"))
                            statusMessage = jsonResponse.getString("message");
                    }
                } else {
                    statusMessage = "No response from server";
                }

            } catch (JSONException e) {
                e.printStackTrace();
                statusMessage = "Exception caught: " + e.toString();
            }

            // Guarantees a failure toast has text when the server gave no message.
            if (!statusCode && statusMessage.equals(""))
                statusMessage = "Uplaoded but failed to sync to the server.";

            return statusCode;
        }

        @Override
        protected void onPostExecute(Boolean synced) {
            super.onPostExecute(synced);
            if(synced){
                // renameFolder runs before the confirmation, so the report moves to the Uploaded
                // tab the next time a picker opens.
                renameFolder();
                dialog_call_api.dismiss();
                alertMessage(context, "File Upload Complete");
            }else {
                dialog_call_api.dismiss();
                Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Transfer listener that hides the upload card while a transfer runs and shows it again when
     * it completes, fails or is aborted; completed also dismisses pDialog.
     */
    public class MyTransferListener implements FTPDataTransferListener {
        @Override
        public void aborted() {
            uploadCard.setVisibility(View.VISIBLE);
            Toast.makeText(getBaseContext(), " transfer aborted please try again...", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void completed() {
            uploadCard.setVisibility(View.VISIBLE);
            pDialog.dismiss();
        }

        @Override
        public void failed() {
            uploadCard.setVisibility(View.VISIBLE);
            System.out.println(" failed ...");
        }

        @Override
        public void started() {
            uploadCard.setVisibility(View.GONE);
        }

        @Override
        public void transferred(int length) {
        }
    }

    /**
     * Marks an uploaded report by prefixing "U_" to its folder and, once the folder move
     * succeeded, to its database file: "X/X.db" becomes "U_X/U_X.db". Names already starting with
     * "U" are left alone, so uploading an uploaded report keeps its name. If the file rename fails
     * the folder is "U_X" with "X.db" inside, a layout importDBFromSdCard also accepts.
     */
    public void renameFolder(){
        //U_ add to non uploaded file if the file is not selected from uploaded file
        if(!selectedReportName.substring(0, 1).equals("U")){
            File oldName = getFileFolder(selectedReportName);
            File newName = getFileFolder("U_"+selectedReportName);
            if(oldName.exists()){
                if(oldName.renameTo(newName)) {
                    //rename the db file if the folder is renamed
                    File userFile = getFile("U_" + selectedReportName + "/", selectedReportName+".db");
                    // Both files are looked up in the renamed folder, since the folder has already
                    // moved when this runs.
                    File userNewFile = getFile("U_" + selectedReportName + "/", "U_"+selectedReportName+".db");

                    if(newName.exists()){
                        userFile.renameTo(userNewFile);
                    }
                }
            }
        }
    }


    /**
     * Copies the selected report's database over the app's working database at CURRENT_DB_PATH
     * under the device data directory, so the editor and externalDatabase see that report. Nothing
     * is copied unless the reports base folder is writable. Returns true only after a full copy;
     * any exception is printed and yields false.
     */
    public boolean importDBFromSdCard() {
        boolean success = false;
        FileChannel source = null;
        FileChannel destination = null;
        try {

            File sd = getFileFolder( "");
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                File currentDB = null;
                File backupDB;
                String backupDBPath;
                // For "U_" names the renamed file "U_X.db" is preferred and "X.db" used when it is
                // missing, e.g. folder "U_X" holding only "X.db" copies "X.db". A name shorter
                // than two characters makes substring throw into the catch, so the result is
                // false.
                String conditon = selectedReportName.substring(0, 2);
                if (conditon.equals("U_")) {
                    if (getFile(selectedReportName, selectedReportName+".db").exists()) {
                        backupDBPath = selectedReportName+".db";
                    } else {
                        String removeU = selectedReportName.substring(2);
                        backupDBPath = removeU+".db";
                    }
                    currentDB = new File(data, CURRENT_DB_PATH);
                    backupDB = getFile(selectedReportName, backupDBPath);
                    source = new FileInputStream(backupDB).getChannel();
                    destination = new FileOutputStream(currentDB).getChannel();
                    // transferFrom copies the whole source size in one call starting at position
                    // 0; opening the output stream has already truncated the old working database.
                    destination.transferFrom(source, 0, source.size());
                    source.close();
                    destination.close();
                    success = true;
                } else {
                    backupDBPath = selectedReportName+".db";
                    currentDB = new File(data, CURRENT_DB_PATH);
                    backupDB = getFile(selectedReportName, backupDBPath);
                    source = new FileInputStream(backupDB).getChannel();
                    destination = new FileOutputStream(currentDB).getChannel();
                    destination.transferFrom(source, 0, source.size());
                    source.close();
                    destination.close();
                    success = true;
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        finally {
            // Closes what a failed copy left open; closing twice does nothing.
            try {
                if (source != null) source.close();
                if (destination != null) destination.close();
            } catch (IOException ignored) {
            }
        }
        return success;

    }


    /**
     * Parses a millisecond epoch string and formats it as day/month/year in the device's default
     * time zone; a non-numeric string throws NumberFormatException.
     */
    public String getDateFromTimestamp(String timestamp){

        long timestamp_long = Long.parseLong(timestamp);
        Date date = new Date(timestamp_long );
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return dateFormat.format(date);

    }

    /**
     * Same parsing as getDateFromTimestamp but formats a 24-hour time: "3600000" gives "01:00:00"
     * when the default zone is UTC.
     */
    public String getTimeFromTimestamp(String timestamp){

        long timestamp_long = Long.parseLong(timestamp);
        Date date = new Date(timestamp_long );
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        return dateFormat.format(date);

    }

}
