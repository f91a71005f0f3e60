package com.ixvotra;
import android.bluetooth.BluetoothDevice;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity
        implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,
        SensorEventListener, Camera.PreviewCallback,
        ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,
        MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback {

    public static String TargetBTDeviceString = "None";
    public static final int bt_green = Color.rgb(54, 208, 32);
    public static final int bt_red = Color.rgb(255, 0, 0);
    private static DemoConnectedThread DemoConnectedThread1 = null;
    public static boolean functionalModeSimpleEnabled = false;
    public static String userNameSignedIn = "";
    private static boolean useCameraWithIxvoTra = true;
    private static int PIC_BUFF_ADVANCE = 3;

    private BluetoothDevice BTDevice;
    List<BluetoothDevice> pairedBTDevices = new ArrayList<>();

    private TextView simpleDeviceIDText;
    private TextView simpleNamesText;
    private TextView simpleResultText;
    private TextView simpleSortedNamesText;
    private TextView simpleSortedTimesText;
    private Button buttonTextViewSkip;
    private Button buttonTextViewSelect;
    private Button simpleNewSessionButton;
    private Button simpleRepeatLastButton;
    private Button simpleViewResultsButton;
    private TextView simpleDeviceStatusText;
    private TextView simpleSpeedText;
    private Button trigger1Button;
    private Button trigger2Button;

    private List<devStatusListOption> devStatusList;
    private String BTDeviceConnected;
    private int IxvoTraConnected;
    private int btDevStatusState;
    private String[] deviceTopologySerials;

    private boolean simpleMeasurementMode;
    private boolean freezeReceptionOfResults;
    private int freeRunningTimerResult;
    private int currentProjectType;
    private boolean viewResultsFromSimpleButton;

    private int activityViewState;
    private int btTimingViewPageNum;
    private int functionalMode;
    private boolean functionalModeSimpleTeamEmpty;

    private Handler demoModeHandler;
    private boolean demoModeActive;

    private boolean deviceFromSimple;
    private boolean startButtonActive;
    private boolean activeBTChangedOnSetupSelect;
    private boolean btActiveDeviceFound;
    private boolean selectionOfAthletesActive;

    Spinner mainMenuSelectActivitySpinner;
    Spinner mainMenuSelectTeamSpinner;
    Spinner mainMenuSelectDevArrangementSpinner;
    Button mainMenuSimpleModeStatusButton;

    private int dbSelectedTeamSpinnerIndex;
    private int dbSelectedActivitySpinnerIndex;
    private int dbSelectedDevArrSpinnerIndex;

    private int activityStatesNumber;

    private int currentExpectedDeviceTrigger;

    private boolean setupViewInEditMode;

    private ActivityParams currentSelectedActivity;

    private TeamParams currentSelectedTeam;

    private boolean onTouchActive;
    double spinner1Time;
    double spinner2Time;
    double spinner3Time;

    private boolean cameraInitialized;
    private int ImagesTakenCnt;
    private boolean expectingCameraSettings;

    /**
     * Builds the main timing view, or the beep test / photo finish view for those activity types.
     * When restoring, the saved texts and visibilities are taken from data.
     */
    private void prepareDBMainView(boolean restore, String[] data) {
        // Clears per-view state before any branch below, so the beep test and photo finish views
        // also start from reset values.
        resetSomeVariablesDBMainView();

        // Every view built here is portrait-only; the timing layout is not built for landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A fresh build drops the device status entries, while a restore keeps them so the saved
        // connection state still matches the list.
        if (!restore) {
            // IxvoTraConnected becomes 1 here only outside demo mode; the restore branch
            // treats 2 together with btDevStatusState 1 as still configuring.
            if (!demoModeActive) IxvoTraConnected = 1;
            if (devStatusList != null) {
                devStatusList.clear();
            }
        }
        // activityViewState 1 and page 1 mark the main timing view; they are set before the type
        // checks, so the beep test and photo finish views also carry these values.
        activityViewState = 1;
        btTimingViewPageNum = 1;
        // With no activity selected, or an activity type other than 2, 3 or 4, the standard timing
        // layout is used and the rest of this method wires it up.
        if (currentSelectedActivity == null) {
            setContentView(R.layout.db_new_main_layout);
        } else if (currentSelectedActivity.getActivityType() == 2) {
            prepareBeepTestView();
            return;
        } else if (currentSelectedActivity.getActivityType() == 3) {
            // Photo finish always runs with the camera; project type 255 is set before the view is
            // built.
            currentProjectType = 255;
            useCameraWithIxvoTra = true;
            prepareBTPhotoFinishView(true, false);
            // The camera settings dialog opens only once the camera has initialized; otherwise the
            // view is left without it.
            if (cameraInitialized) {
                functionalMode = 0;
                PIC_BUFF_ADVANCE = 3;
                // The image count starts one below the buffer advance, so with PIC_BUFF_ADVANCE 3
                // it begins at 2.
                ImagesTakenCnt = PIC_BUFF_ADVANCE - 1;
                expectingCameraSettings = true;
                showCameraModeSettingsDialog();
            }
            return;
        } else if (currentSelectedActivity.getActivityType() == 4) {
            prepareBTPhotoFinishView(true, true);
            return;
        } else {
            setContentView(R.layout.db_new_main_layout);
        }

        mainMenuSelectTeamSpinner = findViewById(R.id.mainMenuSelectTeamSpinner);
        mainMenuSelectTeamSpinner.setOnItemSelectedListener(this);
        mainMenuSelectTeamSpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // refill the list at most once every 1.5 seconds
                if (System.currentTimeMillis() > spinner1Time + 1500) {
                    spinner1Time = System.currentTimeMillis();
                    onTouchActive = true;
                    DBAfillTeamListFromDB(dbSelectedTeamSpinnerIndex, true);
                }
                return false;
            }
        });

        mainMenuSelectActivitySpinner = findViewById(R.id.mainMenuSelectActivitySpinner);
        mainMenuSelectActivitySpinner.setOnItemSelectedListener(this);
        mainMenuSelectActivitySpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Same 1.5 second limit as the team spinner, using its own timestamp.
                if (System.currentTimeMillis() > spinner2Time + 1500) {
                    spinner2Time = System.currentTimeMillis();
                    onTouchActive = true;

                    DBAfillActivityListFromDB(dbSelectedActivitySpinnerIndex, true);
                }
                return false;
            }
        });

        mainMenuSelectDevArrangementSpinner = findViewById(R.id.mainMenuSelectDevArrangementSpinner);
        mainMenuSelectDevArrangementSpinner.setOnItemSelectedListener(this);
        mainMenuSelectDevArrangementSpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Same limit; unlike the other two spinners, this one does not set onTouchActive.
                if (System.currentTimeMillis() > spinner3Time + 1500) {
                    spinner3Time = System.currentTimeMillis();

                    DBAfillDevArrangementListFromDB(dbSelectedDevArrSpinnerIndex, true);
                }
                return false;
            }
        });

        mainMenuSimpleModeStatusButton = findViewById(R.id.mainMenuStatusButtonSimpleMode);
        mainMenuSimpleModeStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The current timing view is backed up before leaving, so coming back can restore
                // it.
                setTimingViewBackup();
                prepareDBBTStatusView(false);
            }
        });
        // Simple functional mode shows the status button in place of the device arrangement
        // spinner.
        if (functionalModeSimpleEnabled) {
            mainMenuSimpleModeStatusButton.setVisibility(View.VISIBLE);
            mainMenuSelectDevArrangementSpinner.setVisibility(View.GONE);
        }

        simpleDeviceIDText = findViewById(R.id.simpleDeviceIDText);
        simpleDeviceStatusText = findViewById(R.id.simpleDeviceStatusText);
        simpleSpeedText = findViewById(R.id.simpleSpeedText);
        simpleNewSessionButton = findViewById(R.id.simpleNewSessionButton);
        simpleNewSessionButton.setVisibility(View.INVISIBLE);
        simpleNewSessionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showConfirmationDialog("confirmRepeatAll", "Repeat All?");
            }
        });
        simpleRepeatLastButton = findViewById(R.id.simpleRepeatLastButton);
        simpleRepeatLastButton.setVisibility(View.INVISIBLE);
        simpleRepeatLastButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showConfirmationDialog("confirmRepeatLast", "Repeat Last?");
            }
        });
        simpleViewResultsButton = findViewById(R.id.simpleViewResultsButton);
        simpleViewResultsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Results need both a team and an activity with a non-empty id. Both objects are
                // dereferenced here, so they must be non-null when this button is pressed.
                if (currentSelectedTeam.getId().equals("") || currentSelectedActivity.getId().equals("")) {
                    makeToast("Team and Activity not selected...");
                    return;
                }
                setTimingViewBackup();
                viewResultsFromSimpleButton = true;
                showAllResultsForCurrentSelections(false);
            }
        });

        buttonTextViewSkip = findViewById(R.id.buttonTextViewSkip);
        buttonTextViewSkip.setBackgroundResource(R.drawable.button_skip);
        buttonTextViewSelect = findViewById(R.id.buttonTextViewSelect);
        buttonTextViewSelect.setBackgroundResource(R.drawable.button_select);

        // Simple measurement, or simple mode with an empty team, hides the session, results, skip
        // and select controls. Restore data applied further down may show skip and select again.
        if (simpleMeasurementMode || functionalModeSimpleTeamEmpty) hideElementsForSimpleTimingView();

        simpleNamesText = findViewById(R.id.onStartText);
        simpleNamesText.setText("");

        buttonTextViewSkip.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Stops the timer and clears the result display before the next runner is taken.
                stopGeneralTimer();
                changeResultText("00 : 00 : 00");
                freeRunningTimerResult = 0;

                changeTriggerStatusText(false);
                changeSubResultText("");

                skipCurrentRunner();
            }
        });
        buttonTextViewSelect.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                setTimingViewBackup();
                // This flag is set before the dialog opens, so the athlete selection that follows
                // can be told apart from other dialogs.
                selectionOfAthletesActive = true;
                stopGeneralTimer();
                changeResultText("00 : 00 : 00");
                freeRunningTimerResult = 0;

                changeTriggerStatusText(false);
                changeSubResultText("");

                showNameSelectDialog("", false, false, null);
            }
        });


        trigger1Button = findViewById(R.id.simpleDemoTrigger1Button);
        trigger1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (demoModeActive) {
                    // A trigger is sent only when a demo thread exists and its back handler is
                    // set; otherwise the press is ignored. The text trigger1 or trigger2 names the
                    // simulated gate.
                    if (DemoConnectedThread1 != null && DemoConnectedThread.demoBackHandler != null) {
                        demoModeHandler = DemoConnectedThread.demoBackHandler;
                        Message msg = demoModeHandler.obtainMessage();
                        msg.obj = ("trigger1");
                        demoModeHandler.sendMessage(msg);
                    }
                }
            }
        });
        trigger2Button = findViewById(R.id.simpleDemoTrigger2Button);
        trigger2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (demoModeActive) {
                    if (DemoConnectedThread1 != null && DemoConnectedThread.demoBackHandler != null) {
                        demoModeHandler = DemoConnectedThread.demoBackHandler;
                        Message msg = demoModeHandler.obtainMessage();
                        msg.obj = ("trigger2");
                        demoModeHandler.sendMessage(msg);
                    }
                }
            }
        });
        // The demo trigger buttons are visible only in demo mode.
        if (!demoModeActive) {
            trigger1Button.setVisibility(View.INVISIBLE);
            trigger2Button.setVisibility(View.INVISIBLE);
        }

        simpleResultText = findViewById(R.id.simpleResultText);
        simpleResultText.setBackgroundResource(R.drawable.timer_reset_button);
        simpleResultText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // With no paired devices and demo mode off, a dialog opens that cannot be
                // cancelled, and the tap stops here.
                if (pairedBTDevices.size() < 1 && !demoModeActive) {
                    DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("no_paired_devices_found", "No paired devices found");
                    nameChooseDialog.setCancelable(false);
                    nameChooseDialog.setArguments(args);
                    nameChooseDialog.show(getSupportFragmentManager(), "...");
                    return;
                }
                if (!simpleMeasurementMode) {
                    // The label " Begin ", with its spaces, marks the idle state; any other text
                    // means a run is active, so a tap asks to reset instead. The label must stay
                    // exactly this text.
                    if (simpleResultText.getText().equals(" Begin ")) {
                        if (demoModeActive) {
                            if (DemoConnectedThread1 == null) {
                                prepareDemoMode();
                            }
                            freezeReceptionOfResults(false);
                            setStartTestButton(false);
                            simpleDeviceIDText.setTextColor(Color.rgb(0, 255, 0));
                            simpleDeviceIDText.setText("READY!");

                        } else if (deviceFromSimple) {
                            if (functionalModeSimpleEnabled) {
                                // With no device connected yet, simple mode connects to the first
                                // paired device; the size check above ensures at least one exists.
                                if (BTDeviceConnected.equals("None")) {
                                    BTDevice = pairedBTDevices.get(0);
                                    freezeReceptionOfResults(false);
                                    setDeviceStatusText(0);
                                    try {
                                        BTConnect();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    setStartTestButton(false);
                                } else {
                                    // When already connected, a new start clears the device
                                    // serials and status list instead of reconnecting.
                                    clearStatusTexts(false);
                                    for (int i = 0; i < deviceTopologySerials.length; i++)
                                        deviceTopologySerials[i] = "";
                                    devStatusList.clear();
                                    setStartTestButton(false);
                                }
                            } else {
                                makeToast("Configure gate setup first/pair devices...");
                            }
                        } else if (btActiveDeviceFound && BTDeviceConnected.equals("None")) {
                            freezeReceptionOfResults(false);
                            setDeviceStatusText(0);
                            try {
                                BTConnect();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            setStartTestButton(false);
                        } else {
                            freezeReceptionOfResults(false);
                            if (activeBTChangedOnSetupSelect) makeToast("bluetooth device already connected");
                            else changeTriggerStatusText(false);
                            setStartTestButton(false);
                        }
                        // The setup-select flag is used only once and is cleared after any start
                        // attempt.
                        activeBTChangedOnSetupSelect = false;
                    } else {
                        showConfirmationDialog("confirmReset", "Reset Timer?");
                    }
                } else {
                    if (simpleResultText.getText().equals(" Begin ")) {
                        if (demoModeActive) {
                            if (DemoConnectedThread1 == null) {
                                prepareDemoMode();
                            }
                            startSimpleMeasurement();
                        } else if (TargetBTDeviceString.equals("None") && BTDeviceConnected.equals("None")) {
                            if (functionalModeSimpleEnabled) {
                                startSimpleMeasurement();
                            } else {
                                DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
                                Bundle args = new Bundle();
                                args.putString("confirmStartSimpleMeasurement", "Save changes to setup");
                                args.putString("confirmationText", "This will auto-connect to first\nbluetooth IxvoTra device found!\n Continue?");
                                nameChooseDialog.setCancelable(false);
                                nameChooseDialog.setArguments(args);
                                nameChooseDialog.show(getSupportFragmentManager(), "...");
                            }
                        } else {
                            startSimpleMeasurement();
                        }
                    } else {
                        showConfirmationDialog("confirmReset", "Reset Timer?");
                    }
                }
            }
        });
        simpleResultText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press resets the expected trigger to the first one; in simple measurement
                // it also returns to the timer view.
                currentExpectedDeviceTrigger = 0;
                if (simpleMeasurementMode) prepareTimerView();
                return true;
            }
        });

        simpleSortedNamesText = findViewById(R.id.simpleSortedNamesText);

        simpleSortedNamesText.setText("");
        simpleSortedNamesText.setVerticalScrollBarEnabled(true);
        // Both sorted result lists scroll inside their own views, since long sessions overflow
        // them.
        simpleSortedNamesText.setMovementMethod(new ScrollingMovementMethod());

        simpleSortedTimesText = findViewById(R.id.simpleSortedTimesText);
        simpleSortedTimesText.setText("");
        simpleSortedTimesText.setVerticalScrollBarEnabled(true);
        simpleSortedTimesText.setMovementMethod(new ScrollingMovementMethod());

        // Restore expects data to hold at least 13 entries. Entries 0 to 7, 9 and 10 are read as
        // texts or as visibility integers; index 8 is not read.
        if (restore) {
            try {
                if (1 == btDevStatusState && !BTDeviceConnected.equals("None") && 2 == IxvoTraConnected) {
                    simpleDeviceIDText.setTextColor(Color.rgb(255, 128, 0));
                    simpleDeviceIDText.setText("CONFIGURING...");
                } else if (!BTDeviceConnected.equals("None")) {
                    simpleDeviceIDText.setTextColor(Color.rgb(0, 255, 0));
                    simpleDeviceIDText.setText("READY!");
                }
                // A WAITING status means the device is ready, but READY! is shown only if the
                // status text is visible.
                if (data[0] != null && data[0].contains("WAITING")) {
                    if (simpleDeviceStatusText != null && simpleDeviceStatusText.getVisibility() != View.INVISIBLE) {
                        simpleDeviceIDText.setTextColor(Color.rgb(0, 255, 0));
                        simpleDeviceIDText.setText("READY!");
                    }
                }
                simpleDeviceStatusText.setText(data[0]);
                if (data[0].contains("WAITING")) {
                    simpleDeviceStatusText.setTextColor(bt_green);
                } else simpleDeviceStatusText.setTextColor(bt_red);
            } catch (Exception e) {
                D.appendlog("prepareDBMainView restore error", "prepDBMainView");
                e.printStackTrace();
            }
            checkBTDevicesReady(true);
            simpleNamesText.setText(data[1]);
            simpleResultText.setText(data[2]);
            simpleSpeedText.setText(data[3]);
            simpleSortedNamesText.setText(data[4]);
            simpleSortedTimesText.setText(data[5]);
            simpleNewSessionButton.setVisibility(Integer.parseInt(data[6]));
            simpleRepeatLastButton.setVisibility(Integer.parseInt(data[7]));
            buttonTextViewSkip.setText(data[9]);
            buttonTextViewSelect.setText(data[10]);
            // An empty skip or select label hides both buttons. Entries 11 and 12 may then
            // override this, and their parse errors are ignored so the hiding stays in place.
            if (data[9].equals("") || data[10].equals("")) {
                buttonTextViewSkip.setVisibility(View.INVISIBLE);
                buttonTextViewSelect.setVisibility(View.INVISIBLE);
            }
            try {
                buttonTextViewSkip.setVisibility(Integer.parseInt(data[11]));
                buttonTextViewSelect.setVisibility(Integer.parseInt(data[12]));
            } catch (Exception e) {
            }
            if (startButtonActive) {
                setStartTestButton(true);
            } else {
                setStartTestButton(false);
            }
            DBAfillTeamListFromDB(dbSelectedTeamSpinnerIndex, true);
            DBAfillActivityListFromDB(dbSelectedActivitySpinnerIndex, true);
            DBAfillDevArrangementListFromDB(dbSelectedDevArrSpinnerIndex, true);
        } else {
            // A fresh view starts with results frozen and the start button active. All spinners
            // reset to index 0, and the paired devices are scanned again.
            freezeReceptionOfResults(true);
            setStartTestButton(true);
            DBAfillTeamListFromDB(0, true);
            DBAfillActivityListFromDB(0, true);
            DBAfillDevArrangementListFromDB(0, true);
            searchPairedBTDevices();
        }
        // Runs after the spinners are filled, so the simple selections override what the refill
        // chose.
        if (simpleMeasurementMode) setCurrentSelectedItemsToSimple();

        setTitle("Beam Trainer" + userNameSignedIn);

        updateLoggingStatuses("prepare main view(" + System.currentTimeMillis() + ")");
    }

    private void prepareDBDevSetupView(boolean isEditMode) {
        setupViewInEditMode = isEditMode;
        setTimingViewBackup();
        if (isEditMode) {
            prepareDBBTSetupView(activityStatesNumber);
        } else {
            // Edit mode reuses the stored state count; otherwise activities with fewer than 2
            // devices fall back to a 12-device setup.
            if (currentSelectedActivity.getDeviceCount() >= 2) {
                prepareDBBTSetupView(currentSelectedActivity.getDeviceCount());
            } else {
                prepareDBBTSetupView(12);
            }
        }
    }

    private void hideElementsForSimpleTimingView() {
        // Session and results buttons are removed from the layout, while skip and select keep
        // their space, so they can return without shifting the layout.
        simpleNewSessionButton.setVisibility(View.GONE);
        simpleRepeatLastButton.setVisibility(View.GONE);
        simpleViewResultsButton.setVisibility(View.GONE);
        buttonTextViewSkip.setVisibility(View.INVISIBLE);
        buttonTextViewSelect.setVisibility(View.INVISIBLE);
    }
}
