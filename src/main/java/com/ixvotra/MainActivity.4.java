package com.ixvotra;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//////////////////////////////////////////////////////////////////////////////////////////////
		//Main activity class
		//////////////////////////////////////////////////////////////////////////////////////////////

		public class MainActivity extends FragmentActivity   implements  dbButtonListArrayAdapter.ButtonListArrayAdapterCallback, SensorEventListener, Camera.PreviewCallback, ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,  MediaPlayer.OnCompletionListener,
																		 AdapterView.OnItemSelectedListener, 	AdapterView.OnItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback{

		    public static String currentEventString = "";
		    public static boolean  BLUETOOTH_AUTO_CONNECT = false;
		    public static String   TargetBTDeviceString = "None";
		    public static String   TargetBTDeviceAddress = "";
		    private final static int bt_yellow = Color.rgb(246,236,78);

		    final public static int 	bt_green = Color.rgb(54,208,32);

		    private static DemoConnectedThread 			DemoConnectedThread1 = null;
		    public static List<TimesListOption> 		globalRunnersList = 	new ArrayList<TimesListOption>();
		    public static List<TeamParams> 		globalTeamList = 	new ArrayList<TeamParams>();

		    public static boolean functionalModeSimpleEnabled = false;
		    public static int passFailBorderTime = 6000;
		    private List<String> athletesFromFileToDB;

		  	private TextView 		simpleDeviceIDText;
		  	private TextView 		simpleResultText;
		  	private TextView		simpleDeviceStatusText;
		  	private TextView 		simpleSpeedText;
		  	private Button 			trigger1Button;
		  	private Button 			trigger2Button;
		  	private boolean         activityTypeSprint40;
		  	private boolean         activityShowTimeSinceLastAttempt;
		  	private boolean         activityEnableTorsoDetection;
		  	private List<devStatusListOption> devStatusList;
		  	private String             BTDeviceConnected;
		  	private int                IxvoTraConnected;
		  	private int    			btDevStatusState;
		    private String[]        deviceTopologySerials;
            private boolean generalTimerEnabled;
		    private boolean freezeReceptionOfResults;
		    private int globalRunnersListIndex;
		    private boolean timerViewActive;
		    private boolean resultsViewActive;

		    ////////////////////////////////////////////////////////////////////////////////////////
            ////Global workflow statuses
            ////////////////////////////////////////////////////////////////////////////////////////

		    private String[]   btTimingViewData;
		    private boolean    prohibitAnyUIUpdates;
		    private boolean resetButtonFrozen;


		    private int functionalMode;
		    private boolean     showTimeSinceLastAttempt;
		    private String      passFailCountString;
		    private boolean     demoModeActive;
		    private boolean     startButtonActive;
		    /////////////////////////////////////////////////////////////////////////////////////////////////

		    private long lastAttemptTimeStampForRecovery;
		    private boolean activeBTChangedOnSetupSelect;     // to detect if BT connection should be cancelled on setup change
		    private boolean btActiveDeviceFound;
		    private boolean beepTestViewActive;              //to determine which view has to be re-inflated when dialogs are dismissed
		    private boolean photoFinishView;
		  	private boolean photoFinishViewBT;

            /////////////////////////////////////////////////////////////////////////////////////////////////
            Spinner mainMenuSelectActivitySpinner;
            Spinner mainMenuSelectTeamSpinner;
            private boolean dbCreatingNewTeam;
            private boolean dbCreatingNewActivity;
            private boolean dbDevArrToDBDialogActive;

            /////////////////////////////////////////////////////////////////////////////////////////////////
            private ArrayList<ActivityParams> ActivitiesList;
            ArrayList<DevArrangementParams> devArrList;
            private ArrayList<TeamParams> mainTeamList;
            private boolean setupViewInEditMode;
            private boolean dbEditingTeam;
		    /////////////////////////////////////////////////////////////////////////////////////////////////
            private ActivityParams currentSelectedActivity;
            private DevArrangementParams currentSelectedGateSetup;
	        private TeamParams currentSelectedTeam;

		    private boolean AthleticMode;
		  	private Button newSessionButton;
		    Handler     connectedThreadHandler;



          	//for spinners listeners:
           	double spinner1Time;
           	double spinner2Time;
           	double spinner3Time;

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


		    boolean returningToMeasurementView;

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

}
