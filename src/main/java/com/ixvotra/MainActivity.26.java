package com.ixvotra;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Arrays;
import java.util.List;

/**
 * Single activity that hosts every view of the app and receives callbacks from Bluetooth threads,
 * sensors, the camera preview, media playback, gestures and dialogs; which view is showing is
 * tracked by flags such as timerViewActive, bluetoothSettingsViewActive, layoutId and
 * activityViewState rather than by separate activities.
 */
public class MainActivity extends FragmentActivity
        implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback, SensorEventListener,
        Camera.PreviewCallback, ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,
        MediaPlayer.OnCompletionListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback
{

    /**
     * Public static fields keep their values across activity instances within one process;
     * resetAllGlobalVariables puts them back to the defaults given here.
     */
    public static String currentEventString = "";

    public static boolean BLUETOOTH_AUTO_CONNECT = false;
    public static String TargetBTDeviceString = "None";
    public static String TargetBTDeviceAddress = "";

    /**
     * Packets matching the previous one within this many milliseconds are ignored, so one trigger
     * is not counted twice.
     */
    public static int SAME_PACKET_IGNORE_WINDOW_MS = 700;

    private static String LogTag = "MAIN_ACT";

    private static int BTDEV_STATUS_CLEAR_REFRESH_MS = 1000;
    private static int BTDEV_STATUS_CLEAR_TIMEOUT_MS = 10000;

    private TextView WorkspaceText;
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

    private ListView devStatusListView;
    private List<devStatusListOption> devStatusList;
    private Spinner setupNickSpinner;
    private EditText setupNickEdit;
    private Spinner setupNxSpinner;
    private Button changeActiveBt;
    private TextView btActiveTextView;
    private EditText statusNickEdit;
    private TextView statusNickLabel;
    private Button statusNickAssignButton;
    private Spinner statusNickSpinner;
    private ListView btSettingsDevicesList;
    private TextView btSettingsSelectedText;
    private Button btSettingsButton;
    private TextView timerViewText;


    private boolean gs_btReceiveLoggingEnabled;
    private boolean gs_saveTimesIn1_100s;
    private boolean gs_beepOnDeviceTrigger;

    private BluetoothAdapter mBluetoothAdapter;

    private bluetoothConnectThread BTConnectThread;
    /**
     * Static, so the connected thread reference survives recreation of the activity and is shared
     * by every instance.
     */
    private static bluetoothConnectedThread BTConnectedThread = null;
    private backPressExitTimeoutThread exitTimeout;
    private btdevStatusResetThread btdevStatusRTh;
    private mainUIWatchdogThread UIWatchdog;
    private timerThread timerThr;
    private timerThread recoveryTimerThread;


    /**
     * Three generations of logging status, 80 entries each; they start as null until
     * resetAllGlobalVariables fills them with empty strings.
     */
    private String loggingStatuses[] = new String[80];
    private String loggingStatusesPrev[] = new String[80];
    private String loggingStatusesPrePrev[] = new String[80];
    public static boolean functionalModeSimpleEnabled = false;
    private static boolean resultTimeOverMaxValue = false;
    private int oldDevice = 0;
    private BluetoothDevice BTDevice;
    private String BTDeviceConnected;
    private String BTDeviceConnectedAddress;
    private boolean disableReceptionOfPackets;
    public static String userNameSignedIn = "";
    private boolean connectToFirstBTDeviceInRange;
    private boolean packetReceptionInProgress;
    private int IxvoTraConnected;
    private int btDevStatusState;
    private int connRetryCnt;
    private static boolean useCameraWithIxvoTra = true;
    private static int screenWidth = 0;
    private String[] deviceTopologySerials;
    private boolean isDualSprintMode;
    private boolean firstDualSprintFinished;
    private boolean simpleMeasurementMode;
    private boolean simpleMeasurementModePrev;
    private boolean generalTimerEnabled;
    private boolean recoveryTimerEnabled;
    private boolean freezeReceptionOfResults;
    private int selectedNickIndex;
    private int freeRunningTimerResult;
    private int globalRunnersListIndex;
    private String receivedResult;
    private String sortedNamesString;
    private String sortedTimesString;
    private boolean notFirstSession;
    private int currentProjectType;
    DBsetupLayout setupLayout;
    private boolean timerViewActive;
    private boolean resultsViewActive;
    private boolean viewResultsFromSimpleButton;
    private boolean bluetoothSettingsViewActive;
    private int layoutId;
    private int activityViewState;
    private int btTimingViewPageNum;
    private String[] btTimingViewData;
    private DisplayMetrics metrics;
    private MediaPlayer mediaPlayer;
    private boolean appStopped;

    private static int PIC_BUFF_ADVANCE = 3;
    private static boolean stopRecordingButtonActive = false;

    private boolean demoModeActive = false;
    private boolean returningFromBTSettingsView = false;

    Spinner mainMenuSelectActivitySpinner;
    private boolean dbCreatingNewActivity;
    private int dbActivityEditBtnSelID;
    private boolean setupViewInEditMode;
    private ActivityParams currentSelectedActivity;

    /**
     * Placeholder for an unset index; resetAllGlobalVariables sets timeReferenceIndex to this
     * value to mean no time reference chosen yet.
     */
    private static int DUMMY_INT = 5000;

    Handler mainUIWatchdogHandler;

    @Override
    protected void onStart(){
        super.onStart();
        appStopped = false;
    }

    /**
     * The watchdog is released and nulled in onUserLeaveHint and onDestroy, so it is started again
     * here when the user comes back and none exists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        appStopped = false;

        if(null==UIWatchdog){
            UIWatchdog = new mainUIWatchdogThread(1000, mainUIWatchdogHandler);
            UIWatchdog.start();
        }
    }

    /**
     * The player is released on both pause and stop; setting it to null after release makes the
     * second call skip it, since a released MediaPlayer cannot be reused.
     */
    @Override
    protected void onPause(){
        // Set before releasing the player so code checking appStopped sees the stopped state as
        // early as possible.
        appStopped = true;
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        appStopped = false;
    }

    @Override
    protected void onStop(){
        appStopped = true;
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }

    /**
     * Resources are released before the watchdog is stopped and before super.onDestroy runs.
     */
    @Override
    protected void onDestroy(){

        releaseResources();

        // The watchdog is only stopped and nulled while its thread is still alive; a finished
        // thread keeps its reference, so the null check in onRestart will not start a new one in
        // that case.
        if(UIWatchdog != null) {
            if(UIWatchdog.isAlive()){
                UIWatchdog.stopWatchdog();
                UIWatchdog.interrupt();
                UIWatchdog = null;
            }
        }

        super.onDestroy();
    }

    /**
     * Called when the user leaves on their own, for example with Home; besides releasing resources
     * and the watchdog, the main view is rebuilt with no timing data, so returning does not show
     * the earlier timing page.
     */
    @Override
    public void onUserLeaveHint (){
        super.onUserLeaveHint();
        releaseResources();

        if(UIWatchdog != null) {
            if(UIWatchdog.isAlive()){
                UIWatchdog.stopWatchdog();
                UIWatchdog.interrupt();
                UIWatchdog = null;
            }
        }

        prepareDBMainView(false, null);
    }

    /**
     * Leaving Bluetooth settings turns on auto connect, redoes the paired and Beam Trainer device
     * searches, and rebuilds the setup view; returningFromBTSettingsView stays true only while
     * this runs, so code called from here can tell it apart from a normal setup.
     */
    private void returnFromBTSettingsView(){
        returningFromBTSettingsView = true;
        BLUETOOTH_AUTO_CONNECT = true;
        setTitle("Beam Trainer"+ userNameSignedIn +"");
        releaseResources();
        // In demo mode the connection count is kept, so the demo keeps acting as connected.
        if(!demoModeActive) IxvoTraConnected = 0;
        bluetoothSettingsViewActive = false;
        // Cleared before searching so devices found in the earlier scan are not listed twice.
        devStatusList.clear();
        searchPairedBTDevices();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        searchIxvoTraDevices();
        btActiveTextView = setupLayout.btActiveTextView;
        // An activity that needs fewer than two devices gets the setup view for 12 devices; with 2
        // or more, the view matches the activity's device count. currentSelectedActivity must be
        // non null here.
        if(currentSelectedActivity.getDeviceCount() >= 2){
            prepareDBBTSetupView(currentSelectedActivity.getDeviceCount());
        } else {
            prepareDBBTSetupView(12);
        }
        returningFromBTSettingsView = false;
    }

    /**
     * Branches are checked in order and only the first match runs: timer view, Bluetooth settings,
     * activity types 3 and 4, the activity details layout, setup pages after the first, new
     * activity creation, results reached from the simple button, then the two press exit.
     */
    @Override
    public void onBackPressed() {
        // Leaving an activity needs a second back press within the timeout
        if(timerViewActive) {
            returnFromTimerView();
        } else if(bluetoothSettingsViewActive){
            returnFromBTSettingsView();
        }else if(null != currentSelectedActivity && 3 == currentSelectedActivity.getActivityType() && 2 != activityViewState){
            if((null != mainMenuSelectActivitySpinner) && (mainMenuSelectActivitySpinner.isShown())){
                activityViewState = 2;
                makeToast("Press back once more to exit current activity");
                exitTimeout = new backPressExitTimeoutThread(4000);
                exitTimeout.start();
            } else {
                prepareDBMainView(true, btTimingViewData);
            }
        } else if(null != currentSelectedActivity && 4 == currentSelectedActivity.getActivityType() && 2 != activityViewState){
            if((null != mainMenuSelectActivitySpinner) && (mainMenuSelectActivitySpinner.isShown())){
                activityViewState = 2;
                makeToast("Press back once more to exit current activity");
                exitTimeout = new backPressExitTimeoutThread(4000);
                exitTimeout.start();
            } else {
                prepareDBMainView(true, btTimingViewData);
            }
        } else if(layoutId == R.layout.db_activity_details_layout) {
            // Restores the spinner to the activity whose edit button opened the details, so
            // canceling leaves the old selection.
            mainMenuSelectActivitySpinner.setSelection(dbActivityEditBtnSelID);
            prepareDBMainView(true, btTimingViewData);
        } else if((btTimingViewPageNum > 1)){
            // In edit mode, checkIfActiveBtChangedInSetup handles leaving the setup so a changed
            // active device can be dealt with before the main view returns.
            if(setupViewInEditMode){
                checkIfActiveBtChangedInSetup();
            } else {
                prepareDBMainView(true, btTimingViewData);
            }
        } else if(dbCreatingNewActivity){
            dbCreatingNewActivity = false;
            prepareDBMainView(true, btTimingViewData);
        } else if(viewResultsFromSimpleButton){
            prepareDBMainView(true, btTimingViewData);
        } else if(activityViewState == 1){
            activityViewState = 2;
            makeToast("Press back once more to exit current activity");
            exitTimeout = new backPressExitTimeoutThread(4000);
            exitTimeout.start();
        } else if(activityViewState == 2){
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Puts every field back to its declared default, including statics that outlive this instance.
     * deviceTopologySerials must already be allocated, since Arrays.fill throws on a null array.
     */
    private void resetAllGlobalVariables(){
        BLUETOOTH_AUTO_CONNECT = false;
        TargetBTDeviceString = "None";
        TargetBTDeviceAddress = "";
        SAME_PACKET_IGNORE_WINDOW_MS = 700;
        LogTag = "MAIN_ACT";
        BTDEV_STATUS_CLEAR_REFRESH_MS = 1000;
        BTDEV_STATUS_CLEAR_TIMEOUT_MS = 10000;
        WorkspaceText = null;
        simpleDeviceIDText = null;
        simpleNamesText = null;
        simpleResultText = null;
        simpleSortedNamesText = null;
        simpleSortedTimesText = null;
        buttonTextViewSkip = null;
        buttonTextViewSelect = null;
        simpleNewSessionButton = null;
        simpleRepeatLastButton = null;
        simpleViewResultsButton = null;
        simpleDeviceStatusText = null;
        simpleSpeedText = null;
        devStatusListView = null;
        setupNickSpinner = null;
        setupNickEdit = null;
        setupNxSpinner = null;
        changeActiveBt = null;
        btActiveTextView = null;
        statusNickEdit = null;
        statusNickLabel = null;
        statusNickAssignButton = null;
        statusNickSpinner = null;
        btSettingsDevicesList = null;
        btSettingsSelectedText = null;
        btSettingsButton = null;
        timerViewText = null;
        gs_btReceiveLoggingEnabled = false;
        // Unlike most flags this one defaults to true, so times are saved in hundredths of a
        // second unless changed.
        gs_saveTimesIn1_100s = true;
        gs_beepOnDeviceTrigger = false;
        BTConnectThread = null;
        BTConnectedThread = null;
        exitTimeout = null;
        btdevStatusRTh = null;
        UIWatchdog = null;
        timerThr = null;
        recoveryTimerThread = null;
        Arrays.fill(loggingStatuses, "");
        Arrays.fill(loggingStatusesPrev, "");
        Arrays.fill(loggingStatusesPrePrev, "");
        currentEventString = "";
        oldDevice = 0;
        BTDevice = null;
        BTDeviceConnected = "None";
        BTDeviceConnectedAddress = "None";
        // Packet reception starts off after a reset and has to be turned on again before results
        // are taken in.
        disableReceptionOfPackets = true;
        functionalModeSimpleEnabled = false;
        functionalModeSimpleTeamEmpty = false;
        connectToFirstBTDeviceInRange = false;
        packetReceptionInProgress = false;
        IxvoTraConnected = 0;
        btDevStatusState = 0;
        connRetryCnt = 0;
        Arrays.fill(deviceTopologySerials, "");
        isDualSprintMode = false;
        firstDualSprintFinished = false;
        simpleMeasurementMode = false;
        simpleMeasurementModePrev = false;
        generalTimerEnabled = false;
        recoveryTimerEnabled = false;
        freezeReceptionOfResults = false;
        selectedNickIndex = 0;
        freeRunningTimerResult = 0;
        globalRunnersListIndex = 0;
        receivedResult = "";
        sortedNamesString = "";
        sortedTimesString = "";
        notFirstSession = false;
        // 0xFF (255) means no project type is selected.
        currentProjectType = 0xFF;
        timerViewActive = false;
        resultsViewActive = false;
        viewResultsFromSimpleButton = false;
        bluetoothSettingsViewActive = false;
        layoutId = 0;
        activityViewState = 0;
        btTimingViewPageNum = 1;
        metrics = null;
        mediaPlayer = null;
        deviceFromSimple = false;
        appStopped = false;
        prohibitAnyUIUpdates = false;
        blockNickEditOnTextChanged = false;
        blockDeviceSelectionChanged = false;
        audioFilePlaying = false;
        resetButtonFrozen = false;
        activation_type = 0;
        functionalMode = 0;
        g_UIWatchdogCounter = 0;
        pending_audio_cnt = 0;
        actExpireDateString = "";
        user_login_string = "";
        newSessionStarted = false;
        showTimeSinceLastAttempt = false;
        demoModeActive = false;
        returningFromBTSettingsView = false;
        currentFilledTeamId = "";
        startButtonActive = true;
        lastAttemptTimeStampForRecovery = 0;
        activeBTChangedOnSetupSelect = false;
        setStatusTextWhenChangingActiveBT = false;
        btActiveDeviceFound = false;
        startSimpleButtonActivated = false;
        startTestButtonActivated = false;
        choosingAthletesFromFileActive = false;
        resultTimeOverMaxValue = false;
        beepTestViewActive = false;
        photoFinishView = false;
        photoFinishViewBT = false;
        userNameSignedIn = "";
        selectionOfAthletesActive = false;
        mainMenuSelectActivitySpinner = null;
        mainMenuSelectTeamSpinner = null;
        mainMenuSelectDevArrangementSpinner = null;
        dbCreatingNewTeam = false;
        dbCreatingNewActivity = false;
        dbTeamEditBtnSelID = 0;
        dbActivityEditBtnSelID = 0;
        dbGateSetupEditBtnSelID = 0;
        dbDevArrToDBDialogActive = false;
        dbSelectedTeamSpinnerIndex = 0;
        dbSelectedActivitySpinnerIndex = 0;
        dbSelectedDevArrSpinnerIndex = 0;
        activityStatesNumber = 12;
        returningToMeasurementView = false;
        currentExpectedDeviceTrigger = 0;
        setupViewInEditMode = false;
        dbEditingTeam = false;
        dbTeamListNextButtonPressed = false;
        currentSelectedActivity = null;
        currentSelectedGateSetup = null;
        currentSelectedTeam = null;
        teamSelectionsToNewTeam = null;
        onTouchActive = false;
        nickAssigned = true;
        spinner1Time = 0.0;
        spinner2Time = 0.0;
        spinner3Time = 0.0;
        bleepLevelText = null;
        bleepLevelTextLarge = null;
        bleepLapsText = null;
        bleepLapsTextLarge = null;
        bleepDistanceText = null;
        bleepDistanceTextLarge = null;
        bleepSpeedText = null;
        bleepTimerText = null;
        bleepStartButton = null;
        bleepNextButton = null;
        bleepNamesList = null;
        bleepLevelEditText = null;
        bleepRateEditText = null;
        bleepLapEditText = null;
        bleepLevelTextLabel = null;
        bleepRateTextLabel = null;
        bleepLapTextLabel = null;
        bleepStartState = 0;
        bleepThr = null;
        bleepLevel = 1;
        bleepShuttle = 1;
        useBleepLevelFile = false;
        bleepTestLapLength = 20;
        bleepTestLapsToRest = 0;
        bleepDistance = 0;
        rest_off_time = 0;
        bleepRunnerSpinnerPos = 0;
        bleepTestsCnt = 0;
        beepTestSelectedNameIndex = 0;
        beep_script_filename = "";
        demo_counter = 0;
        demo_counter_1 = 0;
        DEMO_MODE = false;
        textSizeLarge1 = 0.0f;
        textSizeLarge2 = 0.0f;
        useCameraWithIxvoTra = true;
        cameraInitialized = false;
        image_refresh_cnt = 0;
        previewFrame = null;
        previewFramePic = null;
        screenWidth = 0;
        PIC_BUFF_ADVANCE = 3;
        currentFrameTime = 0;
        AthleticMode = false;
        currentImageIndex = 201;
        AthResultReceived = false;
        ImagesTakenCnt = 2;
        stopRecordingButtonActive = false;
        newSessionButton = null;
        mDetector = null;
        progressBar = null;
        ath_image_view = null;
        set_ref = null;
        reset_time = null;
        athleticTimer = null;
        DUMMY_INT = 5000;
        SeekBarModeImage = true;
        lastPicPointSelected = 0;
        ignoreSeekBar = false;
        cameraTimerIntMode = false;
        rgb_decode_thread = null;
        cameraTimerEnabled = false;
        currentTime = 0;
        averageFrameBrightness = 0.0d;
        lightSourceCheck = false;
        lightSourceCorrect = false;
        stopRecording = false;
        cameraBufferMode = false;
        noOperationOnPreview = false;
        timeReferenceSet = false;
        timeReferenceIndex = DUMMY_INT;
        cameraInterruptTime = 0;
        disableTimesEditing = false;
        photofinishRunLeft = true;
        distance_compensation = 0.0f;
        micRecTimeout = null;
        ADVANCED_PHOTOFINISH_VIEW = false;
        buttonTextSize = 0.0f;
        photoFinishTriggerSource = 0;
        buttonTriggerWaiting = false;
        simulatedSeekBarValue = 0;
        simulatedSeekBarValue1 = 0;
        screenWidthUniversal = 0;
        micRecorderStarted = false;
        singlePic = null;
        singlePicButton = null;
        singlePicText = null;
        // Derived values: mic_pic_size must be set, and integer division applies. For example, a
        // sample read size of 4096 and a width of 512 give 4096/512*2 = 16 samples per image
        // point; a height of 256 gives ceil(32768/128) = 256 as the norm. mic_pic_size.y below 2
        // divides by zero.
        mic_image_point_decim = micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE / mic_pic_size.x * 2;
        mic_image_norm = (int) Math.ceil(32768 / (mic_pic_size.y / 2));
        singlePicView = false;
        picVerticalPointerIndex = 0;
        picVerticalPointerIndex1 = 0;
        timeOfLastMicBufferReceived = 0;
        timeOfLastPic = 0;
        deltaOfLastPic = 0;
        sumOfPicTimes = 0;
        cntOfPicTimes = 0;
        micDelayCompensation = 0;
        micStartingZoom = 0;
        micEndingZoom = 0;
        micStartingZoom1 = 0;
        micEndingZoom1 = 0;
        BT_RECEIVE_LOGGING = false;
        fixedVideoDelayMS = 110;
        phFinishTime = null;
        phFinishleftPicture = null;
        phFinishlRightPicture = null;
        phFinishSetReference = null;
        phFinishLeftImage = null;
        phFinishRightImage = null;
        photoFinishResultsViewActive = false;
        phFinishLane1 = null;
        phFinishLane2 = null;
        phFinishLane3 = null;
        phFinishLane4 = null;
        phFinishLane5 = null;
        phFinishLane6 = null;
        phFinishLane7 = null;
        phFinishLane8 = null;
        mSensorManager = null;
        Accelerometer = null;
        accelTriggerEnabled = false;
        expectingCameraSettings = false;
        distanceLabel = null;
        distanceEditText = null;
    }

    // Drops the pending "press back once more" state after the timeout
    private class backPressExitTimeoutThread extends Thread {
        private long millisTimeout = 0;


        /**
         * millis is the window in milliseconds during which a second back press exits;
         * onBackPressed always passes 4000.
         */
        public backPressExitTimeoutThread(long millis) {
            millisTimeout = millis;
        }

        /**
         * Runs off the UI thread and writes activityViewState without synchronization, so the
         * reset from 2 back to 1 may race a back press handled at the same moment on the UI
         * thread.
         */
        @Override
        public void run() {
            try {
                Thread.sleep(millisTimeout);
            } catch (InterruptedException e) {
            }
            // Only a pending second press (state 2) is dropped back to 1; any other state set
            // meanwhile, such as a new view that changed activityViewState, is left untouched.
            if(2 == activityViewState){
                activityViewState = 1;
            }
            // Sets the interrupt flag on this thread just before run returns, so it has no effect
            // on any later wait.
            Thread.currentThread().interrupt();
        }
    }
}
