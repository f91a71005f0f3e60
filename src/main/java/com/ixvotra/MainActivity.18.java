package com.ixvotra;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hosts dialog, adapter, sensor, camera, media, gesture and Bluetooth callbacks; most screen and
 * session state lives in the fields below.
 */
public class MainActivity extends FragmentActivity
                implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,
                		   SensorEventListener,
                		   Camera.PreviewCallback,
                		   ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,
                		   MediaPlayer.OnCompletionListener,
                		   AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
                		   View.OnClickListener,
                		   GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
                		   ChooseNameDialogFragment.NoticeDialogListener,
                		   bluetoothConnectThread.BluetoothConnectedCallback
{
	/**
	 * Shared through static fields, so every instance of this activity sees the same runner,
	 * new-team and team lists.
	 */
	public static List<TimesListOption> globalRunnersList = new ArrayList<TimesListOption>();
	public static List<TimesListOption> globalNewTeamRunnersList = new ArrayList<TimesListOption>();
	public static List<TeamParams> globalTeamList = new ArrayList<TeamParams>();
	public static boolean functionalModeSimpleEnabled = false;
	public static int passFailBorderTime = 6000;
	public static String userNameSignedIn = "";
	/**
	 * Marker put into selectedPoints[0..1] after a time is saved, standing for "no point chosen".
	 */
	private static int DUMMY_INT = 5000;
	private int[] NamesInclusions;
	private boolean[] selectedFromTeam;
	private boolean[] selectedToRemove;
	private String[] string_names_bleep_list;
	List<BluetoothDevice> pairedBTDevices = new ArrayList<BluetoothDevice>();
	private TextView simpleSortedNamesText;
	private TextView simpleSortedTimesText;
	private boolean gs_btReceiveLoggingEnabled;
	private boolean gs_saveTimesIn1_100s;
	private boolean gs_beepOnDeviceTrigger;
	private boolean activityTypeSprint40;
	private boolean activityShowTimeSinceLastAttempt;
	private boolean activityEnableTorsoDetection;
	private List<devStatusListOption> devStatusList;
	private BluetoothAdapter mBluetoothAdapter;
	private int IxvoTraConnected;
	private boolean isDualSprintMode;
	private boolean simpleMeasurementMode;
	private boolean simpleMeasurementModePrev;
	private boolean freezeReceptionOfResults;
	private int freeRunningTimerResult;
	private int globalRunnersListIndex;
	private String sortedNamesString;
	private String sortedTimesString;
	private boolean notFirstSession;
	private int currentProjectType;
	private boolean bluetoothSettingsViewActive;
	private int layoutId;
	private int btTimingViewPageNum;
	private String[] btTimingViewData;
	private boolean resetButtonFrozen;
	private int activation_type;
	private int functionalMode;
	private String actExpireDateString;
	public classDirAndFilePaths dirFilePaths;
	private boolean functionalModeSimpleTeamEmpty;
	private ArrayList<String> activityCreationImagePaths;
	private String activityCreationImagePath;
	private boolean choosingAthletesFromFileActive;
	Spinner mainMenuSelectTeamSpinner;
	Spinner mainMenuSelectDevArrangementSpinner;
	TextView gateSetupHeaderTextView;
	private boolean dbCreatingNewTeam;
	private int dbTeamEditBtnSelID;
	private boolean dbDevArrToDBDialogActive;
	private int dbSelectedTeamSpinnerIndex;
	private int dbSelectedDevArrSpinnerIndex;
	private int currentExpectedDeviceTrigger;
	private boolean setupViewInEditMode;
	private boolean dbEditingTeam;
	private boolean dbTeamListNextButtonPressed;
	private ActivityParams currentSelectedActivity;
	private DevArrangementParams currentSelectedGateSetup;
	private TeamParams currentSelectedTeam;
	private TeamParams teamSelectionsToNewTeam;
	ListView bleepNamesList;
	private int demo_counter_1;
	private boolean DEMO_MODE;
	private int currentImageIndex;
	private int ImagesTakenCnt;
	private int[] selectedPoints;
	private int[] selectedPoints1;
	private boolean SeekBarModeImage;
	private int lastPicPointSelected;
	private boolean ignoreSeekBar;
	private boolean timeReferenceSet;
	private int timeReferenceIndex;
	private int photoFinishTriggerSource;
	private SensorManager mSensorManager;
	private Sensor Accelerometer;
	private boolean accelTriggerEnabled;
	private boolean expectingCameraSettings;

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

}
