package com.ixvotra;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback, SensorEventListener, Camera.PreviewCallback, ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep, MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback{
	
	/********************************************** Non Graphical Variables***************************/
	/*--------------------- Bluetooth device ----------------------*/
	private BluetoothDevice BTDevice;
	private String BTDeviceConnected; 
	private String BTDeviceConnectedAddress;
	private boolean simpleMeasurementMode;
	private boolean simpleMeasurementModePrev;
	private boolean freezeReceptionOfResults;
	private bluetoothConnectThread BTConnectThread;
	private int IxvoTraConnected;
	/*-------------------- Sorted results --------------------------*/
	private String sortedNamesString;
	private int freeRunningTimerResult;
	private String sortedTimesString;
	private List<DeviceIDFilterOption> deviceIDFilterList;
	/*-------------------------- misc  ------------------------*/
	private int functionalMode;
	private ActivityParams currentSelectedActivity;
	private String[] deviceTopologySerials;
	private btdevStatusResetThread btdevStatusRTh;
	private static int BTDEV_STATUS_CLEAR_REFRESH_MS = 1000;
	private static int BTDEV_STATUS_CLEAR_TIMEOUT_MS = 10000;
	private List<devStatusListOption> devStatusList;
	/********************************************* Sport specific *************************************/
	/*--------------------------- Bleep Test --------------------------*/
	private int bleepLevel;
	private int bleepShuttle;
	private int bleepTestLapLength;
	private int bleepDistance;
	private List<bleepLevelData> bleepLevelList;
	private long rest_off_time;
	private String beep_script_filename;
	
	/******************* Graphical Variables ***********************/
	/*---------------- Top info view --------------*/
	private static final int bt_yellow = Color.rgb(246, 236, 78);
	public static final int bt_green = Color.rgb(54, 208, 32);
	/*************** Bleep Test ************************/
	TextView bleepLevelTextLarge;
	TextView bleepLapsTextLarge; // shuttle
	TextView bleepDistanceTextLarge;
	TextView bleepSpeedText;
	TextView bleepTimerText;
	private boolean useBleepLevelFile;
	/*-------------------- Simple measurement text views ----------------*/
	private TextView simpleSortedNamesText;
	private TextView simpleSortedTimesText;
	

	/**************************************** Camera ****************************************/
	private int previewHeight;
	private int [] argb8888_1;
	private Bitmap bitmap;
	private Bitmap bitmap_rotated;
	private int[] lightCoordsAndSize;
	private int previewWidth;
	private boolean lightSourceCheck;
	private boolean lightSourceCorrect;
	private long currentTime;
	private boolean cameraTimerIntMode;
	
	public class classDirAndFilePaths{
		
		private String errorLogPath = "";
		private String activityResultsPath = "";
		private String activityImagesPath = "";
		private String chosenFilePath = ""; 
		private String systemDirPath = "";
		private String currentWorkingDirPath = "";
		
	}

	/**************************************** Network devices ****************************************/
	List<BluetoothDevice> pairedBTDevices = new ArrayList<BluetoothDevice>();
	private int connRetryCnt;
	public static String TargetBTDeviceString="None";
	
	
	Handler btdevTimeoutHandler;
	
	class connectThreadHandlercallback implements Handler.Callback {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) 
				{
				/*************************** Bluetooth connection messages ****************************/
				case 1: // device connected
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

				case 5: // connection error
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
						if (connRetryCnt < 3) /// 3 is limit for attempts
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
									Message msg = mHandler.obtainMessage(7); // bluetooth timeout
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
			case 7:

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
			case 13: // timer update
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
			case 14: // lap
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
			case 12: // level up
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
				
			case 15: // start of rest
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
					
			case 16: // end of rest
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
			case 20: // camera data available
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
}
