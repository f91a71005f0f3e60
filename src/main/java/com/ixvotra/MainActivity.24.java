package com.ixvotra;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen acts as the listener for adapters, sensors, camera preview, media playback, list
 * selection, gestures, dialogs and Bluetooth connection.
 */
public class MainActivity extends FragmentActivity
        implements
        	dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,
        	SensorEventListener,
        	Camera.PreviewCallback,
        	ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,
        	MediaPlayer.OnCompletionListener,
        	AdapterView.OnItemSelectedListener,
        	AdapterView.OnItemClickListener,
        	View.OnClickListener,
        	GestureDetector.OnGestureListener,
        	GestureDetector.OnDoubleTapListener,
        	ChooseNameDialogFragment.NoticeDialogListener,
        	bluetoothConnectThread.BluetoothConnectedCallback
        	{
			
	//###################################//
	// GLOBAL VARIABLES                  //
	//###################################//
	
	public static String TargetBTDeviceString = "None";
	/**
	 * This value is shared statically, so a change made anywhere applies to all later activity
	 * dialogs.
	 */
	public static int passFailBorderTime = 6000;	// Default value
	public static String userNameSignedIn = "";
	
	List<BluetoothDevice> pairedBTDevices = new ArrayList<BluetoothDevice>();	// List of paired bt devices
	private ListView  btSettingsDevicesList;	// List containing bluetooth devices shown in settings
	private TextView btSettingsSelectedText;	// TextView containing user selection
	private Button btSettingsButton;	// Button in bluetooth settings menu (connects to the selected device, or returns back)
	private boolean gs_btReceiveLoggingEnabled;	// When true, bluetooth receive logging is enabled
	private boolean gs_saveTimesIn1_100s;		// Saves times into results files in 1/100 of seconds
	private boolean gs_beepOnDeviceTrigger;	// When true, user is informed by beep when a device triggers
	private boolean activityTypeSprint40;	// Activity type: true for 40 meters sprint
	private boolean activityShowTimeSinceLastAttempt;
	private boolean activityEnableTorsoDetection;
	private ArrayList<BluetoothDevice> btDeviceList;		// Bluetooth device list
	private String BTDeviceConnected;	// Contains name of currently connected bluetooth device
	private boolean bluetoothSettingsViewActive;	// True if bluetooth settings are being displayed on screen
	private int activation_type;	// Activation type
	private String actExpireDateString;	// When activation expires
	private String user_login_string;	// Contains user login
	public classDirAndFilePaths dirFilePaths;	// Structure for accessing strings containing directory and file paths
	private boolean demoModeActive;		// When true, demo mode of the program is activated
	private ActivityParams currentSelectedActivity;	// Activity selected for execution
	private TeamParams currentSelectedTeam;	// Team selected for execution
	
	private boolean cameraInitialized; // True once the camera has been initialized
	private GestureDetectorCompat mDetector;
	private boolean singlePicView; // True while a single picture view is shown
	
	
	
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
 
  	   
	}	//	END OF BLUETOOTH SETTINGS METHOD

	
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
	
}
