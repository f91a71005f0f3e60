package com.ixvotra;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,SensorEventListener,
	Camera.PreviewCallback,ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,MediaPlayer.OnCompletionListener,
	AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener,
	View.OnClickListener, GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener,
	ChooseNameDialogFragment.NoticeDialogListener,bluetoothConnectThread.BluetoothConnectedCallback  {
	 
	private int currentProjectType;
	private int currentExpectedDeviceTrigger;
	private boolean generalTimerEnabled;
	private boolean recoveryTimerEnabled;
	private boolean connectToFirstBTDeviceInRange;
	private boolean isDualSprintMode;
	private boolean bluetoothSettingsViewActive;
	private boolean choosingAthletesFromFileActive;
	private boolean dbCreatingNewTeam;
	
	private int functionalMode;
 
	private TextView simpleSpeedText;
	Handler timerHandler,connectedThreadHandler;
	private timerThread timerThr,recoveryTimerThread;
	private int IxvoTraConnected;
	
	public classDirAndFilePaths dirFilePaths;
	private btdevStatusResetThread btdevStatusRTh;
	private static bluetoothConnectedThread BTConnectedThread = null;
	
	private List<String> athletesFromFileToDB;
	List<BluetoothDevice> pairedBTDevices = new ArrayList<BluetoothDevice>();
	private BluetoothAdapter mBluetoothAdapter;
	public static String TargetBTDeviceString = "None";
	private String[] btTimingViewData;
	public static boolean functionalModeSimpleEnabled = false;

	private String activityCreationImagePath;
	private ActivityParams currentSelectedActivity;
	private TeamParams teamSelectionsToNewTeam;
	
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
		if(requestCode==1){
			if(resultCode == 0){
				Toast.makeText(this, "Bluetooth is not enabled!", Toast.LENGTH_SHORT).show();
			}else if(resultCode== -1){
				setBTActivityViewAndSearchForDevices();
			}
		}else if(requestCode==3){
			// Request 3 returns from a confirmation screen; exactly one of delete, remove page or
			// add page is handled, checked in that order.
			if(resultCode == -1){
				if(data.getExtras().getBoolean("confirmdelact")){
					DBAdeleteSelectedActivity(data.getExtras().getString("activity_id"));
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
		}else if(requestCode==2){
			if(resultCode == -1){
				if(data.getExtras().containsKey("open_team_file")){
					String resultsViewFilePath = data.getExtras().getString("open_team_file");
					// The CSV athletes go into a temporary team so they can be picked from the
					// name dialog; that team is deleted right after the dialog is shown.
					dbCreatingNewTeam=true;
					athletesFromFileToDB = new ArrayList<String>();
					athletesFromFileToDB = readAthletesFromFile(resultsViewFilePath);
					String teamId=saveAthletesFromFileToDBTempTeam("athletes from csv file");
					addAthletesForNewTeam(false,teamId);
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
			}else if(resultCode == 0){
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
		    startActivityForResult(enableBtIntent, 1);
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
		BTConnectedThread = new bluetoothConnectedThread(socket, connectedThreadHandler,9,BtdevConn);
		BTConnectedThread.start(); 
	}
}
