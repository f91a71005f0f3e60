package com.ixvotra;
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
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements
 dbButtonListArrayAdapter.ButtonListArrayAdapterCallback, SensorEventListener, Camera.PreviewCallback, ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep, MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener,
AdapterView.OnItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback
{
	// Shared list with all times
	public static 	  List<TimesListOption> globalRunnersList 				= new ArrayList<TimesListOption>();
	private 		  int globalRunnersListIndex								= 0;
	private boolean freezeReceptionOfResults = false;
	private boolean isDualSprintMode = false, firstDualSprintFinished = false;
	
	private 			  ActivityParams currentSelectedActivity = null;
	private 			  int currentProjectType;

	private TextView simpleSortedNamesText, simpleSortedTimesText;
	private String sortedNamesString, sortedTimesString;
	
	public  static String currentEventString = "";
	
	public  static int passFailBorderTime = 6000;
	
	private void showSortedTimes(boolean showBestTimeDialog) {

		int max_name_len = 0;
        List<TimesListOption> globalRunnersList_sorted = new ArrayList<TimesListOption>();
        sortedNamesString = "";
        sortedTimesString = "";
        
        for (int i=0; i < globalRunnersList.size(); i++){
	        // Entries whose time is blank or zero in either spacing are treated as not yet run and
	        // left out of both the list and the best-time lookup.
	        if( ! (globalRunnersList.get(i).getTime().equalsIgnoreCase("00 : 00 : 00") ||
		        		globalRunnersList.get(i).getTime().equalsIgnoreCase("00:00:00")  ||
		        		globalRunnersList.get(i).getTime().equalsIgnoreCase(""))
	        ){
	            globalRunnersList_sorted.add(globalRunnersList.get(i));
	        	if(globalRunnersList.get(i).getName().length() > max_name_len){
	        		max_name_len = globalRunnersList.get(i).getName().length();
	        	}	        
	        }
        }
        
        if(globalRunnersList_sorted.size() != 0){
	        for(int i=0; i < globalRunnersList_sorted.size()-1; i++ ){
	        	for(int j = i + 1; j < globalRunnersList_sorted.size(); j++){
	        		// Whenever a later entry is faster, it is moved in front of position i and its
	        		// old copy, now shifted to j+1, is removed. The rest keep their order and the
	        		// list ends up ascending by time. Example: times 30, 10, 20 become 10, 30, 20
	        		// at i=0, then 10, 20, 30 at i=1.
	        		if(stringTimeToInteger(globalRunnersList_sorted.get(i).getTime()) > 
	        							stringTimeToInteger(globalRunnersList_sorted.get(j).getTime())){
	        			// Insert before remove: the add shifts everything from i onward right by
	        			// one, so the original element at j now sits at j+1.
	        			globalRunnersList_sorted.add(i, globalRunnersList_sorted.get(j));
	        			globalRunnersList_sorted.remove(j+1);
	        		}
	        	}
	        }
	        
	        
	        for(int i=0; i < globalRunnersList_sorted.size(); i++){
	        	// Project types 5, 6 and 7 fill two separate columns, names and times. All other
	        	// types put everything in the names column, with the pass/fail count, the short
	        	// time and any split times.
	        	if(		   5 != currentProjectType
	        			&& 6 != currentProjectType
	        			&& 7 != currentProjectType
	        			
	        			){
		        	
					sortedNamesString += getFailPassString(globalRunnersList_sorted.get(i).getAthleteId()) + " " + globalRunnersList_sorted.get(i).getTimeShort() + "   " + 
					        globalRunnersList_sorted.get(i).getName()+"\n";
		        		        		
			        // Split slots 1 to 4 are listed under the runner only when set, each tagged
			        // with its slot number.
			        for(int j=1; j < 5; j++){
			        	if(!globalRunnersList_sorted.get(i).getTimeNum(j).equals("")){
			        		
							sortedNamesString += "      " + globalRunnersList_sorted.get(i).getTimeNum(j) + "  <--  C" + Integer.toString(j)+"\n";		        		
			        	}		        	
			        }
		        }
	        	else
	        	{
					sortedNamesString += (globalRunnersList_sorted.get(i).getName())+"\n";
					sortedTimesString += (globalRunnersList_sorted.get(i).getTime())+"\n";
	        	}	        	
	        } 
	        
	        // Both views are scrolled back to the top so a shorter new list is not shown from an
	        // old scroll offset.
	        simpleSortedNamesText.scrollTo(0, 0);
	        simpleSortedTimesText.scrollTo(0, 0);
	        changeSortedText(sortedNamesString, sortedTimesString);

	        // When the caller asks for the end-of-session dialog, results are frozen first so no
	        // new reading lands while the dialog is open.
	        if(showBestTimeDialog){
	        	freezeReceptionOfResults(true);
	        	changeNameResultText("");
				
	            DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
		        
	         	// Supply the session-end message as an argument.
		        Bundle args = new Bundle();
		        
		        if(areAllTimesMeasured()){
	            	args.putString("newBTSession", "Session has ended\nStart new session?");
	            } else {
	            	args.putString("newBTSession", "Session has ended\nSome times not set!\nStart new session?");
	            }
		        
		        // Not cancelable, so the session-end question must be answered explicitly.
		        nameChooseDialog.setCancelable(false);
		        nameChooseDialog.setArguments(args);
		        nameChooseDialog.show(getSupportFragmentManager(), "...");
	        	
	        } else {
	        	// An index equal to the list size means every runner has been called, so the
	        	// session is over. The first sorted entry is the fastest.
	        	if(globalRunnersListIndex == globalRunnersList.size()){
	            	freezeReceptionOfResults(true);
	            			    		
					if(globalRunnersList_sorted.size() > 0){
						changeNameResultText("Best time ["+globalRunnersList_sorted.get(0).getName()+"]");				
						changeResultText(globalRunnersList_sorted.get(0).getTime());
					}
													
					makeToast("Session has ended.\nPlease start new session for new measurements.");
	            } else {
	            	freezeReceptionOfResults(false);
	            	
	            	// In dual sprint mode two runners start at once, at the index and the index
	            	// plus one. "/" marks an empty second lane when only one runner is left.
	            	if(isDualSprintMode){
	            		// The index plus one is read only when it is still inside the list.
	            		if(globalRunnersListIndex < globalRunnersList.size()-1){
							changeNameResultText("ON START 1: "+globalRunnersList.get(globalRunnersListIndex).getName()+
									"\nON START 2: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
							
						} else {
							changeNameResultText("ON START 1: "+globalRunnersList.get(globalRunnersListIndex).getName()+
									"\nON START 2: /");
						}
						
	            	} else {
	                	// In single mode the next runner is shown as "Preparing", or "/" for the
	                	// last one.
	                	if(globalRunnersListIndex < globalRunnersList.size()-1){
							changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
									"\nPreparing: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
						} else {
							changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
									"\nPreparing: /");
						}
	            	}
	            }
	        }
		}
        else
        {
        	// With no measured times, the index alone decides whether another runner is called or
        	// the session has ended.
        	changeSortedText("", "");
        	freezeReceptionOfResults(false);
        	
        	if(isDualSprintMode){
        		if(globalRunnersListIndex < globalRunnersList.size()-1){
					changeNameResultText("ON START 1: "+globalRunnersList.get(globalRunnersListIndex).getName()+
							"\nON START 2: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
					
				} else if(globalRunnersListIndex < globalRunnersList.size()){
					changeNameResultText("ON START 1: "+globalRunnersList.get(globalRunnersListIndex).getName()+
							"\nON START 2: /");
				} else {
					// The index is at or past the end of the list, so results are frozen and the
					// session-end dialog is shown. The best-time block is skipped here because the
					// sorted list is empty.
					freezeReceptionOfResults(true);
					
					if(globalRunnersList_sorted.size() > 0){
						changeNameResultText("Best time ["+globalRunnersList_sorted.get(0).getName()+"]");				
						changeResultText(globalRunnersList_sorted.get(0).getTime());
					}
					
                    DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
        	        
                 	// Supply the session-end message as an argument.
        	        Bundle args = new Bundle();
        	        
        	        if(areAllTimesMeasured()){
                    	args.putString("newBTSession", "Session has ended\nStart new session?");
                    } else {
                    	args.putString("newBTSession", "Session has ended\nSome times not set!\nStart new session?");
                    }
        	        
        	        nameChooseDialog.setCancelable(false);
        	        nameChooseDialog.setArguments(args);
        	        nameChooseDialog.show(getSupportFragmentManager(), "...");
    	        
				}
				
        	} else {
	        	if(globalRunnersListIndex < globalRunnersList.size()-1){
					changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
							"\nPreparing: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
					
				} else if(globalRunnersListIndex < globalRunnersList.size()){
					changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
							"\nPreparing: /");
				} else {
					freezeReceptionOfResults(true);
					
					if(globalRunnersList_sorted.size() > 0){
						changeNameResultText("Best time ["+globalRunnersList_sorted.get(0).getName()+"]");				
						changeResultText(globalRunnersList_sorted.get(0).getTime());
					}
					
                    DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
        	        
                 	// Supply the session-end message as an argument.
        	        Bundle args = new Bundle();
        	        
        	        if(areAllTimesMeasured()){
                    	args.putString("newBTSession", "Session has ended\nStart new session?");
                    } else {
                    	args.putString("newBTSession", "Session has ended\nSome times not set!\nStart new session?");
                    }
        	        
        	        nameChooseDialog.setCancelable(false);
        	        nameChooseDialog.setArguments(args);
        	        nameChooseDialog.show(getSupportFragmentManager(), "...");
    	        
				}
        	}
        }
        
	}
			
	/**
	 * Shows the measured results newest first, by system timestamp. The end-of-session dialog
	 * appears whenever the index has reached the list size.
	 */
	private void showUnsortedTimes() {

		int max_name_len = 0;
        List<TimesListOption> globalRunnersList_sorted = new ArrayList<TimesListOption>();
        sortedNamesString = "";
        sortedTimesString = "";
        
        for (int i=0; i < globalRunnersList.size(); i++){
	        if( ! (globalRunnersList.get(i).getTime().equalsIgnoreCase("00 : 00 : 00") ||
		        		globalRunnersList.get(i).getTime().equalsIgnoreCase("00:00:00")  ||
		        		globalRunnersList.get(i).getTime().equalsIgnoreCase(""))
	        ){
	            globalRunnersList_sorted.add(globalRunnersList.get(i));
	        	if(globalRunnersList.get(i).getName().length() > max_name_len){
	        		max_name_len = globalRunnersList.get(i).getName().length();
	        	}	        
	        }
        }
        
        if(globalRunnersList_sorted.size() != 0){
	        for(int i=0; i < globalRunnersList_sorted.size()-1; i++ ){
	        	for(int j = i + 1; j < globalRunnersList_sorted.size(); j++){
	        		// Same move-forward scheme as the sorted view, but with the comparison
	        		// reversed on timestamps, so larger (later) timestamps end up first.
	        		if(globalRunnersList_sorted.get(i).getSysTimestamp() < 
	        						globalRunnersList_sorted.get(j).getSysTimestamp()){
	        			globalRunnersList_sorted.add(i, globalRunnersList_sorted.get(j));
	        			globalRunnersList_sorted.remove(j+1);
	        		}
	        	}
	        }
	        
	        
	        for(int i=0; i < globalRunnersList_sorted.size(); i++){
	        	if( 5 == currentProjectType ||
	        		6 == currentProjectType ||
        			7 == currentProjectType
	        	){
		        	
					sortedNamesString += (globalRunnersList_sorted.get(i).getName())+"\n";
					sortedTimesString += (globalRunnersList_sorted.get(i).getTime())+"\n";
	        	}
	        	else
	        	{
		        	// Pass/fail counts and short times are shown only for 40 m sprint activities;
		        	// other activities show the full time.
		        	if(currentSelectedActivity.isActivityTypeSprint40()){
						sortedNamesString += getFailPassString(globalRunnersList_sorted.get(i).getAthleteId()) + " " + globalRunnersList_sorted.get(i).getTimeShort() + "   " + 
							        globalRunnersList_sorted.get(i).getName()+"\n";
		        	} else {
						sortedNamesString += globalRunnersList_sorted.get(i).getTime() + "   " + 
						        globalRunnersList_sorted.get(i).getName()+"\n";
		        	}
			        for(int j=1; j < 5; j++){
			        	if(!globalRunnersList_sorted.get(i).getTimeNum(j).equals("")){
							sortedNamesString += "      " + globalRunnersList_sorted.get(i).getTimeNum(j) + "  <--  C" + Integer.toString(j)+"\n";		        		
			        	}		        	
			        }
	        	}	        	
	        } 
	        
	        simpleSortedNamesText.scrollTo(0, 0);
	        simpleSortedTimesText.scrollTo(0, 0);
	        changeSortedText(sortedNamesString, sortedTimesString);

	        if(globalRunnersListIndex == globalRunnersList.size()){
	        	freezeReceptionOfResults(true);
	        	
				if(globalRunnersList_sorted.size() > 0){
					changeNameResultText("Best time ["+globalRunnersList_sorted.get(0).getName()+"]");				
					changeResultText(globalRunnersList_sorted.get(0).getTime());
				}
				
	            DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
		        
	         	// Supply the session-end message as an argument.
		        Bundle args = new Bundle();
		        
		        if(areAllTimesMeasured()){
	            	args.putString("newBTSession", "Session has ended\nStart new session?");
	            } else {
	            	args.putString("newBTSession", "Session has ended\nSome times not set!\nStart new session?");
	            }
		        
		        nameChooseDialog.setCancelable(false);
		        nameChooseDialog.setArguments(args);
		        nameChooseDialog.show(getSupportFragmentManager(), "...");
	        } else {
	        	freezeReceptionOfResults(false);
	        	
	        	if(isDualSprintMode){
	        		// Next pair is only shown once the first dual sprint has finished
	        		if(firstDualSprintFinished){
	        			if(globalRunnersListIndex < globalRunnersList.size()-1){
							changeNameResultText("ON START 1: "+globalRunnersList.get(globalRunnersListIndex).getName()+
									"\nON START 2: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
						} else {
							changeNameResultText("ON START 1: "+globalRunnersList.get(globalRunnersListIndex).getName()+
									"\nON START 2: /");
						}
	        		}
	        	} else {
	        		if(globalRunnersListIndex < globalRunnersList.size()-1){
						changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
								"\nPreparing: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
					} else {
						changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
								"\nPreparing: /");
					}
	        	}
	        }
		}
        else
        {
        	changeSortedText("", "");
        	freezeReceptionOfResults(false);
        	
        	if(isDualSprintMode){
				// This holds only when the index is at or past the list size. Otherwise nothing is
				// shown here in dual mode.
				if(globalRunnersListIndex >= globalRunnersList.size()-1 && globalRunnersListIndex >= globalRunnersList.size()){
					freezeReceptionOfResults(true);
					
					if(globalRunnersList_sorted.size() > 0){
						changeNameResultText("Best time ["+globalRunnersList_sorted.get(0).getName()+"]");				
						changeResultText(globalRunnersList_sorted.get(0).getTime());
					}
					
                    DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
        	        
                 	// Supply the session-end message as an argument.
        	        Bundle args = new Bundle();
        	        
        	        if(areAllTimesMeasured()){
                    	args.putString("newBTSession", "Session has ended\nStart new session?");
                    } else {
                    	args.putString("newBTSession", "Session has ended\nSome times not set!\nStart new session?");
                    }
        	        
        	        nameChooseDialog.setCancelable(false);
        	        nameChooseDialog.setArguments(args);
        	        nameChooseDialog.show(getSupportFragmentManager(), "...");
    	        
    			}
				
        	} else {
	        	if(globalRunnersListIndex < globalRunnersList.size()-1){
					changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
							"\nPreparing: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
					
				} else if(globalRunnersListIndex < globalRunnersList.size()){
					changeNameResultText("ON START: "+globalRunnersList.get(globalRunnersListIndex).getName()+
							"\nPreparing: /");
				} else {
					freezeReceptionOfResults(true);
					
					if(globalRunnersList_sorted.size() > 0){
						changeNameResultText("Best time ["+globalRunnersList_sorted.get(0).getName()+"]");				
						changeResultText(globalRunnersList_sorted.get(0).getTime());
					}
					
            	    DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
        	        
                 	// Supply the session-end message as an argument.
        	        Bundle args = new Bundle();
        	        
        	        if(areAllTimesMeasured()){
                    	args.putString("newBTSession", "Session has ended\nStart new session?");
                    } else {
                    	args.putString("newBTSession", "Session has ended\nSome times not set!\nStart new session?");
                    }
        	        
        	        nameChooseDialog.setCancelable(false);
        	        nameChooseDialog.setArguments(args);
        	        nameChooseDialog.show(getSupportFragmentManager(), "...");
    	        
	        	}
        	}
            
        }
        
	}
		
	/**
	 * Returns "P n/F m, " for a 40 m sprint athlete in the current event and activity. It returns
	 * "" when the activity is not a 40 m sprint, when no rows are found, or when any exception
	 * occurs.
	 */
	private String getFailPassString(String athleteId){
		String retString = "";
		int passCount = 0;
		int failCount = 0;
		
		try {
			if(currentSelectedActivity.isActivityTypeSprint40()){
				DBAdapter dba = new DBAdapter(this);
				dba.open();
				Cursor mCursor;
				// The last argument is the device count minus one.
				mCursor = dba.getAllTimesForAthleteIdAndEventAndActivityId(athleteId, MainActivity.currentEventString, currentSelectedActivity.getId(), currentSelectedActivity.getDeviceCount()-1);
				
				if (mCursor.moveToFirst()) {
    	            do {
						// With flag 0x80 set the stored content is compared directly, otherwise it is scaled by 10
						if((Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("Enabled"))) & 0x80) > 1){
							// A value equal to the border time counts as a pass; only values
							// strictly greater fail.
							if((Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("Content")))) > MainActivity.passFailBorderTime){
								failCount++;
							} else {
								passCount++;
							}
						} else {						
							// Example: Content 550 becomes 5500, which is not above the default
							// border of 6000, so it counts as a pass. Content 601 becomes 6010,
							// which counts as a fail.
							if((Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("Content")))*10) > MainActivity.passFailBorderTime){
								failCount++;
							} else {
								passCount++;
							}
						}

    	            } while (mCursor.moveToNext());
    	            
    	            // Both counts are added only once at least one row exists.
    	            retString = "P " + passCount + "/F " + failCount+ ", ";
    			}
				
				dba.close();
			}
        } catch(Exception e)
        {
                // Errors such as a non-numeric column value are only printed, and whatever
                // retString holds so far is returned.
                e.printStackTrace();
        }
		
		return retString;
	}
	
}
