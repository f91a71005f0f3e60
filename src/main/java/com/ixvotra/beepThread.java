/*
 * Runs a bleep test clock on its own thread and reports to the UI through messages on the given
 * Handler: a BLEEP_SECOND_MESSAGE for each elapsed second and a BLEEP_SHUTTLE_MESSAGE each time a
 * lap's time runs out. In default mode the lap time comes from a formula that raises the speed
 * every 60 seconds. In level-file mode the speeds, the laps per level and the rest times come from
 * the bleepLevelData list, and a level ends after its laps, with rest and level messages. run
 * polls the clock in a tight loop until stopTimer clears enabled or the list's last level is done.
 */
package com.ixvotra;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class beepThread extends Thread {
	/**
	 * time_offset is the start-relative time of the next second tick, so ticks stay tied to
	 * start_time_ms rather than drifting with loop timing.
	 */
	private int time_in_s = 0;
	private long time_offset = 1000;
	private boolean enabled = true;
	private int level = 1;
	/**
	 * With level 1 this is 720000/85, about 8470.6 ms; run recomputes it from the real lap length
	 * before the loop starts.
	 */
	private double time_of_20m_in_ms = (3600.0*20.0*10.0)/((level-1)*5+85); // in milliseconds
	private double shuttle_time_offset = time_of_20m_in_ms;
	/**
	 * Only level_start_time_ms is initialised here, to the construction time; start_time_ms is set
	 * in the constructor.
	 */
	private long start_time_ms, level_start_time_ms = System.currentTimeMillis();
	private double next_shuttle_time = level_start_time_ms + shuttle_time_offset, 
			part_of_last_shuttle = 0;
	private long time_of_shuttle_message = 0, current_millis = 0;
	/**
	 * lap_counter starts again at each level, while lap_counter_general counts every lap and
	 * decides the every-second-lap rests.
	 */
	private int lap_counter = 0, lap_counter_general = 0;
	private boolean lastLevel = false;
	private int bleepLapLength = 20;
	/**
	 * Only the values 1 (rest after each lap) and 2 (rest after each second lap) have any effect.
	 */
	private int lapsToRest = 0; // number of laps after which subject rests
	
	private boolean USE_LEVEL_FILE = false, BLEEP_TEST_LOGGING = false;
	
	// level values used in level file mode
	private List<bleepLevelData> bleepLevelList = new ArrayList<bleepLevelData>();
	
	Handler mHandler;
    
    /**
     * distance replaces the default lap length of 20 in every lap-time formula; in level-file mode
     * levels must hold at least one entry, or the first get throws and run ends at once.
     */
    public beepThread (long start_time, Handler threadHandler, int distance, 
    					int rest, boolean useLevelFile, boolean bleep_test_logging, List<bleepLevelData> levels) {
    	mHandler = threadHandler;
    	start_time_ms = start_time;
    	bleepLapLength = distance;
    	lapsToRest = rest;
    	USE_LEVEL_FILE = useLevelFile;
    	BLEEP_TEST_LOGGING = bleep_test_logging;
    	bleepLevelList = levels;
    }
    
    @Override
    public void run () { 
    	try {	
	    	if (USE_LEVEL_FILE) {
	    		// The lap time is lap length times 36000 divided by ten times the speed; speed 8.5
	    		// with length 20 gives 720000/85, about 8470.6 ms.
	    		time_of_20m_in_ms = ((double)bleepLapLength*10.0*3600.0)/(bleepLevelList.get(level-1).getSpeed()*10.0);
	    		shuttle_time_offset = time_of_20m_in_ms;
	    	} else {
	    		// Level 1 divides by 85 and each higher level adds 5, so level 2 with length 20
	    		// gives 720000/90 = 8000 ms.
	    		time_of_20m_in_ms = ((double)bleepLapLength*10.0*3600.0)/((level-1)*5+85); // in milliseconds
	    		shuttle_time_offset = time_of_20m_in_ms;
	    	}
	    	
	    	// Each pass reads the clock once and tests both the shuttle deadline and the second
	    	// deadline, so overdue deadlines are caught up one per pass.
	    	while (enabled) {
	            current_millis = System.currentTimeMillis();

	            if (!USE_LEVEL_FILE) {
	            	// checks the staying time for each 20m section	            	
	            	if (current_millis >= level_start_time_ms + shuttle_time_offset) {
	        		
	            		// shuttle signal
	            		Message msg = mHandler.obtainMessage(MainActivity.BLEEP_SHUTTLE_MESSAGE);
	            	
	            		if (BLEEP_TEST_LOGGING) {
		            		Bundle bundle = new Bundle();
		            		// The logging payload is the scheduled shuttle time and the actual
		            		// time, both in ms since start, separated by a space.
		            		String time_string = Long.toString ((long)(level_start_time_ms + shuttle_time_offset - start_time_ms));
		            		time_string = time_string.concat(" " + Long.toString (current_millis - start_time_ms));
		            		bundle.putString("shuttle_time", time_string);
        					msg.setData(bundle);
	            		}
	            		
	            		msg.sendToTarget();
	            	
	            		// set the accurate approximated value of the 20m speed shuttle test moment
	            		time_of_shuttle_message = (long) (level_start_time_ms + shuttle_time_offset);
	            		
	            		// Deadlines build up from level_start_time_ms, not from the time of
	            		// sending, so late polling does not shift later shuttles.
	            		shuttle_time_offset += time_of_20m_in_ms;
	            	}
		            // checks for level time flow
	                if (current_millis >= start_time_ms + time_offset) {
	                	
	                	// increase time number and update UI 
	                	time_in_s ++;
	                	
	                	// Every 60th second starts a new level in default mode.
	                	if (time_in_s % 60 == 0) {
	                		// recalculate level statistics
	                		
	                		part_of_last_shuttle = ((double)(start_time_ms + time_offset)-(double)time_of_shuttle_message)/time_of_20m_in_ms;
			                
			                level ++;// from now on you can calculate the currently returned level with (level-1)
			                
			                time_of_20m_in_ms = ((double)bleepLapLength*10.0*3600.0)/((level-1)*5+85); // in milliseconds
	                		
	                		// The rest of that lap runs at the new speed: at level 3 with length
	                		// 20 the lap is 7578.9 ms, so 0.625 of it, about 4736.8 ms, is left.
	                		shuttle_time_offset = time_of_20m_in_ms*(1-part_of_last_shuttle);
	                		level_start_time_ms = start_time_ms + time_offset;
	                		next_shuttle_time = level_start_time_ms + shuttle_time_offset;
	                		
	                		// delay the audio if the next shuttle comes too soon
	                		if (current_millis + 2350L > next_shuttle_time) {

	                			Message msg = mHandler.obtainMessage(MainActivity.BLEEP_SECOND_MESSAGE);
		                		Bundle bundle = new Bundle();
		                		String time_string = MainActivity.integerTimeSecToString(time_in_s);
		                		bundle.putString("time_string", time_string);
		                		bundle.putInt("time_int", time_in_s);
		                		bundle.putInt("delay_audio", 1);
		                		msg.setData(bundle);
	                			msg.sendToTarget();
	                		} else {
		                		Message msg = mHandler.obtainMessage(MainActivity.BLEEP_SECOND_MESSAGE);
		                		Bundle bundle = new Bundle();
		                		String time_string = MainActivity.integerTimeSecToString(time_in_s);
		                		bundle.putString("time_string", time_string);
		                		bundle.putInt("time_int", time_in_s);
		                		bundle.putInt("delay_audio", 0);
		                		msg.setData(bundle);
		                		msg.sendToTarget();
	                		}
	                	} else {
	                		Message msg = mHandler.obtainMessage(MainActivity.BLEEP_SECOND_MESSAGE);
	                		Bundle bundle = new Bundle();
	                		String time_string = MainActivity.integerTimeSecToString(time_in_s);
	                		bundle.putString("time_string", time_string);
	                		bundle.putInt("time_int", time_in_s);
	                		bundle.putInt("delay_audio", 0);
	                		msg.setData(bundle);
	                		msg.sendToTarget();
	                	}
	                	// Moves the next-second deadline on by one whole second counted from the
	                	// start.
	                	time_offset += 1000;
	                }
	            } else {
	            	
	            	// checks the staying time for each 20m section
	            	if (current_millis >= level_start_time_ms + shuttle_time_offset) {
	        		
	            		lap_counter_general ++;
	            		lap_counter ++;
	            		
	            		// check for bleeptest rests
            			if (lapsToRest > 0 && lapsToRest < 3) {
	            			if (bleepLevelList.get(level-1).getRestTime() > 0) {
	            				if (1 == lapsToRest) {
			            			// the subject must rest
			            			Message msg = mHandler.obtainMessage(MainActivity.BLEEP_REST_ON_MESSAGE);
				            		msg.sendToTarget();
				            		
				            		// sleep blocks this thread for the whole rest; an interrupt
				            		// ends run through the catch with no further messages.
				            		sleep((long)(bleepLevelList.get(level-1).getRestTime()*1000));
				            		
				            		Message msg2 = mHandler.obtainMessage(MainActivity.BLEEP_REST_OFF_MESSAGE);
				            		msg2.sendToTarget();
				            		
				            		// All three time anchors move forward by the rest, so the lap
				            		// and second deadlines continue from where they stood and the
				            		// reported seconds leave out the rest.
				            		level_start_time_ms += bleepLevelList.get(level-1).getRestTime()*1000;
				            		start_time_ms += bleepLevelList.get(level-1).getRestTime()*1000;
				            		current_millis += bleepLevelList.get(level-1).getRestTime()*1000;
				            		
			                	} else if (2 == lapsToRest && lap_counter_general % 2 == 0) {
			                		// the subject must rest
			            			Message msg = mHandler.obtainMessage(MainActivity.BLEEP_REST_ON_MESSAGE);
				            		msg.sendToTarget();
				            		
				            		sleep((long)(bleepLevelList.get(level-1).getRestTime()*1000));
				            		
				            		Message msg2 = mHandler.obtainMessage(MainActivity.BLEEP_REST_OFF_MESSAGE);
				            		msg2.sendToTarget();
				            		
				            		level_start_time_ms += bleepLevelList.get(level-1).getRestTime()*1000;
				            		start_time_ms += bleepLevelList.get(level-1).getRestTime()*1000;
				            		current_millis += bleepLevelList.get(level-1).getRestTime()*1000;
			                	}
	            			}
	            		}
	            		
	            		// The lap that completes a level sends BLEEP_LEVEL_MESSAGE instead of a
	            		// shuttle message.
	            		if (lap_counter == bleepLevelList.get(level-1).getLapsNum()) {
	            		// LEVEL completed
	            			if (!lastLevel) {	
	            				
		                		lap_counter = 0;
				            	
				                level ++;// from now on you can calculate the currently returned level with (level-1)
				                
				                // level is 1-based, so once it equals the list size the last entry
				                // is in use, and finishing it stops the thread.
				                if (level == bleepLevelList.size())
			                		lastLevel = true;
				            	
				                // calculate the new level length and the next shuttle moment
				                time_of_20m_in_ms = ((double)bleepLapLength*10.0*3600.0)/(bleepLevelList.get(level-1).getSpeed()*10.0);
				                shuttle_time_offset = time_of_20m_in_ms;
				                
				                // The new level is timed from the pass that found the lap over,
				                // not from the scheduled lap end.
				                level_start_time_ms = current_millis;
				                next_shuttle_time = current_millis + shuttle_time_offset;
				            	
						        Message msg = mHandler.obtainMessage(MainActivity.BLEEP_LEVEL_MESSAGE);
						        msg.sendToTarget();
			            	} else {
			            		Message msg = mHandler.obtainMessage(MainActivity.BLEEP_LEVEL_MESSAGE);
						        msg.sendToTarget();

			            		enabled = false;
			            	}
	            		} else {
                		
	                		time_of_shuttle_message = (long) (level_start_time_ms + shuttle_time_offset);
	            		
	                		shuttle_time_offset += time_of_20m_in_ms;
	                		
	                		//notify the UI about the shuttle
		            		Message msg = mHandler.obtainMessage(MainActivity.BLEEP_SHUTTLE_MESSAGE);	            		
	                		msg.sendToTarget();
	                		
	            		}
	            	}
		            // checks for time flow
	                if (current_millis >= start_time_ms + time_offset) {
	                	// increase time number and update UI
	                	time_in_s ++;
	                	
	                	// In level-file mode every tick carries delay_audio 0.
	                	Message msg = mHandler.obtainMessage(MainActivity.BLEEP_SECOND_MESSAGE);
                		Bundle bundle = new Bundle();
                		String time_string = MainActivity.integerTimeSecToString(time_in_s);
                		bundle.putString("time_string", time_string);
                		bundle.putInt("time_int", time_in_s);
                		bundle.putInt("delay_audio", 0);
                		msg.setData(bundle);
                		msg.sendToTarget();
                		
	                	time_offset += 1000;
	                }
                }
	        }  
    	} catch (Exception e) {

    	}
    }
    
    /**
     * Only clears the flag; the loop stops on its next pass, or after a rest sleep that is already
     * running.
     */
    public void stopTimer () {
    	enabled = false;
    }
		
}
