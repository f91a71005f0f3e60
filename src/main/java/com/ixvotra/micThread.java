package com.ixvotra;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Records mono 16-bit microphone audio at 8 kHz. After each block is read, it posts message 17 to
 * the handler, with the block's start time under "buf_time".
 */
public class micThread extends Thread  {
			
	public static final int AUDIO_BUFFER_BYTESIZE = 48000;
	public static final int AUDIO_SAMPLE_FREQ = 8000;
	
	//number of samples read per notification period: a third of the recorder buffer size
	public static final int AUDIO_BUFFER_SAMPLEREAD_SIZE = Math.round(AUDIO_BUFFER_BYTESIZE/3);
	
	private volatile boolean enabled=true;
	private volatile boolean enabled_prev=true;
	Handler mHandler = null;

	public short[] mAudioBuffer = null;
	/**
	 * Holds the block before the current one. The handler can compare both, because both arrays
	 * are public.
	 */
	public short[] mAudioBuffer_prev = null;

	public short[] mAudioBufferDouble = null;
	
	private AudioRecord mAudioRecorder;
		
	public micThread(Handler mHandler){
		
		super();
		
		this.mHandler=mHandler;

		//open AudioRecord object with parameters:
       mAudioRecorder = new AudioRecord (MediaRecorder.AudioSource.MIC, AUDIO_SAMPLE_FREQ, 
                AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT, AUDIO_BUFFER_BYTESIZE);
        
        //Notice update (mic data AND HEARTBEAT) every 2sec:
        mAudioRecorder.setPositionNotificationPeriod(AUDIO_BUFFER_SAMPLEREAD_SIZE); 

		//create audiobuffer of size that is set as attribute:
		mAudioBuffer = new short[AUDIO_BUFFER_SAMPLEREAD_SIZE];
		mAudioBuffer_prev = new short[AUDIO_BUFFER_SAMPLEREAD_SIZE];
			
	}
	   
	 public void run(){
		 
		 //set eventhandler for read-data-notifications 
		 mAudioRecorder.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
			 
	            //if samples are available, read them and notify the handler
			   	@Override
			   	public void onPeriodicNotification(AudioRecord recorder) {
			   		
			   		if(enabled_prev==true){
				
				   		//creates new thread
		            	new Thread(new Runnable() {
		                
		            		@Override
		            		public void run() {
				
		            			// Checked again inside the worker because a stop can happen
		            			// between the notification and the start of this thread.
		            			if(enabled_prev==true){
		            			//set initial time for sent buffer
		            			long buf_time=System.currentTimeMillis();
				
		            			//keep a copy of the current audiobuffer; the reads and the view
		            			//that joins both buffers take turns on this thread's lock
		            			synchronized(micThread.this){
		            			for(int i=0;i<AUDIO_BUFFER_SAMPLEREAD_SIZE;i++){
						
		            				// The copy has to happen before read, since read overwrites
		            				// mAudioBuffer in place.
		            				mAudioBuffer_prev[i]=mAudioBuffer[i];	
		            			}
					
		            			mAudioRecorder.read(mAudioBuffer, 0,AUDIO_BUFFER_SAMPLEREAD_SIZE);
		            			}
		            			
		            			// enabled_prev lags stopRecording by one block. The block already
		            			// read is still posted, and the loop in run exits after it.
		            			enabled_prev=enabled;
				            
		            			//send new recorded samples to handler while piggybacking the data sets creation time:
		            			Message msgObj = mHandler.obtainMessage(MainActivity.MIC_BUFFER_MESSAGE);
		            			Bundle b = new Bundle();
						
		            			b.putLong("buf_time", buf_time);
		            			msgObj.setData(b);
				           
		            			//send message:
		            			msgObj.sendToTarget();
		            			Thread.currentThread().interrupt();
				           
		            			}
		            		}
		            	}).start();
			   		}
			   	}

			   public void onMarkerReached(AudioRecord recorder) {
			
			   }
		});
		 
		
		mAudioRecorder.startRecording();

		//start first sample read of framesize
		synchronized(this){
        mAudioRecorder.read(mAudioBuffer, 0,AUDIO_BUFFER_SAMPLEREAD_SIZE);
		}
        
        //loop until recording is stopped or the thread is interrupted
		while(enabled_prev)
		{
			if (Thread.currentThread().isInterrupted()) {
				mAudioRecorder.stop();
				mAudioRecorder.release();
				break;
			}
		}
		
		if (mAudioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
			mAudioRecorder.stop();
			mAudioRecorder.release();
		}
		Thread.currentThread().interrupt();
	 }
	
	 /**
	  * Only requests the stop. Recording actually ends after the next periodic notification.
	  */
	 public void stopRecording(){
		enabled=false;
	 }
}
