package com.ixvotra;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback, SensorEventListener, Camera.PreviewCallback,
        ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep, MediaPlayer.OnCompletionListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback{

 		public static int deviceScreenSize;
                public static String currentEventString="";
                public static String TargetBTDeviceString = "None";

    public static List<TimesListOption> globalRunnersList = new ArrayList<TimesListOption>();



	private static String LogTag="MAIN_ACT";
	private static int screenWidth = 0;

	private int layoutSizeMultiplier;

        private List<devStatusListOption> devStatusList;
        private int btDevStatusState;
        private boolean packetReceptionInProgress;
        private String[] deviceTopologySerials;

	private int functionalMode;

	DBsetupLayout setupLayout;
	private Spinner setupNickSpinner;
	private Spinner setupNxSpinner;
	private TextView btActiveTextView;
	private int activityViewState;
	private int btTimingViewPageNum;

	private DisplayMetrics metrics;
	private Point ScreenSize;
	private int screenWidthUniversal;

	private boolean simpleMeasurementMode;
	private boolean freezeReceptionOfResults;
	private int selectedNickIndex;
	private int globalRunnersListIndex;
	private boolean notFirstSession;
	private int currentProjectType;
	private boolean resultsViewActive;
	private boolean prohibitAnyUIUpdates;
	private boolean blockNickEditOnTextChanged;
	private boolean blockDeviceSelectionChanged;
	private boolean resetButtonFrozen;
	private boolean beepTestAndPhotoFinishTeamEnabled;
	private boolean demoModeActive;

        // Settings DB variables
        Spinner mainMenuSelectActivitySpinner;
        Spinner mainMenuSelectTeamSpinner;
        private boolean dbCreatingNewTeam;
        private boolean dbCreatingNewActivity;
        private boolean dbDevArrToDBDialogActive;
        private int dbSelectedTeamSpinnerIndex;
        private int dbSelectedActivitySpinnerIndex;
        private int dbSelectedDevArrSpinnerIndex;
	private int activityStatesNumber;

    private ActivityParams currentSelectedActivity;


    boolean returningToMeasurementView = false;
    private int currentExpectedDeviceTrigger;
    private boolean setupViewInEditMode;
    private boolean dbEditingTeam;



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
			deviceScreenSize = 4;
			layoutSizeMultiplier = 10;
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			deviceScreenSize = 3;
			layoutSizeMultiplier = 7;
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			deviceScreenSize = 2;
			layoutSizeMultiplier = 4;
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			deviceScreenSize = 1;
			layoutSizeMultiplier = 4;
		} else {
			deviceScreenSize = 1;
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




    private int IxvoTraConnected;
    private int connRetryCnt;

    private boolean photoFinishView;
    private boolean photoFinishViewBT;

	private boolean beepTestViewActive;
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

	ListView bleepNamesList;
        TextView bleepLevelTextLabel;
        TextView bleepRateTextLabel;
        TextView bleepLapTextLabel;
        EditText bleepLevelEditText;
        EditText bleepRateEditText;
        EditText bleepLapEditText;

        private String[] string_names_bleep_list;

	private int demo_counter;
	private int demo_counter_1;
        private int bleepStartState;
	private int bleepRunnerSpinnerPos;
	private int bleepTestsCnt;
	private int beepTestSelectedNameIndex;
    double spinner1Time;
    double spinner2Time;
	private boolean onTouchActive;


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

}
