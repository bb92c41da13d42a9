/*
 * Takes the road code, database name, date and direction from the launching intent and passes them
 * on to NewConstructionObservation. The rows come from the construction observation table of
 * ExternalDatabase into observations, whose order matches the ListView rows, so click positions
 * index straight into it. Adding a row first inserts a placeholder, then opens the editor and
 * closes this screen. Deleting a row removes its images and then the row, exports the database
 * under dbName and reloads the list. Finish and Back both lead to HomeActivity2.
 */
package np.com.softwel.png_csm.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import np.com.softwel.png_csm.CommonActivity;
import np.com.softwel.png_csm.R;
import np.com.softwel.png_csm.databases.ExternalDatabase;
import np.com.softwel.png_csm.models.Initial_details_Model;
import np.com.softwel.png_csm.models.Observation_Model;

/**
 * Lists the observations of the current report; adds, opens and deletes them.
 */
public class Observation_List extends CommonActivity {
    public ListView observationListView;
    public Button addButton, finishButton;
    public TextView titleText;
    public ExternalDatabase externalDb;
    public String roadCode, dbName, date, direction;
    /**
     * Must be replaced together with the adapter so that a row position always refers to the same
     * model.
     */
    public ArrayList<Observation_Model> observations = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observation_list);

        Intent intent = getIntent();
        roadCode = intent.getStringExtra("road_code");
        dbName = intent.getStringExtra("dbname");
        date = intent.getStringExtra("date");
        direction = intent.getStringExtra("direction");

        externalDb = new ExternalDatabase(getApplicationContext());
        // A new report (InitialDetailsActivity) sends no date: use the report's visit date.
        if (date == null) {
            ArrayList<Initial_details_Model> details = externalDb.getInitialDetail();
            // If no initial details row exists, date stays null and is passed as null to new rows
            // and to the editor.
            if (details.size() > 0) date = details.get(0).visit_date;
        }

        titleText = (TextView) findViewById(R.id.tv_observation_title);
        observationListView = (ListView) findViewById(R.id.lv_observations);
        addButton = (Button) findViewById(R.id.btn_add_observation);
        finishButton = (Button) findViewById(R.id.btn_finish);
        // A missing road code leaves the title as "Observations - ".
        titleText.setText("Observations - " + (roadCode == null ? "" : roadCode));

        loadObservations();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addObservation();
            }
        });

        observationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid because loadObservations builds the adapter from this same
                // list in the same order.
                openObservation(observations.get(position).getForm_id());
            }
        });

        observationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(observations.get(position).getForm_id());
                // Returning true consumes the long press, so the item click does not also open the
                // observation.
                return true;
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    public void loadObservations() {
        // Replaced before the adapter is built, so click handlers never see a list of a different
        // length.
        observations = externalDb.getObservationList(ExternalDatabase.TABLE_CONSTRUCTION_OBSERVATION);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Observation_Model model : observations) {
            Map<String, String> row = new HashMap<>();
            String category = model.getObservation_category();
            // A row added by addObservation but not yet filled in has an empty category, so it
            // shows as "(no category)".
            row.put("category", category == null || category.equals("") ? "(no category)" : category);
            row.put("item", model.getType() == null ? "" : model.getType());
            rows.add(row);
        }
        observationListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"category", "item"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /**
     * Inserts the row with an empty category that NewConstructionObservation loads; it is not
     * exported, so that screen's Back can roll it back by re-importing the report.
     */
    public void addObservation() {
        // The form id ties the row to its images, which delete removes by the same id, and it is
        // passed to the editor to load the row.
        String formId = createFormId(roadCode);
        ContentValues values = new ContentValues();
        values.put("form_id", formId);
        // Falls back to "" when no uuid has been stored in the default preferences.
        values.put("uuid", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("uuid", ""));
        values.put("road_code", roadCode);
        values.put("date", date);
        values.put("observation_category", "");
        // On a failed insert nothing is opened, and the list stays as it was.
        if (externalDb.insertDataInTable(values, ExternalDatabase.TABLE_CONSTRUCTION_OBSERVATION)) {
            openObservation(formId);
        } else {
            Toast.makeText(this, "Could not add observation", Toast.LENGTH_LONG).show();
        }
    }

    public void openObservation(String formId) {
        Intent intent = new Intent(Observation_List.this, NewConstructionObservation.class);
        intent.putExtra("road_code", roadCode);
        intent.putExtra("dbname", dbName);
        intent.putExtra("date", date);
        intent.putExtra("direction", direction);
        intent.putExtra("form_id", formId);
        startActivity(intent);
        // NewConstructionObservation opens a fresh list when it is left.
        finish();
    }

    public void confirmDelete(final String formId) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Delete");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setMessage("Are you sure you want to delete this observation?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Images go first, both removals keyed by form id.
                externalDb.removeImagesOfObservation(formId);
                externalDb.removeObservation(formId);
                // The export result only chooses the message; the row is already gone from the
                // working database even when the report cannot be written.
                boolean exported = exportDB(dbName);
                // Reloaded after the delete so the positions match the remaining rows again.
                loadObservations();
                Toast.makeText(Observation_List.this, exported ? "Observation deleted" : "Could not write the report.", Toast.LENGTH_SHORT).show();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alert.show();
    }

    public void goHome() {
        startActivity(new Intent(Observation_List.this, HomeActivity2.class));
        // Finishing here stops Back from returning to this list from the home screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back skips any earlier screen and goes home.
        goHome();
    }
}
