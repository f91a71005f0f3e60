package com.ixvotra;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.InputStream;
import java.util.List;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,SensorEventListener,
Camera.PreviewCallback,ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,MediaPlayer.OnCompletionListener,AdapterView.OnItemSelectedListener,
AdapterView.OnItemClickListener,View.OnClickListener,GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener,
ChooseNameDialogFragment.NoticeDialogListener,bluetoothConnectThread.BluetoothConnectedCallback {

	
	private static final int bt_yellow=Color.rgb(246, 236, 78);	// rubber duck yellow!
	
	// data attributes
	private ActivityParams currentSelectedActivity;
	private boolean DEMO_MODE;  
	
	// Canvas variables
	Canvas canvas;
	Paint paint;
	private Bitmap bitmap,bitmap_rotated;
	Bitmap mic_bmp;
	private micThread micRecordingThread;
	
	private static int PIC_BUFF_ADVANCE=3;
	private static int DUMMY_INT=5000;
	// internal parameters and pointers
	private int previewWidth,previewHeight;
	private int[] argb8888_1;
	private ImageView previewFramePic;
	private List<byte[]> pics_bytes;
	private long[] FrameTimes;
	private boolean AthleticMode;
	private int currentImageIndex,ImagesTakenCnt;
	private GestureDetectorCompat mDetector; 
	
	private int[] selectedPoints,selectedPoints1;
	private boolean SeekBarModeImage;
		
	private int lastPicPointSelected;
	private boolean ignoreSeekBar,timeReferenceSet;
	private long cameraInterruptTime;
	private boolean disableTimesEditing,photofinishRunLeft;
	private float distance_compensation;
	private int simulatedSeekBarValue,simulatedSeekBarValue1;
	private boolean micRecorderStarted;
	
	ImageView singlePic;
	Button singlePicButton;
	TextView singlePicText;
	Point mic_pic_size;
	int mic_image_point_decim,mic_image_norm;  //data buffer samples reduction to picture width
	private boolean singlePicView;
	private int picVerticalPointerIndex,picVerticalPointerIndex1;
	private long timeOfLastMicBufferReceived;
	
	private int micDelayCompensation,micStartingZoom,micEndingZoom,
								micStartingZoom1,micEndingZoom1;
	private int fixedVideoDelayMS; 
	Handler micThreadHandler;


	// shows the recorded microphone buffers with a start (green) and an end (red) pointer
	private void setMicPointerView(){
		setContentView(R.layout.mic_pointer_select_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mDetector=new GestureDetectorCompat(this,this);
		singlePicView=true;
		// Samples per picture column over the doubled (previous + current) buffer. Java evaluates
		// this as (SIZE / width) * 2 in integer arithmetic, so with a SIZE of 4000 and a width of
		// 800 it gives 5 * 2 = 10 samples per column.
		mic_image_point_decim=micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE/mic_pic_size.x*2;   //*2 because of prev{}+new{} buffers used
		mic_image_norm=(int)Math.ceil(32768/(mic_pic_size.y/2));
		
		singlePic=(ImageView)findViewById(R.id.micPic);
		TextView singlePicHeader=(TextView)findViewById(R.id.micPicHeader);
		singlePicHeader.setText(R.string.mic_trigger_header);
		singlePicText=(TextView)findViewById(R.id.micPicText);
		singlePicButton=(Button)findViewById(R.id.micPicButton);
		singlePicButton.setText("NEXT");
		
		singlePicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(DEMO_MODE){
					makeToast("Compensation times not used!");
					makeToast("Please activate to unlock full functionality");
					distance_compensation=0.f;
					micDelayCompensation=0;
				}else{
					// The fixed video delay is subtracted only from a nonzero compensation, so a
					// value that was never set stays 0.
					if(micDelayCompensation!=0){micDelayCompensation=micDelayCompensation-fixedVideoDelayMS;}
				}
				singlePicView=false;	
				
				goToPhotoFinishView();
				setLeftImageVisible(true);
				setRightImageVisible(true);
				showNextImages();
				// Each view shows the pair index and index+1, so the last valid seek position is
				// ImagesTakenCnt-2.
				setSeekBarMax(ImagesTakenCnt-2);
				setSeekBarListener();
				setSeekBarVisible(true);
				enablePhFinishButtons();
				setDistanceSettingVisible(true);
			}
		});
		
		
		// The gap in ms between the last mic buffer and the camera interrupt. It adds the buffer
		// length divided by 8000 samples per second, computed in integer division and then scaled
		// by 1000, and subtracts a fixed 180 ms.
		int time_diff = (int) (timeOfLastMicBufferReceived-cameraInterruptTime+(micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE/(int)((float)8000))*1000-180);
		// The displayed ms value is read before the compensation is reset to 0 further down.
		singlePicText.setText("Distance:\n"+"60 m"+"\n\n"+"ms:\n"+Integer.toString(micDelayCompensation));
		
		picVerticalPointerIndex=10;  //green pointer position (separate from buffer data) -starting
		
		int limit=micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2*mic_pic_size.x/8000;
		// When the gap fits inside the drawn span, the red end pointer is placed that many ms back
		// from the right edge. Otherwise it defaults to two thirds of the width.
		if (time_diff>0 && time_diff<limit){picVerticalPointerIndex1=mic_pic_size.x-time_diff/(micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2/8000);}
		else{picVerticalPointerIndex1=(int)(mic_pic_size.x*2/3);};   // red line pointer position (separate from buffer data)-ending

		Bitmap.Config conf = Bitmap.Config.ARGB_8888;

		mic_bmp = Bitmap.createBitmap(mic_pic_size.x, mic_pic_size.y, conf); // this creates a MUTABLE bitmap
		canvas=new Canvas();
		canvas.setBitmap(mic_bmp);
		paint = new Paint();
		paint.setTextSize(25);
		paint.setColor(Color.RED);
		canvas.drawLine(0,(int)(mic_pic_size.y/2), mic_pic_size.x, (int)(mic_pic_size.y/2), paint);		
		
		paint.setColor(Color.GREEN);
		int Tmax=0;
		// The previous and current buffers are joined in that order, so an event close to the
		// boundary between them still shows. Tmax tracks only the largest positive sample.
		micRecordingThread.mAudioBufferDouble=new short[micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2];
		for (int i=0;i<micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2;i++){
			if(i<micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE){micRecordingThread.mAudioBufferDouble[i]=micRecordingThread.mAudioBuffer_prev[i];}
			else{micRecordingThread.mAudioBufferDouble[i]=micRecordingThread.mAudioBuffer[i-micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE];}
			if (micRecordingThread.mAudioBufferDouble[i]>Tmax){Tmax=micRecordingThread.mAudioBufferDouble[i];}
		}
		
		// the start pointer goes to the loudest sample before the end pointer (less a margin)
		int vals_max=0;
		int vals_max_index=0;
		int margin=800;
		// The margin is dropped when the end pointer lies closer to the start than 800 samples, so
		// the search bound cannot go negative.
		if(margin>(int)picVerticalPointerIndex1*mic_image_point_decim){margin=0;}
		for(int i=0;i<(int)picVerticalPointerIndex1*mic_image_point_decim-margin;i++){
			if(micRecordingThread.mAudioBufferDouble[i]>vals_max){vals_max=micRecordingThread.mAudioBufferDouble[i];vals_max_index=i;}
		}
		// Converts the sample index of the loudest sample into a picture column, using the same
		// decimation as the waveform.
		picVerticalPointerIndex=(int)(vals_max_index/mic_image_point_decim);

		
		// This overrides the norm set at the start, so the loudest positive sample scales to the
		// picture height.
		mic_image_norm=(int)Math.ceil(((float)Tmax/(float)mic_pic_size.y));
		paint.setColor(Color.YELLOW);
		
		double vals_sum=0;
		int drawVerticalIndex=0;
		for (int i=0;i<micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2;i++){
			// Each column draws the sum gathered over the previous column, so the first column
			// draws a zero-length line. The sum then restarts from the current sample.
			if (i%mic_image_point_decim==0){
				int startY,startY1,startX,startX1;
				if (vals_sum>=0){startY=(int)(mic_pic_size.y/2-Math.round(vals_sum/mic_image_point_decim));}
				else{startY=(int)(mic_pic_size.y/2+Math.abs(vals_sum/mic_image_point_decim));}
				startX=drawVerticalIndex;
				
				startX1=drawVerticalIndex;
				startY1=(int)(mic_pic_size.y/2);
				canvas.drawLine(startX, startY, startX1, startY1, paint);
				vals_sum=Math.abs(micRecordingThread.mAudioBufferDouble[i]/mic_image_norm);
				drawVerticalIndex++;	
			}
			else{
				vals_sum+=Math.abs(micRecordingThread.mAudioBufferDouble[i]/mic_image_norm);
			}
		}
		
		// Zoom windows are x/2-100 samples wide, starting at each pointer's sample index. With a
		// width of 800 that is 300 samples, drawn one sample per pixel.
		micStartingZoom=(int)picVerticalPointerIndex*mic_image_point_decim;
		// Moves the window back so it ends no later than the end of the doubled buffer.
		if((micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2-micStartingZoom)<mic_pic_size.x/2-100){micStartingZoom=micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2-(mic_pic_size.x/2-100);}
		micEndingZoom=micStartingZoom+(mic_pic_size.x/2-100);
		micStartingZoom1=(int)picVerticalPointerIndex1*mic_image_point_decim;
		if((micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2-micStartingZoom1)<mic_pic_size.x/2-100){micStartingZoom1=micThread.AUDIO_BUFFER_SAMPLEREAD_SIZE*2-(mic_pic_size.x/2-100);}
		micEndingZoom1=micStartingZoom1+(mic_pic_size.x/2-100);
		
		// draw green zoom
		drawVerticalIndex=0;
		paint.setColor(Color.GREEN);
		canvas.drawLine(drawVerticalIndex,(int)(mic_pic_size.y),drawVerticalIndex,(int)(mic_pic_size.y/2),paint);
		canvas.drawLine(1,(int)(mic_pic_size.y),1,(int)(mic_pic_size.y/2),paint);

		paint.setColor(Color.YELLOW);
		// The green zoom fills the left half of the picture, starting at column 0.
		for (int i=micStartingZoom;i<micEndingZoom;i++){	
			// Zoomed bars use twice the waveform norm, and they grow up from the bottom edge
			// rather than from the centre line.
			int startY=Math.round(Math.abs(micRecordingThread.mAudioBufferDouble[i]/(mic_image_norm*2)));	
			canvas.drawLine(drawVerticalIndex,(int)(mic_pic_size.y),drawVerticalIndex,(int)(mic_pic_size.y-startY),paint);
			drawVerticalIndex++;

		}


		// draw red zoom
		drawVerticalIndex=(int)(mic_pic_size.x/2);                        
		paint.setColor(Color.RED);
		canvas.drawLine(drawVerticalIndex,(int)(mic_pic_size.y),drawVerticalIndex,(int)(mic_pic_size.y/2),paint);
		canvas.drawLine(drawVerticalIndex+1,(int)(mic_pic_size.y),drawVerticalIndex+1,(int)(mic_pic_size.y/2),paint);
		paint.setColor(Color.YELLOW);
		for (int i=micStartingZoom1;i<micEndingZoom1;i++){
			int startY=Math.round(Math.abs(micRecordingThread.mAudioBufferDouble[i]/(mic_image_norm*2)));
			canvas.drawLine(drawVerticalIndex,mic_pic_size.y,drawVerticalIndex,(int)(mic_pic_size.y-startY),paint);
			drawVerticalIndex++;

		}

		
		paint.setColor(Color.GREEN);
		canvas.drawLine(picVerticalPointerIndex,0,picVerticalPointerIndex,mic_pic_size.y/2+20,paint);
		canvas.drawLine(picVerticalPointerIndex+1,0,picVerticalPointerIndex+1,mic_pic_size.y/2+20,paint);
		
		paint.setColor(Color.RED);
		canvas.drawLine(picVerticalPointerIndex1,0,picVerticalPointerIndex1,mic_pic_size.y/2+20,paint);
		canvas.drawLine(picVerticalPointerIndex1+1,0,picVerticalPointerIndex1+1,mic_pic_size.y/2+20,paint);
		
		paint.setColor(Color.GREEN);

		 // The compensation is cleared after drawing, so it stays 0 until it is changed again
		 // before NEXT is pressed.
		 micDelayCompensation=0;

		 singlePic.setImageBitmap(mic_bmp);
		
	}
	

	
	protected void startListenToMicrophone1() {
		// The flag prevents a second recording thread while one is running.
		if(!micRecorderStarted){
			micRecordingThread=new micThread(micThreadHandler);
			micRecordingThread.start();
			micRecorderStarted=true;
		}
	}

	
	
	private void stopListenToMicrophone1(boolean interrupt_also){
		if(micRecorderStarted){
			// The flag is cleared first, so a later start creates a new thread even if the old one
			// has already finished.
			micRecorderStarted=false;
			if(micRecordingThread!=null && micRecordingThread.isAlive() && !micRecordingThread.isInterrupted()){
				micRecordingThread.stopRecording();
				}
		}
	}
	
	
	
	
	/**
	 * argb8888_1 is shared with prepareImageRotated. After the 90° rotation, previewHeight is the
	 * x extent and previewWidth is the y extent, which the frame lines rely on.
	 */
	private void drawPreviewImage(byte[] data){
		decodeYUV420SP(argb8888_1, data, previewWidth,
				previewHeight,255);
		bitmap_rotated = RotateBitmap(Bitmap.createBitmap(argb8888_1,
				previewWidth, previewHeight, Bitmap.Config.ARGB_8888),90);
		canvas=new Canvas();
		canvas.setBitmap(bitmap_rotated);
		paint = new Paint();
		paint.setColor(bt_yellow);
		paint.setStrokeWidth(5);
		canvas.drawLine((previewHeight/2), 0, (previewHeight/2), previewWidth, paint);
		canvas.drawLine(1,1,1, previewWidth-1, paint);
		canvas.drawLine(previewHeight-1,1,previewHeight-1, previewWidth-1, paint);
		canvas.drawLine(1, 1, previewHeight-1,1, paint);
		canvas.drawLine(1,previewWidth-1, previewHeight-1, previewWidth-1, paint);

		
		if(previewFramePic!=null){previewFramePic.setImageBitmap(bitmap_rotated);}
	}
	

	
	// prepare the rotated bitmap from the picture data at index
	private void prepareImageRotated(int ind){
		decodeYUV420SP(argb8888_1, pics_bytes.get(ind), previewWidth,
				previewHeight,255);
		bitmap = Bitmap.createBitmap(argb8888_1,
				previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
		bitmap_rotated = RotateBitmap(bitmap,90);				
	}
	

	@SuppressLint("NewApi")
	public void showPreviousImages(){
		if(AthleticMode){
			if(currentImageIndex>0){
				// do your index image update (decrement 1)
				currentImageIndex--;
				showIndexImages(currentImageIndex,true);
			}
			else{makeToast("This is the first image taken...");}		
		}
	}	
	

	@SuppressLint("NewApi")
	public void showNextImages(){
		if(currentImageIndex<ImagesTakenCnt-2){

			// do your index image update (increment 1)
			currentImageIndex++;
			showIndexImages(currentImageIndex,true);
		}
		else{makeToast("This is the last image taken...");}
	}
	
	
	
	// left image shows picture index, right image shows picture index+1
	@SuppressLint("NewApi")
	public void showIndexImages(int index,boolean updatePointerValue){
		
		// An index is accepted only when index+1 is also a taken image, because the right view
		// shows the next frame.
		if(index<ImagesTakenCnt-1 && index>=0){
			currentImageIndex=index;
			
			if(updatePointerValue){
				// Pointers are reset to the opposite edges, depending on the running direction.
				if(photofinishRunLeft){simulatedSeekBarValue=1;simulatedSeekBarValue1=previewHeight-1;}
				else{simulatedSeekBarValue1=1;simulatedSeekBarValue=previewHeight-1;}
			}
			
			// show left picture 
			if(photofinishRunLeft){selectedPoints[0]=(int)(previewHeight/2)+1;}
			else{selectedPoints[0]=(int)(previewHeight/2)-1;}
			
			selectedPoints[2]=currentImageIndex;
			prepareImageRotated(currentImageIndex);
			canvas=new Canvas();
			canvas.setBitmap(bitmap_rotated);
			paint = new Paint();
			
			paint.setTextSize(20);
			paint.setColor(Color.RED);
			paint.setAlpha(80); 
			paint.setAntiAlias(true);
						
			InputStream is=getResources().openRawResource(R.raw.blue_filter);
			Bitmap b_filter=BitmapFactory.decodeStream(is);
			// The filter is scaled to half of the rotated width and tints the half opposite in
			// each of the two views.
			Bitmap b_filter_sc=Bitmap.createScaledBitmap(b_filter, previewHeight/2, previewWidth, false);
			
			if (photofinishRunLeft){canvas.drawBitmap(b_filter_sc,0,0,paint);}
			else{
				canvas.drawBitmap(b_filter_sc,(int)(previewHeight/2),0,paint);
			}
			paint.setAlpha(255); 
			paint.setAntiAlias(false);
			// In these activity types, frames below PIC_BUFF_ADVANCE are labelled with "-" and
			// later frames with "+". Type 3 does this only below 200 images.
			if ((ImagesTakenCnt<200 && currentSelectedActivity.getActivityType()==3) || currentSelectedActivity.getActivityType()==4){
				if(currentImageIndex>=PIC_BUFF_ADVANCE){
					canvas.drawText("+ "+Long.toString(FrameTimes[currentImageIndex])+" ms",(int)(previewHeight/2),previewWidth-5,paint);
				}
				else{
					canvas.drawText("- "+Long.toString(FrameTimes[currentImageIndex])+" ms",(int)(previewHeight/2),previewWidth-5,paint);
				}
			}
			else{
				canvas.drawText("+ "+Long.toString(FrameTimes[currentImageIndex])+" ms",(int)(previewHeight/2),previewWidth-5,paint);
			}
			
			paint.setColor(Color.GREEN);
			canvas.drawLine(selectedPoints[0],0,selectedPoints[0],previewWidth,paint);
			canvas.drawLine(selectedPoints[0]+1,0,selectedPoints[0]+1,previewWidth,paint);
			paint.setColor(Color.BLUE);
			canvas.drawLine(previewHeight/2,0, previewHeight/2, previewWidth, paint);
			paint.setColor(Color.GREEN);
			canvas.drawText(Integer.toString(currentImageIndex)+".",5,previewWidth-5,paint);
			setLeftImage(bitmap_rotated);
			
			// show right picture
			if(photofinishRunLeft){
				selectedPoints1[0]=(int)(previewHeight/2)-1;
			}else{selectedPoints1[0]=(int)(previewHeight/2)+1;}
			selectedPoints1[2]=currentImageIndex+1;
			prepareImageRotated(currentImageIndex+1);
			canvas=new Canvas();
			canvas.setBitmap(bitmap_rotated);
			paint = new Paint();
			
			paint.setTextSize(20);
			paint.setColor(Color.RED);
			paint.setAlpha(80); 

			paint.setAntiAlias(true);
			
			if (!photofinishRunLeft){canvas.drawBitmap(b_filter_sc,0,0,paint);}
			else{
				canvas.drawBitmap(b_filter_sc,(int)(previewHeight/2),0,paint);
			}
			paint.setAlpha(255); 
			paint.setAntiAlias(false);
			if ((ImagesTakenCnt<200 && currentSelectedActivity.getActivityType()==3) || currentSelectedActivity.getActivityType()==4){
				if(currentImageIndex+1>=PIC_BUFF_ADVANCE){
					canvas.drawText("+ "+Long.toString(FrameTimes[currentImageIndex+1])+" ms",(int)(previewHeight/2),previewWidth-5,paint);
				}
				else{
					canvas.drawText("- "+Long.toString(FrameTimes[currentImageIndex+1])+" ms",(int)(previewHeight/2),previewWidth-5,paint);
					
				}
			}
			else{
				canvas.drawText("+ "+Long.toString(FrameTimes[currentImageIndex+1])+" ms",(int)(previewHeight/2),previewWidth-5,paint);
			}

			paint.setColor(Color.RED);
			canvas.drawLine(selectedPoints1[0],0,selectedPoints1[0],previewWidth,paint);
			canvas.drawLine(selectedPoints1[0]-1,0,selectedPoints1[0]-1,previewWidth,paint);
			
			paint.setColor(Color.BLUE);
			canvas.drawLine(previewHeight/2,0, previewHeight/2, previewWidth, paint);
			paint.setColor(Color.GREEN);
			
			canvas.drawText(Integer.toString(currentImageIndex+1)+".",5,previewWidth-5,paint);

		    setRightImage(bitmap_rotated);
			
		  SeekBarModeImage=true;
		  lastPicPointSelected=0;
		  // ignoreSeekBar is raised around the programmatic progress change, so the listener can
		  // skip this update.
		  ignoreSeekBar=true;
		  setSeekBarProgress(currentImageIndex);
		  setSeekBarMax(ImagesTakenCnt-2);
		  ignoreSeekBar=false;  
		  
		  // DUMMY_INT marks a point that has not been set. Times are bound only when both points
		  // and the time reference exist.
		  if(selectedPoints[0]!=DUMMY_INT && selectedPoints1[0]!=DUMMY_INT && timeReferenceSet){
			  if(!disableTimesEditing){bindTimeToRunner(false,false,0);}
		  }
		}
	  	 
	}
	

	private void showCameraModeSettingsDialog(){
		DialogFragment newFragment = new ChooseNameDialogFragment();
		Bundle args=new Bundle();
		// The count is passed alongside the array under its own key.
		int params_count=3;
		args.putInt("camera_settings", params_count);
		String[] string_params=new String[params_count];
		string_params[0]="button (default)";
		string_params[1]="shake";
		string_params[2]="light source";
		args.putStringArray("camera_params", string_params);
		newFragment.setArguments(args);
		newFragment.setCancelable(false);
		
		newFragment.show(getSupportFragmentManager(), "Select...");
		
	}
	

}
