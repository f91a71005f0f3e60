package com.ixvotra;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,
        SensorEventListener, Camera.PreviewCallback, ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,
        MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback {

	private static final int bt_yellow = Color.rgb(246, 236, 78);
	private static final int[] script_resources = {R.raw.script_tst, R.raw.script_yoyo};
	ListView bleepNamesList;
	TextView bleepLevelTextLarge, bleepLapsTextLarge, bleepDistanceTextLarge, bleepSpeedText, bleepTimerText;
	TextView bleepLevelTextLabel, bleepRateTextLabel, bleepLapTextLabel;
	Button bleepStartButton, bleepNextButton;
	EditText bleepLevelEditText, bleepRateEditText, bleepLapEditText;
	public static List<TimesListOption> globalRunnersList = new ArrayList<TimesListOption>();		
	private String[] string_names_bleep_list;
	private DisplayMetrics metrics;
	private int bleepStartState, bleepLevel, bleepShuttle;
	private beepThread bleepThr;
	private List<bleepLevelData> bleepLevelList;	
	private boolean useBleepLevelFile, notFirstSession;
	private int bleepTestLapLength, bleepTestLapsToRest, bleepDistance, bleepTestsCnt;		
	private int demo_counter;	
	private boolean DEMO_MODE = false;	
	private String beep_script_filename;	
	private int startMeasurementSound;
	private float textSizeLarge1, textSizeLarge2;
	Handler bleepThreadHandler;
	private void showFinalList(){
		ArrayList<String> customList = new  ArrayList<String>();              
        for (int i=0; i<string_names_bleep_list.length; i++) {        
        	customList.add(string_names_bleep_list[i]);
        }
        ButtonListArrayAdapterBeep listArrayAdapter = new ButtonListArrayAdapterBeep(getApplicationContext(), R.layout.custom_list_item_button, customList);
        listArrayAdapter.setCallback(this);        
        bleepNamesList.setAdapter(listArrayAdapter);
        bleepNamesList.setSelection(0);
        bleepNamesList.setVisibility(View.VISIBLE);
	}
	
	private void bleepTestStart(){
		// Ignored while a test is already running, so only one beepThread exists at a time.
		if(null == bleepThr){
			bleepLevel = 1;
			bleepShuttle = 1;		
					
			playSound(startMeasurementSound, false);
			
			bleepThr = new beepThread(System.currentTimeMillis(), bleepThreadHandler, bleepTestLapLength, 
					bleepTestLapsToRest, useBleepLevelFile, false, bleepLevelList); 
			bleepThr.start();
				  		    		    							
			// State values: 0 stopped, 1 ready for a new session, 2 running.
			bleepStartState = 2;
			bleepStartButton.setText("STOP");
			makeToast("Beep test started");															
		}
	}

	private void bleepTestStop(){
		if(null != bleepThr){
			bleepThr.stopTimer();
	    	bleepThr.interrupt();
	    	bleepThr = null;			
	    	bleepStartState = 0;			
			bleepTestsCnt++;			
			bleepStartButton.setText("START NEW TEST");
			makeToast("Beep test stopped");			
			playSound(startMeasurementSound, false);
			
			bleepTimerText.setTextColor(bt_yellow);
			// Halving the stored sp size shrinks the results once a test ends. The values are
			// reset to full size by startNewBleepSession.
			bleepLevelTextLarge.setTextSize(textSizeLarge1 / 2);
			bleepLapsTextLarge.setTextSize(textSizeLarge1 / 2);
			bleepDistanceTextLarge.setTextSize(textSizeLarge1 / 2);			
			bleepTimerText.setTextSize(textSizeLarge2 / 2);
		}
	}

	private void startNewBleepSession(){	
		bleepStartState = 1;
		DBAfillGlobalRunnersListFromDB();		
		string_names_bleep_list = new String[globalRunnersList.size()];
		ArrayList<String> customList = new  ArrayList<String>();
		for (int i=0; i<globalRunnersList.size(); i++)
        {
			string_names_bleep_list[i] = globalRunnersList.get(i).getName();					
			customList.add(string_names_bleep_list[i]);
        }		
		ButtonListArrayAdapterBeep listArrayAdapter = new ButtonListArrayAdapterBeep(getApplicationContext(), R.layout.custom_list_item_button, customList);
        listArrayAdapter.setCallback(this);
        bleepNamesList.setAdapter(listArrayAdapter);
        
        int status = fillBleepLevelList(script_resources[0]);      
        if(status > 0){
        	useBleepLevelFile = true;
        	beep_script_filename = "beep";
        }
        else{
        	useBleepLevelFile = false;
        	beep_script_filename = "default";
        }
        bleepLevel = 1;
		bleepDistance = 0;
		bleepShuttle = 1;
		if(useBleepLevelFile){
			bleepSpeedText.setText("Speed: " + bleepLevelList.get(0).getSpeed()+ " km/h" + beep_script_filename);
			bleepLevelTextLarge.setText(Integer.toString(bleepLevel));
			// Laps are shown as "current/total" for the current level, with bleepLevel counted
			// from 1 and the list index from 0.
			bleepLapsTextLarge.setText(Integer.toString(bleepShuttle) + "/" + bleepLevelList.get(bleepLevel - 1).getLapsNum());
			bleepDistanceTextLarge.setText(Integer.toString(bleepDistance));
		}
		else{
			bleepSpeedText.setText("Speed: 8.5 km/h" + beep_script_filename);
			bleepLevelTextLarge.setText("1");
			bleepLapsTextLarge.setText("1");
			bleepDistanceTextLarge.setText(Integer.toString(bleepDistance));
		}        
        // Stops any running test before the display is reset. Note that this also raises
        // bleepTestsCnt, which is set back to zero below.
        bleepTestStop();        
        // The first session records the base text sizes in sp, since getTextSize is in pixels and
        // dividing by density converts it. Later sessions restore those sizes after bleepTestStop
        // halved them.
        if(!notFirstSession){
        	textSizeLarge1 = bleepLevelTextLarge.getTextSize()/metrics.density;
        	textSizeLarge2 = bleepTimerText.getTextSize()/metrics.density;        	
        }
        else{
        	bleepLevelTextLarge.setTextSize(textSizeLarge1);
			bleepLapsTextLarge.setTextSize(textSizeLarge1);
			bleepDistanceTextLarge.setTextSize(textSizeLarge1);			
			bleepTimerText.setTextSize(textSizeLarge2);
        }
        bleepTestsCnt = 0;
        bleepStartState = 1;
        bleepTimerText.setText("00:00");
        bleepStartButton.setText("START");
        bleepNamesList.setVisibility(View.VISIBLE);
        bleepLevelTextLabel.setVisibility(View.INVISIBLE);
        bleepLevelEditText.setVisibility(View.INVISIBLE);
        bleepLapTextLabel.setVisibility(View.INVISIBLE);
        bleepLapEditText.setVisibility(View.INVISIBLE);
        bleepRateTextLabel.setVisibility(View.INVISIBLE);
        bleepRateEditText.setVisibility(View.INVISIBLE);
        bleepNextButton.setVisibility(View.INVISIBLE);
        notFirstSession = true;
	}

	@Override
	public void listButtonPressedBeep(String row_string, int row_index) {
		int list_index = 0;		
		boolean skip = true;
		String nameNoLevel = row_string;		
		// A row whose first three characters contain "/" and which has a space is taken as
		// "level/laps  name", for example "7/3  Anna". Everything before the first space is
		// dropped, and so are the leading spaces, which leaves "Anna" to compare against the
		// stored names.
		if(row_string.length() >= 4 && row_string.substring(0, 3).contains("/") && row_string.contains(" ")){
			int indx = row_string.indexOf(" "); // gets the first index of " "			
			nameNoLevel = nameNoLevel.substring(indx);
			while(nameNoLevel.substring(0, 1).equals(" "))
				nameNoLevel = nameNoLevel.substring(1);	
		}		
		for(int i=0; i<globalRunnersList.size(); i++){
			if(nameNoLevel.equals(globalRunnersList.get(i).getName())){
				list_index = i;
				skip = false;
				break;
			}		
		}
		// A row whose name matches no runner opens no dialog.
		if(!skip){
			DialogFragment heartRatesEditDialog = new ChooseNameDialogFragment();
	        Bundle args = new Bundle();
	      
	        // Order of the array: five heart rates, then bleep level, then bleep laps. The dialog
	        // reads it by position.
	        int rates[] = {globalRunnersList.get(list_index).getHeartRates(0),      		 
	      		  globalRunnersList.get(list_index).getHeartRates(1),
	      		  globalRunnersList.get(list_index).getHeartRates(2),
	      		  globalRunnersList.get(list_index).getHeartRates(3),
	      		  globalRunnersList.get(list_index).getHeartRates(4),
	      		  globalRunnersList.get(list_index).getBleepLevel(),
	      		  globalRunnersList.get(list_index).getBleepLaps()
	        };
	        args.putIntArray("edit_heart_rates", rates);
	        args.putInt("vo2_max", 1);
	        args.putInt("edit_heart_index", list_index);
	        args.putInt("edit_heart_row_index", row_index);
	        heartRatesEditDialog.setCancelable(true);
	        heartRatesEditDialog.setArguments(args);
	        heartRatesEditDialog.show(getSupportFragmentManager(), " ");
		}
	}

	@Override
	public void listButton1PressedBeep(int row_index) {
		// Runners can only be marked while a test is running (state 2). At that moment the current
		// level and shuttle are stored as that runner's result.
		if(2 == bleepStartState){
			if(DEMO_MODE){
				// In demo mode only the first runner can be marked per app run, because
				// demo_counter is never reset here.
				if(demo_counter >= 1){
	           		makeToast("Please activate to unlock full functionality");
	           		return;
	            }
				demo_counter++;
			}
			String temp[] = new String[string_names_bleep_list.length];
			int new_index = 0;
			String selected_name = "";
			for(int i=0; i<string_names_bleep_list.length; i++){
				if(i == row_index){					
					String nameNoLevel = string_names_bleep_list[i];	
					
					// Same prefix stripping as in listButtonPressedBeep, so a runner who is
					// already marked still matches the plain name in globalRunnersList.
					if(string_names_bleep_list[i].length() >= 4 && string_names_bleep_list[i].substring(0, 3).contains("/") && 
							string_names_bleep_list[i].contains(" ")){
						int indx = string_names_bleep_list[i].indexOf(" "); // gets the first index of " "						
						nameNoLevel = nameNoLevel.substring(indx);
						while(nameNoLevel.substring(0, 1).equals(" "))
							nameNoLevel = nameNoLevel.substring(1);
					}
						
					
					for(int j=0; j<globalRunnersList.size(); j++){					
						if(nameNoLevel.equals(globalRunnersList.get(j).getName())){	
							globalRunnersList.get(j).setBleepLevel(bleepLevel);
							globalRunnersList.get(j).setBleepLaps(bleepShuttle);
							DBAchangeTimeForNameBeep(globalRunnersList.get(j));
							selected_name = Integer.toString(globalRunnersList.get(j).getBleepLevel()).concat("/" +
							Integer.toString(globalRunnersList.get(j).getBleepLaps()) + "  ").concat(globalRunnersList.get(j).getName());								 						
							break;
						}
					} 
				}
				else{
					temp[new_index] = string_names_bleep_list[i];
					new_index++;
				}
			}
			// The selected row always goes last: every other name is shifted up one slot and the
			// marked runner is appended, so the list ends up ordered by when each runner was
			// stopped. If no runner matched the stripped name, the last slot is set to an empty
			// string.
			temp[new_index] = selected_name;
			string_names_bleep_list = new String[temp.length];
			for(int i=0; i<string_names_bleep_list.length; i++){
				string_names_bleep_list[i] = temp[i];
			}
			ArrayList<String> customList = new  ArrayList<String>();              
	        for (int i=0; i<string_names_bleep_list.length; i++) {        
	        	customList.add(string_names_bleep_list[i]);
	        }
	        ButtonListArrayAdapterBeep listArrayAdapter = new ButtonListArrayAdapterBeep(getApplicationContext(), R.layout.custom_list_item_button, customList);
	        listArrayAdapter.setCallback(this);        
	        bleepNamesList.setAdapter(listArrayAdapter);			
		}
		else{
			makeToast("Runner can be unchecked only during the test!");
		}
	}

	private int fillBleepLevelList(int file_ident) {
    	int level_cnt = 1;
    	//if we can open resource and read the values fill into the array 
    	try{		    			
    		// Clears earlier levels so that calling this again for a new session does not append
    		// duplicates.
    		bleepLevelList.removeAll(bleepLevelList);    		
    		InputStream is = this.getResources().openRawResource(file_ident);
    		InputStreamReader ir = new InputStreamReader(is);    
    		BufferedReader br = new BufferedReader(ir);   
    		
    		ArrayList<String> lines = new  ArrayList<String>();
    		lines.clear();
    		String line;
    		int laps_num;
    		double speed; //in km/h//
    		double rest_time; //second
    		String level = "level_"; 

    		while ((line = br.readLine()) != null) {    	   		    			
    			line = line.toLowerCase(Locale.getDefault());
    			line = line.replaceAll(" ", "");
    			// Level lines must come in order. Only "level_N" with N equal to the next expected
    			// count is recognised, so a gap or a reordered line stops all later levels from
    			// being read. Note that "level_1" also matches "level_10" because the check is
    			// contains().
    			if(line.contains(level.concat(Integer.toString(level_cnt)))){
    				if(line.contains("=")&&line.contains(";")){
    					// Format after removing spaces: "level_N=laps;speed;rest", for example
    					// "level_3=8;9.5;10" gives 8 laps at 9.5 km/h and 10 s rest.
    					laps_num = Integer.parseInt(line.substring(line.indexOf("=")+1, line.indexOf(";")));
    					line = line.substring(line.indexOf(";")+1, line.length());
    					speed = Double.parseDouble(line.substring(0, line.indexOf(";")));
    					line = line.substring(line.indexOf(";")+1, line.length());
    					rest_time = Double.parseDouble(line.substring(0, line.length())); 
    					bleepLevelList.add(new bleepLevelData(level_cnt, laps_num, speed, rest_time));
    				}    				
    				// The counter advances even when the line has no "=" or ";", so such a level
    				// is skipped but still counted in the return value.
    				level_cnt++;
    			}
    			else if(line.contains("laplength=")){
    				bleepTestLapLength = Integer.parseInt(line.substring(line.lastIndexOf("=") + 1, line.length())); 
    			}
    			else if(line.contains("lapstorest=")){
    				bleepTestLapsToRest = Integer.parseInt(line.substring(line.lastIndexOf("=")+1, line.length()));   				
    			}
    		}
    		ir.close();
    		br.close();
    		// Returns the number of level lines seen. The return is 0 when the resource cannot be
    		// opened or a number fails to parse, and the caller then uses the default test.
    		return level_cnt - 1;
    	}    	
    	catch (Exception ex){} //The file is just not exist, so we should return with value 0, default beep
    	return 0;	
    }
	
	private void playSoundNumber(int number, boolean delay_audio){
		// Only numbers 1 to 23 have a sound; any other value plays nothing.
		switch(number){
		case 1: playSound(R.raw.n1, delay_audio); break;
    	case 2: playSound(R.raw.n2, delay_audio); break;
    	case 3: playSound(R.raw.n3, delay_audio); break;
    	case 4: playSound(R.raw.n4, delay_audio); break;
    	case 5: playSound(R.raw.n5, delay_audio); break;
    	case 6: playSound(R.raw.n6, delay_audio); break;
    	case 7: playSound(R.raw.n7, delay_audio); break;
    	case 8: playSound(R.raw.n8, delay_audio); break;
    	case 9: playSound(R.raw.n9, delay_audio); break;
    	case 10: playSound(R.raw.n10, delay_audio); break;
    	case 11: playSound(R.raw.n11, delay_audio); break;
    	case 12: playSound(R.raw.n12, delay_audio); break;
    	case 13: playSound(R.raw.n13, delay_audio); break;
    	case 14: playSound(R.raw.n14, delay_audio); break;
    	case 15: playSound(R.raw.n15, delay_audio); break;
    	case 16: playSound(R.raw.n16, delay_audio); break;
    	case 17: playSound(R.raw.n17, delay_audio); break;
    	case 18: playSound(R.raw.n18, delay_audio); break;
    	case 19: playSound(R.raw.n19, delay_audio); break;
    	case 20: playSound(R.raw.n20, delay_audio); break;
    	case 21: playSound(R.raw.n21, delay_audio); break;
    	case 22: playSound(R.raw.n22, delay_audio); break;
    	case 23: playSound(R.raw.n23, delay_audio); break;
    	case 0:
    	default:break;
		}    			    		
		
	}	
}
