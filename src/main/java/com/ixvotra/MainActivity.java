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
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.annotation.SuppressLint;
import java.util.Calendar;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import java.text.DateFormat;
import java.util.Date;
import android.widget.ArrayAdapter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.view.Display;
import android.view.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.io.InputStream;
import java.io.InputStreamReader;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;
import android.graphics.Matrix;
import android.hardware.SensorEvent;
import android.graphics.BitmapFactory;
import android.widget.Toast;
import android.content.ClipData;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import java.util.Set;
import java.io.BufferedWriter;
import java.io.FileWriter;
import android.bluetooth.BluetoothSocket;
import android.view.Menu;
import android.view.MenuItem;
import android.graphics.Rect;
import android.text.style.LineBackgroundSpan;
import android.text.style.ReplacementSpan;

/**
 * Single activity that hosts every view of the app and receives callbacks from Bluetooth threads,
 * sensors, the camera preview, media playback, gestures and dialogs; which view is showing is
 * tracked by flags such as timerViewActive, bluetoothSettingsViewActive, layoutId and
 * activityViewState rather than by separate activities.
 */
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

    private String sortedNamesString="";

    private String sortedTimesString="";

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

    /**
	 * "None" stands for no Bluetooth device connected; the address uses the same marker.
	 */
	private String BTDeviceConnected="None";

    private String BTDeviceConnectedAddress="None";

    private BluetoothDevice BTDevice;

    public static boolean BLUETOOTH_AUTO_CONNECT = false;

    private ArrayList<BluetoothDevice> btDeviceList=new ArrayList<BluetoothDevice>();

    private BluetoothAdapter mBluetoothAdapter=null;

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

    //BT Settings View
	private ListView btSettingsDevicesList=null;

    private TextView btActiveTextView=null;

    private TextView btSettingsSelectedText=null;

    private TextView timerViewText=null;

    private TextView WorkspaceText=null;

    private TextView simpleDeviceStatusText=null;

    private Spinner setupNickSpinner=null;

    private EditText setupNickEdit=null;

    private Spinner statusNickSpinner=null;

    private Button changeActiveBt=null;

    private Button buttonTextViewSelect=null;

    private Button buttonTextViewSkip=null;

    private TextView statusNickLabel=null;

    private EditText statusNickEdit=null;

    private Spinner setupNxSpinner=null;

    private Button statusNickAssignButton=null;

    public static String TargetBTDeviceString = "None";

    public static String TargetBTDeviceAddress = "";

    private ListView devStatusListView=null;

    private Button btSettingsButton=null;

    private Button simpleNewSessionButton=null;

    private Button simpleViewResultsButton=null;

    private Button simpleRepeatLastButton=null;

    private Button trigger1Button=null;

    private Button trigger2Button=null;

    private TextView simpleResultText=null;

    private TextView simpleNamesText=null;

    private TextView simpleDeviceIDText=null;

    private TextView simpleSortedNamesText=null;

    private TextView simpleSortedTimesText=null;

    private TextView simpleSpeedText=null;

    private List<String> athletesFromFileToDB;

    private int oldDevice = 0;

    //GLOBAL PARAMETERS
	private boolean gs_btReceiveLoggingEnabled=false;

    //BLUETOOTH RECEIVE LOGGING ENABLE FLAG
	private boolean gs_saveTimesIn1_100s=true;

    //TIME RECORDS IN 1/100 
	private boolean gs_beepOnDeviceTrigger=false;

    //is beep on any device trigger detected needed
	//ACTIVITY SPECIFIC PARAMETERS
	private boolean activityTypeSprint40=false;

    //TYPE OF ACTIVITY: SPRINT 20m or SPRINT 40m
	private boolean activityShowTimeSinceLastAttempt=false;

    //SHOW TIME SINCE PREVIOUS ATTEMPT STARTED ON LEFT FROM TIME FOR THE CURRENT ATTEMPT
	private boolean activityEnableTorsoDetection=true;

    //ENABLE TORSO DETECTION
	
	//BLUETOOTH RELATED PARAMETERS
	private bluetoothConnectThread BTConnectThread=null;

    private boolean disableReceptionOfPackets=true;

    private boolean connectToFirstBTDeviceInRange=false;

    List<BluetoothDevice> pairedBTDevices = new ArrayList<BluetoothDevice>();

    private boolean packetReceptionInProgress=false;

    private int IxvoTraConnected=0;

    private int connRetryCnt=0;

    private boolean isDualSprintMode=false;

    private boolean firstDualSprintFinished=false;

    private boolean simpleMeasurementMode=false;

    private boolean simpleMeasurementModePrev=false;

    private boolean generalTimerEnabled=false;

    private int activityViewState=0;

    private boolean viewResultsFromSimpleButton=false;

    private boolean resultsViewActive=false;

    private boolean bluetoothSettingsViewActive=false;

    //Misc
	private boolean timerViewActive=false;

    private backPressExitTimeoutThread exitTimeout=null;

    private boolean freezeReceptionOfResults=false;

    private int selectedNickIndex=0;

    private int freeRunningTimerResult=0;

    private int globalRunnersListIndex=0;

    /**
	 * 255 means no project type has been chosen yet.
	 */
	private int currentProjectType=255;

    private int btTimingViewPageNum=1;

    private btdevStatusResetThread btdevStatusRTh=null;

    private mainUIWatchdogThread UIWatchdog=null;

    private timerThread timerThr=null;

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

    private final boolean ENABLE_DEBUG_TOASTS=false;

    private final boolean USE_TRACE_DEBUG=false;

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

    /**
	 * Upper bound on devices in a topology; deviceTopologySerials is sized from it.
	 */
	private final int MAX_DEVICE_COUNT=12;

    public static final String[] project_types = {"single timing gate", "dual timing gate", "drills"};

    public static final String[] drills = {"single gate shuffle", "dual gate shuffle"};

    private static final int bt_yellow  = Color.rgb(246, 236, 78);

    private static final int bt_silver = Color.rgb(218, 218, 218);

    public static final int bt_green = Color.rgb(54, 208, 32);

    public static final int bt_red = Color.rgb(255, 0, 0);

    private static bluetoothConnectedThread BTConnectedThread = null;

    private static DemoConnectedThread DemoConnectedThread1 = null;

    private List<String> singleRunnerTimes=new ArrayList<String>();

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

    private String actExpireDateString="";

    private String user_login_string="";

    private static final int PF_TRIG_BUTTON = 0;

    private static final int PF_TRIG_SHAKE = 1;

    private static final int PF_TRIG_LIGHT = 2;

    private int[] NamesInclusions;

    private int g_UIWatchdogCounter=0;

    public classDirAndFilePaths dirFilePaths=new classDirAndFilePaths();

    private int iCreatingActivityActivityType;

    EditText creatingActivityName;

    EditText creatingActivityDescr;

    EditText creatingActivityGateCount;

    EditText creatingActivityPassTimeET;

    TextView creatingActivityPassTimeTV;

    private ArrayList<String> activityCreationImagePaths=new ArrayList<String>();

    private int pending_audio_cnt=0;

    /**
	 * Up to 10 queued audio resource ids, with pending_audio_cnt as the fill count.
	 */
	private int[] pending_audio_files=new int[10];

    EditText creatingActivityMaxCount;

    Button creatingActivityBrowseImageButton;

    TextView creatingActivityGateCountTextView;

    Button creatingActivityOptionsButton;

    private String activityCreationImagePath="";

    /**
	 * Page data for the Bluetooth timing view, 13 fields.
	 */
	private String[] btTimingViewData=new String[13];

    private String[] activityCreationViewData=new String[5];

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

    private int layoutId=0;

    private DisplayMetrics metrics=null;

    private Point ScreenSize=new Point();

    private MediaPlayer mediaPlayer=null;

    private static int screenWidth = 0;

    private int previewWidth;

    private int previewHeight;

    private int layoutSizeMultiplier;

    private Button newSessionButton;

    private boolean notFirstSession=false;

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

    private int currentExpectedDeviceTrigger = 0;

    private int bleepDistance;

    private int bleepTestsCnt;

    private int beepTestSelectedNameIndex;

    private boolean selectionOfAthletesActive;

    private boolean choosingAthletesFromFileActive;

    private String receivedResult="";

    private String currentFilledTeamId;

    private DevArrangementParams currentSelectedGateSetup;

    private TeamParams currentSelectedTeam;

    private 			  ActivityParams currentSelectedActivity = null;

    private int dbSelectedTeamSpinnerIndex;

    private int dbSelectedActivitySpinnerIndex;

    private int dbSelectedDevArrSpinnerIndex = 0;

    private int demo_counter_1;

    private int demo_counter;

    private boolean DEMO_MODE = false;

    private String beep_script_filename;

    private Bitmap bitmap;

    private Bitmap bitmap_rotated;

    private static boolean stopRecordingButtonActive = false;

    private float[] previewImagesSize;

    private int[] selectedPoints;

    private int[] selectedPoints1;

    private int lastPicPointSelected;

    private int referenceOffset[] = { DUMMY_INT, 0 };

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

    private boolean beepTestAndPhotoFinishTeamEnabled=true;

    private boolean functionalModeSimpleTeamEmpty=false;

    private boolean startButtonActive;

    private boolean returningFromBTSettingsView = false;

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

    private boolean showTimeSinceLastAttempt=false;

    private boolean audioFilePlaying=false;

    private final int MAX_SPINNER_ELEMENTS;

    private int activityStatesNumber;

    private int startMeasurementSound;

    private ArrayList<ActivityParams> ActivitiesList;

    ArrayList<DevArrangementParams> devArrList;

    private ArrayList<TeamParams> mainTeamList;

    private boolean setupViewInEditMode = false;

    private boolean dbEditingTeam;

    private boolean dbTeamListNextButtonPressed;

    private String[] dbTestGateSetupList;

    private TeamParams teamSelectionsToNewTeam;

    private boolean onTouchActive;

    private boolean nickAssigned;

    double spinner1Time=0.0;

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

    private boolean deviceFromSimple=false;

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

    private int activation_type=0;

    private Handler demoModeHandler=null;

    private boolean demoModeActive=false;

    private boolean newSessionStarted;

    private boolean blockDeviceSelectionChanged=false;

    private String passFailCountString="";

    private int functionalMode=0;

    private boolean appStopped=false;

    private boolean prohibitAnyUIUpdates=false;

    private int btDevStatusState=0;

    //TIME COLLECTED ON SINGLE RUNNER'S RUN
	private List<devStatusListOption> devStatusList=new ArrayList<devStatusListOption>();

    //DEVICE STATUSLIST
	private List<DeviceIDFilterOption> deviceIDFilterList=new ArrayList<DeviceIDFilterOption>();

    private static int BTDEV_STATUS_CLEAR_REFRESH_MS = 1000;

    private static int BTDEV_STATUS_CLEAR_TIMEOUT_MS = 10000;

    private timerThread recoveryTimerThread=null;

    private boolean recoveryTimerEnabled=false;

    private long lastAttemptTimeStampForRecovery;

    private boolean startSimpleButtonActivated;

    private boolean startTestButtonActivated;

    private boolean activeBTChangedOnSetupSelect = false;

    private boolean setStatusTextWhenChangingActiveBT;

    private boolean btActiveDeviceFound;

    private boolean blockNickEditOnTextChanged=false;

    private boolean resetButtonFrozen=false;

    private final int BT_PACKET_BUFFER_SIZE;

    private String[] btPacketsLogBuffer;

    /**
	 * One serial slot per possible device, indexed by position in the topology.
	 */
	private String [] deviceTopologySerials= new String[MAX_DEVICE_COUNT];

    boolean returningToMeasurementView = false;

    //FILTER FOR DETECTED DEVICES
	final Context context=this;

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

    //stops the microphone recording after a delay when the microphone is the trigger source
	private class micRecordStopDelayThread extends Thread
	{
		private long millisTimeout=0;
		
		public micRecordStopDelayThread(long millis)
		{
			millisTimeout=millis;
		}
		
		@Override
		public void run()
		{
			// An interrupt only ends the wait early; the stop check below still runs.
			try
			{
				Thread.sleep(millisTimeout);
			}
			catch (InterruptedException e)
			{
			}
			// The microphone is stopped only if it is still the trigger source when the delay
			// expires; if the source changed while sleeping, recording is left alone.
			if (photoFinishTriggerSource==0)
			{
				stopListenToMicrophone1(false);
			}
			// Sets the interrupt flag on this thread just before run returns, so nothing after
			// this line observes it.
			Thread.currentThread().interrupt();
		}
	}

    private micRecordStopDelayThread micRecTimeout=null;

    private boolean ADVANCED_PHOTOFINISH_VIEW=false;

    private float buttonTextSize=0;

    private int photoFinishTriggerSource=0;

    private boolean buttonTriggerWaiting=false;

    private int simulatedSeekBarValue=0;

    private int simulatedSeekBarValue1=0;

    private int screenWidthUniversal=0;

    private boolean micRecorderStarted=false;

    ImageView singlePic=null;

    Button singlePicButton=null;

    TextView singlePicText=null;

    Point mic_pic_size=new Point(1000,600);

    /**
	 * Samples taken from each audio buffer per horizontal image pixel, doubled; with a 1000 pixel
	 * wide image the buffer read size is divided by 1000 before the multiply, so integer division
	 * truncates first.
	 */
	int mic_image_point_decim=micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE/mic_pic_size.x*2;

    /**
	 * Scale that maps a signed 16-bit sample (up to 32768) onto half the image height, because the
	 * waveform is drawn around the vertical centre; with a height of 600 this is 32768/300, about
	 * 109. The division is already integer, so the ceil has nothing to round.
	 */
	int mic_image_norm=(int)Math.ceil(32768/(mic_pic_size.y/2));

    private boolean singlePicView=false;

    private int picVerticalPointerIndex=0;

    private int picVerticalPointerIndex1=0;

    private long timeOfLastMicBufferReceived=0;

    private long timeOfLastPic=0;

    private long deltaOfLastPic=0;

    private long sumOfPicTimes=0;

    private long cntOfPicTimes=0;

    private int micDelayCompensation=0;

    private int micStartingZoom=0;

    private int micEndingZoom=0;

    private int micStartingZoom1=0;

    private int micEndingZoom1=0;

    public boolean BT_RECEIVE_LOGGING=false;

    /**
	 * Fixed delay in milliseconds applied to video frame timing.
	 */
	private int fixedVideoDelayMS=110;

    private TextView phFinishTime=null;

    private ImageView phFinishleftPicture=null;

    private ImageView phFinishlRightPicture=null;

    private Button phFinishSetReference=null;

    private Button phFinishLeftImage=null;

    private Button phFinishRightImage=null;

    private boolean photoFinishResultsViewActive=false;

    private Button phFinishLane1=null;

    private Button phFinishLane2=null;

    private Button phFinishLane3=null;

    private Button phFinishLane4=null;

    private Button phFinishLane5=null;

    private Button phFinishLane6=null;

    private Button phFinishLane7=null;

    private Button phFinishLane8=null;

    //accelerometer trigger
	private SensorManager mSensorManager=null;

    private Sensor Accelerometer =null;

    private float[] gravity=new float[3];

    /**
	 * Threshold for the accelerometer trigger, in the same units as the gravity array values.
	 */
	private final int ACCEL_TRIG_THR=19;

    private boolean accelTriggerEnabled=false;

    //ATHLETIC MODE, PHOTOFINISH MODE
	
	private boolean expectingCameraSettings=false;

    private TextView distanceLabel=null;

    private EditText distanceEditText=null;

    Handler bleepThreadHandler;

    Handler camThreadHandler;

    Handler micThreadHandler;

    Handler mainUIWatchdogHandler;

    Handler timerHandler;

    Handler btdevTimeoutHandler;

    Handler connectThreadHandler;

    Handler connectedThreadHandler;

    public MainActivity() 
	{
		newSessionStarted=false;
		returningFromBTSettingsView=false;
		currentFilledTeamId="";
		startButtonActive=true;
		lastAttemptTimeStampForRecovery=0;
		activeBTChangedOnSetupSelect=false;
		setStatusTextWhenChangingActiveBT=false;
		btActiveDeviceFound=false;
		startSimpleButtonActivated=false;
		startTestButtonActivated=false;
		choosingAthletesFromFileActive=false;
		
		//global packet log
		BT_PACKET_BUFFER_SIZE=30;
		// Ring of the last 30 Bluetooth packets for logging; the size must be set on the line
		// above, before the array is allocated.
		btPacketsLogBuffer=new String[BT_PACKET_BUFFER_SIZE];
		
		//BEEP TEST VIEW VARIABLES
		beepTestViewActive=false;
		photoFinishView=false;
		photoFinishViewBT=false;
		selectionOfAthletesActive=false; //INDICATES THAT SELECTION NAMES LIST IS DISPLAYED FOR BEEPTEST
		MAX_SPINNER_ELEMENTS=10;
		mainMenuSelectActivitySpinner=null;
		mainMenuSelectTeamSpinner=null;
		mainMenuSelectDevArrangementSpinner=null;
		mainMenuSimpleModeStatusButton=null;
		gateSetupHeaderTextView=null;
		
		//SETUP VIEW NEW VARIABLES
		dbCreatingNewTeam=false;
		dbCreatingNewActivity=false;
		dbTeamEditBtnSelID=0;
		dbActivityEditBtnSelID=0;
		dbGateSetupEditBtnSelID=0;
		dbDevArrToDBDialogActive=false;
		dbSelectedTeamSpinnerIndex=0;
		dbSelectedActivitySpinnerIndex=0;
		dbSelectedDevArrSpinnerIndex=0;
		activityStatesNumber=12;
		returningToMeasurementView=false; //INDICATES RETURN TO MEASUREMENT STATE AFTER SETUP
		currentExpectedDeviceTrigger=0; // holds the expected device trigger for the current activity and gateSetup
		ActivitiesList=new ArrayList<>();
		devArrList=new ArrayList<>();
		mainTeamList=new ArrayList<>();
		setupViewInEditMode=false;
		dbEditingTeam=false;
		dbTeamListNextButtonPressed=false;
		// Display names for the gate setups; selections are made by position, so the order
		// matters.
		dbTestGateSetupList=new String[]{"single gate","dual gate","dual sprint","3 gates","Setup6","Setup7","Setup8","Setup9"};
		
		// DATABASE SELECTED ELEMENTS
		currentSelectedActivity=null;
		currentSelectedGateSetup=null;
		currentSelectedTeam=null;
		teamSelectionsToNewTeam=null;
		
		onTouchActive=false;
		nickAssigned=true;
		spinner2Time=0.0;
		spinner3Time=0.0;
		
		//NEW BEEP TEST VARIABLES AND ITEMS
		bleepLevelText=null;
		bleepLevelTextLarge=null;
		bleepLapsText=null;
		bleepLapsTextLarge=null;
		bleepDistanceText=null;
		bleepDistanceTextLarge=null;
		bleepSpeedText=null;
		bleepTimerText=null;
		bleepStartButton=null;
		bleepNextButton=null;
		bleepNamesList=null;
		bleepLevelEditText=null;
		bleepRateEditText=null;
		bleepLapEditText=null;
		bleepLevelTextLabel=null;
		bleepRateTextLabel=null;
		bleepLapTextLabel=null;
		bleepStartState=0;
		bleepThr=null;
		
		//BLEEP RELATED VARIABLES
		bleepLevel=1;
		bleepShuttle=1;
		BLEEP_TEST_LOGGING=false;
		BLEEP_TEST_MAX_LEVEL=23;
		bleepLevelList=new ArrayList<>();
		useBleepLevelFile=false;
		bleepTestLapLength=20; //SET TO 20m
		bleepTestLapsToRest=0;
		bleepDistance=0;
		rest_off_time=0;
		bleepRunnerSpinnerPos=0;
		bleepTestsCnt=0;
		beepTestSelectedNameIndex=0;
		beep_script_filename="";
		demo_counter=0;
		demo_counter_1=0;
		DEMO_MODE=false;
		startMeasurementSound=R.raw.buzz;
		textSizeLarge1=0;
		textSizeLarge2=0;
		
		//Camera 
		cameraInitialized=false;
		canvas=new Canvas();
		paint=new Paint();
		image_refresh_cnt=0;
		previewFrame=null;
		previewFramePic=null;
		pics_bytes=new ArrayList<>();
		currentFrameTime=0;
		// Holds the capture times for up to 200 preview frames.
		FrameTimes=new long[200];
		AthleticMode=false;
		// Starts at 201, one past the last slot of the 200-entry FrameTimes array, so no frame is
		// selected at the start.
		currentImageIndex=201;
		AthResultReceived=false;
		ImagesTakenCnt=2;
		newSessionButton=null;
		viewResultsPhotoButton=null;
		mDetector=null;
		progressBar=null;
		ath_image_view=null;
		set_ref=null;
		reset_time=null;
		athleticTimer=null;
		// Both selected-point slots start with their coordinates at the unset marker, so code can
		// tell a real point from "nothing chosen yet"; the third element starts at 0.
		selectedPoints=new int[]{DUMMY_INT,DUMMY_INT,0};
		selectedPoints1=new int[]{DUMMY_INT,DUMMY_INT,0};
		// The reference offset also starts unset, and no time reference has been taken yet.
		referenceOffset=new int[]{DUMMY_INT,DUMMY_INT};
		previewImagesSize=new float[2];
		SeekBarModeImage=true;
		lastPicPointSelected=0;
		ignoreSeekBar=false;
		cameraTimerIntMode=false;
		rgb_decode_thread=null;
		cameraTimerEnabled=false;
		currentTime=0;
		averageFrameBrightness=0.0;
		lightCoordsAndSize=new int[4];
		lightSourceCheck=false;
		lightSourceCorrect=false;
		stopRecording=false;
		cameraBufferMode=false;
		noOperationOnPreview=false;
		timeReferenceSet=false;
		// Index of the frame used as the time reference; holds the unset marker until a reference
		// is chosen.
		timeReferenceIndex=DUMMY_INT;
		cameraInterruptTime=0;
		disableTimesEditing=false;
		photofinishRunLeft=true;
		distance_compensation=0;
		
		// Each worker thread reports back through its own Handler. They are created in the
		// constructor, so on the thread that builds the activity, and each one routes its messages
		// to its own callback.
		bleepThreadHandler=new Handler(new bleepThreadHandlerCallback());
		camThreadHandler=new Handler(new camThreadHandlercallback());
		micThreadHandler=new Handler(new micThreadHandlerCallback());
		mainUIWatchdogHandler=new Handler(new mainUIWatchdogHandlerCallback());
		timerHandler=new Handler(new timerHandlerCallback());
		btdevTimeoutHandler=new Handler(new btdevTimeoutHandlercallback());
		connectThreadHandler=new Handler(new connectThreadHandlercallback());
		connectedThreadHandler=new Handler(new connectedThreadHandlercallback());
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		// resetAllGlobalVariables runs after the superclass onCreate and before any view is
		// prepared, so the menu is built from reset state.
		super.onCreate(savedInstanceState);
		resetAllGlobalVariables();
		prepareInitialMenuView();
		setTitle("Beam Trainer"+userNameSignedIn);
		// Lets the screen show over a non-secure keyguard, so timing can go on without unlocking
		// the phone.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// The watchdog is started with a 1000 ms period and posts to mainUIWatchdogHandler, which
		// was already created in the constructor.
		UIWatchdog=new mainUIWatchdogThread(1000L,mainUIWatchdogHandler);
		UIWatchdog.start();
		updateMainSpinnersTouchTime();
		
		
	}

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
            PIC_BUFF_ADVANCE = 30;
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

    /**
             * The placeholders use empty names and ids so that the ...Empty() checks report no
             * selection.
             */
            private void setCurrentSelectedItemsToSimple(){
            	currentSelectedTeam = new TeamParams("", "");
            	currentSelectedActivity = new ActivityParams("", "", 12, 12, 1, "", null);
            	currentSelectedGateSetup = new DevArrangementParams("", "", "");

            }

    private void updateMainSpinnersTouchTime(){
            	spinner1Time = System.currentTimeMillis();
            	spinner2Time = System.currentTimeMillis();
            	spinner3Time = System.currentTimeMillis();
            }

    private void updateCurrentSelectedActivity(String activityString){


            	//in simple mode a changed activity requires a new start
            	if (functionalModeSimpleEnabled && !activityString.equals(currentSelectedActivity.getName())){
            		setStartTestButton(true);
                	freezeReceptionOfResults(true);

            	}

                // If no activity has this name, the previous selection is kept as it was.
                for( int i = 0; i < ActivitiesList.size(); i++){
                	if (ActivitiesList.get(i).getName().equals(activityString)){
                		currentSelectedActivity = ActivitiesList.get(i);
                		mainMenuSelectActivitySpinner.startAnimation(blinkText(false));
                		break;
                	}
                }

                if (!currentSelectedActivityEmpty()){
                	// Activity type 1 needs a team, so the team spinner blinks while no team is
                	// chosen.
                	if (currentSelectedTeamEmpty() && currentSelectedActivity.getActivityType() == 1){
                		mainMenuSelectTeamSpinner.startAnimation(blinkText(true));
                	} else {
                		mainMenuSelectTeamSpinner.startAnimation(blinkText(false));
                	}
                }

                //so when new times array comes, showTimeSinceLastAttempt is updated now for the spinner selection
                showTimeSinceLastAttempt = currentSelectedActivity.isShowTimeSinceLastAttemptEnabled();


            	// The border time only changes for sprint-40 activities. Other activity types keep
            	// the last value.
            	if (currentSelectedActivity.isActivityTypeSprint40()){
            		try{
            			// Reads the first six characters of the activity id, drops every 'x' and
            			// parses the rest as the pass/fail limit. A shorter id throws
            			// StringIndexOutOfBoundsException, which this catch does not handle.
            			passFailBorderTime = Integer.parseInt((currentSelectedActivity.getId().substring(0, 6)).replaceAll("x",""));


            		} catch (NumberFormatException  ne){
            			// An id that does not parse gives a limit of 0, so every later time counts
            			// as a fail in updateLastAttemptTimeStamp.
            			passFailBorderTime = 0;
            		}
            	}


            }

    private void updateCurrentSelectedGateSetup(String gateSetupName){



            	for( int i = 0; i < devArrList.size(); i++){
                	if (devArrList.get(i).getName().equals(gateSetupName)){

                		//freeze reception if the setup changed
                		if (!devArrList.get(i).getName().equals(currentSelectedGateSetup.getName())){
                			setStartTestButton(true);
                			freezeReceptionOfResults(true);
                		}

                		currentSelectedGateSetup = devArrList.get(i);
                		break;
                	}
                }
            }

    private void updateCurrentSelectedTeam(String teamName){
            	for( int i = 0; i < mainTeamList.size(); i++){
                	if (mainTeamList.get(i).getName().equals(teamName)){
                		currentSelectedTeam = mainTeamList.get(i);
                		mainMenuSelectTeamSpinner.startAnimation(blinkText(false));
                		break;
                	}
                }

                if (!currentSelectedTeamEmpty()){
                	if (currentSelectedActivityEmpty()){
                		mainMenuSelectActivitySpinner.startAnimation(blinkText(true));
                	} else {
                		mainMenuSelectActivitySpinner.startAnimation(blinkText(false));
                	}
                }


            }

    /**
             * A team counts as empty only when both name and id are "", which is how
             * setCurrentSelectedItemsToSimple creates it.
             */
            private boolean currentSelectedTeamEmpty(){
            	if (currentSelectedTeam.getName().equals("") && currentSelectedTeam.getId().equals("")){
            		return true;
            	}

            	return false;
            }

    /**
             * An activity counts as empty only when both its name and id are "".
             */
            private boolean currentSelectedActivityEmpty(){
            	if (currentSelectedActivity.getName().equals("") && currentSelectedActivity.getId().equals("")){
            		return true;
            	}

            	return false;
            }

    private int getCurrentSelectedActivityIndex(List<String> testActivityList){
            	int elToSelect = 0;

            	if (currentSelectedActivity != null) {

            		// The default is index 2 when the list has at least two entries. With exactly
            		// two entries that index is out of range for the list, so a match in the loop
            		// is needed. If several names match, the last match wins.
            		if (testActivityList.size() >= 2){
            			elToSelect = 2;
            		}

            		for( int i = 0; i < testActivityList.size(); i++){
            			if (currentSelectedActivity.getName().equals(testActivityList.get(i))){
            				elToSelect = i;
            			}
            		}
            		return elToSelect;

            	}


            	return elToSelect;
            }

    private int getCurrentSelectedGateSetupIndex(List<String> testGateSetupList){
            	int elToSelect = 0;

            	if (currentSelectedGateSetup != null) {

            		if (testGateSetupList.size() >= 2){
            			elToSelect = 2;
            		}

            		for( int i = 0; i < testGateSetupList.size(); i++){
            			// An empty setup name never matches, so a blank setup falls back to the
            			// default index.
            			if (currentSelectedGateSetup.getName().equals(testGateSetupList.get(i)) && !currentSelectedGateSetup.getName().equals("")){
            				elToSelect = i;
            			}
            		}
            		return elToSelect;

            	}


            	return elToSelect;
            }

    private void showConfirmationDialog(String key, String confText){
			      DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
			      Bundle args = new Bundle();
			      args.putString(key, "Save changes to setup");
			      args.putString("confirmationText", confText);
			      nameChooseDialog.setCancelable(false);
			      nameChooseDialog.setArguments(args);
			      nameChooseDialog.show(getSupportFragmentManager(), "...");
			}

    /**
		     * Every flag that affects the layout of dbMainView is reset here, including turning
		     * off Bluetooth auto-connect.
		     */
		    private void resetSomeVariablesDBMainView(){      // put all of variables impacting on dbMainView layout

		    	AthleticMode = false;
		    	photoFinishViewBT = false;
		    	photoFinishView = false;
		    	beepTestViewActive = false;
		    	resetButtonFrozen = false;
		    	resultsViewActive = false;

		    	dbEditingTeam = false;
		    	dbCreatingNewTeam = false;
		    	dbCreatingNewActivity = false;
		    	dbDevArrToDBDialogActive = false;
		    	returningToMeasurementView = false;
		    	BLUETOOTH_AUTO_CONNECT = false;
		    	setupViewInEditMode = false;


		    }

    private void prepareView(int layoutId){

		    	if (R.layout.db_new_main_layout == layoutId){
		    		prepareDBMainView(true, btTimingViewData);

		    	} else if (R.layout.beep_test_layout == layoutId){
		    		prepareBeepTestView();

		    	}
		    }

    private void clearStatusTexts(boolean clearAll){
	    		if (clearAll){
	    			simpleDeviceIDText.setText("");
		    		simpleDeviceStatusText.setText("");

	    		} else {
	    			simpleDeviceIDText.setTextColor(Color.rgb(255,128,0));
	    			simpleDeviceIDText.setText("CONFIGURING...");
	    			simpleDeviceStatusText.setText("");
	    		}
	      	}

    private void setStatusTextsReadyAndWaiting(){
				// The status is only written while the view is shown and its window has focus.
				if (simpleDeviceIDText.isShown() && simpleDeviceIDText.hasWindowFocus()) {
		      		simpleDeviceIDText.setTextColor(bt_green);
		      		simpleDeviceIDText.setText("READY!");

		      		simpleDeviceStatusText.setTextColor(bt_green);
		      		simpleDeviceStatusText.setText("WAITING");
				}
	      	}

    private void checkIfActiveBtChangedInSetup(){
	   			// The stored active device is compared with "name, address". When no target is
	   			// chosen ("None"), the confirmation dialog is skipped.
	   			if ( !((currentSelectedGateSetup.getActiveDevice()).equals(TargetBTDeviceString+", "+TargetBTDeviceAddress))  && !(TargetBTDeviceString.equals("None"))){
					showConfirmationDialog("confirm_update_active_device", "Active device changed,\n     Apply changes?");
				} else {
					prepareDBMainView(true, btTimingViewData);
					returningToMeasurementView = true; // the new spinners' first selections keep the session
				}
	   		}

    private String getNicknameForDeviceName(String btDevice){
	    		String nick = "";
	    		try{
	    			// Only the digits of the device name are used to look up its nickname. If the
	    			// lookup fails, the name gets no nickname.
	    			nick = DBAgetDeviceNickFromDB(btDevice.replaceAll("\\D+",""));
	    		} catch (Exception e1){
	    			e1.printStackTrace();
	    		}
	    		if (!nick.equals("")){
	       			return "("+ nick +")";
	    		}
	       		return "";
	    	}

    private void updateLastAttemptTimeStamp(){


	      		//read times for athlete's group before starting new activity:
	      		String lastAttempt = "";
	          	try {
	              	DBAdapter dba = new DBAdapter(this);
	    	    	dba.open();
	    			//NOT ID from spinner, as it is not present at init stage!!!
					String[] actDefs = dba.getAllActivityDefinitionsForActivityId(currentSelectedActivity.getId());
					List<String> attemptsIds = dba.getMeasurementAttemptIdsForAthlete(globalRunnersList.get(globalRunnersListIndex), actDefs);
					// An empty attempt list makes this throw. The exception is caught, so
					// lastAttempt stays "" and the timestamp is reset to 0 below.
					lastAttempt = attemptsIds.get(attemptsIds.size() - 1);
					dba.close();
	          	} catch (Exception e) { e.printStackTrace();}



				// This compares references, not contents. It only works because the unchanged
				// value is the same "" literal assigned above.
				if (lastAttempt != ""){
					try {
						// On a parse failure the previous timestamp is kept and is not reset to 0.
						lastAttemptTimeStampForRecovery = Long.parseLong(lastAttempt);
					} catch (NumberFormatException fe){
						D.appendlog("NumberFormatException - lastAttempt", "updateLastAttemptTimeStamp");
						fe.printStackTrace();
					}

				} else {
					lastAttemptTimeStampForRecovery = 0;
				}


				try{
					passFailCountString = "";

						if (currentSelectedActivity.isActivityTypeSprint40()){

							DBAdapter dba = new DBAdapter(this);
							dba.open();
							//count passes and fails for the athlete in the current event and activity
	                		Cursor mCursor = dba.getAllTimesForAthleteIdAndEventAndActivityId(globalRunnersList.get(globalRunnersListIndex).getAthleteId(), currentEventString, currentSelectedActivity.getId(), currentSelectedActivity.getDeviceCount() - 1);
	                		if (mCursor.moveToFirst()){

	                			int pass = 0;
	                			int fail = 0;

	                			do {
	                				// The stored Content value is multiplied by 10 before it is
	                				// compared with passFailBorderTime. For example, Content "580"
	                				// gives 5800, which passes a 6000 limit, and "610" gives 6100,
	                				// which fails. A time exactly equal to the limit counts as a
	                				// pass.
	                				if (Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("Content"))) * 10 > passFailBorderTime){
	                					fail++;
	                				} else {
	                					pass++;
	                				}
	                			} while (mCursor.moveToNext());
	                			// This is only set when at least one time row exists. With no rows
	                			// it stays at the empty string set above.
	                			passFailCountString = "P "+pass+"/F "+fail+", ";
	                		}
	                		dba.close();
	                	}
				} catch (Exception e){e.printStackTrace();}


	      	}

    private void freezeReceptionOfResults(boolean freeze){

	    		if (freeze){
	    				// The speed text is cleared only in mode 2 with no timer view and while UI
	    				// updates are allowed. The freeze flag is set in every case.
	    				if (functionalMode == 2 && !generalTimerEnabled && !timerViewActive && !prohibitAnyUIUpdates){


	    					if (simpleSpeedText != null && simpleSpeedText.isShown() && simpleSpeedText.hasWindowFocus()) {

	    						simpleSpeedText.setText("");
	    					}
	    				}

	    				freezeReceptionOfResults = true;

	    		} else {
	    			freezeReceptionOfResults = false;
	    		}
	    	}

    private void setStartTestButton(boolean set){

	      		if (simpleResultText != null){
		      		if ( set ){
		      				startButtonActive = true;
			                simpleResultText.setText(" Begin ");
			                simpleResultText.setTextColor(Color.rgb(0, 0, 0));

			                simpleResultText.setBackgroundResource(R.drawable.button_yellow_str);

			                if (simpleDeviceStatusText != null && simpleDeviceStatusText.isShown() && simpleDeviceStatusText.hasWindowFocus()) {
			                	simpleDeviceStatusText.setText("");
			                }

		      		} else {
		      				startButtonActive = false;
		      				simpleResultText.setText("00 : 00 : 00");

			                simpleResultText.setTextColor(bt_yellow);

			                simpleResultText.setBackgroundResource(R.drawable.timer_reset_button);

			                	// The trigger status text is only reset for device status state 2
			                	// outside simple mode.
			                	if (2==btDevStatusState && !functionalModeSimpleEnabled){
			                		changeTriggerStatusText(false);
			                	}


		      		}

	      		}
	    	}

    private void startSimpleMeasurement(){
	    		setStartTestButton(false);

				// This connects only when an active device was found and nothing is connected yet.
				// Otherwise reception is still unfrozen, because the setup may have changed
				// without a new connection.
				if (btActiveDeviceFound && BTDeviceConnected.equals("None")){
					freezeReceptionOfResults(false);
					setDeviceStatusText(0);
					try {
		    			BTConnect();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
	    		} else {
	    			freezeReceptionOfResults(false);  //if setup changed without connecting - results should be allowed

	    			if (activeBTChangedOnSetupSelect){
	    				makeToast("bluetooth device already connected");
	    			} else {
	    				changeTriggerStatusText(false);
	    			}
	    		}
	    		// The flag is cleared after each start, so the "already connected" toast appears
	    		// at most once per setup change.
	    		activeBTChangedOnSetupSelect = false;
				if (currentSelectedActivity != null){
		            if ( (currentSelectedActivity.getActivityType() == 4)){
		                	if (newSessionButton != null && newSessionButton.isShown() && newSessionButton.hasWindowFocus()) {
		                		newSessionButton.setText("NEW SESSION");
		                	}

		                }
				}
	    	}

    private void clearActivityOptions(){
	       		activityTypeSprint40 = false;
	       		activityShowTimeSinceLastAttempt = false;
	       		activityEnableTorsoDetection = true;
	    	}

    private void prepareDemoMode(){
	    		// Demo mode is refused for activity types 2, 3 and 4.
	    		if (!(currentSelectedActivity.getActivityType() == 3 || currentSelectedActivity.getActivityType() == 4 || currentSelectedActivity.getActivityType() == 2)){
	    			// Resources are released and simple mode is left before the demo thread
	    			// starts, because the demo needs the full main view.
	    			releaseResources();

	    			if (functionalModeSimpleEnabled){
	    				functionalModeSimpleEnabled = false;
	    				prepareDBMainView(true, btTimingViewData);
	    			}

		    		demoModeActive = true;
		    		IxvoTraConnected = 2;

		    		//clear the device topology unless the demo device is the active one
	    			if (currentSelectedGateSetup != null && !currentSelectedGateSetup.getActiveDevice().equals("00000001")){
    					Arrays.fill(deviceTopologySerials, "");
    					devStatusList.clear();
		    		}


	    			DemoConnectedThread1 = new DemoConnectedThread(connectedThreadHandler);
	    			DemoConnectedThread1.start();

	    			try{
	    				trigger1Button.setVisibility(View.VISIBLE);
		    			trigger2Button.setVisibility(View.VISIBLE);
		    			// The spinners are moved to index 2 only when both spinners have more than
		    			// one entry.
		    			if (mainMenuSelectTeamSpinner.getCount() > 1 && mainMenuSelectActivitySpinner.getCount() > 1){
		                    DBAfillTeamListFromDB(2, true);
		                    DBAfillActivityListFromDB(2, true);
		                    mainMenuSelectTeamSpinner.setSelection(2);
		                    mainMenuSelectActivitySpinner.setSelection(2);
		    			}

		    			DBAfillDevArrangementListFromDB(2, true);
	    			}catch (Exception e){
	    				D.appendlog("error setting buttons and spinners", "prepareDemoMode");
	    				e.printStackTrace();
	    			}



	   		   	} else {
	   		   		makeToast("Demo mode is only avaliable in BT Gates mode");
	   		   	}
	    	}

    private SpannableStringBuilder setElipsizedSortedNamesText(String text){
	    		SpannableStringBuilder textspan = new SpannableStringBuilder(text);
	    		// Each non-empty line becomes a separate match, so every line gets its own
	    		// ellipsize span. Empty lines are skipped.
	    		Pattern pattern = Pattern.compile( "^.+?$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	    	    Matcher matcher = pattern.matcher(textspan);
	    	    while (matcher.find()) {
	    	        textspan.setSpan(new EllipsizeLineSpan(), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	    }

	    		return textspan;
	    	}

    //reads the first ';'-separated field of each line
	        private ArrayList<String> readAthletesFromFile(String filePath){

	        	ArrayList<String> namesList = new ArrayList<String>();
	        	String line;

	        	try{
	        		File f1 = new File(filePath);
	        		FileReader fr = new FileReader(f1);
	        		BufferedReader br = new BufferedReader(fr);

	        		while ((line = br.readLine()) != null) {
	        			// Only the text before the first ';' is kept. A line with no ';' is kept
	        			// whole.
	        			namesList.add(line.split(";")[0]);
	        		}

	        		// If a read fails, these closes are skipped and the names read so far are
	        		// returned.
	        		fr.close();
	        		br.close();

	        	} catch (Exception m){
	        		Log.e("file reading error", "file reading error");
	        	}


	        	return namesList;
	        }

    // saves each imported athlete and groups them into a new team

	        private String saveAthletesFromFileToDBTempTeam(String teamName){


	        	String newTeamId = "";
	        	// Array positions match athletesFromFileToDB, so the athlete ids are linked to the
	        	// group in file order.
	        	String [] newTeamAthletes = new String[athletesFromFileToDB.size()];

	        	try{
	        		DBAdapter dba = new DBAdapter(this);
	                dba.open();

	        	for (int i=0; i < athletesFromFileToDB.size(); i++){
	        		String firstName = "";
	        		String lastName = "";

	        		// The first word becomes the first name. The remaining words are joined with
	        		// no separator, so "Ann Lee Ray" gives the last name "LeeRay".
	        		String[] splittedInput = athletesFromFileToDB.get(i).split(" ");

	        		firstName = splittedInput[0];
	        		if (splittedInput.length > 1) {
	        			for (int j=1; j < splittedInput.length; j++){
	        				lastName += splittedInput[j];
	        			}

	        		}

	        		newTeamAthletes[i] = dba.saveAthleteFromAndroid(firstName, lastName, "1999-01-01");
	        	}

	        	// The group is created only after every athlete has been saved. If any save
	        	// throws, no group is created and "" is returned.
	        	newTeamId = dba.saveNewGroupFromAndroid(teamName, "BTTrener");


	        	for (int i=0; i<newTeamAthletes.length; i++){
	        		dba.saveAthletesToNewGroupFromAndroid(newTeamId, newTeamAthletes[i]);
	        	}



	        	dba.close();


	        	return newTeamId;

	        	} catch (Exception e){
	    			e.printStackTrace();
	    		}

	        	return newTeamId;

	        }

    private String[] getAthleteNamesFromDb(){
	        	String[] names = new String[0];

	        	try{
	        		DBAdapter dba = new DBAdapter(this);
	                dba.open();
	        		names = dba.getAllAthleteNames();

	        		dba.close();
				} catch (Exception e){
					e.printStackTrace();
				}

	    		return  names;
	        }

    private void DBAshowTeamSelDialog(){

	    		// The list is rebuilt each time, with the "All athletes" pseudo-team always at
	    		// index 0 ahead of the real teams.
	    		globalTeamList.removeAll(globalTeamList);
	    		globalTeamList.add(new TeamParams("All athletes","alLathleTesiDstringheRe"));

	    		for (int i=0; i < mainTeamList.size(); i++){
	    			globalTeamList.add(mainTeamList.get(i));
	    		}



	    		DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
				Bundle args = new Bundle();

				args.putInt("team_cnt", globalTeamList.size());

				// The names stay in the same order as globalTeamList, so a position chosen in the
				// dialog indexes that list.
				String[] string_teams = new String[globalTeamList.size()];
				for (int i=0; i < globalTeamList.size(); i++){
					string_teams[i] = globalTeamList.get(i).getName();

				}




				args.putInt("db_team_list", 0);
	            args.putString("result","");
				args.putInt("chb_mode", 0);
				args.putStringArray("string_team_names",string_teams);

				nameChooseDialog.setCancelable(true);
				nameChooseDialog.setArguments(args);
				nameChooseDialog.show(getSupportFragmentManager(),"Select...");

	    	}

    /**
 * An empty teamId means the current team. Otherwise teamSelectionsToNewTeam is the source. With
 * loadingFromCSV the database is not read and ten placeholder runners are listed instead.
 */
private void DBAshowNameSelDialog(boolean newTeamCreation,String teamId,boolean loadingFromCSV)
{
	// Both lists are cleared first so each dialog shows only this call's athletes.
	globalRunnersList.removeAll(globalRunnersList);
	currentFilledTeamId = "";

	globalEditRunnersList.removeAll(globalEditRunnersList);

	//Fill the list from database
	if(!loadingFromCSV)
	{
		DBAdapter db = new DBAdapter(getApplicationContext());
		
		try 
		{
			db.open();

			if(newTeamCreation==false)
			{
				Cursor mCursor;
				if(teamId.equals(""))
					mCursor = db.getAllAthletesInGroup(currentSelectedTeam.getId());
				else
				{
					// This id stands for all enabled athletes rather than a real group, so every
					// athlete is listed and preselected.
					if(teamSelectionsToNewTeam.getId().equals("alLathleTesiDstringheRe"))
					{
						mCursor = db.getAllEnabledAthletes();
					}
					else
					{
						mCursor = db.getAllAthletesInGroup(teamSelectionsToNewTeam.getId());
					}
				}
				boolean foundData;
				// An empty cursor leaves both lists empty, and the dialog then opens with zero
				// names.
				if (mCursor.moveToFirst())
					do {
						if(teamId.equals(""))
				        {	
							foundData = db.isAthleteInTeamSelected(mCursor.getString(mCursor.getColumnIndex("Athlete")), currentSelectedTeam.getId() );
				        }
				        else
				        {	
				        	if(teamSelectionsToNewTeam.getId().equals("alLathleTesiDstringheRe"))
							{
				        		foundData = true;
							}
							else
							{
								foundData = db.isAthleteInTeamSelected(mCursor.getString(mCursor.getColumnIndex("Athlete")), teamSelectionsToNewTeam.getId() );
							}
				        }

						globalRunnersList.add(new TimesListOption(
								0,
								db.getAthleteNameAndSurnameFromAthleteId(mCursor.getString(mCursor.getColumnIndex("Athlete"))),
								"", foundData, 
								mCursor.getString(mCursor.getColumnIndex("Athlete"))));

				        globalEditRunnersList.add(new TimesListOption(
								0,
								db.getAthleteNameAndSurnameFromAthleteId(mCursor.getString(mCursor.getColumnIndex("Athlete"))),
								"", foundData, 
								mCursor.getString(mCursor.getColumnIndex("Athlete"))));
					} while (mCursor.moveToNext());


			}
			else
			{
				fillAllAthletesForNewTeam();
			}
			// If any call above throws, close is skipped and the lists keep whatever was added
			// before the exception.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}else
	{
		for (int i = 0; i < 10; i++)
		{
			globalRunnersList.add(new TimesListOption(0, "csvrunner", "", true , "athlete"));
			globalEditRunnersList.add(new TimesListOption(0, "csvrunner", "", true ,"athlete"));
		}

	}
	
	
	DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
	Bundle b = new Bundle();
	// inclusions runs parallel to string_names. Entry i is 1 when runner i is preselected,
	// otherwise 0.
	int[] inclusions= new int[globalRunnersList.size()];
	b.putInt("names_cnt", globalRunnersList.size());
	int counterLCalc=0;

	
    //fill the string names array
	String[] string_times = new String[globalRunnersList.size()];
	for (int i = 0; i < globalRunnersList.size(); i++)
		{
			string_times[i] =  globalRunnersList.get(i).getName();
			if(globalRunnersList.get(i).isSelected())
			{
				inclusions[counterLCalc]=1;
			}
			else
			{
				inclusions[counterLCalc]=0;
			}
			counterLCalc++;
		}

	  
	if(newTeamCreation==false)
	{// for standard team selection
		b.putInt("db_names_list", 0);
		// select_from_team and team_name are only set when picking from a team other than the
		// active one. The current team instead passes its name and id.
		if(!teamId.equals(""))
		{// for selecting another team than active
			b.putInt("select_from_team", 1);
			if(loadingFromCSV)
			{
				b.putString("team_name", "csv file");	
			}
			else
			{
				
				b.putString("team_name", teamSelectionsToNewTeam.getName());				
			}
		}
		else
		{	// FOR SELECTING THE CURRENT TEAM
			b.putString("team_name", currentSelectedTeam.getName());
			b.putString("team_id", currentSelectedTeam.getId());
		}
	}
	else
	{
		b.putInt("db_new_team_creation", 1);
	}

		if(currentSelectedTeam !=null)
		{
			b.putString("current_selected_team_id", currentSelectedTeam.getId());
			b.putString("current_selected_team_name", currentSelectedTeam.getName());
		}
		else
		{
			// "0" is passed when no team is selected, so the dialog always receives a
			// current_selected_team_id.
			b.putString("current_selected_team_id", "0");
		}
		b.putString("result", "");
		b.putInt("chb_mode", 1);
		b.putIntArray("inclusions", inclusions);
		b.putInt("set_ref", 0);
		
		b.putStringArray("string_names", string_times);

		
		nameChooseDialog.setCancelable(true);
		nameChooseDialog.setArguments(b);
		nameChooseDialog.show(getSupportFragmentManager(), "Select...");
}

    /**
 * The new group is created first so its id exists before athletes are linked to it. Linking uses
 * NamesInclusions as indices into globalNewTeamRunnersList, which must already be filled.
 */
private void DBACreateNewTeam(String newTeamWithName)
{
	globalEditRunnersList.removeAll(globalEditRunnersList);
	DBAdapter db = new DBAdapter(getApplicationContext());
    db.open();
    
	Cursor mCursor = db.getAllEnabledAthletes();
	boolean foundData;
	if (mCursor.moveToFirst())
		do {
		foundData=false;
		
        globalEditRunnersList.add(new TimesListOption(
								0, 								
								mCursor.getString(mCursor.getColumnIndex("FirstName"))+" "+mCursor.getString(mCursor.getColumnIndex("LastName")),
								"", foundData,
								mCursor.getString(mCursor.getColumnIndex("Athlete"))));
		} while (mCursor.moveToNext());
	
	
    db.close();
	
	String sGroupp;
	sGroupp = DBAAddNewTeamToList(newTeamWithName);
    
    try 
    {
	            DBAdapter dba = new DBAdapter(this);
	            dba.open();
	            
	            for (int i = 0; i < NamesInclusions.length; i++)
	            {
	            	// Each included runner is marked selected and then saved to the group. An
	            	// index outside the list throws, and the catch stops the loop partway.
	            	globalNewTeamRunnersList.get(NamesInclusions[i]).setSelection(true);
	            	dba.saveAthletesToNewGroupFromAndroid(sGroupp, globalNewTeamRunnersList.get(NamesInclusions[i]).getAthleteId());
	            }

	            dba.close();
	}
    catch (Exception e) 
    {
		e.printStackTrace();
	}
	makeToast("team "+newTeamWithName+" created!");
}

    /**
 * The team spinner is refilled with the new team included. An empty string is returned if saving
 * the group throws.
 */
private String DBAAddNewTeamToList(String newTeamWithName)
{
	String sGroupp="";
	 try 
     {
             DBAdapter dba = new DBAdapter(this);
             dba.open();
             sGroupp = dba.saveNewGroupFromAndroid(newTeamWithName, "BTTrener");
             dba.close();
	}
 	catch (Exception e) 
 	{
		e.printStackTrace();
	}
	 DBAfillTeamListFromDB(2,true);
	 return sGroupp;
}

    /**
 * The spinner list begins with two blank entries, so team i of mainTeamList sits at spinner
 * position i + 2. selectionIndexAfterFill is not read.
 */
public void DBAfillTeamListFromDB(int selectionIndexAfterFill,boolean justUpdatedList)
{	
	
	ArrayList<String> testTeamList = new ArrayList<String>();  	

	String name;
 	mainTeamList.clear();
 	try 
 	{
 		DBAdapter dba = new DBAdapter(this);
 		dba.open();
 		Cursor mCursor = dba.getAllEnabledGroups();

 		if (mCursor.moveToFirst())
 			do 
 			{
 				name = mCursor.getString(mCursor.getColumnIndex("GroupName"));
 				mainTeamList.add(new TeamParams(name,mCursor.getString(mCursor.getColumnIndex("Groupp"))));

 			}
 			while (mCursor.moveToNext());

 		dba.close();
 	}catch (Exception e) 
 	{
 		D.appendlog("error reading from database","DBAfillTeamListFromDB");
 		e.printStackTrace();
 	}
 	// An empty result is replaced by one blank team so later code can always read element 0.
 	if(mainTeamList.size()<1)
 	{	do
 		mainTeamList.add(new TeamParams("",""));
 		while(mainTeamList.size()!=1 && mainTeamList.size()<=1);
 	}
 	
 	// In simple mode only the demo team is offered. If it is missing, it is enabled in the
 	// database, and it appears on the next fill.
 	if(functionalModeSimpleEnabled)
 	{
 		for (int i = 0; i < mainTeamList.size(); i++)
 		{
 			if(mainTeamList.get(i).getId().equals("DeMo_TeAm0000000100000002"))
 			{
 				testTeamList.add(mainTeamList.get(i).getName());
 			}
 		}
 		if(testTeamList.size()<1)
 		{
             try 
             {
        		 DBAdapter dba = new DBAdapter(this);
            	 dba.open();
            	 dba.enableSimpleTeam();
        		 dba.close();
 	        }catch (Exception e) {
 			e.printStackTrace();
 		}
 		}
 		
 	}else
	{
 		testTeamList.add("");
		testTeamList.add("");
		// After an update the visible list is capped at ten teams plus "...". For example, 12
		// teams give 2 + 10 + 1 = 13 entries.
		if(justUpdatedList==true && mainTeamList.size() > 10)
		{
			for (int i = 0; i < 10; i++)
			{
				testTeamList.add(mainTeamList.get(0+i).getName());
			}
			testTeamList.add("...");	
		}
		else
		{
			for (int i = 0; i < mainTeamList.size(); i++)
			{
				testTeamList.add(mainTeamList.get(i).getName());	
			}
		}
	}

 	dbButtonListArrayAdapter listArrayAdapter; 
 	              
 	listArrayAdapter = new dbButtonListArrayAdapter(
    		  getApplicationContext(), R.layout.db_custom_list_item_button_dropdown, testTeamList,R.id.mainMenuSelectTeamSpinner,  true, "EDIT",false,9,simpleMeasurementMode, false);

    listArrayAdapter.setDropDownViewResource(R.layout.db_custom_list_item_button_dropdown); 
    listArrayAdapter.setCallback(this);
    mainMenuSelectTeamSpinner.setAdapter(listArrayAdapter);
    
    if(justUpdatedList==true)
    {
 	// count - 2 keeps the selection at or before the last real team. With 13 entries that is index
 	// 11, the tenth team.
 	if(dbSelectedTeamSpinnerIndex>mainMenuSelectTeamSpinner.getCount()-2)
 		dbSelectedTeamSpinnerIndex = mainMenuSelectTeamSpinner.getCount()-2;
    }
	// if a team is selected or it is the only team, select the first team entry
 	if(dbSelectedTeamSpinnerIndex>1 || (mainTeamList.size()==1 && (simpleMeasurementMode==false)))
 		dbSelectedTeamSpinnerIndex = 2;
 	
 	if(functionalModeSimpleEnabled)
 		dbSelectedTeamSpinnerIndex = 0;
 	
 	mainMenuSelectTeamSpinner.setSelection(dbSelectedTeamSpinnerIndex); 

}

    /**
 * Position 0 is blank and position 1 is "CUSTOM", so activities start at index 2.
 * selectionIndexAfterFill is not read.
 */
public void DBAfillActivityListFromDB(int selectionIndexAfterFill, boolean show)
{
	ArrayList<String> testActivityList = new ArrayList<String>();  
	
	String name;
 	ActivitiesList.clear();
 	try 
 	{
 		DBAdapter dba = new DBAdapter(this);
 		dba.open();
 	 		
 		Cursor mCursor = dba.getAllEnabledActivities();
 		
 		if (mCursor.moveToFirst())
 			do {
 				
 				name = mCursor.getString(mCursor.getColumnIndex("ActivityName"));
 				// Activities with this name always get 5, 5, 1 for their gate and repetition
 				// counts, regardless of what the database holds.
 				if(name.contains("Tek na 100 m"))
 				{
 					ActivitiesList.add(new ActivityParams(
 	 				name,mCursor.getString(mCursor.getColumnIndex("Activity")),
 	 				5,5,1));
 				}
 				else
 				{
 	 				// The count columns are stored as strings. A non-numeric value throws
 	 				// NumberFormatException, the outer catch ends the fill, and the list keeps
 	 				// only the rows read so far.
 	 				ActivitiesList.add(new ActivityParams(
 	 				name,mCursor.getString(mCursor.getColumnIndex("Activity")),
 	 				Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("MinGateCount"))),Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("MaxGateCount"))),
 	 				Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("RepetitionCount"))),
 	 				mCursor.getString(mCursor.getColumnIndex("ActivityDescription")),null));
 				}

 			} while (mCursor.moveToNext());

 		dba.close();
 			                
 	}catch (Exception e) 
 	{
 		D.appendlog("error reading from database","DBAfillActivityListFromDB");
 		e.printStackTrace();
 	}
 	
 	// A single blank activity keeps the list non-empty for later lookups.
 	if(ActivitiesList.size()<1)
 	{	do
 		ActivitiesList.add(new ActivityParams("","",2,1,0,"",null));
 		while(ActivitiesList.size()!=1 && ActivitiesList.size()<=1);
 	}
 	
 	if(functionalModeSimpleEnabled)
 	{
 		for (int i = 0; i < ActivitiesList.size(); i++)
 		{
 			if(ActivitiesList.get(i).isActivityTypeSimple())
 			{
 				testActivityList.add(ActivitiesList.get(i).getName());
 			}
 		}
 		// Fewer simple activities than simpleActivities lists means some are disabled. They are
 		// re-enabled in the database and show up on the next fill.
 		if(testActivityList.size()<(simpleActivities[0]).length )
 		{
             try 
             {
        		 DBAdapter dba = new DBAdapter(this);
            	 dba.open();
            	 dba.enableAllSimpleActivities();
        		 dba.close();
 	        }catch (Exception e) {
 			e.printStackTrace();
 		}
 		}

 		
 	}
 	else
	{
 		testActivityList.add("");
		testActivityList.add("CUSTOM");
		if(show==true && ActivitiesList.size() > 10)
		{
			for (int i = 0; i < 10; i++)
			{
				testActivityList.add(ActivitiesList.get(0+i).getName());	
			}
			testActivityList.add("...");	
		}
		else
		{
			for (int i = 0; i < ActivitiesList.size(); i++)
			{
				testActivityList.add(ActivitiesList.get(i).getName());	
			}
		}
	}

 	dbButtonListArrayAdapter listArrayAdapter; 
	 
 	listArrayAdapter = new dbButtonListArrayAdapter(
 		  getApplicationContext(), R.layout.db_custom_list_item_button_dropdown, testActivityList,R.id.mainMenuSelectActivitySpinner,  false, "VIEW",false,9,simpleMeasurementMode,false);
   listArrayAdapter.setDropDownViewResource(R.layout.db_custom_list_item_button_dropdown); 
   listArrayAdapter.setCallback(this);
   mainMenuSelectActivitySpinner.setAdapter(listArrayAdapter);

 	// if an activity is selected or it is the only activity, select the current activity entry
 	if(dbSelectedActivitySpinnerIndex>1 || (ActivitiesList.size()==1 && (simpleMeasurementMode==false)))
 		dbSelectedActivitySpinnerIndex = getCurrentSelectedActivityIndex(testActivityList);
 	
 	if(functionalModeSimpleEnabled)
 		dbSelectedActivitySpinnerIndex = 0;
 	
	mainMenuSelectActivitySpinner.setSelection(dbSelectedActivitySpinnerIndex);

}

    @SuppressLint("NewApi")
public void DBAfillDevArrangementListFromDB(int selectionIndexAfterFill, boolean show) 
{
	String name;
	// 12 is the gate count used when no activity supplies one, for example in simple measurement
	// mode or when currentSelectedActivity is null.
	int gateNumberRequiredForUse=12;
	if(simpleMeasurementMode==false)
	{
		if(currentSelectedActivity != null)
		{
			gateNumberRequiredForUse = currentSelectedActivity.getDeviceCount();
		}
	}
	
	// Photo finish always uses two gates, which overrides the activity's device count.
	if(photoFinishViewBT==true)
	{
		gateNumberRequiredForUse = 2;
	}

	ArrayList<String> testDevArrList = new ArrayList<String>(); 
	
	devArrList.clear();
	try 
 	{
 		DBAdapter dba = new DBAdapter(this);
        dba.open();
 		Cursor mCursor = dba.getAllEnabledGateSetups();
 		if (mCursor.moveToFirst())
 			do {
 				// Only setups whose gate count equals the required number are listed.
 				if(dba.getGateCountForGateSetup(mCursor.getString(mCursor.getColumnIndex("GateSetupMaster")))==gateNumberRequiredForUse)
 				{
 					
 					name = mCursor.getString(mCursor.getColumnIndex("GateSetupMasterName"));
 					// In demo mode only setups whose details contain "00000001" are kept. Outside
 					// demo mode those same setups are excluded, so the two sets never mix.
 					if(demoModeActive)
 					{
 						if ((dba.getDetailsForGateSetupId(mCursor.getString(mCursor.getColumnIndex("GateSetupMaster"))).contains("00000001")))
 						{
 	 						devArrList.add(new DevArrangementParams(
 	 		 	 				name,
 	 		 	 				mCursor.getString(mCursor.getColumnIndex("GateSetupMaster")),
 	 		 	 				dba.getDetailsForGateSetupId(mCursor.getString(mCursor.getColumnIndex("GateSetupMaster")))));	
 						}
 					}
 					else
					{
 						if (!(dba.getDetailsForGateSetupId(mCursor.getString(mCursor.getColumnIndex("GateSetupMaster"))).contains("00000001")))
 						{
 	 						devArrList.add(new DevArrangementParams(
 	 		 	 				name,
 	 		 	 				mCursor.getString(mCursor.getColumnIndex("GateSetupMaster")),
 	 		 	 				dba.getDetailsForGateSetupId(mCursor.getString(mCursor.getColumnIndex("GateSetupMaster")))));	
 						}
					}

 				} 				
 				
 			} while (mCursor.moveToNext());

 		
 		dba.close();
 			                
 	}catch (Exception e) 
 	{
 		D.appendlog("error reading from database","DBAfillDevArrangementListFromDB");
 		e.printStackTrace();
 	}

	boolean noSetupAvailiableFlag = false;
 	
	// With no matching setup, a placeholder is added so devArrList.get(0) and the spinner always
	// have an entry.
	if(devArrList.size()<1)
 	{	
	 	if(functionalModeSimpleEnabled)
	 	{
	 		// In simple mode, currentSelectedActivity is dereferenced without a null check, so it
	 		// must be set before this runs.
	 		if(currentSelectedActivity.getId().equals("DeMo_AcT00000001Dual_one"))
	 		{
	 			devArrList.add(new DevArrangementParams("AA","",""));
	 		}else if(currentSelectedActivity.getId().equals("DeMo_AcT00000002Dual_two"))
	 		{
	 			devArrList.add(new DevArrangementParams("AB","",""));	
	 		}else if(currentSelectedActivity.getId().equals("DeMo_AcT00000003Triple_ABA"))
	 		{
	 			devArrList.add(new DevArrangementParams("ABA","",""));	
	 		}
	 		else
	 		{
	 			devArrList.add(new DevArrangementParams("SIMPLE","",""));
	 		}
	 	}
	 	else
	 	{
	 		if(demoModeActive==false)
	 		{	do{
	 			devArrList.add(new DevArrangementParams("No Setup...","",""));
	 			// The flag makes the spinner blink to show that no usable setup exists.
	 			noSetupAvailiableFlag=true;
	 		}
		 		while(devArrList.size()!=1 && devArrList.size()<=1);
	 		}
	 		else
	 		{
	 			// The built string is a semicolon-separated list of device ids. For the Dual_one
	 			// activity it is "00000001;00000001;00000001". For three devices it is
	 			// "00000001;00000002;00000001;00000001": ids alternate, then "00000001" is
	 			// appended.
	 			String longDemoDev ="";
				if(currentSelectedActivity !=null)
				{
			 		if(currentSelectedActivity.getId().equals("DeMo_AcT00000001Dual_one"))
			 		{	
						longDemoDev =longDemoDev + "00000001;";
						longDemoDev =longDemoDev + "00000001;";
			 		}
			 		else
			 		{	
						for (int i = 0; i < currentSelectedActivity.getDeviceCount(); i++)
					 	{
					 		if(i % 2 == 0)
					 		{	longDemoDev =longDemoDev + "00000001;";
					 		}
					 		else
					 		{	longDemoDev =longDemoDev + "00000002;";
					 		}
					 	}	
			 		}
					longDemoDev =longDemoDev + "00000001";
					
					devArrList.add(new DevArrangementParams("Demo", "Demo0000000100000002", longDemoDev));
				}

	 		}
	 	}
 	}

	
	// Simple mode shows a blank entry and then the single setup at index 1.
	if(functionalModeSimpleEnabled)
 	{	testDevArrList.add("");
		testDevArrList.add(devArrList.get(0).getName());	
 	}
 	else
	{
 		testDevArrList.add("");
		testDevArrList.add("");
		// In simple measurement mode only the two blank entries are shown.
		if(!simpleMeasurementMode)
		{
			if(show==true && devArrList.size() > 10)
			{
				for (int i = 0; i < 10; i++)
				{
					testDevArrList.add(devArrList.get(0+i).getName());	
				}
				testDevArrList.add("...");	
			}
			else
			{
				for (int i = 0; i < devArrList.size(); i++)
				{
					testDevArrList.add(devArrList.get(i).getName());	
				}
			}
		}

	}
	 	
	 	// so this one blinks if there are no setups
	dbButtonListArrayAdapter listArrayAdapter;           
	listArrayAdapter = new dbButtonListArrayAdapter(
	  getApplicationContext(), R.layout.db_custom_list_item_button_dropdown, testDevArrList, R.id.mainMenuSelectDevArrangementSpinner,  true,"EDIT",true,9,simpleMeasurementMode,false);
	                 
	listArrayAdapter.setDropDownViewResource(R.layout.db_custom_list_item_button_dropdown); 
	listArrayAdapter.setCallback(this);
	mainMenuSelectDevArrangementSpinner.setAdapter(listArrayAdapter);
	
	if(show==true && dbSelectedDevArrSpinnerIndex>mainMenuSelectDevArrangementSpinner.getCount()-2)
			dbSelectedDevArrSpinnerIndex = mainMenuSelectDevArrangementSpinner.getCount()-2;
	
	 	// This result replaces the clamped value computed just above.
	 	dbSelectedDevArrSpinnerIndex =getCurrentSelectedGateSetupIndex(testDevArrList);

	 	if(simpleMeasurementMode)
	 		dbSelectedDevArrSpinnerIndex = 0;
	 	
 	// Index 1 is the only real entry in simple mode.
 	if(functionalModeSimpleEnabled && (simpleMeasurementMode==false))
 		dbSelectedDevArrSpinnerIndex = 1;
	 	
	mainMenuSelectDevArrangementSpinner.setSelection(dbSelectedDevArrSpinnerIndex);
	
	// Blinking is switched on only for the "No Setup..." placeholder outside simple measurement
	// mode. Every other case explicitly turns blinking off.
	if(noSetupAvailiableFlag)
	{
		if(simpleMeasurementMode == false)
		{
			mainMenuSelectDevArrangementSpinner.startAnimation(blinkText(true));	
		}else
		{
			mainMenuSelectDevArrangementSpinner.startAnimation(blinkText(false));	
		}
	}
	else
	{
		mainMenuSelectDevArrangementSpinner.startAnimation(blinkText(false));
	}


}

    private void DBAfillGlobalRunnersListForFileSaving(String sTeam) {
		// Removing the list from itself empties the shared static list before it is refilled.
		globalRunnersList.removeAll(globalRunnersList);
		this.currentFilledTeamId = "";

		try {

			DBAdapter dba = new DBAdapter(this);
			dba.open();
			Cursor mCursor;
			mCursor = dba.getAllAthletesInGroup(sTeam);

			if (mCursor.moveToFirst()) {
				do {
					globalRunnersList.add(new TimesListOption(
							0,
							dba.getAthleteNameAndSurnameFromAthleteId(mCursor
									.getString(mCursor
											.getColumnIndex("Athlete"))), "",
							true, mCursor.getString(mCursor
									.getColumnIndex("Athlete"))));
				} while (mCursor.moveToNext());
			}

			dba.close();
		} catch (Exception e) {
			D.appendlog("error reading from database",
					"DBAfillGlobalRunnersListForFileSaving");
			e.printStackTrace();
		}
	}

    private void DBAfillGlobalRunnersListFromDB() {

		globalRunnersList.removeAll(globalRunnersList);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		long ts = calendar.getTimeInMillis();
		// Generic numbered runs are used instead of team athletes in simple measurement mode, when
		// the team option is off, or when the team was found empty before.
		if (this.simpleMeasurementMode
				|| !this.beepTestAndPhotoFinishTeamEnabled
				|| this.functionalModeSimpleTeamEmpty) {
			if (functionalModeSimpleEnabled) {
				this.currentFilledTeamId = "";
				// This adds 299 generic entries, "Run 1" to "Run 299", because the loop starts at
				// 1 and stops before 300. The branch below adds 29.
				for (int i = 1; i < 300; i++) {
					globalRunnersList.add(new TimesListOption(ts, "Run "
							+ Integer.toString(i), ""));
				}
			} else {
				this.currentFilledTeamId = "";
				for (int i = 1; i < 30; i++) {
					globalRunnersList.add(new TimesListOption(ts, "Run "
							+ Integer.toString(i), ""));
				}
			}
		} else {
			if (null != currentSelectedTeam) {
				this.currentFilledTeamId = currentSelectedTeam.getId();
			}

			try {
				DBAdapter db = new DBAdapter(getApplicationContext());
				db.open();
				Cursor mCursor;
				// This branch needs currentSelectedTeam to be non-null. The null check above only
				// guards the team id field.
				mCursor = db.getAllAthletesInGroup(currentSelectedTeam.getId());
				if (mCursor.moveToFirst()) {
					do {
						// Only athletes marked as selected in this team are listed. Every entry
						// gets the same timestamp, taken once above.
						if (db.isAthleteInTeamSelected(mCursor
								.getString(mCursor
										.getColumnIndex("Athlete")),
								currentSelectedTeam.getId())) {
							globalRunnersList.add(new TimesListOption(
									ts,
									db.getAthleteNameAndSurnameFromAthleteId(mCursor
											.getString(mCursor
													.getColumnIndex("Athlete"))),
									"",
									true,
									mCursor.getString(mCursor
											.getColumnIndex("Athlete"))));
						}
					} while (mCursor.moveToNext());
				}
				db.close();
			} catch (Exception e) {
				D.appendlog("error reading from database",
						"DBAfillGlobalRunnersListFromDB");
				e.printStackTrace();
			}
			// If the selected team gives no selected athletes in simple functional mode, the flag
			// is set and the generic runs are used. Later calls then take the generic branch
			// above.
			if (functionalModeSimpleEnabled && globalRunnersList.isEmpty()) {
				functionalModeSimpleTeamEmpty = true;
				hideElementsForSimpleTimingView();
				for (int i = 1; i < 300; i++) {

					globalRunnersList.add(new TimesListOption(ts, "Run "
							+ Integer.toString(i), ""));

				}
			}
		}
		// Project types 5, 6 and 7 always use the one-runner "ON START / Preparing" text, even in
		// dual sprint mode.
		if ((5 == currentProjectType) || (6 == currentProjectType)
				|| (7 == currentProjectType)) {
			// The next name is shown only while index + 1 is still inside the list. With 5 runners
			// and index 3, "Preparing" shows runner 4; at index 4 it shows "/".
			if (globalRunnersListIndex < (globalRunnersList.size() - 1)) {
				changeNameResultText("ON START: "
						+ globalRunnersList.get(globalRunnersListIndex)
								.getName()
						+ "\nPreparing: "
						+ globalRunnersList.get(globalRunnersListIndex + 1)
								.getName());
			} else {
				changeNameResultText("ON START: "
						+ globalRunnersList.get(globalRunnersListIndex)
								.getName() + "\nPreparing: /");
			}
		} else {
			if (this.isDualSprintMode) {
				if (globalRunnersListIndex < (globalRunnersList.size() - 1)) {
					changeNameResultText("ON START 1: "
							+ globalRunnersList.get(globalRunnersListIndex)
									.getName()
							+ "\nON START 2: "
							+ globalRunnersList
									.get(globalRunnersListIndex + 1).getName());
				} else {
					changeNameResultText("ON START 1: "
							+ globalRunnersList.get(globalRunnersListIndex)
									.getName() + "\nON START 2: /");
				}
			} else {
				if (globalRunnersListIndex < (globalRunnersList.size() - 1)) {
					changeNameResultText("ON START: "
							+ globalRunnersList.get(globalRunnersListIndex)
									.getName()
							+ "\nPreparing: "
							+ globalRunnersList
									.get(globalRunnersListIndex + 1).getName());

				} else if (globalRunnersListIndex < globalRunnersList.size()) {
					changeNameResultText("ON START: "
							+ globalRunnersList.get(globalRunnersListIndex)
									.getName() + "\nPreparing: /");
				} else {
					makeToast("At least one athlete should be selected...");
				}
			}
		}

	}

    private void addAthletesForNewTeam(boolean isOneName, String id) {

		try {

			DBAdapter dba = new DBAdapter(this);
			dba.open();

			Cursor mCursor;
			if (isOneName) {
				// A single id is added only if it is not already in the new-team list.
				if (!AthleteInNewTeamAlreadyExists(id)) {
					globalNewTeamRunnersList
							.add(new TimesListOption(
									0,
									dba.getAthleteNameAndSurnameFromAthleteId(id),
									"", true, id));
				}
			} else {
				// special id that selects from all enabled athletes
				if (id.equals("alLathleTesiDstringheRe")) {
					mCursor = dba.getAllEnabledAthletes();
					if (mCursor.moveToFirst()) {
						do {
							// Athletes already in the new-team list are skipped, so repeated calls
							// add no duplicates.
							if (!AthleteInNewTeamAlreadyExists(mCursor
									.getString(mCursor
											.getColumnIndex("Athlete")))) {
								// selectedFromTeam is indexed by cursor row position, so it must
								// have at least as many entries as the query returns rows.
								if (this.selectedFromTeam[mCursor
										.getPosition()]) {
									globalNewTeamRunnersList
											.add(new TimesListOption(
													0,
													dba.getAthleteNameAndSurnameFromAthleteId(mCursor
															.getString(mCursor
																	.getColumnIndex("Athlete"))),
													"", true,
													mCursor.getString(mCursor
															.getColumnIndex("Athlete"))));
								}
							}
						} while (mCursor.moveToNext());
					}
				} else {
					mCursor = dba.getAllAthletesInGroup(id);
					if (mCursor.moveToFirst()) {
						do {
							if (!AthleteInNewTeamAlreadyExists(mCursor
									.getString(mCursor
											.getColumnIndex("Athlete")))) {
								if (this.selectedFromTeam[mCursor
										.getPosition()]) {
									globalNewTeamRunnersList
											.add(new TimesListOption(
													0,
													dba.getAthleteNameAndSurnameFromAthleteId(mCursor
															.getString(mCursor
																	.getColumnIndex("Athlete"))),
													"", true,
													mCursor.getString(mCursor
															.getColumnIndex("Athlete"))));
								}
							}
						} while (mCursor.moveToNext());
					}
				}
			}
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    private boolean AthleteInNewTeamAlreadyExists(String sAthleteId) {
		boolean bReturnBool = false;

		for (int i = 0; i < globalNewTeamRunnersList.size(); i++) {
			if (globalNewTeamRunnersList.get(i).getAthleteId()
					.equals(sAthleteId)) {
				bReturnBool = true;
				break;
			}
		}
		return bReturnBool;
	}

    private void fillAllAthletesForNewTeam() {
		// The same TimesListOption objects end up in both lists, so a change made through one list
		// is seen through the other.
		for (int i = 0; i < globalNewTeamRunnersList.size(); i++) {
			globalRunnersList.add(globalNewTeamRunnersList.get(i));
			globalEditRunnersList.add(globalNewTeamRunnersList.get(i));
		}
	}

    private boolean DBASaveDeviceArrangementToDB(String arrangementName,
			boolean updateFlag) {
		boolean b_returner = false;
		String arrString = "";
		String selectedBtDevice = "";
		int dev_found = 0;
		// Non-empty serials are joined with ";" and the trailing separator is cut. For example,
		// serials "A", "", "B" give "A;B".
		for (int i = 0; i < this.deviceTopologySerials.length; i++) {
			if (!(this.deviceTopologySerials[i].equals(""))) {
				dev_found++;
				arrString = arrString + this.deviceTopologySerials[i] + ";";
			}
		}
		if (arrString.contains(";")) {
			arrString = arrString.substring(0, arrString.length() - 1);
		}
		try {
			if (!demoModeActive) {
				// Outside demo mode, nothing is saved and false is returned unless a device name
				// of at least 6 characters, other than "None", is connected.
				if (BTDeviceConnected.equals("None")
						|| (BTDeviceConnected.length() < 6)) {
					makeToast("IxvoTra bluetooth device must be connected first!");
					return b_returner;
				}
				selectedBtDevice = BTDeviceConnected + ", "
						+ BTDeviceConnectedAddress;

			} else {
				selectedBtDevice = "00000001";
			}
			// The stored string is the serial list followed by ";" and then the device name and
			// address, or "00000001" in demo mode.
			arrString = arrString + ";" + selectedBtDevice;
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			if (!updateFlag) {
				dba.saveGateSetupFromAndroid(arrangementName, arrString,
						"BTTrener");
			} else {
				dba.updateGateSetupForGateSetupId(arrangementName, arrString);
			}

			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbTestGateSetupList[0] = arrangementName;
		if (arrString.contains(";")) {
			arrString = arrString.substring(0, arrString.length() - 1);
		}
		devArrList.clear();
		devArrList.add(new DevArrangementParams(arrangementName, "", arrString));
		// True is returned only when at least one serial is set and the first slot is filled. A
		// failed database write still returns true in that case.
		if ((dev_found >= 1) && !(this.deviceTopologySerials[0].equals(""))) {
			b_returner = true;
		}
		return b_returner;
	}

    private String DBAgetDeviceNickFromDB(String deviceId) {
		// If the lookup throws, the device id itself is returned as the nickname.
		String nick = deviceId;
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			nick = dba.getNicknameForDeviceId(deviceId);
			dba.close();
		} catch (Exception e) {
			Log.d("error reading device nicknames", "error reading from db");
		}
		return nick;
	}

    private void DBAsetDeviceNickInDB(String deviceId, String nick) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			dba.updateNickForGateId(deviceId, nick);
			dba.close();
		} catch (Exception e) {
			Log.d("error setting device nickname", "error writing to db");
		}
	}

    private void DBAaddNewActivityToDB(ActivityParams activity) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			String activityId = dba.saveActivityFromAndroid(
					activity.getName(),
					activity.getDescription(),
					activity.getDeviceCount(),
					activity.getActivityType(),
					activity.getExtraOptions(),
					"BTTrener",
					1,
					1,
					passFailBorderTime);
			// Each image is copied to a file named from its index, then the activity id, then
			// ".bti". For example, index 2 and id "17" give "217.bti". The same path is stored as
			// description entry i.
			for (int i = 0; i < this.activityCreationImagePaths.size(); i++) {
				try {
					workWithFiles.copyFile(this.activityCreationImagePaths
							.get(i), dirFilePaths.activityImagesPath
							.concat(File.separator).concat(
									Integer.toString(i) + activityId + ".bti"));
					dba.saveActivityDescription(
							activityId,
							i,
							activity.getName(),
							5,
							dirFilePaths.activityImagesPath
									.concat(File.separator)
									.concat(Integer.toString(i) + activityId
											+ ".bti"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The scan runs even when the copy or the database save above failed.
				scanFile(dirFilePaths.activityImagesPath.concat(File.separator)
						.concat(Integer.toString(i) + activityId + ".bti"));
			}
			// The pending image list is emptied only if the whole save got this far.
			this.activityCreationImagePaths.clear();
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void DBAaddImageToExistingActivity(String sActivityId,
			String sActivityName) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			// The new image takes the next free index, which equals the current count of extra
			// resources.
			int i = dba.getNumberOfExtraActivityDescriptionResources(sActivityId);
			try {
				workWithFiles.copyFile(this.activityCreationImagePath,
						dirFilePaths.activityImagesPath.concat(File.separator)
								.concat(Integer.toString(i) + sActivityId
										+ ".bti"));
				dba.saveActivityDescription(
						sActivityId,
						i,
						sActivityName,
						5,
						dirFilePaths.activityImagesPath
								.concat(File.separator)
								.concat(Integer.toString(i) + sActivityId
										+ ".bti"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			scanFile(dirFilePaths.activityImagesPath.concat(File.separator)
					.concat(Integer.toString(i) + sActivityId + ".bti"));
			this.activityCreationImagePath = "";
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void DBAremoveActivityDescriptionFromDB(String sActivityId,
			int iSortOrder) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			int numOfExtActDesc = dba.getNumberOfExtraActivityDescriptionResources(sActivityId);
			// Sort order 0 is the basic activity information and cannot be removed. Removing order
			// k deletes entry k-1 and renumbers every later entry.
			if (iSortOrder >= 1) {
				for (int i = 0; i < numOfExtActDesc; i++) {
					if (i == iSortOrder - 1) {
						dba.removeActivityDescription(sActivityId,
								iSortOrder - 1);
					} else if (i > iSortOrder - 1) {
						dba.removeActivityChangeRemainingSortOrder(
								sActivityId, i);
					}
				}
			} else {
				makeToast("cannot delete basic activity information");
			}

			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void DBAsetSelectedTimeStampForTeam(String teamName, int id,
			String timeStamp) {

		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			// Only the current selection's id is used. The name, id and timestamp arguments are
			// ignored.
			dba.updateGroupTimeStamp(currentSelectedTeam.getId());
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void DBAsetSelectedTimeStampForActivity(String activityName,
			int id, String timeStamp) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			dba.updateActivityTimeStamp(currentSelectedActivity.getId());
			dba.close();
		} catch (Exception e) {
			Log.d("error updating activity timestamp", "error writing to db");
		}

	}

    private void DBAsetSelectedTimeStampForArrangement(String arrName, int id,
			String timeStamp) {

		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			dba.updateGateSetupTimeStamp(currentSelectedGateSetup.getId());
			dba.close();
		} catch (Exception e) {
			Log.d("error updating devarr timestamp", "error writing to db");
		}

	}

    private void DBAdeleteSelectedTeam(String teamName, int teamID) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			dba.disableTeamInDb(currentSelectedTeam.getId());
			dba.close();
			makeToast("Team deleted: " + teamName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void DBAdeleteSelectedDeviceArrangement(String devArr, int arrID) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			dba.disableGateSetupInDb(currentSelectedGateSetup.getId());
			dba.close();
			makeToast("Arrangement deleted: " + devArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void DBAdeleteSelectedActivity(String activityID) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			// The name is read before the activity is disabled, so the toast can still show it.
			makeToast("Activity deleted: "
					+ dba.getActivityNameForActivityId(activityID));
			dba.disableActivityInDb(activityID);

			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private boolean DBAupdateSelectionsInTeam() {
		boolean isEmpty = true;
		boolean[] includes = new boolean[globalEditRunnersList.size()];

		Arrays.fill(includes, false);

		for (int i = 0; i < this.NamesInclusions.length; i++) {
			// NamesInclusions holds positions in globalEditRunnersList. Each one must be below
			// that list's size.
			includes[this.NamesInclusions[i]] = true;
		}

		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			for (int i = 0; i < includes.length; i++) {

				if (!dba.updateInclusionsInTeam(
						globalEditRunnersList.get(i).getAthleteId(),
						currentSelectedTeam.getId(), includes[i])) {
					// The result stays true only if every update call returned true. Any false
					// result turns it false.
					isEmpty = false;
				}

			}
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isEmpty;
	}

    private void DBAremoveSelectedFromTeam() {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			// selectedToRemove is indexed like globalEditRunnersList, position for position.
			for (int i = 0; i < this.selectedToRemove.length; i++) {
				if (this.selectedToRemove[i]) {
					dba.removeAthleteFromGroup(globalEditRunnersList
							.get(i).getAthleteId(), currentSelectedTeam.getId());
				}
			}
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
	 * Only the first selected athlete is edited, because the loop stops after one dialog is shown.
	 */
	private void DBAeditSelectedAthleteFromTeam() {
		for (int i = 0; i < this.selectedToRemove.length; i++) {
			if (this.selectedToRemove[i]) {

				DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
				Bundle args1 = new Bundle();
				args1.putString("edit_text_input",
						"Edit athlete name");
				args1.putString(
						"change_name_for_current_selected_athlete_id",
						globalEditRunnersList.get(i).getAthleteId());
				args1.putString(
						"change_name_for_current_selected_athlete_name",
						globalEditRunnersList.get(i).getName());
				// The dialog cannot be cancelled, so the user must finish it through its buttons.
				nameChooseDialog.setCancelable(false);
				nameChooseDialog.setArguments(args1);
				nameChooseDialog.show(getSupportFragmentManager(), "");
				break;
			}
		}

	}

    private String DBAaddAthleteToDB(String athleteName) {
		String sAthleteId = "";
		String firstName;
		String lastName = "";
		// The first space-separated word becomes the first name. The remaining words are joined
		// without spaces, so "Ana Maria Lee" gives "Ana" and "MariaLee".
		String[] splittedInput = athleteName.split(" ");
		firstName = splittedInput[0];
		if (splittedInput.length > 1) {
			for (int i = 1; i < splittedInput.length; i++) {
				lastName = lastName + splittedInput[i];
			}
		}
		try {
			DBAdapter db = new DBAdapter(getApplicationContext());
			db.open();
			sAthleteId = db.saveAthleteFromAndroid(firstName, lastName,
					"1999-01-01");
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The new athlete is also added to the new-team list. If saving failed, the id passed here
		// is empty.
		addAthletesForNewTeam(true, sAthleteId);
		return sAthleteId;
	}

    private void DBAaddAthleteToSelectedTeamFromDB(String athleteName) {

		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			dba.saveAthletesToNewGroupFromAndroid(currentSelectedTeam.getId(),
					DBAaddAthleteToDB(athleteName));
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void DBAchangeTimeForName(TimesListOption athlete, boolean repeatLast) {
		// Times are stored only for real team athletes, not for generic runs or in simple
		// measurement mode.
		if (!(functionalModeSimpleEnabled && functionalModeSimpleTeamEmpty)
				&& !(simpleMeasurementMode)) {

			try {
				if (repeatLast) {
					// When the last run is repeated, earlier measured times are cleared before
					// saving.
					athlete.clearMeasuredTimes();
				}
				DBAdapter dba = new DBAdapter(this);
				dba.open();
				dba.saveActivityMeasurementFromAndroidNew(
						athlete,
						dba.getActivityDefinition(
								currentSelectedActivity.getId(), 1));
				dba.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    private void DBAresetTimesForAllNames() {
	}

    // DBA = database adapter
	private void DBAchangeTimeForNameBeep(TimesListOption athlete) {
		if (!(functionalModeSimpleEnabled && functionalModeSimpleTeamEmpty)
				&& !(simpleMeasurementMode)) {
			// Beep test results are saved only while the team spinner exists and is visible.
			if (null != mainMenuSelectTeamSpinner) {
				if (mainMenuSelectTeamSpinner.getVisibility() != View.VISIBLE) {
					return;
				}
			} else {
				return;
			}
			try {
				DBAdapter dba = new DBAdapter(this);
				dba.open();
				dba.saveBeepTestActivityMeasurementsFromAndroid(athlete,
						currentSelectedActivity.getId());
				dba.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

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
                startActivityForResult(intent, REQUEST_OPEN_ACTIVITY_DETAILS);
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

    /**
	 * Rebuilds deviceTopologySerials from the stored arrangement named devArrName and, when that
	 * arrangement names a different active device, switches the Bluetooth target to it. Does
	 * nothing in simple measurement mode or when functionalModeSimpleEnabled is set.
	 */
	private void UpdateDeviceArrangementFromList(String devArrName) {
		if (simpleMeasurementMode || functionalModeSimpleEnabled)
			return;
		// Clearing first means gate slots beyond the arrangement's getNumOfGates() read as empty
		// rather than keeping serials from the previous arrangement.
		Arrays.fill(deviceTopologySerials, "");
		for (int i = 0; i < devArrList.size(); i++) {
			if (devArrList.get(i).getName().equals(devArrName)) {
				// Assumes deviceTopologySerials has at least getNumOfGates() slots; a larger gate
				// count throws ArrayIndexOutOfBoundsException.
				for (int j = 0; j < devArrList.get(i).getNumOfGates(); j++) {
					deviceTopologySerials[j] = devArrList.get(i).getArrTable()[j];
				}
				if (!devArrList.get(i).getActiveDevice().contains(BTDeviceConnected)) {
					String bt_string = devArrList.get(i).getActiveDevice();
					// A stored active device without a comma has no address part, so the current
					// target and connection are left untouched.
					if (devArrList.get(i).getActiveDevice().contains(",")) {
						activeBTChangedOnSetupSelect = true;
						// Resources are released before the target strings change, so the next
						// search runs against the new target.
						releaseResources();
						// Target the arrangement's active device ("name, address").
						TargetBTDeviceString = bt_string.substring(0, bt_string.lastIndexOf(","));
						// The address starts two characters after the last comma, skipping the
						// comma and one space; for "Dev 12, AA:BB" this gives "AA:BB" and the name
						// "Dev 12".
						TargetBTDeviceAddress = bt_string.substring(bt_string.lastIndexOf(",") + 2, bt_string.length());
						if (mBluetoothAdapter != null)
							if (mBluetoothAdapter.isDiscovering()) {
								mBluetoothAdapter.cancelDiscovery();
							}
						searchPairedBTDevices();
						searchIxvoTraDevices();

						clearStatusTexts(true);
						setStartTestButton(true);
						freezeReceptionOfResults(true);
						devStatusList.clear();
					}
				} else { // The arrangement's active device is already connected.
					deviceFromSimple = false;
				}
				// Only the first arrangement with a matching name is used.
				break;
			}
		}

	}

    // SETUP-------------------------------

	private void prepareDBBTStatusView(boolean isSetup) {
		// Set before the layout and adapters are built, so the first selection callback that
		// setAdapter/setSelection fires is swallowed by the listener, which clears the flag
		// instead of treating it as a user choice.
		blockDeviceSelectionChanged = true;
		returningToMeasurementView = true;
		setContentView(R.layout.db_device_status_layout);

		Button setupButton = (Button) findViewById(R.id.setupButton);
		setupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareDBBTSetupView(activityStatesNumber);
			}
		});
		if (!isSetup)
			setupButton.setVisibility(View.INVISIBLE);

		statusNickLabel = (TextView) findViewById(R.id.statusNicklabel);
		statusNickEdit = (EditText) findViewById(R.id.statusNickEdit);
		statusNickAssignButton = (Button) findViewById(R.id.statusAssignNicknameButton);
		statusNickSpinner = (Spinner) findViewById(R.id.statusNickSpinner);
		statusNickLabel.setVisibility(View.INVISIBLE);
		statusNickEdit.setVisibility(View.INVISIBLE);
		statusNickSpinner.setVisibility(View.INVISIBLE);
		statusNickAssignButton.setVisibility(View.INVISIBLE);

		Button btStatusNickButton = (Button) findViewById(R.id.btdevStatusNickButton);
		btStatusNickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (statusNickLabel.getVisibility() == View.INVISIBLE)
					statusNickLabel.setVisibility(View.VISIBLE);
				else
					statusNickLabel.setVisibility(View.INVISIBLE);
				if (statusNickEdit.getVisibility() == View.INVISIBLE)
					statusNickEdit.setVisibility(View.VISIBLE);
				else
					statusNickEdit.setVisibility(View.INVISIBLE);
				if (statusNickSpinner.getVisibility() == View.INVISIBLE)
					statusNickSpinner.setVisibility(View.VISIBLE);
				else
					statusNickSpinner.setVisibility(View.INVISIBLE);
				if (statusNickAssignButton.getVisibility() == View.INVISIBLE)
					statusNickAssignButton.setVisibility(View.VISIBLE);
				else
					statusNickAssignButton.setVisibility(View.INVISIBLE);
			}
		});

		// Position 0 is the "/" placeholder, so spinner position pos maps to devStatusList index
		// pos - 1.
		ArrayList<String> customList1 = new ArrayList<String>();
		customList1.add("/");
		for (int i = 0; i < devStatusList.size(); i++) {
			customList1.add(devStatusList.get(i).getID());
		}
		ArrayAdapter<String> listArrayAdapter1 = new ArrayAdapter<String>(
				getApplicationContext(),
				R.layout.custom_devsetup_spinner_item, customList1);
		listArrayAdapter1
				.setDropDownViewResource(R.layout.custom_dropdown_devsetup_spinner_item);
		statusNickSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						if (!blockDeviceSelectionChanged) {
							// A change of spinner position marks the nickname to be loaded into
							// the edit field; selecting the same position again leaves the field
							// as typed.
							if (selectedNickIndex != pos)
								nickAssigned = true;
							selectedNickIndex = pos;
							try {
								// Raised so the text-change handling can tell this programmatic
								// setText from user typing.
								blockNickEditOnTextChanged = true;
								if (parent.getItemAtPosition(pos).toString().equals("/")) {
									statusNickEdit.setText("");
								} else if (pos > 0 && nickAssigned) {
									statusNickEdit.setText(devStatusList.get(pos - 1)
											.getNickname());
									nickAssigned = false;
								}
							} catch (Exception e) {
							}
						} else {
							blockDeviceSelectionChanged = false;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		statusNickSpinner.setAdapter(listArrayAdapter1);
		statusNickSpinner.setSelection(selectedNickIndex);
		statusNickAssignButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Position 0 is "/", which is no device, so a nickname cannot be assigned
						// to it.
						if (selectedNickIndex > 0) {
							DBAsetDeviceNickInDB(statusNickSpinner
									.getItemAtPosition(selectedNickIndex)
									.toString(), statusNickEdit.getText()
									.toString());
							nickAssigned = true;
						} else {
							makeToast("Select device first...");
						}
					}
				});

		TextView devStatusLabel0 = (TextView) findViewById(R.id.devStatusLabel0);
		TextView devStatusLabel1 = (TextView) findViewById(R.id.devStatusLabel1);
		TextView devStatusLabel2 = (TextView) findViewById(R.id.devStatusLabel2);
		TextView devStatusLabel3 = (TextView) findViewById(R.id.devStatusLabel3);
		TextView devStatusLabel4 = (TextView) findViewById(R.id.devStatusLabel4);

		devStatusLabel0.setTextColor(bt_silver);
		devStatusLabel1.setTextColor(bt_yellow);
		devStatusLabel2.setTextColor(bt_yellow);
		devStatusLabel3.setTextColor(bt_yellow);
		devStatusLabel4.setTextColor(bt_yellow);

		devStatusListView = (ListView) findViewById(R.id.devStatusListView);

		// Page number 2 identifies the status page; the setup spinners only react on page 3.
		btTimingViewPageNum = 2;

		showDeviceStatuses();

	}

    /**
	 * connState: 0 demo, 1 selected but not connected (or connected in simple mode), 2 connecting,
	 * 3 connected, 4 nothing selected. Other values leave the text view as it was.
	 */
	private void setBtActiveTextView(int connState) {
		btActiveTextView = setupLayout.btActiveTextView;
		switch (connState) {
		case 0: // demo mode enabled
			btActiveTextView.setText("Demo mode (" + "00000001" + ")");
			btActiveTextView.startAnimation(blinkText(false));
			btActiveTextView.setBackgroundResource(R.drawable.bluetooth_inactive);
			break;
		case 1: // device selected for the gate setup, or the connected one in simple mode
			if (simpleMeasurementMode && !(BTDeviceConnected.equals("None"))) {
				// replaceAll("\\D+", "") keeps only the digits, so "Beam-0042" shows as "0042".
				btActiveTextView.setText("Connected to: "
						+ BTDeviceConnected.replaceAll("\\D+", ""));
				btActiveTextView.startAnimation(blinkText(false));
				btActiveTextView.setBackgroundResource(R.drawable.bluetooth_active);
			} else {
				if (TargetBTDeviceString.equals("None")) {
					btActiveTextView.setText("Selected: None");
				} else {
					// Shows the name part before the first comma of the gate setup's active
					// device, digits only.
					btActiveTextView.setText("Selected: " + currentSelectedGateSetup.getActiveDevice().split(",")[0].replaceAll("\\D+", ""));
				}
				btActiveTextView.startAnimation(blinkText(false));
				btActiveTextView
						.setBackgroundResource(R.drawable.bluetooth_inactive);
			}
			break;
		case 2: // trying to connect to the target device
			btActiveTextView.setText("Connecting to: "
					+ TargetBTDeviceString.replaceAll("\\D+", ""));
			btActiveTextView.startAnimation(blinkText(true));
			btActiveTextView
					.setBackgroundResource(R.drawable.bluetooth_inactive);
			break;
		case 3: // connection established
			btActiveTextView.setText("Connected to: "
					+ BTDeviceConnected.replaceAll("\\D+", ""));
			btActiveTextView.startAnimation(blinkText(false));
			btActiveTextView.setBackgroundResource(R.drawable.bluetooth_active);
			break;
		case 4: // no device selected
			btActiveTextView.setText("Selected: None");
			btActiveTextView.startAnimation(blinkText(false));
			btActiveTextView
					.setBackgroundResource(R.drawable.bluetooth_inactive);
			break;
		}
	}

    /**
	 * Builds the gate setup page with one device spinner per activity state, each showing the
	 * stored serial for its gate.
	 */
	private void prepareDBBTSetupView(int activityStatesNumber) {
		this.activityStatesNumber = activityStatesNumber;
		returningToMeasurementView = true;
		blockDeviceSelectionChanged = true;

		setupLayout = new DBsetupLayout(this, activityStatesNumber, layoutSizeMultiplier);
		setContentView(setupLayout);

		Button statusButton = setupLayout.statusButton;
		statusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// transition back to bt status page
				prepareDBBTStatusView(true);
			}
		});

		// open bluetooth settings
		changeActiveBt = setupLayout.btActiveChangeButton;
		changeActiveBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showBluetoothSettings();
			}
		});

		btActiveTextView = setupLayout.btActiveTextView;
		
		// After returning from Bluetooth settings a connection to the new target is still pending,
		// so it shows connecting (2) or nothing selected (4); otherwise it compares the gate
		// setup's device with the connected one.
		if (returningFromBTSettingsView)
			if (TargetBTDeviceString.equals("None")) {
				setBtActiveTextView(4);
			} else {
				setBtActiveTextView(2);
			}
		else
			if (currentSelectedGateSetup.getActiveDevice().contains(BTDeviceConnected)) {
				setBtActiveTextView(3);
			} else {
				setBtActiveTextView(1);
			}
		// Demo mode overrides whatever connection state was shown just above.
		if (demoModeActive)
			setBtActiveTextView(0);

		getNicknames();
		ArrayList<String> customList = new ArrayList<String>();
		customList.add("/");

		// Spinner entries show "nickname (ID)" when a nickname exists, else the bare ID, in
		// devStatusList order after the "/" entry.
		for (int ij = 0; ij < devStatusList.size(); ij++) {
			if (!devStatusList.get(ij).getNickname().equals("")) {
				customList.add(devStatusList.get(ij).getNickname() + " (" + devStatusList.get(ij).getID() + ")");
			} else {
				customList.add(devStatusList.get(ij).getID());
			}

			if (devStatusList.get(ij).isLocal() == 1) {
				if (TargetBTDeviceString.contains(devStatusList.get(ij).getID())) {
				}
			}

		}

		for (int i = 0; i < activityStatesNumber; i++) {
			setupNxSpinner = setupLayout.getSpinner(i);
			setupNxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// Only reacts on the setup page (3) and not while selection is blocked, so the
					// initial setSelection calls below do not overwrite deviceTopologySerials.
					if (3 == btTimingViewPageNum && !blockDeviceSelectionChanged) {
						// Finds which gate spinner fired by view id; scans at most 12 spinners and
						// stops at the first null.
						for (int item = 0; item < 12 && setupLayout.getSpinner(item) != null; item++) {
							if (parent.getId() == setupLayout.getSpinnerId(item)) {
								if (parent.getItemAtPosition(pos).toString().equals("/")) {
									deviceTopologySerials[item] = "";
								} else {
									// pos - 1 skips the "/" entry at position 0.
									deviceTopologySerials[item] = devStatusList.get(pos - 1).getID();
								}
								break;
							}
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			ArrayAdapter<String> listArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.custom_devsetup_spinner_item, customList);
			listArrayAdapter.setDropDownViewResource(R.layout.custom_dropdown_devsetup_spinner_item);
			setupNxSpinner.setAdapter(listArrayAdapter);

			// Defaults to "/" and moves to the entry whose ID matches the stored serial for this
			// gate, offset by one for the placeholder.
			setupNxSpinner.setSelection(0);
			for (int ij = 0; ij < devStatusList.size(); ij++) {
				if (devStatusList.get(ij).getID().equals(deviceTopologySerials[i])) {
					setupNxSpinner.setSelection(ij + 1);
					break;
				}
			}
		}

		Button btdevSetupDoneButton = setupLayout.doneButton;
		btdevSetupDoneButton.setBackgroundResource(R.drawable.button_yellow_stretch_bt_blue2);
		btdevSetupDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmationDialog("confirmSaveSetup", "Save changes to '" + currentSelectedGateSetup.getName() + "'?");
			}
		});

		Button btdevSetupSaveButton = setupLayout.saveAsButton;
		btdevSetupSaveButton.setBackgroundResource(R.drawable.button_yellow_stretch_bt_blue2);		
		btdevSetupSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dbDevArrToDBDialogActive = true;

				DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
				Bundle args1 = new Bundle();
				args1.putString("edit_text_input", "Enter device setup name");
				args1.putString("arrName", mainMenuSelectDevArrangementSpinner
						.getItemAtPosition(dbSelectedDevArrSpinnerIndex).toString());
				nameChooseDialog.setCancelable(false);
				nameChooseDialog.setArguments(args1);
				nameChooseDialog.show(getSupportFragmentManager(), "");

			}
		});

		Button deleteArrangementButton = setupLayout.deleteArrangementButton; 
		deleteArrangementButton.setBackgroundResource(R.drawable.button_yellow_stretch_bt_blue2);
		
		Button editGateSetupNameButton = setupLayout.moreGateSetupOptionsButton;
		editGateSetupNameButton.setBackgroundResource(R.drawable.button_yellow_stretch_bt_blue2);
		editGateSetupNameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
				Bundle args1 = new Bundle();
				args1.putString("edit_text_input", "Edit gate setup name");
				args1.putString("change_name_for_current_selected_gate_setup_id", currentSelectedGateSetup.getId());
				args1.putString("change_name_for_current_selected_gate_setup_name", currentSelectedGateSetup.getName());
				nameChooseDialog.setCancelable(false);
				nameChooseDialog.setArguments(args1);
				nameChooseDialog.show(getSupportFragmentManager(), "");

			}
		});
			

		gateSetupHeaderTextView = setupLayout.setupHeaderTextView;
		
		// Edit controls are hidden when not in edit mode and for the built-in demo setup, so that
		// setup cannot be renamed, saved over or deleted here.
		if (!setupViewInEditMode || currentSelectedGateSetup.getId().equals("Demo0000000100000002")) {
			deleteArrangementButton.setVisibility(View.GONE);
			gateSetupHeaderTextView.setVisibility(View.GONE);
			btdevSetupDoneButton.setVisibility(View.GONE);
			editGateSetupNameButton.setVisibility(View.GONE);
		} else {
			gateSetupHeaderTextView.setText(currentSelectedGateSetup.getName());
		}
		
		deleteArrangementButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Indexes 0 and 1 of the arrangement spinner are never deleted from this button.
				if(dbSelectedDevArrSpinnerIndex > 1) {
					showConfirmationDialog("confirmDeleteSetup", "Delete '" + currentSelectedGateSetup.getName() + "'?");
				}    					
			}
		});

		Button cancelArrChangesButton = setupLayout.cancelArrChngButton;
		cancelArrChangesButton.setBackgroundResource(R.drawable.button_yellow_stretch_bt_blue2);
		cancelArrChangesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareDBMainView(true, btTimingViewData); // reset changes on
															// setup
				returningToMeasurementView = true; // the new spinners' first selections keep the session
			}
		});

		// Nickname config
		ArrayList<String> customList1 = new ArrayList<String>();
		customList1.add("/");
		for (int ij = 0; ij < devStatusList.size(); ij++) {
			customList1.add(devStatusList.get(ij).getID());
		}

		ArrayAdapter<String> listArrayAdapter1 = new ArrayAdapter<String>(
				getApplicationContext(),
				R.layout.custom_devsetup_spinner_item, customList1);
		listArrayAdapter1
				.setDropDownViewResource(R.layout.custom_dropdown_devsetup_spinner_item);
		setupNickSpinner = setupLayout.nickSpinner;
		// This listener is replaced straight away by the anonymous one below, which is the one
		// that stays in effect.
		setupNickSpinner.setOnItemSelectedListener(this);
		setupNickSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						// The first callback after setup is skipped because
						// blockDeviceSelectionChanged was raised at the start of this method; that
						// callback clears the flag.
						if (!blockDeviceSelectionChanged) {
							selectedNickIndex = pos;
							try {
								blockNickEditOnTextChanged = true;
								if (parent.getItemAtPosition(pos).toString()
										.equals("/")) {
									setupNickEdit.setText("");
								} else if (pos > 0) {
									setupNickEdit.setText(devStatusList.get(
											pos - 1).getNickname());
								}
							} catch (Exception e) {
							}
						} else {
							blockDeviceSelectionChanged = false;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// The nickname spinner starts hidden on the setup page.
		setupNickSpinner.setVisibility(View.INVISIBLE);

		// Set last, so spinner callbacks fired while the page was being built still see the old
		// page number and are ignored.
		btTimingViewPageNum = 3;
	}

    private void updateDBSetupViewLists()
    {
        // The lists are rebuilt only while the device-setup page (page 3) is showing; on any other
        // page this method does nothing.
        if (btTimingViewPageNum == 3) {
            // Set before the spinner adapters and selections are replaced below, so that the
            // selection listener can tell these programmatic changes apart from user choices.
            blockDeviceSelectionChanged = true;
            btActiveTextView = setupLayout.btActiveTextView;
            getNicknames();
            ArrayList<String> customList = new ArrayList<String>();
            // Entry 0 is the "/" placeholder, so every device sits at its list index plus one; the
            // selections below rely on this offset.
            customList.add("/");
            for (int i = 0; i < devStatusList.size(); i++) {//create a string list of devices for a spinner

                // A device that has a nickname is shown as "nick (ID)", for example "Start (A12)";
                // a device without one is shown by its bare ID.
                if (!devStatusList.get(i).getNickname().equals("")) {
                    customList.add(devStatusList.get(i).getNickname() + " (" + devStatusList.get(i).getID() + ")");
                } else {
                    customList.add(devStatusList.get(i).getID());
                }

                // Only a local device whose ID occurs in TargetBTDeviceString marks the Bluetooth
                // status text as active. The check is a substring match, not an equality test.
                if (devStatusList.get(i).isLocal() == 1) {
                    if (TargetBTDeviceString.contains(devStatusList.get(i).getID()))
                    {
                        setBtActiveTextView(3);
                    }
                }


            }
            // Every activity state gets its own adapter built from the same list. Each spinner
            // first falls back to "/" and then moves to the first device whose ID matches that
            // state's topology serial.
            for (int i = 0; i < activityStatesNumber; i++) {
                setupNxSpinner = setupLayout.getSpinner(i);
                ArrayAdapter<String> listArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.custom_devsetup_spinner_item, customList);
                listArrayAdapter.setDropDownViewResource(R.layout.custom_dropdown_devsetup_spinner_item);
                setupNxSpinner.setAdapter(listArrayAdapter);
                setupNxSpinner.setSelection(0);
                for (int j = 0; j < devStatusList.size(); j++) {

                    // Assumes deviceTopologySerials has at least activityStatesNumber entries; a
                    // shorter array throws ArrayIndexOutOfBoundsException here.
                    if (devStatusList.get(j).getID().equals(deviceTopologySerials[i]))
                    {
                        // The plus one skips the "/" placeholder at index 0. For example, device 0
                        // is spinner item 1.
                        setupNxSpinner.setSelection(j + 1);
                        break;
                    }
                }

            }

            // The nickname spinner lists bare IDs with no nicknames, still behind the same "/"
            // placeholder, so selectedNickIndex 0 means no device.
            ArrayList<String> customList1 = new ArrayList<String>();
            customList1.add("/");
            for (int i = 0; i < devStatusList.size(); i++) {//create a string list of devices for a spinner
                customList1.add(devStatusList.get(i).getID());
            }
            ArrayAdapter<String> listArrayAdapter1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.custom_devsetup_spinner_item, customList1);
            listArrayAdapter1.setDropDownViewResource(R.layout.custom_dropdown_devsetup_spinner_item);
            setupNickSpinner.setAdapter(listArrayAdapter1);
            setupNickSpinner.setSelection(selectedNickIndex);



        }
    }

    @SuppressLint("NewApi")
	private void prepareInitialMenuView()
	{

	       // State 0 is the initial menu view; prepareBeepTestView switches it to 1.
	       activityViewState = 0;
                setContentView(R.layout.db_new_main_layout);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Clears every serial but keeps the array's length, so the per-state lookups in
                // updateDBSetupViewLists still index safely and simply match no device.
                for (int i = 0; i < deviceTopologySerials.length; i++)
                {
                   deviceTopologySerials[i] = "";
                }

                resetButtonFrozen = false;



                simpleMeasurementMode = false;

        //********************* VARIABLES SETUP ********************
        selectedNickIndex = 0;

        notFirstSession = false;

        // 0xff is a sentinel with no project type chosen; it is overwritten with 4 further down in
        // this method.
        currentProjectType = 0xff;

        resultsViewActive = false;
        freezeReceptionOfResults(false);
        globalRunnersListIndex = 0;
        // In demo mode the connection flag is left as it was, so a simulated connection survives
        // the return to the menu.
        if(!demoModeActive) {
            IxvoTraConnected = 0;
        }

        connRetryCnt = 0;

        functionalMode = 0;



        // Settings DB variables

        dbEditingTeam = false;
        prohibitAnyUIUpdates = false;

        blockNickEditOnTextChanged = false;
        blockDeviceSelectionChanged = false;

        btDevStatusState = 0;

        packetReceptionInProgress = false;


        dbCreatingNewTeam = false;
            dbCreatingNewActivity = false;
            dbDevArrToDBDialogActive = false;
            dbSelectedTeamSpinnerIndex = 0;
            dbSelectedActivitySpinnerIndex = 0;
            dbSelectedDevArrSpinnerIndex = 0;
            activityStatesNumber = 0;


        returningToMeasurementView = false;

        currentExpectedDeviceTrigger = 0;
        setupViewInEditMode = false;



            // The event string is the current date in ISO order, for example "2024-03-05".
            // Locale.getDefault affects only the digit characters, not the field order.
            SimpleDateFormat DateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            currentEventString = DateFormatter.format(new Date());



		// Makes the hardware volume keys adjust the music stream used for the beeps instead of the
		// ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// keep screen ON all the time
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



                createInitialDirStructure();

	    

		// The handler is installed only on the calling thread (the UI thread). It logs the stack
		// trace and saves the current states to the log file, but it does not chain to the
		// previous handler.
		Thread.currentThread().setUncaughtExceptionHandler(
				new Thread.UncaughtExceptionHandler() {

					@Override
					public void uncaughtException(Thread thread,
							Throwable ex) {
						Log.e(LogTag,
								"UNCAUGHT EXCEPTION OCCURED!!!");
						Log.e(LogTag, "Thread name: "
								+ thread.getName());
						Log.e(LogTag, ""
								+ Log.getStackTraceString(ex));
						ex.printStackTrace();
						updateLoggingStatuses("uncaught exception("+System.currentTimeMillis()+")");
						writeCurrentStatesToLogFile();
					}

				});

		// *******************************************************

		WindowManager w = getWindowManager();
		// Display.getSize exists only from API 13; older devices fall back to the deprecated
		// getWidth and getHeight. ScreenSize must already be non-null here, because getSize fills
		// it in place.
		if (Build.VERSION.SDK_INT >= 13) {
			w.getDefaultDisplay().getSize(ScreenSize);
			metrics = getApplicationContext().getResources().getDisplayMetrics();

		} else {
			@SuppressWarnings("deprecation")
			Display d = w.getDefaultDisplay();
			ScreenSize.set(d.getWidth(), d.getHeight());
			metrics = getApplicationContext().getResources().getDisplayMetrics();

		}

		// The smaller side is taken so the size class does not depend on the current orientation.
		if (ScreenSize.x < ScreenSize.y) {
			screenWidthUniversal = ScreenSize.x;
		} else {
			screenWidthUniversal = ScreenSize.y;
		}

		// Buckets are based on the short side in pixels: 720 and up gives 5, 640 gives 4, 480
		// gives 3, 320 gives 2, and anything smaller gives 1. For example, a 1080x1920 screen
		// gives 5.
		if (screenWidthUniversal >= 720) {
			screenWidth = 5;
		}
		else if (screenWidthUniversal >= 640) {
			screenWidth = 4;
		}
		else if (screenWidthUniversal >= 480) {
			screenWidth = 3;
		}
		else if (screenWidthUniversal >= 320) {
			screenWidth = 2;
		}
		else {
			screenWidth = 1;
		}

		// The configured size class sets both deviceScreenSize and layoutSizeMultiplier: xlarge
		// gives 4 and 10, large gives 3 and 7, and normal, small or undefined all give a
		// multiplier of 4.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			deviceScreenSize = XLARGE_SCREEN_SIZE;
			layoutSizeMultiplier = 10;
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			deviceScreenSize = LARGE_SCREEN_SIZE;
			layoutSizeMultiplier = 7;
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			deviceScreenSize = NORMAL_SCREEN_SIZE;
			layoutSizeMultiplier = 4;
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			deviceScreenSize = SMALL_SCREEN_SIZE;
			layoutSizeMultiplier = 4;
		} else {
			deviceScreenSize = SMALL_SCREEN_SIZE;
			layoutSizeMultiplier = 4;
		}

		// **********************************************************************
                simpleMeasurementMode = true;
                currentProjectType = 4;

		functionalMode = 2;
                // Activity type 2 opens the beep test view directly; every other type, and having
                // no selected activity, goes through the Bluetooth path.
                if(currentSelectedActivity != null) {
                    if(currentSelectedActivity.getActivityType() == 2)
                    {
                        prepareBeepTestView();
                    } else
                    {
                         startBluetoothRelatedActivity();
                    }

                } else
                {
                    startBluetoothRelatedActivity();
                }
                // The start-option dialog is shown on top of whichever view was just prepared.
                showConfirmationDialog("confirmation_for_selected_start_option", "Please select");

            }

    private void prepareBeepTestView()
    {
        photoFinishView = false;
        photoFinishViewBT = false;
        beepTestViewActive = true;
        activityViewState = 1;
        // Clearing notFirstSession makes the next session in this view behave as the first one.
        notFirstSession = false;
        setContentView(R.layout.beep_test_layout);
//        ********************************Setup DB view

        mainMenuSelectTeamSpinner = (Spinner) findViewById(R.id.mainMenuSelectTeamSpinnerBeep);
        mainMenuSelectTeamSpinner.setOnItemSelectedListener(this);
        // Returning false lets the spinner still open normally after the refill. The 1500 ms
        // throttle uses the double spinner1Time, which starts at 0, so the first touch always
        // refills.
        mainMenuSelectTeamSpinner.setOnTouchListener(new View.OnTouchListener() {


            public boolean onTouch(View arg0, MotionEvent arg1) {
                // refill the list at most once every 1.5 s
                if (System.currentTimeMillis() > spinner1Time + 1500) {
                    spinner1Time = System.currentTimeMillis();
                    onTouchActive = true;
                    DBAfillTeamListFromDB(dbSelectedTeamSpinnerIndex, true);
                }

                return false;
            }
        });

        mainMenuSelectActivitySpinner = (Spinner) findViewById(R.id.mainMenuSelectActivitySpinnerBeep);
        mainMenuSelectActivitySpinner.setOnItemSelectedListener(this);
        mainMenuSelectActivitySpinner.setOnTouchListener(new View.OnTouchListener() {


            public boolean onTouch(View arg0, MotionEvent arg1) {
                // refill the list at most once every 1.5 s
                if (System.currentTimeMillis() > spinner2Time + 1500) {
                    spinner2Time = System.currentTimeMillis();
                    onTouchActive = true;
                    DBAfillActivityListFromDB(dbSelectedActivitySpinnerIndex, true);
                }

                return false;
            }
        });



        // Both lists are filled once with the first entry selected, before any touch.
        DBAfillTeamListFromDB(0, true);
        DBAfillActivityListFromDB(0, true);

        // The team spinner is hidden but still filled, so the team index stays defined when the
        // feature is disabled.
        if(!beepTestAndPhotoFinishTeamEnabled)
        {
            mainMenuSelectTeamSpinner.setVisibility(View.GONE);
        }



        bleepLevelText = (TextView) findViewById(R.id.bleepLevelText);
        bleepLevelTextLarge = (TextView) findViewById(R.id.bleepLevelTextLarge);
        bleepLapsText = (TextView) findViewById(R.id.bleepLapsText);
        bleepLapsTextLarge = (TextView) findViewById(R.id.bleepLapsTextLarge);
        bleepDistanceText = (TextView) findViewById(R.id.bleepDistanceText);
        bleepDistanceTextLarge = (TextView) findViewById(R.id.bleepDistanceTextLarge);
        bleepSpeedText = (TextView) findViewById(R.id.bleepSpeedText);
        bleepTimerText = (TextView) findViewById(R.id.bleepTimerText);



        bleepTimerText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }

        });
        bleepStartButton = (Button) findViewById(R.id.bleepStartButton);
        bleepStartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // bleepStartState acts as a small state machine: 0 means no session (start a new
                // one, asking for confirmation if earlier tests exist), 1 means ready (start), and
                // 2 means running (stop). Any other value does nothing.
                if (bleepStartState == 0)
                {
                    // The demo counters are reset before a new session, whether or not the user
                    // confirms it.
                    demo_counter=0;
                    demo_counter_1=0;
                    if(bleepTestsCnt>0)
                    {
                        showConfirmationDialog("confirm_start_new_beep", "This will start new beep test.\nContinue?");
                    } else
                    {
                        startNewBleepSession();
                    }

                } else
                {
                    if (1 == bleepStartState)
                    {
                        bleepTestStart();
                    } else
                    {
                        if (2 == bleepStartState)
                        {
                            bleepTestStop();
                        }
                    }
                }
            }
        });


        bleepNamesList = (ListView) findViewById(R.id.bleepNamesList);
        bleepNamesList.setOnItemClickListener(this);


        bleepLevelTextLabel = (TextView) findViewById(R.id.bleepLevelTextLabel);
        bleepLevelTextLabel.setVisibility(View.INVISIBLE);
        bleepLevelEditText = (EditText) findViewById(R.id.bleepLevelEditText);
        bleepLevelEditText.setVisibility(View.INVISIBLE);
        // Enter only hides the keyboard; the value itself is applied by the text watcher on every
        // edit.
        bleepLevelEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });

        bleepLevelEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int i, int j, int k) {
                return;
            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // Every keystroke is parsed. An empty field throws NumberFormatException and
                    // shows the "Please enter a number" toast, for example after deleting the last
                    // digit.
                    int new_level = Integer.parseInt(s.toString());

                    // Assumes beepTestSelectedNameIndex is within globalRunnersList; an index
                    // outside the list throws, and the catch reports it as a non-number.
                    if (new_level != globalRunnersList.get(beepTestSelectedNameIndex).getBleepLevel())
                    {
                        // Levels of 25 and above are rejected. Negative values are accepted
                        // because there is no lower bound.
                        if (new_level < 25) {
                            globalRunnersList.get(beepTestSelectedNameIndex).setBleepLevel(new_level);
                            DBAchangeTimeForNameBeep(globalRunnersList.get(beepTestSelectedNameIndex));
                            // The list row is formatted as "level/laps  name", for example "7/3
                            // Alex". Only the backing array is updated; no notify call is made
                            // here.
                            string_names_bleep_list[bleepRunnerSpinnerPos] = Integer.toString(globalRunnersList.get(beepTestSelectedNameIndex).getBleepLevel()) + "/"
                                    + Integer.toString(globalRunnersList.get(beepTestSelectedNameIndex).getBleepLaps()) + "  "
                                    + globalRunnersList.get(beepTestSelectedNameIndex).getName();
                        } else {
                            makeToast("Invalid number");
                        }
                    }
                } catch (Exception e) {
                    makeToast("Please enter a number");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int j, int k) {
                return;
            }
        });

        bleepLapTextLabel = (TextView) findViewById(R.id.bleepLapTextLabel);
        bleepLapTextLabel.setVisibility(View.INVISIBLE);
        bleepLapEditText = (EditText) findViewById(R.id.bleepLapEditText);
        bleepLapEditText.setVisibility(View.INVISIBLE);
        bleepLapEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });
        bleepLapEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int i, int j, int k) {
                return;
            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    int new_lap = Integer.parseInt(s.toString());

                    if (new_lap != globalRunnersList.get(beepTestSelectedNameIndex).getBleepLaps()) {
                        globalRunnersList.get(beepTestSelectedNameIndex).setBleepLaps(new_lap);
                        DBAchangeTimeForNameBeep(globalRunnersList.get(beepTestSelectedNameIndex));
                    }
                    // Unlike the level watcher, this updates the row even when the value did not
                    // change, and laps have no upper bound.
                    string_names_bleep_list[bleepRunnerSpinnerPos] = Integer.toString(globalRunnersList.get(beepTestSelectedNameIndex).getBleepLevel()) + "/"
                            + Integer.toString(globalRunnersList.get(beepTestSelectedNameIndex).getBleepLaps()) + "  "
                            + globalRunnersList.get(beepTestSelectedNameIndex).getName();
                } catch (Exception e) {
                    makeToast("Please enter a number");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int j, int k) {
                return;
            }
        });

        bleepRateTextLabel = (TextView) findViewById(R.id.bleepRateTextLabel);
        bleepRateTextLabel.setVisibility(View.INVISIBLE);
        bleepRateEditText = (EditText) findViewById(R.id.bleepRateEditText);
        bleepRateEditText.setVisibility(View.INVISIBLE);
        bleepRateEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });

        bleepRateEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int i, int j, int k) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int j, int k) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    int new_rate = Integer.parseInt(s.toString());

                    if (new_rate != globalRunnersList.get(beepTestSelectedNameIndex).getHeartRate()) {
                        // Single-digit input is ignored, so typing "120" does not store the
                        // intermediate values 1 and 12; a rate of 12 becomes storable only by
                        // typing a leading zero ("012"). Valid rates are below 250.
                        if (s.length() > 1) {
                            if (new_rate < 250) {
                                globalRunnersList.get(beepTestSelectedNameIndex).setHeartRate(new_rate);
                                DBAchangeTimeForNameBeep(globalRunnersList.get(beepTestSelectedNameIndex));
                            } else {
                                makeToast("Invalid number");
                            }
                        }
                    }
                } catch (Exception e) {
                    makeToast("Please enter a number");
                }

            }
        });
        bleepNextButton = (Button) findViewById(R.id.bleepNextButton);
        bleepNextButton.setVisibility(View.INVISIBLE);
        bleepNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The results list is shown only when no session is ready or running (state 0); in
                // states 1 and 2 the button does nothing.
                if (bleepStartState == 0) {
                    bleepLevelTextLabel.setVisibility(View.INVISIBLE);
                    bleepLevelEditText.setVisibility(View.INVISIBLE);
                    bleepLapTextLabel.setVisibility(View.INVISIBLE);
                    bleepLapEditText.setVisibility(View.INVISIBLE);
                    bleepRateTextLabel.setVisibility(View.INVISIBLE);
                    bleepRateEditText.setVisibility(View.INVISIBLE);
                    bleepNextButton.setVisibility(View.INVISIBLE);
                    // SET RESULTS DISPLAYED LIST
                    showFinalList();
                }
            }
        });


        // Every entry into this view starts a fresh session.
        startNewBleepSession();
    }

    private void showFinalList(){
		ArrayList<String> customList = new  ArrayList<String>();              
        for (int i=0; i<string_names_bleep_list.length; i++) {        
        	customList.add(string_names_bleep_list[i]);
        }
        ButtonListArrayAdapterBeep listArrayAdapter = new ButtonListArrayAdapterBeep(getApplicationContext(), R.layout.custom_list_item_button, customList);
        listArrayAdapter.setCallback(this);        
        bleepNamesList.setAdapter(listArrayAdapter);
        bleepNamesList.setSelection(0);
        bleepNamesList.setVisibility(View.VISIBLE);
	}

    private void bleepTestStart(){
		// Ignored while a test is already running, so only one beepThread exists at a time.
		if(null == bleepThr){
			bleepLevel = 1;
			bleepShuttle = 1;		
					
			playSound(startMeasurementSound, false);
			
			bleepThr = new beepThread(System.currentTimeMillis(), bleepThreadHandler, bleepTestLapLength, 
					bleepTestLapsToRest, useBleepLevelFile, false, bleepLevelList); 
			bleepThr.start();
				  		    		    							
			// State values: 0 stopped, 1 ready for a new session, 2 running.
			bleepStartState = 2;
			bleepStartButton.setText("STOP");
			makeToast("Beep test started");															
		}
	}

    private void bleepTestStop(){
		if(null != bleepThr){
			bleepThr.stopTimer();
	    	bleepThr.interrupt();
	    	bleepThr = null;			
	    	bleepStartState = 0;			
			bleepTestsCnt++;			
			bleepStartButton.setText("START NEW TEST");
			makeToast("Beep test stopped");			
			playSound(startMeasurementSound, false);
			
			bleepTimerText.setTextColor(bt_yellow);
			// Halving the stored sp size shrinks the results once a test ends. The values are
			// reset to full size by startNewBleepSession.
			bleepLevelTextLarge.setTextSize(textSizeLarge1 / 2);
			bleepLapsTextLarge.setTextSize(textSizeLarge1 / 2);
			bleepDistanceTextLarge.setTextSize(textSizeLarge1 / 2);			
			bleepTimerText.setTextSize(textSizeLarge2 / 2);
		}
	}

    private void startNewBleepSession(){	
		bleepStartState = 1;
		DBAfillGlobalRunnersListFromDB();		
		string_names_bleep_list = new String[globalRunnersList.size()];
		ArrayList<String> customList = new  ArrayList<String>();
		for (int i=0; i<globalRunnersList.size(); i++)
        {
			string_names_bleep_list[i] = globalRunnersList.get(i).getName();					
			customList.add(string_names_bleep_list[i]);
        }		
		ButtonListArrayAdapterBeep listArrayAdapter = new ButtonListArrayAdapterBeep(getApplicationContext(), R.layout.custom_list_item_button, customList);
        listArrayAdapter.setCallback(this);
        bleepNamesList.setAdapter(listArrayAdapter);
        
        int status = fillBleepLevelList(script_resources[0]);      
        if(status > 0){
        	useBleepLevelFile = true;
        	beep_script_filename = "beep";
        }
        else{
        	useBleepLevelFile = false;
        	beep_script_filename = "default";
        }
        bleepLevel = 1;
		bleepDistance = 0;
		bleepShuttle = 1;
		if(useBleepLevelFile){
			bleepSpeedText.setText("Speed: " + bleepLevelList.get(0).getSpeed()+ " km/h" + beep_script_filename);
			bleepLevelTextLarge.setText(Integer.toString(bleepLevel));
			// Laps are shown as "current/total" for the current level, with bleepLevel counted
			// from 1 and the list index from 0.
			bleepLapsTextLarge.setText(Integer.toString(bleepShuttle) + "/" + bleepLevelList.get(bleepLevel - 1).getLapsNum());
			bleepDistanceTextLarge.setText(Integer.toString(bleepDistance));
		}
		else{
			bleepSpeedText.setText("Speed: 8.5 km/h" + beep_script_filename);
			bleepLevelTextLarge.setText("1");
			bleepLapsTextLarge.setText("1");
			bleepDistanceTextLarge.setText(Integer.toString(bleepDistance));
		}        
        // Stops any running test before the display is reset. Note that this also raises
        // bleepTestsCnt, which is set back to zero below.
        bleepTestStop();        
        // The first session records the base text sizes in sp, since getTextSize is in pixels and
        // dividing by density converts it. Later sessions restore those sizes after bleepTestStop
        // halved them.
        if(!notFirstSession){
        	textSizeLarge1 = bleepLevelTextLarge.getTextSize()/metrics.density;
        	textSizeLarge2 = bleepTimerText.getTextSize()/metrics.density;        	
        }
        else{
        	bleepLevelTextLarge.setTextSize(textSizeLarge1);
			bleepLapsTextLarge.setTextSize(textSizeLarge1);
			bleepDistanceTextLarge.setTextSize(textSizeLarge1);			
			bleepTimerText.setTextSize(textSizeLarge2);
        }
        bleepTestsCnt = 0;
        bleepStartState = 1;
        bleepTimerText.setText("00:00");
        bleepStartButton.setText("START");
        bleepNamesList.setVisibility(View.VISIBLE);
        bleepLevelTextLabel.setVisibility(View.INVISIBLE);
        bleepLevelEditText.setVisibility(View.INVISIBLE);
        bleepLapTextLabel.setVisibility(View.INVISIBLE);
        bleepLapEditText.setVisibility(View.INVISIBLE);
        bleepRateTextLabel.setVisibility(View.INVISIBLE);
        bleepRateEditText.setVisibility(View.INVISIBLE);
        bleepNextButton.setVisibility(View.INVISIBLE);
        notFirstSession = true;
	}

    @Override
	public void listButtonPressedBeep(String row_string, int row_index) {
		int list_index = 0;		
		boolean skip = true;
		String nameNoLevel = row_string;		
		// A row whose first three characters contain "/" and which has a space is taken as
		// "level/laps  name", for example "7/3  Anna". Everything before the first space is
		// dropped, and so are the leading spaces, which leaves "Anna" to compare against the
		// stored names.
		if(row_string.length() >= 4 && row_string.substring(0, 3).contains("/") && row_string.contains(" ")){
			int indx = row_string.indexOf(" "); // gets the first index of " "			
			nameNoLevel = nameNoLevel.substring(indx);
			while(nameNoLevel.substring(0, 1).equals(" "))
				nameNoLevel = nameNoLevel.substring(1);	
		}		
		for(int i=0; i<globalRunnersList.size(); i++){
			if(nameNoLevel.equals(globalRunnersList.get(i).getName())){
				list_index = i;
				skip = false;
				break;
			}		
		}
		// A row whose name matches no runner opens no dialog.
		if(!skip){
			DialogFragment heartRatesEditDialog = new ChooseNameDialogFragment();
	        Bundle args = new Bundle();
	      
	        // Order of the array: five heart rates, then bleep level, then bleep laps. The dialog
	        // reads it by position.
	        int rates[] = {globalRunnersList.get(list_index).getHeartRates(0),      		 
	      		  globalRunnersList.get(list_index).getHeartRates(1),
	      		  globalRunnersList.get(list_index).getHeartRates(2),
	      		  globalRunnersList.get(list_index).getHeartRates(3),
	      		  globalRunnersList.get(list_index).getHeartRates(4),
	      		  globalRunnersList.get(list_index).getBleepLevel(),
	      		  globalRunnersList.get(list_index).getBleepLaps()
	        };
	        args.putIntArray("edit_heart_rates", rates);
	        args.putInt("vo2_max", 1);
	        args.putInt("edit_heart_index", list_index);
	        args.putInt("edit_heart_row_index", row_index);
	        heartRatesEditDialog.setCancelable(true);
	        heartRatesEditDialog.setArguments(args);
	        heartRatesEditDialog.show(getSupportFragmentManager(), " ");
		}
	}

    @Override
	public void listButton1PressedBeep(int row_index) {
		// Runners can only be marked while a test is running (state 2). At that moment the current
		// level and shuttle are stored as that runner's result.
		if(2 == bleepStartState){
			if(DEMO_MODE){
				// In demo mode only the first runner can be marked per app run, because
				// demo_counter is never reset here.
				if(demo_counter >= 1){
	           		makeToast("Please activate to unlock full functionality");
	           		return;
	            }
				demo_counter++;
			}
			String temp[] = new String[string_names_bleep_list.length];
			int new_index = 0;
			String selected_name = "";
			for(int i=0; i<string_names_bleep_list.length; i++){
				if(i == row_index){					
					String nameNoLevel = string_names_bleep_list[i];	
					
					// Same prefix stripping as in listButtonPressedBeep, so a runner who is
					// already marked still matches the plain name in globalRunnersList.
					if(string_names_bleep_list[i].length() >= 4 && string_names_bleep_list[i].substring(0, 3).contains("/") && 
							string_names_bleep_list[i].contains(" ")){
						int indx = string_names_bleep_list[i].indexOf(" "); // gets the first index of " "						
						nameNoLevel = nameNoLevel.substring(indx);
						while(nameNoLevel.substring(0, 1).equals(" "))
							nameNoLevel = nameNoLevel.substring(1);
					}
						
					
					for(int j=0; j<globalRunnersList.size(); j++){					
						if(nameNoLevel.equals(globalRunnersList.get(j).getName())){	
							globalRunnersList.get(j).setBleepLevel(bleepLevel);
							globalRunnersList.get(j).setBleepLaps(bleepShuttle);
							DBAchangeTimeForNameBeep(globalRunnersList.get(j));
							selected_name = Integer.toString(globalRunnersList.get(j).getBleepLevel()).concat("/" +
							Integer.toString(globalRunnersList.get(j).getBleepLaps()) + "  ").concat(globalRunnersList.get(j).getName());								 						
							break;
						}
					} 
				}
				else{
					temp[new_index] = string_names_bleep_list[i];
					new_index++;
				}
			}
			// The selected row always goes last: every other name is shifted up one slot and the
			// marked runner is appended, so the list ends up ordered by when each runner was
			// stopped. If no runner matched the stripped name, the last slot is set to an empty
			// string.
			temp[new_index] = selected_name;
			string_names_bleep_list = new String[temp.length];
			for(int i=0; i<string_names_bleep_list.length; i++){
				string_names_bleep_list[i] = temp[i];
			}
			ArrayList<String> customList = new  ArrayList<String>();              
	        for (int i=0; i<string_names_bleep_list.length; i++) {        
	        	customList.add(string_names_bleep_list[i]);
	        }
	        ButtonListArrayAdapterBeep listArrayAdapter = new ButtonListArrayAdapterBeep(getApplicationContext(), R.layout.custom_list_item_button, customList);
	        listArrayAdapter.setCallback(this);        
	        bleepNamesList.setAdapter(listArrayAdapter);			
		}
		else{
			makeToast("Runner can be unchecked only during the test!");
		}
	}

    private int fillBleepLevelList(int file_ident) {
    	int level_cnt = 1;
    	//if we can open resource and read the values fill into the array 
    	try{		    			
    		// Clears earlier levels so that calling this again for a new session does not append
    		// duplicates.
    		bleepLevelList.removeAll(bleepLevelList);    		
    		InputStream is = this.getResources().openRawResource(file_ident);
    		InputStreamReader ir = new InputStreamReader(is);    
    		BufferedReader br = new BufferedReader(ir);   
    		
    		ArrayList<String> lines = new  ArrayList<String>();
    		lines.clear();
    		String line;
    		int laps_num;
    		double speed; //in km/h//
    		double rest_time; //second
    		String level = "level_"; 

    		while ((line = br.readLine()) != null) {    	   		    			
    			line = line.toLowerCase(Locale.getDefault());
    			line = line.replaceAll(" ", "");
    			// Level lines must come in order. Only "level_N" with N equal to the next expected
    			// count is recognised, so a gap or a reordered line stops all later levels from
    			// being read. Note that "level_1" also matches "level_10" because the check is
    			// contains().
    			if(line.contains(level.concat(Integer.toString(level_cnt)))){
    				if(line.contains("=")&&line.contains(";")){
    					// Format after removing spaces: "level_N=laps;speed;rest", for example
    					// "level_3=8;9.5;10" gives 8 laps at 9.5 km/h and 10 s rest.
    					laps_num = Integer.parseInt(line.substring(line.indexOf("=")+1, line.indexOf(";")));
    					line = line.substring(line.indexOf(";")+1, line.length());
    					speed = Double.parseDouble(line.substring(0, line.indexOf(";")));
    					line = line.substring(line.indexOf(";")+1, line.length());
    					rest_time = Double.parseDouble(line.substring(0, line.length())); 
    					bleepLevelList.add(new bleepLevelData(level_cnt, laps_num, speed, rest_time));
    				}    				
    				// The counter advances even when the line has no "=" or ";", so such a level
    				// is skipped but still counted in the return value.
    				level_cnt++;
    			}
    			else if(line.contains("laplength=")){
    				bleepTestLapLength = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1, line.length())); 
    			}
    			else if(line.contains("lapstorest=")){
    				bleepTestLapsToRest = Integer.parseInt(line.substring(line.lastIndexOf("=")+1, line.length()));   				
    			}
    		}
    		ir.close();
    		br.close();
    		// Returns the number of level lines seen. The return is 0 when the resource cannot be
    		// opened or a number fails to parse, and the caller then uses the default test.
    		return level_cnt - 1;
    	}    	
    	catch (Exception ex){} //The file is just not exist, so we should return with value 0, default beep
    	return 0;	
    }

    private void playSoundNumber(int number, boolean delay_audio){
		// Only numbers 1 to 23 have a sound; any other value plays nothing.
		switch(number){
		case 1: playSound(R.raw.n1, delay_audio); break;
    	case 2: playSound(R.raw.n2, delay_audio); break;
    	case 3: playSound(R.raw.n3, delay_audio); break;
    	case 4: playSound(R.raw.n4, delay_audio); break;
    	case 5: playSound(R.raw.n5, delay_audio); break;
    	case 6: playSound(R.raw.n6, delay_audio); break;
    	case 7: playSound(R.raw.n7, delay_audio); break;
    	case 8: playSound(R.raw.n8, delay_audio); break;
    	case 9: playSound(R.raw.n9, delay_audio); break;
    	case 10: playSound(R.raw.n10, delay_audio); break;
    	case 11: playSound(R.raw.n11, delay_audio); break;
    	case 12: playSound(R.raw.n12, delay_audio); break;
    	case 13: playSound(R.raw.n13, delay_audio); break;
    	case 14: playSound(R.raw.n14, delay_audio); break;
    	case 15: playSound(R.raw.n15, delay_audio); break;
    	case 16: playSound(R.raw.n16, delay_audio); break;
    	case 17: playSound(R.raw.n17, delay_audio); break;
    	case 18: playSound(R.raw.n18, delay_audio); break;
    	case 19: playSound(R.raw.n19, delay_audio); break;
    	case 20: playSound(R.raw.n20, delay_audio); break;
    	case 21: playSound(R.raw.n21, delay_audio); break;
    	case 22: playSound(R.raw.n22, delay_audio); break;
    	case 23: playSound(R.raw.n23, delay_audio); break;
    	case 0:
    	default:break;
		}    			    		
		
	}

    private void prepareBTPhotoFinishView(boolean first_init, boolean usesBT)
    {
        if(usesBT && demoModeActive) {
            makeToast("Activity type not avaliable in demo mode");
        }
        else {
            this.setContentView(R.layout.black_screen_layout);
            // Exactly one of the two photo finish flags is set, depending on whether Bluetooth is
            // used.
            this.photoFinishView = !usesBT; //false if using BT only
            this.photoFinishViewBT = usesBT;
            this.beepTestViewActive = false;
            this.activityViewState = 1;
            this.btTimingViewPageNum = 1;

            // getCameraInstance returns null when the camera is missing or busy. Without a camera
            // none of the layout below is built, and only the black screen stays shown.
            Camera mCamera = this.getCameraInstance();
            if(mCamera == null) {
                this.makeToast("Camera not detected!");
            } else {
                if(!usesBT) {
                    this.setContentView(R.layout.photofinish_main_layout_1);
                } else {
                    // The device status list is cleared only on the first setup. Returning to this
                    // view keeps the earlier entries.
                    if(first_init && null!=devStatusList) devStatusList.clear();
                    this.setContentView(R.layout.photofinish_bt_main_layout);

                    this.mainMenuSelectDevArrangementSpinner = (Spinner) findViewById(R.id.mainMenuSelectDevArrangementSpinnerPhoto);
                    this.mainMenuSelectDevArrangementSpinner.setOnItemSelectedListener(this);
                    mainMenuSelectDevArrangementSpinner.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View arg0, MotionEvent arg1) {
                            // Touches within 1500 ms of the last refresh are ignored, so the list
                            // is not reloaded from the database for every touch event of one
                            // gesture. Returning false lets the spinner still handle the touch and
                            // open.
                            if (System.currentTimeMillis() > spinner3Time + 1500) {
                                spinner3Time = System.currentTimeMillis();
                                DBAfillDevArrangementListFromDB(dbSelectedDevArrSpinnerIndex, true);
                            }
                            return false;
                        }
                    });
                    this.DBAfillDevArrangementListFromDB(0, true);
                }

                this.mainMenuSelectTeamSpinner = (Spinner) this.findViewById(R.id.mainMenuSelectTeamSpinnerPhoto);
                this.mainMenuSelectTeamSpinner.setOnItemSelectedListener(this);
                mainMenuSelectTeamSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        // Same 1500 ms debounce as the other spinners. onTouchActive marks that
                        // the next selection comes from the user.
                        if(System.currentTimeMillis()>spinner1Time+1500) {
                            spinner1Time = System.currentTimeMillis();
                            onTouchActive = true;
                            DBAfillTeamListFromDB(dbSelectedTeamSpinnerIndex, true);
                        }
                        return false;
                    }
                });

                this.mainMenuSelectActivitySpinner = (Spinner) this.findViewById(R.id.mainMenuSelectActivitySpinnerPhoto);
                this.mainMenuSelectActivitySpinner.setOnItemSelectedListener(this);
                mainMenuSelectActivitySpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        // Same 1500 ms debounce. onTouchActive marks that the next selection comes
                        // from the user.
                        if(System.currentTimeMillis()>spinner2Time+1500) {
                            spinner2Time = System.currentTimeMillis();
                            onTouchActive = true;
                            DBAfillActivityListFromDB(dbSelectedActivitySpinnerIndex, true);
                        }
                        return false;
                    }
                });

                this.DBAfillTeamListFromDB(0, true);
                this.DBAfillActivityListFromDB(0, true);
                if(!usesBT && !beepTestAndPhotoFinishTeamEnabled)
                    this.mainMenuSelectTeamSpinner.setVisibility(View.GONE);

                if (first_init) {
                    // The detector is created once. Later calls reuse the existing one, so its
                    // listeners are not set again.
                    mDetector = new GestureDetectorCompat(this, this);    // init gesture detection only once/for first activity
                    // Set the gesture detector as the double tap
                    // listener.
                    mDetector.setOnDoubleTapListener(this);
                }

                if (useCameraWithIxvoTra) {
                    if (!checkCameraHardware(this)) {
                        useCameraWithIxvoTra = false;
                        // Clearing the static flag turns camera use off for every later setup in
                        // this process. The early return skips the rest of the view setup.
                        return;
                    } else {
                        Camera.Parameters camParams = mCamera.getParameters();
                        List<Camera.Size> PreviewSizes = camParams.getSupportedPreviewSizes();
                        int min_index = 0;
                        // DUMMY_INT is a start value above any expected preview height, so the
                        // first size always sets min_height.
                        int min_height = DUMMY_INT;
                        String previewString = "";

                        int screen_size_limit = 0;
                        // The limit is three fifths of the shorter screen side, computed in
                        // integer arithmetic before Math.round, so the fraction is already
                        // truncated. For a 1080x1920 screen this gives 1080*3/5 = 648.
                        if (ScreenSize.x < ScreenSize.y)
                            screen_size_limit = Math.round((ScreenSize.x) * 3 / 5);
                        else
                            screen_size_limit = Math.round(ScreenSize.y * 3 / 5);

                        // take the largest preview width within the screen limit,
                        // otherwise fall back to the preview with the smallest height
                        if (PreviewSizes.get(0).width < PreviewSizes.get(PreviewSizes.size() - 1).width) {
                            // The list is walked from smallest to largest width, so the last size
                            // that fits the limit wins and is the widest one allowed.
                            for (int i = 0; i < PreviewSizes.size(); i++) {
                                previewString = previewString.concat(PreviewSizes.get(i).width + "x" + PreviewSizes.get(i).height + "\n");
                                if (PreviewSizes.get(i).width <= screen_size_limit) {
                                    previewWidth = PreviewSizes.get(i).width;
                                    previewHeight = PreviewSizes.get(i).height;
                                }
                                if (PreviewSizes.get(i).height < min_height) {
                                    min_height = PreviewSizes.get(i).height;
                                    min_index = i;
                                }
                            }
                        } else {
                            // The list here is in descending width order, so it is walked
                            // backwards to keep the same smallest-to-largest order as the other
                            // loop.
                            for (int i = PreviewSizes.size() - 1; i >= 0; i--) {
                                previewString = previewString.concat(PreviewSizes.get(i).width + "x" + PreviewSizes.get(i).height + "\n");
                                if (PreviewSizes.get(i).width <= screen_size_limit) {
                                    previewWidth = PreviewSizes.get(i).width;
                                    previewHeight = PreviewSizes.get(i).height;
                                }
                                if (PreviewSizes.get(i).height < min_height) {
                                    min_height = PreviewSizes.get(i).height;
                                    min_index = i;
                                }
                            }
                        }

                        // A zero width means no supported size fitted under the limit. In that
                        // case the size with the smallest height is used.
                        if (0 == previewWidth) {
                            previewWidth = PreviewSizes.get(min_index).width;
                            previewHeight = PreviewSizes.get(min_index).height;
                        }

                        // The frame buffers hold one int per preview pixel and are allocated only
                        // on the first setup. For 640x480 each one holds 307200 ints. Later calls
                        // keep these buffers even if the chosen size changes.
                        if (first_init) {
                            argb8888_1 = new int[previewWidth * previewHeight];
                            argb8888_2 = new int[previewWidth * previewHeight];
                            FrameTimes[0] = 0;
                            FrameTimes[1] = 0;
                            FrameTimes[2] = 0;
                        }

                        // The camera was opened here only to read its supported sizes. It is
                        // released before CameraPreview is created so that the preview can get the
                        // camera itself.
                        mCamera.setPreviewCallback(null);
                        mCamera.release();
                        mPreview = new CameraPreview(this, previewWidth, previewHeight, camThreadHandler);

                        previewFrame = (FrameLayout) findViewById(R.id.cam_preview);
                        previewFrame.addView(mPreview);

                        this.cameraInitialized = true;
                    }
                }

                athleticTimer = (TextView) findViewById(R.id.athleticTimer);
                ath_image_view = (ImageView) this.findViewById(R.id.ath_pic1);
                ath_image_view.setVisibility(View.INVISIBLE);

                if(usesBT) {
                    progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
                    progressBar.setVisibility(View.INVISIBLE);

                    TextView BTDeviceHeader = (TextView) this.findViewById(R.id.IxvoTraHeader);
                    simpleDeviceIDText = (TextView) findViewById(R.id.IxvoTraMAC);

                    BTDeviceHeader.setText(R.string.bt_header);
                    simpleDeviceIDText.setText(R.string.bt_mac);
                    // State 2 means the IxvoTra is connected, so the header shows ready
                    // instead of the MAC text.
                    if(2==IxvoTraConnected) {
                        simpleDeviceIDText.setTextColor(Color.rgb(0, 255, 0));
                        simpleDeviceIDText.setText("READY!");
                    }

                    viewResultsPhotoButton = (Button) findViewById(R.id.viewResultsPhoto);
                    viewResultsPhotoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Results are shown only when both a team and an activity are
                            // selected. An empty id counts as not selected.
                            if (!currentSelectedTeam.getId().equals("") && !currentSelectedActivity.getId().equals("")) {
                                viewResultsFromSimpleButton = true;
                                showAllResultsForCurrentSelections(false);
                            } else {
                                makeToast("Team and Activity not selected...");
                            }
                        }
                    });
                }

                newSessionButton = (Button) findViewById(R.id.newSessionButton);

                final Button changeSideButton = (Button) findViewById(R.id.changeSideButton);
                changeSideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (photofinishRunLeft) {
                            photofinishRunLeft = false;
                            changeSideButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.run_right, 0,0, 0);
                        } else {
                            photofinishRunLeft = true;
                            changeSideButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.run_left, 0,0, 0);
                        }
                    }
                });

                // The icon is set from the current direction, so it stays correct when the view is
                // rebuilt.
                if(!photofinishRunLeft)
                    changeSideButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.run_right, 0,0, 0);
                else
                    changeSideButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.run_left, 0,0, 0);

                // The text size in pixels is divided by the density to get it in dp. For example,
                // 42 px at density 3.0 gives 14 dp.
                buttonTextSize = this.newSessionButton.getTextSize()/this.metrics.density;

                this.setNewSessionButton(1);
                // Until a device is connected, the button offers BEGIN instead of a new session.
                if(2!=IxvoTraConnected) {
                    newSessionButton.setText(" BEGIN ");
                }

                // Click sounds are turned off, so pressing the button does not produce a sound a
                // microphone trigger could pick up.
                newSessionButton.setSoundEffectsEnabled(false);

                newSessionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The button has three roles, checked in this order: trigger capture while
                        // waiting, request a stop while recording, or otherwise start a new
                        // session for the selected activity type.
                        if (buttonTriggerWaiting) {
                            startCameraBuffering();
                            if (0 == photoFinishTriggerSource) { // MIC
                                // In microphone mode, recording is stopped 500 ms after buffering
                                // starts.
                                micRecTimeout = new micRecordStopDelayThread(MIC_BUFF_STOP_DELAY_MS);
                                micRecTimeout.start();
                            }
                        } else if (stopRecordingButtonActive) {
                            stopRecording = true;
                        } else {
                            freezeReceptionOfResults(false);

                            // Activity type 3 always asks for a session name. Type 4 needs
                            // Bluetooth handling first. Any other type needs a connected device
                            // (state 2).
                            if (3 == currentSelectedActivity.getActivityType()) {
                                setSessionNameDialog();
                            } else if (4 == currentSelectedActivity.getActivityType()) {
                                if (2 == IxvoTraConnected) {
                                    setSessionNameDialog();
                                    newSessionButton.setText("NEW SESSION");
                                }
                                else {
                                    // With no paired devices outside demo mode, a non-cancelable
                                    // dialog reports this instead of trying to connect.
                                    if (pairedBTDevices.size() < 1 && !demoModeActive) {
                                        DialogFragment nameChooseDialog;
                                        nameChooseDialog = new ChooseNameDialogFragment();
                                        Bundle args = new Bundle();
                                        args.putString("no_paired_devices_found", "No paired devices found");
                                        nameChooseDialog.setCancelable(false);
                                        nameChooseDialog.setArguments(args);
                                        nameChooseDialog.show(getSupportFragmentManager(), "...");
                                    } else {
                                        if(!simpleMeasurementMode) {
                                            if(demoModeActive) {
                                                makeToast("Please restart application to exit demo mode first");
                                            }
                                            else if(deviceFromSimple) {
                                                makeToast("Configure gate setup first/pair devices...");
                                            }
                                            else if(btActiveDeviceFound && BTDeviceConnected.equals("None")) {
                                                newSessionButton.setText("NEW SESSION");
                                                freezeReceptionOfResults(false);
                                                setDeviceStatusText(0);
                                                try {
                                                    BTConnect();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            else {
                                                newSessionButton.setText("NEW SESSION");
                                                freezeReceptionOfResults(false);
                                                if(activeBTChangedOnSetupSelect)
                                                    makeToast("bluetooth device already connected");
                                            }
                                            // The flag is reset after each press, so the "already
                                            // connected" toast shows at most once per setup
                                            // change.
                                            activeBTChangedOnSetupSelect=false;
                                        }
                                        else {
                                            if(demoModeActive) {
                                                makeToast("Please restart application to exit demo mode first");
                                            }
                                            // With no target and no connected device, the user
                                            // must confirm auto-connecting to the first device
                                            // found before the simple measurement starts.
                                            if(TargetBTDeviceString.equals("None") && BTDeviceConnected.equals("None")) {
                                                DialogFragment nameChooseDialog;
                                                nameChooseDialog = new ChooseNameDialogFragment();
                                                Bundle args = new Bundle();
                                                args.putString("confirmStartSimpleMeasurement", "Save changes to setup");
                                                args.putString("confirmationText", "This will auto-connect to first\nbluetooth IxvoTra device found!\n Continue?");
                                                nameChooseDialog.setCancelable(false);
                                                nameChooseDialog.setArguments(args);
                                                nameChooseDialog.show(getSupportFragmentManager(), "...");
                                            }
                                           else {
                                               startSimpleMeasurement();
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (2 == IxvoTraConnected)
                                {
                                    if (functionalMode == 2)
                                        setSessionNameDialog();
                                } else {
                                    makeToast("IxvoTra device not connected (yet), try again");
                                }
                            }
                        }
                    }
                });

                if(usesBT) {
                    AthleticMode = true;
                    athleticTimer.setText("00:00:00");
                    this.changeNameResultText("");
                }
                else {
                    AthleticMode = false;
                    athleticTimer.setText("00:00:00");
                    this.setLeftImageVisible(true);
                    this.setRightImageVisible(true);

                    // Photo finish without Bluetooth starts with the time reference already set.
                    // DUMMY_INT serves as the reference index in this case.
                    lightSourceCheck = false;
                    timeReferenceSet = true;
                    timeReferenceIndex = DUMMY_INT;
                }

                // Width and height are swapped because the preview is shown rotated. For screen
                // classes below 4, the preview is scaled to 4/5, so 480x640 becomes 384x512.
                if (screenWidth >= 4) {
                    this.previewImagesSize[0] = previewHeight;
                    this.previewImagesSize[1] = previewWidth;

                    if (previewFrame != null)
                        previewFrame.setLayoutParams(new LinearLayout.LayoutParams(previewHeight, previewWidth));

                    if (previewFramePic != null)
                        previewFramePic.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                } else {
                    previewImagesSize[0] = previewHeight * 4.0f / 5.0f;
                    previewImagesSize[1] = previewWidth * 4.0f / 5.0f;

                    if (previewFrame != null)
                        previewFrame.setLayoutParams(new LinearLayout.LayoutParams(
                                Math.round(previewImagesSize[0]), Math.round(previewImagesSize[1])));
                    if (previewFramePic != null)
                        previewFramePic.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

                    LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(
                            Math.round(previewImagesSize[0]), Math.round(previewImagesSize[1]));
                    // Only the smaller layout sizes the result image to match the preview, with a
                    // 20 px gap on its right.
                    image_params.rightMargin = 20;
                    ath_image_view.setLayoutParams(image_params);
                }

                // Paired devices are searched only on the first setup.
                if(first_init)
                    this.searchPairedBTDevices();
            }
        }
    }

    /**
     * Reports only whether the device declares a camera feature. It does not open the camera.
     */
    private boolean checkCameraHardware(Context context)
    {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            // this device has a camera
            return true;
        }
        else
        {
            // no camera on this device
            return false;
        }
    }

    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance()
    {
        // Returns null when the camera is missing, busy or fails to open. A non-null camera must
        // be released by the caller before anything else can open it.
        Camera c = null;

        try
        {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e)
        {
            // Camera is not available (in use or does not exist)
            e.printStackTrace();
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Runs once per camera preview frame. Which branch applies depends on AthResultReceived, then
     * cameraTimerIntMode, then cameraBufferMode, and otherwise the continuous mode.
     */
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            if (previewFramePic != null) {
                drawPreviewImage(data);
            }
            if (noOperationOnPreview || !cameraInitialized) {
                return;
            }
            if ( AthResultReceived ) {   // athletic mode - process frames in buffer

                // With PIC_BUFF_ADVANCE = 3 this fires when two frames are stored. The oldest
                // frame is dropped and the new one goes to slot 2, so slots 0..2 always hold the
                // latest three frames.
                if (PIC_BUFF_ADVANCE - 1 == ImagesTakenCnt) {   // buffer is ready
                    long curr_time = System.currentTimeMillis();
                    for (int i = 0; i < PIC_BUFF_ADVANCE - 1; ++i) {      // shift buffer
                        pics_bytes.set(i, pics_bytes.get(i + 1));
                        FrameTimes[i] = FrameTimes[i + 1];
                    }
                    // adding new data
                    pics_bytes.set(PIC_BUFF_ADVANCE - 1, data);
                    // Frame times are milliseconds since cameraInterruptTime.
                    FrameTimes[PIC_BUFF_ADVANCE - 1] = curr_time - cameraInterruptTime;

                    ImagesTakenCnt++;
                    progressBar.setMax(200);
                    progressBar.setProgress(ImagesTakenCnt);
                    progressBar.setVisibility(View.VISIBLE);
                    setNewSessionButton(2);          // 2d State  -  Click on New Session Stops Buffering
                    return;

                } else {    // buffer isn't full - just add frame to buffer
                    if ( (ImagesTakenCnt >= 200) || stopRecording ) {  // hard limit for number of images

                        // The session closes and photo-finish review opens only when
                        // currentImageIndex is exactly 201. Until then the frame is dropped.
                        if (currentImageIndex == 201) {
                            goToPhotoFinishView();
                            cameraTimerEnabled = false;
                            noOperationOnPreview = true;
                            stopRecording = false;
                            AthResultReceived = false;

                            setNewSessionButton(1);
                            progressBar.setProgress(0);          // reset progress bar
                            progressBar.setVisibility(View.INVISIBLE);
                            currentImageIndex = 0;

                            setLeftImageVisible(true);
                            setRightImageVisible(true);
                            showNextImages();
                            // The maximum is two below the frame count, so the seek bar never runs
                            // past the stored images.
                            setSeekBarMax(ImagesTakenCnt - 2);
                            setSeekBarListener();
                            setSeekBarVisible(true);
                            enablePhFinishButtons();
                        }

                    } else {    // add one frame to the buffer
                        long curr_time = System.currentTimeMillis();
                        FrameTimes[ImagesTakenCnt] = curr_time - cameraInterruptTime;
                        // The millisecond time is divided as a long before Math.round, so 1234 ms
                        // becomes 123 and shows in hundredths of a second.
                        changeResultText(integerTimeToString(Math.round(FrameTimes[ImagesTakenCnt]/10)));
                        pics_bytes.add(data);   // add photo frame
                        ImagesTakenCnt++;
                        progressBar.setProgress(ImagesTakenCnt);
                    }
                }  // else - buffer isn't full - just add frame to buffer

                return;
            }

            // Here frames are decoded for timing rather than stored.
            if (cameraTimerIntMode) {    //  timer interrupt mode: decode the frame
                rgb_decode_thread = new RGBDecodeThread(data, previewWidth, previewHeight);
            }
            else if (cameraBufferMode) {   // one-shot buffer mode
                if (stopRecording) {   // user pressed button
                    // The result is taken from the timer text at the moment the stop was seen,
                    // before any state is cleared.
                    receivedResult = athleticTimer.getText().toString();

                    cameraTimerEnabled = false;
                    noOperationOnPreview = true;
                    cameraBufferMode = false;
                    AthleticMode = true;
                    stopRecording = false;
                    currentImageIndex = 0;

                    setNewSessionButton(1);

                    // Activity type 3 with a mic trigger (source 0) goes to the mic pointer view
                    // instead of the photo-finish view.
                    if(currentSelectedActivity.getActivityType() == 3 && photoFinishTriggerSource == 0) {
                        setMicPointerView();
                        return;
                    }

                    goToPhotoFinishView();

                    setLeftImageVisible(true);
                    setRightImageVisible(true);
                    showNextImages();
                    setSeekBarMax(ImagesTakenCnt - 2);
                    setSeekBarListener();
                    setSeekBarVisible(true);
                    enablePhFinishButtons();
                    setDistanceSettingVisible(true);
                    return;
                }

                long curr_time = System.currentTimeMillis();

                // The condition ImagesTakenCnt == 2 matches only one frame count, because
                // ImagesTakenCnt is incremented right after.
                if (PIC_BUFF_ADVANCE - 1 == ImagesTakenCnt) {   // buffer is ready
                    // shift buffer
                    for (int i = 0; i < PIC_BUFF_ADVANCE-1; ++i) {
                        pics_bytes.set(i, pics_bytes.get(i+1));
                        FrameTimes[i] = FrameTimes[i+1];
                    }
                    // adding new data
                    pics_bytes.set(PIC_BUFF_ADVANCE-1, data);
                    FrameTimes[PIC_BUFF_ADVANCE-1] = curr_time - cameraInterruptTime;

                    ImagesTakenCnt++;
                    setNewSessionButton(2);          // 2d State  -  Click on New Session Stops Buffering
                    changeResultText(integerTimeToString(Math.round(FrameTimes[PIC_BUFF_ADVANCE -1]/10)));
                    return;
                }
                else
                {   // buffer isn't full
                    // Up to 200 frames are appended. Beyond that the list behaves as a 200-slot
                    // window holding the newest frames, and ImagesTakenCnt stays at 200.
                    if (ImagesTakenCnt < 200) {  // first N elements
                        FrameTimes[ImagesTakenCnt] = curr_time - cameraInterruptTime;
                        changeResultText(integerTimeToString(Math.round(FrameTimes[ImagesTakenCnt]/10)));
                        pics_bytes.add(data);   // add photo frame
                        ImagesTakenCnt++;
                    }
                    else
                    {   // buffer overflow
                        // The window shifts one step left, so index 199 always holds the newest
                        // frame and its time.
                        for (int i = 0; i < 199; ++i) {
                            pics_bytes.set(i, pics_bytes.get(i+1));
                            FrameTimes[i] = FrameTimes[i+1];
                        }
                        pics_bytes.set(199, data);
                        FrameTimes[199] = curr_time - cameraInterruptTime;
                        changeResultText(integerTimeToString(Math.round(FrameTimes[199]/10)));
                        return;
                    }
                }
            }
            if (!cameraBufferMode) {   // continuous buffer mode, also while a light source is watched
                long curr_time = System.currentTimeMillis();
                // Until PIC_BUFF_ADVANCE frames have arrived, frames are only appended. After that
                // the buffer slides by one each frame.
                if (image_refresh_cnt >= PIC_BUFF_ADVANCE) {   // buffer is full

                    for (int i = 0; i < PIC_BUFF_ADVANCE-1; ++i) {      // shift buffer
                        pics_bytes.set(i, pics_bytes.get(i+1));
                        FrameTimes[i] = FrameTimes[i+1];
                    }
                    // adding new data
                    pics_bytes.set(PIC_BUFF_ADVANCE-1, data);

                    // While the timer runs, the stored value is elapsed session time. Otherwise it
                    // is the gap in milliseconds since the previous frame.
                    if (cameraTimerEnabled) {      // if timer is running
                        FrameTimes[PIC_BUFF_ADVANCE-1] = curr_time - cameraInterruptTime;
                        changeResultText(integerTimeToString(Math.round(FrameTimes[PIC_BUFF_ADVANCE-1]/10)));
                    }
                    else FrameTimes[PIC_BUFF_ADVANCE-1] = curr_time - currentFrameTime;

                    currentFrameTime = curr_time;
                }
                else  pics_bytes.add(data);
                image_refresh_cnt++;
            } // else - continuous buffer mode

        } catch (Exception e) {
            // Any failure while handling a frame releases the camera, so no further frames are
            // processed.
            mPreview.releaseCamera();
        }
    }

    // onPreviewFrame


    /**
     * Sums brightness over the square of half-size r around (x,y) in the rotated bitmap. It
     * returns true when that sum falls below 90% of the previous call's sum.
     */
    private boolean isBitmapInterruptedByLightSource(int x, int y, int r) {
        double avg_bright = 0;
        boolean brightness_changed = false;
        int left_limit, right_limit;
        int up_limit, down_limit;

        // getting coordinates of subarray which we must check for brightness changes
        left_limit = x - r;   if (left_limit < 0) left_limit = 0;
        // X is bounded by previewHeight and Y by previewWidth because the bitmap is rotated, so
        // its axes are swapped relative to the preview size.
        right_limit = x + r;  if (right_limit > previewHeight) right_limit = previewHeight;
        up_limit = y - r;   if (up_limit < 0)  up_limit = 0;
        down_limit = y + r;  if (down_limit > previewWidth)  down_limit = previewWidth;

        for(int i = left_limit; i < right_limit; ++i) {
            for (int j = up_limit; j < down_limit; ++j) {
                // each pixel contains 3 bytes of RGB color, we can mix them to get brightness in black&white image
                avg_bright += (bitmap_rotated.getPixel(i,j) & 0xff) + ((bitmap_rotated.getPixel(i,j) & 0xff00) >> 8) + ((bitmap_rotated.getPixel(i,j) & 0xff0000) >> 16);
            }
        }
        if (avg_bright < averageFrameBrightness*0.9) brightness_changed = true;
        // The current sum becomes the baseline for the next call, so the first call compares
        // against the value left from before.
        averageFrameBrightness = avg_bright;
        return brightness_changed;
    }

    // finds bright points: their coordinates go to argb8888_2,
    // center, radius and point count go to lightCoordsAndSize
    private boolean getLightSourceCoords() {
        double avg_bright = 0;
        double brightnessThr = 0;
        int bright_pix_cnt = 0;

        int maxX = 0;  // Edge  maximum and minimum coordinates,  dot in the center
        int maxY = 0;
        int minX = previewHeight;
        int minY = previewWidth;

        for(int i = 0; i < previewHeight; ++i) {
            for(int j = 0; j < previewWidth; ++j) {
                // each pixel contains 3 bytes of RGB color, we can mix them to get brightness in black&white image
                int current_pixel = bitmap_rotated.getPixel(i,j);
                avg_bright += (current_pixel & 0xff) + ((current_pixel & 0xff00) >> 8) + ((current_pixel & 0xff0000) >> 16);
            }
        }
        // The threshold is twice the mean per-pixel sum of R+G+B.
        brightnessThr =  2 *(avg_bright / previewHeight/previewWidth);

        // Border pixels are skipped, so all four neighbours exist. A point counts only if it and
        // all four neighbours are above the threshold, which rejects isolated bright pixels.
        for(int i = 1; i < previewHeight-1; ++i) {
            for(int j = 1; j < previewWidth-1; ++j) {
                int current_pixel = bitmap_rotated.getPixel(i,j);
                int current_pixel_bright = (current_pixel & 0xff) + ((current_pixel & 0xff00) >> 8) + ((current_pixel & 0xff0000) >> 16);

                int left_pixel_bright   = (bitmap_rotated.getPixel(i-1,j) & 0xff) + ((bitmap_rotated.getPixel(i-1,j) & 0xff00) >> 8) + ((bitmap_rotated.getPixel(i-1,j) & 0xff0000) >> 16);
                int right_pixel_bright  = (bitmap_rotated.getPixel(i+1,j) & 0xff) + ((bitmap_rotated.getPixel(i+1,j) & 0xff00) >> 8) + ((bitmap_rotated.getPixel(i+1,j) & 0xff0000) >> 16);
                int up_pixel_bright     = (bitmap_rotated.getPixel(i,j-1) & 0xff) + ((bitmap_rotated.getPixel(i,j-1) & 0xff00) >> 8) + ((bitmap_rotated.getPixel(i,j-1) & 0xff0000) >> 16);
                int down_pixel_bright   = (bitmap_rotated.getPixel(i,j+1) & 0xff) + ((bitmap_rotated.getPixel(i,j+1) & 0xff00) >> 8) + ((bitmap_rotated.getPixel(i,j+1) & 0xff0000) >> 16);

                if (current_pixel_bright > brightnessThr && left_pixel_bright > brightnessThr &&
                        right_pixel_bright > brightnessThr && up_pixel_bright > brightnessThr && down_pixel_bright > brightnessThr) {

                    argb8888_2[bright_pix_cnt] = i;          // <== coordinates of generated point
                    argb8888_2[bright_pix_cnt+1] = j;

                    if (i > maxX) maxX = i;
                    if (i < minX) minX = i;
                    if (j > maxY) maxY = j;
                    if (j < minY) minY = j;

                    // bright_pix_cnt counts ints, two per point. It stops growing near the array
                    // end, so later points overwrite the last pair.
                    if (bright_pix_cnt < previewHeight*previewWidth - 2) bright_pix_cnt += 2;
                }   // if there is a blob with brightness over average
            }
        }

        // If no point is found, min and max keep their initial values, and the centre becomes the
        // middle of the frame.
        lightCoordsAndSize[0] = (maxX + minX) / 2;
        lightCoordsAndSize[1] = (maxY + minY) / 2;
        // The radius of a disc with the same area as the point count. For example 100 ints gives
        // 50 points, and sqrt(50/π) is about 4.
        lightCoordsAndSize[2] = (int)Math.round(Math.sqrt((bright_pix_cnt/2.0)/Math.PI));    // circle radius
        lightCoordsAndSize[3] = bright_pix_cnt;    // valuable points quantity

        // Fewer than 30 ints means fewer than 15 qualifying points, which counts as no light
        // source.
        if(bright_pix_cnt < 30) return false;    // failed to obtain image with a trace of starting point
        else return true;
    }

    // draws a circle around the found light source and its bright points on the bitmap, then shows it
    private void showLightSourceFrame(int x, int y, int r, int points_num) {
        canvas = new Canvas();
        canvas.setBitmap(bitmap_rotated);  // you need a bitmap to do stuff
        paint = new Paint();
        paint.setTextSize(20);
        paint.setColor(Color.RED);
        canvas.drawText("0 ms", previewHeight/2, previewWidth-5, paint);

        canvas.drawCircle(x, y, r, paint);

        paint.setColor(Color.GREEN);  // Specifies the color GREEN
        // points_num is the int count from lightCoordsAndSize[3], so it is two per point and must
        // be even.
        float[] points = new float[points_num];
        for(int i = 0; i < points_num; i=i+2) {
            points[i] = (float) argb8888_2[i];
            points[i+1] = (float) argb8888_2[i+1];
        }
        canvas.drawPoints(points, paint);

        canvas.drawText("" + Integer.toString(2) + ".", 5, previewWidth-5, paint);
        setLeftImage(bitmap_rotated);
    }

    /**
     * Converts an NV21 preview frame, a full Y plane followed by interleaved V,U pairs, into
     * packed ARGB ints written to rgba. rgba must hold at least width*height entries, and yuv420sp
     * at least width*height*3/2 bytes.
     */
    private static void decodeYUV420SP(int[] rgba, byte[] yuv420sp, int width, int height, int alpha)  {
        // alpha param  -  transparency level : 0..255 (0 - fully transparent)

        final int frameSize = width * height;
        int yp = 0;

        for (int j = 0; j < height; j++) {
            // Each chroma row serves two image rows, so rows j and j+1 share the row that starts
            // at frameSize + (j/2)*width.
            int uvp = frameSize + (j >> 1) * width;  // uv index
            int u = 0;
            int v = 0;


            for (int i = 0; i < width; i++, yp++) {
                // Y is shifted down by 16, the video-range black level, and negatives are clamped
                // so black never goes below zero.
                int y = (0xff & ((int) yuv420sp[yp])) - 16;
                if (y < 0) y = 0;
                // One V,U pair covers two horizontal pixels, so it is read only on even columns
                // and reused on the odd column. V comes first, as NV21 orders it.
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }
                // The colour coefficients are fixed-point, scaled by 1024 (1192 is about
                // 1.164*1024), which keeps the loop free of floating point.
                int y1192 = 1192 * y;

                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                // clipping
                if (r < 0) r = 0;
                else if (r > 262143) r = 262143;
                if (g < 0) g = 0;
                else if (g > 262143) g = 262143;
                if (b < 0) b = 0;
                else if (b > 262143) b = 262143;

                // Each shift drops the 10 fraction bits and moves the channel into place. r<<6
                // puts bits 17..10 at 23..16, g>>2 puts them at 15..8, and b>>10 puts them at
                // 7..0.
                rgba[yp] = (alpha & 0xff) << 24 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    private static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Passing true applies filtering when resampling the rotated image.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private void resetCurrentPhotofinishSession() {
        for (int i = 0; i < globalRunnersList.size(); i++) {
            globalRunnersList.get(i).setTime("");
        }
        sortedNamesString = "";
        sortedTimesString = "";
        changeSortedText(sortedNamesString, sortedTimesString);

        currentImageIndex = 0;
        showNextImages();
        changeNameResultText("");

        // DUMMY_INT marks a point or offset as not yet selected.
        referenceOffset[0] = DUMMY_INT;
        referenceOffset[1] = DUMMY_INT;
        selectedPoints[0] = DUMMY_INT;
        selectedPoints[1] = DUMMY_INT;
        selectedPoints1[0] = DUMMY_INT;
        selectedPoints1[1] = DUMMY_INT;
        SeekBarModeImage = true;
        lastPicPointSelected = 0;
        ignoreSeekBar = false;

        // Activity type 3 treats the reference as already set and only offers selection. The other
        // types require a reference to be saved first.
        if (currentSelectedActivity.getActivityType() != 3)  {
            timeReferenceSet = false;
            setReferenceButtonText("SAVE REFERENCE");
            timeReferenceIndex = DUMMY_INT;
            changeNameResultText(receivedResult);
        }
        else  {
            timeReferenceSet = true;
            setReferenceButtonText("SELECT");
            timeReferenceIndex = DUMMY_INT;
        }
        DBAresetTimesForAllNames();
        disableTimesEditing = false;

    }

    /**
     * Switches to the landscape photo-finish layout and rebinds every view field it uses. The
     * per-mode helpers below choose their target views from photoFinishResultsViewActive, so that
     * flag is set only after all of these views exist.
     */
    @SuppressLint("NewApi")
	void goToPhotoFinishView() {
    	setContentView(R.layout.photofinish_results_layout);
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    	// Instantiate the gesture detector with this activity as context and as GestureDetector.OnGestureListener
        mDetector = new GestureDetectorCompat(this, this);
        
        mDetector.setOnDoubleTapListener(this);
        
        phFinishTime = (TextView)findViewById(R.id.phFinishTime);
        
        phFinishleftPicture = (ImageView)findViewById(R.id.phFinishleftPicture);
        phFinishlRightPicture = (ImageView)findViewById(R.id.phFinishlRightPicture);
        
        // Explicit image sizes are applied only when screenWidth is below 4. In that case
        // previewImagesSize must already hold the width at index 0 and the height at index 1. The
        // same params object is reused, so its rightMargin is set to 20 for the left image and
        // then to 0 before it is applied to the right image.
        if (screenWidth < 4) {
            LinearLayout.LayoutParams image_params= new LinearLayout.LayoutParams(Math.round(previewImagesSize[0]), Math.round(previewImagesSize[1]));
            image_params.rightMargin=20;
            phFinishleftPicture.setLayoutParams(image_params);  
            phFinishlRightPicture.requestLayout();  
            phFinishleftPicture.setLayoutParams(image_params);
            image_params.rightMargin=0;
            phFinishlRightPicture.setLayoutParams(image_params);  
            phFinishlRightPicture.requestLayout();
        }
        
		phFinishSeekBar = (SeekBar)findViewById(R.id.phFinishSeekBar);
		
		// The seek bar's original background is saved so that setSeekBarColor(0) and
		// returnFromPhotoFinishView can restore it after it has been tinted green or red.
		phFinishSeekBarColor = phFinishSeekBar.getBackground();
		
		// setBackground exists only from API 16 (Jelly Bean) onward. Older devices use the
		// deprecated setBackgroundDrawable instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			phFinishSeekBar.setBackgroundDrawable(phFinishSeekBarColor);
		} else {
			phFinishSeekBar.setBackground(phFinishSeekBarColor);
		} 
		
        phFinishSetReference = (Button)findViewById(R.id.phFinishSetReference);
        
        phFinishLeftImage = (Button)findViewById(R.id.buttonleft);
        phFinishLeftImage.setVisibility(View.VISIBLE);
        
        // Stepping through images is allowed only in AthleticMode and while currentImageIndex is
        // below 201. Before the images change, both point selections go back to the DUMMY_INT
        // sentinel so that no point chosen on the old frame carries over.
        phFinishLeftImage.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	            if (AthleticMode)
	            	if (currentImageIndex<201){
        	            	selectedPoints[0] = DUMMY_INT; //we want to start again
        	            	selectedPoints[1] = DUMMY_INT; 
        	            	selectedPoints[2] = 0;
        	            	selectedPoints1[0] = DUMMY_INT; //we want to start again
        	            	selectedPoints1[1] = DUMMY_INT; 
        	            	selectedPoints[2] = 0;
        	            	lastPicPointSelected = 0;
	                	showPreviousImages(); 
	            	}
	    	}       	 
	    });
        
        phFinishRightImage = (Button)findViewById(R.id.buttonRight);
        phFinishRightImage.setVisibility(View.VISIBLE);
        
        phFinishRightImage.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	            if (AthleticMode)
	            	if (currentImageIndex<201){
        	            	selectedPoints[0] = DUMMY_INT; //we want to start again
        	            	selectedPoints[1] = DUMMY_INT; 
        	            	selectedPoints[2] = 0;
        	            	selectedPoints1[0] = DUMMY_INT; //we want to start again
        	            	selectedPoints1[1] = DUMMY_INT; 
        	            	selectedPoints[2] = 0;
        	            	lastPicPointSelected = 0;
	                	showNextImages(); 
	            	}
	    	}       	 
	    });
        
        // A lane button is shown and wired only when globalRunnersList has more entries than that
        // lane's zero-based index. For example, with 3 runners, lanes 1 to 3 bind indices 0 to 2
        // and lanes 4 to 8 are hidden. With an empty list, all eight lanes are hidden.
        phFinishLane1 = (Button)findViewById(R.id.phFinishLane1);
        if (globalRunnersList.size() > 0) {
        	phFinishLane1.setVisibility(View.VISIBLE);
        	phFinishLane1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 0);
                }
            });
        } else
        	phFinishLane1.setVisibility(View.INVISIBLE);
        
        phFinishLane2 = (Button)findViewById(R.id.phFinishLane2);
        if (globalRunnersList.size() > 1) {
        	phFinishLane2.setVisibility(View.VISIBLE);        	
            phFinishLane2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 1);
                }
            });
        } else {
        	phFinishLane2.setVisibility(View.INVISIBLE);
        }
        
        phFinishLane3 = (Button)findViewById(R.id.phFinishLane3);
        if (globalRunnersList.size() > 2) {
        	phFinishLane3.setVisibility(View.VISIBLE);        	
            phFinishLane3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 2);
                }
            });
        } else {
        	phFinishLane3.setVisibility(View.INVISIBLE);
        }
        
        phFinishLane4 = (Button)findViewById(R.id.phFinishLane4);
        if (globalRunnersList.size() > 3) {
        	phFinishLane4.setVisibility(View.VISIBLE);        	
            phFinishLane4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 3);
                }
            });
        } else
        	phFinishLane4.setVisibility(View.INVISIBLE);
        
        phFinishLane5 = (Button)findViewById(R.id.phFinishLane5);
        if (globalRunnersList.size() > 4) {
        	phFinishLane5.setVisibility(View.VISIBLE);        	
            phFinishLane5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 4);
                }
            });
        } else
        	phFinishLane5.setVisibility(View.INVISIBLE);
        
        phFinishLane6 = (Button)findViewById(R.id.phFinishLane6);
        if (globalRunnersList.size() > 5) {
        	phFinishLane6.setVisibility(View.VISIBLE);        	
            phFinishLane6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 5);
                }
            });
        } else
        	phFinishLane6.setVisibility(View.INVISIBLE);
        
        phFinishLane7 = (Button)findViewById(R.id.phFinishLane7);
        if (globalRunnersList.size() > 6) {
        	phFinishLane7.setVisibility(View.VISIBLE);        	
            phFinishLane7.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 6);
                }
            });
        } else
        	phFinishLane7.setVisibility(View.INVISIBLE);
        
        phFinishLane8 = (Button)findViewById(R.id.phFinishLane8);
        if (globalRunnersList.size() > 7) {
        	phFinishLane8.setVisibility(View.VISIBLE);        	
            phFinishLane8.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 7);
                }
            });
        } else  {
        	phFinishLane8.setVisibility(View.INVISIBLE);        	
        }
        
        photoFinishResultsViewActive = true;
        
        // Activity type 3 starts with the reference already treated as set, so the button selects
        // immediately. Every other type first asks for a reference to be saved. In both cases the
        // reference index goes back to the DUMMY_INT sentinel.
        if (currentSelectedActivity.getActivityType() != 3) {
        	timeReferenceSet = false;
            setReferenceButtonText("SAVE REFERENCE");
            timeReferenceIndex = DUMMY_INT; //we want to start again      	
            changeNameResultText(receivedResult);
        } else { 
        	timeReferenceSet = true;
            setReferenceButtonText("SELECT");
            timeReferenceIndex = DUMMY_INT; //we want to start again 
        } 
    }

    /**
     * Leaves the photo-finish view. The background is restored first, because once the flag is
     * cleared the helpers stop targeting phFinishSeekBar.
     */
    @SuppressLint("NewApi")
	void returnFromPhotoFinishView() {
    	
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			phFinishSeekBar.setBackgroundDrawable(phFinishSeekBarColor);
		} else {
			phFinishSeekBar.setBackground(phFinishSeekBarColor);
		}
        
    	photoFinishResultsViewActive = false;
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Only activity types 3 and 4 rebuild the BT photo-finish view, and type 4 passes true as
        // the second argument. Other types just return to portrait.
        if (currentSelectedActivity.getActivityType() == 3) {
            prepareBTPhotoFinishView(false, false);
        } else if (currentSelectedActivity.getActivityType() == 4) {    	
        	prepareBTPhotoFinishView(false, true);
        }
    }

    /**
     * This method and the setters that follow send each call to either the main-screen widget or
     * the photo-finish widget, chosen by photoFinishResultsViewActive. A call therefore affects
     * only the view that is currently active.
     */
    private void setSeekBarVisible(boolean setVisible) {
    	if (!photoFinishResultsViewActive) {
    		if (setVisible)
    			ImagePointSeekBar.setVisibility(View.VISIBLE);
    		else
    			ImagePointSeekBar.setVisibility(View.INVISIBLE);
    	} else {
    		if (setVisible)
    			phFinishSeekBar.setVisibility(View.VISIBLE);
    		else
    			phFinishSeekBar.setVisibility(View.INVISIBLE);
    	}
    }

    @SuppressLint("NewApi")
	private void setSeekBarColor(int colorType) {
    	if (!photoFinishResultsViewActive) {
    		if (colorType == 0) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					ImagePointSeekBar.setBackgroundDrawable(seekBarColor);
				} else {
					ImagePointSeekBar.setBackground(seekBarColor);
				}
    		} else if (1 == colorType)
    			ImagePointSeekBar.setBackgroundColor(Color.rgb(0, 255, 0));
            else 
        		ImagePointSeekBar.setBackgroundColor(Color.rgb(255, 0, 0));
    	} else {
    		if (colorType == 0) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					phFinishSeekBar.setBackgroundDrawable(phFinishSeekBarColor);
				} else {
					phFinishSeekBar.setBackground(phFinishSeekBarColor);
				}
    		} else if (1 == colorType) 
    			phFinishSeekBar.setBackgroundColor(Color.rgb(0, 255, 0));
            else
        		phFinishSeekBar.setBackgroundColor(Color.rgb(255, 0, 0));
    	}
    }

    private void setSeekBarProgress(int progress) {
    	if (!photoFinishResultsViewActive) {
    		ImagePointSeekBar.setProgress(progress);
    	} else {
    		phFinishSeekBar.setProgress(progress);
    	}       
    }

    private void setSeekBarMax(int max) {
    	if (!photoFinishResultsViewActive) {
    		ImagePointSeekBar.setMax(max);
    	} else {
    		phFinishSeekBar.setMax(max);
    	}        
    }

    /**
     * Progress changes are forwarded only while ignoreSeekBar is false. This lets code move the
     * bar with setProgress without running the selection logic.
     */
    private void setSeekBarListener() {
    	if (!photoFinishResultsViewActive) {
    		ImagePointSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                	if (!ignoreSeekBar)
                		seekBarProgressChanged(progress);
                }

				public void onStartTrackingTouch(SeekBar seekBar) {}
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
    	} else {
    		phFinishSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                   	if (!ignoreSeekBar)
                    	seekBarProgressChanged(progress);
                }

				public void onStartTrackingTouch(SeekBar seekBar) {}
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
    	}    
    }

    /**
     * Has no effect in the photo-finish view, which has no distance controls.
     */
    private void setDistanceSettingVisible(boolean setVisible) {
    	if (!photoFinishResultsViewActive) {
    		if (setVisible) {
    			distanceLabel.setVisibility(View.VISIBLE);
        		distanceEditText.setVisibility(View.VISIBLE);          			
    		} else {
    			distanceLabel.setVisibility(View.INVISIBLE);
        		distanceEditText.setVisibility(View.INVISIBLE); 
    		}
    	}
    }

    private void setReferenceButtonText(String text) {
    	if (!photoFinishResultsViewActive) {
    		set_ref.setText(text);
    	} else {
    		phFinishSetReference.setText(text);
    	}
    }

    /**
     * On the main screen this also shows the reference and reset buttons. In the photo-finish view
     * only the reference button is wired. The reference button either saves the first runner's
     * reference or, once one is set, binds the current time.
     */
    private void enablePhFinishButtons() {
    	if (!photoFinishResultsViewActive) {
    		set_ref.setVisibility(View.VISIBLE);        
            
            set_ref.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	                if (!timeReferenceSet) {
	                	setFirstRunnerReference();
	                } else {
		            	bindTimeToRunner(false, true, 0);
	                }
                }
            });
            
            reset_time.setVisibility(View.VISIBLE);        
            
            reset_time.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	resetCurrentPhotofinishSession();
	            	
                }
            });
    	} else {   		
            phFinishSetReference.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	                if (!timeReferenceSet) {
	                	setFirstRunnerReference();
	                } else {
		            	bindTimeToRunner(false, true, 0);
	                }
                }
            });    		
    	}
    }

    private void setLeftImageVisible(boolean setVisible) {
    	if (!photoFinishResultsViewActive) {
    		if (setVisible)
    			ath_image_view.setVisibility(View.VISIBLE);
    		else
    			ath_image_view.setVisibility(View.INVISIBLE);
    	} else {
    		if (setVisible)
    			phFinishleftPicture.setVisibility(View.VISIBLE);
    		else
    			phFinishleftPicture.setVisibility(View.INVISIBLE);
    	}
    }

    /**
     * The right image exists only in the photo-finish view. On the main screen this method and
     * setRightImage do nothing.
     */
    private void setRightImageVisible(boolean setVisible) {
    	if (photoFinishResultsViewActive) {
    		if (setVisible)
    			phFinishlRightPicture.setVisibility(View.VISIBLE);
    		else
    			phFinishlRightPicture.setVisibility(View.INVISIBLE);
    	}
    }

    private void setLeftImage(Bitmap bmp) {
    	if (!photoFinishResultsViewActive) {
    		ath_image_view.setImageBitmap(bmp);
    	} else {
    		phFinishleftPicture.setImageBitmap(bmp);
    	}
    }

    private void setRightImage(Bitmap bmp) {
    	if (photoFinishResultsViewActive) {
    		phFinishlRightPicture.setImageBitmap(bmp);
    	}    	
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    	
    }

    /**
	 * Reacts only to accelerometer events. The three axis readings are kept in gravity, which must
	 * already be allocated with at least 3 elements. The shake trigger fires once per arming,
	 * because accelTriggerEnabled is cleared before buffering starts.
	 */
	public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            gravity[0] = event.values[0];
            gravity[1] = event.values[1];
            gravity[2] = event.values[2];            
            int trigger_x = Math.abs(Math.round(gravity[0]));
            int trigger_y = Math.abs(Math.round(gravity[1]));
            int trigger_z = Math.abs(Math.round(gravity[2]));
         
            // The trigger needs a reading of magnitude 19 or more on any single axis after
            // rounding, which is about twice standard gravity (9.81). For example, values[1] =
            // -18.6 rounds to -19, whose absolute value 19 trips the trigger, while 18.4 rounds to
            // 18 and does not.
            if ((trigger_x>=19 || 
            		trigger_y>= 19  || 
            		trigger_z>= 19) 
            		&& accelTriggerEnabled){
            	// The flag is cleared first so that sensor events arriving while buffering starts
            	// cannot trigger a second time. Something else has to set it back to true before
            	// the next shake can count.
            	accelTriggerEnabled = false;
                startCameraBuffering();
            }
        }
    }

    /**
	 * Starting is idempotent: if the camera timer is already running, nothing happens, so no
	 * second sound plays and the start time is not overwritten.
	 */
	private void startCameraBuffering() {
    	if (!cameraTimerEnabled) {
			playSound(startMeasurementSound, false);
    		// Wall-clock start time of this buffering run, in milliseconds.
    		cameraInterruptTime = System.currentTimeMillis();
            cameraTimerEnabled = true;
            // Buffer mode and interval mode are set as a pair here, so that only the buffer mode
            // is active after a trigger.
            cameraTimerIntMode = false;
            cameraBufferMode = true;            		               
            // State 2 turns the main button into "STOP RECORDING".
            setNewSessionButton(2);
    	}
    }

    /**
	 * The states are 0 for waiting for a start, 1 for a finished or idle session, and any other
	 * value for recording. Each state sets buttonTriggerWaiting and stopRecordingButtonActive
	 * together so the two flags always match the label shown.
	 */
	private void setNewSessionButton(int state) {
    	if (state == 0) {
			// On screens 320 units wide or wider, the START label is drawn at twice the base text
			// size. All other states reset to the base size, so leaving state 0 undoes the
			// enlargement.
			if (screenWidthUniversal >= 320) 				
	        	newSessionButton.setTextSize(buttonTextSize*2);
	        else
	        	newSessionButton.setTextSize(buttonTextSize);	        
	        newSessionButton.setText("START");
    		buttonTriggerWaiting = true;
    		stopRecordingButtonActive = false;
    	} else if (1 == state) {
			newSessionButton.setTextSize(buttonTextSize);			
    		buttonTriggerWaiting = false;
    		stopRecordingButtonActive = false;
            newSessionButton.setText("NEW SESSION");
    	} else {
			newSessionButton.setTextSize(buttonTextSize);
    		buttonTriggerWaiting = false;
    		stopRecordingButtonActive = true;
    		newSessionButton.setText("STOP RECORDING");
    	}
    }

    // shows the recorded microphone buffers with a start (green) and an end (red) pointer
	private void setMicPointerView(){
		setContentView(R.layout.mic_pointer_select_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mDetector=new GestureDetectorCompat(this,this);
		singlePicView=true;
		// Samples per picture column over the doubled (previous + current) buffer. Java evaluates
		// this as (SIZE / width) * 2 in integer arithmetic, so with a SIZE of 4000 and a width of
		// 800 it gives 5 * 2 = 10 samples per column.
		mic_image_point_decim=micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE/mic_pic_size.x*2;   //*2 because of prev{}+new{} buffers used
		mic_image_norm=(int)Math.ceil(32768/(mic_pic_size.y/2));
		
		singlePic=(ImageView)findViewById(R.id.micPic);
		TextView singlePicHeader=(TextView)findViewById(R.id.micPicHeader);
		singlePicHeader.setText(R.string.mic_trigger_header);
		singlePicText=(TextView)findViewById(R.id.micPicText);
		singlePicButton=(Button)findViewById(R.id.micPicButton);
		singlePicButton.setText("NEXT");
		
		singlePicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(DEMO_MODE){
					makeToast("Compensation times not used!");
					makeToast("Please activate to unlock full functionality");
					distance_compensation=0.f;
					micDelayCompensation=0;
				}else{
					// The fixed video delay is subtracted only from a nonzero compensation, so a
					// value that was never set stays 0.
					if(micDelayCompensation!=0){micDelayCompensation=micDelayCompensation-fixedVideoDelayMS;}
				}
				singlePicView=false;	
				
				goToPhotoFinishView();
				setLeftImageVisible(true);
				setRightImageVisible(true);
				showNextImages();
				// Each view shows the pair index and index+1, so the last valid seek position is
				// ImagesTakenCnt-2.
				setSeekBarMax(ImagesTakenCnt-2);
				setSeekBarListener();
				setSeekBarVisible(true);
				enablePhFinishButtons();
				setDistanceSettingVisible(true);
			}
		});
		
		
		// The gap in ms between the last mic buffer and the camera interrupt. It adds the buffer
		// length divided by 8000 samples per second, computed in integer division and then scaled
		// by 1000, and subtracts a fixed 180 ms.
		int time_diff = (int) (timeOfLastMicBufferReceived-cameraInterruptTime+(micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE/(int)((float)8000))*1000-180);
		// The displayed ms value is read before the compensation is reset to 0 further down.
		singlePicText.setText("Distance:\n"+"60 m"+"\n\n"+"ms:\n"+Integer.toString(micDelayCompensation));
		
		picVerticalPointerIndex=10;  //green pointer position (separate from buffer data) -starting
		
		int limit=micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2*mic_pic_size.x/8000;
		// When the gap fits inside the drawn span, the red end pointer is placed that many ms back
		// from the right edge. Otherwise it defaults to two thirds of the width.
		if (time_diff>0 && time_diff<limit){picVerticalPointerIndex1=mic_pic_size.x-time_diff/(micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2/8000);}
		else{picVerticalPointerIndex1=(int)(mic_pic_size.x*2/3);};   // red line pointer position (separate from buffer data)-ending

		Bitmap.Config conf = Bitmap.Config.ARGB_8888;

		mic_bmp = Bitmap.createBitmap(mic_pic_size.x, mic_pic_size.y, conf); // this creates a MUTABLE bitmap
		canvas=new Canvas();
		canvas.setBitmap(mic_bmp);
		paint = new Paint();
		paint.setTextSize(25);
		paint.setColor(Color.RED);
		canvas.drawLine(0,(int)(mic_pic_size.y/2), mic_pic_size.x, (int)(mic_pic_size.y/2), paint);		
		
		paint.setColor(Color.GREEN);
		int Tmax=0;
		// The previous and current buffers are joined in that order, so an event close to the
		// boundary between them still shows. Tmax tracks only the largest positive sample.
		micRecordingThread.mAudioBufferDouble=new short[micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2];
		synchronized(micRecordingThread){
		for (int i=0;i<micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2;i++){
			if(i<micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE){micRecordingThread.mAudioBufferDouble[i]=micRecordingThread.mAudioBuffer_prev[i];}
			else{micRecordingThread.mAudioBufferDouble[i]=micRecordingThread.mAudioBuffer[i-micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE];}
			if (micRecordingThread.mAudioBufferDouble[i]>Tmax){Tmax=micRecordingThread.mAudioBufferDouble[i];}
		}
		}
		
		// the start pointer goes to the loudest sample before the end pointer (less a margin)
		int vals_max=0;
		int vals_max_index=0;
		int margin=800;
		// The margin is dropped when the end pointer lies closer to the start than 800 samples, so
		// the search bound cannot go negative.
		if(margin>(int)picVerticalPointerIndex1*mic_image_point_decim){margin=0;}
		for(int i=0;i<(int)picVerticalPointerIndex1*mic_image_point_decim-margin;i++){
			if(micRecordingThread.mAudioBufferDouble[i]>vals_max){vals_max=micRecordingThread.mAudioBufferDouble[i];vals_max_index=i;}
		}
		// Converts the sample index of the loudest sample into a picture column, using the same
		// decimation as the waveform.
		picVerticalPointerIndex=(int)(vals_max_index/mic_image_point_decim);

		
		// This overrides the norm set at the start, so the loudest positive sample scales to the
		// picture height.
		mic_image_norm=(int)Math.ceil(((float)Tmax/(float)mic_pic_size.y));
		paint.setColor(Color.YELLOW);
		
		double vals_sum=0;
		int drawVerticalIndex=0;
		for (int i=0;i<micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2;i++){
			// Each column draws the sum gathered over the previous column, so the first column
			// draws a zero-length line. The sum then restarts from the current sample.
			if (i%mic_image_point_decim==0){
				int startY,startY1,startX,startX1;
				if (vals_sum>=0){startY=(int)(mic_pic_size.y/2-Math.round(vals_sum/mic_image_point_decim));}
				else{startY=(int)(mic_pic_size.y/2+Math.abs(vals_sum/mic_image_point_decim));}
				startX=drawVerticalIndex;
				
				startX1=drawVerticalIndex;
				startY1=(int)(mic_pic_size.y/2);
				canvas.drawLine(startX, startY, startX1, startY1, paint);
				vals_sum=Math.abs(micRecordingThread.mAudioBufferDouble[i]/mic_image_norm);
				drawVerticalIndex++;	
			}
			else{
				vals_sum+=Math.abs(micRecordingThread.mAudioBufferDouble[i]/mic_image_norm);
			}
		}
		
		// Zoom windows are x/2-100 samples wide, starting at each pointer's sample index. With a
		// width of 800 that is 300 samples, drawn one sample per pixel.
		micStartingZoom=(int)picVerticalPointerIndex*mic_image_point_decim;
		// Moves the window back so it ends no later than the end of the doubled buffer.
		if((micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2-micStartingZoom)<mic_pic_size.x/2-100){micStartingZoom=micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2-(mic_pic_size.x/2-100);}
		micEndingZoom=micStartingZoom+(mic_pic_size.x/2-100);
		micStartingZoom1=(int)picVerticalPointerIndex1*mic_image_point_decim;
		if((micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2-micStartingZoom1)<mic_pic_size.x/2-100){micStartingZoom1=micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2-(mic_pic_size.x/2-100);}
		micEndingZoom1=micStartingZoom1+(mic_pic_size.x/2-100);
		
		// draw green zoom
		drawVerticalIndex=0;
		paint.setColor(Color.GREEN);
		canvas.drawLine(drawVerticalIndex,(int)(mic_pic_size.y),drawVerticalIndex,(int)(mic_pic_size.y/2),paint);
		canvas.drawLine(1,(int)(mic_pic_size.y),1,(int)(mic_pic_size.y/2),paint);

		paint.setColor(Color.YELLOW);
		// The green zoom fills the left half of the picture, starting at column 0.
		for (int i=micStartingZoom;i<micEndingZoom;i++){	
			// Zoomed bars use twice the waveform norm, and they grow up from the bottom edge
			// rather than from the centre line.
			int startY=Math.round(Math.abs(micRecordingThread.mAudioBufferDouble[i]/(mic_image_norm*2)));	
			canvas.drawLine(drawVerticalIndex,(int)(mic_pic_size.y),drawVerticalIndex,(int)(mic_pic_size.y-startY),paint);
			drawVerticalIndex++;

		}


		// draw red zoom
		drawVerticalIndex=(int)(mic_pic_size.x/2);                        
		paint.setColor(Color.RED);
		canvas.drawLine(drawVerticalIndex,(int)(mic_pic_size.y),drawVerticalIndex,(int)(mic_pic_size.y/2),paint);
		canvas.drawLine(drawVerticalIndex+1,(int)(mic_pic_size.y),drawVerticalIndex+1,(int)(mic_pic_size.y/2),paint);
		paint.setColor(Color.YELLOW);
		for (int i=micStartingZoom1;i<micEndingZoom1;i++){
			int startY=Math.round(Math.abs(micRecordingThread.mAudioBufferDouble[i]/(mic_image_norm*2)));
			canvas.drawLine(drawVerticalIndex,mic_pic_size.y,drawVerticalIndex,(int)(mic_pic_size.y-startY),paint);
			drawVerticalIndex++;

		}

		
		paint.setColor(Color.GREEN);
		canvas.drawLine(picVerticalPointerIndex,0,picVerticalPointerIndex,mic_pic_size.y/2+20,paint);
		canvas.drawLine(picVerticalPointerIndex+1,0,picVerticalPointerIndex+1,mic_pic_size.y/2+20,paint);
		
		paint.setColor(Color.RED);
		canvas.drawLine(picVerticalPointerIndex1,0,picVerticalPointerIndex1,mic_pic_size.y/2+20,paint);
		canvas.drawLine(picVerticalPointerIndex1+1,0,picVerticalPointerIndex1+1,mic_pic_size.y/2+20,paint);
		
		paint.setColor(Color.GREEN);

		 // The compensation is cleared after drawing, so it stays 0 until it is changed again
		 // before NEXT is pressed.
		 micDelayCompensation=0;

		 singlePic.setImageBitmap(mic_bmp);
		
	}

    protected void startListenToMicrophone1() {
		// The flag prevents a second recording thread while one is running.
		if(!micRecorderStarted){
			micRecordingThread=new micThread(micThreadHandler);
			micRecordingThread.start();
			micRecorderStarted=true;
		}
	}

    private void stopListenToMicrophone1(boolean interrupt_also){
		if(micRecorderStarted){
			// The flag is cleared first, so a later start creates a new thread even if the old one
			// has already finished.
			micRecorderStarted=false;
			if(micRecordingThread!=null && micRecordingThread.isAlive() && !micRecordingThread.isInterrupted()){
				micRecordingThread.stopRecording();
				}
		}
	}

    /**
	 * argb8888_1 is shared with prepareImageRotated. After the 90° rotation, previewHeight is the
	 * x extent and previewWidth is the y extent, which the frame lines rely on.
	 */
	private void drawPreviewImage(byte[] data){
		decodeYUV420SP(argb8888_1, data, previewWidth,
				previewHeight,255);
		bitmap_rotated = RotateBitmap(Bitmap.createBitmap(argb8888_1,
				previewWidth, previewHeight, Bitmap.Config.ARGB_8888),90);
		canvas=new Canvas();
		canvas.setBitmap(bitmap_rotated);
		paint = new Paint();
		paint.setColor(bt_yellow);
		paint.setStrokeWidth(5);
		canvas.drawLine((previewHeight/2), 0, (previewHeight/2), previewWidth, paint);
		canvas.drawLine(1,1,1, previewWidth-1, paint);
		canvas.drawLine(previewHeight-1,1,previewHeight-1, previewWidth-1, paint);
		canvas.drawLine(1, 1, previewHeight-1,1, paint);
		canvas.drawLine(1,previewWidth-1, previewHeight-1, previewWidth-1, paint);

		
		if(previewFramePic!=null){previewFramePic.setImageBitmap(bitmap_rotated);}
	}

    // prepare the rotated bitmap from the picture data at index
	private void prepareImageRotated(int ind){
		decodeYUV420SP(argb8888_1, pics_bytes.get(ind), previewWidth,
				previewHeight,255);
		bitmap = Bitmap.createBitmap(argb8888_1,
				previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
		bitmap_rotated = RotateBitmap(bitmap,90);				
	}

    @SuppressLint("NewApi")
	public void showPreviousImages(){
		if(AthleticMode){
			if(currentImageIndex>0){
				// do your index image update (decrement 1)
				currentImageIndex--;
				showIndexImages(currentImageIndex,true);
			}
			else{makeToast("This is the first image taken...");}		
		}
	}

    @SuppressLint("NewApi")
	public void showNextImages(){
		if(currentImageIndex<ImagesTakenCnt-2){

			// do your index image update (increment 1)
			currentImageIndex++;
			showIndexImages(currentImageIndex,true);
		}
		else{makeToast("This is the last image taken...");}
	}

    // left image shows picture index, right image shows picture index+1
	@SuppressLint("NewApi")
	public void showIndexImages(int index,boolean updatePointerValue){
		
		// An index is accepted only when index+1 is also a taken image, because the right view
		// shows the next frame.
		if(index<ImagesTakenCnt-1 && index>=0){
			currentImageIndex=index;
			
			if(updatePointerValue){
				// Pointers are reset to the opposite edges, depending on the running direction.
				if(photofinishRunLeft){simulatedSeekBarValue=1;simulatedSeekBarValue1=previewHeight-1;}
				else{simulatedSeekBarValue1=1;simulatedSeekBarValue=previewHeight-1;}
			}
			
			// show left picture 
			if(photofinishRunLeft){selectedPoints[0]=(int)(previewHeight/2)+1;}
			else{selectedPoints[0]=(int)(previewHeight/2)-1;}
			
			selectedPoints[2]=currentImageIndex;
			prepareImageRotated(currentImageIndex);
			canvas=new Canvas();
			canvas.setBitmap(bitmap_rotated);
			paint = new Paint();
			
			paint.setTextSize(20);
			paint.setColor(Color.RED);
			paint.setAlpha(80); 
			paint.setAntiAlias(true);
						
			InputStream is=getResources().openRawResource(R.raw.blue_filter);
			Bitmap b_filter=BitmapFactory.decodeStream(is);
			// The filter is scaled to half of the rotated width and tints the half opposite in
			// each of the two views.
			Bitmap b_filter_sc=Bitmap.createScaledBitmap(b_filter, previewHeight/2, previewWidth, false);
			
			if (photofinishRunLeft){canvas.drawBitmap(b_filter_sc,0,0,paint);}
			else{
				canvas.drawBitmap(b_filter_sc,(int)(previewHeight/2),0,paint);
			}
			paint.setAlpha(255); 
			paint.setAntiAlias(false);
			// In these activity types, frames below PIC_BUFF_ADVANCE are labelled with "-" and
			// later frames with "+". Type 3 does this only below 200 images.
			if ((ImagesTakenCnt<200 && currentSelectedActivity.getActivityType()==3) || currentSelectedActivity.getActivityType()==4){
				if(currentImageIndex>=PIC_BUFF_ADVANCE){
					canvas.drawText("+ "+Long.toString(FrameTimes[currentImageIndex])+" ms",(int)(previewHeight/2),previewWidth-5,paint);
				}
				else{
					canvas.drawText("- "+Long.toString(FrameTimes[currentImageIndex])+" ms",(int)(previewHeight/2),previewWidth-5,paint);
				}
			}
			else{
				canvas.drawText("+ "+Long.toString(FrameTimes[currentImageIndex])+" ms",(int)(previewHeight/2),previewWidth-5,paint);
			}
			
			paint.setColor(Color.GREEN);
			canvas.drawLine(selectedPoints[0],0,selectedPoints[0],previewWidth,paint);
			canvas.drawLine(selectedPoints[0]+1,0,selectedPoints[0]+1,previewWidth,paint);
			paint.setColor(Color.BLUE);
			canvas.drawLine(previewHeight/2,0, previewHeight/2, previewWidth, paint);
			paint.setColor(Color.GREEN);
			canvas.drawText(Integer.toString(currentImageIndex)+".",5,previewWidth-5,paint);
			setLeftImage(bitmap_rotated);
			
			// show right picture
			if(photofinishRunLeft){
				selectedPoints1[0]=(int)(previewHeight/2)-1;
			}else{selectedPoints1[0]=(int)(previewHeight/2)+1;}
			selectedPoints1[2]=currentImageIndex+1;
			prepareImageRotated(currentImageIndex+1);
			canvas=new Canvas();
			canvas.setBitmap(bitmap_rotated);
			paint = new Paint();
			
			paint.setTextSize(20);
			paint.setColor(Color.RED);
			paint.setAlpha(80); 

			paint.setAntiAlias(true);
			
			if (!photofinishRunLeft){canvas.drawBitmap(b_filter_sc,0,0,paint);}
			else{
				canvas.drawBitmap(b_filter_sc,(int)(previewHeight/2),0,paint);
			}
			paint.setAlpha(255); 
			paint.setAntiAlias(false);
			if ((ImagesTakenCnt<200 && currentSelectedActivity.getActivityType()==3) || currentSelectedActivity.getActivityType()==4){
				if(currentImageIndex+1>=PIC_BUFF_ADVANCE){
					canvas.drawText("+ "+Long.toString(FrameTimes[currentImageIndex+1])+" ms",(int)(previewHeight/2),previewWidth-5,paint);
				}
				else{
					canvas.drawText("- "+Long.toString(FrameTimes[currentImageIndex+1])+" ms",(int)(previewHeight/2),previewWidth-5,paint);
					
				}
			}
			else{
				canvas.drawText("+ "+Long.toString(FrameTimes[currentImageIndex+1])+" ms",(int)(previewHeight/2),previewWidth-5,paint);
			}

			paint.setColor(Color.RED);
			canvas.drawLine(selectedPoints1[0],0,selectedPoints1[0],previewWidth,paint);
			canvas.drawLine(selectedPoints1[0]-1,0,selectedPoints1[0]-1,previewWidth,paint);
			
			paint.setColor(Color.BLUE);
			canvas.drawLine(previewHeight/2,0, previewHeight/2, previewWidth, paint);
			paint.setColor(Color.GREEN);
			
			canvas.drawText(Integer.toString(currentImageIndex+1)+".",5,previewWidth-5,paint);

		    setRightImage(bitmap_rotated);
			
		  SeekBarModeImage=true;
		  lastPicPointSelected=0;
		  // ignoreSeekBar is raised around the programmatic progress change, so the listener can
		  // skip this update.
		  ignoreSeekBar=true;
		  setSeekBarProgress(currentImageIndex);
		  setSeekBarMax(ImagesTakenCnt-2);
		  ignoreSeekBar=false;  
		  
		  // DUMMY_INT marks a point that has not been set. Times are bound only when both points
		  // and the time reference exist.
		  if(selectedPoints[0]!=DUMMY_INT && selectedPoints1[0]!=DUMMY_INT && timeReferenceSet){
			  if(!disableTimesEditing){bindTimeToRunner(false,false,0);}
		  }
		}
	  	 
	}

    private void showCameraModeSettingsDialog(){
		DialogFragment newFragment = new ChooseNameDialogFragment();
		Bundle args=new Bundle();
		// The count is passed alongside the array under its own key.
		int params_count=3;
		args.putInt("camera_settings", params_count);
		String[] string_params=new String[params_count];
		string_params[0]="button (default)";
		string_params[1]="shake";
		string_params[2]="light source";
		args.putStringArray("camera_params", string_params);
		newFragment.setArguments(args);
		newFragment.setCancelable(false);
		
		newFragment.show(getSupportFragmentManager(), "Select...");
		
	}

    private void showDialogAfterDataEntered() {
	    int nonzero_cnt = 0;
	    String names_times = "";
	    int i,j;
	    List<TimesListOption> timesArrayList_sorted = new ArrayList<TimesListOption>();
	    
	    // Clear the zero times
	    
	    for (i=0; i<globalRunnersList.size(); i++) {
	    	// A time counts as unset when it is empty or all zeros with or without spaces; only
	    	// the remaining entries are sorted and shown.
	    	if ( globalRunnersList.get(i).getTime().equalsIgnoreCase("00 : 00 : 00") ||
    			 globalRunnersList.get(i).getTime().equalsIgnoreCase("00:00:00")  ||
    			 globalRunnersList.get(i).getTime().equalsIgnoreCase("") )
	    		; // do nothing
	    	else {
	    		timesArrayList_sorted.add(globalRunnersList.get(i));
	    		nonzero_cnt++;
	    	}
	    }
	    
	    // With no nonzero times there is nothing to sort or show.
	    if ( timesArrayList_sorted.size() == 0 ) ;  // do nothing
	    else {
		    // Sort the times
		    for (i=0; i<timesArrayList_sorted.size()-1; i++) {
		    	for (j=i+1; j<timesArrayList_sorted.size(); j++)
		    		if ( stringTimeToInteger( timesArrayList_sorted.get(i).getTime() ) >   stringTimeToInteger( timesArrayList_sorted.get(j).getTime() ) ) {
		    			timesArrayList_sorted.add(i, timesArrayList_sorted.get(j));
		    			timesArrayList_sorted.remove(j+1);
		    		}
		    }
	    	
		    for (i=0; i<timesArrayList_sorted.size(); i++)
		    	names_times = names_times.concat(timesArrayList_sorted.get(i).getTime()+"    "+timesArrayList_sorted.get(i).getName()+"\n");
		    
		    // The results dialog appears only once every runner has a nonzero time; with even one
		    // unset time nothing is shown.
		    if ( nonzero_cnt == globalRunnersList.size() ) {
		        showSimpleDialog(names_times, 1);
		    }
	    }
	}

    /**
	 * Turns the two marked finish points into a time for one runner. With showDialog the name
	 * picker opens, otherwise with saveTime the time goes to the runner at index; in every case
	 * the result text is refreshed.
	 */
	private void bindTimeToRunner( boolean saveTime, boolean showDialog, int index ) { // bind selected time to selected runner name
		
		float millisPerPix, millisPerPix1;
		
		if (disableTimesEditing) {
			Toast.makeText(this, "Please reset all times before edit", Toast.LENGTH_SHORT).show();
		} else {   // Timing mode
		if ( globalRunnersList.size() <= 0  ) {
	   		      Toast.makeText(this, "Please open names list file first", Toast.LENGTH_SHORT).show();
	   	} else {
	   		   
	   		    // Every activity type except 3 needs a reference time first; type 3 measures
	   		    // straight from the frame timestamps.
	   		    if ( ( referenceOffset[0] == DUMMY_INT ) && ( currentSelectedActivity.getActivityType() != 3 ) ) Toast.makeText(this, "Select reference name first", Toast.LENGTH_SHORT).show();
	   		    else {
	   		    	  // Both images need a marked point, since DUMMY_INT means a point has not
	   		    	  // been set yet.
	   		    	  if ( ( selectedPoints[0] == DUMMY_INT ) || ( selectedPoints1[0] == DUMMY_INT ) ) Toast.makeText(this, "Please select reference points on both images", Toast.LENGTH_SHORT).show();
	   		    	  else {
	   		    		  
	   		    		  int referenceFrameOffsetPix=0, referenceFrameOffsetPix1=0;
	   		    		  
	   		    		  // Each offset is the pixel distance from the image centre line to the
	   		    		  // marked point, signed by run direction, so both are positive when the
	   		    		  // points sit on the expected sides of the centre.
	   		    		  if ( photofinishRunLeft ) {
	   		    			  referenceFrameOffsetPix = selectedPoints[0] - previewHeight/2;
	   		    			  referenceFrameOffsetPix1 = previewHeight/2 - selectedPoints1[0];
	   		    		  }
	   		    		  else {
	   		    			  referenceFrameOffsetPix = previewHeight/2 - selectedPoints[0];
	   		    			  referenceFrameOffsetPix1 = selectedPoints1[0] - previewHeight/2;
	   		    		  }
	   		    		       
	   		    		  
	   		    		  // Calculate millis per pix   		    		 
  		    		                                                   
                          int pix_distance = referenceFrameOffsetPix + referenceFrameOffsetPix1;
	   		    		  
	   		    		  
	   		    		  // A distance of zero is replaced by one so the division below stays
	   		    		  // defined; the rate then equals the whole frame gap.
	   		    		  if ( pix_distance == 0 ) pix_distance = 1; // avoid division by zero
   		    		  
	   		    		  // The rate is the time between the right frame and the frame before it,
	   		    		  // spread over the summed pixel distance. Example: frames at 400 and 440
	   		    		  // ms with 20 + 60 pixels give 0.5 ms per pixel. Frame 0 has no earlier
	   		    		  // frame, so its own timestamp is used as the gap.
	   		    		  if ( selectedPoints1[2] != 0 ) {
	   		    			  millisPerPix = (float)( FrameTimes[ selectedPoints1[2] ] - FrameTimes[ selectedPoints1[2]-1 ] ) / (float)pix_distance;
	   		    		  }
	   		    		  else {
	   		    			  millisPerPix = (float)FrameTimes[ selectedPoints1[2] ] / (float)pix_distance;
	   		    		  }
	   		    		  	   		    		  
	   		    		  millisPerPix1= millisPerPix;


	   		    		  // Calculate millis for frame offsets
	   		    		  int referenceFrameOffsetMillis = Math.round( referenceFrameOffsetPix1 * millisPerPix1 ); 
	   		    		  int referenceFrameOffsetMillis1 = Math.round( referenceFrameOffsetPix * millisPerPix );
	   		    		  
    		    
	   		    		  int timeMillis, timeMillis_1_100s, totalMillis;
	   		    		  
	   		    		  if ( currentSelectedActivity.getActivityType() == 3 ) {
	   		    			  
	   		    			  // The side with more milliseconds decides the anchor: the right
	   		    			  // frame's time minus its offset, or the left frame's time plus its
	   		    			  // offset.
	   		    			  if ( referenceFrameOffsetMillis >= referenceFrameOffsetMillis1 ) // there is more pixels AFTER time reference point.
	   		    				  timeMillis = (int) FrameTimes[ selectedPoints1[2] ] + Math.round(distance_compensation) + micDelayCompensation - referenceFrameOffsetMillis;
	   		    			  else
	   		    				  timeMillis = (int) FrameTimes[ selectedPoints[2] ] + Math.round(distance_compensation) + micDelayCompensation + referenceFrameOffsetMillis1;
	   		    			  // Rounded to hundredths of a second, the unit integerTimeToString is
	   		    			  // given here.
	   		    			  timeMillis_1_100s = Math.round( ((float)timeMillis) / 10.0f );
	   		    			  totalMillis = timeMillis;
	   		    		  }
	   		    		  else {
	   		    		  
	   		    		      // Add the offset converted to milliseconds to the bound time indicated in the received result
	   		    		  
	   		    		      if ( referenceFrameOffsetMillis >= referenceFrameOffsetMillis1 )
	   		    			      timeMillis = (int) FrameTimes[ selectedPoints1[2] ] - (int)FrameTimes[referenceOffset[1] ] - referenceFrameOffsetMillis + referenceOffset[0];
	   		    		      else 
	   		    			      timeMillis = (int) FrameTimes[ selectedPoints[2] ] - (int)FrameTimes[referenceOffset[1] ] + referenceFrameOffsetMillis1 + referenceOffset[0];
	   		    		
	   		    		      // receivedResult counts hundredths of a second, so milliseconds are
	   		    		      // divided by 10 for the display value and the received value is
	   		    		      // multiplied by 10 for the total. Example: 1234 hundredths plus 57
	   		    		      // ms gives 1239 and 12397 ms.
	   		    		      timeMillis_1_100s = stringTimeToInteger(receivedResult) + timeMillis/10; // bring time to 1/100s ( = 10 milliseconds)
	   		    		      totalMillis = stringTimeToInteger(receivedResult)*10 + timeMillis;
	   		    		  
	   		    		      
	   		    		  }

	   		    		  if ( showDialog ) showNameSelectDialog( integerTimeToString(timeMillis_1_100s), false, false, null );
	   		    		  else if ( saveTime ) saveTimeAndPicturesForName( index, integerTimeToString(timeMillis_1_100s), totalMillis );
	   		    		  
	   		    		  
	   		    		  
	   		    		  // The advanced view also lists the pixel and millisecond working behind
	   		    		  // the time.
	   		    		  if ( ! ADVANCED_PHOTOFINISH_VIEW ) changeNameResultText(integerTimeToString(timeMillis_1_100s));
	   		    		  else changeNameResultText(integerTimeToString(timeMillis_1_100s) + "\nBEFORE PIX: " + Integer.toString(referenceFrameOffsetPix) + 
	   		    				                                     "\nAFTER PIX: " + Integer.toString(referenceFrameOffsetPix1) +
	   		    				                                     "\nSUM PIX: " + Integer.toString(pix_distance) +
   		    				                                             "\nMILLIS PER PIX: " + Float.toString(millisPerPix) +
   		    				                                             "\nOFFSET BEF: " + Integer.toString(referenceFrameOffsetMillis1) +
   		    				                                             "\nOFFSET AFT: " + Integer.toString(referenceFrameOffsetMillis) + 
	   		    				                                         "\nTIME MILLIS: " + Integer.toString(timeMillis) );
	   	                  }
     }
	}
		   	}}

    /**
	 * The seek bar either moves through frames or moves the finish marker, depending on
	 * SeekBarModeImage.
	 */
	private void seekBarProgressChanged(int progress) {
 		if ( SeekBarModeImage ) showIndexImages(progress, true);  // Image offset mode
 		else setImagePointer(progress); // Get offset of finish line mode
	}

    /**
	 * Marks the finish point on the left image (frame currentImageIndex) or the right one (the
	 * next frame), draws it over the rotated frame and may recompute the time.
	 */
	private void setImagePointer(int CoordX) {
		
 		InputStream is1 = getResources().openRawResource(R.raw.blue_filter);
	    Bitmap b_filter = BitmapFactory.decodeStream(is1);
	    Bitmap b_filter_sc;
	    // The blue filter covers half the rotated image and tints the half that is not used for
	    // point picking.
	    b_filter_sc = Bitmap.createScaledBitmap(b_filter, previewHeight/2, previewWidth, false); 
 		
 		
 		
 		if ( lastPicPointSelected == 1 ) {
 			// The seek position is halved to half-image width; when running left the left point is
 			// kept in the right half by adding previewHeight first. Example: previewHeight 480 and
 			// CoordX 200 give 340 running left, 100 otherwise.
 			if ( photofinishRunLeft ) selectedPoints[0] = (previewHeight+CoordX)/2;
 			else selectedPoints[0] = CoordX/2;
 		    // The frame index is stored with the point, and bindTimeToRunner reads the frame time
 		    // from it.
 		    selectedPoints[2] = currentImageIndex;
            
 			prepareImageRotated(currentImageIndex);
		    canvas = new Canvas();
	        canvas.setBitmap(bitmap_rotated); 
		    paint = new Paint();
		    paint.setTextSize(20);
		    paint.setColor(Color.RED);
		    paint.setAlpha(80);
		    paint.setAntiAlias(true);
		    if ( photofinishRunLeft ) canvas.drawBitmap(b_filter_sc, 0, 0, paint);
			else canvas.drawBitmap(b_filter_sc, previewHeight/2, 0, paint);
		    paint.setAlpha(255);
		    paint.setAntiAlias(false);
		    
		    // Frames before PIC_BUFF_ADVANCE were taken before the trigger and get a minus sign,
		    // but only for type 4, or type 3 with fewer than 200 frames; in all other cases the
		    // label is always plus.
		    if ( ( ImagesTakenCnt < 200 && currentSelectedActivity.getActivityType() == 3 ) || currentSelectedActivity.getActivityType() == 4 ) {
                if ( currentImageIndex >= PIC_BUFF_ADVANCE ) canvas.drawText("+ "+Long.toString( FrameTimes[currentImageIndex] )+" ms", previewHeight/2, previewWidth - 5, paint);  // label offset mode
          		else canvas.drawText("- "+Long.toString( FrameTimes[currentImageIndex] )+" ms", previewHeight/2, previewWidth - 5, paint);  // label offset mode
          	} else canvas.drawText("+ "+Long.toString( FrameTimes[currentImageIndex] )+" ms", previewHeight/2, previewWidth - 5, paint);  // label offset mode
			paint.setColor(Color.GREEN);
			// Two adjacent lines give a two-pixel marker; the right image draws its second line
			// one pixel to the left.
			canvas.drawLine(selectedPoints[0], 0.0f, selectedPoints[0],  previewWidth, paint);
			canvas.drawLine(selectedPoints[0]+1, 0.0f, selectedPoints[0]+1,  previewWidth, paint);
			
			paint.setColor(Color.BLUE);
			// The blue line marks the image centre that the pixel offsets are measured from.
			canvas.drawLine(previewHeight/2, 0.0f, previewHeight/2,  previewWidth, paint);
			paint.setColor(Color.GREEN);
			canvas.drawText(Integer.toString(currentImageIndex)+".", 5, previewWidth - 5, paint);
        	
          	setLeftImage(bitmap_rotated);
 		}
 		else
 			if ( lastPicPointSelected == 2 ) {
 				// Mirror of the left-image case: the right point falls in the other half of its
 				// image.
 				if ( photofinishRunLeft ) selectedPoints1[0] = CoordX/2;
 				else selectedPoints1[0] = (previewHeight+CoordX)/2;
 				// The right image always shows the frame after the left one.
 				selectedPoints1[2] = currentImageIndex + 1;  
		 		prepareImageRotated(currentImageIndex+1);
			    canvas = new Canvas();
			    canvas.setBitmap(bitmap_rotated);
			    paint = new Paint();
			    paint.setTextSize(20);
			    paint.setColor(Color.RED);
			    paint.setAlpha(80);
			    paint.setAntiAlias(true);
			    if ( ! photofinishRunLeft ) canvas.drawBitmap(b_filter_sc, 0, 0, paint);
				else canvas.drawBitmap(b_filter_sc, previewHeight/2, 0, paint);
			    paint.setAlpha(255);
			    paint.setAntiAlias(false);
			    
			    if ( ( ImagesTakenCnt < 200 && currentSelectedActivity.getActivityType() == 3 ) || currentSelectedActivity.getActivityType() == 4 ) {
	                if ( currentImageIndex + 1 >= PIC_BUFF_ADVANCE ) canvas.drawText("+ "+Long.toString( FrameTimes[currentImageIndex+1] )+" ms", previewHeight/2, previewWidth - 5, paint);  // label offset mode
	               	else canvas.drawText("- "+Long.toString( FrameTimes[currentImageIndex+1] )+" ms", previewHeight/2, previewWidth - 5, paint);  // label offset mode
	          	} else canvas.drawText("+ "+Long.toString( FrameTimes[currentImageIndex+1] )+" ms", previewHeight/2, previewWidth - 5, paint);  // label offset mode
				paint.setColor(Color.RED);
				canvas.drawLine(selectedPoints1[0], 0.0f, selectedPoints1[0],  previewWidth, paint);
				canvas.drawLine(selectedPoints1[0]-1, 0.0f, selectedPoints1[0]-1,  previewWidth, paint);
				
				paint.setColor(Color.BLUE);
				canvas.drawLine(previewHeight/2, 0.0f, previewHeight/2,  previewWidth, paint);
				paint.setColor(Color.GREEN);
				canvas.drawText(Integer.toString(currentImageIndex+1)+".", 5, previewWidth - 5, paint);
				setRightImage(bitmap_rotated);
 			}
 		// The time is recomputed live only when both points are set, a reference time exists and
 		// editing is allowed; it is shown but not saved.
 		if ( ( selectedPoints[0] != DUMMY_INT ) && ( selectedPoints1[0] != DUMMY_INT ) && timeReferenceSet && ! disableTimesEditing ) bindTimeToRunner(false, false, 0);
	}

    private void saveTimeAndPicturesForName( int index, String result, int timeInMillis ) {
        
		// In demo mode just the first saved time is accepted; after that each save is refused with
		// a message.
		if ( DEMO_MODE )
	          if ( demo_counter >= 1 ) {
	        	  makeToast("Please activate to unlock full functionality");
	        	  return;
	          }
	          else demo_counter++;
		
		globalRunnersList.get(index).setTime( result );
		// The stored millisecond value is parsed again from the display text, so it holds
		// hundredths precision, not the exact timeInMillis passed in.
		globalRunnersList.get(index).setTimeMillis( stringTimeToIntegerMillis(result) );
		DBAchangeTimeForName(globalRunnersList.get(index), false);
		Toast.makeText(this, "Time set: {"+ globalRunnersList.get(index).getName() +", "+ globalRunnersList.get(index).getTime() +"}", Toast.LENGTH_SHORT).show();
}

    /**
	 * Rebuilds the device status list and nickname spinner, only while page 2 of the timing view
	 * is shown.
	 */
	private void showDeviceStatuses() {
		
		String batt_level_1 ="", batt_level_2 ="";
		String channel = "";
		InputStream is2;
		Bitmap localBitmap, localBitmap2;

		if ( 2 == btTimingViewPageNum ) {
			
        	getNicknames();
			
			List<ChBoxListOption> customList = new ArrayList<ChBoxListOption>();
			
			for (int i=0; i<devStatusList.size(); i++) {
				
				    int batt1 = devStatusList.get(i).getLocalBattAverage();
				    // The local battery value maps to a percentage in steps; values above 7 show
				    // LOW.
				    if ( batt1 < 3 ) batt_level_1 = "100%";
				    else if ( 3 == batt1 ) batt_level_1 = "80%";
				    else if ( 4 == batt1 ) batt_level_1 = "60%";
					else if ( 5 == batt1 ) batt_level_1 = "40%";
					else if ( 6 == batt1 ) batt_level_1 = "20%";
					else if ( 7 == batt1 ) batt_level_1 = "10%";
					if ( batt1 > 7 ) batt_level_1 = "LOW";
					// Labels are left-padded to the width of four characters so the columns line
					// up.
					if ( 2 == batt_level_1.length() ) batt_level_1 = "  " + batt_level_1;
					else if ( 3 == batt_level_1.length() ) batt_level_1 = " " + batt_level_1;
				    // Local batt level decoded to visual
					
					int batt2 = devStatusList.get(i).getRemoteBatt();
					if ( batt2 <= 3 ) batt_level_2 = "100%";
					else if ( 4 == batt2 ) batt_level_2 = "90%";
					else if ( 5 == batt2 ) batt_level_2 = "80%";
					else if ( 6 == batt2 ) batt_level_2 = "70%";
					else if ( 7 == batt2 ) batt_level_2 = "60%";
					else if ( 8 == batt2 ) batt_level_2 = "50%";
					else if ( 9 == batt2 ) batt_level_2 = "40%";
					else if ( 10 == batt2 ) batt_level_2 = "30%";
					else if ( 11 == batt2 ) batt_level_2 = "20%";
					else if ( 12 == batt2 ) batt_level_2 = "10%";
					else if ( 13 == batt2 ) batt_level_2 = "10%";
					else if ( 14 == batt2 ) batt_level_2 = "LOW";
					else if ( 15 == batt2 ) batt_level_2 = "EMPTY";
					// For oldDevice 1 the remote value is turned into a percentage by formula,
					// replacing the table result. Example: value 6 gives (1500 - 600) / 15 = 60%.
					if ( 1 == oldDevice ) batt_level_2 = Integer.toString( (1500 - devStatusList.get(i).getRemoteBatt()*100) / 15 ) + "%";
					if ( 2 == batt_level_2.length() ) batt_level_2 = "  " + batt_level_2;
					else if ( 3 == batt_level_2.length() ) batt_level_2 = " " + batt_level_2;
				     // Remote batt level decoded to visual
					
					if ( 1 == devStatusList.get(i).getBeamFix() ) is2 = context.getResources().openRawResource(R.raw.signal3);
	                else is2 = context.getResources().openRawResource(R.raw.signal0);
					
					// For oldDevice 2 the four-level beam signal icon and the channel label
					// replace the plain fix or no-fix icon.
					if ( 2 == oldDevice ) {
						if ( devStatusList.get(i).getBeamLevelNew() == 0 ) is2 = context.getResources().openRawResource(R.raw.signal0);
	           	  		else if ( 1 == devStatusList.get(i).getBeamLevelNew() ) is2 = context.getResources().openRawResource(R.raw.signal1);
	           	  			 else if ( 2 == devStatusList.get(i).getBeamLevelNew() ) is2 = context.getResources().openRawResource(R.raw.signal2);
	           	  			      else if ( 3 == devStatusList.get(i).getBeamLevelNew() ) is2 = context.getResources().openRawResource(R.raw.signal3);
	                    String beamLevelLabel = " "+devStatusList.get(i).getBeamLevelNew()+" ";
	                    // The channel is shown counted from 1.
	                    channel = "CH: "+(devStatusList.get(i).getChannel()+1);
					}
	                
					localBitmap2 = BitmapFactory.decodeStream(is2);
                
					if ( 1 == devStatusList.get(i).isLocal() ) {
						((TextView) findViewById(R.id.devStatusLabel0)).setText(channel);
						localBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.raw.btcon));
						customList.add( new ChBoxListOption((devStatusList.get(i).getNickname())+"("+devStatusList.get(i).getID()+"):"+batt_level_1+":"+batt_level_2, false, localBitmap, localBitmap2) );
					}
					else {
						// Remote devices whose ID starts with '0' get no link icon while online.
						if ( devStatusList.get(i).getID().charAt(0) != '0' ) {
							if ( devStatusList.get(i).isOnline() ) {
								localBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.raw.btdiscon));
	                            customList.add(new ChBoxListOption((devStatusList.get(i).getNickname())+"("+devStatusList.get(i).getID()+"):"+batt_level_1+":"+batt_level_2, false, localBitmap, localBitmap2));
							}
							else {
								localBitmap = BitmapFactory.decodeStream( context.getResources().openRawResource(R.raw.offline) );
								customList.add( new ChBoxListOption( (devStatusList.get(i).getNickname())+"("+devStatusList.get(i).getID()+"):"+batt_level_1+":"+batt_level_2, false, localBitmap, localBitmap) );
						    }
						}
						else {
							if ( ! devStatusList.get(i).isOnline()  ) {
							  localBitmap = BitmapFactory.decodeStream( context.getResources().openRawResource(R.raw.offline) );
                              customList.add( new ChBoxListOption( (devStatusList.get(i).getNickname())+"("+devStatusList.get(i).getID()+"):"+batt_level_1+":"+batt_level_2, false, localBitmap, localBitmap ) );
                            }
							else customList.add(new ChBoxListOption((devStatusList.get(i).getNickname())+"("+devStatusList.get(i).getID()+"):"+batt_level_1+":"+batt_level_2, false, null, localBitmap2));
						}
						
					}
			}
			ChBoxListArrayAdapter listArrayAdapter = new ChBoxListArrayAdapter(getApplicationContext(), R.layout.bt_custom_list_item_icons_small_status_view, customList, 3, true);
		    	
			devStatusListView.setAdapter(listArrayAdapter);
		
			ArrayList<String> customList1 = new ArrayList<String>();
			
			// Entry 0 is "/" for no selection, so spinner index n matches devStatusList entry n-1.
			customList1.add("/");
			
			for (int i=0; i<devStatusList.size(); i++) {
				customList1.add( devStatusList.get(i).getID() );
			}
			
			ArrayAdapter<String> listArrayAdapter1 =
				new ArrayAdapter<String>(getApplicationContext(), R.layout.custom_devsetup_spinner_item, customList1);
			   
			listArrayAdapter1.setDropDownViewResource(R.layout.custom_dropdown_devsetup_spinner_item);
		    	
			statusNickSpinner.setAdapter(listArrayAdapter1);
			
			statusNickSpinner.setSelection(selectedNickIndex);
			
			// The nickname box is not overwritten while the user is typing in it.
			if ( ( selectedNickIndex > 0 ) && ! statusNickEdit.isFocused() ) statusNickEdit.setText( devStatusList.get(selectedNickIndex-1).getNickname() );
			
		}
	}

    private void setFirstRunnerReference() {
		if (disableTimesEditing) {
			Toast.makeText(this, "Please reset all times before edit", Toast.LENGTH_SHORT).show();
		} else if (selectedPoints[0] != DUMMY_INT && selectedPoints1[0] != DUMMY_INT) {
			if (globalRunnersList.size() > 0) {
				//Pixels travelled before and after the frame middle line
				int untilBreakPix = selectedPoints[0] - previewHeight/2;
				int afterBreakPix = previewHeight/2 - selectedPoints1[0];
				int betweenFramesPathPix = untilBreakPix + afterBreakPix;
				float millisPerPix;
				// Index 2 of selectedPoints1 holds the frame index. For frame 0 there is no
				// earlier frame, so its own timestamp is used as the interval. A frame index of 0
				// gives no previous slot to read.
				if (selectedPoints1[2] != 0) {
					// The interval between the two frames divided by the pixel path gives ms per
					// pixel. Example: 40 ms over 80 px is 0.5 ms/px. If betweenFramesPathPix is 0
					// the float division gives Infinity or NaN.
					millisPerPix = (float) (FrameTimes[selectedPoints1[2]] - FrameTimes[selectedPoints1[2] - 1]) / betweenFramesPathPix;
				} else {
					millisPerPix = (float) FrameTimes[selectedPoints1[2]] / betweenFramesPathPix;
				}
				// With 30 px after the line at 0.5 ms/px the offset is 15 ms. The result is stored
				// with its frame index in the layout given for referenceOffset: 0 is the offset, 1
				// is the frame.
				int referenceFrameOffsetMillis = Math.round(afterBreakPix * millisPerPix);
				referenceOffset[0] = referenceFrameOffsetMillis;
				referenceOffset[1] = selectedPoints1[2];
				showNameSelectDialog(receivedResult, false, true, null);
			} else {
				Toast.makeText(this, "Please open names list file first", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "Please select reference points on both images", Toast.LENGTH_SHORT).show();
		}
	}

    private void startNewCameraPhotoFinishSession() {
		resetWorkingSessions();
		AthleticMode = false;
		// Trigger source 2 uses the internal camera timer and shows the left image. Sources 1 and
		// others load the runners list from the database, and only the default source also resets
		// the new-session button.
		if (photoFinishTriggerSource == 2) {
			cameraTimerIntMode = true;
			setLeftImageVisible(true);
		} else if (photoFinishTriggerSource == 1) {
			cameraTimerIntMode = false;
			accelTriggerEnabled = true;
			DBAfillGlobalRunnersListFromDB();
		} else {
			cameraTimerIntMode = false;
			DBAfillGlobalRunnersListFromDB();
			setNewSessionButton(0);
		}
		athleticTimer.setText("00:00:00");
		lightSourceCheck = false;
		notFirstSession = true;
	}

    private void updateSetupViewLists() {
		updateDBSetupViewLists();
	}

    public static int stringTimeToInteger(String time) {
		int timeInt = 0;
				
		String time_str = time;
		
		if (time.contains(" ")) {
			time_str = time.replaceAll(" ", "");
		}
		
		// After spaces are removed the string must be exactly 8 characters ("MM:SS:hh"); any other
		// length returns the fixed value 333333 rather than throwing. A non-digit in a digit
		// position still throws NumberFormatException.
		if (time_str.length() != 8) {
			return 333333;
		}

		int min_10s = Integer.parseInt(time_str.substring(0, 1))*10;
		int min_1s = Integer.parseInt(time_str.substring(1, 2));
		int sec_10s = Integer.parseInt(time_str.substring(3, 4))*10;
		int sec_1s = Integer.parseInt(time_str.substring(4, 5)); 
		
		// Converts "MM:SS:hh" to hundredths: minutes*6000 + seconds*100 + hundredths, e.g.
		// "01:23:45" gives 6000+2300+45 = 8345. Characters at 2 and 5 are the separators and are
		// not read.
		timeInt = (min_10s+min_1s)*6000 + (sec_10s+sec_1s)*100 + (Integer.parseInt(time_str.substring(6, 7))*10+Integer.parseInt(time_str.substring(7, time_str.length())));
		return timeInt;
	}

    public static int stringTimeToIntegerMillis(String time) {
		
		int timeInt = 0;
		
		// Splits "M:S:h" on colons, so the parts need not be two digits. Minutes become *60000,
		// seconds *1000, and the last part, in hundredths, *10 to give milliseconds: "1:02:05"
		// gives 60000+2000+50 = 62050.
		String time_str_extracted[] = time.replaceAll(" ", "").split(":");
		
		try {
			// Any count of parts other than three, or a non-numeric part, leaves the result at 0.
			// On a parse failure the parts added before it stay in the sum.
			if (time_str_extracted.length == 3) {
				timeInt += Integer.parseInt(time_str_extracted[0])*60000;
				timeInt += Integer.parseInt(time_str_extracted[1])*1000;
				timeInt += Integer.parseInt(time_str_extracted[2])*10;
			}		
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return timeInt;
	}

    public static String integerTimeToString(int time_in_1_100s) {
	
		String minutes;
		String seconds;
		String s100;

		int time_in_1_100s_sec = time_in_1_100s;
		int time_in_1_100s_100;
		 
		// Minutes are only stripped off in the non-zero branches; when minutes are 0 the full
		// value already is the remainder, so no subtraction is needed. Example: 8345 gives minutes
		// 1, remainder 2345, seconds 23, hundredths 45, "01 : 23 : 45".
		if (time_in_1_100s/6000 == 0) {
			minutes = "00";
		} else if (time_in_1_100s/6000 < 10) {
			minutes = "0" + Integer.toString(time_in_1_100s/6000);
			time_in_1_100s_sec = time_in_1_100s - (time_in_1_100s/6000)*6000;
		} else {
			// Minutes of 100 or more are printed with as many digits as needed, so the output is
			// not always the fixed-width format that stringTimeToInteger accepts.
			minutes = Integer.toString(time_in_1_100s/6000);
			time_in_1_100s_sec = time_in_1_100s - (time_in_1_100s/6000)*6000;
		}
	
		time_in_1_100s_100 = time_in_1_100s_sec;
		
		if (time_in_1_100s_sec/100 == 0) {
			seconds = "00";
		} else if (time_in_1_100s_sec/100 < 10) {
			seconds = "0" + Integer.toString(time_in_1_100s_sec/100); 
			time_in_1_100s_100 = time_in_1_100s_sec - (time_in_1_100s_sec/100)*100;
		} else {
			seconds = Integer.toString(time_in_1_100s_sec/100);
			time_in_1_100s_100 = time_in_1_100s_sec - (time_in_1_100s_sec/100)*100;
		}
		
		s100 = Integer.toString(time_in_1_100s_100);
		if (time_in_1_100s_100 < 10) {
			s100 = "0" + s100; 
		}
				
		// The spaced separators match the "00 : 00 : 00" text used elsewhere; stringTimeToInteger
		// strips these spaces before it parses.
		return minutes + " : " + seconds + " : " + s100;
	}

    public static String integerTimeSecToString(int time_in_sec) {
		
		String minutes;
		String seconds;
		
		int time_in_sec_buf = time_in_sec;
						
		// Same scheme as integerTimeToString at whole-second resolution: 125 gives "02:05".
		if (time_in_sec/60 == 0) {
			minutes = "00";
		} else if (time_in_sec/60 < 10) {
			minutes = "0" + Integer.toString(time_in_sec/60);
			time_in_sec_buf = time_in_sec - (time_in_sec/60)*60;
		} else {
			minutes = Integer.toString(time_in_sec/60);
			time_in_sec_buf = time_in_sec - (time_in_sec/60)*60;
		}

		if (time_in_sec_buf < 10) {
			seconds = "0" + Integer.toString(time_in_sec_buf); 
		} else {
			seconds = Integer.toString(time_in_sec_buf);	
		}
		
		return minutes + ":" + seconds;
	}

    private void setTimingViewBackup() {
		btTimingViewData[0] = simpleDeviceStatusText.getText().toString();
		btTimingViewData[1] = simpleNamesText.getText().toString();
		btTimingViewData[2] = simpleResultText.getText().toString();
		btTimingViewData[3] = simpleSpeedText.getText().toString();
		btTimingViewData[4] = simpleSortedNamesText.getText().toString();
		btTimingViewData[5] = simpleSortedTimesText.getText().toString();
		// Indexes 6 and 7 hold visibility constants as strings, and index 8 is not written here.
		// prepareDBMainView receives this array to rebuild the view.
		btTimingViewData[6] = Integer.toString(simpleNewSessionButton.getVisibility());
		btTimingViewData[7] = Integer.toString(simpleRepeatLastButton.getVisibility());
		btTimingViewData[9] = buttonTextViewSkip.getText().toString();
		btTimingViewData[10]= buttonTextViewSelect.getText().toString();
		try {
			btTimingViewData[11]= Integer.toString(buttonTextViewSkip.getVisibility());
			btTimingViewData[12]= Integer.toString(buttonTextViewSelect.getVisibility());
		} catch (Exception e) {
		}
	}

    void prepareTimerView() {
		
		// UI updates are blocked while the layout is swapped so callbacks do not touch views that
		// are being replaced. This is cleared again once the new views are found.
		prohibitAnyUIUpdates = true;
		//Backup timing view text contents
		setTimingViewBackup();
		
		setContentView(R.layout.timer_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		timerViewText              = (TextView)   findViewById(R.id.resultText);
		
		timerViewActive = true;
		
		prohibitAnyUIUpdates = false;
	}

    void returnFromTimerView() {

		prohibitAnyUIUpdates = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		prepareDBMainView(true, btTimingViewData);			
		returningToMeasurementView = true; // the new spinners' first selections keep the session
		timerViewActive = false;
		
		prohibitAnyUIUpdates = false;
		
		// Only the names column is restored here; the times column is given an empty string.
		changeSortedText(sortedNamesString, "");

	}

    public boolean checkActivationBeforePrjOpen(String chosenPath) { 
		
		boolean activation_success = false;
		
		//ACTIVATION RELATED
		String activationFilePath = workWithFiles.getTopDir(false).concat(File.separator).concat("system").concat(File.separator).concat("activation.txt");
		
		//Username
		String user_login = activation.retrieveUsername(activationFilePath, false, chosenPath);
		
		if (activation.validateUserLogin(user_login) == false) {
			
			showActivationDialog();
			
		} else {
			
			user_login_string = user_login;
			
			String activation_code = activation.retrieveActivationKey(activationFilePath, false, chosenPath);
			actExpireDateString = activation.validateActivation(this, user_login, activation_code, false);
			
			// "x" is the result for a failed validation; the stored activation file is then
			// deleted before the dialog is shown again.
			if (!"x".equals(actExpireDateString)) {
				
				if (actExpireDateString.contains("UNLIMITED") == false) {
					//Last character holds the activation type
					activation_type = Integer.parseInt(actExpireDateString.substring(actExpireDateString.length()-1, actExpireDateString.length()));
					actExpireDateString = actExpireDateString.substring(0,actExpireDateString.length()-1);
				} else {
					activation_type = 2;
				}
				
				//Check last login time
				if (!activation.checkLastLogin(this, activationFilePath, false, dirFilePaths.chosenFilePath)) {
					makeToast("Wrong time info!");
				} else {
					activation_success = true;
				}
				
			} else {
				
				makeToast("Wrong login info or activation expired!");
									
				deleteExistingFile(activationFilePath);
					
				//Open activation dialog again
				showActivationDialog();
			}			
		}
		
		return activation_success; 
	}

    @SuppressLint("NewApi")
	private void showActivationDialog() {

		//Read from clipboard:
		String clipString = "";
		
		//Read clipboard
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipString = clipboard.getText().toString();
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			//Check what type of data is in clipboard
			if (clipboard.hasPrimaryClip()) {
				try {
					ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
					clipString = item.getText().toString();
					clipString = clipString.replaceAll(" ", "");//remove spaces that might come with code
				} catch (Exception e) {}						
			}
		}
		//Activation dialog chack clipboard content in order to place it in CODE box
		if (clipString.length() == 19) {
			showSimpleDialog(clipString, 6);
		} else {
			showSimpleDialog("", 6);
		}
	}

    private boolean playSound(int file_res_id, boolean delay_audio) {
		
		boolean audio_started = true;
		
		// Only one clip plays at a time. While one is playing, or when a delay is asked for, the
		// resource id is queued in pending_audio_files and false is returned. The fixed array size
		// bounds the number of queued clips.
		if (audioFilePlaying == false && delay_audio == false) {
			
			mediaPlayer = new MediaPlayer();
			
			try {
				mediaPlayer = MediaPlayer.create(context, file_res_id);
				mediaPlayer.seekTo(0);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
	
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.start();
	
			audioFilePlaying = true;
			
		} else {
			pending_audio_files[pending_audio_cnt] = file_res_id;
			pending_audio_cnt++;
			audio_started = false;
		}
		
		return audio_started;
	}

    @Override
	public void onCompletion(MediaPlayer mp) {
	
		if (mp != null) {
			try {
		        // Each player is released on completion; playSound creates a fresh one for every
		        // clip.
		        mp.release();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		
		audioFilePlaying = false;
								
		// Plays the oldest queued clip first, then shifts the rest down by one, so the queue stays
		// first in, first out. playSound sets audioFilePlaying again, so this clip does not get
		// queued.
		if(pending_audio_cnt > 0) {
			playSound(pending_audio_files[0], false);
			for (int i = 0; i < pending_audio_cnt-1; i++) {
				pending_audio_files[i] = pending_audio_files[i+1];
			}		
			pending_audio_cnt--;
		}
	}

    private void scanFile(String path) {
		
		MediaScannerConnection.scanFile(this,
		                new String[] { path }, null,
		                new MediaScannerConnection.OnScanCompletedListener() {
		            @Override
		            public void onScanCompleted(String path, Uri uri) {
		             }
		     });
	}

    private boolean deleteExistingFile(String file_path) {
		//check if file exists
		File del_file = new File(file_path);
							
		try {
			if(del_file.exists()) {
				del_file.delete();
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		
		return false;
	}

    private void hideKeyboard (View view) {
		InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

    private void searchPairedBTDevices() {
		Set<BluetoothDevice> data = mBluetoothAdapter.getBondedDevices();
		final BluetoothDevice[] mydata = data.toArray(new BluetoothDevice[data.size()]);
		// In the settings view, every paired device whose name contains the fixed text is added to
		// the list, and the connected one is marked with "*". Outside it, one device is chosen as
		// the target, either by the stored name and address or, in simple mode, by the name match
		// alone.
		for (int i = 0; i < mydata.length; i++)
		{
			BluetoothDevice device = mydata[i];
			if ( !bluetoothSettingsViewActive) {
				if(simpleMeasurementMode == false || 3 == btTimingViewPageNum) {
					if (device.getName().equals(TargetBTDeviceString) && device.getAddress().equals(TargetBTDeviceAddress)) {
						btActiveDeviceFound = true;
						BTDevice = device;
						deviceFromSimple = false;
						// Auto-connect fires once per enabled request and the flag is cleared
						// afterwards, so later scans do not connect again.
						if (BLUETOOTH_AUTO_CONNECT == true) {
							setDeviceStatusText(0);
							try {
								BTConnect();
							} catch (InterruptedException e) {
								D.appendlog("InterruptedException", "BTConnect");
								e.printStackTrace();
							}
							BLUETOOTH_AUTO_CONNECT = false;
						}
					}
				} else if(simpleMeasurementMode == true && device.getName().contains("eamTrainer")) {
					btActiveDeviceFound = true;
					BTDevice = device;
					deviceFromSimple = true;
					if (BLUETOOTH_AUTO_CONNECT == true) {
						setDeviceStatusText(0);
						try {
							BTConnect();
						} catch (InterruptedException e) {
							D.appendlog("InterruptedException", "BTConnect");
							e.printStackTrace();
						}
						BLUETOOTH_AUTO_CONNECT = false;
					}
				}
			} else {
				if(device.getName().contains("eamTrainer")) {
					btDeviceList.add(device);
					ArrayList<String> customList = new ArrayList<String>();
					for (int j = 0; j < btDeviceList.size(); j++) {
						if (btDeviceList.get(j).getName().equals(BTDeviceConnected)) {							
							customList.add("* " + btDeviceList.get(j).getName() + "  " +  getNicknameForDeviceName(btDeviceList.get(j).getName()));
							
						} else {
							customList.add(btDeviceList.get(j).getName() + "  " +  getNicknameForDeviceName(btDeviceList.get(j).getName()));
						}
					}					
					ArrayAdapter<String> listArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.custom_list_item_bt, customList);					
					btSettingsDevicesList.setAdapter(listArrayAdapter);					
				}		
			}
			
			
		}
	}

    private Animation blinkText(boolean blink) { 
        //Blink any text view  
	    Animation anim = new AlphaAnimation(0.0f, 1.0f); 
	    	
    	if (true == blink) {
    		//Make animation     
    		anim.setDuration(150); //You can manage the time of the blink with this parameter 
    		anim.setStartOffset(20); 
    		anim.setRepeatMode(Animation.REVERSE); 
    		anim.setRepeatCount(Animation.INFINITE); 
    	} else {
    		//Clear animation
    		anim.cancel(); 
    		anim.reset();    		
    	}
	    
	    return anim;
	}

    private void startNewSession(boolean dont_show_names_list_inclusion) {
		
		currentExpectedDeviceTrigger = 0;
		resetWorkingSessions();		
	 	
	 	DBAfillGlobalRunnersListFromDB();
	 	
	 	if (null != deviceIDFilterList) {
	 		deviceIDFilterList.clear();
	 	}

		changeResultText("00 : 00 : 00");
		freeRunningTimerResult = 0;
		changeSubResultText("");
		sortedNamesString = "";
		sortedTimesString = "";
		
		changeSortedText(sortedNamesString, sortedTimesString);
		
		notFirstSession = true;
	}

    @SuppressLint("NewApi")
	private void resetWorkingSessions() {		
		//Stop and reset timer 
		stopGeneralTimer();
 		singleRunnerTimes.clear();
 		//Clear primary name field
 		changeNameResultText("");
 		
 		if(functionalMode == 2) {
 			if (simpleRepeatLastButton != null) {
 				simpleRepeatLastButton.setVisibility(View.INVISIBLE);
 			}

 			if (simpleNewSessionButton != null) {
 				simpleNewSessionButton.setVisibility(View.INVISIBLE);
 			}
 	  		//Clear sub-result text
 	  		changeSubResultText("");
 	  		//Scroll sorted names list to the top
 	  		if (simpleSortedNamesText != null) {		
 				simpleSortedNamesText.scrollTo(0, 0);
 	  		}
 			if (simpleSortedTimesText != null) {
 				simpleSortedTimesText.scrollTo(0, 0);
 			}	 			 		   			 
 		} 
 		globalRunnersListIndex = 0;			
 		updateLastAttemptTimeStamp();
 		receivedResult = "";
 		 		 				 		
 		// Result reception is only unfrozen when the start button is not active, so an armed start
 		// keeps its own freeze state.
 		if (startButtonActive == false ) {
	 		freezeReceptionOfResults(false);
	 	}
 		
	 	demo_counter = 0;
	 	demo_counter_1 = 0;
//ATHLETIC BLOCK	 	
		cameraTimerEnabled = false;
		// currentImageIndex and ImagesTakenCnt start at fixed values for the photo finish buffer;
		// the selected points are reset to DUMMY_INT so setFirstRunnerReference asks for new
		// points.
		currentImageIndex = 201;
		AthResultReceived = false;
		ImagesTakenCnt = PIC_BUFF_ADVANCE-1;			
		noOperationOnPreview = false;
		referenceOffset[0] = DUMMY_INT;
		referenceOffset[1] = DUMMY_INT;
		
	 	for (int i = 0; i< 2; i++) {
	 		selectedPoints[i] = DUMMY_INT;
	 		selectedPoints1[i] = DUMMY_INT;
	 	}		
	 	SeekBarModeImage = true;
	 	lastPicPointSelected = 0;
	 	ignoreSeekBar = false;
	 	pics_bytes.clear();
	 	image_refresh_cnt = 0;
	 	
	 	cameraBufferMode = false;
	 				 	
	 	disableTimesEditing = false;
	 	
	 	if (null != currentSelectedActivity) {
	 		// Activity type 4 needs a time reference to be set again, while type 3 counts as
	 		// already referenced.
	 		if(4 == currentSelectedActivity.getActivityType()) {
	 			timeReferenceSet = false;
	 			timeReferenceIndex = DUMMY_INT;
	 			if( ! notFirstSession) {			 				
	 				progressBar.setVisibility(View.INVISIBLE);
	 			}
		 	} else if (3 == currentSelectedActivity.getActivityType()) {
		 		timeReferenceSet = true;
		 		timeReferenceIndex = DUMMY_INT;
		 	}
	 	}	
	}

    private void startFileChooser(int type, String dir_path) {
		
		globalRunnersListIndex = 0;			
		updateLastAttemptTimeStamp();
		
    	Intent intent = new Intent(MainActivity.this, FileChooser.class);
    	//Parameters
    	intent.putExtra("work_dir", dir_path);
    	intent.putExtra("file_type", type);
    	intent.putExtra("project_types", project_types);
    	intent.putExtra("drills", drills);
    	//Start
    	startActivityForResult(intent, REQUEST_CHOOSE_FILE);		
	}

    private void viewDbInTable(String data, boolean showStrings)
	{
		resultsViewActive=true;
		ArrayList<String> linesOfData = new ArrayList<String>();
		String[] lines = data.split("\n");
		int maxColumns = 0;
		for(int i = 0; i < lines.length; i++)
		{
			// A single trailing separator is dropped before counting columns, so it does not add a
			// column.
			if (lines[i].substring(lines[i].length()-1).contains(";"))
			{
				lines[i] = lines[i].substring(0, lines[i].length()-1);
			}
			if (maxColumns < lines[i].split(";").length)
				maxColumns = lines[i].split(";").length;
		}
		for(int i = 0; i < lines.length; i++)
		{
			// pad shorter rows so every row has the same number of columns
			int reps = maxColumns - lines[i].split(";").length;
			if(reps != 0)
			{
				for(int j = 0; j < reps; j++)
				{
					// Short rows are padded with literal "null" cells so every row has maxColumns
					// cells.
					lines[i] = lines[i] + ";null";
				}
			}
			if (lines[i].contains(";;"))
			{
				// An empty cell between two separators is shown as "--".
				lines[i] = lines[i].replace(";;", ";--;");
			}
			linesOfData.add(lines[i]);
		}				
		if (showStrings)
		{
			try
			{
				File prj_file = new File(context.getFilesDir(), "file1.txt"); 
				if(!prj_file.exists())
				{ 
				    prj_file.createNewFile(); 
				}
				
				// Opened with append false, so each call replaces the previous contents of
				// file1.txt.
				FileWriter fw = new FileWriter(prj_file, false);
		        BufferedWriter out = new BufferedWriter(fw);

		        for(int i = 0; i < linesOfData.size(); i++)
		        {
		        	out.write(linesOfData.get(i) + "\n");
		        }
		        
		        out.flush();
		        out.close();

			}
			catch (Exception e)
			{
				Log.d("fileerror","fileerror: error writing");
			}
			setContentView(new TableMainLayoutDB(this));
		}
		else
		{
			// The table view follows the sensor, so a wide table can be turned to landscape.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			setContentView(new TableMainLayout(this, linesOfData, currentSelectedActivity.getActivityType(), layoutSizeMultiplier, screenWidthUniversal, currentSelectedActivity.isActivityTypeSprint40()));
		}
	}

    private String showAllResultsForCurrentSelections(boolean saveToFile)
	{
		String data = "";
		ArrayList<String> arrayListNames = new ArrayList<String>();
		try
		{
			DBAdapter dba = new DBAdapter(this);
			dba.open();

			String [] ids = dba.getAllActivityDefinitionsForActivityId(currentSelectedActivity.getId());
			
			List<String> attemptsIds = dba.getMeasurementAttemptIds(globalRunnersList, ids);
			// Rows are attempts and columns are device gaps. Only the first getDeviceCount()-1
			// columns are ever filled.
			int[][] numOfValidTimes = new int[attemptsIds.size()][currentSelectedActivity.getDeviceCount()];
			float[][] averages = new float[attemptsIds.size()][currentSelectedActivity.getDeviceCount()];
			for(float[] row: averages)
				Arrays.fill(row, 0);
			for(int[] row: numOfValidTimes)
				Arrays.fill(row, 0);
			
			data = data + currentSelectedActivity.getName() + "";        
			
			Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	        long lTimestamp = calendar.getTimeInMillis();
	        Date todayDate = new Date(lTimestamp);
	        SimpleDateFormat sdfTodayDate = new SimpleDateFormat("MMMdd", Locale.ENGLISH);
	        SimpleDateFormat formatter = new SimpleDateFormat("MMMdd  HH:mm", Locale.ENGLISH);
	        SimpleDateFormat sdfcurrentTime = new SimpleDateFormat("   HH:mm", Locale.ENGLISH);
	        String sTodayDate = sdfTodayDate.format(todayDate);
	        String currentTime;
			
			// header row: one column per attempt, labelled with its date and time
			for (int t = 0; t < attemptsIds.size(); t++) {			
				
				// Attempt ids are parsed as epoch milliseconds. A non-numeric id throws into the
				// outer catch, which returns "" with no table shown.
				Date date = new Date(Long.parseLong(attemptsIds.get(t)));
	            
				// "today HH:mm" labels appear only on screen. Saved files always carry the full
				// "MMMdd  HH:mm" form, so the labels stay meaningful on a later day.
				if(sdfTodayDate.format(date).equals(sTodayDate) && !saveToFile){
					currentTime = "today" + sdfcurrentTime.format(date);
				}
				else{
					 currentTime  = formatter.format(date);			
				}			
				
				data = data + ";" + currentTime;							
				
				// Saved sprint-40 files get an extra empty header cell per attempt. This lines up
				// with the ";P"/";F" cell that getForPforData appends to each value.
				if(currentSelectedActivity.isActivityTypeSprint40() && (saveToFile)) {
					data = data + ";";					
				}				
				
				
			}
			data = data + "\n";
			
			for (int i = 0; i < globalRunnersList.size(); i++) {
				Long previousTimeStamp = 0L;
				data = data + globalRunnersList.get(i).getName();
				for(int j = 0; j < attemptsIds.size(); j++)
				{
					String addData = dba.getActivityMeasurementForAthleteAndAttempt(globalRunnersList.get(i).getAthleteId(), attemptsIds.get(j), currentSelectedActivity.getActivityType(), saveToFile);
					
					if(currentSelectedActivity.isActivityTypeSprint40()) {
						Long timeStamp = 0L;
						if(j == 0) {
							try {
								timeStamp = Long.parseLong(dba.getActivityMeasurementTimeStampForAthleteAndAttempt(globalRunnersList.get(i).getAthleteId(), attemptsIds.get(j)));
							}
							catch (NumberFormatException e) {
								timeStamp = 0L;
							}
							if(!saveToFile) {
								addData +=  "";
							}
							else {
								addData = getForPforData(addData) + "";				
							}
						}
						else {
							try {								
								timeStamp = Long.parseLong(dba.getActivityMeasurementTimeStampForAthleteAndAttempt(globalRunnersList.get(i).getAthleteId(), attemptsIds.get(j)));
							}
							catch (NumberFormatException e) {
								timeStamp = 0L;
							}
							if(!saveToFile) {
								addData +=  "";
							}
							else {
								addData = getForPforData(addData) + "";				
							}
						}
					}
					
					
					data = data + ";" + addData;
					// The first runner assigns and later runners accumulate. Both arrays start at
					// zero, so the two branches give the same sums.
					if(i == 0)
					{
						if(!addData.equals("0"))
						{
							String[] splitted = addData.split("/");
							if (splitted.length == currentSelectedActivity.getDeviceCount()-1)
							{
								D.showlog(66);
								for(int k = 0; k < splitted.length; k++)
								{
									numOfValidTimes[j][k] = 1;
									// Non-digits are removed, so "1.23" is summed as 123. Only
									// values with exactly getDeviceCount()-1 splits are counted.
									averages[j][k] = Float.parseFloat(splitted[k].replaceAll("\\D+", ""));
								}
							}
						}
					}
					else
					{
						if(!addData.equals("0"))
						{
							String[] splitted = addData.split("/");
							if (splitted.length == currentSelectedActivity.getDeviceCount()-1)
							{
								for(int k = 0; k < splitted.length; k++)
								{
									numOfValidTimes[j][k]++;
									averages[j][k] += Float.parseFloat(splitted[k].replaceAll("\\D+", ""));
								}
							}
						}
					}
				}
				data = data + "\n";
			}
			
			String averageLine = ".+.AveRaGe.+.";
			for(int i = 0; i < attemptsIds.size(); i++)
			{
				averageLine += ";";
				String attempts = "";
				for(int j = 0; j < currentSelectedActivity.getDeviceCount()-1; j++)
				{
					// With no valid values the float division is 0/0 = NaN, and Math.round(NaN)
					// yields 0, so that cell shows 0.
					attempts += "/"+Math.round(averages[i][j]/numOfValidTimes[i][j]);
				}
				if (attempts.contains("/"))
				{
					// Each part was built with a leading "/". Dropping the first character gives
					// "a/b/c".
					averageLine += attempts.substring(1);
				}
			}
			
			if (!saveToFile)
			{
				// The average row is added to the screen view only, and not for activity type 2 or
				// sprint-40.
				if(currentSelectedActivity.getActivityType() != 2 && !currentSelectedActivity.isActivityTypeSprint40()) {
					data = data + averageLine;
				}
			}
			
			dba.close();

			if (saveToFile)
			{
				// The double space from the "MMMdd  HH:mm" pattern becomes "_", so each date stays
				// one token in the file.
				return saveDataToFile(data.replaceAll("  ", "_").replace(".+.AveRaGe.+.", "AVG_TIMES"));
			}
			else
			{
				viewDbInTable(data, false);
			}
			return "";
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

    // appends ";F" if the last split time exceeds the pass/fail limit, ";P" otherwise
	private String getForPforData(String addData) {

		try {
			int maxSecond = currentSelectedActivity.getPassFailTime();
			// Only the last '/'-separated split counts toward pass/fail. Its non-digits are
			// stripped and the result is scaled by 10 before comparison, so "1.10/2.35" gives 235
			// * 10 = 2350, compared against getPassFailTime().
			if(Integer.parseInt(addData.split("/")[addData.split("/").length-1].replaceAll("\\D+", ""))*10 > maxSecond)
				addData += ";F";
			else {
				addData += ";P";
			}	
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			// A split with no digits to parse still gets a third cell, ";0", so the row keeps the
			// same column count as P/F rows.
			addData += ";0";
		}
		
		
		return addData;
	}

    /**
	 * Every dialog sends its result through this one callback. The branch is picked by which keys
	 * the argument bundle holds, so a bundle with several known keys takes the first matching
	 * branch in the order below.
	 */
	@Override
    public void onDialogPositiveClick(DialogFragment dialog)
    {
        // User touched the dialog's positive button
    	Bundle dialogBundle;

    	dialogBundle = dialog.getArguments();

        // Only logs the keys of a project-creation bundle; flow goes on to the checks below.
        if(dialogBundle.containsKey("prj_creation"))
        {
        	String[] bk = dialogBundle.keySet().toArray(new String[dialogBundle.keySet().size()]);
        	String m = "";
        	for(int i = 0; i<bk.length; i++)
        	{
        		m = m.concat(bk[i] + ", ");
        	}
        	D.appendlog(m, "prj_creation onDialPosClick");
        }
        // Checked before any bundle key, so while this flag is set, any positive click counts as
        // the trigger-source choice. It is cleared first so the next dialog takes the normal path.
        if(expectingCameraSettings)
        {
        	expectingCameraSettings = false;
        	// Default is the light sensor (0); it stays 0 when the accelerometer is missing or
        	// selected_item is unknown.
        	photoFinishTriggerSource = 0;
        	if(0 == dialogBundle.getInt("selected_item") )//Light sensor
        	{
        		photoFinishTriggerSource = 0;
        	}
        	else if( 1 == dialogBundle.getInt("selected_item") )//accelerometer
        	{
        		/* Register accelerometer listener */
                mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                Accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

                // getDefaultSensor returns null on a device without an accelerometer. The listener
                // is only registered when the sensor exists, and source 1 is set only then.
                if(Accelerometer != null)
                {
                	mSensorManager.registerListener(this, Accelerometer,SensorManager.SENSOR_DELAY_FASTEST);
                	photoFinishTriggerSource = 1;
                	accelTriggerEnabled = true;
                }
                else
                {
                	makeToast("Accelerometer not present, light trigger used!");
                }
        	}
        	else if( 2 == dialogBundle.getInt("selected_item") )
        	{
        		photoFinishTriggerSource = 2;
        	}

        	// The session-name dialog follows whichever trigger source was kept.
        	setSessionNameDialog();
        }
        else
        {
	        if(dialogBundle.containsKey("confirm_selected_bt_device_for_simple_mode"))
	        {
	        	BluetoothDevice btd = null;
	        	String devID = dialogBundle.getString("confirm_selected_bt_device_for_simple_mode");

	        	for(int i = 0; i < pairedBTDevices.size(); i++)
	        	{
	        		// If no paired device has this name, btd stays null and the list ends up
	        		// holding a single null entry.
	        		if(pairedBTDevices.get(i).getName().equals(devID) )
	        		{
	        			btd = pairedBTDevices.get(i);
	        			break;
	        		}
				}
	        	// Simple mode works with one device, so the paired list is cut down to the one
	        	// chosen.
	        	pairedBTDevices.clear();
	        	pairedBTDevices.add(btd);

	        	functionalModeSimpleEnabled = true;
	        	prepareDBMainView(true, btTimingViewData);
	        }
	       	else if(dialogBundle.containsKey("functional_mode"))
	        {
	        	if(dialogBundle.getInt("functional_mode")==21)//enter simple mode
	        	{
	        		// Simple mode needs exactly one paired device. With none, the user gets a
	        		// message. With several, they must pick one, which comes back through the
	        		// confirm_selected_bt_device branch.
	        		if(pairedBTDevices.size() == 0)
	        		{
	        			showConfirmationDialog("paired_devices_for_simple_mode_none",
	        									"No paired IxvoTra bluetooth devices found...\n" +
	        									" To add a device, go to android settings menu.");
	        		}
	        		else
	        		{
	        			if(pairedBTDevices.size() > 1)
	        			{
	        				String[] pairedDevs = new String[pairedBTDevices.size()];
	        				for(int i = 0; i < pairedDevs.length; i++)
	        				{
	        					pairedDevs[i] = pairedBTDevices.get(i).getName();
	        				}
	        				DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
	        			    Bundle args2 = new Bundle();
	        			    args2.putString("paired_devices_for_simple_mode_more", "Save changes to setup");
	        			    args2.putString("confirmationText", "More than one paired IxvoTra device found." +
	        			    					"\nTo enter simple mode, please remove unused paired devices");
	        			    args2.putStringArray("paired_bt_devices", pairedDevs);
	        			    nameChooseDialog.setCancelable(true);
	        			    nameChooseDialog.setArguments(args2);
	        			    nameChooseDialog.show(getSupportFragmentManager(), "...");
	        			    // Returns at once; the choice comes back later as a separate positive
	        			    // click.
	        			    return;
	        			}
	        			else
	        			{
	        				functionalModeSimpleEnabled = true;
	        				prepareDBMainView(true, btTimingViewData);
	        			}
	        		}
	        	}
	        	else if(dialogBundle.getInt("functional_mode")==22)//exit simple mode
	        	{
	        		functionalModeSimpleEnabled = false;
	        	}
			}
	        else if(dialogBundle.containsKey("change_name_for_current_selected_gate_setup_id"))
	        {
	        	if(dialogBundle.containsKey("edit_text_string"))
	        	{
		        	try
			        {
		        		DBAdapter dba = new DBAdapter(this);
			        	dba.open();
			        	dba.updateGateSetupNameForGateSetupId(dialogBundle.getString("change_name_for_current_selected_gate_setup_id"),
			        											dialogBundle.getString("edit_text_string"));
			        	dba.close();
			        	// The spinner is refilled from the database before the current setup is
			        	// looked up again by its new name.
			        	DBAfillDevArrangementListFromDB(2, true);

			        	updateCurrentSelectedGateSetup(dialogBundle.getString("edit_text_string"));
			        	// The header only shows on page 3, so it is refreshed only there.
			        	if(3 == btTimingViewPageNum)
						{
			        		gateSetupHeaderTextView.setText(currentSelectedGateSetup.getName());
						}
			        }
			        catch(Exception e)
			        {
			        	e.printStackTrace();
			        }
	        	}
			}
	        else if(dialogBundle.containsKey("change_name_for_current_selected_team_id"))
	        {
	        	if(dialogBundle.containsKey("edit_text_string"))
	        	{
		        	try
			        {
		        		DBAdapter dba = new DBAdapter(this);
			        	dba.open();
			        	dba.updateTeamNameForTeamId(dialogBundle.getString("change_name_for_current_selected_team_id"),
			        											dialogBundle.getString("edit_text_string"));
			        	dba.close();
			        	DBAfillTeamListFromDB(2, true);

			        	updateCurrentSelectedTeam(dialogBundle.getString("edit_text_string"));
			        	DBAshowNameSelDialog(false, "", false);
			        }
			        catch(Exception e)
			        {
			        	e.printStackTrace();
			        }
	        	}
	        	else
	        	{
		        	// With no edited text yet, the same dialog is reopened in edit mode. The team
		        	// id and name are copied over so the answer lands back in this branch.
		        	DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
				    Bundle args1 = new Bundle();
				    args1.putString("edit_text_input", "Edit team name");
				    args1.putString("change_name_for_current_selected_team_id", dialogBundle.getString("change_name_for_current_selected_team_id"));
				    args1.putString("change_name_for_current_selected_team_name", dialogBundle.getString("change_name_for_current_selected_team_name"));
				    nameChooseDialog.setCancelable(false);
				    nameChooseDialog.setArguments(args1);
				    nameChooseDialog.show(getSupportFragmentManager(), "");
				    return;
	        	}

			}
	        else if(dialogBundle.containsKey("change_name_for_current_selected_athlete_id"))
	        {
	        	if(dialogBundle.containsKey("edit_text_string"))
	        	{
		        	try
			        {
		        		DBAdapter dba = new DBAdapter(this);
			        	dba.open();
			        	dba.updateAthleteNameForAthleteId(dialogBundle.getString("change_name_for_current_selected_athlete_id"),
			        											dialogBundle.getString("edit_text_string"));
			        	dba.close();
			        	// This reloads teams, not athletes, so the athlete list is rebuilt from
			        	// the updated team data.
			        	DBAfillTeamListFromDB(2, true);

			        	updateCurrentSelectedTeam(dialogBundle.getString("edit_text_string"));
			        	DBAshowNameSelDialog(false, "", false);
			        }
			        catch(Exception e)
			        {
			        	e.printStackTrace();
			        }
	        	}

			}
	        else if(dialogBundle.containsKey("activity_create_options"))
	        {
	        	if(dialogBundle.containsKey("prj_creation")) return; // Back (CNDF onCancel) keeps the options
	        	if(dialogBundle.getBoolean("act_typ_spr_40_checked") )
	        		activityTypeSprint40 = true;
	        	else
	        		activityTypeSprint40 = false;

	        	if(dialogBundle.getBoolean("act_shw_tm_snc_lst_att") )
	        		activityShowTimeSinceLastAttempt = true;
	        	else
	        		activityShowTimeSinceLastAttempt = false;

	        	if(dialogBundle.getBoolean("act_enable_torso_detection") )
	        		activityEnableTorsoDetection = true;
	        	else
	        		activityEnableTorsoDetection = false;

	        	// The pass/fail limit is read only for the 40 m sprint type; otherwise the earlier
	        	// value stays.
	        	if(dialogBundle.getBoolean("act_typ_spr_40_checked") )
	        	{
	        		passFailBorderTime = dialogBundle.getInt("pass_time_sprint_test");
	        	}
	        }
	        else if(dialogBundle.containsKey("confirm_start_simple_measurement"))
	        {
	        	if(0 == dialogBundle.getInt("confirm_start_simple_measurement") ) //"Start measurement"
	        	{
	        		startSimpleMeasurement();
	        	}
	        	else if(1 == dialogBundle.getInt("confirm_start_simple_measurement") ) //"Setup devices"
	        	{
	        		prepareDBDevSetupView(false);
	        	}
			}
		    else if(dialogBundle.containsKey("confirm_add_activity_image"))
		    {
		    	// Adds whatever path was last stored in activityCreationImagePath, so that field
		    	// must be set before this dialog is shown.
		    	activityCreationImagePaths.add(activityCreationImagePath);
			}
		    else if(dialogBundle.containsKey("confirm_enter_demo_mode"))
		    {
		    	prepareDemoMode();
			}
		    else if(dialogBundle.containsKey("no_paired_devices_found") && dialogBundle.containsKey("demo_mode"))
		    {
	    		// Leaving the Bluetooth settings view only happens when demo mode is chosen from
	    		// it. Demo mode then starts whether that view was open or not.
	    		if(bluetoothSettingsViewActive && 1 == dialogBundle.getInt("demo_mode") )//"Enter Demo mode"
	    		{
	    			bluetoothSettingsViewActive = false;
	    			prepareDBMainView(true, btTimingViewData);
				}

	    		if( 1 == dialogBundle.getInt("demo_mode") ){
	    			prepareDemoMode();
	    		}
			}
		    else if(dialogBundle.containsKey("choose_team_csv_file"))
		    {
		    	// Saves the timing view before the file chooser replaces it.
		    	setTimingViewBackup();
		    	choosingAthletesFromFileActive = true;
		    	startFileChooser(6, workWithFiles.getTopDir(false) );

		    }
		    else if(dialogBundle.containsKey("create_new_activity_type"))
		    {
		    	clearActivityOptions();
		    	//BT Gates
		    	if( dialogBundle.getString("create_new_activity_type").equals("BT Gates") )
		    	{
		    		prepareActivityCreationView(1, false);//ActivityCreationView
		    	}
		    	else if( dialogBundle.getString("create_new_activity_type").equals("Beep Test") )
		    	{
		    		prepareActivityCreationView(2, false);//ActivityCreationView
				}
		    	else if( dialogBundle.getString("create_new_activity_type").equals("Photo Finish") )
		    	{
		    		prepareActivityCreationView(3, false);//ActivityCreationView
				}
		    	else if( dialogBundle.getString("create_new_activity_type").equals("Photo Finish + Gates") )
		    	{
		    		prepareActivityCreationView(4, false);//ActivityCreationView
				}
			}
		    else if(dialogBundle.containsKey("email_results_options"))
			{
				if(0 == dialogBundle.getInt("email_results_options") ){
					sendEmailWithAttachment(currentSelectedActivity.getId());
				}
				else if(1 == dialogBundle.getInt("email_results_options") ){
					sendEmailWithAttachments();
				}
			}
		    else if(dialogBundle.containsKey("btdev_settings"))
			{

				showBluetoothSettings();
			}
		    else if(dialogBundle.containsKey("db_names_list") && dialogBundle.getInt("db_names_list") == 1)//"Delete team"
			{
	    		showConfirmationDialog("confirmDeleteTeam", "Delete Team '" +
						currentSelectedTeam.getName() + "'?");
		    }
		    else if(dialogBundle.containsKey("btdevTimeout"))
			{
		    	if( simpleMeasurementModePrev == true )
				{
					simpleMeasurementModePrev = false;
					simpleMeasurementMode = true;
					functionalMode = 2;
					currentProjectType = 4;

					releaseResources();

		 			// Discovery is cancelled before searching again, so the searches do not run
		 			// alongside an ongoing scan.
		 			if( mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering() )
	        			mBluetoothAdapter.cancelDiscovery();
	        		devStatusList.clear();

	        		searchPairedBTDevices();
	        		searchIxvoTraDevices();

	        		clearStatusTexts(true);

	        		setStartTestButton(true);
	        		// Results are frozen until a new session starts.
	        		freezeReceptionOfResults(true);

	        		setTitle("Beam Trainer" + userNameSignedIn);
				}
		    	else
				{
					functionalMode = 2;
					currentProjectType = 4;

					prepareDBMainView(true, btTimingViewData);

					releaseResources();

		 			if( mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering() )
	        			mBluetoothAdapter.cancelDiscovery();
	        		devStatusList.clear();

	        		searchPairedBTDevices();
	        		searchIxvoTraDevices();

	        		clearStatusTexts(true);

	        		setStartTestButton(true);
	        		freezeReceptionOfResults(true);

	        		setTitle("Beam Trainer" + userNameSignedIn);
				}
			}
		    else
		    {
		    	/* heart rates and bleep level edited for an athlete in the beep test list */
	        	if(dialogBundle.containsKey("heart_rates"))
	        	{
			    	// hr_index points into globalRunnersList; l_index points at a row of the
			    	// displayed beep list.
			    	int hr_index = dialogBundle.getInt("edit_heart_index");
			    	int l_index = dialogBundle.getInt("edit_heart_row_index");

	     			// Array layout: [0..4] heart rates, [5] bleep level, [6] laps, so at least 7
	     			// entries are needed.
	     			int[] hr_array = dialogBundle.getIntArray("heart_rates");
			    	globalRunnersList.get(hr_index).setHeartRates(0, hr_array[0]);
			    	globalRunnersList.get(hr_index).setHeartRates(1, hr_array[1]);
			    	globalRunnersList.get(hr_index).setHeartRates(2, hr_array[2]);
			    	globalRunnersList.get(hr_index).setHeartRates(3, hr_array[3]);
			    	globalRunnersList.get(hr_index).setHeartRates(4, hr_array[4]);

			    	globalRunnersList.get(hr_index).setBleepLevel(hr_array[5]);
			    	globalRunnersList.get(hr_index).setBleepLaps(hr_array[6]);

					// In demo mode, only one edit reaches the list reorder below. The heart rate
					// values above are still saved each time.
					if(DEMO_MODE)
					{
						if(demo_counter_1 >= 1)
						{
							makeToast("Please activate to unlock full functionality");
				        	return;
						}
						demo_counter_1 ++;
					}

					// Rebuilds the list with the edited row moved to the end. All other rows keep
					// their order and are copied into temp. Example: rows A,B,C with B edited
					// become A,C,"lvl/laps  B".
					int new_index = 0;
					String[] temp = new String[string_names_bleep_list.length];
					String selected_name = "";

			    	for(int i = 0; i < string_names_bleep_list.length; i++)
			    	{
			    		if(i == l_index)
			    		{

			    			for(int j = 0; j < globalRunnersList.size(); j++)
			    			{
			    				String nm = "";
			    				String nameNoLevel = string_names_bleep_list[i];
			    				//if a "level/laps" prefix is at the beginning, strip it
			    				if(string_names_bleep_list[i].length()>=4 &&
		    					   string_names_bleep_list[i].substring(0,3).contains("/") &&
								   string_names_bleep_list[i].contains(" ") )
			    				{
			    					int indx = string_names_bleep_list[i].indexOf(" ");
			    					nameNoLevel = nameNoLevel.substring(indx);

			    					while(nameNoLevel.substring(0,1).equals(" ") )
			    					{
			    						nameNoLevel = nameNoLevel.substring(1);
			    					}
			    				}

			    				// Matched by name, so with duplicate names the first runner in the
			    				// list wins.
			    				if( nameNoLevel.equals(globalRunnersList.get(j).getName() ) )
			    				{
			    					DBAchangeTimeForNameBeep( globalRunnersList.get(j) );

									// Builds "level/laps  name" with two spaces, the same shape
									// that the prefix stripping above expects.
									nm =	Integer.toString( (globalRunnersList.get(j).getBleepLevel())
												) .concat("/" +
												Integer.toString( (globalRunnersList.get(j).getBleepLaps())
													)+ "  ")
										.concat(globalRunnersList.get(j).getName() );

		    						selected_name = nm;

			    					break;
			    				}
			    			}
			    		}
			    		else
			    		{
			    			temp[new_index] = string_names_bleep_list[i];
			    			new_index ++;
			    		}
			    	}
	    			// If the edited row matched no runner, the last slot is an empty string.
	    			temp[new_index] = selected_name;

			    	string_names_bleep_list = new String[temp.length];
			    	for(int i = 0; i < string_names_bleep_list.length; i++){	string_names_bleep_list[i] = temp[i];	}

		        	ArrayList<String> customList = new ArrayList<String>();
		        	for(int i = 0; i < string_names_bleep_list.length; i++) {
		            		customList.add(string_names_bleep_list[i]);
		            }

		        	// A new adapter is made each time so the list shows the reordered rows.
		        	ButtonListArrayAdapterBeep listArrayAdapter = new ButtonListArrayAdapterBeep(getApplicationContext(), R.layout.custom_list_item_button, customList);
		        	listArrayAdapter.setCallback(this);
		    		bleepNamesList.setAdapter(listArrayAdapter);
			        return;
	        	}
		        else if(dialogBundle.containsKey("confirm_start_new_beep"))
		        {
		    	    startNewBleepSession();
		        }
		        else if(dialogBundle.containsKey("confirm_update_active_device"))
		        {
		    	    DBASaveDeviceArrangementToDB(currentSelectedGateSetup.getId(), true);
		    	    prepareDBMainView(true, btTimingViewData);
		    	    setupViewInEditMode = false;
		        }
		        else if(dialogBundle.containsKey("confirmRepeatLast"))
		        {
		        	stopGeneralTimer();
					setStartTestButton(false);

					// The running timer result is reset before the last measurement is repeated.
					freeRunningTimerResult = 0;

		    		changeTriggerStatusText(false);

		    		changeSubResultText("");

		    		repeatLastMeasurement();
		        }
		        else if(dialogBundle.containsKey("confirmSaveSetup"))
		        {
		        	DBASaveDeviceArrangementToDB(currentSelectedGateSetup.getId(), true);
		        	prepareDBMainView(true, btTimingViewData);
		        }
		        else if(dialogBundle.containsKey("confirmDeleteActivity"))
		        {
		        	DBAdeleteSelectedActivity("");
		        	prepareDBMainView(true, btTimingViewData);
		        }
		        else if(dialogBundle.containsKey("confirmDeleteSetup"))
		        {
		        	// Deletes by the name shown at the saved spinner index, not by an id.
		        	DBAdeleteSelectedDeviceArrangement(mainMenuSelectDevArrangementSpinner.getItemAtPosition(dbSelectedDevArrSpinnerIndex).toString(), 0);
		        	prepareDBMainView(true, btTimingViewData);
				}
		        else if(dialogBundle.containsKey("confirmRepeatAll"))
		        {

					stopGeneralTimer();
					setStartTestButton(false);

					// State 2 is the only connected state accepted here; any other value shows the
					// "not connected" message.
					if(2 == IxvoTraConnected)
					{
						if( functionalMode == 2 )
						{
							setSessionNameDialog();
						}
					}
					else
					{
						makeToast("IxvoTra device not connected (yet), try again");
					}

			    }
		        else if(dialogBundle.containsKey("confirmDeleteTeam"))
		        {
		        	DBAdeleteSelectedTeam(mainMenuSelectTeamSpinner.getItemAtPosition(dbSelectedTeamSpinnerIndex).toString(), 0);
		        	prepareDBMainView(true, btTimingViewData);
		        	dbEditingTeam = false;
		        }
		        else if(dialogBundle.containsKey("confirmRemoveFromTeam"))
		        {
		    	    DBAremoveSelectedFromTeam();
		    	    DBAshowNameSelDialog(false, "", false);
		        }
	        	else if(dialogBundle.containsKey("confirmReset"))
	        	{

	        		// Reset always returns the expected trigger to the first device and stops the
	        		// timer. If reset was frozen, it only unfreezes and starts taking results
	        		// again.
	        		currentExpectedDeviceTrigger = 0;
					stopGeneralTimer();
					setStartTestButton(false);
					if( ! resetButtonFrozen )
					{
						freeRunningTimerResult = 0;
						changeTriggerStatusText(false);

						changeSubResultText("");

						if(!simpleMeasurementMode)
						{
							if(isDualSprintMode) {

								// The second name is read only when a next runner exists. On the
								// last runner, "/" is shown instead. Past the end of the list, the
								// text is left unchanged.
								if (globalRunnersListIndex < (globalRunnersList.size() - 1))
									changeNameResultText("ON START 1: " + globalRunnersList.get(globalRunnersListIndex).getName() + "\nON START 2: " + globalRunnersList.get(globalRunnersListIndex + 1).getName());
								else if (globalRunnersListIndex < globalRunnersList.size()) {
									changeNameResultText("ON START 1: " + globalRunnersList.get(globalRunnersListIndex).getName() + "\nON START 2: /");
								}

							}
							else
							{
								// if shortened list, dont get ArrayIndexOutOfBoundsException
								if(globalRunnersListIndex < (globalRunnersList.size() - 1 ) )
									changeNameResultText("ON START: " + globalRunnersList.get(globalRunnersListIndex).getName() + "\nPreparing: " + globalRunnersList.get(globalRunnersListIndex + 1).getName());
								else if(globalRunnersListIndex < (globalRunnersList.size() ) )
									changeNameResultText("ON START: " + globalRunnersList.get(globalRunnersListIndex).getName() + "\nPreparing: /");
							}
						}
						else//simpleMeasurementMode
						{
							sortedNamesString = "";
							sortedTimesString = "";
							changeSortedText(sortedNamesString, sortedTimesString);
							// Both sorted text views are scrolled back to the top once their text
							// is cleared.
							simpleSortedNamesText.scrollTo(0, 0);
							simpleSortedTimesText.scrollTo(0, 0);
							startNewSession(true);
						}

						makeToast("Device status was cleared");
					}
					else
					{
						resetButtonFrozen = false;
						freezeReceptionOfResults(false);
					}
	        	}
	        	else if(dialogBundle.containsKey("confirmSelect"))
	        	{
	        		// Comes from the "Select?" confirmation built in the selected_index branch,
	        		// which passes the runner index as "indexx".
	        		int index = dialogBundle.getInt("indexx");
					globalRunnersListIndex = index;

					updateLastAttemptTimeStamp();
	    			changeResultText("00 : 00 : 00");
    				showUnsortedTimes();
	        	}
				else if(dialogBundle.containsKey("general_settings"))
				{
					if( 1 == dialogBundle.getInt("trigger_beep"))
						gs_beepOnDeviceTrigger = true;
					else
						gs_beepOnDeviceTrigger = false;

					if( 1 == dialogBundle.getInt("bt_test"))
						gs_btReceiveLoggingEnabled = true;
					else
						gs_btReceiveLoggingEnabled = false;

					if( 1 == dialogBundle.getInt("times_int"))
						gs_saveTimesIn1_100s = true;
					else
						gs_saveTimesIn1_100s = false;

					makeToast("Settings updated!");
				}
				else if(dialogBundle.containsKey("add_runner"))
				{
					// Clearing this flag makes the next edit_text_string result count as an
					// athlete name, not a team name.
					dbTeamListNextButtonPressed = false;
					if(dbCreatingNewTeam)
					{
						showSimpleDialog("Add athlete to new team:\nFirst name        Last name", 3);
					}
					else if(dbEditingTeam)
					{
						showSimpleDialog("Add Athlete to team '" +
										currentSelectedTeam.getName() +
										"':\nFirst name        Last name", 3);
					}
				}
		    	else if(dialogBundle.containsKey("add_from_team"))
				{
				    DBAshowTeamSelDialog();
				}
		    	else if(dialogBundle.containsKey("new_workspace"))
				{
		    		if(dialogBundle.containsKey("workspace_cancel"))
		    		{
		    			openSelectWorkspaceDialog();
		    		}
		    		else if(dialogBundle.containsKey("workspace_name"))
		    		{
		    			// An empty name keeps no workspace and reopens the chooser.
		    			if(dialogBundle.getString("workspace_name").length() != 0 )
		    			{
		    				updateCurrentWorkspace(workWithFiles.getTopDir(false)
	    											.concat(File.separator).concat("system")
	    											.concat(File.separator).concat("workspace.txt"),
	    											workWithFiles.getTopDir(false).concat(File.separator).concat("working_folder")
	    											.concat(File.separator).concat(dialogBundle.getString("workspace_name") )
				        		  				);
		    			}
		    			else
		    			{
		    				makeToast("Working folder not created!\n(zero length)");
		    				openSelectWorkspaceDialog();
		    			}
		    		}
				}
				else if(dialogBundle.containsKey("new_activation"))
				{
		    	showActivationDialog();

				}
				else if(dialogBundle.containsKey("activation_input") && dialogBundle.containsKey("login_input_a"))
		{
			String copyUserActKey = "";
			String copyUserEmail = "";

				    // The e-mail is checked before the key. Validation returns "x" when it fails.
				    // Otherwise it returns a date string with the activation type as the last
				    // digit, or text containing "UNLIMITED".
				    if(activation.validateUserLogin(dialogBundle.getString("login_input_a")) )
				    {
						copyUserActKey = dialogBundle.getString("activation_input");
						copyUserEmail = dialogBundle.getString("login_input_a");
						actExpireDateString =
						activation.validateActivation(this,
						        dialogBundle.getString("login_input_a"),
						        dialogBundle.getString("activation_input"),
						        true);

					    //if no valid activation date
					    if("x".equals(actExpireDateString) )
					    {
					    	makeToast("Wrong activation info!");
					    }
					    else
					    {
				    		if(!actExpireDateString.contains("UNLIMITED"))
							{
								// Example: "2025-01-011" gives type 1 and keeps "2025-01-01" as
								// the expiry. Anything without UNLIMITED must end in a digit, or
								// parseInt throws.
								activation_type = Integer.parseInt(actExpireDateString.substring(actExpireDateString.length()-1, actExpireDateString.length()));
								actExpireDateString = actExpireDateString.substring(0, actExpireDateString.length()-1);
							}
							else
							{
								activation_type = 2;
							}

							String dir = workWithFiles.getTopDir(false)
		            	.concat(File.separator).concat("system")
		            	.concat(File.separator).concat("activation.txt");
							if(!activation.storeUserActivationInfo(
					                this,
					                dir,
					                copyUserEmail,
					                copyUserActKey,
					                DateFormat.getDateTimeInstance().format(new Date()),
					                true,
					                false, dirFilePaths.chosenFilePath ) )
			    			    	{
			    						// A failure to store only shows a warning; the product
			    						// still counts as activated for this run.
			    						makeToast("(1) Activation correct, but could not be stored!");
			    			    	}

				    			makeToast("Product activated!");
								showActivationInfo();
				    	   }
				        }
				    else
				    {
				    	makeToast("Wrong e-mail!");
				    }
		}
				else if(dialogBundle.containsKey("edit_text_string"))
				{

						// One text result serves several flows, picked by state flags in this
						// order: new team, team edit, saving a setup, then a plain name.
						if(dbCreatingNewTeam)
						{
							// Once Next is pressed, the text is the new team's name; before that,
							// each text is one more athlete. The pending new-team list is emptied
							// after the team is created.
							if( dbTeamListNextButtonPressed ) {
								DBACreateNewTeam(dialogBundle.getString("edit_text_string"));
								dbCreatingNewTeam = false;
								globalNewTeamRunnersList.removeAll(globalNewTeamRunnersList);
							} else {
								String text_atl = dialogBundle.getString("edit_text_string");
								// ?, ; and & are removed from athlete names before they reach the
								// database.
								text_atl = text_atl.replace("?", "").replace(";", "").replace("&", "");
								DBAaddAthleteToDB(text_atl);

								DBAshowNameSelDialog(true, "", false);
							}
						}
						else if(dbEditingTeam)
						{
							if( !dbTeamListNextButtonPressed )
							{
								String text_atl = dialogBundle.getString("edit_text_string");
								text_atl = text_atl.replace("?", "").replace(";", "").replace("&", "");
								DBAaddAthleteToSelectedTeamFromDB(text_atl);
								DBAshowNameSelDialog(false, "", false);
								globalNewTeamRunnersList.clear();
							}
						}
						else if(dbDevArrToDBDialogActive)
						{
					    	DBASaveDeviceArrangementToDB(dialogBundle.getString("edit_text_string"), false);
					    	prepareDBMainView(true, btTimingViewData);
					    	updateCurrentSelectedGateSetup(dialogBundle.getString("edit_text_string"));
							dbDevArrToDBDialogActive = false;
						}
						else
						{
							if(!dialogBundle.getString("edit_text_string").equals("") )
							{
								if(dialogBundle.getString("edit_text_string").length() != 0 )
								{
								}
							}

							if(freezeReceptionOfResults)
							{
								// Results stay frozen after the last runner, except in project
								// types 5 to 7.
								if( globalRunnersListIndex != globalRunnersList.size() ||
									5 == currentProjectType || 6 == currentProjectType || 7 == currentProjectType )
								{
									freezeReceptionOfResults(false);
								}
							}
						}
				}
				else if(dialogBundle.containsKey("session_name_string"))
				{
				  if(!dialogBundle.getString("session_name_string").equals("") )
					{
						if(dialogBundle.getString("session_name_string").length() != 0 )
						{
							if( functionalMode == 2 )
							{
								startNewSession(notFirstSession);

								if(currentProjectType == 5 || currentProjectType == 6 || currentProjectType == 7)
								{
									// For project types 5 to 7, results are only taken once the
									// device topology is set; otherwise a notice dialog is shown.
									if(getDeviceTopologySettings()) //dont continue if setup not done
									{
										freezeReceptionOfResults(false);
									}
									else
									{
										DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
									    Bundle b = new Bundle();
									    b.putString("devAssignment", "Devices are not yet assigned!");

									    nameChooseDialog.setCancelable(false);
									    nameChooseDialog.setArguments(b);
									    nameChooseDialog.show(getSupportFragmentManager(), "...");
									    return;
									}
								}
							}
						}
					}
				}
		        else if(dialogBundle.containsKey("newBTSession"))
		        {
					if(2 == IxvoTraConnected)
					{
						if( functionalMode == 2 )
						{
							setSessionNameDialog();
						}
					}
					else
					{
						makeToast("IxvoTra device not connected (yet), try again");
					}
		        }
		        else if( (dialogBundle.containsKey("selected_items") || dialogBundle.containsKey("remove_from_team_selections"))
		        		|| dialogBundle.containsKey("selections_from_team"))
		        {


			        // NamesInclusions holds indexes into globalRunnersList and may be null when
			        // only the selection arrays were sent.
			        NamesInclusions = dialogBundle.getIntArray("selected_items");
			        if(dialogBundle.containsKey("remove_from_team_selections"))
			        {
				        selectedToRemove = dialogBundle.getBooleanArray("remove_from_team_selections");
			        }
			        if(dialogBundle.containsKey("selections_from_team"))
			        {
				        selectedFromTeam = dialogBundle.getBooleanArray("selections_from_team");
			        }


					// Marks that the athlete step is done, so the next text entry is taken as the
					// team name.
					dbTeamListNextButtonPressed = true;

			        if( dbCreatingNewTeam && !dialogBundle.containsKey("selections_from_team") )
			        {
				        // Marks each chosen runner as selected. Indexes outside the list are
				        // skipped.
				        for(int i = 0; i<NamesInclusions.length; i++)
				        {
				        	for(int j = 0; j < globalRunnersList.size(); j++)
				        	{
					        	if(NamesInclusions[i] == j)//select all selected names
					        	{
					        		globalRunnersList.get(j).setSelection(true);
					        	}
				        	}
				        }
				        DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
			    	    Bundle args1 = new Bundle();
			    	    args1.putString("edit_text_input", "Enter team name");
				        nameChooseDialog.setCancelable(false);
			    	    nameChooseDialog.setArguments(args1);
			    	    nameChooseDialog.show(getSupportFragmentManager(), "");
			    	    return;
			        }
			        else if( dbCreatingNewTeam && dialogBundle.containsKey("selections_from_team") )
			        {

			        	// Athletes picked from an existing team go into the new team, then the
			        	// name list is shown again.
			        	addAthletesForNewTeam(false, teamSelectionsToNewTeam.getId() );
						DBAshowNameSelDialog(true, "", false);
			    		return;
			        }
			        else if( dbEditingTeam && dialogBundle.containsKey("remove_selected_from_team") )
			        {
			        	showConfirmationDialog("confirmRemoveFromTeam", "Remove selected?");
			        	return;
			        }
			        else if( dbEditingTeam && dialogBundle.containsKey("edit_selected_from_team") )
			        {
			        	DBAeditSelectedAthleteFromTeam();
			        }
			        else if(dbEditingTeam)
			        {
						functionalModeSimpleTeamEmpty = DBAupdateSelectionsInTeam();
						mainMenuSelectTeamSpinner.setSelection(dbTeamEditBtnSelID);
						setTimingViewBackup();
						prepareView(layoutId );
			        }

		        }
		        else if(dialogBundle.containsKey("selected_index"))
		        {

		        	int index = dialogBundle.getInt("selected_index");
					// Picking a runner in a timing project: one who already has a time asks for
					// confirmation before becoming the current runner. Activity type 4 skips this
					// and goes to the photo-finish path below.
					if( (currentProjectType == 3 || currentProjectType == 4) && !dbCreatingNewTeam
						&& currentSelectedActivity.getActivityType() != 4)
		    	    {
						if( !(globalRunnersList.get(index).getTime().equals("")) )
		    	    	{
		    	    		DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
		    	    	    Bundle args1 = new Bundle();
		    	    	    args1.putString("confirmSelect", "Select?");
		    	    	    args1.putString("confirmationText", "Selecting this athlete" + "\ncan override some results!" + "\nContinue?");
		    	    	    args1.putInt("indexx", index);
		    	            nameChooseDialog.setCancelable(false);
		    	    	    nameChooseDialog.setArguments(args1);
		    	    	    nameChooseDialog.show(getSupportFragmentManager(), "...");
		    	    	    return;
		    	    	}
		    	    	else
		    	    	{
		    	    		globalRunnersListIndex = index;

		    	    		updateLastAttemptTimeStamp();
		    	    	    changeResultText("00 : 00 : 00");
		    	    		showUnsortedTimes();
		    	    	}
		    	    }
					else if(dbCreatingNewTeam)
		    	    {
						// While creating a team, the index points into globalTeamList, not the
						// runner list.
						teamSelectionsToNewTeam = globalTeamList.get(index);//globalTeamList to add athletes to new team
						DBAshowNameSelDialog(false, "selections", false);
		    	    }
					else
					{
						// Photo-finish path. set_ref=1 makes this index the time reference, only
						// the first time. Any other set_ref value refuses to give a time to the
						// reference row.
						if(dialogBundle.containsKey("set_ref"))
						{
							if(1 == dialogBundle.getInt("set_ref") )
							{
								if(!timeReferenceSet)
								{
									timeReferenceSet = true;
									setReferenceButtonText("SELECT");
									timeReferenceIndex = index;//set reference index
								}
							}
							else
							{
								if(index == timeReferenceIndex)
								{
									Toast.makeText(this, "Can not set time to reference!", Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}

						String result = "";
						if(dialogBundle.containsKey("result") )
						{
							result = dialogBundle.getString("result");
						}

						saveTimeAndPicturesForName(index, result, 0);

						// Clears both chosen image points to the "none" marker after saving.
						selectedPoints[0] = DUMMY_INT;
						selectedPoints[1] = DUMMY_INT;
						selectedPoints[2] = 0;

						selectedPoints1[0] = DUMMY_INT;
						selectedPoints1[1] = DUMMY_INT;
						selectedPoints1[2] = 0;
						lastPicPointSelected = 0;

						SeekBarModeImage = true;
						// ignoreSeekBar is set around these changes so the seek bar listener skips
						// the progress change made in code.
						ignoreSeekBar = true;
						setSeekBarProgress(currentImageIndex);
						// Max is ImagesTakenCnt - 2; example: 10 images give a max of 8.
						setSeekBarMax(ImagesTakenCnt - 2);
						ignoreSeekBar = false;
	    				setSeekBarColor(0);
						showIndexImages(currentImageIndex, true);

                        showDialogAfterDataEntered();

					}
		        }
		    }

        }

	}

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
        List<TimesListOption> runnersPrev = new ArrayList<TimesListOption>(globalRunnersList);
        // This walk reuses currentSelectedTeam, currentSelectedActivity and globalRunnersList as
        // scratch state; all three are saved above and restored at the end.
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
        globalRunnersList.clear();
        globalRunnersList.addAll(runnersPrev);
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

    private void showSortedTimes(boolean showBestTimeDialog) {

		int max_name_len = 0;
        List<TimesListOption> globalRunnersList_sorted = new ArrayList<TimesListOption>();
        sortedNamesString = "";
        sortedTimesString = "";
        
        for (int i=0; i < globalRunnersList.size(); i++){
	        // Entries whose time is blank or zero in either spacing are treated as not yet run and
	        // left out of both the list and the best-time lookup.
	        if( ! (globalRunnersList.get(i).getTime().equalsIgnoreCase("00 : 00 : 00") ||
		        		globalRunnersList.get(i).getTime().equalsIgnoreCase("00:00:00")  ||
		        		globalRunnersList.get(i).getTime().equalsIgnoreCase(""))
	        ){
	            globalRunnersList_sorted.add(globalRunnersList.get(i));
	        	if(globalRunnersList.get(i).getName().length() > max_name_len){
	        		max_name_len = globalRunnersList.get(i).getName().length();
	        	}	        
	        }
        }
        
        if(globalRunnersList_sorted.size() != 0){
	        for(int i=0; i < globalRunnersList_sorted.size()-1; i++ ){
	        	for(int j = i + 1; j < globalRunnersList_sorted.size(); j++){
	        		// Whenever a later entry is faster, it is moved in front of position i and its
	        		// old copy, now shifted to j+1, is removed. The rest keep their order and the
	        		// list ends up ascending by time. Example: times 30, 10, 20 become 10, 30, 20
	        		// at i=0, then 10, 20, 30 at i=1.
	        		if(stringTimeToInteger(globalRunnersList_sorted.get(i).getTime()) > 
	        							stringTimeToInteger(globalRunnersList_sorted.get(j).getTime())){
	        			// Insert before remove: the add shifts everything from i onward right by
	        			// one, so the original element at j now sits at j+1.
	        			globalRunnersList_sorted.add(i, globalRunnersList_sorted.get(j));
	        			globalRunnersList_sorted.remove(j+1);
	        		}
	        	}
	        }
	        
	        
	        for(int i=0; i < globalRunnersList_sorted.size(); i++){
	        	// Project types 5, 6 and 7 fill two separate columns, names and times. All other
	        	// types put everything in the names column, with the pass/fail count, the short
	        	// time and any split times.
	        	if(		   5 != currentProjectType
	        			&& 6 != currentProjectType
	        			&& 7 != currentProjectType
	        			
	        			){
		        	
					sortedNamesString += getFailPassString(globalRunnersList_sorted.get(i).getAthleteId()) + " " + globalRunnersList_sorted.get(i).getTimeShort() + "   " + 
					        globalRunnersList_sorted.get(i).getName()+"\n";
		        		        		
			        // Split slots 1 to 4 are listed under the runner only when set, each tagged
			        // with its slot number.
			        for(int j=1; j < 5; j++){
			        	if(!globalRunnersList_sorted.get(i).getTimeNum(j).equals("")){
			        		
							sortedNamesString += "      " + globalRunnersList_sorted.get(i).getTimeNum(j) + "  <--  C" + Integer.toString(j)+"\n";		        		
			        	}		        	
			        }
		        }
	        	else
	        	{
					sortedNamesString += (globalRunnersList_sorted.get(i).getName())+"\n";
					sortedTimesString += (globalRunnersList_sorted.get(i).getTime())+"\n";
	        	}	        	
	        } 
	        
	        // Both views are scrolled back to the top so a shorter new list is not shown from an
	        // old scroll offset.
	        simpleSortedNamesText.scrollTo(0, 0);
	        simpleSortedTimesText.scrollTo(0, 0);
	        changeSortedText(sortedNamesString, sortedTimesString);

	        // When the caller asks for the end-of-session dialog, results are frozen first so no
	        // new reading lands while the dialog is open.
	        if(showBestTimeDialog){
	        	freezeReceptionOfResults(true);
	        	changeNameResultText("");
				
	            DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
		        
	         	// Supply the session-end message as an argument.
		        Bundle args = new Bundle();
		        
		        if(areAllTimesMeasured()){
	            	args.putString("newBTSession", "Session has ended\nStart new session?");
	            } else {
	            	args.putString("newBTSession", "Session has ended\nSome times not set!\nStart new session?");
	            }
		        
		        // Not cancelable, so the session-end question must be answered explicitly.
		        nameChooseDialog.setCancelable(false);
		        nameChooseDialog.setArguments(args);
		        nameChooseDialog.show(getSupportFragmentManager(), "...");
	        	
	        } else {
	        	// An index equal to the list size means every runner has been called, so the
	        	// session is over. The first sorted entry is the fastest.
	        	if(globalRunnersListIndex == globalRunnersList.size()){
	            	freezeReceptionOfResults(true);
	            			    		
					if(globalRunnersList_sorted.size() > 0){
						changeNameResultText("Best time ["+globalRunnersList_sorted.get(0).getName()+"]");				
						changeResultText(globalRunnersList_sorted.get(0).getTime());
					}
													
					makeToast("Session has ended.\nPlease start new session for new measurements.");
	            } else {
	            	freezeReceptionOfResults(false);
	            	
	            	// In dual sprint mode two runners start at once, at the index and the index
	            	// plus one. "/" marks an empty second lane when only one runner is left.
	            	if(isDualSprintMode){
	            		// The index plus one is read only when it is still inside the list.
	            		if(globalRunnersListIndex < globalRunnersList.size()-1){
							changeNameResultText("ON START 1: "+globalRunnersList.get(globalRunnersListIndex).getName()+
									"\nON START 2: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
							
						} else {
							changeNameResultText("ON START 1: "+globalRunnersList.get(globalRunnersListIndex).getName()+
									"\nON START 2: /");
						}
						
	            	} else {
	                	// In single mode the next runner is shown as "Preparing", or "/" for the
	                	// last one.
	                	if(globalRunnersListIndex < globalRunnersList.size()-1){
							changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
									"\nPreparing: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
						} else {
							changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
									"\nPreparing: /");
						}
	            	}
	            }
	        }
		}
        else
        {
        	// With no measured times, the index alone decides whether another runner is called or
        	// the session has ended.
        	changeSortedText("", "");
        	freezeReceptionOfResults(false);
        	
        	if(isDualSprintMode){
        		if(globalRunnersListIndex < globalRunnersList.size()-1){
					changeNameResultText("ON START 1: "+globalRunnersList.get(globalRunnersListIndex).getName()+
							"\nON START 2: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
					
				} else if(globalRunnersListIndex < globalRunnersList.size()){
					changeNameResultText("ON START 1: "+globalRunnersList.get(globalRunnersListIndex).getName()+
							"\nON START 2: /");
				} else {
					// The index is at or past the end of the list, so results are frozen and the
					// session-end dialog is shown. The best-time block is skipped here because the
					// sorted list is empty.
					freezeReceptionOfResults(true);
					
					if(globalRunnersList_sorted.size() > 0){
						changeNameResultText("Best time ["+globalRunnersList_sorted.get(0).getName()+"]");				
						changeResultText(globalRunnersList_sorted.get(0).getTime());
					}
					
                    DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
        	        
                 	// Supply the session-end message as an argument.
        	        Bundle args = new Bundle();
        	        
        	        if(areAllTimesMeasured()){
                    	args.putString("newBTSession", "Session has ended\nStart new session?");
                    } else {
                    	args.putString("newBTSession", "Session has ended\nSome times not set!\nStart new session?");
                    }
        	        
        	        nameChooseDialog.setCancelable(false);
        	        nameChooseDialog.setArguments(args);
        	        nameChooseDialog.show(getSupportFragmentManager(), "...");
    	        
				}
				
        	} else {
	        	if(globalRunnersListIndex < globalRunnersList.size()-1){
					changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
							"\nPreparing: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
					
				} else if(globalRunnersListIndex < globalRunnersList.size()){
					changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
							"\nPreparing: /");
				} else {
					freezeReceptionOfResults(true);
					
					if(globalRunnersList_sorted.size() > 0){
						changeNameResultText("Best time ["+globalRunnersList_sorted.get(0).getName()+"]");				
						changeResultText(globalRunnersList_sorted.get(0).getTime());
					}
					
                    DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
        	        
                 	// Supply the session-end message as an argument.
        	        Bundle args = new Bundle();
        	        
        	        if(areAllTimesMeasured()){
                    	args.putString("newBTSession", "Session has ended\nStart new session?");
                    } else {
                    	args.putString("newBTSession", "Session has ended\nSome times not set!\nStart new session?");
                    }
        	        
        	        nameChooseDialog.setCancelable(false);
        	        nameChooseDialog.setArguments(args);
        	        nameChooseDialog.show(getSupportFragmentManager(), "...");
    	        
				}
        	}
        }
        
	}

    /**
	 * Shows the measured results newest first, by system timestamp. The end-of-session dialog
	 * appears whenever the index has reached the list size.
	 */
	private void showUnsortedTimes() {

		int max_name_len = 0;
        List<TimesListOption> globalRunnersList_sorted = new ArrayList<TimesListOption>();
        sortedNamesString = "";
        sortedTimesString = "";
        
        for (int i=0; i < globalRunnersList.size(); i++){
	        if( ! (globalRunnersList.get(i).getTime().equalsIgnoreCase("00 : 00 : 00") ||
		        		globalRunnersList.get(i).getTime().equalsIgnoreCase("00:00:00")  ||
		        		globalRunnersList.get(i).getTime().equalsIgnoreCase(""))
	        ){
	            globalRunnersList_sorted.add(globalRunnersList.get(i));
	        	if(globalRunnersList.get(i).getName().length() > max_name_len){
	        		max_name_len = globalRunnersList.get(i).getName().length();
	        	}	        
	        }
        }
        
        if(globalRunnersList_sorted.size() != 0){
	        for(int i=0; i < globalRunnersList_sorted.size()-1; i++ ){
	        	for(int j = i + 1; j < globalRunnersList_sorted.size(); j++){
	        		// Same move-forward scheme as the sorted view, but with the comparison
	        		// reversed on timestamps, so larger (later) timestamps end up first.
	        		if(globalRunnersList_sorted.get(i).getSysTimestamp() < 
	        						globalRunnersList_sorted.get(j).getSysTimestamp()){
	        			globalRunnersList_sorted.add(i, globalRunnersList_sorted.get(j));
	        			globalRunnersList_sorted.remove(j+1);
	        		}
	        	}
	        }
	        
	        
	        for(int i=0; i < globalRunnersList_sorted.size(); i++){
	        	if( 5 == currentProjectType ||
	        		6 == currentProjectType ||
        			7 == currentProjectType
	        	){
		        	
					sortedNamesString += (globalRunnersList_sorted.get(i).getName())+"\n";
					sortedTimesString += (globalRunnersList_sorted.get(i).getTime())+"\n";
	        	}
	        	else
	        	{
		        	// Pass/fail counts and short times are shown only for 40 m sprint activities;
		        	// other activities show the full time.
		        	if(currentSelectedActivity.isActivityTypeSprint40()){
						sortedNamesString += getFailPassString(globalRunnersList_sorted.get(i).getAthleteId()) + " " + globalRunnersList_sorted.get(i).getTimeShort() + "   " + 
							        globalRunnersList_sorted.get(i).getName()+"\n";
		        	} else {
						sortedNamesString += globalRunnersList_sorted.get(i).getTime() + "   " + 
						        globalRunnersList_sorted.get(i).getName()+"\n";
		        	}
			        for(int j=1; j < 5; j++){
			        	if(!globalRunnersList_sorted.get(i).getTimeNum(j).equals("")){
							sortedNamesString += "      " + globalRunnersList_sorted.get(i).getTimeNum(j) + "  <--  C" + Integer.toString(j)+"\n";		        		
			        	}		        	
			        }
	        	}	        	
	        } 
	        
	        simpleSortedNamesText.scrollTo(0, 0);
	        simpleSortedTimesText.scrollTo(0, 0);
	        changeSortedText(sortedNamesString, sortedTimesString);

	        if(globalRunnersListIndex == globalRunnersList.size()){
	        	freezeReceptionOfResults(true);
	        	
				if(globalRunnersList_sorted.size() > 0){
					changeNameResultText("Best time ["+globalRunnersList_sorted.get(0).getName()+"]");				
					changeResultText(globalRunnersList_sorted.get(0).getTime());
				}
				
	            DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
		        
	         	// Supply the session-end message as an argument.
		        Bundle args = new Bundle();
		        
		        if(areAllTimesMeasured()){
	            	args.putString("newBTSession", "Session has ended\nStart new session?");
	            } else {
	            	args.putString("newBTSession", "Session has ended\nSome times not set!\nStart new session?");
	            }
		        
		        nameChooseDialog.setCancelable(false);
		        nameChooseDialog.setArguments(args);
		        nameChooseDialog.show(getSupportFragmentManager(), "...");
	        } else {
	        	freezeReceptionOfResults(false);
	        	
	        	if(isDualSprintMode){
	        		// Next pair is only shown once the first dual sprint has finished
	        		if(firstDualSprintFinished){
	        			if(globalRunnersListIndex < globalRunnersList.size()-1){
							changeNameResultText("ON START 1: "+globalRunnersList.get(globalRunnersListIndex).getName()+
									"\nON START 2: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
						} else {
							changeNameResultText("ON START 1: "+globalRunnersList.get(globalRunnersListIndex).getName()+
									"\nON START 2: /");
						}
	        		}
	        	} else {
	        		if(globalRunnersListIndex < globalRunnersList.size()-1){
						changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
								"\nPreparing: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
					} else {
						changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
								"\nPreparing: /");
					}
	        	}
	        }
		}
        else
        {
        	changeSortedText("", "");
        	freezeReceptionOfResults(false);
        	
        	if(isDualSprintMode){
				// This holds only when the index is at or past the list size. Otherwise nothing is
				// shown here in dual mode.
				if(globalRunnersListIndex >= globalRunnersList.size()-1 && globalRunnersListIndex >= globalRunnersList.size()){
					freezeReceptionOfResults(true);
					
					if(globalRunnersList_sorted.size() > 0){
						changeNameResultText("Best time ["+globalRunnersList_sorted.get(0).getName()+"]");				
						changeResultText(globalRunnersList_sorted.get(0).getTime());
					}
					
                    DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
        	        
                 	// Supply the session-end message as an argument.
        	        Bundle args = new Bundle();
        	        
        	        if(areAllTimesMeasured()){
                    	args.putString("newBTSession", "Session has ended\nStart new session?");
                    } else {
                    	args.putString("newBTSession", "Session has ended\nSome times not set!\nStart new session?");
                    }
        	        
        	        nameChooseDialog.setCancelable(false);
        	        nameChooseDialog.setArguments(args);
        	        nameChooseDialog.show(getSupportFragmentManager(), "...");
    	        
    			}
				
        	} else {
	        	if(globalRunnersListIndex < globalRunnersList.size()-1){
					changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
							"\nPreparing: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
					
				} else if(globalRunnersListIndex < globalRunnersList.size()){
					changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
							"\nPreparing: /");
				} else {
					freezeReceptionOfResults(true);
					
					if(globalRunnersList_sorted.size() > 0){
						changeNameResultText("Best time ["+globalRunnersList_sorted.get(0).getName()+"]");				
						changeResultText(globalRunnersList_sorted.get(0).getTime());
					}
					
            	    DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
        	        
                 	// Supply the session-end message as an argument.
        	        Bundle args = new Bundle();
        	        
        	        if(areAllTimesMeasured()){
                    	args.putString("newBTSession", "Session has ended\nStart new session?");
                    } else {
                    	args.putString("newBTSession", "Session has ended\nSome times not set!\nStart new session?");
                    }
        	        
        	        nameChooseDialog.setCancelable(false);
        	        nameChooseDialog.setArguments(args);
        	        nameChooseDialog.show(getSupportFragmentManager(), "...");
    	        
	        	}
        	}
            
        }
        
	}

    /**
	 * Returns "P n/F m, " for a 40 m sprint athlete in the current event and activity. It returns
	 * "" when the activity is not a 40 m sprint, when no rows are found, or when any exception
	 * occurs.
	 */
	private String getFailPassString(String athleteId){
		String retString = "";
		int passCount = 0;
		int failCount = 0;
		
		try {
			if(currentSelectedActivity.isActivityTypeSprint40()){
				DBAdapter dba = new DBAdapter(this);
				dba.open();
				Cursor mCursor;
				// The last argument is the device count minus one.
				mCursor = dba.getAllTimesForAthleteIdAndEventAndActivityId(athleteId, MainActivity.currentEventString, currentSelectedActivity.getId(), currentSelectedActivity.getDeviceCount()-1);
				
				if (mCursor.moveToFirst()) {
    	            do {
						// With flag 0x80 set the stored content is compared directly, otherwise it is scaled by 10
						if((Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("Enabled"))) & 0x80) > 1){
							// A value equal to the border time counts as a pass; only values
							// strictly greater fail.
							if((Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("Content")))) > MainActivity.passFailBorderTime){
								failCount++;
							} else {
								passCount++;
							}
						} else {						
							// Example: Content 550 becomes 5500, which is not above the default
							// border of 6000, so it counts as a pass. Content 601 becomes 6010,
							// which counts as a fail.
							if((Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("Content")))*10) > MainActivity.passFailBorderTime){
								failCount++;
							} else {
								passCount++;
							}
						}

    	            } while (mCursor.moveToNext());
    	            
    	            // Both counts are added only once at least one row exists.
    	            retString = "P " + passCount + "/F " + failCount+ ", ";
    			}
				
				dba.close();
			}
        } catch(Exception e)
        {
                // Errors such as a non-numeric column value are only printed, and whatever
                // retString holds so far is returned.
                e.printStackTrace();
        }
		
		return retString;
	}

    private void dbShowResultsAfterTrigger(int int_result, int sub, String id) {

        // Counts the configured serials taken into activeDevicesList. The checkpoint loop further
        // down runs over this count, so it has to match the devices the trigger index walks
        // through.
        int localActivityStatesNumber=0;
        // the device counter is 24 bits wide and wraps around
        int elapsedRealtimeInt;
        // Device timestamps wrap at 2^24. A negative difference means the counter passed zero
        // after sub was taken. Example: int_result 100, sub 16777000 gives 16777216 - 16776900 =
        // 316.
        if (int_result - sub < 0) {
            elapsedRealtimeInt =  ((int) Math.pow(2,24) - (sub - int_result));
        }
        else {
            elapsedRealtimeInt = (int_result - sub);
        }

        ArrayList<String> activeDevicesList = new ArrayList<String>();

        // In simple measurement mode all 12 topology slots are scanned. Otherwise only the first
        // activityStatesNumber slots are scanned. Empty serials are skipped, so a position in
        // activeDevicesList can differ from its slot index.
        if (simpleMeasurementMode) {
            for (int i=0;i<12;i++) {
                if (deviceTopologySerials[i].length()!=0) {
                    activeDevicesList.add(deviceTopologySerials[i]);
                    localActivityStatesNumber++;
                }
            }
        } else {
            for (int i=0;i<activityStatesNumber;i++) {
                if (deviceTopologySerials[i].length()!=0) {
                    activeDevicesList.add(deviceTopologySerials[i]);
                    localActivityStatesNumber++;
                }
            }
        }

        //SAFETY CHECK - THE EXPECTED DEVICE MAY NOT BE CONFIGURED YET
        String expectedDeviceSerial = "";
        // If the expected index is past the configured devices, expectedDeviceSerial stays empty.
        // The trigger is then matched against "" instead of a real serial.
        try {
            expectedDeviceSerial = activeDevicesList.get(currentExpectedDeviceTrigger);
        } catch (Exception e) {
            String devArrString = "";
            for (int i=0;i<deviceTopologySerials.length; i++) {
                devArrString += i+":("+deviceTopologySerials[i]+") - ";
            }
            D.appendlog("actStNo: "+localActivityStatesNumber+", actDevList: "+activeDevicesList.size()+", "+devArrString, "dbShowResultsAfterTrigger");

            makeToast("Device not yet configured...");
        }

        // Only a trigger from the device expected next in order moves the sequence forward.
        // Triggers from any other device fall through to the freeze check at the end.
        if (id.equals(expectedDeviceSerial)) {

            //TIMER START, FIRST EXPLICIT TRIGGER
            if ((currentExpectedDeviceTrigger == 0)) {

                // The start timestamp is kept raw. Every checkpoint and the finish are measured as
                // a difference from it.
                freeRunningTimerResult = elapsedRealtimeInt;

                if (gs_beepOnDeviceTrigger) {
                    playSound(R.raw.beep_1500_025, false);
                }

                // Shows the current runner and the next one. For the last runner the next name is
                // "/". If the index is past the end of the list, the name text is left unchanged.
                if (globalRunnersListIndex < globalRunnersList.size()-1) {
                    changeNameResultText("RUNNING: "+globalRunnersList.get(globalRunnersListIndex).getName()+"\nPreparing: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
                } else if (globalRunnersListIndex < globalRunnersList.size()) {
                    changeNameResultText("RUNNING: "+globalRunnersList.get(globalRunnersListIndex).getName()+"\nPreparing: /");
                }

                startGeneralTimer();
                changeTriggerStatusText(true);
                currentExpectedDeviceTrigger++;
            }

            //CHECKPOINT TRIGGER
            else if (activeDevicesList.size() > (currentExpectedDeviceTrigger + 1)) {

                // The general timer is paused while the checkpoint is computed and shown. It is
                // switched back on further down only when a timer thread exists.
                generalTimerEnabled = false;

                if (gs_beepOnDeviceTrigger) {
                    playSound(R.raw.beep_1500_025, false);
                }

                int timeInMillis;
                String res1;

                // Normal case: at most one wrap happened between start and checkpoint.
                if (!resultTimeOverMaxValue) {
                    if (elapsedRealtimeInt > freeRunningTimerResult) {
                        timeInMillis = elapsedRealtimeInt - freeRunningTimerResult;
                        res1 = integerTimeToString((elapsedRealtimeInt - freeRunningTimerResult)/ 10);
                    } else if (elapsedRealtimeInt == freeRunningTimerResult) {
                        timeInMillis = 0;
                        res1 = "00 : 00 : 00";
                    }
                    else if ((freeRunningTimerResult - elapsedRealtimeInt)<500) {
                        timeInMillis = freeRunningTimerResult - elapsedRealtimeInt;
                        res1 = integerTimeToString((freeRunningTimerResult - elapsedRealtimeInt)/ 10);
                    }
                    else {
                        // One wrap. Example: start 16777000, now 300 gives 16777216 - 16777000 +
                        // 300 = 516.
                        timeInMillis = (int) (Math.pow(2,24) - freeRunningTimerResult + elapsedRealtimeInt);
                        res1 = integerTimeToString((int) ((Math.pow(2,24) - freeRunningTimerResult + elapsedRealtimeInt)/ 10));
                    }
                } else {
                    //The counter wrapped: the on-screen timer tells how many wraps to add
                    String android_4_timer = "";
                    long android_4_timer_int = 0L;
                    // The parsed text is read as "mm : ss : cc" and converted to milliseconds.
                    // Example: "01 : 02 : 03" gives 60000 + 2000 + 30 = 62030. The value stays 0
                    // unless functionalMode is 2 and a timer view is showing.
                    if (functionalMode==2) {
                        if (timerViewActive && timerViewText.isShown() && timerViewText.hasWindowFocus()) {
                            android_4_timer = timerViewText.getText().toString();
                        } else if (simpleResultText.isShown() && simpleResultText.hasWindowFocus() && !startButtonActive) {
                            android_4_timer = simpleResultText.getText().toString();
                        }
                        if (!android_4_timer.equals("")) {
                            if (android_4_timer.split(":").length>1) {
                                android_4_timer_int = Integer.parseInt(android_4_timer.split(":")[0].replaceAll(" ",""))*60*1000;
                                android_4_timer_int += Integer.parseInt(android_4_timer.split(":")[1].replaceAll(" ",""))*1000;
                                android_4_timer_int += Integer.parseInt(android_4_timer.split(":")[2].replaceAll(" ",""))*10;
                            }
                        }
                    }

                    if (elapsedRealtimeInt>freeRunningTimerResult)  {
                        int middleResCalcVar1 = (elapsedRealtimeInt - freeRunningTimerResult);

                        // Adds 2^24 at least once. It keeps adding while the result is more than
                        // 20000 away from the on-screen time and not above it. This picks the wrap
                        // count that matches what was displayed.
                        do {
                            middleResCalcVar1 += (int)Math.pow(2,24);
                        } while (Math.abs(middleResCalcVar1-android_4_timer_int)>20000 && middleResCalcVar1<=android_4_timer_int);

                        timeInMillis = middleResCalcVar1;
                        res1 = integerTimeToString(middleResCalcVar1/ 10);
                    }
                    else {
                        int middleResCalcVar1 = ((int)Math.pow(2,24) + elapsedRealtimeInt - freeRunningTimerResult);

                        do {
                            middleResCalcVar1 += (int)Math.pow(2,24);
                        } while (Math.abs(middleResCalcVar1-android_4_timer_int)>20000 && middleResCalcVar1<=android_4_timer_int);

                        timeInMillis = middleResCalcVar1;
                        res1 = integerTimeToString(middleResCalcVar1/ 10);
                    }
                    // The flag is cleared after one use. Each later overflow must set it again
                    // before the next wrap-corrected result.
                    resultTimeOverMaxValue = false;
                }

                changeSubResultText("Checkpoint " + currentExpectedDeviceTrigger + "  " + res1);
                // The checkpoint index doubles as the slot number in the runner's record. Slot 0
                // is the start, so checkpoints fill slots starting at 1.
                globalRunnersList.get(globalRunnersListIndex).setTimeNum(currentExpectedDeviceTrigger, res1);
                globalRunnersList.get(globalRunnersListIndex).setTimeNumMillis(currentExpectedDeviceTrigger, timeInMillis);

                if (timerThr != null) {
                    generalTimerEnabled = true;
                }
                currentExpectedDeviceTrigger++;
            }

            //TIMER STOP, LAST DEVICE
            else if (activeDevicesList.size() == (currentExpectedDeviceTrigger + 1)) {

                String DeviceString = "(";
                // Nicknames are refreshed before the lookup. The label falls back to the raw id
                // when the nickname is empty, and the bracketed label is empty when the id is not
                // in devStatusList.
                getNicknames();
                int r = 0;
                while (r < devStatusList.size()) {
                    if (devStatusList.get(r).getID().equalsIgnoreCase(id)) {
                        if (!devStatusList.get(r).getNickname().equals("")) {
                            DeviceString = DeviceString+devStatusList.get(r).getNickname();
                        } else {
                            DeviceString = DeviceString+id;
                        }
                        break;
                    }
                    r++;
                }
                DeviceString = DeviceString+") ";

                stopGeneralTimer();
                changeTriggerStatusText(false);

                if (gs_beepOnDeviceTrigger) {
                    playSound(R.raw.beep_1500_025, false);
                }

                int resultForLog = 0, resultInMillis;
                String res1;
                // The finish branch uses the same wrap rules as the checkpoint branch. Here the
                // result is also kept in receivedResult for display and storage.
                long android_4_timer_int = 0L;

                //TIMER RESULTS
                if (!resultTimeOverMaxValue) {
                    if (elapsedRealtimeInt > freeRunningTimerResult) {
                        resultInMillis = (int) (elapsedRealtimeInt - freeRunningTimerResult);
                        resultForLog = (elapsedRealtimeInt - freeRunningTimerResult)/10;
                        res1 = integerTimeToString((int) ((elapsedRealtimeInt - freeRunningTimerResult)/ 10));
                        receivedResult = res1;
                    } else if (elapsedRealtimeInt == freeRunningTimerResult) {
                        resultInMillis = 0;
                        resultForLog = 0;
                        res1 = "00 : 00 : 00";
                        receivedResult = res1;
                    }
                    else if ((freeRunningTimerResult - elapsedRealtimeInt)<500) {
                        resultInMillis = freeRunningTimerResult - elapsedRealtimeInt;
                        resultForLog = (int) ((freeRunningTimerResult - elapsedRealtimeInt)/10);
                        res1 = integerTimeToString((int) ((freeRunningTimerResult - elapsedRealtimeInt)/ 10));
                        receivedResult = res1;
                    }
                    else {
                        resultInMillis = (int) (Math.pow(2,24) - freeRunningTimerResult + elapsedRealtimeInt);
                        resultForLog = (int) (Math.pow(2,24) - freeRunningTimerResult + elapsedRealtimeInt)/10;
                        res1 = integerTimeToString((int) ((Math.pow(2,24) - freeRunningTimerResult + elapsedRealtimeInt)/ 10));
                        receivedResult = res1;
                    }
                } else {
                    //The counter wrapped: the on-screen timer tells how many wraps to add
                    String android_4_timer = "";
                    android_4_timer_int = 0;
                    if (functionalMode==2) {
                        if (timerViewActive && timerViewText.isShown() && timerViewText.hasWindowFocus()) {
                            android_4_timer = timerViewText.getText().toString();
                        } else if (simpleResultText.isShown() && simpleResultText.hasWindowFocus() && !startButtonActive) {
                            android_4_timer = simpleResultText.getText().toString();
                        }
                        if (!android_4_timer.equals("")) {
                            if (android_4_timer.split(":").length>1) {
                                android_4_timer_int = Integer.parseInt(android_4_timer.split(":")[0].replaceAll(" ",""))*60*1000;
                                android_4_timer_int += Integer.parseInt(android_4_timer.split(":")[1].replaceAll(" ",""))*1000;
                                android_4_timer_int += Integer.parseInt(android_4_timer.split(":")[2].replaceAll(" ",""))*10;
                            }
                        }
                    }

                    if (elapsedRealtimeInt>freeRunningTimerResult)  {
                        int middleResCalcVar1 = (elapsedRealtimeInt - freeRunningTimerResult);

                        do {
                            middleResCalcVar1 += (int)Math.pow(2,24);
                        } while (Math.abs(middleResCalcVar1-android_4_timer_int)>20000 && middleResCalcVar1<=android_4_timer_int);

                        resultInMillis = middleResCalcVar1;
                        res1 = integerTimeToString((int) (middleResCalcVar1/ 10));
                        receivedResult = res1;
                    }
                    else {
                        int middleResCalcVar1 = ((int)Math.pow(2,24) + elapsedRealtimeInt - freeRunningTimerResult);

                        do {
                            middleResCalcVar1 += (int)Math.pow(2,24);
                        } while (Math.abs(middleResCalcVar1-android_4_timer_int)>20000 && middleResCalcVar1<=android_4_timer_int);

                        resultInMillis = middleResCalcVar1;
                        res1 = integerTimeToString(middleResCalcVar1/ 10);
                        receivedResult = res1;
                    }
                    resultTimeOverMaxValue = false;
                }

                // resultForLog is in units of 10, so the limit corresponds to 200000 of the raw
                // difference. It is never set in the wrap-corrected branch, so that path does not
                // write this log.
                if (resultForLog>20000) {
                    for (int btl=0; btl<btPacketsLogBuffer.length; btl++) {
                        appendSystemLog("error_log.txt", btPacketsLogBuffer[btl]+" <-- result time too large?");
                    }
                }

                sortedTimesString += DeviceString + " " + receivedResult + "\n";

                //TO MAKE SURE FINISHING LAST RUNNER AUTOMATICLY TRIGGERS SOMETHING THAT DISPLAYS THOSE TIMES
                if (globalRunnersList.size() > 0 && globalRunnersListIndex < globalRunnersList.size()) {
                    // Moves on to the next runner. When the index reaches the list size, the whole
                    // list has run.
                    globalRunnersListIndex = (globalRunnersListIndex + 1);

                    updateLastAttemptTimeStamp();

                }

                // With the timer view active, the index is forced to 1. The finish time is then
                // stored at position 0 below, and the run keeps repeating the first entry.
                if (timerViewActive) {globalRunnersListIndex= 1;}

                changeResultText(receivedResult);

                //getting activity selection
                String activityName = dirFilePaths.chosenFilePath.substring(
                        dirFilePaths.chosenFilePath.lastIndexOf(File.separator) + 1,
                        dirFilePaths.chosenFilePath.length());

                //SPEED RESULTS
                if (activityName.contains("S20M")) {
                    // stringTimeToInteger gives hundredths of a second. 20 m in t hundredths is
                    // 20/(t/100) m/s, and times 3.6 gives 7200/t km/h. The result is rounded to
                    // two decimals. Example: t 300 (3.00 s) gives 24.0 km/h.
                    changeSubResultText(Double.toString(Math.floor(7200.0 / stringTimeToInteger(receivedResult)*100 + 0.5) / 100) + " km/h");
                }
                else if (activityName.contains("S5M")) {
                    changeSubResultText(Double.toString(Math.floor(1800.0 / stringTimeToInteger(receivedResult)*100 + 0.5) / 100) + " km/h");
                }
                else if (activityName.contains("S5_20M")) {
                    // 9000 corresponds to 25 m under the same conversion, and 1800 and 10800 to 5
                    // m and 30 m.
                    changeSubResultText(Double.toString(Math.floor(9000.0 / stringTimeToInteger(receivedResult)*100 + 0.5) / 100) + " km/h");
                }
                else if (activityName.contains("S30M")) {
                    changeSubResultText(Double.toString(Math.floor(10800.0 / stringTimeToInteger(receivedResult)*100 + 0.5) / 100) + " km/h");
                }

                //**** MANAGING SENDING RESULTS TO DB ****//

                //Saving it to local variables TimesList
                globalRunnersList.get(globalRunnersListIndex - 1).setTime(receivedResult);
                globalRunnersList.get(globalRunnersListIndex - 1).setTimeMillis(resultInMillis);

                String res = receivedResult;
                boolean store_checkpoints = false;
                // Checkpoint slots 1 to localActivityStatesNumber - 1 are checked. Their times are
                // stored only if at least one is non-empty.
                for (int rE=1; rE<localActivityStatesNumber; rE++) {
                    if (!globalRunnersList.get(globalRunnersListIndex - 1).getTimeNum(rE).equals("")) {
                        store_checkpoints = true;
                    }
                }

                if (store_checkpoints) {
                    for (int rE=1; rE<localActivityStatesNumber; rE++) {
                        // Each checkpoint is put in front of the accumulated string. This gives
                        // "cpN/.../cp1/final", with the highest checkpoint first.
                        res = globalRunnersList.get(globalRunnersListIndex - 1).getTimeNum(rE) + "/" + res;
                    }
                    DBAchangeMultiTimesForName(globalRunnersList.get(globalRunnersListIndex - 1), activeDevicesList.size(), res, false);
                } else {
                    DBAchangeTimeForName(globalRunnersList.get(globalRunnersListIndex - 1), false);
                }

                // Times are sorted only after the last runner has finished. Until then they are
                // shown in run order.
                if (globalRunnersListIndex == globalRunnersList.size()) {
                    showSortedTimes(true);
                } else {
                    showUnsortedTimes();
                }

                if (!simpleMeasurementMode && !functionalModeSimpleTeamEmpty) {
                    simpleRepeatLastButton.setVisibility(View.VISIBLE);
                    simpleNewSessionButton.setVisibility(View.VISIBLE);
                }


                //Resetting variables...
                freeRunningTimerResult = 0;
                changeTriggerStatusText(false);
                // Puts the sequence back to waiting for the start device.
                currentExpectedDeviceTrigger = 0;
            }
        }
        // Reception stays frozen once every runner in the list has a result.
        if (globalRunnersListIndex < globalRunnersList.size()) {
            freezeReceptionOfResults(false);
        }
    }

    /**
     * A single entry point for incoming trigger results. It passes them straight to
     * dbShowResultsAfterTrigger.
     */
    private void showResultsAfterTrigger(int int_result, int sub, String id)
    {
            dbShowResultsAfterTrigger(int_result, sub, id);
    }

    /**
     * Status values: 0 connecting, 1 configuring, 2 ready, 3 cleared. btDevStatusState stops the
     * same label from being set again. "CONFIGURING" shows only once after each "CONNECTING".
     */
    private void setDeviceStatusText(int connState) {
        if (!timerViewActive && !prohibitAnyUIUpdates) {
            if (functionalMode == 2) {
                if (activityViewState == 1) {
                    if (!timerViewActive) {
                        if (3 == connState) {
                            btDevStatusState = 0;
                            simpleDeviceIDText.setText("");
                            simpleDeviceStatusText.setVisibility(View.INVISIBLE);
                        }

                        if (connState == 0) {
                            setStatusTextWhenChangingActiveBT = true;
                            btDevStatusState = 0;
                            simpleDeviceIDText.setTextColor(Color.rgb(255, 0, 0));
                            simpleDeviceIDText.setText("CONNECTING...");
                            simpleDeviceStatusText.setVisibility(View.INVISIBLE);
                        } else if ((1 == connState) && (1 != btDevStatusState) && setStatusTextWhenChangingActiveBT) {
                            setStatusTextWhenChangingActiveBT = false;
                            btDevStatusState = 1;
                            simpleDeviceIDText.setTextColor(Color.rgb(255, 128, 0));
                            simpleDeviceIDText.setText("CONFIGURING...");
                            if (!generalTimerEnabled) {
                                simpleDeviceStatusText.setVisibility(View.INVISIBLE);
                            }
                        } else if ((2 == connState) && (2 != btDevStatusState)) {
                            btDevStatusState = 2;
                            simpleDeviceIDText.setTextColor(Color.rgb(0, 255, 0));
                            simpleDeviceIDText.setText("READY!");
                            simpleDeviceStatusText.setVisibility(View.VISIBLE);
                            changeTriggerStatusText(false);
                        }
                    }
                }
            }
        }
    }

    private void changeTriggerStatusText(boolean isTriggered) {
        //Setting the right color for WAITING / TRIGGERED status text
        if (!timerViewActive && !prohibitAnyUIUpdates) {
            if (!startButtonActive) {
                // The status view is updated only when it is visible and its window has focus.
                // Other calls are ignored silently.
                if (simpleDeviceStatusText != null && simpleDeviceStatusText.isShown() && simpleDeviceStatusText.hasWindowFocus()) {
                    if (!isTriggered) {
                        simpleDeviceStatusText.setText("WAITING");
                        simpleDeviceStatusText.setTextColor(bt_green);

                    } else {
                        simpleDeviceStatusText.setText("TRIGGERED");
                        simpleDeviceStatusText.setTextColor(bt_red);
                    }
                }
            }
        }
    }

    private void changeNameResultText(String text) {
        if (!timerViewActive) {
            if (!prohibitAnyUIUpdates) {
                try {
                    if (photoFinishResultsViewActive) {
                        phFinishTime.setText(text);
                    } else if (functionalMode == 2 && !simpleMeasurementMode) {
                        if (text.equals("")) {
                            buttonTextViewSkip.setVisibility(View.GONE);
                            buttonTextViewSelect.setVisibility(View.GONE);
                            simpleNamesText.setText(text);
                        }
                        else if (text.contains("\n")) {
                            if (!functionalModeSimpleTeamEmpty) {
                                buttonTextViewSkip.setVisibility(View.VISIBLE);
                                buttonTextViewSelect.setVisibility(View.VISIBLE);
                                // Expects "label: name\nrest". The part before the last newline is
                                // split on ':' for the two buttons, and the text after that
                                // newline goes to simpleNamesText. Without a ':' the array index
                                // throws, and the catch below logs it.
                                String splitted_tmp[] = text.substring(0, text.lastIndexOf("\n")).split(":");
                                buttonTextViewSkip.setText(splitted_tmp[0]+":");
                                buttonTextViewSelect.setText(splitted_tmp[1]);
                                simpleNamesText.setText(text.substring(text.lastIndexOf("\n")+1));
                            }
                        }
                        else {
                            // Text with no newline is stored as the view's tag, not shown.
                            simpleNamesText.setTag(text);
                        }
                    }
                } catch (Exception e) {
                    D.appendlog("error changing name result text","changeNameResultText");
                    e.printStackTrace();
                }
            }
        }
    }

    private void changeResultText(String result) {
        if(!prohibitAnyUIUpdates) {
            try {
                // Activity types 3 and 4 show results in the athletic timer. Other types show them
                // in the timer view or the simple result view, whichever is visible and focused.
                if(currentSelectedActivity.getActivityType()==3
                        || currentSelectedActivity.getActivityType()==4) {
                    if (athleticTimer != null) {
                        athleticTimer.setText(result);
                    }
                }

                else if (functionalMode == 2) {
                    if (timerViewActive && timerViewText.isShown() && timerViewText.hasWindowFocus()) {
                        timerViewText.setText(result);
                    }
                    else if (simpleResultText.isShown() && simpleResultText.hasWindowFocus() && !startButtonActive) {
                        simpleResultText.setText(result);
                    }
                }
            } catch (Exception e) {
                D.appendlog("set result text error","changeResultText");
                e.printStackTrace();
            }
        }
    }

    private void changeRecoveryResultText(Long result) {
        if(showTimeSinceLastAttempt) {
            if(!prohibitAnyUIUpdates) {
                // The result arrives as a timestamp and is turned into the time elapsed since the
                // last attempt.
                result = (result - lastAttemptTimeStampForRecovery);

                if (functionalMode == 2 && !timerViewActive && !prohibitAnyUIUpdates) {
                    if (simpleSpeedText.isShown() && simpleSpeedText.hasWindowFocus() && !freezeReceptionOfResults) {
                        if (result > 30 * 60 * 1000) {
                            simpleSpeedText.setText(passFailCountString + "Time since last attempt: >" + " 30min");
                        } else {
                            // The last five characters of the formatted time are cut off, which
                            // drops the trailing hundredths field. The cut length comes from
                            // formatting 0, so it follows the formatter's width.
                            simpleSpeedText.setText(passFailCountString + "Time since last attempt: " + integerTimeToString((int) (result / 10)).substring(0, (integerTimeToString(0).length() - 5)));
                        }
                    }
                }
            }
        }
    }

    private void changeSubResultText(String str) {
        try {
            if (!timerViewActive && !prohibitAnyUIUpdates) {
                simpleSpeedText.setText(str);
            }
        } catch (Exception e) {
            D.appendlog("set checkpoint result text error","changeSubResultText");
            e.printStackTrace();
        }
    }

    private void changeSortedText(String names, String times) {

        try {
            if (!timerViewActive && !prohibitAnyUIUpdates) {
                //The sorted names and times lists are not shown for activity type 4
                if (currentSelectedActivity == null || currentSelectedActivity.getActivityType() != 4) {
                    if (functionalMode == 2) {
                        simpleSortedNamesText.setText(setElipsizedSortedNamesText(names));
                        simpleSortedTimesText.setText(setElipsizedSortedNamesText(times));
                    }
                }
            }
        } catch (Exception e) {
            D.appendlog("set sorted text error","changeSortedText");
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
	private void openProjectType() {
		// Project types 3 to 7 need a Bluetooth timing device; any other type leaves this method
		// doing nothing.
		if((3 == currentProjectType || 4 == currentProjectType ||
				5 == currentProjectType || 6 == currentProjectType || 7 == currentProjectType)){
			// An empty target name with auto-connect off means no device can be chosen, so the
			// user is offered the Bluetooth settings instead of starting the session.
			if(TargetBTDeviceString.equals("") && !connectToFirstBTDeviceInRange){
				DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
				Bundle b = new Bundle();
				b.putString("no_btdev", "No Bluetooth device selected!\n"
						+ "Go to Bluetooth settings?");
				nameChooseDialog.setCancelable(true);
				nameChooseDialog.setArguments(b);
				nameChooseDialog.show(getSupportFragmentManager(), "...");
			}else{isDualSprintMode=false;
				if(4 ==	currentProjectType){
					// Only the file name after the last separator is checked, so a directory
					// containing "DUAL_SPRINT" does not switch the mode on.
					if(dirFilePaths.chosenFilePath.substring(dirFilePaths.chosenFilePath.lastIndexOf(File.separator)+1,
							dirFilePaths.chosenFilePath.length()).contains("DUAL_SPRINT")){
						isDualSprintMode= true;
					}
				}
				// Mode 2 must be set before the Bluetooth flow starts, because
				// setBTActivityViewAndSearchForDevices only builds the timing view when the mode
				// is 2.
				functionalMode=2;
				startBluetoothRelatedActivity();
			}
		}
	}

    private void startGeneralTimer(){
		simpleSpeedText.setText("");
		// The general and recovery timers are exclusive: starting the general timer stops
		// recovery, and stopping it starts recovery.
		stopRecoveryTimer();
		generalTimerEnabled=true;
		// An existing timer thread is reset rather than replaced, so at most one general timer
		// thread runs at a time.
		if(null==timerThr){
			timerThr = new timerThread(System.currentTimeMillis(),timerHandler);
			timerThr.start();
		}else{
			timerThr.reset();
		}
	}

    private void stopGeneralTimer(){
		// Clearing the expected trigger index makes the next run wait for the first device trigger
		// again.
		currentExpectedDeviceTrigger=0;
		generalTimerEnabled=false;
		try {
			if(null!=timerThr){
				timerThr.destroyTimer();
				timerThr.interrupt();
				timerThr=null;
			}startRecoveryTimer();
		} catch (Exception e) {D.appendlog("error stopping general timer","stopGeneralTimer");
			e.printStackTrace();
		}
	}

    private void startRecoveryTimer(){
		recoveryTimerEnabled=true;
		if(null==recoveryTimerThread){
			recoveryTimerThread = new timerThread(System.currentTimeMillis(),timerHandler);
			recoveryTimerThread.start();
		}else{recoveryTimerThread.reset();}
	}

    private void stopRecoveryTimer() {
		recoveryTimerEnabled=false;
		if(null!=recoveryTimerThread){
			recoveryTimerThread.destroyTimer();
			recoveryTimerThread.interrupt();
			recoveryTimerThread=null;
		}
	}

    private void releaseStatusResetTimer(){
		// The thread is released only if it still runs or is a daemon; the reference is cleared in
		// every case so a new reset thread can be made.
		if(null != btdevStatusRTh && (btdevStatusRTh.isAlive()||btdevStatusRTh.isDaemon())){
			btdevStatusRTh.releaseThread();
			try {btdevStatusRTh.interrupt();} catch (Exception e) {}
		}
		btdevStatusRTh=null;
	}

    private void makeToast(String note){
		Toast.makeText(this, note, Toast.LENGTH_SHORT).show();
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 1 is the system enable-Bluetooth prompt from startBluetoothRelatedActivity;
		// result 0 is a cancel and -1 is OK.
		if(requestCode==REQUEST_ENABLE_BT){
			if(resultCode == RESULT_CANCELED){
				Toast.makeText(this, "Bluetooth is not enabled!", Toast.LENGTH_SHORT).show();
			}else if(resultCode== RESULT_OK){
				setBTActivityViewAndSearchForDevices();
			}
		}else if(requestCode==REQUEST_OPEN_ACTIVITY_DETAILS){
			DBAfillActivityListFromDB(dbSelectedActivitySpinnerIndex, true); // the details view may have renamed the activity
			// Request 3 returns from a confirmation screen; exactly one of delete, remove page or
			// add page is handled, checked in that order.
			if(resultCode == RESULT_OK){
				if(data.getExtras().getBoolean("confirmdelact")){
					DBAdeleteSelectedActivity(data.getExtras().getString("activity_id"));
					DBAfillActivityListFromDB(dbSelectedActivitySpinnerIndex, true);
				}else if(data.getExtras().containsKey("confirm_remove_page_from_activity")){
					DBAremoveActivityDescriptionFromDB(data.getExtras().getString("activity_id"),
							data.getExtras().getInt("confirm_remove_page_from_activity"));
					updateCurrentSelectedActivity(data.getExtras().getString("activity_name"));
					prepareActivityDescriptionView();
				}else if(data.getExtras().containsKey("add_page_to_activity_details")){
					activityCreationImagePath = data.getExtras().getString("add_page_to_activity_details"); 
					DBAaddImageToExistingActivity(data.getExtras().getString("activity_id"),
							data.getExtras().getString("activity_name"));
					updateCurrentSelectedActivity(data.getExtras().getString("activity_name"));
					prepareActivityDescriptionView();
				}
				
			}
		}else if(requestCode==REQUEST_CHOOSE_FILE){
			if(resultCode == RESULT_OK){
				if(data.getExtras().containsKey("open_team_file")){
					String resultsViewFilePath = data.getExtras().getString("open_team_file");
					// The CSV athletes go into a temporary team so they can be picked from the
					// name dialog; that team is deleted right after the dialog is shown.
					dbCreatingNewTeam=true;
					athletesFromFileToDB = new ArrayList<String>();
					athletesFromFileToDB = readAthletesFromFile(resultsViewFilePath);
					String teamId=saveAthletesFromFileToDBTempTeam("athletes from csv file");
					choosingAthletesFromFileActive=false;
					teamSelectionsToNewTeam=new TeamParams("athletes from csv file", teamId);
					DBAshowNameSelDialog(false,"selections",false);
					DBAdapter dba = null;
					try{
						dba = new DBAdapter(this); 
						dba.open();
						dba.deleteTeamInDb(teamId);
						dba.close();
					}catch(Exception e){}
				}else if(data.getExtras().containsKey("open_activity_image")){
					prepareActivityCreationView(0,true);
					activityCreationImagePath= data.getExtras().getString("open_activity_image");
					showConfirmationDialog("confirm_add_activity_image", "add image: \""+
							activityCreationImagePath.split("/")[activityCreationImagePath.split("/").length-1]+"\"?");
				}else if(data.getExtras().containsKey("open_project")){
					currentProjectType =  data.getExtras().getInt("prj_type");
					dirFilePaths.chosenFilePath = data.getStringExtra("open_project");
					openProjectType();
				}else if(data.getExtras().containsKey("create_workspace")){
					DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
					Bundle args = new Bundle();
					args.putInt("new_workspace", 1);
					nameChooseDialog.setCancelable(false);
					nameChooseDialog.setArguments(args);
					nameChooseDialog.show(getSupportFragmentManager(), "");
				}else if(data.getExtras().containsKey("work_dir")){				
					updateCurrentWorkspace(workWithFiles.getTopDir(false).concat(File.separator).concat("system")
							.concat(File.separator).concat("workspace.txt"),data.getExtras().getString("work_dir"));
				}
			}else if(resultCode == RESULT_CANCELED){
				if(choosingAthletesFromFileActive){
					choosingAthletesFromFileActive=false;
					prepareDBMainView(true,btTimingViewData);
					DBAshowNameSelDialog(true,"",false);
					dbCreatingNewTeam=true;
				}
				dirFilePaths.chosenFilePath="";
			}
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    private void startBluetoothRelatedActivity(){
    	// The default adapter is null on devices without Bluetooth, which is checked first.
    	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Check if the device supports BT
		if (mBluetoothAdapter == null) {
		    Toast.makeText(this, "Bluetooth is not supported by this device", Toast.LENGTH_SHORT).show();
		} else if (!mBluetoothAdapter.isEnabled()) {
		    // Bluetooth is not enabled
		    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		    // The result arrives in onActivityResult with request code 1, which continues the
		    // search once Bluetooth is on.
		    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}else{
			setBTActivityViewAndSearchForDevices();
		}
    }

    private void setBTActivityViewAndSearchForDevices(){
		if(!bluetoothSettingsViewActive && 2==functionalMode){
			if(null!=currentSelectedActivity && 4==currentSelectedActivity.getActivityType()){
				prepareBTPhotoFinishView(true,true);
			}else{
				prepareDBMainView(false,null);
			}
		}
		// State 2 of IxvoTraConnected skips the device search and asks for a session name.
		if(2==IxvoTraConnected){setSessionNameDialog();}else{searchIxvoTraDevices();}
	}

    public void searchIxvoTraDevices(){
		// Simple mode never lists paired devices, so pairedBTDevices keeps its previous content.
		if(!functionalModeSimpleEnabled){
			try{
				Set<BluetoothDevice> data =mBluetoothAdapter.getBondedDevices();
				BluetoothDevice[] btd =data.toArray(new BluetoothDevice[data.size()]);
				pairedBTDevices.clear();
				for (int i = 0; i < btd.length; i++) {
					// Only paired devices whose name contains "eamTrainer" are kept; a device with
					// a null name throws and ends the scan through the catch below.
					if(btd[i].getName().contains("eamTrainer")){
						pairedBTDevices.add(btd[i]);
					}
				}
			}catch(Exception e){D.appendlog("error reading paired devices",
					"searchIxvoTraDevices");e.printStackTrace();}
		}
	}

    @Override
	public void manageConnectedSocket(BluetoothSocket socket,String BtdevConn){
		// The connected thread is held in a static field, so it is shared across instances of this
		// activity and each new connection replaces the reference.
		BTConnectedThread = new bluetoothConnectedThread(socket, connectedThreadHandler,MIN_BT_BYTES_STREAM,BtdevConn);
		BTConnectedThread.start(); 
	}

    private void updateDevStatusFromPacketData(Bundle packetBundle) {
		boolean status_exists = false;
		int dev_index=0;
		int tcode = packetBundle.getInt("packet_tcode");
		String id = packetBundle.getString("packet_id");
		int batt_info = packetBundle.getInt("packet_torso_offs");
		int beam_info = packetBundle.getInt("packet_slot_num");

		// Bit 1 of the tcode says whether the packet came from the unit the phone is connected to
		// (1) or from a remote unit (0).
		int is_local_unit = (tcode & 2) >> 1;
		int beam_fixed = (beam_info & 2) >> 1;
		int local_batt = (batt_info & 0x0f);
		// The battery byte holds two 4-bit readings: the low nibble is the local battery and the
		// high nibble the remote one. For example 0x3A gives local_batt 10 and remote_batt 3.
		int remote_batt = (batt_info & 0xf0) >> 4;
		// Three bits (2..4) of the slot byte give beam_level 0..7. They overlap beam_fixed (bit
		// 1), the short beam level (bits 1..2) and the channel (bits 3..4), so a single byte feeds
		// all four fields.
		int beam_level = (beam_info & 0x1c) >> 2;

		   // Short version of beam strength
		   int beam_level_new = (beam_info & 0x06) >> 1;
		   
		   // For example a slot byte of 0x1E gives beam_fixed 1, beam_level 7, beam_level_new 3
		   // and channel 3.
		   int channel = (beam_info & 0x18) >> 3;

		if (devStatusList.size() > 0) {
			// When the loop ends without a match, dev_index equals the list size. It may only be
			// used as an index when status_exists is true.
			for (dev_index = 0; dev_index < devStatusList.size(); dev_index++) {
				if (devStatusList.get(dev_index).getID().equals(id)) {
					status_exists = true;
					break;
				}
			}
		}

		// Reset Timestamp of Local unit each time a packet is received
		if (devStatusList.size() > 0) {
			// Any packet, local or remote, proves the local link is alive, so the local entry's
			// timestamp is refreshed even when the packet came from another unit.
			for (int i = 0; i < devStatusList.size(); i++) {
				if (1 == devStatusList.get(i).isLocal()) {
					devStatusList.get(i).setTimestamp(System.currentTimeMillis());
				}
			}
		}

		if (status_exists) {
			devStatusList.get(dev_index).setLocalBatt(local_batt);
			devStatusList.get(dev_index).setRemoteBatt(remote_batt);
			devStatusList.get(dev_index).setLocal(is_local_unit);
			devStatusList.get(dev_index).setBeamFix(beam_fixed);
			devStatusList.get(dev_index).setBeamLevel(beam_level);
			devStatusList.get(dev_index).setTimestamp(
					System.currentTimeMillis());
			devStatusList.get(dev_index).putLocalBattValueToAverager(
					local_batt);
			devStatusList.get(dev_index).setChannel(channel);
			devStatusList.get(dev_index).setBeamLevelNew(beam_level_new);
			devStatusList.get(dev_index).setOnline(true);

		} else {

			// Simple mode - set up device slots for the selected demo activity
			if (functionalModeSimpleEnabled && !simpleMeasurementMode) {

				if (currentSelectedActivity.getId().equals("DeMo_AcT00000001Dual_one")) {
					if (1 == is_local_unit) {
						// A packet from the local unit restarts the topology: all slots are
						// cleared first so that stale serials from an earlier session cannot match
						// later checks.
						Arrays.fill(deviceTopologySerials, "");

						devStatusList.clear();
						deviceTopologySerials[0] = id;
						// This activity uses one physical unit for both ends, so the same serial
						// fills slots 0 and 1 and the readiness count sees two configured slots.
						deviceTopologySerials[1] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));
						freezeReceptionOfResults(false);
						setStatusTextsReadyAndWaiting();
					}
				} else if (currentSelectedActivity.getId().equals("DeMo_AcT00000002Dual_two")) {
					if (1 == is_local_unit) {
						Arrays.fill(deviceTopologySerials, "");
	
						devStatusList.clear();
						deviceTopologySerials[0] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));
					} else {
						// Add only unique remote devices
						if( (deviceTopologySerials[1].equals("") || deviceTopologySerials[1].equals(id)) && (!deviceTopologySerials[0].equals("")) &&  (!deviceTopologySerials[0].equals(id))) {
							deviceTopologySerials[1] = id;
							devStatusList.add(new devStatusListOption(id, is_local_unit, 
									beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));
							freezeReceptionOfResults(false);
							setStatusTextsReadyAndWaiting();
						}
					}
				} else if (currentSelectedActivity.getId().equals("DeMo_AcT00000003Triple_ABA")) {
					if (1 == is_local_unit) {
						Arrays.fill(deviceTopologySerials, "");
	
						devStatusList.clear();
						deviceTopologySerials[0] = id;
						deviceTopologySerials[1] = id;
						// Here one unit fills all three slots, matching the three-position
						// activity.
						deviceTopologySerials[2] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));
					}
				}
				
			} else if (simpleMeasurementMode) {

				if (1 == is_local_unit) {
					// A local packet clears the whole topology, so every remote unit has to be
					// re-registered after it.
					Arrays.fill(deviceTopologySerials, ""); // Set all Slots to
															// empty string

					devStatusList.clear();

					// Only add single local device
					if (deviceTopologySerials[0].equals("")) {
						deviceTopologySerials[0] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));
					}
				}

				else if ((deviceTopologySerials[1].equals("")||deviceTopologySerials[1].equals(id))) {
					deviceTopologySerials[1] = id;
					devStatusList.add(new devStatusListOption(id, is_local_unit, 
							beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

					// Reception is unfrozen only when no run is in progress. Otherwise a remote
					// unit joining mid-run would let results in.
					if (startButtonActive == false) {
						freezeReceptionOfResults(false);
					}

				} else if ((deviceTopologySerials[2].equals("")||deviceTopologySerials[2].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)))) {
					// This branch never runs here, because this path only happens when simple mode
					// is off or measurement mode is on. If it did run, slot 2 would stay empty.
					if (!functionalModeSimpleEnabled) {
						deviceTopologySerials[2] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));
					} else {
						deviceTopologySerials[2] = ""; // Keep Slot 2 empty in Simple mode
					}
				} 
				else if ((deviceTopologySerials[3].equals("")||deviceTopologySerials[3].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)))) {
						deviceTopologySerials[3] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}else if ((deviceTopologySerials[4].equals("")||deviceTopologySerials[4].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)))) {
						deviceTopologySerials[4] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}else if ((deviceTopologySerials[5].equals("")||deviceTopologySerials[5].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)||deviceTopologySerials[4].equals(id)))) {
						deviceTopologySerials[5] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}else if ((deviceTopologySerials[6].equals("")||deviceTopologySerials[6].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)||deviceTopologySerials[4].equals(id)||deviceTopologySerials[5].equals(id)))) {
						deviceTopologySerials[6] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}else if ((deviceTopologySerials[7].equals("")||deviceTopologySerials[7].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)||deviceTopologySerials[4].equals(id)||deviceTopologySerials[5].equals(id)||deviceTopologySerials[6].equals(id)))) {
						deviceTopologySerials[7] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}
				else if ((deviceTopologySerials[8].equals("")||deviceTopologySerials[8].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)||deviceTopologySerials[4].equals(id)||deviceTopologySerials[5].equals(id)||deviceTopologySerials[6].equals(id)||deviceTopologySerials[7].equals(id)))) {
						deviceTopologySerials[8] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}else if ((deviceTopologySerials[9].equals("")||deviceTopologySerials[9].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)||deviceTopologySerials[4].equals(id)||deviceTopologySerials[5].equals(id)||deviceTopologySerials[6].equals(id)||deviceTopologySerials[7].equals(id)||deviceTopologySerials[8].equals(id)))) {
						deviceTopologySerials[9] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}
				else if ((deviceTopologySerials[10].equals("")||deviceTopologySerials[10].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)||deviceTopologySerials[4].equals(id)||deviceTopologySerials[5].equals(id)||deviceTopologySerials[6].equals(id)||deviceTopologySerials[7].equals(id)||deviceTopologySerials[8].equals(id)||deviceTopologySerials[9].equals(id)))) {
						deviceTopologySerials[10] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}
				else if ((deviceTopologySerials[11].equals("")||deviceTopologySerials[11].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)||deviceTopologySerials[4].equals(id)||deviceTopologySerials[5].equals(id)||deviceTopologySerials[6].equals(id)||deviceTopologySerials[7].equals(id)||deviceTopologySerials[8].equals(id)||deviceTopologySerials[9].equals(id)||deviceTopologySerials[10].equals(id)))) {
						deviceTopologySerials[11] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}

			} else {
				// With no topology mode active, every new id is simply appended.
				devStatusList.add(new devStatusListOption(id, is_local_unit, 
						beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));
			}
		}

		String s = "Beam Trainer" + userNameSignedIn;

		int onlineDevicesCount = 0;
		for (int i = 0; i < devStatusList.size(); i++) {
			if (devStatusList.get(i).isOnline() == true) {
				onlineDevicesCount++;
			}
		}
		s = s + "    D=" + onlineDevicesCount;
		
		// Determine if an old device is part of devStatusList - by comparing the old device list to devices on devStatusList
		if(oldDevice==0) {
			// The scan for an old device runs once. After it, oldDevice is 1 if a listed id is in
			// devicesOld and 2 if none is, and it is never rescanned.
			for(int j=0;j<devicesOld.length;j++) {
				for(int i=0;i<devStatusList.size();i++) {
				if(devStatusList.get(i).getID().equals(devicesOld[j])) {
					oldDevice=1;
					break;
				}
				
				}
				if(oldDevice==1) {
					break;
				}
			}
			if(oldDevice==0)oldDevice=2;
		
		}

		
		// See if Check beam text should be added based on beam level or "beamIsFixed" flag
			for (int i = 0; i < devStatusList.size(); i++) {
				// Only the first relevant device decides. For the local unit on a device that is
				// not old, the short beam level is read from the current packet, not from the
				// stored entry.
				if ((1 == devStatusList.get(i).isLocal()) && (2==oldDevice)) {
					if (beam_level_new == 0) {
						s = s + " Check Beam! ";
					}
					break;
				} else if (devStatusList.get(i).getBeamFix() == 0) {
					s = s + " Check Beam! ";
					break;
				}
			}


		for (int i = 0; i < devStatusList.size(); i++) {
			// The battery warning thresholds compare the averaged local reading against 6 and the
			// remote reading against 11, both on the 0..15 nibble scale.
			if (devStatusList.get(i).getLocalBattAverage() > 6 || devStatusList.get(i).getRemoteBatt() > 11) {
				s = s + " Check Batt! ";
				break;
			}
		}
		
		
		// Add Demo mode indicator
		if (demoModeActive==true) {
		s = s + " (Demo mode)";
		}

		// During a run the full status string is shown only while IxvoTraConnected is 2.
		// Otherwise the title is reduced to the plain name.
		if (startButtonActive) {
			if (IxvoTraConnected == 2) {
				setTitle(s);
			} else {
				setTitle("Beam Trainer" + userNameSignedIn);
			}
		} else {
			setTitle(s);
		}
	}

    private boolean checkBTDevicesReady(boolean setStatusText) {
		int setup_cnt;
		int status_cnt;

		// Readiness is only checked when activityViewState is 1. Any other view reports not ready
		// and changes no state.
		if (activityViewState == 1) {

			if (!simpleMeasurementMode) {
				status_cnt = 0;
				setup_cnt = 0;
				// Every non-empty slot counts as set up. A slot counts as ready only if its serial
				// is in devStatusList with the beam fixed. A slot whose device was never seen
				// stays set up but not ready.
				for (int i = 0; i < deviceTopologySerials.length; i++) {
					if (!deviceTopologySerials[i].equals("")) {
						setup_cnt++;
						for (int j = 0; j < devStatusList.size(); j++) {
							if (devStatusList.get(j).getID()
									.equals(deviceTopologySerials[i])) {
								if (1 == devStatusList.get(j).getBeamFix()) {
									status_cnt++;
								}
								break;
							}
						}
					}
				}

				// All set up devices have a fixed beam
				if (status_cnt == setup_cnt && setup_cnt > 1) {
					// In Simple mode, the status is only set when the setup count matches the activity's device count
					if (functionalModeSimpleEnabled) {
						if (setup_cnt == currentSelectedActivity.getDeviceCount()) {
							if (setStatusText == true) {
								setDeviceStatusText(2);
							} else {
								btDevStatusState = 2;
							}
						}
					} else {
						if (setStatusText == true) {
							setDeviceStatusText(2);
						} else {
							btDevStatusState = 2;
						}
					}

					return true;
				}

				else {
					if (setStatusText == true) {
						setDeviceStatusText(1);
					} else {
						btDevStatusState = 1;
					}
					return false;
				}
			} else {

				// Simple measurement mode - look for matching device 0
				// serial and status and then match device 1

				if ((deviceTopologySerials[0].equals(""))
						|| (deviceTopologySerials[1].equals(""))) {
					if (setStatusText == true) {
						setDeviceStatusText(3);
					} else {
						btDevStatusState = 1;
					}
					return false;
				}

				// count devices matching the device topology with beam fixed = 1
				int dev_cnt = 0;
				// Every list entry matching slot 0 or slot 1 counts. If slot 0 and slot 1 hold the
				// same serial, one device appearing twice in the list can reach a count of 2.
				for (int i = 0; i < devStatusList.size(); i++) {
					if (((devStatusList.get(i).getID()
							.equals(deviceTopologySerials[0])) || (devStatusList
							.get(i).getID().equals(deviceTopologySerials[1])))
							&& ((1 == devStatusList.get(i).getBeamFix()))) {
						dev_cnt++;
					}

				}
				if (dev_cnt > 1) {
					if (setStatusText == true) {
						setDeviceStatusText(2);
					} else {
						btDevStatusState = 2;
					}

					return true;
				} else {
					if (setStatusText == true) {
						setDeviceStatusText(1);
					} else {
						btDevStatusState = 1;
					}

					return false;
				}
			}
		} else {
			return false;
		}
	}

    // Check if device is simple mode only - based on Advanced Mode supported device list
	private boolean deviceIsSimpleOnly(String s) {
		boolean simpleOnly = false;

		// Only names whose digits start with 43 or 62 can be simple-only. advancedModeDevices
		// lists exceptions and is empty here, so every such prefix is simple-only.
		if (s.startsWith("43") || s.startsWith("62")) {
			simpleOnly = true;
			for (int i = 0; i < advancedModeDevices.length; i++) {
				if (advancedModeDevices[i].equals(s)) {
					simpleOnly = false;
					break;
				}
			}
		}

		return simpleOnly;
	}

    public void BTConnect() throws InterruptedException {


		if(demoModeActive) {
			makeToast("Please restart application to exit demo mode first...");
		}
			else {
		// The device's digits are used as its serial. Every non-digit in the name is removed
		// before the prefix check.
		D.showlog("connect....." + BTDevice.getName().replaceAll("\\D+", ""));
			
			
			// Reject devices that are supported in simple mode only
		if (!functionalModeSimpleEnabled) {
			if (!simpleMeasurementMode) {
				if (deviceIsSimpleOnly(BTDevice.getName().replaceAll("\\D+", ""))) {
					makeToast("This device is supported in simple mode only");
					clearStatusTexts(true);
					return;
				}
			} else {
				// Page 3 checks the chosen device. Any other page ignores the selection and
				// switches BTDevice to the first paired device that is not simple-only.
				if (btTimingViewPageNum == 3) {
					if (deviceIsSimpleOnly(BTDevice.getName().replaceAll(
							"\\D+", ""))) {
						makeToast("This device is supported in simple mode only");
						return;
					}
				} else {
					// Pick the first paired device that is not simple mode only
					boolean connectFail = true;
					for (int i = 0; i < pairedBTDevices.size(); i++) {
						if (deviceIsSimpleOnly(pairedBTDevices.get(i).getName()
								.replaceAll("\\D+", ""))) {
							continue;
						} else {
							BTDevice = pairedBTDevices.get(i);
							connectFail = false;
							break;
						}
					}
					if (connectFail == true) {
						makeToast("This device is supported in simple mode only");
						clearStatusTexts(true);
						return;
					}
				}
			}
		}

		if (BTConnectThread == null) {

		}
		// A new connect thread is created on every call that gets this far. The field is replaced,
		// and the earlier thread is not stopped here.
		BTConnectThread = new bluetoothConnectThread(BTDevice,
				connectThreadHandler, mBluetoothAdapter, MY_UUID);
		// The callback is set before start so that the connected event cannot fire before the
		// activity is registered to receive it.
		BTConnectThread.setCallback(this);
		BTConnectThread.start();
	}
}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

    // True while a single picture view is shown
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   // Handle item selection
	   switch (item.getItemId()) {
	   	
	     case R.id.menu_settings:
	       showSettingsDialog(false);
	       return true;
	       
	     case R.id.menu_email:
	    	 
	     DialogFragment nameChooseDialog1 = new ChooseNameDialogFragment();
	       final Bundle args1 = new Bundle();
	       args1.putInt("email_results_options", 1);
	       	// An empty team or activity name sends flag 0, and the dialog gets 1 only when both
	       	// are set. getName() must not return null here.
	       	if(currentSelectedTeam.getName().equals("") || currentSelectedActivity.getName().equals("")){
	    		   args1. putInt("team_and_act_selected", 0);
	    	   }else{
	    		   args1. putInt("team_and_act_selected", 1);
	    	   }
	       nameChooseDialog1.setCancelable(false);
	       // Set arguments
	       nameChooseDialog1.setArguments(args1); 
	       // Show the dialog
	       nameChooseDialog1.show(getSupportFragmentManager(), "...");
	       return true;
	  
	     case R.id.menu_demo:
	       // Demo mode can only be entered, never left, from this menu. A repeated selection only
	       // shows a toast.
	       if(demoModeActive){
	    	   makeToast("Demo mode already active");
	       }else{
	    	   showConfirmationDialog("confirm_enter_demo_mode", "Enter demo mode?");
	    	   
	       }
	       return true;   
	       
	     case R.id.menu_about:
	    	 ShowAbout();
	        return true;
	     case R.id.SyncAthletes:
	    	 new DBSync().SyncAthletes(this);
	    	 return true;
	     case R.id.SyncActivitiesStuff:
	    	 new DBSync().SyncActivityStuff(this);
	    	 return true;
	     case R.id.SyncResults:
	    	 new DBSync().SyncEventsAndMeasurements(this);
	    	 return true;

	     case R.id.menu_activation:
	    	 showActivationInfo();
	        return true;

	   // Unhandled menu ids return false, so the framework can handle them.
	   default:
	       return false;
	       
	   }    // END OF SWITCH
	}

    //###################################//
	// SHOW BLUETOOTH SETTINGS           //
	//###################################//	
		
	// If target BTdevice string different than currently connected one, reconnecting is needed

	private void showBluetoothSettings(){
		
		// The user name is appended without a separator. When nobody is signed in (empty string),
		// the title is just "Beam Trainer".
		this.setTitle("Beam Trainer" + userNameSignedIn);
		
		// This flag is set before the layout is replaced, so other code sees the settings screen
		// as active from this point on.
		bluetoothSettingsViewActive = true;
		setContentView(R.layout.bluetooth_settings_layout);	// Show bluetooth selection screen
		// Get resources of created views in settings menu (R.layout.bluetooth_settings_layout - resource file)
		btSettingsSelectedText  = (TextView) findViewById(R.id.bt_set_selected);
		btSettingsDevicesList  = (ListView) findViewById(R.id.bt_set_list);
		btSettingsDevicesList.setOnItemClickListener(this);	// Send the method for click intent callback executing item selection
		btSettingsButton = (Button) findViewById(R.id.bt_set_button);
	    btSettingsButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) { 			// Main process upon clicking on btSettingsButton
	        	// Check if new bluetooth device selected
	        	if(TargetBTDeviceString.equals(BTDeviceConnected) || TargetBTDeviceString.equals("None")){	// No new device selected, go back
	 		  		 bluetoothSettingsViewActive = false;	// Turns off settings screen of program
	 		  		 
	 		  		 // An activity with fewer than 2 devices (including 0) falls back to a
	 		  		 // 12-device setup view.
	 		  		 if( currentSelectedActivity.getDeviceCount() >= 2){
	 		  			prepareDBBTSetupView(currentSelectedActivity.getDeviceCount());		// Number of devices taken from the selected activity
	 		  		 }else{
	 		  			prepareDBBTSetupView(12);	// Number of devices set to 12
	 		  		 }		 		  		 
 		  	 }else{	// Start bluetooth connection action	 		  		 
 		  		 returnFromBTSettingsView();
 		  	 }	 		 
 		  }
	    }); 
	    // Configure title of button in bluetooth settings, when settings screen entered
  	    if( ! TargetBTDeviceString.equals(BTDeviceConnected) &&     // If current BT device different than target device
  	    		! TargetBTDeviceString.equals("None")){				 	// and currently device different than none
  	    	btSettingsButton.setText("CONNECT");
  	    }else {
  	    	btSettingsButton.setText("BACK");	// Possibility of exiting without changes
  	    }
        
        // The list is cleared before the search so that entering settings again does not duplicate
        // devices.
        btDeviceList.clear();
  	    searchPairedBTDevices();	// Populates global variable pairedBTDevices with paired BT devices
  	    // Set selected item text to target device, or ask for selection when none
  	  
  	  	if(TargetBTDeviceString.equals("None")){
  		  	btSettingsSelectedText.setText("Select IxvoTra device");
  		}else{
  			btSettingsSelectedText.setText("Selected: " + TargetBTDeviceString);
 	  	}
  	  	
  	  	 // The no-devices dialog is suppressed in demo mode. In demo mode the demo notice is shown
  	  	 // instead, whether or not any devices are paired.
  	  	 if(pairedBTDevices.size() < 1 && ! demoModeActive){	// If there are no paired bluetooth devices
  	  		// Inform user that no paired devices were found
 		  	DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
	    	final Bundle args = new Bundle();
	    	args.putString("no_paired_devices_found", "No paired devices found");
	    	
	    	nameChooseDialog.setCancelable(false);
	    
	    	// Set arguments
	    	nameChooseDialog.setArguments(args); 
	    	// Show the dialog
	    	nameChooseDialog.show(getSupportFragmentManager(), "...");
	    	
	    	
	    }else if(demoModeActive){	// Give user info that demo mode is active
	    	DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
	    	final Bundle args = new Bundle();
	    	args.putString("demo_mode_active_in_bt_settings", "Demo mode active in bluetooth settings dialog");
	    	
	    	nameChooseDialog.setCancelable(false);
	    
	    	nameChooseDialog.setArguments(args); 	    	
	    	nameChooseDialog.show(getSupportFragmentManager(), "...");
	    }
 
  	   
	}

    //	END OF BLUETOOTH SETTINGS METHOD

	
	/**
	 * A true onlyUserAndPass opens the username/password dialog instead of the general settings.
	 * The current flags are sent either way.
	 */
	private void showSettingsDialog(boolean onlyUserAndPass){
		
    	DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
    	final Bundle args = new Bundle();
    	if(onlyUserAndPass){
    		args.putInt("username_and_password", 1);
    	}else{
    		args.putInt("general_settings", 1);
    	}

        
        // The dialog receives booleans as int flags, 1 for true and 0 for false.
        if(gs_beepOnDeviceTrigger == true){
        	args.putInt("trigger_beep", 1);	
        }else{
        	args.putInt("trigger_beep", 0);	
        }
        
        if(gs_btReceiveLoggingEnabled == true){
        	args.putInt("bt_test", 1);	
        }else{
        	args.putInt("bt_test", 0);	
        }
        
        if(gs_saveTimesIn1_100s == true){
        	args.putInt("times_int", 1);	
        }else{
        	args.putInt("times_int", 0);	
        }
        // The settings dialogs can be dismissed, while the informational dialogs elsewhere set
        // cancelable to false.
        nameChooseDialog.setCancelable(true);
        
        // Set arguments
        nameChooseDialog.setArguments(args); 
        
        // Show the dialog
        nameChooseDialog.show(getSupportFragmentManager(), "...");
	        
	}

    private void showActivityCreateOptions(){

    	DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
    	
    	final Bundle args = new Bundle();
    	args.putInt("activity_create_options", 1);
    	// Activity options are passed as booleans, unlike the int flags used by the settings
    	// dialog.
    	if(activityTypeSprint40 == true){
    		args.putBoolean("act_typ_spr_40",true);
    	}else{
    		args.putBoolean("act_typ_spr_40",false);
    	}
    	if(activityShowTimeSinceLastAttempt == true){
    		args.putBoolean("show_time_since_last_attempt",true);
    	}else{
    		args.putBoolean("show_time_since_last_attempt",false);
    	}
    	if(activityEnableTorsoDetection == true){
    		args.putBoolean("enable_torso_detection",true);
    	}else{
    		args.putBoolean("enable_torso_detection",false);
    	}
    	// The border time is in milliseconds, so the default 6000 is 6 seconds.
    	args.putInt("timeInMilliseconds",passFailBorderTime);
   
        
        nameChooseDialog.setCancelable(true);
        
        // Set arguments
        nameChooseDialog.setArguments(args); 
        
        // Show the dialog
        nameChooseDialog.show(getSupportFragmentManager(), "...");  
        
	}

    private void showActivationInfo(){
        String act_info = "";
        // The activation file path is the top directory, then "system", then "activation.txt",
        // joined with the platform separator.
        String fp = workWithFiles.getTopDir(false).concat(File.separator).concat("system").concat(File.separator).concat("activation.txt");
        String login = activation.retrieveUsername(fp, false, dirFilePaths.chosenFilePath);
        // Without a valid login, the key file is never read and activation_type keeps its previous
        // value.
        if(activation.validateUserLogin(login) == false){
        	act_info = "NOT ACTIVATED YET!";
        }else{
        	String act = activation.retrieveActivationKey(fp, false, dirFilePaths.chosenFilePath);
        	actExpireDateString = activation.validateActivation(this, login, act, false);
        	// "x" from validateActivation means validation failed and is reported as expired. Any
        	// other value is treated as an expiry string.
        	if(("x").equals(actExpireDateString) == false){
        		if(actExpireDateString.contains("UNLIMITED")==false){
        			// Last character holds the activation type
        			activation_type = Integer.parseInt(actExpireDateString.substring(actExpireDateString.length()-1, actExpireDateString.length()));
            		actExpireDateString = actExpireDateString.substring(0, actExpireDateString.length()-1);
        		}else{
        			// An unlimited activation keeps its whole string as the expiry text and is
        			// always reported as type 2.
        			activation_type = 2;
        		}
        		// Even a valid activation shows only "WRONG TIME!" when the last-login check
        		// fails. Type and expiry are not shown then.
        		if(activation.checkLastLogin(this, fp, false, dirFilePaths.chosenFilePath)==false){
        			act_info = "WRONG TIME!";  
        		}else{
        			act_info = "ACTIVATION TYPE: " + activation_type + "\nVALID UNTIL: "
    				+ actExpireDateString + "\nUSER: " + login;
        		}
        	}else{
        		act_info = "ACTIVATION EXPIRED!";
        	}
        	
        }
        
        DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
    	
    	final Bundle args = new Bundle();
    	args.putString("act_info", act_info);
     
        // The result dialog cannot be dismissed by back or an outside tap.
        nameChooseDialog.setCancelable(false);
        
        // Set arguments
        nameChooseDialog.setArguments(args); 
        
        // Show the dialog
        nameChooseDialog.show(getSupportFragmentManager(), "");
        
 		
 		return;
	}

    //###############################//
	// E-MAIL RESULTS                //
	//###############################//	
	
	// Send results file for the current selection as email attachment
	
	private void sendEmailWithAttachment(String sActivity) {
		// An empty path means no activity is selected, so no intent is built.
		String file_path = showAllResultsForCurrentSelections(true);
		
		if(file_path.length() == 0){
			makeToast("Please select activity for results to be sent");
			return;
		}
		
    	 		Intent intent = new Intent(Intent.ACTION_SEND);
    	 		intent.setType("text/plain");
    	 		// The signed-in login string is used as the only recipient address.
    	 		String[] recipients = {user_login_string};
    	 		intent.putExtra(Intent.EXTRA_EMAIL, recipients);
    	 		intent.putExtra(Intent.EXTRA_SUBJECT, "IxvoTra results");
    	 		intent.putExtra(Intent.EXTRA_TEXT, "IxvoTra results, Activity: " + currentSelectedActivity.getName() + " , Team: " + currentSelectedTeam.getName());

    	 			 File file = new File(file_path);
    	 			    // A missing or unreadable file cancels the send entirely, and the chooser
    	 			    // is not shown.
    	 			    if (!file.exists() || !file.canRead()) {
    	 			        Toast.makeText(this, "" + "Attachment Error", Toast.LENGTH_SHORT).show();
    	 			        return;
    	 			    }
    	 			    Uri uri = Uri.parse("file://" + file.getAbsolutePath());
    	 			    intent.putExtra(Intent.EXTRA_STREAM, uri);

    	 			    startActivity(Intent.createChooser(intent, "Send email..."));


	        return;
	}

    // Send all results files as email attachments
	private void sendEmailWithAttachments() {
		List<String> file_paths = getAllResultsFilePaths();
		
		// With no results files, the user is told and no intent is created.
		if(file_paths.size() == 0){
			makeToast("There are no files to send!");
			return;
		}
		
    	 		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    	 		intent.setType("text/plain");
    	 		String[] recipients = {user_login_string};
    	 		intent.putExtra(Intent.EXTRA_EMAIL, recipients);
    	 		intent.putExtra(Intent.EXTRA_SUBJECT, "IxvoTra results");
    	 		intent.putExtra(Intent.EXTRA_TEXT, "IxvoTra results from all activities");

    	 			    ArrayList<Uri> uris = new ArrayList<Uri>();
    	 			    
    	 			    // One unreadable file aborts the whole batch. Files already checked are
    	 			    // not sent either.
    	 			    for(int i = 0; i < file_paths.size(); i++ ){
    	 			    	File file = new File(file_paths.get(i));
        	 			    if (!file.exists() || !file.canRead()) {
        	 			        Toast.makeText(this, "" + "Attachment Error", Toast.LENGTH_SHORT).show();
        	 			        return;
        	 			    }
    	 			    	Uri u = Uri.parse("file://" + file.getAbsolutePath());
    	 			    	uris.add(u);
    	 			    }
    	 			    
    	 			    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

    	 			    startActivity(Intent.createChooser(intent, "Send email..."));


	        return;
	}

    //###################################//
	// ABOUT INFORMATION                 //
	//###################################//	
	
	private void ShowAbout(){
		// The version text is fixed in code and shown as a short toast.
		CharSequence text = "IxvoTra Portal v1.3.0 (13.4.2015)";
        int duration = Toast.LENGTH_SHORT;
        
        Toast toast = Toast.makeText(this, text, duration);
        toast.show();
	}

    @Override
	public boolean onDown(MotionEvent e) {
		// The gesture callbacks here do no work. Their return values are ignored because
		// onTouchEvent returns the superclass result.
		return true;
	}

    @Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

    @Override
	public void onLongPress(MotionEvent e) {
	
	}

    @Override
	public void onShowPress(MotionEvent e) {
	}

    @Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}

    @Override
	public void onClick(View v) {
		
		
	}

    @Override
	public boolean onTouchEvent(MotionEvent event){
		// Touch events reach the gesture detector only while the camera is initialized or a single
		// picture is shown. The superclass handler runs in every case.
		if(cameraInitialized){
			if (mDetector != null) {
				this.mDetector.onTouchEvent(event);
			}
		}else if(singlePicView){
			this.mDetector.onTouchEvent(event);
		}
		
	    // Be sure to call the superclass implementation
	    return super.onTouchEvent(event);
	}

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
		if (singlePicView) {
			Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
			// A new mutable bitmap is created on every scroll event, and the whole picture is
			// redrawn from the buffer each time.
			mic_bmp = Bitmap.createBitmap(mic_pic_size.x, mic_pic_size.y, conf); // this creates a MUTABLE bitmap
			canvas = new Canvas();
			canvas.setBitmap(mic_bmp);
			paint = new Paint();
			paint.setTextSize(25);

			int verticals_cnt = 0;
			double sum = 0;
			
			paint.setColor(Color.RED);
			canvas.drawLine(0, mic_pic_size.y / 2, mic_pic_size.x, mic_pic_size.y / 2, paint);
			
			paint.setColor(Color.YELLOW);
			int horizontal;
			// Rebuilds the overview strip from the full buffer: every mic_image_point_decim
			// samples collapse into one vertical column, so the strip is
			// AUDIO_BUFFER_SAMPLEREAD_SIZE*2 / mic_image_point_decim pixels wide. The sum of one
			// group is drawn when the next group starts, so column 0 always shows the initial zero
			// sum.
			for (int i = 0; i < micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2; i++) {
				if (i % mic_image_point_decim == 0) {
					if(sum>=0) horizontal = (int) ( mic_pic_size.y/2 - Math.round(sum  / mic_image_point_decim));
					else       horizontal = (int) ( mic_pic_size.y/2 + Math.abs(sum  / mic_image_point_decim)); 
					canvas.drawLine(verticals_cnt, horizontal, verticals_cnt, mic_pic_size.y / 2, paint);
					sum = Math.abs(micRecordingThread.mAudioBufferDouble[i] / mic_image_norm);
					verticals_cnt++;
				} else {
					sum = sum + Math.abs(micRecordingThread.mAudioBufferDouble[i] / mic_image_norm);
				}
			}
			
			// Drag sensitivity: a quarter of the horizontal scroll distance, with the sign flipped
			// so that dragging right moves content right. 40 px of scroll becomes 10 units.
			float changeInDegrees = (-1) * distanceX / 4;
			int[] img_loc = new int[2];
			singlePic.getLocationOnScreen(img_loc);
			int x_pos = (int) e2.getRawX();
			int y_pos = (int) e2.getRawY();
			// Only touches inside the picture's horizontal span act on it. The top half moves the
			// pointers and the bottom half shifts the zoom windows; the left half controls the
			// green/left pair and the right half the red/right pair. A touch exactly on the
			// midline x matches neither branch.
			if ((x_pos > img_loc[0]) && (x_pos < img_loc[0] + mic_pic_size.x)) {
				// upper half moves the pointers, lower half shifts the zoomed windows
				if (y_pos < img_loc[1] + mic_pic_size.y / 2) {
					if (x_pos < img_loc[0] + mic_pic_size.x / 2) {
						if (picVerticalPointerIndex + changeInDegrees < 0) {
							picVerticalPointerIndex = 0;
						} else {
							if (picVerticalPointerIndex + changeInDegrees > mic_pic_size.x) {
								picVerticalPointerIndex = mic_pic_size.x;
							} else {
								// The two pointers must keep left before right. Once the left
								// pointer has crossed the right one it is pushed back to 10
								// columns left of it; the drag delta for this event is then
								// dropped.
								if(picVerticalPointerIndex > picVerticalPointerIndex1){
									picVerticalPointerIndex = picVerticalPointerIndex1 - 10;
								}else{
									picVerticalPointerIndex = (int) (picVerticalPointerIndex + changeInDegrees);
								}
							}
						}
					} else if (x_pos > img_loc[0] + mic_pic_size.x / 2) {
						if (picVerticalPointerIndex1 + changeInDegrees < 0) {
							picVerticalPointerIndex1 = 0;
						} else {
							if (picVerticalPointerIndex1 + changeInDegrees > mic_pic_size.x) {
								picVerticalPointerIndex1 = mic_pic_size.x;
							} else {
								// Mirror of the ordering rule for the right pointer: after
								// crossing, it is placed 10 columns left of the left pointer, not
								// moved by the drag.
								if(picVerticalPointerIndex > picVerticalPointerIndex1){
									picVerticalPointerIndex1 = picVerticalPointerIndex - 10;
								}else{
									picVerticalPointerIndex1 = (int) (picVerticalPointerIndex1 + changeInDegrees);
								}
							}
						}
					}
					micStartingZoom = picVerticalPointerIndex * mic_image_point_decim;
					// Keeps the left zoom window inside the buffer. The window is mic_pic_size.x/2
					// - 100 samples long, so its start may be no later than buffer length minus
					// that width; otherwise the zoom loop below would index past
					// mAudioBufferDouble.
					if(micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - micStartingZoom < (mic_pic_size.x / 2 - 100)) {
						micStartingZoom = micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - (mic_pic_size.x / 2 - 100);
					}
					micEndingZoom = micStartingZoom + (mic_pic_size.x / 2 - 100);
					micStartingZoom1 = picVerticalPointerIndex1 * mic_image_point_decim;
					if(micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - micStartingZoom1 < (mic_pic_size.x / 2 - 100)) {
						micStartingZoom1 = micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - (mic_pic_size.x / 2 - 100);
					}
					micEndingZoom1 = micStartingZoom1 + (mic_pic_size.x / 2 - 100);
					// Pointer distance in columns converted to milliseconds, assuming 8000 samples
					// per second. Each column covers mic_image_point_decim samples, so with a
					// decimation of 16 a gap of 50 columns is 50*16*1000/8000 = 100 ms.
					micDelayCompensation = (int) Math.round((double)(picVerticalPointerIndex1 - picVerticalPointerIndex) * (mic_image_point_decim * 1000.0 / 8000.0));
				} else {
					if (x_pos < img_loc[0] + mic_pic_size.x / 2) {
						if (changeInDegrees < 0) {
							micStartingZoom = micStartingZoom + 4;
						} else {
							micStartingZoom = micStartingZoom - 4;
						}
						if (micStartingZoom < 0) {
							micStartingZoom = 0;
						}
						// Same buffer-end clamp as in the pointer branch. The lower bound of 0 is
						// applied first, so when the buffer is shorter than the window width this
						// clamp can still drive the start negative.
						if(micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - micStartingZoom < (mic_pic_size.x / 2 - 100)) {
							micStartingZoom = micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - (mic_pic_size.x / 2 - 100);
						}
						micEndingZoom = micStartingZoom + (mic_pic_size.x / 2 - 100);
						// Moves the pointer to match the shifted window, so the overview pointer
						// and the zoom window stay in step. Integer division rounds toward zero.
						picVerticalPointerIndex = micStartingZoom / mic_image_point_decim;
						
						// Sample offset between the two zoom windows turned into milliseconds:
						// 8/64 equals 1000/8000, so a 400-sample gap gives 50 ms. This matches the
						// pointer formula above only in units, because the zoom starts are sample
						// indices, not columns.
						micDelayCompensation = (int) Math
								.round((double) (micStartingZoom1 - micStartingZoom) * (double)(8.0 / 64.0));					
					} else if (x_pos > img_loc[0] + mic_pic_size.x / 2) {
						if (changeInDegrees < 0) {
							micStartingZoom1 = micStartingZoom1 + 4;
						} else {
							micStartingZoom1 = micStartingZoom1 - 4;
						}
						if (micStartingZoom1 < 0) {
							micStartingZoom1 = 0;
						}
						if(micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - micStartingZoom1 < (mic_pic_size.x / 2 - 100)) {
							micStartingZoom1 = micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - (mic_pic_size.x / 2 - 100);
						}
						micEndingZoom1 = micStartingZoom1 + (mic_pic_size.x / 2 - 100);
						picVerticalPointerIndex1 = micStartingZoom1 / mic_image_point_decim;
						micDelayCompensation = (int) Math
								.round((double) (micStartingZoom1 - micStartingZoom) * (double)(8.0 / 64.0));	
					}
				}
			}
			
			//define left
			
			verticals_cnt = 0;
			paint.setColor(Color.GREEN);
			canvas.drawLine(verticals_cnt, mic_pic_size.y, verticals_cnt, mic_pic_size.y / 2, paint);
			canvas.drawLine(verticals_cnt + 1, mic_pic_size.y, verticals_cnt + 1, mic_pic_size.y / 2, paint);
			
			paint.setColor(Color.YELLOW);
			// Left zoom panel: one column per raw sample from micStartingZoom to micEndingZoom,
			// drawn upward from the bottom edge at half the overview scale.
			for (int i = micStartingZoom; i < (micEndingZoom); i++) {
					horizontal = Math.round(Math.abs(micRecordingThread.mAudioBufferDouble[i] / (mic_image_norm*2) ) );
					canvas.drawLine(verticals_cnt, mic_pic_size.y, verticals_cnt, mic_pic_size.y - horizontal , paint);
				
				verticals_cnt++;
			}
			
			//define right
			verticals_cnt = mic_pic_size.x / 2;
			paint.setColor(Color.RED);
			canvas.drawLine(verticals_cnt, mic_pic_size.y, verticals_cnt, mic_pic_size.y / 2, paint);
			canvas.drawLine(verticals_cnt + 1, mic_pic_size.y, verticals_cnt + 1, mic_pic_size.y / 2, paint);
			paint.setColor(Color.YELLOW);
			// Right zoom panel starts at the horizontal midpoint and has the same width as the
			// left one.
			for (int i = micStartingZoom1; i < (micEndingZoom1); i++) {
					horizontal = Math.round(Math.abs(micRecordingThread.mAudioBufferDouble[i] / (mic_image_norm*2)));
					canvas.drawLine(verticals_cnt, mic_pic_size.y, verticals_cnt, mic_pic_size.y - horizontal, paint);
				
				verticals_cnt++;
			}
			
			paint.setColor(Color.GREEN);
			canvas.drawLine(picVerticalPointerIndex, 0, picVerticalPointerIndex, mic_pic_size.y / 2 + 20, paint);
			canvas.drawLine(picVerticalPointerIndex + 1, 0, picVerticalPointerIndex + 1, mic_pic_size.y / 2 + 20, paint);
			paint.setColor(Color.RED);
			canvas.drawLine(picVerticalPointerIndex1, 0, picVerticalPointerIndex1, mic_pic_size.y / 2 + 20, paint);
			canvas.drawLine(picVerticalPointerIndex1 + 1, 0, picVerticalPointerIndex1 + 1, mic_pic_size.y / 2 + 20, paint);
			paint.setColor(Color.GREEN);
			
			singlePic.setImageBitmap(mic_bmp);
			singlePicText.setText("Distance:\n60 m"+ 
			                      "\n\nms:\n" + Integer.toString(micDelayCompensation));
			return true;
		}
		// In photo-finish mode the first picture rectangle is the live preview, or the left result
		// picture when results are shown. Only the results view fills in img2_loc, so before that
		// it stays {0,0}.
		if(AthleticMode){
			int x_pos = (int) e2.getRawX();
			int y_pos = (int) e2.getRawY();
			int [] img1_loc = new int[2];
			int [] img2_loc = new int[2];
			if(photoFinishResultsViewActive==false){
				ath_image_view.getLocationOnScreen(img1_loc);
			}
			else{
				phFinishleftPicture.getLocationOnScreen(img1_loc);
				phFinishlRightPicture.getLocationOnScreen(img2_loc);
			}
			
			if(x_pos>=img1_loc[0] && x_pos<=(img1_loc[0]+previewImagesSize[0]) &&
					y_pos>=img1_loc[1] && y_pos <=(img1_loc[1]+previewImagesSize[1]) ){
				lastPicPointSelected = 1;
				// The scroll moves a simulated seek bar clamped to 0..previewHeight.
				// lastPicPointSelected records which picture was adjusted last.
				simulatedSeekBarValue = (int)(simulatedSeekBarValue + (-distanceX / 4)); //adjusting the sensitivity
				if(simulatedSeekBarValue > previewHeight){
					simulatedSeekBarValue = previewHeight;
				}
				else if(simulatedSeekBarValue < 0){
					simulatedSeekBarValue = 0;
				}
				setImagePointer(simulatedSeekBarValue);
			}
			else if(x_pos>=img2_loc[0] && x_pos<=(img2_loc[0]+previewImagesSize[0]) &&
					y_pos>=img2_loc[1] && y_pos <=(img2_loc[1]+previewImagesSize[1]) ){
				lastPicPointSelected = 2;
				simulatedSeekBarValue1 = (int)(simulatedSeekBarValue1 + (-distanceX / 4)); //adjusting the sensitivity
				if(simulatedSeekBarValue1 > previewHeight){
					simulatedSeekBarValue1 = previewHeight;
				}
				else if(simulatedSeekBarValue1 < 0){
					simulatedSeekBarValue1 = 0;
				}
				setImagePointer(simulatedSeekBarValue1);
			}
			
		}
		return true;
    }

    @Override
	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}

    @Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return true;
	}

    @Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return true;
	}

    /**
	 * Dispatches spinner selections. On timing page 3 each setup spinner writes one slot of
	 * deviceTopologySerials: start is 0, N1..N10 are 1..10, stop is 11. Position 0 is the "/"
	 * entry meaning no device, so device list entries sit at pos - 1.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
		long id) {
		if(3 == btTimingViewPageNum) {
			// Set while spinners are being filled by code, so that the resulting callbacks do not
			// overwrite the stored topology.
			if(blockDeviceSelectionChanged == false) {
				if((null != setupLayout.getSpinner(0)) && (parent.getId() == setupLayout.getSpinnerId(0))) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[0] = "";
					else                                                     deviceTopologySerials[0] = devStatusList.get(pos - 1).getID();					
				} else if(parent.getId() == setupLayout.getNickSpinnerId()) {
					if(blockDeviceSelectionChanged == false) {
						selectedNickIndex = pos;
						try {
							// Stops the nick edit's text watcher from treating this programmatic
							// setText as a user edit.
							blockNickEditOnTextChanged = true;
							if(parent.getItemAtPosition(pos).toString().equals("/")) setupNickEdit.setText("");
							else {
								if(pos > 0) setupNickEdit.setText(devStatusList.get(pos-1).getNickname());
							}
						} catch (Exception EX) {EX.printStackTrace();}			
					} else blockDeviceSelectionChanged = false;
				}
			}
				else if(parent.getId() == R.id.setupStartSpinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[0] = "";
					else                                                     deviceTopologySerials[0] = devStatusList.get(pos - 1).getID();
					}
				} else if  (parent.getId() == R.id.setupN1Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[1] = "";
					else                                                     deviceTopologySerials[1] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN2Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[2] = "";
					else                                                     deviceTopologySerials[2] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN3Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[3] = "";
					else                                                     deviceTopologySerials[3] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN4Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[4] = "";
					else                                                     deviceTopologySerials[4] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN5Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[5] = "";
					else                                                     deviceTopologySerials[5] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN6Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[6] = "";
					else                                                     deviceTopologySerials[6] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN7Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[7] = "";
					else                                                     deviceTopologySerials[7] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN8Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[8] = "";
					else                                                     deviceTopologySerials[8] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN9Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[9] = "";
					else                                                     deviceTopologySerials[9] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN10Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[10] = "";
					else                                                     deviceTopologySerials[10] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupStopSpinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[11] = "";
					else                                                     deviceTopologySerials[11] = devStatusList.get(pos - 1).getID();
				    }
			} else if(parent.getId() == R.id.setupNickSpinner) {
		           if(blockDeviceSelectionChanged == false) {
		  			 selectedNickIndex = pos;
		
				     try {
				      blockNickEditOnTextChanged = true;				      
				  	     if(parent.getItemAtPosition(pos).toString().equals("/")) {
				  	         setupNickEdit.setText("");
				  	     }
				  	     else {
				  	   	    if(pos > 0) {
				  	   	      setupNickEdit.setText(devStatusList.get(pos-1).getNickname());
				  	       }
				  	     }
				      } catch (Exception EX) { }			
	 	    
		            } else { blockDeviceSelectionChanged = false; }	
	    	}
		
		} else if(parent.getId() == R.id.mainMenuSelectTeamSpinner || parent.getId() == R.id.mainMenuSelectTeamSpinnerBeep || parent.getId() == R.id.mainMenuSelectTeamSpinnerPhoto) {
			dbTeamSelectedFromList(parent.getItemAtPosition(pos).toString(), pos);
		} else if(parent.getId() == R.id.mainMenuSelectActivitySpinner || parent.getId() == R.id.mainMenuSelectActivitySpinnerBeep || parent.getId() == R.id.mainMenuSelectActivitySpinnerPhoto) {
			dbActivitySelectedFromList(parent.getItemAtPosition(pos).toString(), pos);
		} else if(parent.getId() == R.id.mainMenuSelectDevArrangementSpinner || parent.getId() == R.id.mainMenuSelectDevArrangementSpinnerPhoto) {
			dbDeviceArrangementSelectedFromList(parent.getItemAtPosition(pos).toString(), pos);
	    }
	}

    @Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

    @Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position is checked against btDeviceList, since the list view can hold more rows
		// than devices.
		if((true == bluetoothSettingsViewActive) && (arg2 < btDeviceList.size())) {
			btSettingsSelectedText.setText("Selected: " + btDeviceList.get(arg2).getName());
			TargetBTDeviceString = btDeviceList.get(arg2).getName();
			TargetBTDeviceAddress = btDeviceList.get(arg2).getAddress();
			// Connecting is offered only for a device other than the one already connected, and
			// never for the "None" entry.
			if(TargetBTDeviceString.equals(BTDeviceConnected) || TargetBTDeviceString.equals("None")) {
				btSettingsButton.setText("BACK");
			} else btSettingsButton.setText("CONNECT");
			
			for(int i = 0; i < btSettingsDevicesList.getCount(); i++) {
				// child views exist only for the rows currently on screen
				View row = btSettingsDevicesList.getChildAt(i - btSettingsDevicesList.getFirstVisiblePosition());
				if(row == null) continue;
				if(i == arg2) {
					row.setBackgroundColor(Color.parseColor("#ff1f385f"));
				} else row.setBackgroundColor(Color.parseColor("#ff0a182d"));	
			}
		}
	}

    @Override
	public void listButtonPressed(String row_string, int row_index, int spinnerID) {
		if(spinnerID == R.id.mainMenuSelectTeamSpinner) dbTeamEditButtonPressed(row_string, row_index);
		else if(spinnerID == R.id.mainMenuSelectActivitySpinner) dbActivityDescrButtonPressed(row_string, row_index);
		else if(spinnerID == R.id.mainMenuSelectDevArrangementSpinner) dbDeviceArrangementEditButtonPressed(row_string, row_index);
	}

    /**
	 * Stores the label appended after the user name, for example " (GUEST)". A null value throws
	 * here.
	 */
	public static void setUserNameSignedIn(String setValue) {
		if(setValue.equals("GUEST")) userNameSignedIn = " (GUEST)";
		else                         userNameSignedIn = " (" + setValue + ")";		
	}

    @Override
		public void setContentView(int layoutResID)
		{
		  // Remembers the current layout resource so other code can tell which screen is shown.
		  layoutId = layoutResID;
		  super.setContentView(layoutResID);
		}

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
            audioFilePlaying = false; // a released player never completes, so the queue would wait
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
            audioFilePlaying = false;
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
        selectedNickIndex = 0;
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
        }else if(photoFinishResultsViewActive){
            returnFromPhotoFinishView();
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
                returningToMeasurementView = true; // the new spinners' first selections keep the session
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

    private void updateLoggingStatuses(String CallOrigin){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		String sTodayDate = java.text.DateFormat.getDateTimeInstance().format(new Date());
		
		// Rotate the three snapshots before refilling. PrePrev takes the old Prev array itself,
		// not a copy, which is fine because Prev is replaced by a fresh clone on the next line.
		// The clone is needed because loggingStatuses is overwritten in place below; without it
		// Prev would alias the live array and show the same values.
		loggingStatusesPrePrev = loggingStatusesPrev;
		loggingStatusesPrev = loggingStatuses.clone();
		
		// Slot 0 records which caller took the snapshot and when, so the three snapshots written
		// by writeCurrentStatesToLogFile can be told apart.
		loggingStatuses[0] = CallOrigin+"("+sTodayDate+")";
		
		// Slots 1 to 4 hold alive, daemon and interrupted for the connect thread, with slot 4
		// marking whether the reference existed. A null thread fills all four with "NULL".
		if(BTConnectThread == null){
			loggingStatuses[1] = "NULL";
			loggingStatuses[2] = "NULL";
			loggingStatuses[3] = "NULL";
			loggingStatuses[4] = "NULL";
		}else{
			loggingStatuses[1] = BTConnectThread.isAlive() + "";
			loggingStatuses[2] = BTConnectThread.isDaemon() + "";
			loggingStatuses[3] = BTConnectThread.isInterrupted() + "";
			loggingStatuses[4] = "NOTNULL";
		}
		
		if(BTConnectedThread == null){
			loggingStatuses[5] = "NULL";
			loggingStatuses[6] = "NULL";
			loggingStatuses[7] = "NULL";
			loggingStatuses[8] = "NULL";
		}else{
			loggingStatuses[5] = BTConnectedThread.isAlive() + "";
			loggingStatuses[6] = BTConnectedThread.isDaemon() + "";
			loggingStatuses[7] = BTConnectedThread.isInterrupted() + "";
			loggingStatuses[8] = "NOTNULL";
		}
		
		
		if(mBluetoothAdapter != null){
			loggingStatuses[9] = mBluetoothAdapter.getState() + "";
		}
		else loggingStatuses[9] = "NULL";
		
		if(BTDevice != null) loggingStatuses[10] = BTDevice.getName() + "";
		else loggingStatuses[10] = "NULL";
		loggingStatuses[11] = BTDeviceConnected + "";
		
		loggingStatuses[12] = disableReceptionOfPackets + "";
		loggingStatuses[13] = connectToFirstBTDeviceInRange + "";
		loggingStatuses[14] = packetReceptionInProgress + "";
		loggingStatuses[15] = IxvoTraConnected + "";
		loggingStatuses[16] = btDevStatusState + "";
		// deviceTopologySerials must be non-null with at least 6 entries here, or this throws.
		// Null entries themselves just print as "null".
		loggingStatuses[17] = deviceTopologySerials[0] + "";
		loggingStatuses[18] = deviceTopologySerials[1] + "";
		loggingStatuses[19] = deviceTopologySerials[2] + "";
		loggingStatuses[20] = deviceTopologySerials[3] + "";
		loggingStatuses[21] = deviceTopologySerials[4] + "";
		loggingStatuses[22] = deviceTopologySerials[5] + "";
		loggingStatuses[23] = simpleMeasurementMode + "";
		loggingStatuses[24] = timerViewActive + "";
		loggingStatuses[25] = generalTimerEnabled + "";
		loggingStatuses[26] = freezeReceptionOfResults + "";
		// Slots 27 and 34 are left as empty strings so that the index of every other field stays
		// fixed across snapshots.
		loggingStatuses[27] = ""; 
		loggingStatuses[28] = resultsViewActive + "";
		loggingStatuses[29] = viewResultsFromSimpleButton + "";
		loggingStatuses[30] = bluetoothSettingsViewActive + "";
		loggingStatuses[31] = layoutId + "";
		loggingStatuses[32] = activityViewState + "";
		loggingStatuses[33] = btTimingViewPageNum + "";
		loggingStatuses[34] = ""; 
		loggingStatuses[35] = appStopped + "";
		loggingStatuses[36] = prohibitAnyUIUpdates + "";
		loggingStatuses[37] = blockNickEditOnTextChanged + "";
		loggingStatuses[38] = blockDeviceSelectionChanged + "";
		loggingStatuses[39] = audioFilePlaying + "";
		loggingStatuses[40] = resetButtonFrozen + "";
		loggingStatuses[41] = deviceFromSimple + "";
		loggingStatuses[42] = newSessionStarted + "";
		loggingStatuses[43] = returningFromBTSettingsView + "";
		loggingStatuses[44] = currentFilledTeamId + "";
		loggingStatuses[45] = startButtonActive + "";
		loggingStatuses[46] = lastAttemptTimeStampForRecovery + "";
		loggingStatuses[47] = activeBTChangedOnSetupSelect + "";
		loggingStatuses[48] = activeBTChangedOnSetupSelect + "";
		loggingStatuses[49] = setStatusTextWhenChangingActiveBT + "";
		loggingStatuses[50] = btActiveDeviceFound + "";
		loggingStatuses[51] = startSimpleButtonActivated + "";
		loggingStatuses[52] = startTestButtonActivated + "";
		loggingStatuses[53] = choosingAthletesFromFileActive + "";
		loggingStatuses[54] = beepTestViewActive + "";
		loggingStatuses[55] = photoFinishView + "";
		loggingStatuses[56] = photoFinishViewBT + "";
		loggingStatuses[57] = selectionOfAthletesActive + "";
		loggingStatuses[58] = dbCreatingNewTeam + "";
		loggingStatuses[59] = dbCreatingNewActivity + "";
		loggingStatuses[60] = dbTeamEditBtnSelID + "";
		loggingStatuses[61] = dbActivityEditBtnSelID + "";
		loggingStatuses[62] = dbGateSetupEditBtnSelID + "";
		loggingStatuses[63] = dbDevArrToDBDialogActive + "";
		loggingStatuses[64] = dbSelectedTeamSpinnerIndex + "";
		loggingStatuses[65] = dbSelectedActivitySpinnerIndex + "";
		loggingStatuses[66] = dbSelectedDevArrSpinnerIndex + "";
		loggingStatuses[67] = activityStatesNumber + "";
		loggingStatuses[68] = returningToMeasurementView + "";
		loggingStatuses[69] = currentExpectedDeviceTrigger + "";
		loggingStatuses[70] = setupViewInEditMode + "";
		loggingStatuses[71] = dbEditingTeam + "";
		loggingStatuses[72] = dbTeamListNextButtonPressed + "";
		loggingStatuses[73] = onTouchActive + "";
		loggingStatuses[74] = nickAssigned + "";
		loggingStatuses[75] = bleepStartState + "";
		
		// Slots 76 to 79 follow the same four-value thread pattern as slots 1 to 8, here for the
		// status reset thread. The 80-slot arrays end at index 79, so any new field needs the
		// array sizes raised first.
		if(btdevStatusRTh == null){
			loggingStatuses[76] = "NULL";
			loggingStatuses[77] = "NULL";
			loggingStatuses[78] = "NULL";
			loggingStatuses[79] = "NULL";
		}else{
			loggingStatuses[76] = btdevStatusRTh.isAlive() + "";
			loggingStatuses[77] = btdevStatusRTh.isDaemon() + "";
			loggingStatuses[78] = btdevStatusRTh.isInterrupted() + "";
			loggingStatuses[79] = "NOTNULL";
		}
	}

    /**
	 * Writes all three snapshots in oldest-to-newest order, separated by underscores, as one log
	 * entry. Before updateLoggingStatuses has run twice, the older snapshots are all-null arrays
	 * and print "null" in every slot.
	 */
	private void writeCurrentStatesToLogFile(){
		String logInfo = "";
		logInfo += "\n";
		
		for(int i=0; i < loggingStatusesPrePrev.length; i++){
			logInfo += "("+i+"):"+loggingStatusesPrePrev[i] + " - ";
		}
		
		logInfo += "________________________";
		
		for(int i=0; i < loggingStatusesPrev.length; i++){
			logInfo += "("+i+"):"+loggingStatusesPrev[i] + " - ";
		}
		
		logInfo += "________________________";
		
		for(int i=0; i < loggingStatuses.length; i++){
			logInfo += "("+i+"):"+loggingStatuses[i] + " - ";
		}
		logInfo += "\n";
		
		D.appendlog(
				"*********" + logInfo,
				"GLOBAL STATUS"
				+ "*********" 
				);
	}

    /**
	 * Tears down timers, discovery and all worker threads, then records a snapshot.
	 * IxvoTraConnected is kept while in demo mode, so demo sessions survive a release.
	 */
	private void releaseResources(){
		stopGeneralTimer();
		releaseStatusResetTimer();
		btActiveDeviceFound = false;
		
		if(!demoModeActive)  IxvoTraConnected = 0;
		
		if(mBluetoothAdapter!=null){
			if(mBluetoothAdapter.isDiscovering())mBluetoothAdapter.cancelDiscovery();
		}
		
		if(DemoConnectedThread1 != null) 
		{
			// A thread is stopped only if it is alive or marked daemon; a finished non-daemon
			// thread keeps its reference here. Pending handler messages 2, 3 and 8 are dropped so
			// no queued result arrives after the thread is gone.
			if((DemoConnectedThread1.isAlive() == true)||(DemoConnectedThread1.isDaemon() == true)){
				DemoConnectedThread1.cancel();
                DemoConnectedThread1.interrupt();
				DemoConnectedThread1 = null;
				connectedThreadHandler.removeMessages(RECEIVE_MESSAGE);
				connectedThreadHandler.removeMessages(SEND_MESSAGE);
				connectedThreadHandler.removeMessages(MESSAGE_ERROR);
			}
		}
		if(BTConnectThread != null)
		{
			if((BTConnectThread.isAlive() == true)||(BTConnectThread.isDaemon() == true)){
				BTConnectThread.cancel();
                BTConnectThread.interrupt();
				BTConnectThread = null;
				connectThreadHandler.removeMessages(CONNECTED_MESSAGE);
				connectThreadHandler.removeMessages(CONNECTION_ERROR);
			}
		}
		if(BTConnectedThread != null)
		{
			if((BTConnectedThread.isAlive() == true)||(BTConnectedThread.isDaemon() == true)){
				BTConnectedThread.cancel();
                BTConnectedThread.interrupt();
				BTConnectedThread = null;   
				connectedThreadHandler.removeMessages(RECEIVE_MESSAGE);
				connectedThreadHandler.removeMessages(SEND_MESSAGE);
				connectedThreadHandler.removeMessages(MESSAGE_ERROR);
			}
		}
		BTDeviceConnected = "None";
		BTDeviceConnectedAddress = "None";
		// On Jelly Bean and later, any connect or connected thread still referenced after the
		// checks above is cancelled regardless of its alive state. This clears references that the
		// alive/daemon test skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    // Jelly Bean
			if(BTConnectThread != null)
			{
				BTConnectThread.cancel();
                BTConnectThread.interrupt();
				BTConnectThread = null;
				connectThreadHandler.removeMessages(CONNECTED_MESSAGE);
				connectThreadHandler.removeMessages(CONNECTION_ERROR);
			}
			if(BTConnectedThread != null)
			{
				BTConnectedThread.cancel();
                BTConnectedThread.interrupt();
				BTConnectedThread = null;
				connectedThreadHandler.removeMessages(RECEIVE_MESSAGE);
				connectedThreadHandler.removeMessages(SEND_MESSAGE);
				connectedThreadHandler.removeMessages(MESSAGE_ERROR);
			}
		}
		
		// Only interrupts the decode thread. Its work already ran in its constructor, so nothing
		// is cancelled here beyond dropping the reference.
		if(rgb_decode_thread != null)
		{
			if((rgb_decode_thread.isAlive() == true)||(rgb_decode_thread.isDaemon() == true)){
				rgb_decode_thread.interrupt();
				rgb_decode_thread = null;
			}
		}
		updateLoggingStatuses("release res("+System.currentTimeMillis()+")");
	}

    // Draws a single line, cut with an ellipsis when it is wider than the layout's clip bounds
	public class EllipsizeLineSpan extends ReplacementSpan implements LineBackgroundSpan{
		int layoutLeft = 0;
		int layoutRight = 0;

		/**
		 * Drawing of the line background happens before draw(), so this records the clip bounds
		 * used as the usable width. Until it has run once, both bounds are 0 and getSize returns
		 * 0.
		 */
		@Override
		public void drawBackground(Canvas canvas, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) 
		{
			Rect clipRect = new Rect();
			canvas.getClipBounds(clipRect);
			layoutLeft = clipRect.left;
			layoutRight = clipRect.right;
		}


		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			return layoutRight - layoutLeft;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
			// The text is drawn whole when its rounded-up width fits left of layoutRight. For
			// example, x=10, width 79.2 rounds up to 80, and 90 < 100 fits. Otherwise as many
			// characters as fit before room for the ellipsis are drawn, then the ellipsis right
			// after them.
			float wid = paint.measureText(text, start, end);
			if ((int)Math.ceil(wid)+x<layoutRight) {
				canvas.drawText(text, start, end, x, y, paint);
			} else {
				float ellipsiswid = paint.measureText("\u2026");
				int i = start + paint.breakText(text, start, end, true, layoutRight-x-ellipsiswid, null);
				canvas.drawText(text, start, i, x, y, paint);
				canvas.drawText("\u2026", paint.measureText(text, start, i) + x, y, paint);
			}
		}

	}

    class connectThreadHandlercallback implements Handler.Callback {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) 
				{
				/*************************** Bluetooth connection messages ****************************/
				case CONNECTED_MESSAGE: // device connected
					setDeviceStatusText(1);
					IxvoTraConnected=2;
					BTDeviceConnected = msg.getData().getString("connected_device_name");
					BTDeviceConnectedAddress = msg.getData().getString("connected_device_address");
					D.showlog("connected: "+ BTDeviceConnected);
					
					// A new watchdog is started on each connect. It posts message 7 to
					// btdevTimeoutHandler when a local device's status goes stale.
					btdevStatusRTh = new btdevStatusResetThread(BTDEV_STATUS_CLEAR_REFRESH_MS, BTDEV_STATUS_CLEAR_TIMEOUT_MS, btdevTimeoutHandler);
					btdevStatusRTh.start();
					
					// Activity type 4 always asks for a session name, whatever mode is set, and
					// skips the simple measurement reset.
					if (currentSelectedActivity.getActivityType() == 4)
					{
						setSessionNameDialog();
						break;
					}
					
					if (functionalMode == 2)
					{
						if (!simpleMeasurementMode)
						{
							setSessionNameDialog();
							break;
						}
						// simple measurement: reset the timing view
						stopGeneralTimer();
						simpleSortedNamesText.scrollTo(0, 0);
						simpleSortedTimesText.scrollTo(0, 0);
						// Incoming results are frozen while the view is reset, so stale results do
						// not land in the cleared lists.
						freezeReceptionOfResults(true);
						if (deviceIDFilterList != null)
						{
							deviceIDFilterList.clear();
						}
						changeResultText("00 : 00 : 00");
						freeRunningTimerResult = 0;
						changeTriggerStatusText(false);
						changeSubResultText("");
						sortedNamesString = "";
						sortedTimesString = "";
						changeSortedText(sortedNamesString, sortedTimesString);
					}
					break;

				case CONNECTION_ERROR: // connection error
					// With no preset target device, each error moves on to the next paired device.
					// connRetryCnt is 1-based, so device connRetryCnt-1 is used. The attempts stop
					// after every paired device has been tried once.
					if(TargetBTDeviceString.equals("None")) // if no predefined device retry next one on the list, loop until enabled one is detected (or none)
					{
						if (connRetryCnt < pairedBTDevices.size())
						{
							connRetryCnt++;
							makeToast(String.valueOf(msg.getData().getString("conn_error_key"))+" Retry: "+connRetryCnt);
							
							// The old connect thread is cancelled before BTConnect() starts a new
							// one, so two attempts never run at once.
							if (null != BTConnectThread) //condition to cancel connect threads in preparation for reconnect
							{	
								if (BTConnectThread.isAlive() || BTConnectThread.isDaemon())
								{
									BTConnectThread.cancel();
								}
							}
							
							if(TargetBTDeviceString.equals("None")) // select next BTDevice from list
							{
								BTDevice = pairedBTDevices.get(connRetryCnt-1);
							}
							
							try 
							{
								BTConnect();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
						}
						
						else 
						{ 
							updateLoggingStatuses("connection_error("+System.currentTimeMillis()+")");
							writeCurrentStatesToLogFile();
							makeToast("Please reset the BeamTranier and try again");
						}
					}
					else
					{
						// A preset target is retried on the same BTDevice, at most 3 times.
						if (connRetryCnt < MAX_CONN_RETRIES) /// 3 is limit for attempts
						{
							connRetryCnt++;
							makeToast(String.valueOf(msg.getData().getString("conn_error_key"))+" Retry: "+connRetryCnt);
							
							if (null != BTConnectThread) //condition to cancel connect threads in preparation for reconnect
							{	
								if (BTConnectThread.isAlive() || BTConnectThread.isDaemon())
								{
									BTConnectThread.cancel();
								}
							}
							
							try 
							{
								BTConnect();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
						}
						else
						{
							makeToast("Please reset the BeamTranier and try again");
						}
					}
					break;
					}
				return true;
			}
		}

    /**
	 * Polls devStatusList every millisSleep ms. A stale local device sends one timeout message per
	 * pass, so the message can repeat every refresh until the handler clears the list. Remote
	 * devices are only marked offline.
	 */
	private class btdevStatusResetThread extends Thread
	{
		private long millisSleep = 0;
		private long maxDelay = 0;
		private Handler mHandler;
		private boolean enabled = true;
		private long currTime = 0;
		
		public btdevStatusResetThread(long millisRefresh, long millisMaxDelay, Handler threadHandler)
		{
			mHandler = threadHandler;
			
			millisSleep = millisRefresh;
			maxDelay =  millisMaxDelay;
		}
		
		public void run()
		{
			
			// Clears the list when the thread starts, so old timestamps cannot trip a timeout
			// right away.
			devStatusList.clear();
		
			while (true)
			{
				try 
				{
					Thread.sleep(millisSleep);
					
					if (enabled==true)
					{
						currTime = System.currentTimeMillis();
						
						for (int i = 0; i < devStatusList.size(); ++i) // check every status on list and reset if older than maxDelay
						{
							if (1 == devStatusList.get(i).isLocal())
							{
								if ((currTime-devStatusList.get(i).getTimestamp())>maxDelay)
								{
									Message msg = mHandler.obtainMessage(BTDEV_STATUS_TIMEOUT_MESSAGE); // bluetooth timeout
									mHandler.sendMessage(msg);
									break; // if timestamp exceeds maxDelay -> break the for-loop (one is enough)
								}
							}
							else
							{
								// Remote devices get four times the local timeout: 40 s with the
								// default 10 s.
								if ((currTime-devStatusList.get(i).getTimestamp())>maxDelay*4) // remote devices have larger timeout because of PING
								{
									devStatusList.get(i).setOnline(false);
								}
							}
						}
					}
					else
					{
						this.interrupt();
						break;
					}
				
				}
				catch(InterruptedException e){}
			}
		}
		
		public void releaseThread()
		{
		
			// Takes effect only after the current sleep ends, up to millisSleep ms later.
			enabled = false;
		}
	}

    class btdevTimeoutHandlercallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) 
			{
			/*************************** Bluetooth connection with at least one device time out **************************/	
			case BTDEV_STATUS_TIMEOUT_MESSAGE:

					updateLoggingStatuses("bt timeout ("+System.currentTimeMillis()+")");
					writeCurrentStatesToLogFile();
					setTimingViewBackup();
					
					// Device state is cleared before releaseResources() and the restart dialog.
					// The previous mode is kept in simpleMeasurementModePrev so the restart can
					// restore it.
					devStatusList.clear();
					Arrays.fill(deviceTopologySerials, "");
					/************** ask a dialog here whether to continue or not after disconnection ****/
					simpleMeasurementModePrev=simpleMeasurementMode;
					releaseResources();
					DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
					
					Bundle args = new Bundle();
					args.putString("btdevTimeout", "Bluetooth out of range!\n"+"Restart activity?" );
					// Not cancelable, so the user must choose whether to restart.
					nameChooseDialog.setCancelable(false);
					nameChooseDialog.setArguments(args);
					nameChooseDialog.show(MainActivity.this.getSupportFragmentManager(), "...");
				break;
			}
			return true;
		}
	}

    class bleepThreadHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) 
			{
			case BLEEP_SECOND_MESSAGE: // timer update
				bleepTimerText.setText(msg.getData().getString("time_string"));
				int time_int = msg.getData().getInt("time_int");
				int delay_audio=msg.getData().getInt("delay_audio");
				
				if (!useBleepLevelFile)
				{
					// Without a level file, a level lasts 60 timer units. Level 23 is the last
					// one; reaching 24 stops the test.
					if(time_int % 60 == 0) 
					{  
						bleepLevel++; 
						
						if(bleepLevel > 23) bleepTestStop();
						else 
						{
							if (0==delay_audio)
							{
								playSound(R.raw.three_beeps, false);
								playSound(R.raw.level_short, false);
								playSoundNumber(bleepLevel, false);
							}
							else
							{
								playSound(R.raw.three_beeps, true);
								playSound(R.raw.level_short, true);
								playSoundNumber(bleepLevel, true);
							}
						
							// Fixed speed table: 8.5 km/h at level 1, plus 0.5 per level. For
							// example, level 5 gives 8.5 + 4*0.5 = 10.5 km/h.
							float curSpeed = (float)((8.5)+((bleepLevel-1)*(0.5)));
						
							bleepLevelTextLarge.setText(Integer.toString(bleepLevel));
							bleepLapsTextLarge.setText(Integer.toString(bleepShuttle));
							bleepDistanceTextLarge.setText(Integer.toString(bleepDistance));
							bleepSpeedText.setText("Speed: " + curSpeed + " km/h" + beep_script_filename);
						
						
						}
					} 
				}
				break;
			case BLEEP_SHUTTLE_MESSAGE: // lap
				bleepShuttle++;
				
				if(!useBleepLevelFile)
				{
					bleepLapsTextLarge.setText(Integer.toString(bleepShuttle));
					// Without a level file, every shuttle counts as a fixed 20 distance units,
					// whatever bleepTestLapLength is.
					bleepDistance = bleepDistance+20;
				}
				else
				{
					// bleepLevel is 1-based, so the level file entry is bleepLevel-1. bleepLevel
					// must be between 1 and bleepLevelList.size() here, or get() throws.
					bleepLapsTextLarge.setText(bleepShuttle + "/" + bleepLevelList.get(bleepLevel-1).getLapsNum());
					// Distance is not added for a lap within 500 ms after a rest ends, so the lap
					// that closes the rest period is not counted twice (case 15 already added it).
					if(System.currentTimeMillis() > rest_off_time + 500) { bleepDistance = bleepDistance + bleepTestLapLength;}
				}
				bleepLevelTextLarge.setText(Integer.toString(bleepLevel));
				bleepDistanceTextLarge.setText(Integer.toString(bleepDistance));
				
			    playSound(R.raw.beep_1500_05, false);
				
				break;
			case BLEEP_LEVEL_MESSAGE: // level up
				bleepLevel++;
				bleepShuttle = 1;
				// Same 500 ms guard after the end of a rest as in the lap case: the level-up beep
				// right after a rest does not add another lap length.
				if(System.currentTimeMillis() > rest_off_time + 500) { bleepDistance = bleepDistance + bleepTestLapLength;}
				bleepDistanceTextLarge.setText(Integer.toString(bleepDistance));
				
				// Stops the test once the level passes the last entry of the level file. For a
				// 20-entry file, level 21 stops the test before get(20) could throw.
				if(bleepLevel > bleepLevelList.size()) 
				{
					bleepTestStop();
				}
				else
				{
					double level_speed = bleepLevelList.get(bleepLevel-1).getSpeed();
					
					bleepLevelTextLarge.setText(Integer.toString(bleepLevel));
					bleepLapsTextLarge.setText(bleepShuttle + "/" + bleepLevelList.get(bleepLevel-1).getLapsNum());
					bleepSpeedText.setText("Speed: " + level_speed + " km/h" + beep_script_filename);
					
			       
					playSound(R.raw.three_beeps, false);
					
			    	playSound(R.raw.level_short, false);
					 
					playSoundNumber(bleepLevel, false);
					
				}
				break;
				
			case BLEEP_REST_ON_MESSAGE: // start of rest
				bleepDistance = bleepDistance + bleepTestLapLength;
				bleepDistanceTextLarge.setText(Integer.toString(bleepDistance));
			
				playSound(R.raw.three_beeps, false);
				
				 
				playSound(R.raw.rest_short, false);
					 
	
				// The rest time is truncated to whole seconds before it is announced.
				int res_sec_id = (int) bleepLevelList.get(bleepLevel-1).getRestTime();
					// Only rest times from 1 to 23 are announced, which is presumably the range
					// playSoundNumber can voice. Other values just play the rest cue.
					if(res_sec_id < 24 && res_sec_id > 0)
					{	  
						playSoundNumber(res_sec_id, false);
						 
						playSound(R.raw.seconds_short, false);
					}
				bleepTimerText.setTextColor(bt_green);
				String timer_str = bleepTimerText.getText().toString();
				bleepTimerText.setText(timer_str + " [REST]");
				break;
					
			case BLEEP_REST_OFF_MESSAGE: // end of rest
				rest_off_time = System.currentTimeMillis();
				bleepTimerText.setTextColor(bt_yellow);
				String timer_str_rest = bleepTimerText.getText().toString();
				// Removes the " [REST]" suffix that case 15 appends, cutting at the space before
				// "[". If no "[" is present, indexOf gives -1 and substring(0,-2) throws, so a 16
				// must only follow a 15.
				bleepTimerText.setText(timer_str_rest.substring(0,timer_str_rest.indexOf("[")-1));
				break;

				}
	 	return true;
		}
	}

    class camThreadHandlercallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) 
			{
			case RGB_DECODED_MESSAGE: // camera data available
				if(cameraTimerIntMode)
				{
					bitmap = Bitmap.createBitmap(argb8888_1, previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
					bitmap_rotated = RotateBitmap(bitmap, 90.0f);	
					
					if(!lightSourceCheck)
					{
						if(getLightSourceCoords()) 
						{
							DBAfillGlobalRunnersListFromDB(); 
							makeToast("Light source found!");
							lightSourceCorrect = true;
							currentTime = System.currentTimeMillis(); /// used for delay of switching on pixel recognition
						}
						else 
						{
							makeToast("Light source not found, please retry!");
							lightSourceCorrect = false;
						}
						
						lightSourceCheck = true;
					}
					
					if(lightSourceCorrect) 
					{
						// show the frames
						showLightSourceFrame(lightCoordsAndSize[0], lightCoordsAndSize[1], lightCoordsAndSize[2], lightCoordsAndSize[3]);
						
						if(isBitmapInterruptedByLightSource(lightCoordsAndSize[0], lightCoordsAndSize[1], lightCoordsAndSize[2]))
						{   
							// A beam break within 2 s of finding the light source is ignored, so
							// the setup itself does not start buffering.
							if(System.currentTimeMillis()>= (currentTime+2000)) // start buffering only if 2 seconds have passed
							{
								startCameraBuffering();
							}
						}
					}
				}
				break;
			}
			return true;
		}
	}

    public class mainUIWatchdogThread extends Thread {
		private long timeout = 0;
		private boolean enabled = true;
		private int watchdog_cnt_prev = 0;
		private Handler mHandler;
		private String time_date = "";
		
		/**
		 * timeout is passed straight to sleep(), so it is in milliseconds despite the parameter
		 * name.
		 */
		public mainUIWatchdogThread(long timeout_s,Handler threadHandler) {
			mHandler = threadHandler;
			this.timeout = timeout_s;
		}

		@Override
		public void run() {
			
			try {
				Bundle bundle = new Bundle();
				// Each period posts a tick and then sleeps. If the UI thread is blocked, the
				// counter stops increasing and the next comparison raises the error message.
				while(enabled) {
					// 9: watchdog tick
					Message msg = mHandler.obtainMessage(UI_WATCHDOG_INCREMENT);
					mHandler.sendMessage(msg);
					sleep(timeout);
					
					// the UI thread did not process any tick during the last period
					if((g_UIWatchdogCounter <= watchdog_cnt_prev) && (0 != watchdog_cnt_prev)) {
						bundle.clear();
						time_date = DateFormat.getDateTimeInstance().format(new Date());
						// 10: watchdog error
						msg = mHandler.obtainMessage(UI_WATCHDOG_ERROR);
						bundle.putString("timestamp", time_date);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
					watchdog_cnt_prev = g_UIWatchdogCounter;
				}					
			}
			catch (Exception e) {
				Log.e(LogTag, "UI WATCHDOG EXCEPTION OCCURED 0!!!");
				e.printStackTrace();
			}
		    Thread.currentThread().interrupt();
		}
		
		public void stopWatchdog() {
		   enabled = false;	
		}
	}

    class mainUIWatchdogHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case UI_WATCHDOG_INCREMENT:
				// This count is read without synchronisation from mainUIWatchdogThread. The UI
				// thread is the only writer.
				g_UIWatchdogCounter++;
				break;
			case UI_WATCHDOG_ERROR:
				try {						
					if(msg.getData().containsKey("timestamp")) {
						appendSystemLog("error_log.txt", msg.getData().getString("timestamp").concat(" --> ").concat("UI watchdog error"));
					}	
				} catch (Exception e) {
					Log.e(LogTag, "UI WATCHDOG EXCEPTION OCCURED 1!!!");
					e.printStackTrace();
				}
				break;
			}
			return true;
		}		
	}

    class connectedThreadHandlercallback implements Handler.Callback {
	@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

				// bluetooth packet received
				case RECEIVE_MESSAGE:
					// Packets are dropped until the view state reaches 1.
					// packetReceptionInProgress stops reentrant handling while a packet is being
					// processed.
					if(activityViewState >= 1) {
						if(!packetReceptionInProgress) {

							packetReceptionInProgress = true;

							if(gs_btReceiveLoggingEnabled) {
								try {
									String time_date = DateFormat.getDateTimeInstance().format(new Date());
									updateBTPacketBuffer(time_date.concat(" --> ").concat("id: ").concat(String.valueOf(msg.getData().getString("packet_id"))).concat(", torso: ").concat(String.valueOf(msg.getData().getInt("packet_torso_offs")))
											   .concat(", slot: ").concat(String.valueOf(msg.getData().getInt("packet_slot_num"))).concat(", tcode: ").concat(String.valueOf(msg.getData().getInt("packet_tcode"))).concat(", time: ").concat(String.valueOf(msg.getData().getInt("packet_time"))));
									appendSystemLog("bt_rec_log.txt", time_date.concat(" --> ").concat("id: ").concat(String.valueOf(msg.getData().getString("packet_id"))).concat(", torso: ").concat(String.valueOf(msg.getData().getInt("packet_torso_offs")))
											  .concat(", slot: ").concat(String.valueOf(msg.getData().getInt("packet_slot_num"))).concat(", tcode: ").concat(String.valueOf(msg.getData().getInt("packet_tcode"))).concat(", time: ").concat(String.valueOf(msg.getData().getInt("packet_time"))));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// tcode bit 0: trigger time, bit 1: local unit, bit 2: device status
							int tcode = msg.getData().getInt("packet_tcode");

							String id;
							long currTime;
							boolean idFound;

							if (AthleticMode) {
								if(1 == btTimingViewPageNum) {
									if (((tcode & 0x01) > 0) && !freezeReceptionOfResults) {
										id = msg.getData().getString("packet_id");

										// ignore repeated packets of the same device within the ignore window
										idFound = false;
										currTime = System.currentTimeMillis();
										for (int i = 0; i < deviceIDFilterList.size(); i++) {
											if (deviceIDFilterList.get(i).getID().contains(id)) {
												idFound = true;
												if (currTime - deviceIDFilterList.get(i).getTime() < SAME_PACKET_IGNORE_WINDOW_MS) {
													deviceIDFilterList.get(i).setTime(currTime);
													// Every early return must clear this flag itself,
													// because the reset at the end of handleMessage is
													// skipped.
													packetReceptionInProgress = false;
													return true;
												} else {
													deviceIDFilterList.get(i).setTime(currTime);
													break;
												}
											}
										}

										if (!idFound) {
											deviceIDFilterList.add(new DeviceIDFilterOption(id, currTime));
										}

										int torso_offs = msg.getData().getInt("packet_torso_offs");
										// Bit 1 of tcode is shifted down to 0 or 1. A packet from
										// the local unit always uses slot 0, whatever slot number
										// it carries.
										int is_local_unit = (tcode & 0x02) >> 1;
										int slot_num;
										if (1 == is_local_unit) {
											slot_num = 0;
										} else {
											slot_num = msg.getData().getInt("packet_slot_num");
										}
										int time = msg.getData().getInt("packet_time");
										// Slot and torso corrections are rounded to whole raw
										// units. Slot 3 gives round(3 * 16.384) = 49, and torso
										// offset 10 gives round(10 * 0.612) = 6.
										int slot_subtr = Math.round(slot_num * 16.384F);
										int torso_subtr = Math.round(torso_offs * 0.612F);

										// Serial 0 latches the start time only while no start is
										// pending (freeRunningTimerResult is 0). A second trigger
										// from serial 0 before serial 1 reports is not latched
										// again. A raw time of exactly 0 cannot be told apart from
										// "no start pending".
										if ((deviceTopologySerials[0].equals(id)) && (freeRunningTimerResult == 0)) {
											freeRunningTimerResult = time;

											if (!cameraTimerEnabled) {
												cameraInterruptTime = System.currentTimeMillis();
												cameraTimerEnabled = true;
												makeToast("Timer enabled");
											} else {
												makeToast("Timer already enabled");
											}

										} else if ((deviceTopologySerials[1].equals(id)) && (freeRunningTimerResult != 0)) {

											// the device timer wraps around at 2^24
											if (time > freeRunningTimerResult)
												receivedResult = integerTimeToString((time - freeRunningTimerResult - slot_subtr + torso_subtr) / 10);
											else
												receivedResult = integerTimeToString((((int) (java.lang.Math.pow(2, 24)) - freeRunningTimerResult + time - slot_subtr + torso_subtr)) / 10);

											if (cameraTimerEnabled) {
												changeNameResultText(receivedResult);
												changeResultText(receivedResult);
												makeToast("Recording, please wait...");
												AthResultReceived = true;
												stopRecording = false;
												freezeReceptionOfResults(true);
											} else {
												makeToast("Timer on device not started from 00:00:00 !");
											}
											// Clearing the latched start here, even when the
											// camera timer was off, lets the next serial-0 trigger
											// start a new run.
											freeRunningTimerResult = 0;
										}
										else if ((deviceTopologySerials[0].equals(id)) || (deviceTopologySerials[1].equals(id))) {
											makeToast("Trigger expected on other device!");
										}

									} else if ((tcode & 0x04) > 0) {
										updateDevStatusFromPacketData(msg.getData());
										checkBTDevicesReady(true);
									}

								} else if(2 == btTimingViewPageNum || 3 == btTimingViewPageNum) {
									// On the status and setup pages, a packet that also has the
									// trigger bit set is not treated as a status update here. Only
									// the non-athletic branch below accepts it.
									if (((tcode & 0x01) == 0) && ((tcode & 0x04) > 0)) {
										updateDevStatusFromPacketData(msg.getData());
										checkBTDevicesReady(false);
										if(activityViewState >= 1) {
											if(2 == btTimingViewPageNum) {
												showDeviceStatuses();
											}
											else if(3 == btTimingViewPageNum) {
												updateSetupViewLists();
											}
										}								
									}								
								}
							} else {										
								if(1 == btTimingViewPageNum) {

									if (((tcode & 0x01) > 0) && !freezeReceptionOfResults) {
										id = msg.getData().getString("packet_id");

										idFound = false;
										currTime = System.currentTimeMillis();
										// In demo mode the duplicate filter is skipped. idFound
										// stays false, so every trigger appends another entry to
										// deviceIDFilterList.
										if (!demoModeActive) {
											for (int i = 0; i < deviceIDFilterList.size(); i++) {
												if (deviceIDFilterList.get(i).getID().contains(id)) {
													idFound = true;
													if (currTime - deviceIDFilterList.get(i).getTime() < SAME_PACKET_IGNORE_WINDOW_MS) {
														deviceIDFilterList.get(i).setTime(currTime);
														packetReceptionInProgress = false;
														return true;
													} else {
														deviceIDFilterList.get(i).setTime(currTime);
														break;
													}
												}
											}
										}

										if (!idFound) {
											deviceIDFilterList.add(new DeviceIDFilterOption(id, currTime));
										}
										// Further results are frozen before the result is shown,
										// so a second trigger arriving later is dropped by the
										// freezeReceptionOfResults check.
										freezeReceptionOfResults(true);

										int torso_offs = msg.getData().getInt("packet_torso_offs");
										int is_local_unit = (tcode & 0x02) >> 1;
										int slot_num;
										if (1 == is_local_unit) {
											slot_num = 0;
										} else {
											slot_num = msg.getData().getInt("packet_slot_num");
										}
										int time = msg.getData().getInt("packet_time");
										int slot_subtr = Math.round(slot_num * 16.384F);
										int torso_subtr = Math.round(torso_offs * 0.612F);
										// With torso detection on, the torso correction shrinks
										// the slot subtraction. Slot 3 and torso 10 give 49 - 6 =
										// 43.
										if (currentSelectedActivity.isTorsoDetectionEnabled()) {
											showResultsAfterTrigger(time, slot_subtr - torso_subtr, id);
										} else {
											showResultsAfterTrigger(time, slot_subtr, id);
										}
									} else if ((tcode & 0x04) > 0) {
										updateDevStatusFromPacketData(msg.getData());
										checkBTDevicesReady(true);
									}

								} else if(2 == btTimingViewPageNum || 3 == btTimingViewPageNum) {
									if ((tcode & 0x04) > 0) {
										updateDevStatusFromPacketData(msg.getData());
										checkBTDevicesReady(false);
										if(activityViewState >= 1) {
											if(2 == btTimingViewPageNum) {
												showDeviceStatuses();
											}
											else if(3 == btTimingViewPageNum) {

												updateSetupViewLists();
											}
										}								
									}								
								}
							}															
						}													
					}
					break;
					
			// bluetooth error
			case MESSAGE_ERROR:
				try {
					String time_date = DateFormat.getDateTimeInstance().format(new Date());
					
						// For error codes 4 and above, except 6, only the lost byte count is
						// logged. All other codes log the full packet fields and the hex dump.
						if(msg.getData().getInt("error_code") >= 4 && 6 != msg.getData().getInt("error_code")) {
							appendSystemLog("error_log.txt", time_date.concat(" --> ").concat("error_code: ").concat(String.valueOf(msg.getData().getInt("error_code"))).concat("lost_bytes_cnt: ").concat(String.valueOf(msg.getData().getInt("lost_bytes_num"))));
						}
						else {
							appendSystemLog("error_log.txt", time_date.concat(" --> ").concat("error_code: ").concat(String.valueOf(msg.getData().getInt("error_code"))).concat("id: ").concat(String.valueOf(msg.getData().getString("packet_id")))
									 .concat(", torso: ").concat(String.valueOf(msg.getData().getInt("packet_torso_offs"))).concat(", slot: ").concat(String.valueOf(msg.getData().getInt("packet_slot_num"))).concat(", tcode: ").concat(String.valueOf(msg.getData().getInt("packet_tcode")))
									 .concat(", time: ").concat(String.valueOf(msg.getData().getInt("packet_time"))).concat("\n").concat(String.valueOf(msg.getData().getString("packet_string_hex"))).concat(", ").concat(String.valueOf(msg.getData().getString("packet_string_prev")))
									 .concat(", ").concat(String.valueOf(msg.getData().getInt("packet_byte_cnt"))).concat(", ").concat(String.valueOf(msg.getData().getInt("rest_byte_cnt"))).concat(", ").concat(String.valueOf(msg.getData().getInt("received_bytes_num"))));
						}
					
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			}
			// Reached for every message type, including ones that were dropped or not handled.
			packetReceptionInProgress = false;
			return true;
		}
	}

    class micThreadHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			// microphone buffer received
			case MIC_BUFFER_MESSAGE:
				timeOfLastMicBufferReceived = msg.getData().getLong("buf_time");
				break;
			}
			return true;
		}
	}

    class timerHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {			
			switch(msg.what) {
			// timer time change
			case TIMER_MESSAGE:
				try {
					if(msg.getData().containsKey("result_time")){
						// While a Bluetooth packet (what 2) is queued, timer ticks are not drawn,
						// so a pending result is not overwritten by the running time.
						if(!connectedThreadHandler.hasMessages(2)) {
							if(generalTimerEnabled && !appStopped) {									
								String res = msg.getData().getString("result_time");
								// This check only marks the overflow flag and the text is still
								// shown. It needs both fields at their limits: "279:36" and
								// "280:40" set it, but "280:10" does not, because the second field
								// is under 36.
								if(Integer.parseInt(res.split(":")[0].replaceAll(" ", "")) >= 279 &&
								   Integer.parseInt(res.split(":")[1].replaceAll(" ", "")) >= 36) {
									resultTimeOverMaxValue = true;
								}
								changeResultText(res);
							}
							else if(recoveryTimerEnabled && !appStopped) {

										if (!simpleMeasurementMode) {

											if(2 == btDevStatusState) {
												if(!freezeReceptionOfResults) {
													changeRecoveryResultText(msg.getData().getLong("result_time"));
												}
											}
										}
								}
							} 
					}
				} catch (Exception e) {
					Log.e(LogTag, "TIMER EXCEPTION OCCURED!!!");
					e.printStackTrace();
					String time_date = DateFormat.getDateTimeInstance().format(new Date());	
					appendSystemLog("error_log.txt", time_date.concat(" --> ").concat("TIMER EXCEPTION!\n").concat(Log.getStackTraceString(e)));
				}
				break;				
			}
			return true;
		}		
	}

    public class timerThread extends Thread {
		   private long startingTime = 0;
		   private long time_long = 0;
		   private String time_string = "";
   		   private boolean enabled = true;
		   private long sleep_time = 100;
		   private Handler mHandler;
		   
		   public timerThread(long init_time,Handler threadHandler) {
			   startingTime = init_time;
			   mHandler = threadHandler;
				// ICE_CREAM_SANDWICH and later refresh every 20 ms, older versions every 100 ms.
				// The recovery timer always uses ten times that period.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					sleep_time = 20;
				}
				else {
					sleep_time = 100;
				}
		   }

	    	@Override
	    	public void run() {
	    		// on an exception the timer loop is started again
	    		while(true) {
	    			try {
	    				// When neither timer is enabled, nothing sleeps and this loop spins until
	    				// one is enabled or destroyTimer() is called.
	    				while(true) {
	    					if(generalTimerEnabled) {
	    						// Elapsed milliseconds are divided by 10 and cast to int before
	    						// formatting, so the result is in hundredths of a second.
	    						time_string = integerTimeToString((int)((System.currentTimeMillis() - startingTime)/10));
	    						Bundle bundle = new Bundle();
	    						bundle.putString("result_time",time_string);
	    						Message msg = mHandler.obtainMessage(TIMER_MESSAGE);
	    						msg.setData(bundle);
			    				mHandler.sendMessage(msg);
			    				sleep(sleep_time);
	    					}
	    					else if(recoveryTimerEnabled) {
	    						time_long = System.currentTimeMillis();
	    						Bundle bundle = new Bundle();
	    						bundle.putLong("result_time", time_long);
	    						Message msg = mHandler.obtainMessage(TIMER_MESSAGE);
	    						msg.setData(bundle);
	    						mHandler.sendMessage(msg);
	    						sleep(sleep_time*10);
	    					}
	    					if(!enabled) break;
            	    	}	 
	    				Thread.currentThread().interrupt();
	    				return;
	    			}
	        		catch (Exception e) {
	        			Log.e(LogTag, "TIMER EXCEPTION 1 OCCURED!!!");
						e.printStackTrace();
	        		}
	    		}
	        }
	         
	        /**
	         * Resetting moves the start to now, so the general timer then counts from zero.
	         */
	        public void reset() {
	        	startingTime = System.currentTimeMillis();
	        }
	        
	        public void destroyTimer() {
	        	enabled = false;
	        }
	}

}
