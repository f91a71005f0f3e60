package com.ixvotra;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,
		SensorEventListener, Camera.PreviewCallback, ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,
		MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
		View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
		ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback {

	/**
	 * Row 0 holds activity ids and row 1 their display names, matched by index. The row-0 length
	 * is also the number of simple activities expected to be enabled.
	 */
	public static final String[][] simpleActivities = {{"DeMo_AcT00000001Dual_one", "DeMo_AcT00000002Dual_two",
			"DeMo_AcT00000003Triple_ABA"}, {"Single gate return", "Dual gate sprint", "1-2-1 test"}};

/**
 * These lists are shared across the app and cleared and refilled in place, so any holder of a
 * reference sees the new contents.
 */
public static List<TimesListOption> globalRunnersList = new ArrayList<TimesListOption>();
public static List<TimesListOption> globalEditRunnersList = new ArrayList<TimesListOption>();
public static List<TimesListOption> globalNewTeamRunnersList = new ArrayList<TimesListOption>();

	public static boolean functionalModeSimpleEnabled = false;

	/**
	 * Holds indices into globalNewTeamRunnersList, not athlete ids.
	 */
	private int[] NamesInclusions;

	private boolean simpleMeasurementMode;

	private boolean demoModeActive;

	private String currentFilledTeamId;

	//is the view locked in a photo finish mode?
	private boolean photoFinishViewBT;

	Spinner mainMenuSelectActivitySpinner;
	Spinner mainMenuSelectTeamSpinner;
	Spinner mainMenuSelectDevArrangementSpinner;

	private int dbSelectedTeamSpinnerIndex;
	private int dbSelectedActivitySpinnerIndex;
	private int dbSelectedDevArrSpinnerIndex;

private ArrayList<ActivityParams> ActivitiesList;
ArrayList<DevArrangementParams> devArrList;
private ArrayList<TeamParams> mainTeamList;

private ActivityParams currentSelectedActivity;
private TeamParams currentSelectedTeam;
private TeamParams teamSelectionsToNewTeam;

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

}
