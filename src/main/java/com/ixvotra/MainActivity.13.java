package com.ixvotra;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback, SensorEventListener, Camera.PreviewCallback,
	ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep, MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
	View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback {
	
	public static List<TimesListOption> globalRunnersList = new ArrayList<TimesListOption>();
	private static int screenWidth = 0;
	private static boolean stopRecordingButtonActive = false; 
	private static int DUMMY_INT = 5000;

	private int[] selectedPoints;
	private int[] selectedPoints1;
	private float[] previewImagesSize;
	private int lastPicPointSelected;
	private int startMeasurementSound;

	private boolean photoFinishResultsViewActive, AthleticMode, cameraTimerEnabled, ignoreSeekBar, cameraTimerIntMode, cameraBufferMode;
	private boolean timeReferenceSet;
	private int timeReferenceIndex, currentImageIndex;
	private long cameraInterruptTime;

	private Button newSessionButton, set_ref, reset_time;
	private ImageView ath_image_view;
	private float buttonTextSize;
	private SeekBar ImagePointSeekBar, phFinishSeekBar;
	private Drawable seekBarColor, phFinishSeekBarColor;

    private GestureDetectorCompat mDetector; 
    private boolean buttonTriggerWaiting;
    private int screenWidthUniversal;
    
	private TextView phFinishTime;
	private ImageView phFinishleftPicture, phFinishlRightPicture;
	private Button phFinishSetReference, phFinishLeftImage, phFinishRightImage, phFinishLane1, phFinishLane2, phFinishLane3, phFinishLane4,
			phFinishLane5, phFinishLane6, phFinishLane7, phFinishLane8;
	private boolean accelTriggerEnabled;
	private float[] gravity;
	private ActivityParams currentSelectedActivity;
	private String receivedResult;
	
	private TextView distanceLabel;
	private EditText distanceEditText;
	
    /**
     * Switches to the landscape photo-finish layout and rebinds every view field it uses. The
     * per-mode helpers below choose their target views from photoFinishResultsViewActive, so that
     * flag is set only after all of these views exist.
     */
    @SuppressLint("NewApi")
	void goToPhotoFinishView() {
    	setContentView(R.layout.photofinish_results_layout);
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    	// Instantiate the gesture detector with this activity as context and as GestureDetector.OnGestureListener
        mDetector = new GestureDetectorCompat(this, this);
        
        mDetector.setOnDoubleTapListener(this);
        
        phFinishTime = (TextView)findViewById(R.id.phFinishTime);
        
        phFinishleftPicture = (ImageView)findViewById(R.id.phFinishleftPicture);
        phFinishlRightPicture = (ImageView)findViewById(R.id.phFinishlRightPicture);
        
        // Explicit image sizes are applied only when screenWidth is below 4. In that case
        // previewImagesSize must already hold the width at index 0 and the height at index 1. The
        // same params object is reused, so its rightMargin is set to 20 for the left image and
        // then to 0 before it is applied to the right image.
        if (screenWidth < 4) {
            LinearLayout.LayoutParams image_params= new LinearLayout.LayoutParams(Math.round(previewImagesSize[0]), Math.round(previewImagesSize[1]));
            image_params.rightMargin=20;
            phFinishleftPicture.setLayoutParams(image_params);  
            phFinishlRightPicture.requestLayout();  
            phFinishleftPicture.setLayoutParams(image_params);
            image_params.rightMargin=0;
            phFinishlRightPicture.setLayoutParams(image_params);  
            phFinishlRightPicture.requestLayout();
        }
        
		phFinishSeekBar = (SeekBar)findViewById(R.id.phFinishSeekBar);
		
		// The seek bar's original background is saved so that setSeekBarColor(0) and
		// returnFromPhotoFinishView can restore it after it has been tinted green or red.
		phFinishSeekBarColor = phFinishSeekBar.getBackground();
		
		// setBackground exists only from API 16 (Jelly Bean) onward. Older devices use the
		// deprecated setBackgroundDrawable instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			phFinishSeekBar.setBackgroundDrawable(phFinishSeekBarColor);
		} else {
			phFinishSeekBar.setBackground(phFinishSeekBarColor);
		} 
		
        phFinishSetReference = (Button)findViewById(R.id.phFinishSetReference);
        
        phFinishLeftImage = (Button)findViewById(R.id.buttonleft);
        phFinishLeftImage.setVisibility(View.VISIBLE);
        
        // Stepping through images is allowed only in AthleticMode and while currentImageIndex is
        // below 201. Before the images change, both point selections go back to the DUMMY_INT
        // sentinel so that no point chosen on the old frame carries over.
        phFinishLeftImage.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	            if (AthleticMode)
	            	if (currentImageIndex<201){
        	            	selectedPoints[0] = DUMMY_INT; //we want to start again
        	            	selectedPoints[1] = DUMMY_INT; 
        	            	selectedPoints[2] = 0;
        	            	selectedPoints1[0] = DUMMY_INT; //we want to start again
        	            	selectedPoints1[1] = DUMMY_INT; 
        	            	selectedPoints[2] = 0;
        	            	lastPicPointSelected = 0;
	                	showPreviousImages(); 
	            	}
	    	}       	 
	    });
        
        phFinishRightImage = (Button)findViewById(R.id.buttonRight);
        phFinishRightImage.setVisibility(View.VISIBLE);
        
        phFinishRightImage.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	            if (AthleticMode)
	            	if (currentImageIndex<201){
        	            	selectedPoints[0] = DUMMY_INT; //we want to start again
        	            	selectedPoints[1] = DUMMY_INT; 
        	            	selectedPoints[2] = 0;
        	            	selectedPoints1[0] = DUMMY_INT; //we want to start again
        	            	selectedPoints1[1] = DUMMY_INT; 
        	            	selectedPoints[2] = 0;
        	            	lastPicPointSelected = 0;
	                	showNextImages(); 
	            	}
	    	}       	 
	    });
        
        // A lane button is shown and wired only when globalRunnersList has more entries than that
        // lane's zero-based index. For example, with 3 runners, lanes 1 to 3 bind indices 0 to 2
        // and lanes 4 to 8 are hidden. With an empty list, all eight lanes are hidden.
        phFinishLane1 = (Button)findViewById(R.id.phFinishLane1);
        if (globalRunnersList.size() > 0) {
        	phFinishLane1.setVisibility(View.VISIBLE);
        	phFinishLane1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 0);
                }
            });
        } else
        	phFinishLane1.setVisibility(View.INVISIBLE);
        
        phFinishLane2 = (Button)findViewById(R.id.phFinishLane2);
        if (globalRunnersList.size() > 1) {
        	phFinishLane2.setVisibility(View.VISIBLE);        	
            phFinishLane2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 1);
                }
            });
        } else {
        	phFinishLane2.setVisibility(View.INVISIBLE);
        }
        
        phFinishLane3 = (Button)findViewById(R.id.phFinishLane3);
        if (globalRunnersList.size() > 2) {
        	phFinishLane3.setVisibility(View.VISIBLE);        	
            phFinishLane3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 2);
                }
            });
        } else {
        	phFinishLane3.setVisibility(View.INVISIBLE);
        }
        
        phFinishLane4 = (Button)findViewById(R.id.phFinishLane4);
        if (globalRunnersList.size() > 3) {
        	phFinishLane4.setVisibility(View.VISIBLE);        	
            phFinishLane4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 3);
                }
            });
        } else
        	phFinishLane4.setVisibility(View.INVISIBLE);
        
        phFinishLane5 = (Button)findViewById(R.id.phFinishLane5);
        if (globalRunnersList.size() > 4) {
        	phFinishLane5.setVisibility(View.VISIBLE);        	
            phFinishLane5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 4);
                }
            });
        } else
        	phFinishLane5.setVisibility(View.INVISIBLE);
        
        phFinishLane6 = (Button)findViewById(R.id.phFinishLane6);
        if (globalRunnersList.size() > 5) {
        	phFinishLane6.setVisibility(View.VISIBLE);        	
            phFinishLane6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 5);
                }
            });
        } else
        	phFinishLane6.setVisibility(View.INVISIBLE);
        
        phFinishLane7 = (Button)findViewById(R.id.phFinishLane7);
        if (globalRunnersList.size() > 6) {
        	phFinishLane7.setVisibility(View.VISIBLE);        	
            phFinishLane7.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 6);
                }
            });
        } else
        	phFinishLane7.setVisibility(View.INVISIBLE);
        
        phFinishLane8 = (Button)findViewById(R.id.phFinishLane8);
        if (globalRunnersList.size() > 7) {
        	phFinishLane8.setVisibility(View.VISIBLE);        	
            phFinishLane8.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	            	bindTimeToRunner(true, false, 7);
                }
            });
        } else  {
        	phFinishLane8.setVisibility(View.INVISIBLE);        	
        }
        
        photoFinishResultsViewActive = true;
        
        // Activity type 3 starts with the reference already treated as set, so the button selects
        // immediately. Every other type first asks for a reference to be saved. In both cases the
        // reference index goes back to the DUMMY_INT sentinel.
        if (currentSelectedActivity.getActivityType() != 3) {
        	timeReferenceSet = false;
            setReferenceButtonText("SAVE REFERENCE");
            timeReferenceIndex = DUMMY_INT; //we want to start again      	
            changeNameResultText(receivedResult);
        } else { 
        	timeReferenceSet = true;
            setReferenceButtonText("SELECT");
            timeReferenceIndex = DUMMY_INT; //we want to start again 
        } 
    }
    
    
    
    /**
     * Leaves the photo-finish view. The background is restored first, because once the flag is
     * cleared the helpers stop targeting phFinishSeekBar.
     */
    @SuppressLint("NewApi")
	void returnFromPhotoFinishView() {
    	
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			phFinishSeekBar.setBackgroundDrawable(phFinishSeekBarColor);
		} else {
			phFinishSeekBar.setBackground(phFinishSeekBarColor);
		}
        
    	photoFinishResultsViewActive = false;
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Only activity types 3 and 4 rebuild the BT photo-finish view, and type 4 passes true as
        // the second argument. Other types just return to portrait.
        if (currentSelectedActivity.getActivityType() == 3) {
            prepareBTPhotoFinishView(false, false);
        } else if (currentSelectedActivity.getActivityType() == 4) {    	
        	prepareBTPhotoFinishView(false, true);
        }
    }
        
    /**
     * This method and the setters that follow send each call to either the main-screen widget or
     * the photo-finish widget, chosen by photoFinishResultsViewActive. A call therefore affects
     * only the view that is currently active.
     */
    private void setSeekBarVisible(boolean setVisible) {
    	if (!photoFinishResultsViewActive) {
    		if (setVisible)
    			ImagePointSeekBar.setVisibility(View.VISIBLE);
    		else
    			ImagePointSeekBar.setVisibility(View.INVISIBLE);
    	} else {
    		if (setVisible)
    			phFinishSeekBar.setVisibility(View.VISIBLE);
    		else
    			phFinishSeekBar.setVisibility(View.INVISIBLE);
    	}
    }
		
    @SuppressLint("NewApi")
	private void setSeekBarColor(int colorType) {
    	if (!photoFinishResultsViewActive) {
    		if (colorType == 0) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					ImagePointSeekBar.setBackgroundDrawable(seekBarColor);
				} else {
					ImagePointSeekBar.setBackground(seekBarColor);
				}
    		} else if (1 == colorType)
    			ImagePointSeekBar.setBackgroundColor(Color.rgb(0, 255, 0));
            else 
        		ImagePointSeekBar.setBackgroundColor(Color.rgb(255, 0, 0));
    	} else {
    		if (colorType == 0) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					phFinishSeekBar.setBackgroundDrawable(phFinishSeekBarColor);
				} else {
					phFinishSeekBar.setBackground(phFinishSeekBarColor);
				}
    		} else if (1 == colorType) 
    			phFinishSeekBar.setBackgroundColor(Color.rgb(0, 255, 0));
            else
        		phFinishSeekBar.setBackgroundColor(Color.rgb(255, 0, 0));
    	}
    }
    
    private void setSeekBarProgress(int progress) {
    	if (!photoFinishResultsViewActive) {
    		ImagePointSeekBar.setProgress(progress);
    	} else {
    		phFinishSeekBar.setProgress(progress);
    	}       
    }
    
    private void setSeekBarMax(int max) {
    	if (!photoFinishResultsViewActive) {
    		ImagePointSeekBar.setMax(max);
    	} else {
    		phFinishSeekBar.setMax(max);
    	}        
    }
    
    /**
     * Progress changes are forwarded only while ignoreSeekBar is false. This lets code move the
     * bar with setProgress without running the selection logic.
     */
    private void setSeekBarListener() {
    	if (!photoFinishResultsViewActive) {
    		ImagePointSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                	if (!ignoreSeekBar)
                		seekBarProgressChanged(progress);
                }

				public void onStartTrackingTouch(SeekBar seekBar) {}
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
    	} else {
    		phFinishSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                   	if (!ignoreSeekBar)
                    	seekBarProgressChanged(progress);
                }

				public void onStartTrackingTouch(SeekBar seekBar) {}
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
    	}    
    }
    
    /**
     * Has no effect in the photo-finish view, which has no distance controls.
     */
    private void setDistanceSettingVisible(boolean setVisible) {
    	if (!photoFinishResultsViewActive) {
    		if (setVisible) {
    			distanceLabel.setVisibility(View.VISIBLE);
        		distanceEditText.setVisibility(View.VISIBLE);          			
    		} else {
    			distanceLabel.setVisibility(View.INVISIBLE);
        		distanceEditText.setVisibility(View.INVISIBLE); 
    		}
    	}
    }
    
    private void setReferenceButtonText(String text) {
    	if (!photoFinishResultsViewActive) {
    		set_ref.setText(text);
    	} else {
    		phFinishSetReference.setText(text);
    	}
    }
    
    /**
     * On the main screen this also shows the reference and reset buttons. In the photo-finish view
     * only the reference button is wired. The reference button either saves the first runner's
     * reference or, once one is set, binds the current time.
     */
    private void enablePhFinishButtons() {
    	if (!photoFinishResultsViewActive) {
    		set_ref.setVisibility(View.VISIBLE);        
            
            set_ref.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	                if (!timeReferenceSet) {
	                	setFirstRunnerReference();
	                } else {
		            	bindTimeToRunner(false, true, 0);
	                }
                }
            });
            
            reset_time.setVisibility(View.VISIBLE);        
            
            reset_time.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	resetCurrentPhotofinishSession();
	            	
                }
            });
    	} else {   		
            phFinishSetReference.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	                if (!timeReferenceSet) {
	                	setFirstRunnerReference();
	                } else {
		            	bindTimeToRunner(false, true, 0);
	                }
                }
            });    		
    	}
    }
    
    private void setLeftImageVisible(boolean setVisible) {
    	if (!photoFinishResultsViewActive) {
    		if (setVisible)
    			ath_image_view.setVisibility(View.VISIBLE);
    		else
    			ath_image_view.setVisibility(View.INVISIBLE);
    	} else {
    		if (setVisible)
    			phFinishleftPicture.setVisibility(View.VISIBLE);
    		else
    			phFinishleftPicture.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * The right image exists only in the photo-finish view. On the main screen this method and
     * setRightImage do nothing.
     */
    private void setRightImageVisible(boolean setVisible) {
    	if (photoFinishResultsViewActive) {
    		if (setVisible)
    			phFinishlRightPicture.setVisibility(View.VISIBLE);
    		else
    			phFinishlRightPicture.setVisibility(View.INVISIBLE);
    	}
    }
    
    private void setLeftImage(Bitmap bmp) {
    	if (!photoFinishResultsViewActive) {
    		ath_image_view.setImageBitmap(bmp);
    	} else {
    		phFinishleftPicture.setImageBitmap(bmp);
    	}
    }
    
    private void setRightImage(Bitmap bmp) {
    	if (photoFinishResultsViewActive) {
    		phFinishlRightPicture.setImageBitmap(bmp);
    	}    	
    }
    
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    	
    }

	/**
	 * Reacts only to accelerometer events. The three axis readings are kept in gravity, which must
	 * already be allocated with at least 3 elements. The shake trigger fires once per arming,
	 * because accelTriggerEnabled is cleared before buffering starts.
	 */
	public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            gravity[0] = event.values[0];
            gravity[1] = event.values[1];
            gravity[2] = event.values[2];            
            int trigger_x = Math.abs(Math.round(gravity[0]));
            int trigger_y = Math.abs(Math.round(gravity[1]));
            int trigger_z = Math.abs(Math.round(gravity[2]));
         
            // The trigger needs a reading of magnitude 19 or more on any single axis after
            // rounding, which is about twice standard gravity (9.81). For example, values[1] =
            // -18.6 rounds to -19, whose absolute value 19 trips the trigger, while 18.4 rounds to
            // 18 and does not.
            if ((trigger_x>=19 || 
            		trigger_y>= 19  || 
            		trigger_z>= 19) 
            		&& accelTriggerEnabled){
            	// The flag is cleared first so that sensor events arriving while buffering starts
            	// cannot trigger a second time. Something else has to set it back to true before
            	// the next shake can count.
            	accelTriggerEnabled = false;
                startCameraBuffering();
            }
        }
    }

	/**
	 * Starting is idempotent: if the camera timer is already running, nothing happens, so no
	 * second sound plays and the start time is not overwritten.
	 */
	private void startCameraBuffering() {
    	if (!cameraTimerEnabled) {
			playSound(startMeasurementSound, false);
    		// Wall-clock start time of this buffering run, in milliseconds.
    		cameraInterruptTime = System.currentTimeMillis();
            cameraTimerEnabled = true;
            // Buffer mode and interval mode are set as a pair here, so that only the buffer mode
            // is active after a trigger.
            cameraTimerIntMode = false;
            cameraBufferMode = true;            		               
            // State 2 turns the main button into "STOP RECORDING".
            setNewSessionButton(2);
    	}
    }
    
	/**
	 * The states are 0 for waiting for a start, 1 for a finished or idle session, and any other
	 * value for recording. Each state sets buttonTriggerWaiting and stopRecordingButtonActive
	 * together so the two flags always match the label shown.
	 */
	private void setNewSessionButton(int state) {
    	if (state == 0) {
			// On screens 320 units wide or wider, the START label is drawn at twice the base text
			// size. All other states reset to the base size, so leaving state 0 undoes the
			// enlargement.
			if (screenWidthUniversal >= 320) 				
	        	newSessionButton.setTextSize(buttonTextSize*2);
	        else
	        	newSessionButton.setTextSize(buttonTextSize);	        
	        newSessionButton.setText("START");
    		buttonTriggerWaiting = true;
    		stopRecordingButtonActive = false;
    	} else if (1 == state) {
			newSessionButton.setTextSize(buttonTextSize);			
    		buttonTriggerWaiting = false;
    		stopRecordingButtonActive = false;
            newSessionButton.setText("NEW SESSION");
    	} else {
			newSessionButton.setTextSize(buttonTextSize);
    		buttonTriggerWaiting = false;
    		stopRecordingButtonActive = true;
    		newSessionButton.setText("STOP RECORDING");
    	}
    }
}
