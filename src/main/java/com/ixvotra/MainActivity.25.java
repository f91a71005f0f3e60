package com.ixvotra;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity
	implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback, SensorEventListener, Camera.PreviewCallback,
	ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep, MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener,
    AdapterView.OnItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
    ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback {

	/**
	 * Chosen Bluetooth target, shared statically. "None" means no device is selected, and the
	 * address is empty in that state.
	 */
	public static String TargetBTDeviceString = "None";
	public static String TargetBTDeviceAddress = "";
	
	public static String userNameSignedIn = "";

	 private micThread micRecordingThread;
	 DBsetupLayout setupLayout;
	 private EditText setupNickEdit;
	 private ListView btSettingsDevicesList;
	 private TextView btSettingsSelectedText;
	 private Button btSettingsButton;
	 private ArrayList<BluetoothDevice> btDeviceList;

     private List<devStatusListOption> devStatusList;
     private String BTDeviceConnected;
     private String[] deviceTopologySerials;
     private int selectedNickIndex;
     private boolean bluetoothSettingsViewActive;
     private int layoutId;
     private int btTimingViewPageNum;
     private boolean blockNickEditOnTextChanged;
     private boolean blockDeviceSelectionChanged;
	

	/* Variables for the Athlete mode view */
	private boolean AthleticMode;
    private ImageView ath_image_view;
	private float[] previewImagesSize;
	private int lastPicPointSelected;
	private int simulatedSeekBarValue;
	private int simulatedSeekBarValue1;
	ImageView singlePic;
	TextView singlePicText;
	Paint paint;
	Canvas canvas;
	Bitmap mic_bmp;
	Point mic_pic_size;
	int mic_image_point_decim;
	int mic_image_norm;
	private boolean singlePicView;
	private int picVerticalPointerIndex;
	private int picVerticalPointerIndex1;
	private int micDelayCompensation;
	private int micStartingZoom, micEndingZoom;
	private int micStartingZoom1, micEndingZoom1;
	private ImageView phFinishleftPicture ;
    private ImageView phFinishlRightPicture ;
    private int previewHeight;
    private boolean photoFinishResultsViewActive;


	
	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
		if (singlePicView) {
			Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
			// A new mutable bitmap is created on every scroll event, and the whole picture is
			// redrawn from the buffer each time.
			mic_bmp = Bitmap.createBitmap(mic_pic_size.x, mic_pic_size.y, conf); // this creates a MUTABLE bitmap
			canvas = new Canvas();
			canvas.setBitmap(mic_bmp);
			paint = new Paint();
			paint.setTextSize(25);

			int verticals_cnt = 0;
			double sum = 0;
			
			paint.setColor(Color.RED);
			canvas.drawLine(0, mic_pic_size.y / 2, mic_pic_size.x, mic_pic_size.y / 2, paint);
			
			paint.setColor(Color.YELLOW);
			int horizontal;
			// Rebuilds the overview strip from the full buffer: every mic_image_point_decim
			// samples collapse into one vertical column, so the strip is
			// AUDIO_BUFFER_SAMPLEREAD_SIZE*2 / mic_image_point_decim pixels wide. The sum of one
			// group is drawn when the next group starts, so column 0 always shows the initial zero
			// sum.
			for (int i = 0; i < micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2; i++) {
				if (i % mic_image_point_decim == 0) {
					if(sum>=0) horizontal = (int) ( mic_pic_size.y/2 - Math.round(sum  / mic_image_point_decim));
					else       horizontal = (int) ( mic_pic_size.y/2 + Math.abs(sum  / mic_image_point_decim)); 
					canvas.drawLine(verticals_cnt, horizontal, verticals_cnt, mic_pic_size.y / 2, paint);
					sum = Math.abs(micRecordingThread.mAudioBufferDouble[i] / mic_image_norm);
					verticals_cnt++;
				} else {
					sum = sum + Math.abs(micRecordingThread.mAudioBufferDouble[i] / mic_image_norm);
				}
			}
			
			// Drag sensitivity: a quarter of the horizontal scroll distance, with the sign flipped
			// so that dragging right moves content right. 40 px of scroll becomes 10 units.
			float changeInDegrees = (-1) * distanceX / 4;
			int[] img_loc = new int[2];
			singlePic.getLocationOnScreen(img_loc);
			int x_pos = (int) e2.getRawX();
			int y_pos = (int) e2.getRawY();
			// Only touches inside the picture's horizontal span act on it. The top half moves the
			// pointers and the bottom half shifts the zoom windows; the left half controls the
			// green/left pair and the right half the red/right pair. A touch exactly on the
			// midline x matches neither branch.
			if ((x_pos > img_loc[0]) && (x_pos < img_loc[0] + mic_pic_size.x)) {
				// upper half moves the pointers, lower half shifts the zoomed windows
				if (y_pos < img_loc[1] + mic_pic_size.y / 2) {
					if (x_pos < img_loc[0] + mic_pic_size.x / 2) {
						if (picVerticalPointerIndex + changeInDegrees < 0) {
							picVerticalPointerIndex = 0;
						} else {
							if (picVerticalPointerIndex + changeInDegrees > mic_pic_size.x) {
								picVerticalPointerIndex = mic_pic_size.x;
							} else {
								// The two pointers must keep left before right. Once the left
								// pointer has crossed the right one it is pushed back to 10
								// columns left of it; the drag delta for this event is then
								// dropped.
								if(picVerticalPointerIndex > picVerticalPointerIndex1){
									picVerticalPointerIndex = picVerticalPointerIndex1 - 10;
								}else{
									picVerticalPointerIndex = (int) (picVerticalPointerIndex + changeInDegrees);
								}
							}
						}
					} else if (x_pos > img_loc[0] + mic_pic_size.x / 2) {
						if (picVerticalPointerIndex1 + changeInDegrees < 0) {
							picVerticalPointerIndex1 = 0;
						} else {
							if (picVerticalPointerIndex1 + changeInDegrees > mic_pic_size.x) {
								picVerticalPointerIndex1 = mic_pic_size.x;
							} else {
								// Mirror of the ordering rule for the right pointer: after
								// crossing, it is placed 10 columns left of the left pointer, not
								// moved by the drag.
								if(picVerticalPointerIndex > picVerticalPointerIndex1){
									picVerticalPointerIndex1 = picVerticalPointerIndex - 10;
								}else{
									picVerticalPointerIndex1 = (int) (picVerticalPointerIndex1 + changeInDegrees);
								}
							}
						}
					}
					micStartingZoom = picVerticalPointerIndex * mic_image_point_decim;
					// Keeps the left zoom window inside the buffer. The window is mic_pic_size.x/2
					// - 100 samples long, so its start may be no later than buffer length minus
					// that width; otherwise the zoom loop below would index past
					// mAudioBufferDouble.
					if(micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - micStartingZoom < (mic_pic_size.x / 2 - 100)) {
						micStartingZoom = micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - (mic_pic_size.x / 2 - 100);
					}
					micEndingZoom = micStartingZoom + (mic_pic_size.x / 2 - 100);
					micStartingZoom1 = picVerticalPointerIndex1 * mic_image_point_decim;
					if(micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - micStartingZoom1 < (mic_pic_size.x / 2 - 100)) {
						micStartingZoom1 = micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - (mic_pic_size.x / 2 - 100);
					}
					micEndingZoom1 = micStartingZoom1 + (mic_pic_size.x / 2 - 100);
					// Pointer distance in columns converted to milliseconds, assuming 8000 samples
					// per second. Each column covers mic_image_point_decim samples, so with a
					// decimation of 16 a gap of 50 columns is 50*16*1000/8000 = 100 ms.
					micDelayCompensation = (int) Math.round((double)(picVerticalPointerIndex1 - picVerticalPointerIndex) * (mic_image_point_decim * 1000.0 / 8000.0));
				} else {
					if (x_pos < img_loc[0] + mic_pic_size.x / 2) {
						if (changeInDegrees < 0) {
							micStartingZoom = micStartingZoom + 4;
						} else {
							micStartingZoom = micStartingZoom - 4;
						}
						if (micStartingZoom < 0) {
							micStartingZoom = 0;
						}
						// Same buffer-end clamp as in the pointer branch. The lower bound of 0 is
						// applied first, so when the buffer is shorter than the window width this
						// clamp can still drive the start negative.
						if(micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - micStartingZoom < (mic_pic_size.x / 2 - 100)) {
							micStartingZoom = micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - (mic_pic_size.x / 2 - 100);
						}
						micEndingZoom = micStartingZoom + (mic_pic_size.x / 2 - 100);
						// Moves the pointer to match the shifted window, so the overview pointer
						// and the zoom window stay in step. Integer division rounds toward zero.
						picVerticalPointerIndex = micStartingZoom / mic_image_point_decim;
						
						// Sample offset between the two zoom windows turned into milliseconds:
						// 8/64 equals 1000/8000, so a 400-sample gap gives 50 ms. This matches the
						// pointer formula above only in units, because the zoom starts are sample
						// indices, not columns.
						micDelayCompensation = (int) Math
								.round((double) (micStartingZoom1 - micStartingZoom) * (double)(8.0 / 64.0));					
					} else if (x_pos > img_loc[0] + mic_pic_size.x / 2) {
						if (changeInDegrees < 0) {
							micStartingZoom1 = micStartingZoom1 + 4;
						} else {
							micStartingZoom1 = micStartingZoom1 - 4;
						}
						if (micStartingZoom1 < 0) {
							micStartingZoom1 = 0;
						}
						if(micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - micStartingZoom1 < (mic_pic_size.x / 2 - 100)) {
							micStartingZoom1 = micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE * 2 - (mic_pic_size.x / 2 - 100);
						}
						micEndingZoom1 = micStartingZoom1 + (mic_pic_size.x / 2 - 100);
						picVerticalPointerIndex1 = micStartingZoom1 / mic_image_point_decim;
						micDelayCompensation = (int) Math
								.round((double) (micStartingZoom1 - micStartingZoom) * (double)(8.0 / 64.0));	
					}
				}
			}
			
			//define left
			
			verticals_cnt = 0;
			paint.setColor(Color.GREEN);
			canvas.drawLine(verticals_cnt, mic_pic_size.y, verticals_cnt, mic_pic_size.y / 2, paint);
			canvas.drawLine(verticals_cnt + 1, mic_pic_size.y, verticals_cnt + 1, mic_pic_size.y / 2, paint);
			
			paint.setColor(Color.YELLOW);
			// Left zoom panel: one column per raw sample from micStartingZoom to micEndingZoom,
			// drawn upward from the bottom edge at half the overview scale.
			for (int i = micStartingZoom; i < (micEndingZoom); i++) {
					horizontal = Math.round(Math.abs(micRecordingThread.mAudioBufferDouble[i] / (mic_image_norm*2) ) );
					canvas.drawLine(verticals_cnt, mic_pic_size.y, verticals_cnt, mic_pic_size.y - horizontal , paint);
				
				verticals_cnt++;
			}
			
			//define right
			verticals_cnt = mic_pic_size.x / 2;
			paint.setColor(Color.RED);
			canvas.drawLine(verticals_cnt, mic_pic_size.y, verticals_cnt, mic_pic_size.y / 2, paint);
			canvas.drawLine(verticals_cnt + 1, mic_pic_size.y, verticals_cnt + 1, mic_pic_size.y / 2, paint);
			paint.setColor(Color.YELLOW);
			// Right zoom panel starts at the horizontal midpoint and has the same width as the
			// left one.
			for (int i = micStartingZoom1; i < (micEndingZoom1); i++) {
					horizontal = Math.round(Math.abs(micRecordingThread.mAudioBufferDouble[i] / (mic_image_norm*2)));
					canvas.drawLine(verticals_cnt, mic_pic_size.y, verticals_cnt, mic_pic_size.y - horizontal, paint);
				
				verticals_cnt++;
			}
			
			paint.setColor(Color.GREEN);
			canvas.drawLine(picVerticalPointerIndex, 0, picVerticalPointerIndex, mic_pic_size.y / 2 + 20, paint);
			canvas.drawLine(picVerticalPointerIndex + 1, 0, picVerticalPointerIndex + 1, mic_pic_size.y / 2 + 20, paint);
			paint.setColor(Color.RED);
			canvas.drawLine(picVerticalPointerIndex1, 0, picVerticalPointerIndex1, mic_pic_size.y / 2 + 20, paint);
			canvas.drawLine(picVerticalPointerIndex1 + 1, 0, picVerticalPointerIndex1 + 1, mic_pic_size.y / 2 + 20, paint);
			paint.setColor(Color.GREEN);
			
			singlePic.setImageBitmap(mic_bmp);
			singlePicText.setText("Distance:\n60 m"+ 
			                      "\n\nms:\n" + Integer.toString(micDelayCompensation));
			return true;
		}
		// In photo-finish mode the first picture rectangle is the live preview, or the left result
		// picture when results are shown. Only the results view fills in img2_loc, so before that
		// it stays {0,0}.
		if(AthleticMode){
			int x_pos = (int) e2.getRawX();
			int y_pos = (int) e2.getRawY();
			int [] img1_loc = new int[2];
			int [] img2_loc = new int[2];
			if(photoFinishResultsViewActive==false){
				ath_image_view.getLocationOnScreen(img1_loc);
			}
			else{
				phFinishleftPicture.getLocationOnScreen(img1_loc);
				phFinishlRightPicture.getLocationOnScreen(img2_loc);
			}
			
			if(x_pos>=img1_loc[0] && x_pos<=(img1_loc[0]+previewImagesSize[0]) &&
					y_pos>=img1_loc[1] && y_pos <=(img1_loc[1]+previewImagesSize[1]) ){
				lastPicPointSelected = 1;
				// The scroll moves a simulated seek bar clamped to 0..previewHeight.
				// lastPicPointSelected records which picture was adjusted last.
				simulatedSeekBarValue = (int)(simulatedSeekBarValue + (-distanceX / 4)); //adjusting the sensitivity
				if(simulatedSeekBarValue > previewHeight){
					simulatedSeekBarValue = previewHeight;
				}
				else if(simulatedSeekBarValue < 0){
					simulatedSeekBarValue = 0;
				}
				setImagePointer(simulatedSeekBarValue);
			}
			else if(x_pos>=img2_loc[0] && x_pos<=(img2_loc[0]+previewImagesSize[0]) &&
					y_pos>=img2_loc[1] && y_pos <=(img2_loc[1]+previewImagesSize[1]) ){
				lastPicPointSelected = 2;
				simulatedSeekBarValue1 = (int)(simulatedSeekBarValue1 + (-distanceX / 4)); //adjusting the sensitivity
				if(simulatedSeekBarValue1 > previewHeight){
					simulatedSeekBarValue1 = previewHeight;
				}
				else if(simulatedSeekBarValue1 < 0){
					simulatedSeekBarValue1 = 0;
				}
				setImagePointer(simulatedSeekBarValue1);
			}
			
		}
		return true;
    }

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return true;
	}

	/**
	 * Dispatches spinner selections. On timing page 3 each setup spinner writes one slot of
	 * deviceTopologySerials: start is 0, N1..N10 are 1..10, stop is 11. Position 0 is the "/"
	 * entry meaning no device, so device list entries sit at pos - 1.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
		long id) {
		if(3 == btTimingViewPageNum) {
			// Set while spinners are being filled by code, so that the resulting callbacks do not
			// overwrite the stored topology.
			if(blockDeviceSelectionChanged == false) {
				if((null != setupLayout.getSpinner(0)) && (parent.getId() == setupLayout.getSpinnerId(0))) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[0] = "";
					else                                                     deviceTopologySerials[0] = devStatusList.get(pos - 1).getID();					
				} else if(parent.getId() == setupLayout.getNickSpinnerId()) {
					if(blockDeviceSelectionChanged == false) {
						selectedNickIndex = pos;
						try {
							// Stops the nick edit's text watcher from treating this programmatic
							// setText as a user edit.
							blockNickEditOnTextChanged = true;
							if(parent.getItemAtPosition(pos).toString().equals("/")) setupNickEdit.setText("");
							else {
								if(pos > 0) setupNickEdit.setText(devStatusList.get(pos-1).getNickname());
							}
						} catch (Exception EX) {EX.printStackTrace();}			
					} else blockDeviceSelectionChanged = false;
				}
			}
				else if(parent.getId() == R.id.setupStartSpinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[0] = "";
					else                                                     deviceTopologySerials[0] = devStatusList.get(pos - 1).getID();
					}
				} else if  (parent.getId() == R.id.setupN1Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[1] = "";
					else                                                     deviceTopologySerials[1] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN2Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[2] = "";
					else                                                     deviceTopologySerials[2] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN3Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[3] = "";
					else                                                     deviceTopologySerials[3] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN4Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[4] = "";
					else                                                     deviceTopologySerials[4] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN5Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[5] = "";
					else                                                     deviceTopologySerials[5] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN6Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[6] = "";
					else                                                     deviceTopologySerials[6] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN7Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[7] = "";
					else                                                     deviceTopologySerials[7] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN8Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[8] = "";
					else                                                     deviceTopologySerials[8] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN9Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[9] = "";
					else                                                     deviceTopologySerials[9] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupN10Spinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[10] = "";
					else                                                     deviceTopologySerials[10] = devStatusList.get(pos - 1).getID();
				    }
			    } else if  (parent.getId() == R.id.setupStopSpinner) {
				if(blockDeviceSelectionChanged == false) {
					if(parent.getItemAtPosition(pos).toString().equals("/")) deviceTopologySerials[11] = "";
					else                                                     deviceTopologySerials[11] = devStatusList.get(pos - 1).getID();
				    }
			} else if(parent.getId() == R.id.setupNickSpinner) {
		           if(blockDeviceSelectionChanged == false) {
		  			 selectedNickIndex = pos;
		
				     try {
				      blockNickEditOnTextChanged = true;				      
				  	     if(parent.getItemAtPosition(pos).toString().equals("/")) {
				  	         setupNickEdit.setText("");
				  	     }
				  	     else {
				  	   	    if(pos > 0) {
				  	   	      setupNickEdit.setText(devStatusList.get(pos-1).getNickname());
				  	       }
				  	     }
				      } catch (Exception EX) { }			
	 	    
		            } else { blockDeviceSelectionChanged = false; }	
	    	}
		
		} else if(parent.getId() == R.id.mainMenuSelectTeamSpinner || parent.getId() == R.id.mainMenuSelectTeamSpinnerBeep || parent.getId() == R.id.mainMenuSelectTeamSpinnerPhoto) {
			dbTeamSelectedFromList(parent.getItemAtPosition(pos).toString(), pos);
		} else if(parent.getId() == R.id.mainMenuSelectActivitySpinner || parent.getId() == R.id.mainMenuSelectActivitySpinnerBeep || parent.getId() == R.id.mainMenuSelectActivitySpinnerPhoto) {
			dbActivitySelectedFromList(parent.getItemAtPosition(pos).toString(), pos);
		} else if(parent.getId() == R.id.mainMenuSelectDevArrangementSpinner || parent.getId() == R.id.mainMenuSelectDevArrangementSpinnerPhoto) {
			dbDeviceArrangementSelectedFromList(parent.getItemAtPosition(pos).toString(), pos);
	    }
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position is checked against btDeviceList, since the list view can hold more rows
		// than devices.
		if((true == bluetoothSettingsViewActive) && (arg2 < btDeviceList.size())) {
			btSettingsSelectedText.setText("Selected: " + btDeviceList.get(arg2).getName());
			TargetBTDeviceString = btDeviceList.get(arg2).getName();
			TargetBTDeviceAddress = btDeviceList.get(arg2).getAddress();
			// Connecting is offered only for a device other than the one already connected, and
			// never for the "None" entry.
			if(TargetBTDeviceString.equals(BTDeviceConnected) || TargetBTDeviceString.equals("None")) {
				btSettingsButton.setText("BACK");
			} else btSettingsButton.setText("CONNECT");
			
			for(int i = 0; i < btSettingsDevicesList.getCount(); i++) {
				// child views exist only for the rows currently on screen
				View row = btSettingsDevicesList.getChildAt(i - btSettingsDevicesList.getFirstVisiblePosition());
				if(row == null) continue;
				if(i == arg2) {
					row.setBackgroundColor(Color.parseColor("#ff1f385f"));
				} else row.setBackgroundColor(Color.parseColor("#ff0a182d"));	
			}
		}
	}
	
	@Override
	public void listButtonPressed(String row_string, int row_index, int spinnerID) {
		if(spinnerID == R.id.mainMenuSelectTeamSpinner) dbTeamEditButtonPressed(row_string, row_index);
		else if(spinnerID == R.id.mainMenuSelectActivitySpinner) dbActivityDescrButtonPressed(row_string, row_index);
		else if(spinnerID == R.id.mainMenuSelectDevArrangementSpinner) dbDeviceArrangementEditButtonPressed(row_string, row_index);
	}

	/**
	 * Stores the label appended after the user name, for example " (GUEST)". A null value throws
	 * here.
	 */
	public static void setUserNameSignedIn(String setValue) {
		if(setValue.equals("GUEST")) userNameSignedIn = " (GUEST)";
		else                         userNameSignedIn = " (" + setValue + ")";		
	}
	
		@Override
		public void setContentView(int layoutResID)
		{
		  // Remembers the current layout resource so other code can tell which screen is shown.
		  layoutId = layoutResID;
		  super.setContentView(layoutResID);
		}

	
}
