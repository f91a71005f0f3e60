package com.ixvotra;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen of the app. It receives callbacks from list adapters, sensors, camera preview, media
 * playback, gestures, dialogs and the Bluetooth connect thread, so all of these arrive on this one
 * object.
 */
public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback, SensorEventListener ,Camera.PreviewCallback, ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep, MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback
{
	//marker value for points that are not set
	private static int DUMMY_INT=5000;
	
	private final boolean ENABLE_DEBUG_TOASTS=false;
	private final boolean USE_TRACE_DEBUG=false;
	
	
	private TextView WorkspaceText=null;
	private TextView simpleDeviceIDText=null;
	private TextView simpleNamesText=null;
	private TextView simpleResultText=null;
	private TextView simpleSortedNamesText=null;
	private TextView simpleSortedTimesText=null;
	private Button buttonTextViewSkip=null;
	private Button buttonTextViewSelect=null;
	private Button simpleNewSessionButton=null;
	private Button simpleRepeatLastButton=null;
	private Button simpleViewResultsButton=null;
	private TextView simpleDeviceStatusText=null;
	
	private TextView simpleSpeedText=null;
	private Button trigger1Button=null;
	private Button trigger2Button=null;
	private ListView devStatusListView=null;
	private Spinner setupNickSpinner=null;
	private EditText setupNickEdit=null;
	private Spinner setupNxSpinner=null;
	private Button changeActiveBt=null;
	private TextView btActiveTextView=null;
	private EditText statusNickEdit=null;
	private TextView statusNickLabel=null;
	private Button statusNickAssignButton=null;
	private Spinner statusNickSpinner=null;
	
	
	//BT Settings View
	private ListView btSettingsDevicesList=null;
	private TextView btSettingsSelectedText=null;
	private Button btSettingsButton=null;
	
	private TextView timerViewText=null;
	
	//GLOBAL PARAMETERS
	private boolean gs_btReceiveLoggingEnabled=false;//BLUETOOTH RECEIVE LOGGING ENABLE FLAG
	private boolean gs_saveTimesIn1_100s=true;//TIME RECORDS IN 1/100 
	private boolean gs_beepOnDeviceTrigger=false; //is beep on any device trigger detected needed
	//ACTIVITY SPECIFIC PARAMETERS
	private boolean activityTypeSprint40=false;//TYPE OF ACTIVITY: SPRINT 20m or SPRINT 40m
	private boolean activityShowTimeSinceLastAttempt=false;//SHOW TIME SINCE PREVIOUS ATTEMPT STARTED ON LEFT FROM TIME FOR THE CURRENT ATTEMPT
	private boolean activityEnableTorsoDetection=true;//ENABLE TORSO DETECTION
	
	//BLUETOOTH RELATED PARAMETERS
	private bluetoothConnectThread BTConnectThread=null;
	private backPressExitTimeoutThread exitTimeout=null;
	private btdevStatusResetThread btdevStatusRTh=null;
	private mainUIWatchdogThread UIWatchdog=null;
	private timerThread timerThr=null;
	private timerThread recoveryTimerThread=null;
	private ArrayList<BluetoothDevice> btDeviceList=new ArrayList<BluetoothDevice>();
	private List<String> singleRunnerTimes=new ArrayList<String>();//TIME COLLECTED ON SINGLE RUNNER'S RUN
	private List<devStatusListOption> devStatusList=new ArrayList<devStatusListOption>(); //DEVICE STATUSLIST
	private List<DeviceIDFilterOption> deviceIDFilterList=new ArrayList<DeviceIDFilterOption>();//FILTER FOR DETECTED DEVICES
	final Context context=this;
	/**
	 * Upper bound on devices in a topology; deviceTopologySerials is sized from it.
	 */
	private final int MAX_DEVICE_COUNT=12;
	private BluetoothAdapter mBluetoothAdapter=null;
	/**
	 * "None" stands for no Bluetooth device connected; the address uses the same marker.
	 */
	private String BTDeviceConnected="None";
	private String BTDeviceConnectedAddress="None";
	private boolean disableReceptionOfPackets=true;
	private boolean connectToFirstBTDeviceInRange=false;
	private boolean packetReceptionInProgress=false;
	private int IxvoTraConnected=0;
	private int btDevStatusState=0;
	private int connRetryCnt=0;
	/**
	 * One serial slot per possible device, indexed by position in the topology.
	 */
	private String [] deviceTopologySerials= new String[MAX_DEVICE_COUNT];
	private boolean isDualSprintMode=false;
	private boolean firstDualSprintFinished=false;
	private boolean simpleMeasurementMode=false;
	private boolean simpleMeasurementModePrev=false;
	private boolean generalTimerEnabled=false;
	private boolean recoveryTimerEnabled=false;
	private boolean freezeReceptionOfResults=false;
	private int selectedNickIndex=0;
	private int freeRunningTimerResult=0;
	private int globalRunnersListIndex=0;
	private String receivedResult="";
	private String sortedNamesString="";
	private String sortedTimesString="";
	private boolean notFirstSession=false;
	/**
	 * 255 means no project type has been chosen yet.
	 */
	private int currentProjectType=255;
	
	//Misc
	private boolean timerViewActive=false;
	private boolean resultsViewActive=false;
	private boolean viewResultsFromSimpleButton=false;
	private boolean bluetoothSettingsViewActive=false;
	private int layoutId=0;
	private int activityViewState=0;
	private int btTimingViewPageNum=1;
	/**
	 * Page data for the Bluetooth timing view, 13 fields.
	 */
	private String[] btTimingViewData=new String[13];
	private String[] activityCreationViewData=new String[5];
	private DisplayMetrics metrics=null;
	private MediaPlayer mediaPlayer=null;
	private Point ScreenSize=new Point();
	private boolean appStopped=false;
	private boolean prohibitAnyUIUpdates=false;
	private boolean blockNickEditOnTextChanged=false;
	private boolean blockDeviceSelectionChanged=false;
	private boolean audioFilePlaying=false;
	private boolean resetButtonFrozen=false;
	private int activation_type=0;
	private int functionalMode=0;
	private int g_UIWatchdogCounter=0;
	private int pending_audio_cnt=0;
	/**
	 * Up to 10 queued audio resource ids, with pending_audio_cnt as the fill count.
	 */
	private int[] pending_audio_files=new int[10];
	
	
	private String actExpireDateString="";
	private String user_login_string="";
	public classDirAndFilePaths dirFilePaths=new classDirAndFilePaths();
	private boolean functionalModeSimpleTeamEmpty=false;
	private boolean beepTestAndPhotoFinishTeamEnabled=true;
	private boolean showTimeSinceLastAttempt=false;
	private String passFailCountString="";
	private ArrayList<String> activityCreationImagePaths=new ArrayList<String>();
	private String activityCreationImagePath="";
	private Handler demoModeHandler=null;
	private boolean demoModeActive=false;
	private boolean deviceFromSimple=false;
	double spinner1Time=0.0;
	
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

}
