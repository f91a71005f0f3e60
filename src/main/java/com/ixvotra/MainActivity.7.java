package com.ixvotra;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,
        SensorEventListener, Camera.PreviewCallback, ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,
        MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback {

        /**
        * classes
        */

        private ArrayList<ActivityParams> ActivitiesList;

        /**
        * local variables
        */

        Spinner mainMenuSelectActivitySpinner;
        Spinner mainMenuSelectTeamSpinner;
        Spinner mainMenuSelectDevArrangementSpinner;

        private boolean dbEditingTeam;
        private boolean dbCreatingNewTeam;
        private boolean dbCreatingNewActivity;
        private boolean setupViewInEditMode;

        private int dbTeamEditBtnSelID;
        private int dbSelectedTeamSpinnerIndex;
        private int dbSelectedActivitySpinnerIndex;

        private ActivityParams currentSelectedActivity;

        private int dbSelectedDevArrSpinnerIndex;
        private boolean viewResultsFromSimpleButton = false;

        private int activityStatesNumber;
        boolean returningToMeasurementView;

        private int currentExpectedDeviceTrigger = 0;

        EditText creatingActivityName;
        Button creatingActivityOptionsButton;
        TextView creatingActivityGateCountTextView;
        EditText creatingActivityGateCount;
        EditText creatingActivityPassTimeET;
        TextView creatingActivityPassTimeTV;
        EditText creatingActivityDescr;
        Button creatingActivityBrowseImageButton;
        private boolean activityTypeSprint40;
        private boolean activityShowTimeSinceLastAttempt;
        private boolean activityEnableTorsoDetection;
        private int iCreatingActivityActivityType;

        private int functionalMode;

        public static String userNameSignedIn = "";
        private int btDevStatusState;
        private int connRetryCnt;

        private String[] deviceTopologySerials;

        private boolean simpleMeasurementMode;
        private boolean freezeReceptionOfResults;
        private boolean notFirstSession;

        private int currentProjectType;

        public static boolean functionalModeSimpleEnabled = false;
        private boolean functionalModeSimpleTeamEmpty;

        /****
        * BT comm local variables
        */

        private boolean onTouchActive;
        private int layoutId;
        private String[] btTimingViewData;
        private String[] activityCreationViewData;

        /*******
        * Camera local variables
        *
        */

        private boolean cameraInitialized;
        private static boolean useCameraWithIxvoTra = true;

        private boolean expectingCameraSettings;
        private int ImagesTakenCnt;
        private static int PIC_BUFF_ADVANCE = 3;

        /* Beep test local variables */

        private boolean beepTestViewActive;

        /* Photo finish local variables */
        private boolean photoFinishView;
        private boolean photoFinishViewBT;

        /********************************************
        * DB/common Activity functions
        */

        private void DBAchangeMultiTimesForName(TimesListOption athlete, int ActivitiesListSize, String allTimes, boolean repeatLast) {
                // When the simple mode has no team, or a simple measurement is running, nothing is
                // written to the database and the call silently does nothing.
                if ((functionalModeSimpleEnabled && functionalModeSimpleTeamEmpty) || simpleMeasurementMode) {

                } else {
                        try {
                                /* split the string for verifying the time intervals*/
                                if (repeatLast) {
                                        athlete.clearMeasuredTimes();
                                } else if (ActivitiesListSize != allTimes.split("/").length) {
                                        Log.d("Error writing results to db", "Error changeMultiTimeForName");
                                        return;
                                }
                                // The adapter is opened and closed for this one save; an exception
                                // anywhere in here is only printed, so a failed save reaches the
                                // caller the same as a successful one.
                                DBAdapter dba = new DBAdapter(this);
                                dba.open();
                                dba.saveActivityMultiMeasurementFromAndroidNew(athlete, currentSelectedActivity.getId());
                                dba.close();
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }
        }

        /**
         * Leaves simple measurement mode: the timing view is backed up before prepareView rebuilds
         * the layout, so the current timing data is not lost, and results stay frozen until a new
         * test is started.
         */
        private void dbResetOnReturnFromSimpleMeasurement() {
                simpleMeasurementMode = false;
                setTimingViewBackup();
                prepareView(layoutId);
                setStartTestButton(true);
                freezeReceptionOfResults(true);
                connRetryCnt = 0;
        }

        /**
         * Enters simple measurement mode, clearing every known device serial and restarting the
         * expected trigger at the first device before Bluetooth is started again.
         */
        private void dbResetOnReturnToSimpleMeasurement() {
                Arrays.fill(deviceTopologySerials, "");
                currentExpectedDeviceTrigger = 0;
                simpleMeasurementMode = true;
                currentProjectType = 4;
                functionalMode = 2;

                startBluetoothRelatedActivity();
                setTitle("Beam Trainer" + userNameSignedIn);
                setStartTestButton(true);//make sure the start button is available
                freezeReceptionOfResults(true);
                // The device status state is set before checkBTDevicesReady runs so the readiness
                // check starts from this state.
                btDevStatusState = 1;
                checkBTDevicesReady(true);
                connRetryCnt = 0;
        }

        private void dbTeamSelectedFromList(String teamString, int listPos) {

                updateCurrentSelectedTeam(teamString);

                if (functionalModeSimpleEnabled) {
                        // A team chosen while in simple measurement mode leaves that mode, unless
                        // the chosen entry is the "..." item.
                        if (simpleMeasurementMode && !mainMenuSelectTeamSpinner.getSelectedItem().equals("...")) {
                                dbResetOnReturnFromSimpleMeasurement();
                                // Refilling the list resets the spinner, so the chosen position is
                                // selected again afterwards.
                                DBAfillTeamListFromDB(2, false);
                                mainMenuSelectTeamSpinner.setSelection(listPos);
                        }
                } else {
                        // Outside the simple mode only a real team (not position 0) together with
                        // an activity at index 2 or higher ends simple measurement.
                        if ((listPos != 0) && simpleMeasurementMode && !mainMenuSelectTeamSpinner.getSelectedItem().equals("...") && (dbSelectedActivitySpinnerIndex >= 2)) {
                                dbResetOnReturnFromSimpleMeasurement();
                                DBAfillTeamListFromDB(2, false);
                                mainMenuSelectTeamSpinner.setSelection(listPos);
                        }
                }

                // A trailing "..." entry is a request to expand the list: the list is refilled
                // around the current selection and reopened rather than treated as a team choice.
                if ((listPos == (mainMenuSelectTeamSpinner.getCount() - 1)) && mainMenuSelectTeamSpinner.getItemAtPosition(mainMenuSelectTeamSpinner.getCount() - 1).toString().equals("...")) {
                        DBAfillTeamListFromDB(dbSelectedTeamSpinnerIndex, false);
                        mainMenuSelectTeamSpinner.performClick();
                } else {
                        ((dbButtonListArrayAdapter) mainMenuSelectTeamSpinner.getAdapter()).setSelected(listPos);
                        dbSelectedTeamSpinnerIndex = listPos;
                        DBAsetSelectedTimeStampForTeam(teamString, 0, DateFormat.getDateTimeInstance().format(new Date()));
                        // In the beep test view a team change after the first session starts a new
                        // bleep session instead of a timing session.
                        if ((R.layout.beep_test_layout == layoutId) && notFirstSession) {
                                startNewBleepSession();
                        } else if (!returningToMeasurementView && !onTouchActive && !viewResultsFromSimpleButton) {
                                startNewSession(true);// when team has selected it should start a new session
                        }
                        if (onTouchActive) {
                                onTouchActive = false;
                        }
                }

        }

        private void dbActivitySelectedFromList(String activityString, int listPos) {

                updateCurrentSelectedActivity(activityString);

                if (functionalModeSimpleEnabled) {
                        // A real activity chosen while in simple measurement mode leaves that
                        // mode; the index is stored first because the reset and refill depend on
                        // it.
                        if (simpleMeasurementMode && !mainMenuSelectActivitySpinner.getSelectedItem().equals("...")) {
                                dbSelectedActivitySpinnerIndex = listPos;
                                dbResetOnReturnFromSimpleMeasurement();
                                DBAfillActivityListFromDB(2, false);
                                mainMenuSelectActivitySpinner.setSelection(listPos);
                        }
                } else {
                        // Outside the simple mode the activity must be past the first two fixed
                        // entries and a real team (index above 1) must be selected.
                        if ((listPos > 1) && simpleMeasurementMode && !mainMenuSelectActivitySpinner.getSelectedItem().equals("...") && (dbSelectedTeamSpinnerIndex > 1)) {
                                dbSelectedActivitySpinnerIndex = listPos;
                                dbResetOnReturnFromSimpleMeasurement();
                                DBAfillActivityListFromDB(2, false);
                                mainMenuSelectActivitySpinner.setSelection(listPos);
                        }
                }

                // A trailing "..." entry expands the activity list and reopens the spinner instead
                // of selecting an activity.
                if ((listPos == (mainMenuSelectActivitySpinner.getCount() - 1)) && mainMenuSelectActivitySpinner.getItemAtPosition(mainMenuSelectActivitySpinner.getCount() - 1).toString().equals("...")) {
                        DBAfillActivityListFromDB(dbSelectedActivitySpinnerIndex, false);
                        mainMenuSelectActivitySpinner.performClick();
                } else {
                        ((dbButtonListArrayAdapter) mainMenuSelectActivitySpinner.getAdapter()).setSelected(listPos);
                        dbSelectedActivitySpinnerIndex = listPos;
                        // Positions 0 and 1 are fixed entries; only later positions name a stored
                        // activity whose device count is looked up by name.
                        if ((listPos != 0) && (listPos > 1)) {
                                for (int i = 0; i < ActivitiesList.size(); i++) {
                                        if ((ActivitiesList.get(i).getName()).equals(activityString)) {
                                                // If no stored activity matches the name,
                                                // activityStatesNumber keeps its previous value.
                                                activityStatesNumber = ActivitiesList.get(i).getDeviceCount();
                                                break;
                                        }
                                }
                        } else { // either the new activity or the dummy activity has been selected
                                // The fixed entries use 12 states, the largest gate count the
                                // creation view accepts.
                                activityStatesNumber = 12;
                        }
                        if (!returningToMeasurementView) {//the user has selected the activity from settings view (so start new session)
                                dbSelectedDevArrSpinnerIndex = 2; //when activity is selected from the list default arrangement is always selected
                                DBAsetSelectedTimeStampForActivity(activityString, 0, DateFormat.getDateTimeInstance().format(new Date()));
                                DBAfillDevArrangementListFromDB(dbSelectedDevArrSpinnerIndex, true);
                                if (!onTouchActive && !viewResultsFromSimpleButton) {
                                        startNewSession(true);
                                }
                        } else {
                                DBAfillDevArrangementListFromDB(dbSelectedDevArrSpinnerIndex, true); //keep the previously selected dev arrangement
                        }

                        // Both one-shot flags are cleared here, so they only suppress the new
                        // session for this single selection.
                        returningToMeasurementView = false;
                        if (onTouchActive) {
                                onTouchActive = false;
                        }
                        if (viewResultsFromSimpleButton) {
                                viewResultsFromSimpleButton = false;
                        }
                }

                /*initialize the view dependent on the type of the activity*/
                setTimingViewBackup();

                // The view is switched by activity type: 2 is the beep test, 1 the multiple gate
                // timing view, 3 photo finish server mode and 4 photo finish simple mode. Each
                // branch runs only when that view is not already active.
                if ((currentSelectedActivity.getActivityType() == 2) && !beepTestViewActive) {//initialize the beeptest view
                        notFirstSession = false;
                        releaseResources();
                        prepareBeepTestView();
                } else if ((currentSelectedActivity.getActivityType() == 1) && (beepTestViewActive || photoFinishView || photoFinishViewBT)) { //going back to the multiple gate time trial measurement mode
                        functionalMode = 2;
                        notFirstSession = false;
                        releaseResources();
                        prepareDBMainView(true, btTimingViewData);
                } else if ((currentSelectedActivity.getActivityType() == 3) && !photoFinishView) {//init photo finish SERVER MODE
                        currentProjectType = 255;
                        useCameraWithIxvoTra = true;
                        prepareBTPhotoFinishView(true, false);
                        if (cameraInitialized) {
                                functionalMode = 0;
                                // The photo finish picture buffer advance is 3 frames in server
                                // mode and 30 in simple mode; the image counter starts one below
                                // it, e.g. 2 for an advance of 3.
                                PIC_BUFF_ADVANCE = 3;
                                ImagesTakenCnt = PIC_BUFF_ADVANCE - 1;
                                // Camera settings are awaited only when the camera is initialized;
                                // otherwise the settings dialog is never shown.
                                expectingCameraSettings = true;
                                showCameraModeSettingsDialog();
                        }
                } else if ((currentSelectedActivity.getActivityType() == 4) && !photoFinishViewBT) {//init photo finish SIMPLE MODE
                        functionalMode = 2;
                        PIC_BUFF_ADVANCE = 30;
                        ImagesTakenCnt = PIC_BUFF_ADVANCE - 1;
                        useCameraWithIxvoTra = true;
                        startBluetoothRelatedActivity();
                }
        }

        private void dbDeviceArrangementSelectedFromList(String devArrString, int listPos) {

                updateCurrentSelectedGateSetup(devArrString);

                // A trailing "..." entry expands the arrangement list and reopens the spinner
                // instead of selecting an arrangement.
                if ((listPos == (mainMenuSelectDevArrangementSpinner.getCount() - 1)) && mainMenuSelectDevArrangementSpinner.getItemAtPosition(mainMenuSelectDevArrangementSpinner.getCount() - 1).toString().equals("...")) {
                        DBAfillDevArrangementListFromDB(dbSelectedDevArrSpinnerIndex, false);
                        mainMenuSelectDevArrangementSpinner.performClick();
                } else {
                        ((dbButtonListArrayAdapter) mainMenuSelectDevArrangementSpinner.getAdapter()).setSelected(listPos);
                        dbSelectedDevArrSpinnerIndex = listPos;
                        DBAsetSelectedTimeStampForArrangement(devArrString, 0, DateFormat.getDateTimeInstance().format(new Date()));
                        UpdateDeviceArrangementFromList(devArrString);
                }

        }

        private void dbTeamEditButtonPressed(String teamString, int listPos) {
                /* The edit button has been pressed(init) the edit team routine*/

                updateCurrentSelectedTeam(teamString);

                // Team list position 0 opens the name dialog in the simple mode; otherwise it
                // switches to simple measurement and selects activity entry 1 to match.
                if (listPos == 0) {
                        if (functionalModeSimpleEnabled) {
                                setTimingViewBackup();
                                dbTeamEditBtnSelID = listPos;
                                dbCreatingNewTeam = false;
                                dbEditingTeam = true;
                                mainMenuSelectTeamSpinner.setSelection(dbTeamEditBtnSelID);
                                DBAshowNameSelDialog(false, "", false);
                        } else {
                                ((dbButtonListArrayAdapter) mainMenuSelectTeamSpinner.getAdapter()).setSelected(listPos);
                                dbSelectedTeamSpinnerIndex = listPos;
                                dbResetOnReturnToSimpleMeasurement();
                                mainMenuSelectActivitySpinner.setSelection(1);
                        }
                } else if (listPos == 1) {
                        if (functionalModeSimpleEnabled) {
                                setTimingViewBackup();
                                dbTeamEditBtnSelID = listPos;
                                dbCreatingNewTeam = false;
                                dbEditingTeam = true;
                                mainMenuSelectTeamSpinner.setSelection(dbTeamEditBtnSelID);
                                DBAshowNameSelDialog(false, "", false);
                        } else {
                                setTimingViewBackup();
                                prepareView(layoutId); //creates a new view
                                dbCreatingNewTeam = true;
                                dbEditingTeam = false;
                                DBAshowNameSelDialog(true, "", false);
                        }
                } else if (listPos > 1) {
                        setTimingViewBackup();
                        dbTeamEditBtnSelID = listPos;
                        dbCreatingNewTeam = false;
                        dbEditingTeam = true;
                        mainMenuSelectTeamSpinner.setSelection(dbTeamEditBtnSelID);
                        DBAshowNameSelDialog(false, "", false);
                }
        }

        private void dbActivityDescrButtonPressed(String activityString, int listPos) {
                updateCurrentSelectedActivity(activityString);

                if (functionalModeSimpleEnabled) {
                        prepareActivityDescriptionView();
                } else {
                        // Activity position 0 opens the name dialog for a new activity of type 1;
                        // the dialog cannot be cancelled, so a choice must be made.
                        if (listPos == 0) {
                                // Create an instance of the dialog fragment and show it
                                DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
                                Bundle args = new Bundle();
                                args.putInt("create_new_activity_type", 1);
                                nameChooseDialog.setCancelable(false);
                                nameChooseDialog.setArguments(args);
                                nameChooseDialog.show(getSupportFragmentManager(), "...");
                        } else if (listPos == 1) {
                                ((dbButtonListArrayAdapter) mainMenuSelectActivitySpinner.getAdapter()).setSelected(listPos);
                                dbSelectedActivitySpinnerIndex = listPos;
                                dbResetOnReturnToSimpleMeasurement();
                                mainMenuSelectTeamSpinner.setSelection(0);
                        } else {
                                prepareActivityDescriptionView();
                        }
                }
        }

        private void prepareActivityDescriptionView() {
                Intent intent = new Intent(MainActivity.this, ActivityDetailsView.class);
                intent.putExtra("activity_id", currentSelectedActivity.getId());
                intent.putExtra("activity_name", currentSelectedActivity.getName());
                intent.putExtra("activity_description", currentSelectedActivity.getDescription());
                intent.putExtra("activity_type", currentSelectedActivity.getActivityType());
                intent.putExtra("device_count", currentSelectedActivity.getDeviceCount());
                intent.putExtra("extra_options", currentSelectedActivity.getExtraOptions());
                // Request code 3 identifies the result coming back from the activity details
                // screen.
                startActivityForResult(intent, 3);
        }

        private void dbDeviceArrangementEditButtonPressed(String devArrString, int listPos) {

                updateCurrentSelectedGateSetup(devArrString);

                ((dbButtonListArrayAdapter) mainMenuSelectDevArrangementSpinner.getAdapter()).setSelected(listPos);

                // Arrangement positions above 1 are stored setups opened for editing; the timing
                // view is backed up before the layout is replaced.
                if (listPos > 1) {
                        setTimingViewBackup();
                        prepareView(layoutId); //creates a new view
                        dbSelectedDevArrSpinnerIndex = listPos; //set to the proper selected
                        mainMenuSelectDevArrangementSpinner.setSelection(dbSelectedDevArrSpinnerIndex);
                        setupViewInEditMode = true;
                        UpdateDeviceArrangementFromList(devArrString);
                        prepareDBDevSetupView(true);
                } else if (listPos == 0) { //selected BT status view
                        setTimingViewBackup();
                        prepareDBBTStatusView(false);
                } else if (1 == listPos) { //selected new device setup
                        prepareDBDevSetupView(false);
                }
        }

        /********************************************
        * Activity creation
        */

        private void setActivityCreationViewBackup(int activityType) {
                // Slots hold name, description, gate count and type; the gate count slot is only
                // written for type 1 and otherwise keeps its old value.
                activityCreationViewData[0] = creatingActivityName.getText().toString();
                activityCreationViewData[1] = creatingActivityDescr.getText().toString();
                if (activityType == 1) {
                        activityCreationViewData[2] = creatingActivityGateCount.getText().toString();
                }
                activityCreationViewData[3] = Integer.toString(activityType);
        }

        private void prepareActivityCreationView(int iActivityType, boolean restore) {
                // A type of 0 restores the type saved in the backup, which must already hold a
                // number or parseInt throws.
                if (iActivityType == 0) { // take the type from the stored view data
                        iCreatingActivityActivityType = Integer.parseInt(activityCreationViewData[3]);
                } else {
                        iCreatingActivityActivityType = iActivityType;
                }
                setTimingViewBackup();
                dbCreatingNewActivity = true;
                setContentView(R.layout.activity_create_layout);

                creatingActivityName = (EditText) findViewById(R.id.creating_activity_name_editText);
                creatingActivityGateCountTextView = (TextView) findViewById(R.id.creating_activity_mincount_textView);
                creatingActivityGateCount = (EditText) findViewById(R.id.creating_activity_mincount_editText);
                creatingActivityOptionsButton = (Button) findViewById(R.id.creating_activity_options_button);

                creatingActivityGateCount.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                                try {
                                        // An empty field is allowed while typing; any non-digit
                                        // input is stripped down to its digits and the cursor is
                                        // moved to the end.
                                        if (creatingActivityGateCount.getText().toString().length() >= 1) {
                                                Integer.parseInt(creatingActivityGateCount.getText().toString());
                                        }
                                } catch (NumberFormatException e) {
                                        makeToast("Count should be a number");
                                        // keep only the digits of the entered text
                                        if (creatingActivityGateCount.getText().toString().replaceAll("\\D+", "").length() >= 1) {
                                                creatingActivityGateCount.setText(creatingActivityGateCount.getText().toString().replaceAll("\\D+", ""));
                                                creatingActivityGateCount.setSelection(creatingActivityGateCount.getText().toString().replaceAll("\\D+", "").length());
                                        } else {
                                                creatingActivityGateCount.setText("");
                                        }
                                }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {}
                });

                creatingActivityOptionsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                showActivityCreateOptions();
                        }
                });

                creatingActivityPassTimeET = (EditText) findViewById(R.id.creating_activity_repcount_editText);
                creatingActivityPassTimeTV = (TextView) findViewById(R.id.creating_activity_repcount_textView);
                creatingActivityDescr = (EditText) findViewById(R.id.creating_activity_descr_editText);
                creatingActivityBrowseImageButton = (Button) findViewById(R.id.creating_activity_browse_image_button);

                creatingActivityBrowseImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The entered values are backed up before the file chooser
                                // replaces the view, so they can be restored when it returns.
                                setActivityCreationViewBackup(iCreatingActivityActivityType);
                                startFileChooser(7, workWithFiles.getTopDir(false));
                        }
                });

                // The gate count field only applies to the multiple gate activity and is hidden
                // for other types.
                if (iCreatingActivityActivityType != 1) { // gate count only applies to the multiple gate activity
                        creatingActivityGateCount.setVisibility(View.GONE);
                        creatingActivityGateCountTextView.setVisibility(View.GONE);
                }
                creatingActivityPassTimeTV.setVisibility(View.INVISIBLE);
                creatingActivityPassTimeET.setVisibility(View.INVISIBLE);

                if (restore) {
                        creatingActivityName.setText(activityCreationViewData[0]);
                        creatingActivityDescr.setText(activityCreationViewData[1]);
                        // The gate count is restored only when the saved type is 1, matching the
                        // slot written in the backup.
                        if (Integer.parseInt(activityCreationViewData[3]) == 1) {
                                creatingActivityGateCount.setText(activityCreationViewData[2]);
                        }
                }

                Button saveNewActivityButton = (Button) findViewById(R.id.creating_activity_save_button);
                saveNewActivityButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                int devCount;
                                int extOpts;
                                String name;
                                String descr;
                                int actType;
                                try {
                                        devCount = 0;
                                        extOpts = 0;
                                        name = creatingActivityName.getText().toString();
                                        descr = creatingActivityDescr.getText().toString();
                                        // Only type 1 takes its device count from the user; types
                                        // 2 and 3 always use 8 and type 4 uses 2. An empty or
                                        // non-numeric count fails parsing and aborts the save.
                                        if (iCreatingActivityActivityType == 1) {
                                                devCount = Integer.parseInt(creatingActivityGateCount.getText().toString());
                                        } else if ((iCreatingActivityActivityType == 2) || (iCreatingActivityActivityType == 3)) {
                                                devCount = 8;
                                        } else if (iCreatingActivityActivityType == 4) {
                                                devCount = 2;
                                        }
                                        actType = iCreatingActivityActivityType;
                                } catch (Exception e) {
                                        makeToast("Input values invalid!");
                                        return;
                                }

                                // Names must be 1 to 50 characters and descriptions at most 300;
                                // any failed check shows a message and saves nothing.
                                if ((name.length() >= 1) && (name.length() <= 50)) {
                                        if (descr.length() > 300) {
                                                makeToast("Description should be max 300 characters!");
                                        } else if ((devCount <= 12) && (devCount >= 2)) {
                                                // extra options are stored as bit flags
                                                if (activityTypeSprint40) {
                                                        // The flags occupy the top three bits of the low
                                                        // byte: 128 for the 40 m sprint, 64 for showing time
                                                        // since the last attempt and 32 for torso detection,
                                                        // so all three together give 224.
                                                        extOpts += Integer.parseInt("10000000", 2);
                                                }
                                                if (activityShowTimeSinceLastAttempt) {
                                                        extOpts += Integer.parseInt("01000000", 2);
                                                }
                                                if (activityEnableTorsoDetection) {
                                                        extOpts += Integer.parseInt("00100000", 2);
                                                }
                                                ActivityParams activity = new ActivityParams(name, "", devCount, actType, extOpts, descr, null);
                                                DBAaddNewActivityToDB(activity);
                                                prepareDBMainView(true, btTimingViewData);
                                        } else {
                                                makeToast("Gates/Checkpoints count should be between 2 and 12");
                                        }
                                } else {
                                        makeToast("Name length should be between 1 and 50 characters!");
                                }
                        }
                });
        }

}
