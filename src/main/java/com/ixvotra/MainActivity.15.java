package com.ixvotra;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,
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
														      bluetoothConnectThread.BluetoothConnectedCallback {
     
    public static List<TimesListOption> globalRunnersList = new ArrayList<TimesListOption>(); // Here times are saved and updated

	private static int PIC_BUFF_ADVANCE = 3;  // Frames with a lower index than this are labelled as taken before the trigger

	private static int DUMMY_INT = 5000;  // This number value marks a value that has not been set yet
	private Bitmap bitmap_rotated;
	private int previewHeight;
	private int previewWidth;

	
	// Dev statuses view related
	private int oldDevice = 0;
	final Context context = this; 
	private ListView devStatusListView;
	private EditText statusNickEdit;
	private Spinner statusNickSpinner;
	private List<devStatusListOption> devStatusList;
	
    private int selectedNickIndex; // index of Currently selected nickname in dropdown spinner, 0 is "/" (nothing)
    private String receivedResult;
    private int btTimingViewPageNum;

    
    private ActivityParams currentSelectedActivity;
    
    private int demo_counter;
    private boolean DEMO_MODE;
    
    // Canvas related
    Canvas canvas;
    Paint paint;
    
    // Pictures/Times RELATED
    private long[] FrameTimes;
    private int currentImageIndex;
    private int ImagesTakenCnt;
	
	private void showDialogAfterDataEntered() {
	    int nonzero_cnt = 0;
	    String names_times = "";
	    int i,j;
	    List<TimesListOption> timesArrayList_sorted = new ArrayList<TimesListOption>();
	    
	    // Clear the zero times
	    
	    for (i=0; i<globalRunnersList.size(); i++) {
	    	// A time counts as unset when it is empty or all zeros with or without spaces; only
	    	// the remaining entries are sorted and shown.
	    	if ( globalRunnersList.get(i).getTime().equalsIgnoreCase("00 : 00 : 00") ||
    			 globalRunnersList.get(i).getTime().equalsIgnoreCase("00:00:00")  ||
    			 globalRunnersList.get(i).getTime().equalsIgnoreCase("") )
	    		; // do nothing
	    	else {
	    		timesArrayList_sorted.add(globalRunnersList.get(i));
	    		nonzero_cnt++;
	    	}
	    }
	    
	    // With no nonzero times there is nothing to sort or show.
	    if ( timesArrayList_sorted.size() == 0 ) ;  // do nothing
	    else {
		    // Sort the times
		    for (i=0; i<timesArrayList_sorted.size()-1; i++) {
		    	for (j=i+1; j<timesArrayList_sorted.size(); j++)
		    		if ( stringTimeToInteger( timesArrayList_sorted.get(i).getTime() ) >   stringTimeToInteger( timesArrayList_sorted.get(j).getTime() ) ) {
		    			timesArrayList_sorted.add(i, timesArrayList_sorted.get(j));
		    			timesArrayList_sorted.remove(j+1);
		    		}
		    }
	    	
		    for (i=0; i<timesArrayList_sorted.size(); i++)
		    	names_times = names_times.concat(timesArrayList_sorted.get(i).getTime()+"    "+timesArrayList_sorted.get(i).getName()+"\n");
		    
		    // The results dialog appears only once every runner has a nonzero time; with even one
		    // unset time nothing is shown.
		    if ( nonzero_cnt == globalRunnersList.size() ) {
		        showSimpleDialog(names_times, 1);
		    }
	    }
	}
	
	
	private int selectedPoints[];  // first element is X coordinate, third is frame index
	private int selectedPoints1[];
	private int referenceOffset[] = { DUMMY_INT, 0 }; // first element is time offset in milliseconds, second element is
	                                               // index of the reference frame
	private boolean SeekBarModeImage;
	private int lastPicPointSelected;
	private boolean timeReferenceSet;
	
	
	
	private boolean disableTimesEditing;

	private boolean photofinishRunLeft;
	
	private float distance_compensation;
	
	private boolean ADVANCED_PHOTOFINISH_VIEW; // Whether to show additional info
	
	private int micDelayCompensation;
		
	/**
	 * Turns the two marked finish points into a time for one runner. With showDialog the name
	 * picker opens, otherwise with saveTime the time goes to the runner at index; in every case
	 * the result text is refreshed.
	 */
	private void bindTimeToRunner( boolean saveTime, boolean showDialog, int index ) { // bind selected time to selected runner name
		
		float millisPerPix, millisPerPix1;
		
		if (disableTimesEditing) {
			Toast.makeText(this, "Please reset all times before edit", Toast.LENGTH_SHORT).show();
		} else {   // Timing mode
		if ( globalRunnersList.size() <= 0  ) {
	   		      Toast.makeText(this, "Please open names list file first", Toast.LENGTH_SHORT).show();
	   	} else {
	   		   
	   		    // Every activity type except 3 needs a reference time first; type 3 measures
	   		    // straight from the frame timestamps.
	   		    if ( ( referenceOffset[0] == DUMMY_INT ) && ( currentSelectedActivity.getActivityType() != 3 ) ) Toast.makeText(this, "Select reference name first", Toast.LENGTH_SHORT).show();
	   		    else {
	   		    	  // Both images need a marked point, since DUMMY_INT means a point has not
	   		    	  // been set yet.
	   		    	  if ( ( selectedPoints[0] == DUMMY_INT ) || ( selectedPoints1[0] == DUMMY_INT ) ) Toast.makeText(this, "Please select reference points on both images", Toast.LENGTH_SHORT).show();
	   		    	  else {
	   		    		  
	   		    		  int referenceFrameOffsetPix=0, referenceFrameOffsetPix1=0;
	   		    		  
	   		    		  // Each offset is the pixel distance from the image centre line to the
	   		    		  // marked point, signed by run direction, so both are positive when the
	   		    		  // points sit on the expected sides of the centre.
	   		    		  if ( photofinishRunLeft ) {
	   		    			  referenceFrameOffsetPix = selectedPoints[0] - previewHeight/2;
	   		    			  referenceFrameOffsetPix1 = previewHeight/2 - selectedPoints1[0];
	   		    		  }
	   		    		  else {
	   		    			  referenceFrameOffsetPix = previewHeight/2 - selectedPoints[0];
	   		    			  referenceFrameOffsetPix1 = selectedPoints1[0] - previewHeight/2;
	   		    		  }
	   		    		       
	   		    		  
	   		    		  // Calculate millis per pix   		    		 
  		    		                                                   
                          int pix_distance = referenceFrameOffsetPix + referenceFrameOffsetPix1;
	   		    		  
	   		    		  
	   		    		  // A distance of zero is replaced by one so the division below stays
	   		    		  // defined; the rate then equals the whole frame gap.
	   		    		  if ( pix_distance == 0 ) pix_distance = 1; // avoid division by zero
   		    		  
	   		    		  // The rate is the time between the right frame and the frame before it,
	   		    		  // spread over the summed pixel distance. Example: frames at 400 and 440
	   		    		  // ms with 20 + 60 pixels give 0.5 ms per pixel. Frame 0 has no earlier
	   		    		  // frame, so its own timestamp is used as the gap.
	   		    		  if ( selectedPoints1[2] != 0 ) {
	   		    			  millisPerPix = (float)( FrameTimes[ selectedPoints1[2] ] - FrameTimes[ selectedPoints1[2]-1 ] ) / (float)pix_distance;
	   		    		  }
	   		    		  else {
	   		    			  millisPerPix = (float)FrameTimes[ selectedPoints1[2] ] / (float)pix_distance;
	   		    		  }
	   		    		  	   		    		  
	   		    		  millisPerPix1= millisPerPix;


	   		    		  // Calculate millis for frame offsets
	   		    		  int referenceFrameOffsetMillis = Math.round( referenceFrameOffsetPix1 * millisPerPix1 ); 
	   		    		  int referenceFrameOffsetMillis1 = Math.round( referenceFrameOffsetPix * millisPerPix );
	   		    		  
    		    
	   		    		  int timeMillis, timeMillis_1_100s, totalMillis;
	   		    		  
	   		    		  if ( currentSelectedActivity.getActivityType() == 3 ) {
	   		    			  
	   		    			  // The side with more milliseconds decides the anchor: the right
	   		    			  // frame's time minus its offset, or the left frame's time plus its
	   		    			  // offset.
	   		    			  if ( referenceFrameOffsetMillis >= referenceFrameOffsetMillis1 ) // there is more pixels AFTER time reference point.
	   		    				  timeMillis = (int) FrameTimes[ selectedPoints1[2] ] + Math.round(distance_compensation) + micDelayCompensation - referenceFrameOffsetMillis;
	   		    			  else
	   		    				  timeMillis = (int) FrameTimes[ selectedPoints[2] ] + Math.round(distance_compensation) + micDelayCompensation + referenceFrameOffsetMillis1;
	   		    			  // Rounded to hundredths of a second, the unit integerTimeToString is
	   		    			  // given here.
	   		    			  timeMillis_1_100s = Math.round( ((float)timeMillis) / 10.0f );
	   		    			  totalMillis = timeMillis;
	   		    		  }
	   		    		  else {
	   		    		  
	   		    		      // Add the offset converted to milliseconds to the bound time indicated in the received result
	   		    		  
	   		    		      if ( referenceFrameOffsetMillis >= referenceFrameOffsetMillis1 )
	   		    			      timeMillis = (int) FrameTimes[ selectedPoints1[2] ] - (int)FrameTimes[referenceOffset[1] ] - referenceFrameOffsetMillis + referenceOffset[0];
	   		    		      else 
	   		    			      timeMillis = (int) FrameTimes[ selectedPoints[2] ] - (int)FrameTimes[referenceOffset[1] ] + referenceFrameOffsetMillis1 + referenceOffset[0];
	   		    		
	   		    		      // receivedResult counts hundredths of a second, so milliseconds are
	   		    		      // divided by 10 for the display value and the received value is
	   		    		      // multiplied by 10 for the total. Example: 1234 hundredths plus 57
	   		    		      // ms gives 1239 and 12397 ms.
	   		    		      timeMillis_1_100s = stringTimeToInteger(receivedResult) + timeMillis/10; // bring time to 1/100s ( = 10 milliseconds)
	   		    		      totalMillis = stringTimeToInteger(receivedResult)*10 + timeMillis;
	   		    		  
	   		    		      
	   		    		  }

	   		    		  if ( showDialog ) showNameSelectDialog( integerTimeToString(timeMillis_1_100s), false, false, null );
	   		    		  else if ( saveTime ) saveTimeAndPicturesForName( index, integerTimeToString(timeMillis_1_100s), totalMillis );
	   		    		  
	   		    		  
	   		    		  
	   		    		  // The advanced view also lists the pixel and millisecond working behind
	   		    		  // the time.
	   		    		  if ( ! ADVANCED_PHOTOFINISH_VIEW ) changeNameResultText(integerTimeToString(timeMillis_1_100s));
	   		    		  else changeNameResultText(integerTimeToString(timeMillis_1_100s) + "\nBEFORE PIX: " + Integer.toString(referenceFrameOffsetPix) + 
	   		    				                                     "\nAFTER PIX: " + Integer.toString(referenceFrameOffsetPix1) +
	   		    				                                     "\nSUM PIX: " + Integer.toString(pix_distance) +
   		    				                                             "\nMILLIS PER PIX: " + Float.toString(millisPerPix) +
   		    				                                             "\nOFFSET BEF: " + Integer.toString(referenceFrameOffsetMillis1) +
   		    				                                             "\nOFFSET AFT: " + Integer.toString(referenceFrameOffsetMillis) + 
	   		    				                                         "\nTIME MILLIS: " + Integer.toString(timeMillis) );
	   	                  }
     }
	}
		   	}}
	
	/**
	 * The seek bar either moves through frames or moves the finish marker, depending on
	 * SeekBarModeImage.
	 */
	private void seekBarProgressChanged(int progress) {
 		if ( SeekBarModeImage ) showIndexImages(progress, true);  // Image offset mode
 		else setImagePointer(progress); // Get offset of finish line mode
	}
	
	
	/**
	 * Marks the finish point on the left image (frame currentImageIndex) or the right one (the
	 * next frame), draws it over the rotated frame and may recompute the time.
	 */
	private void setImagePointer(int CoordX) {
		
 		InputStream is1 = getResources().openRawResource(R.raw.blue_filter);
	    Bitmap b_filter = BitmapFactory.decodeStream(is1);
	    Bitmap b_filter_sc;
	    // The blue filter covers half the rotated image and tints the half that is not used for
	    // point picking.
	    b_filter_sc = Bitmap.createScaledBitmap(b_filter, previewHeight/2, previewWidth, false); 
 		
 		
 		
 		if ( lastPicPointSelected == 1 ) {
 			// The seek position is halved to half-image width; when running left the left point is
 			// kept in the right half by adding previewHeight first. Example: previewHeight 480 and
 			// CoordX 200 give 340 running left, 100 otherwise.
 			if ( photofinishRunLeft ) selectedPoints[0] = (previewHeight+CoordX)/2;
 			else selectedPoints[0] = CoordX/2;
 		    // The frame index is stored with the point, and bindTimeToRunner reads the frame time
 		    // from it.
 		    selectedPoints[2] = currentImageIndex;
            
 			prepareImageRotated(currentImageIndex);
		    canvas = new Canvas();
	        canvas.setBitmap(bitmap_rotated); 
		    paint = new Paint();
		    paint.setTextSize(20);
		    paint.setColor(Color.RED);
		    paint.setAlpha(80);
		    paint.setAntiAlias(true);
		    if ( photofinishRunLeft ) canvas.drawBitmap(b_filter_sc, 0, 0, paint);
			else canvas.drawBitmap(b_filter_sc, previewHeight/2, 0, paint);
		    paint.setAlpha(255);
		    paint.setAntiAlias(false);
		    
		    // Frames before PIC_BUFF_ADVANCE were taken before the trigger and get a minus sign,
		    // but only for type 4, or type 3 with fewer than 200 frames; in all other cases the
		    // label is always plus.
		    if ( ( ImagesTakenCnt < 200 && currentSelectedActivity.getActivityType() == 3 ) || currentSelectedActivity.getActivityType() == 4 ) {
                if ( currentImageIndex >= PIC_BUFF_ADVANCE ) canvas.drawText("+ "+Long.toString( FrameTimes[currentImageIndex] )+" ms", previewHeight/2, previewWidth - 5, paint);  // label offset mode
          		else canvas.drawText("- "+Long.toString( FrameTimes[currentImageIndex] )+" ms", previewHeight/2, previewWidth - 5, paint);  // label offset mode
          	} else canvas.drawText("+ "+Long.toString( FrameTimes[currentImageIndex] )+" ms", previewHeight/2, previewWidth - 5, paint);  // label offset mode
			paint.setColor(Color.GREEN);
			// Two adjacent lines give a two-pixel marker; the right image draws its second line
			// one pixel to the left.
			canvas.drawLine(selectedPoints[0], 0.0f, selectedPoints[0],  previewWidth, paint);
			canvas.drawLine(selectedPoints[0]+1, 0.0f, selectedPoints[0]+1,  previewWidth, paint);
			
			paint.setColor(Color.BLUE);
			// The blue line marks the image centre that the pixel offsets are measured from.
			canvas.drawLine(previewHeight/2, 0.0f, previewHeight/2,  previewWidth, paint);
			paint.setColor(Color.GREEN);
			canvas.drawText(Integer.toString(currentImageIndex)+".", 5, previewWidth - 5, paint);
        	
          	setLeftImage(bitmap_rotated);
 		}
 		else
 			if ( lastPicPointSelected == 2 ) {
 				// Mirror of the left-image case: the right point falls in the other half of its
 				// image.
 				if ( photofinishRunLeft ) selectedPoints1[0] = CoordX/2;
 				else selectedPoints1[0] = (previewHeight+CoordX)/2;
 				// The right image always shows the frame after the left one.
 				selectedPoints1[2] = currentImageIndex + 1;  
		 		prepareImageRotated(currentImageIndex+1);
			    canvas = new Canvas();
			    canvas.setBitmap(bitmap_rotated);
			    paint = new Paint();
			    paint.setTextSize(20);
			    paint.setColor(Color.RED);
			    paint.setAlpha(80);
			    paint.setAntiAlias(true);
			    if ( ! photofinishRunLeft ) canvas.drawBitmap(b_filter_sc, 0, 0, paint);
				else canvas.drawBitmap(b_filter_sc, previewHeight/2, 0, paint);
			    paint.setAlpha(255);
			    paint.setAntiAlias(false);
			    
			    if ( ( ImagesTakenCnt < 200 && currentSelectedActivity.getActivityType() == 3 ) || currentSelectedActivity.getActivityType() == 4 ) {
	                if ( currentImageIndex + 1 >= PIC_BUFF_ADVANCE ) canvas.drawText("+ "+Long.toString( FrameTimes[currentImageIndex+1] )+" ms", previewHeight/2, previewWidth - 5, paint);  // label offset mode
	               	else canvas.drawText("- "+Long.toString( FrameTimes[currentImageIndex+1] )+" ms", previewHeight/2, previewWidth - 5, paint);  // label offset mode
	          	} else canvas.drawText("+ "+Long.toString( FrameTimes[currentImageIndex+1] )+" ms", previewHeight/2, previewWidth - 5, paint);  // label offset mode
				paint.setColor(Color.RED);
				canvas.drawLine(selectedPoints1[0], 0.0f, selectedPoints1[0],  previewWidth, paint);
				canvas.drawLine(selectedPoints1[0]-1, 0.0f, selectedPoints1[0]-1,  previewWidth, paint);
				
				paint.setColor(Color.BLUE);
				canvas.drawLine(previewHeight/2, 0.0f, previewHeight/2,  previewWidth, paint);
				paint.setColor(Color.GREEN);
				canvas.drawText(Integer.toString(currentImageIndex+1)+".", 5, previewWidth - 5, paint);
				setRightImage(bitmap_rotated);
 			}
 		// The time is recomputed live only when both points are set, a reference time exists and
 		// editing is allowed; it is shown but not saved.
 		if ( ( selectedPoints[0] != DUMMY_INT ) && ( selectedPoints1[0] != DUMMY_INT ) && timeReferenceSet && ! disableTimesEditing ) bindTimeToRunner(false, false, 0);
	} 
 	
     
	private void saveTimeAndPicturesForName( int index, String result, int timeInMillis ) {
        
		// In demo mode just the first saved time is accepted; after that each save is refused with
		// a message.
		if ( DEMO_MODE )
	          if ( demo_counter >= 1 ) {
	        	  makeToast("Please activate to unlock full functionality");
	        	  return;
	          }
	          else demo_counter++;
		
		globalRunnersList.get(index).setTime( result );
		// The stored millisecond value is parsed again from the display text, so it holds
		// hundredths precision, not the exact timeInMillis passed in.
		globalRunnersList.get(index).setTimeMillis( stringTimeToIntegerMillis(result) );
		DBAchangeTimeForName(globalRunnersList.get(index), false);
		Toast.makeText(this, "Time set: {"+ globalRunnersList.get(index).getName() +", "+ globalRunnersList.get(index).getTime() +"}", Toast.LENGTH_SHORT).show();
} 
	
	
	/**
	 * Rebuilds the device status list and nickname spinner, only while page 2 of the timing view
	 * is shown.
	 */
	private void showDeviceStatuses() {
		
		String batt_level_1 ="", batt_level_2 ="";
		String channel = "";
		InputStream is2;
		Bitmap localBitmap, localBitmap2;

		if ( 2 == btTimingViewPageNum ) {
			
        	getNicknames();
			
			List<ChBoxListOption> customList = new ArrayList<ChBoxListOption>();
			
			for (int i=0; i<devStatusList.size(); i++) {
				
				    int batt1 = devStatusList.get(i).getLocalBattAverage();
				    // The local battery value maps to a percentage in steps; values above 7 show
				    // LOW.
				    if ( batt1 < 3 ) batt_level_1 = "100%";
				    else if ( 3 == batt1 ) batt_level_1 = "80%";
				    else if ( 4 == batt1 ) batt_level_1 = "60%";
					else if ( 5 == batt1 ) batt_level_1 = "40%";
					else if ( 6 == batt1 ) batt_level_1 = "20%";
					else if ( 7 == batt1 ) batt_level_1 = "10%";
					if ( batt1 > 7 ) batt_level_1 = "LOW";
					// Labels are left-padded to the width of four characters so the columns line
					// up.
					if ( 2 == batt_level_1.length() ) batt_level_1 = "  " + batt_level_1;
					else if ( 3 == batt_level_1.length() ) batt_level_1 = " " + batt_level_1;
				    // Local batt level decoded to visual
					
					int batt2 = devStatusList.get(i).getRemoteBatt();
					if ( batt2 <= 3 ) batt_level_2 = "100%";
					else if ( 4 == batt2 ) batt_level_2 = "90%";
					else if ( 5 == batt2 ) batt_level_2 = "80%";
					else if ( 6 == batt2 ) batt_level_2 = "70%";
					else if ( 7 == batt2 ) batt_level_2 = "60%";
					else if ( 8 == batt2 ) batt_level_2 = "50%";
					else if ( 9 == batt2 ) batt_level_2 = "40%";
					else if ( 10 == batt2 ) batt_level_2 = "30%";
					else if ( 11 == batt2 ) batt_level_2 = "20%";
					else if ( 12 == batt2 ) batt_level_2 = "10%";
					else if ( 13 == batt2 ) batt_level_2 = "10%";
					else if ( 14 == batt2 ) batt_level_2 = "LOW";
					else if ( 15 == batt2 ) batt_level_2 = "EMPTY";
					// For oldDevice 1 the remote value is turned into a percentage by formula,
					// replacing the table result. Example: value 6 gives (1500 - 600) / 15 = 60%.
					if ( 1 == oldDevice ) batt_level_2 = Integer.toString( (1500 - devStatusList.get(i).getRemoteBatt()*100) / 15 ) + "%";
					if ( 2 == batt_level_2.length() ) batt_level_2 = "  " + batt_level_2;
					else if ( 3 == batt_level_2.length() ) batt_level_2 = " " + batt_level_2;
				     // Remote batt level decoded to visual
					
					if ( 1 == devStatusList.get(i).getBeamFix() ) is2 = context.getResources().openRawResource(R.raw.signal3);
	                else is2 = context.getResources().openRawResource(R.raw.signal0);
					
					// For oldDevice 2 the four-level beam signal icon and the channel label
					// replace the plain fix or no-fix icon.
					if ( 2 == oldDevice ) {
						if ( devStatusList.get(i).getBeamLevelNew() == 0 ) is2 = context.getResources().openRawResource(R.raw.signal0);
	           	  		else if ( 1 == devStatusList.get(i).getBeamLevelNew() ) is2 = context.getResources().openRawResource(R.raw.signal1);
	           	  			 else if ( 2 == devStatusList.get(i).getBeamLevelNew() ) is2 = context.getResources().openRawResource(R.raw.signal2);
	           	  			      else if ( 3 == devStatusList.get(i).getBeamLevelNew() ) is2 = context.getResources().openRawResource(R.raw.signal3);
	                    String beamLevelLabel = " "+devStatusList.get(i).getBeamLevelNew()+" ";
	                    // The channel is shown counted from 1.
	                    channel = "CH: "+(devStatusList.get(i).getChannel()+1);
					}
	                
					localBitmap2 = BitmapFactory.decodeStream(is2);
                
					if ( 1 == devStatusList.get(i).isLocal() ) {
						((TextView) findViewById(R.id.devStatusLabel0)).setText(channel);
						localBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.raw.btcon));
						customList.add( new ChBoxListOption((devStatusList.get(i).getNickname())+"("+devStatusList.get(i).getID()+"):"+batt_level_1+":"+batt_level_2, false, localBitmap, localBitmap2) );
					}
					else {
						// Remote devices whose ID starts with '0' get no link icon while online.
						if ( devStatusList.get(i).getID().charAt(0) != '0' ) {
							if ( devStatusList.get(i).isOnline() ) {
								localBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.raw.btdiscon));
	                            customList.add(new ChBoxListOption((devStatusList.get(i).getNickname())+"("+devStatusList.get(i).getID()+"):"+batt_level_1+":"+batt_level_2, false, localBitmap, localBitmap2));
							}
							else {
								localBitmap = BitmapFactory.decodeStream( context.getResources().openRawResource(R.raw.offline) );
								customList.add( new ChBoxListOption( (devStatusList.get(i).getNickname())+"("+devStatusList.get(i).getID()+"):"+batt_level_1+":"+batt_level_2, false, localBitmap, localBitmap) );
						    }
						}
						else {
							if ( ! devStatusList.get(i).isOnline()  ) {
							  localBitmap = BitmapFactory.decodeStream( context.getResources().openRawResource(R.raw.offline) );
                              customList.add( new ChBoxListOption( (devStatusList.get(i).getNickname())+"("+devStatusList.get(i).getID()+"):"+batt_level_1+":"+batt_level_2, false, localBitmap, localBitmap ) );
                            }
							else customList.add(new ChBoxListOption((devStatusList.get(i).getNickname())+"("+devStatusList.get(i).getID()+"):"+batt_level_1+":"+batt_level_2, false, null, localBitmap2));
						}
						
					}
			}
			ChBoxListArrayAdapter listArrayAdapter = new ChBoxListArrayAdapter(getApplicationContext(), R.layout.bt_custom_list_item_icons_small_status_view, customList, 3, true);
		    	
			devStatusListView.setAdapter(listArrayAdapter);
		
			ArrayList<String> customList1 = new ArrayList<String>();
			
			// Entry 0 is "/" for no selection, so spinner index n matches devStatusList entry n-1.
			customList1.add("/");
			
			for (int i=0; i<devStatusList.size(); i++) {
				customList1.add( devStatusList.get(i).getID() );
			}
			
			ArrayAdapter<String> listArrayAdapter1 =
				new ArrayAdapter<String>(getApplicationContext(), R.layout.custom_devsetup_spinner_item, customList1);
			   
			listArrayAdapter1.setDropDownViewResource(R.layout.custom_dropdown_devsetup_spinner_item);
		    	
			statusNickSpinner.setAdapter(listArrayAdapter1);
			
			statusNickSpinner.setSelection(selectedNickIndex);
			
			// The nickname box is not overwritten while the user is typing in it.
			if ( ( selectedNickIndex > 0 ) && ! statusNickEdit.isFocused() ) statusNickEdit.setText( devStatusList.get(selectedNickIndex-1).getNickname() );
			
		}
	}
	
	
}
