package com.ixvotra;
import android.bluetooth.BluetoothAdapter;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,
        SensorEventListener, Camera.PreviewCallback, ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,
        MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback {

    public static List<TimesListOption> globalRunnersList = new ArrayList<TimesListOption>();
    private TextView WorkspaceText;
    private Button simpleNewSessionButton;
    private Button simpleRepeatLastButton;
    private boolean freezeReceptionOfResults;
    private int globalRunnersListIndex;
    private boolean notFirstSession;
    public static String userNameSignedIn = "";
    private int currentProjectType;

    public classDirAndFilePaths dirFilePaths;

    public static boolean functionalModeSimpleEnabled = false;
    private boolean functionalModeSimpleTeamEmpty;
    private String receivedResult;

    private List<devStatusListOption> devStatusList;

    private String[] btPacketsLogBuffer;
    private boolean selectionOfAthletesActive;
    Spinner mainMenuSelectTeamSpinner;

    private boolean dbCreatingNewTeam;
    private int dbTeamEditBtnSelID;
    private boolean dbDevArrToDBDialogActive;
    private BluetoothAdapter mBluetoothAdapter;

    private int activityStatesNumber;

    private String[] btTimingViewData;
    private String[] deviceTopologySerials;


    // database related definitions start here
    private ArrayList<TeamParams> mainTeamList;

    private ArrayList<ActivityParams> ActivitiesList;
    private ActivityParams currentSelectedActivity;
    private TeamParams currentSelectedTeam;
    static public List<TimesListOption> globalNewTeamRunnersList = new ArrayList<TimesListOption>();
    private boolean dbEditingTeam;
    private boolean expectingCameraSettings;
    private int photoFinishTriggerSource;

    private int functionalMode;

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

        Bundle args = dialog.getArguments();

        // Camera settings take precedence over the other keys; cancelling them still continues
        // into the session start.
        if(expectingCameraSettings) {
            expectingCameraSettings = false;
            setSessionNameDialog();
        } else if(args.containsKey("confirm_update_active_device")) {
            // Declining the active device update tears down and rescans Bluetooth, then returns to
            // the main view with results frozen.
            releaseResources();
            if(mBluetoothAdapter != null && this.mBluetoothAdapter.isDiscovering()) {
                this.mBluetoothAdapter.cancelDiscovery();
            }
            devStatusList.clear();
            searchPairedBTDevices();
            searchIxvoTraDevices();

            clearStatusTexts(true);
            setStartTestButton(true);
            freezeReceptionOfResults(true);
            prepareDBMainView(true,btTimingViewData);
        } else if(args.containsKey("session_name_string")) {
            if(args.getString("session_name_string").equals("CANCEL")) {
                if(functionalMode == 2) {
                    startNewSession(notFirstSession);
                }
            }
        } else if(args.containsKey("backPressedNamesList") && !selectionOfAthletesActive) {
            // While athletes are being selected, going back from the names list is ignored.
            if(!dbCreatingNewTeam) {

                mainMenuSelectTeamSpinner.setSelection(dbTeamEditBtnSelID);
            }
            else {

                // Cancelling a new team restores the first spinner entry and discards the runners
                // gathered for it.
                dbTeamEditBtnSelID = 0;
                mainMenuSelectTeamSpinner.setSelection(dbTeamEditBtnSelID);
                dbCreatingNewTeam = false;

                // removeAll with the list itself empties it.
                globalNewTeamRunnersList.removeAll(globalNewTeamRunnersList);
            }

        } else if(args.containsKey("devAssignment")) {
            setTimingViewBackup();
            prepareDBBTSetupView(activityStatesNumber);
            freezeReceptionOfResults(false);

        } else if(args.containsKey("edit_text_string")) {
            if(dbCreatingNewTeam) {

                DBAshowNameSelDialog(true,"",false);
            } else {
                if (dbDevArrToDBDialogActive) {
                    dbDevArrToDBDialogActive = false;

                } else if (dbEditingTeam) {

                    DBAshowNameSelDialog(false,"",false);
                }
            }
        } else if(args.containsKey("newBTSession")) {
            // With an empty team in simple mode there is nothing to repeat, so only the new
            // session button returns.
            if(functionalModeSimpleEnabled && functionalModeSimpleTeamEmpty) {
                simpleNewSessionButton.setVisibility(View.VISIBLE);
            } else {
                simpleRepeatLastButton.setVisibility(View.VISIBLE);
                simpleNewSessionButton.setVisibility(View.VISIBLE);
            }

        } else if(args.containsKey("confirmDeleteTeam")) {
            DBAshowNameSelDialog(false, "", false);
        } else if(args.containsKey("confirmRemoveFromTeam")) {

            DBAshowNameSelDialog(false, "", false);
        } else if(args.containsKey("string_team_names")) {
            DBAshowNameSelDialog(true, "", false);
        } else if(args.containsKey("btdevTimeout")) {
            //Switch to DB and devArrangement screens
            functionalMode = 2;
            currentProjectType = 4;
            devStatusList.clear();
            clearStatusTexts(true);
            freezeReceptionOfResults(true);
            setTitle("Beam Trainer"+userNameSignedIn);
            DBAfillDevArrangementListFromDB(2, true);
            setStartTestButton(false);

        } else {

            // This branch handles any dialog whose arguments match none of the keys above.
            if(freezeReceptionOfResults) {
                // Reception is unfrozen while runners remain, or always in the single runner types
                // 5 to 7.
                if (globalRunnersListIndex != globalRunnersList.size()) {
                    freezeReceptionOfResults(false);
                } else if ((5 == currentProjectType || 6 == currentProjectType || 7 == currentProjectType)) {
                    freezeReceptionOfResults(false);
                }
            }
        }
    }
    /**
     Name selection dialog windows
     **/
    private void showNameSelectDialog(String measuredTime, boolean checkbox_mode, boolean setRefTime, int[] inclusions) {
        DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
        Bundle args = new Bundle();
        args.putString("result",measuredTime);
        args.putInt("names_cnt", globalRunnersList.size());

        // Each entry shows the short time followed by the runner name, in list order.
        String[] string_times = new String[globalRunnersList.size()];
        for(int i = 0; i < globalRunnersList.size(); i++) {
            string_times[i] = globalRunnersList.get(i).getTimeShort() + " " + globalRunnersList.get(i).getName();
        }
        // Inclusions are sent only in checkbox mode and only when non-empty.
        if(checkbox_mode == true) {
            args.putInt("chb_mode", 1);
            if(inclusions != null && inclusions.length != 0) {
                args.putIntArray("inclusions", inclusions);
            }
        } else {
            args.putInt("chb_mode", 0);
        }
        if(setRefTime == true) {
            args.putInt("set_ref", 1);
        } else {
            args.putInt("set_ref", 0);
        }


        args.putStringArray("string_names", string_times);
        nameChooseDialog.setCancelable(true);
        nameChooseDialog.setArguments(args);
        nameChooseDialog.show(this.getSupportFragmentManager(), "Select...");

    }

    private void setSessionNameDialog() {
        // Mode 2 always starts a plain session; otherwise the activity type decides, and other
        // types start nothing.
        if(functionalMode == 2) {
            startNewSession(notFirstSession);
        } else if(currentSelectedActivity.getActivityType() == 3) {
            // Trigger source 0 uses the microphone, which is started before the camera session.
            if(photoFinishTriggerSource == 0) {
                startListenToMicrophone1();
            }
            startNewCameraPhotoFinishSession();
        } else if(currentSelectedActivity.getActivityType() == 4) {
            startNewSession(notFirstSession);
        }
    }

    private void showSimpleDialog(String message_string, int type) {
        DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
        Bundle args = new Bundle();
        switch(type) {
            case 0:
                args.putString("simpleString",message_string);
                break;
            case 1:
                args.putString("sessionEnd", message_string);
                break;
            case 2:   // Points lost notification
                args.putString("points_lost", message_string);
                break;

            case 3: // Edit text input at name choosing
                args.putString("edit_text_input", message_string);
                String[] string_names = getAthleteNamesFromDb();
                args.putStringArray("names_string_array", string_names);
                break;
            case 4:
                // The suggested session name is the current date and time in the device locale
                // format.
                DateFormat df = DateFormat.getDateTimeInstance();
                Date curDate = new Date();
                String randSessionName = df.format(curDate);
                args.putString("session_name_input",randSessionName);
                break;
            case 5: // New beep test
                args.putString("new_beep_test", message_string);
                break;
            case 6: // Activation code input
                args.putString("activation_input", message_string);
                break;
            case 7:
                args.putString("device_help", message_string);
                break;
            default:
                args.putString("simpleString",message_string);
        }
        // Simple dialogs cannot be dismissed by back or outside touch, unlike the name selection
        // dialog.
        nameChooseDialog.setCancelable(false);
        nameChooseDialog.setArguments(args);
        nameChooseDialog.show(this.getSupportFragmentManager(),"Best time...");

    }

    private void openSelectWorkspaceDialog() {
        startFileChooser(4, workWithFiles.getTopDir(false).concat(File.separator).concat("working_folder"));
    }

    private void createInitialDirStructure() {
        try {
            //Activity images directory, created if necessary
            dirFilePaths.activityImagesPath = workWithFiles.getTopDir(false).concat(File.separator).
                    concat("activity_images");
            File aid = new File(dirFilePaths.activityImagesPath);

            if(!aid.exists()) {
                aid.mkdir();
                scanFile(dirFilePaths.activityImagesPath);
            }

            //Activity results directory, created if necessary
            dirFilePaths.activityResultsPath = workWithFiles.getTopDir(false).concat(File.separator)
                    .concat("activity_results");
            File ard = new File(dirFilePaths.activityResultsPath);
            if(!ard.exists()) {
                ard.mkdir();
                scanFile(dirFilePaths.activityResultsPath);
            }


            dirFilePaths.systemDirPath = workWithFiles.getTopDir(false).concat(File.separator)
                    .concat("system");
            File sd = new File(dirFilePaths.systemDirPath);
            if(!sd.exists()) {
                sd.mkdir();
                scanFile(dirFilePaths.systemDirPath);
            }

            // The error log folder lives inside system, so system must be created first.
            dirFilePaths.errorLogPath = workWithFiles.getTopDir(false).concat(File.separator)
                    .concat("system").concat(File.separator).concat("error_logs");
            File el = new File(dirFilePaths.errorLogPath);
            if(!el.exists()) {
                el.mkdir();
                scanFile(dirFilePaths.errorLogPath);
            }

        }catch(Exception e) {
            D.appendlog("error creating initial dir struct", "createInitialDirStructure");
            e.printStackTrace();
        }
    }

    private void updateBTPacketBuffer(String line) {
        // Shifts every entry one slot toward index 0 and puts the new line last, so the buffer
        // keeps a fixed length with the oldest line dropped; with length 3, [a,b,c] plus d gives
        // [b,c,d].
        String[] packetsTemp = new String[btPacketsLogBuffer.length];
        for(int i = 0; i < btPacketsLogBuffer.length - 1; i++) {
            packetsTemp[i] = btPacketsLogBuffer[i+1];
        }
        packetsTemp[btPacketsLogBuffer.length-1] = line;
        btPacketsLogBuffer = packetsTemp;
    }

    //Appends a line to a log file in the system directory
    private void appendSystemLog(String filename, String line) {
        try {
            String file_path = dirFilePaths.systemDirPath.concat(File.separator).concat(filename);
            File log_file = new File(file_path);
            try {
                // Writes in append mode, one line per call, creating the file on first use.
                if(!log_file.exists()) {
                    log_file.createNewFile();
                }
                FileWriter fw = new FileWriter(log_file, true);
                BufferedWriter out = new BufferedWriter(fw);
                out.write(line.concat("\n"));
                out.flush();
                out.close();

            } catch(Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCurrentWorkspace(String file_path,String currentWorkspacePath) {
        dirFilePaths.currentWorkingDirPath = currentWorkspacePath;
        File work_path = new File(currentWorkspacePath);
        if(!work_path.exists()) {
            work_path.mkdir();
            scanFile(dirFilePaths.currentWorkingDirPath);
        }
        //Write this folder to file
        try {
            File f1 = new File(file_path);
            if(!f1.exists()) {
                f1.createNewFile();
            }
            // Overwrites the file so it holds only the current workspace path; an empty path
            // leaves it empty.
            FileWriter fw = new FileWriter(f1);
            BufferedWriter out = new BufferedWriter(fw);
            boolean proj_path = (currentWorkspacePath.length() > 0);
            if(proj_path) {
                out.write(currentWorkspacePath);
            }
            out.flush();
            out.close();
            scanFile(file_path);
        } catch(Exception e) {
            e.printStackTrace();
            System.err.println("Error: " + e.getMessage());
        }

        // Shows only the last path segment of the workspace folder.
        WorkspaceText.setText(dirFilePaths.currentWorkingDirPath.substring(dirFilePaths.currentWorkingDirPath.lastIndexOf(File.separator) + 1, dirFilePaths.currentWorkingDirPath.length()));
    }

    private void getNicknamesFromDB() {

        for(int i = 0; i < devStatusList.size(); i++) {
            devStatusList.get(i).setNickname(DBAgetDeviceNickFromDB(devStatusList.get(i).getID()));
        }
    }

    /**
     * Always returns true; lookups happen per device by ID.
     */
    private boolean getNicknames() {
        getNicknamesFromDB();
        return true;
    }

    private boolean getDeviceTopologySettings() {
        // The topology file sits beside the chosen project file with its extension replaced by
        // ".btp"; a chosen path without a dot makes lastIndexOf return -1 and substring throw.
        String prj_path = dirFilePaths.chosenFilePath.substring(0, dirFilePaths.chosenFilePath.lastIndexOf("."))
                .concat(".btp");
        ArrayList<String> lines = new ArrayList<String>();
        int dev_found_nr = 0;
        try {
            File f1 = new File(prj_path);
            FileReader fr = new FileReader(f1);
            BufferedReader br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
                // Only the first matching key on a line counts, and a later line for the same
                // device overwrites the earlier serial.
                if (line.contains("dev1")) {
                    // The serial is the 8 characters at offsets 5 to 12 of a "devN" line; a line
                    // shorter than 13 characters throws, and the catch below then returns false
                    // with earlier slots left as filled.
                    deviceTopologySerials[0] = line.substring(5, 13);
                    dev_found_nr++;
                } else if (line.contains("dev2")) {
                    deviceTopologySerials[1] = line.substring(5, 13);
                    dev_found_nr++;
                } else if (line.contains("dev3")) {
                    deviceTopologySerials[2] = line.substring(5, 13);
                    dev_found_nr++;
                } else if (line.contains("dev4")) {
                    deviceTopologySerials[3] = line.substring(5, 13);
                    dev_found_nr++;
                } else if (line.contains("dev5")) {
                    deviceTopologySerials[4] = line.substring(5, 13);
                    dev_found_nr++;
                } else if (line.contains("dev6")) {
                    deviceTopologySerials[5] = line.substring(5, 13);
                    dev_found_nr++;
                }


            }
            fr.close();
            br.close();

        } catch (Exception e) {
            return false;
        }

        // Success needs at least one device line and a non-empty first slot; otherwise every slot
        // is blanked so no partial topology survives.
        if (dev_found_nr > 0 && !deviceTopologySerials[0].equals("")) {
            return true;
        }
        for(int i = 0; i < deviceTopologySerials.length; i++) {
            deviceTopologySerials[i] = "";
        }
        return false;
    }

    private List<String> getAllResultsFilePaths() {

        List<String> paths = new ArrayList<String>();
        int numberOfActivityResults;
        numberOfActivityResults = 0;
        TeamParams teamPrev = currentSelectedTeam;
        ActivityParams actPrev = currentSelectedActivity;
        // This walk reuses currentSelectedTeam, currentSelectedActivity and globalRunnersList as
        // scratch state; the first two are saved above and restored at the end, but
        // globalRunnersList is left holding the last team filled.
        for(int i = 0; i < mainTeamList.size(); i++) {
            DBAfillGlobalRunnersListForFileSaving(mainTeamList.get(i).getId());
            currentSelectedTeam = mainTeamList.get(i);
            // In simple mode only the team with this fixed id is exported, and the break below
            // stops the walk after it; otherwise every team is exported.
            if( (functionalModeSimpleEnabled && currentSelectedTeam.getId().equals("DeMo_TeAm0000000100000002"))
                || !functionalModeSimpleEnabled ) {
                for(int j = 0; j < ActivitiesList.size(); j++) {
                    numberOfActivityResults = 0;
                    currentSelectedActivity = ActivitiesList.get(j);
                    // A failed database read leaves the count at 0, which skips that activity
                    // rather than aborting the export.
                    try {
                        DBAdapter dba = new DBAdapter(this);
                        dba.open();

                        String[] actDefs = dba.getAllActivityDefinitionsForActivityId(currentSelectedActivity.getId());
                        numberOfActivityResults = dba.getMeasurementAttemptIds(globalRunnersList,actDefs).size();
                        dba.close();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }


                    // Activities without any measurement attempt for the team produce no file, so
                    // the returned list may be empty.
                    if(numberOfActivityResults != 0) {
                        if(functionalModeSimpleEnabled) {
                            if(currentSelectedActivity.isActivityTypeSimple() ) {
                                paths.add( showAllResultsForCurrentSelections(true) );
                            }
                        } else {
                            paths.add( showAllResultsForCurrentSelections(true) );
                        }

                    }
                }
                if(functionalModeSimpleEnabled) {
                    break;
                }
            }

        }
        currentSelectedTeam = teamPrev;
        currentSelectedActivity = actPrev;
        return paths;
    }

    private String saveDataToFile(String data) {
        String path = workWithFiles.getTopDir(false).concat(File.separator).concat("activity_results").concat(File.separator);
        // The file name is "<activity>_<team>.csv" with spaces turned into underscores, so a
        // re-export of the same pair overwrites the earlier file.
        String fileName =
                currentSelectedActivity.getName().replace(" ", "_").concat("_").
                        concat(currentSelectedTeam.getName().replace(" ", "_"));
        fileName = fileName.concat(".csv");
        try {
            File prj_file = new File(path, fileName);
            if(!prj_file.exists()) {
                prj_file.createNewFile();
            }
            // Opened without append so the file holds only the latest data; errors are only
            // printed and the path is returned either way.
            FileWriter fw = new FileWriter(prj_file, false);
            BufferedWriter out = new BufferedWriter(fw);
            out.write(data);
            out.flush();
            out.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return path.concat(fileName);
    }

    private boolean areAllTimesMeasured() {
        String time;
        boolean allTimesMeasured = true;
        for(int i = 0; i < globalRunnersList.size(); i++) {
            time = globalRunnersList.get(i).getTime();
            // Any of these encodings counts as not yet measured, since times are stored both with
            // and without spaces around the colons.
            if(time.equals("") || time.equals("00:00:00") || time.equals("00 : 00 : 00") || time.equals("0")) {
                allTimesMeasured = false;
                break;
            }
        }
        return allTimesMeasured;
    }

    private void repeatLastMeasurement() {
        // Single runner project types 5, 6 and 7 have no runner order to move through.
        if(5 == currentProjectType || 6 == currentProjectType || 7 == currentProjectType) {
            makeToast("This function is not supported for single runner modes");
            return;
        }
        // Nothing has been measured yet at index 0, so there is no attempt to undo.
        if(globalRunnersListIndex <= 0) {
            return;
        }
        // Only the runner just before the index can be repeated, and only while that runner's
        // stored time still equals the last received result.
        if(globalRunnersList.get(globalRunnersListIndex-1).getTime().equals(receivedResult)) {
            globalRunnersListIndex--;
            updateLastAttemptTimeStamp();
            // Runners with more than one checkpoint time are cleared through the multi-time path;
            // others through the single-time path.
            if(globalRunnersList.get(globalRunnersListIndex).getNumerOfTimesWithCheckpoints() > 1) {
                DBAchangeMultiTimesForName(globalRunnersList.get(globalRunnersListIndex), 0, "", true);
            } else {
                DBAchangeTimeForName(globalRunnersList.get(globalRunnersListIndex), true);
            }

            changeResultText("00 : 00 : 00");
            // The time is reset after the database update so the runner shows as unmeasured and is
            // measured again next.
            globalRunnersList.get(globalRunnersListIndex).setTime("00:00:00");
            showUnsortedTimes();
        } else {
            makeToast("Only last measurement can be repeated!");
            return;
        }

    }

    private void skipCurrentRunner() {


        if(5 == currentProjectType || 6 == currentProjectType || 7 == currentProjectType) {
            makeToast("This function is not supported for single runner modes");
            return;
        }
        // The index may reach globalRunnersList.size(), which marks all runners as done and
        // switches to the sorted view.
        if(globalRunnersListIndex < globalRunnersList.size()) {
            globalRunnersListIndex++;
            updateLastAttemptTimeStamp();
            changeResultText("00 : 00 : 00");

            if(globalRunnersListIndex == globalRunnersList.size()) {
                showSortedTimes(true);
            } else {
                showUnsortedTimes();
            }

        } else {
            return;
        }

    }

}
