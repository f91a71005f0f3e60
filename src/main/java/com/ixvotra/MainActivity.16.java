package com.ixvotra;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback, SensorEventListener, Camera.PreviewCallback,
															  ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep, MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener,
															  GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback {
	
	//Project types, passed to the file chooser
	public final static String[] project_types = new String[] {"single timing gate", "dual timing gate", "drills"};
	public final static String[] drills = new String[] {"single gate shuffle", "dual gate shuffle"};
    
    //Bluetooth
	private ArrayList<BluetoothDevice> btDeviceList;	// a list (array) for found bluetooth devices
    final Context context;								//Context, to be used for alerts, creating ProgressDialog and in some other occasions
    
    //UI related
	private ListView btSettingsDevicesList;
	
	private TextView timerViewText;	
	
	private TextView simpleResultText;
    private TextView simpleNamesText;
    private TextView simpleSpeedText;
	private TextView simpleDeviceStatusText; 
	private TextView simpleSortedNamesText;
	private TextView simpleSortedTimesText;
	private TextView athleticTimer;
	private Button   simpleNewSessionButton;
	private Button   simpleRepeatLastButton;	
	private ProgressBar progressBar;
	//Buttons
	private Button   buttonTextViewSkip;
	private Button   buttonTextViewSelect;
    
	private String BTDeviceConnected;
	public static String TargetBTDeviceString = "None";
	public static String TargetBTDeviceAddress = "";
	
	private BluetoothDevice BTDevice;
	
	private boolean simpleMeasurementMode;				//Is true when the MainActivity Timer is in Simple timing mode, f.ex. for Athletics.
	
	private List<DeviceIDFilterOption> deviceIDFilterList;
	private boolean deviceFromSimple;
	private BluetoothAdapter mBluetoothAdapter;			//bluetooth adapter
	private boolean btActiveDeviceFound;

    //Results
	private boolean freezeReceptionOfResults;
	private boolean startButtonActive;
	private String receivedResult;
	private boolean timerViewActive;												        //View type flags
	private boolean bluetoothSettingsViewActive;
	public static boolean BLUETOOTH_AUTO_CONNECT = false;
	private int btTimingViewPageNum;
	private String[] btTimingViewData;												        //Backup data of timing, fetched from timing view
	//-------------------------//
	private int freeRunningTimerResult;
	private int globalRunnersListIndex;
	private int currentExpectedDeviceTrigger;
	
	private List<String> singleRunnerTimes;
	public static List<TimesListOption> globalRunnersList = new ArrayList<TimesListOption>();	//The list of global runners
	private String sortedNamesString;
	private String sortedTimesString;
	private boolean notFirstSession;
	private ActivityParams currentSelectedActivity;
	private boolean prohibitAnyUIUpdates;
	//Audio
	private MediaPlayer mediaPlayer;
	private boolean audioFilePlaying;
	private int activation_type;
	//Functional mode variables
	private int functionalMode;
	//Audio related
	private int pending_audio_cnt;
	private int[] pending_audio_files;
	//act related	
	private String actExpireDateString;				
	private String user_login_string;
	private static int PIC_BUFF_ADVANCE = 3; 
	private static int DUMMY_INT = 5000;	
	private int demo_counter;
	private int demo_counter_1;
	private int image_refresh_cnt;
	private List<byte[]> pics_bytes;
	private long FrameTimes[];
	public classDirAndFilePaths dirFilePaths;							//Object storing Dir and Files paths 	
	private int previewHeight;
	private boolean AthleticMode;
	private int currentImageIndex;
	private boolean AthResultReceived;
	private int ImagesTakenCnt;
	private int[] selectedPoints;
	private int[] selectedPoints1;
	private int[] referenceOffset;				//0 - offset in ms, 1 - frame index 
	private boolean SeekBarModeImage;
	private int lastPicPointSelected;
	private boolean ignoreSeekBar;
	private boolean cameraTimerIntMode;
	private boolean cameraTimerEnabled;
	private boolean lightSourceCheck;	
	private boolean cameraBufferMode;
	private boolean noOperationOnPreview;
	private boolean timeReferenceSet;
	private int timeReferenceIndex;
	private boolean disableTimesEditing;
	private int photoFinishTriggerSource;
    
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
    	startActivityForResult(intent, 2);		
	}

}
