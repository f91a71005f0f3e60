package com.ixvotra;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback, SensorEventListener, Camera.PreviewCallback, ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep, MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback {
	
	private boolean resultsViewActive;

	public static List<TimesListOption> globalRunnersList = new ArrayList<TimesListOption>();
	private int screenWidthUniversal;
	
	final Context context;
	private ActivityParams currentSelectedActivity;
	private int layoutSizeMultiplier;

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
	
}
