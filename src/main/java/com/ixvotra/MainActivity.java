package com.ixvotra;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MainActivity extends FragmentActivity implements
        dbButtonListArrayAdapter.ButtonListArrayAdapterCallback, SensorEventListener, Camera.PreviewCallback,
        ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,
        MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        View.OnClickListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback {
    private static final String SW_VER = "v1.3.0 (13.4.2015)";
    private static final boolean SHOW_AVG_FPS = false;
    private static final boolean USE_MIC_AUDIO_TRIGGER_SELECT = true;


    public static final String top_directory = "IxvoTra";
    public static final String bt_activities_dir = "activity_images";
    public static final String bt_activity_results_dir = "activity_results";
    public static final String bt_system_dir = "system";
    public static final String bt_working_dir = "working_folder";
    public static final String bt_error_log_dir = "error_logs";
    public static final String activation_filename = "activation.txt";
    public static final String workspace_filename = "workspace.txt";
    public static final String btdev_filename = "btdev.txt";
    public static final String results_file_suffix = ".csv";
    public static final String project_suffix = ".btp";
    public static final String script_file_suffix = ".bsc";
    /**
     * Marker characters used inside name and result strings. A name that contains one of these
     * characters would be read as a marker.
     */
    public static final String unique_char  = "?";
    public static final String limiter_char = "/";
    public static final String inclusions_char = "&";

    public static final boolean useSDCard = false;

    /**
     * Separator between columns in result files that end in results_file_suffix. A semicolon keeps
     * decimal commas in times from splitting columns.
     */
    public static final String CSVColumnSeparatorString = ";";

    private static final boolean BT_TIMEOUT_WATCHDOG_ENABLED = true;
    /**
     * Screen width limits in pixels used to sort a screen into a size class. They rise from MEDIUM
     * through NORMAL and LARGE to XLARGE.
     */
    private static final int LARGE_SCREEN_LIMIT = 640;
    private static final int NORMAL_SCREEN_LIMIT = 480;
    private static final int MEDIUM_SCREEN_LIMIT = 320;
    private static final int XLARGE_SCREEN_LIMIT = 720;
    private String sortedNamesString;
    private String sortedTimesString;
    /**
     * These SCREEN_* codes are a separate numbering from the *_SCREEN_SIZE constants below. For
     * example, SCREEN_LARGE is 4 while LARGE_SCREEN_SIZE is 3, so the two sets must not be mixed.
     */
    private static final int SCREEN_NORMAL = 3;
    private static final int SCREEN_MEDIUM = 2;
    private static final int SCREEN_SMALL = 1;
    private static final int SCREEN_LARGE = 4;
    private static final int SCREEN_XLARGE = 5;

    /**
     * Upper bound on Bluetooth connection retries, counted in connRetryCnt.
     */
    public static final int MAX_CONN_RETRIES = 3;
    /**
     * Upper bound on athlete name or nickname length, in characters.
     */
    public static final int MAX_NAMES_LENGTH = 16;

    /**
     * The Handler message codes below must stay distinct, because receivers tell messages apart by
     * the what value alone.
     */
    public static final int STATUS_MESSAGE = 4;
    public static final int CONNECTED_MESSAGE  = 1;
    public static final int RECEIVE_MESSAGE = 2;
    public static final int SEND_MESSAGE = 3;
    public static final int TIMER_MESSAGE = 6;
    public static final int CONNECTION_ERROR = 5;
    public static final int UI_WATCHDOG_ERROR = 10;
    public static final int BTDEV_STATUS_TIMEOUT_MESSAGE = 7;
    public static final int UI_WATCHDOG_INCREMENT = 9;
    public static final int BLEEP_SECOND_MESSAGE = 13;
    public static final int BLEEP_LEVEL_MESSAGE = 12;
    public static final int BLEEP_SHUTTLE_MESSAGE = 14;
    public static final int BLEEP_REST_ON_MESSAGE = 15;
    public static final int BLEEP_REST_OFF_MESSAGE = 16;
    public static final int MIC_BUFFER_MESSAGE = 17;
    public static final int MIC_BUFFER_MESSAGE_1 = 18;
    public static final int FRAME_REFRESH_MESSAGE = 19;
    public static final int RGB_DECODED_MESSAGE = 20;

    public static final int BTDEV_STATUS_UPDATE_MESSAGE = 11;
    public static final int MESSAGE_ERROR = 8;
    /**
     * Delay in milliseconds before the microphone buffer is stopped.
     */
    private static final long MIC_BUFF_STOP_DELAY_MS = 500;

    /**
     * The smallest byte count treated as a full Bluetooth stream. Shorter input is below the
     * packet size this class expects.
     */
    private static final int MIN_BT_BYTES_STREAM = 9;

    private static final int REQUEST_ENABLE_BT = 1;
    public static final int SMALL_SCREEN_SIZE = 1;
    public static final int NORMAL_SCREEN_SIZE = 2;
    public static final int XLARGE_SCREEN_SIZE = 4;
    public static final int LARGE_SCREEN_SIZE = 3;
    public static int deviceScreenSize;

    private static final int REQUEST_OPEN_ACTIVITY_DETAILS = 3;

    private static final int REQUEST_CHOOSE_FILE = 2;

    /**
     * Activity type codes. Each one must stay unique, and it must also differ from the
     * ACTIVITY_DESC_TYPE codes (5 to 7) where the two could share a field.
     */
    public static final int ACTIVITY_TYPE_GATES = 1;
    public static final int ACTIVITY_TYPE_BEEP = 2;
    public static final int ACTIVITY_TYPE_PHOTO = 3;
    public static final int ACTIVITY_TYPE_PHOTO_GATES = 4;

    /**
     * Sets the size of all three logging status arrays below, which keep the current, previous and
     * pre-previous snapshots.
     */
    private static final int NO_OF_LOG_STATUSES = 80;

    public static final int ACTIVITY_DESC_TYPE_IMAGE = 5;
    public static final int ACTIVITY_DESC_TYPE_TEXT = 6;
    public static final int ACTIVITY_DESC_TYPE_VIDEO = 7;

    public static String currentEventString = "";

    private static String LogTag = "MAIN_ACT";
    public static String[] string_names;
    private String BTDeviceConnected;
    private String BTDeviceConnectedAddress;
    private BluetoothDevice BTDevice;

    public static boolean BLUETOOTH_AUTO_CONNECT = false;
    private ArrayList<BluetoothDevice> btDeviceList;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * This is the standard Serial Port Profile UUID. RFCOMM sockets opened with it reach
     * serial-style Bluetooth modules without a custom service record.
     */
    public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Packets repeated within this many milliseconds are meant to be treated as one. The value is
     * public and not final, so other code can change it at run time.
     */
    public static int SAME_PACKET_IGNORE_WINDOW_MS = 700;

    private ListView btSettingsDevicesList;
    private TextView btActiveTextView;
    private TextView btSettingsSelectedText;
    private TextView timerViewText;
    private TextView WorkspaceText;
    private TextView simpleDeviceStatusText;
    private Spinner setupNickSpinner;
    private EditText setupNickEdit;
    private Spinner statusNickSpinner;

    private Button changeActiveBt;
    private Button buttonTextViewSelect;
    private Button buttonTextViewSkip;
    private TextView statusNickLabel;
    private EditText statusNickEdit;
    private Spinner setupNxSpinner;
    private Button statusNickAssignButton;
    public static String TargetBTDeviceString = "None";
    public static String TargetBTDeviceAddress = "";
    private ListView devStatusListView;
    private Button btSettingsButton;
    private Button simpleNewSessionButton;
    private Button simpleViewResultsButton;
    private Button simpleRepeatLastButton;
    private Button trigger1Button;
    private Button trigger2Button;
    private TextView simpleResultText;
    private TextView simpleNamesText;
    private TextView simpleDeviceIDText;
    private TextView simpleSortedNamesText;
    private TextView simpleSortedTimesText;
    private TextView simpleSpeedText;
    private List<String> athletesFromFileToDB;

    private int oldDevice = 0;
    private boolean gs_btReceiveLoggingEnabled;
    private boolean gs_saveTimesIn1_100s;
    private boolean gs_beepOnDeviceTrigger;
    private boolean activityTypeSprint40;
    private boolean activityShowTimeSinceLastAttempt;
    private boolean activityEnableTorsoDetection;
    private bluetoothConnectThread BTConnectThread;
    private boolean disableReceptionOfPackets;
    private boolean connectToFirstBTDeviceInRange;
    List<BluetoothDevice> pairedBTDevices = new ArrayList<BluetoothDevice>();
    private boolean packetReceptionInProgress;
    private int IxvoTraConnected;
    private int connRetryCnt;
    private boolean isDualSprintMode;
    private boolean firstDualSprintFinished;
    private boolean simpleMeasurementMode;
    private boolean simpleMeasurementModePrev;
    private boolean generalTimerEnabled;
    private int activityViewState;
    private boolean viewResultsFromSimpleButton;
    private boolean resultsViewActive;
    private boolean bluetoothSettingsViewActive;
    private boolean timerViewActive;
    private backPressExitTimeoutThread exitTimeout;
    private boolean freezeReceptionOfResults;
    private int selectedNickIndex;
    private int freeRunningTimerResult;
    private int globalRunnersListIndex;
    private int currentProjectType;
    private int btTimingViewPageNum;

    private btdevStatusResetThread btdevStatusRTh;
    private mainUIWatchdogThread UIWatchdog;
    private timerThread timerThr;

    /**
     * Holds the resolved directory and file paths. Every path starts as an empty string, so any
     * path used before it is resolved stays empty and does not fail on null.
     */
    public class classDirAndFilePaths {
        private String errorLogPath;
        private String activityResultsPath;
        private String activityImagesPath;
        private String chosenFilePath;
        private String systemDirPath;
        private String currentWorkingDirPath;

        public classDirAndFilePaths() {
            this.errorLogPath = "";
            this.activityResultsPath = "";
            this.activityImagesPath = "";
            this.chosenFilePath = "";
            this.systemDirPath = "";
            this.currentWorkingDirPath = "";
        }
    }



    private final boolean ENABLE_DEBUG_TOASTS;
    private final boolean USE_TRACE_DEBUG;

    private static final int FIXED_DISTANCE_IN_M = 60;

    private String[] string_names_bleep_list;


    private long rest_off_time;
    private int bleepRunnerSpinnerPos;
    DBsetupLayout setupLayout;
    /**
     * Project type codes start at 3. project_types has only three entries, so these codes are not
     * indexes into that array.
     */
    public static final int PRJ_TYPE_SINGLE_GATE = 3;
    public static final int PRJ_TYPE_DUAL_GATE = 4;
    public static final int PRJ_TYPE_DRILL_RANDOM = 5;
    public static final int PRJ_TYPE_DRILL_SINGLE = 6;
    public static final int PRJ_TYPE_DRILL_DUAL = 7;
    private final int MAX_DEVICE_COUNT;
    public static final String[] project_types = {"single timing gate", "dual timing gate", "drills"};
    public static final String[] drills = {"single gate shuffle", "dual gate shuffle"};

    private static final int bt_yellow  = Color.rgb(246, 236, 78);
    private static final int bt_silver = Color.rgb(218, 218, 218);
    public static final int bt_green = Color.rgb(54, 208, 32);
    public static final int bt_red = Color.rgb(255, 0, 0);
    private static bluetoothConnectedThread BTConnectedThread = null;
    private static DemoConnectedThread DemoConnectedThread1 = null;
    private List<String> singleRunnerTimes;
    public static final int FUNCTIONAL_MODE_SIMPLE = 21;
    public static final int FUNCTIONAL_MODE_ADVANCED = 22;
    /**
     * Row 0 holds internal activity identifiers and row 1 holds the matching display names. The
     * two rows must stay the same length and in the same order.
     */
    public static final String[][] simpleActivities = {{"DeMo_AcT00000001Dual_one","DeMo_AcT00000002Dual_two","DeMo_AcT00000003Triple_ABA"},
                    {"Single gate return"  ,"Dual gate sprint"  ,"1-2-1 test"}};


    /**
     * "01102062" appears twice in this list. A lookup that stops at the first match is not
     * affected by the repeat.
     */
    private static final String[] devicesOld = {"01102062", "41102051", "41102047", "41102061", "01102062", "41102063", "41102064", "41102066",
                                        "51102073", "11102074",
                                        "61102010", "03102010","61102012", "03102012", "61102011", "03102011", "61102014", "03102014",
                                        "51102012", "42102011", "42102012",
                                        "02102011", "02102012", "02102013",
                                        "61102013", "03102013"};
    private static final String[] advancedModeDevices = {};

    /**
     * These lists are static, so they live as long as the process rather than the Activity. They
     * are shared across Activity instances and survive when the Activity is recreated.
     */
    public static  List<TimesListOption>  globalRunnersList = new ArrayList<TimesListOption>();
    public static  List<TimesListOption>  globalEditRunnersList  = new ArrayList<TimesListOption>();
    public static  List<TimesListOption>  globalNewTeamRunnersList = new ArrayList<TimesListOption>();
    public static  List<TimesListOption>  globalRunnersSelectionsFromTeamList = new ArrayList<TimesListOption>();
    public static List<TeamParams> globalTeamList = new ArrayList<TeamParams>();
    public static boolean functionalModeSimpleEnabled = false;

    /**
     * The pass/fail time limit, in the same units as the stored result times.
     */
    public static int passFailBorderTime = 6000;
    private static boolean resultTimeOverMaxValue = false;
    private static final boolean test_disable_file_scanning = false;
    private static final boolean test_disable_all_packets   = false;
    public static String userNameSignedIn = "";

    private String actExpireDateString;
    private String user_login_string;
    private static final int PF_TRIG_BUTTON = 0;
    private static final int PF_TRIG_SHAKE = 1;
    private static final int PF_TRIG_LIGHT = 2;


    private int[] NamesInclusions;
    private int g_UIWatchdogCounter;

    public classDirAndFilePaths dirFilePaths;

    private int iCreatingActivityActivityType;
    EditText creatingActivityName;
    EditText creatingActivityDescr;
    EditText creatingActivityGateCount;
    EditText creatingActivityPassTimeET;
    TextView creatingActivityPassTimeTV;
    private ArrayList<String> activityCreationImagePaths;
    private int pending_audio_cnt;
    private int[] pending_audio_files;
    EditText creatingActivityMaxCount;
    Button creatingActivityBrowseImageButton;
    TextView creatingActivityGateCountTextView;
    Button creatingActivityOptionsButton;
    private String activityCreationImagePath;
    private String[] btTimingViewData;
    private String[] activityCreationViewData;
    /**
     * The three arrays share one length so that entry i lines up across the current, previous and
     * pre-previous snapshots.
     */
    private String[] loggingStatuses = new String[NO_OF_LOG_STATUSES];
    private String[] loggingStatusesPrev = new String[NO_OF_LOG_STATUSES];
    private String[] loggingStatusesPrePrev = new String[NO_OF_LOG_STATUSES];

    private static boolean useCameraWithIxvoTra = true;
    /**
     * Raw script resources bundled with the app, indexed by position. Adding a script means adding
     * an entry here.
     */
    private static final int[] script_resources = {R.raw.script_tst, R.raw.script_yoyo};

    private int layoutId;
    private DisplayMetrics metrics;
    private Point ScreenSize;
    private MediaPlayer mediaPlayer;
    private static int screenWidth = 0;
    private int previewWidth;
    private int previewHeight;
    private int layoutSizeMultiplier;
    private Button newSessionButton;
    private boolean notFirstSession;
    private boolean beepTestViewActive;
    private Button viewResultsPhotoButton;
    private final boolean BLEEP_TEST_LOGGING;
    private final int BLEEP_TEST_MAX_LEVEL;
    private List<bleepLevelData> bleepLevelList;
    private boolean useBleepLevelFile;
    private int bleepTestLapLength;
    private boolean photoFinishView;
    private boolean photoFinishViewBT;
    private int bleepTestLapsToRest;
    private int currentExpectedDeviceTrigger;
    private int bleepDistance;
    private int bleepTestsCnt;
    private int beepTestSelectedNameIndex;
    private boolean selectionOfAthletesActive;
    private boolean choosingAthletesFromFileActive;
    private String receivedResult;
    private String currentFilledTeamId;
    private DevArrangementParams currentSelectedGateSetup;
    private TeamParams currentSelectedTeam;
    private ActivityParams currentSelectedActivity;
    private int dbSelectedTeamSpinnerIndex;
    private int dbSelectedActivitySpinnerIndex;
    private int dbSelectedDevArrSpinnerIndex;
    private int demo_counter_1;
    private int demo_counter;
    private boolean DEMO_MODE;
    private String beep_script_filename;
    private Bitmap bitmap;
    private Bitmap bitmap_rotated;
    private static boolean stopRecordingButtonActive = false;
    private float[] previewImagesSize;
    private int[] selectedPoints;
    private int[] selectedPoints1;
    private int lastPicPointSelected;
    private int[] referenceOffset;
    /**
     * Number of camera frames kept for photo-finish review. It bounds pics_bytes and FrameTimes
     * together.
     */
    private static final int PIC_BUFF_SIZE = 200;
    private static int PIC_BUFF_ADVANCE = 3;
    private static final int SECOND_POINTER_DELAY = 180;
    private List<byte[]> pics_bytes;
    private long currentFrameTime;
    private long[] FrameTimes;
    private boolean beepTestAndPhotoFinishTeamEnabled;
    private boolean functionalModeSimpleTeamEmpty;
    private boolean startButtonActive;
    private boolean returningFromBTSettingsView;
    private ImageView ath_image_view;
    private Button set_ref;
    private Button reset_time;
    private TextView athleticTimer;
    private SeekBar ImagePointSeekBar;
    private boolean AthleticMode;
    private boolean AthResultReceived;
    private int currentImageIndex;
    private int ImagesTakenCnt;
    private ImageView previewFramePic;
    private FrameLayout previewFrame;
    private GestureDetectorCompat mDetector;
    private ProgressBar progressBar;
    private int[] argb8888_1;
    private int[] argb8888_2;
    private int image_refresh_cnt;
    private boolean cameraInitialized;
    Canvas canvas;
    Paint paint;
    private float textSizeLarge1;
    private float textSizeLarge2;
    private boolean showTimeSinceLastAttempt;
    private boolean audioFilePlaying;
    private final int MAX_SPINNER_ELEMENTS;
    private int activityStatesNumber;
    private int startMeasurementSound;
    private ArrayList<ActivityParams> ActivitiesList;
    ArrayList<DevArrangementParams> devArrList;
    private ArrayList<TeamParams> mainTeamList;
    private boolean setupViewInEditMode;
    private boolean dbEditingTeam;
    private boolean dbTeamListNextButtonPressed;
    private String[] dbTestGateSetupList;
    private TeamParams teamSelectionsToNewTeam;
    private boolean onTouchActive;
    private boolean nickAssigned;
    double spinner1Time;
    double spinner2Time;
    double spinner3Time;
    TextView bleepLevelTextLabel;
    TextView bleepRateTextLabel;
    TextView bleepLapTextLabel;
    TextView bleepLevelText;
    TextView bleepLevelTextLarge;
    TextView bleepLapsText;
    TextView bleepLapsTextLarge;
    TextView bleepDistanceText;
    TextView bleepDistanceTextLarge;
    TextView bleepSpeedText;
    TextView bleepTimerText;
    Button bleepStartButton;
    Button bleepNextButton;
    private int bleepStartState;
    EditText bleepRateEditText;
    EditText bleepLapEditText;
    EditText bleepLevelEditText;
    private beepThread bleepThr;
    private int bleepLevel;
    private int bleepShuttle;
    ListView bleepNamesList;

    Spinner mainMenuSelectActivitySpinner;
    Spinner mainMenuSelectTeamSpinner;
    Spinner mainMenuSelectDevArrangementSpinner;
    Button mainMenuSimpleModeStatusButton;
    TextView gateSetupHeaderTextView;
    private boolean dbCreatingNewTeam;
    private boolean dbCreatingNewActivity;
    private int dbTeamEditBtnSelID;
    private int dbActivityEditBtnSelID;
    private int dbGateSetupEditBtnSelID;
    private boolean dbDevArrToDBDialogActive;


    private boolean SeekBarModeImage;
    private Drawable seekBarColor;

    private SeekBar phFinishSeekBar;
    private Drawable phFinishSeekBarColor;

    private boolean ignoreSeekBar;

    private boolean cameraTimerIntMode;

    private long currentTime;
    private boolean[] selectedFromTeam;
    private boolean[] selectedToRemove;

    private boolean cameraTimerEnabled;

    private double averageFrameBrightness;
    private int[] lightCoordsAndSize;
    private boolean lightSourceCheck;
    private boolean stopRecording;
    private boolean lightSourceCorrect;

    private RGBDecodeThread rgb_decode_thread;
    private boolean noOperationOnPreview;
    private boolean timeReferenceSet;
    private int timeReferenceIndex;
    private boolean cameraBufferMode;
    private long cameraInterruptTime;
    private boolean disableTimesEditing;
    private boolean photofinishRunLeft;
    private float distance_compensation;
    private boolean deviceFromSimple;
    private static int DUMMY_INT = 5000;

    /**
     * A one-shot timer for double back-press exit handling. It runs once per back press.
     */
    private class backPressExitTimeoutThread extends Thread {
        private long millisTimeout = 0;

        /**
         * millis is passed straight to Thread.sleep, so a negative value throws
         * IllegalArgumentException inside run and the view state reset is skipped.
         */
        public backPressExitTimeoutThread(long millis)
        {
            this.millisTimeout = millis;
        }

        /**
         * Waits out the back-press timeout. An interrupt during the sleep just ends the wait
         * early, and the state reset below still runs.
         */
        public void run() {
            try {
                Thread.sleep(millisTimeout);
            } catch (InterruptedException e) {}

            // Only state 2 falls back to 1 when the timeout ends, and other view states are left
            // as they are. This write comes from a background thread and has no synchronization
            // with the UI thread.
            if (2 == activityViewState){
                    activityViewState = 1;
            }
            // The thread ends right after this, so setting the interrupt flag has no further
            // effect here.
            Thread.currentThread().interrupt();
        }
    }


    private static final int MODE_BT_GATES = 2;


    private int activation_type;

    private Handler demoModeHandler;
    private boolean demoModeActive;

    private boolean newSessionStarted;
    private boolean blockDeviceSelectionChanged;
    private String passFailCountString;
    private int functionalMode;
    private boolean appStopped;
    private boolean prohibitAnyUIUpdates;

    private int btDevStatusState;
    private List<devStatusListOption> devStatusList;
    private List<DeviceIDFilterOption> deviceIDFilterList;

    private static int BTDEV_STATUS_CLEAR_REFRESH_MS = 1000;
    private static int BTDEV_STATUS_CLEAR_TIMEOUT_MS = 10000;
    private timerThread recoveryTimerThread;
    private boolean recoveryTimerEnabled;
    private long lastAttemptTimeStampForRecovery;
    private boolean startSimpleButtonActivated;
    private boolean startTestButtonActivated;
    private boolean activeBTChangedOnSetupSelect;
    private boolean setStatusTextWhenChangingActiveBT;
    private boolean btActiveDeviceFound;

    private boolean blockNickEditOnTextChanged;
    private boolean resetButtonFrozen;

    private final int BT_PACKET_BUFFER_SIZE;
    private String[] btPacketsLogBuffer;

    private String[] deviceTopologySerials;

    boolean returningToMeasurementView;

    final Context context;


    private CameraPreview mPreview;
    private micThread micRecordingThread;
    Bitmap mic_bmp;

    // Decoding is done in the constructor; run() only interrupts the thread.
    private class RGBDecodeThread extends Thread {
        /**
         * Runs in the constructor, so the decode and the RGB_DECODED_MESSAGE post happen on the
         * thread that calls new, not on this thread. The result is written into the shared
         * argb8888_1 buffer, which must already be allocated and large enough for a w by h frame
         * before construction.
         */
        public RGBDecodeThread(byte[] bb, int w, int h){
            decodeYUV420SP(argb8888_1, bb, w, h, 255);
            // The handler is told only after argb8888_1 is fully filled, so a receiver of
            // RGB_DECODED_MESSAGE can read the whole frame. A second decode started before that
            // message is handled overwrites the same buffer.
            camThreadHandler.sendMessage(camThreadHandler.obtainMessage(RGB_DECODED_MESSAGE));
        }

        /**
         * Starting this thread does no decoding. It only sets its own interrupt flag and ends.
         */
        public void run(){
                Thread.currentThread().interrupt();
        }
    }

}
