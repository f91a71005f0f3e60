/*
 * Simulates a device link for demo mode. run prepares a Looper on this thread and installs a
 * static handler. The handler turns the command strings "bluetooth", "status", "trigger1" and
 * "trigger2" into packet bundles and forwards them with what MainActivity.RECEIVE_MESSAGE to the
 * handler given at construction. A helper thread posts "bluetooth" and then "status" to that
 * handler, about one second apart. cancel clears the shared enabled flag, which ends the helper
 * loop and stops both building and forwarding packets.
 */
package com.ixvotra;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DemoConnectedThread extends Thread {
	
	/**
	 * Static so other code can post trigger messages to it; it stays null until run has created it
	 * on this thread.
	 */
	public static Handler demoBackHandler;
	private Handler demoConnectedThreadHandler;
	
	private boolean enabled = true;
	
	Thread statusPacketsThread = null;
	
	public DemoConnectedThread(Handler demoThrHandler){
		demoConnectedThreadHandler = demoThrHandler;
	}
	
	public void run() {
	
      Looper.prepare();
      demoBackHandler = new Handler(){
    	  public void handleMessage(final Message mHandMsg){ 		
						
    		  if(enabled){
    				  int trunk_BT = 1, trunk_T1 = 0, trunk_T2 = 0, trunk_St = 1;
    					
    					// Keeps the last nine digits of the current millisecond clock, so the
    					// value always fits in an int; for example, a clock ending in 123456789
    					// gives 123456789.
    					int time = Integer.parseInt(Long.toString(System.currentTimeMillis()).substring(Long.toString(System.currentTimeMillis()).length()-9, Long.toString(System.currentTimeMillis()).length()));	
    					
						Bundle packetBundle = new Bundle();
    					
    					// msg.obj must be non-null, since toString is called on it. A string that
    					// matches no branch still sends an empty bundle.
    					if(mHandMsg.obj.toString().equals("bluetooth")){   						
    						packetBundle.putString("packet_id", "00000001");	
    						packetBundle.putInt("packet_torso_offs", trunk_BT);
	    					packetBundle.putInt("packet_slot_num", 6);
	    					packetBundle.putInt("packet_tcode", 6);
    						packetBundle.putInt("packet_time", time);							    						
						}
    					else if(mHandMsg.obj.toString().equals("status")){
    						packetBundle.putString("packet_id", "00000002");	
    						packetBundle.putInt("packet_torso_offs", trunk_St);
	    					packetBundle.putInt("packet_slot_num", 6);
    						packetBundle.putInt("packet_tcode", 4);
    						packetBundle.putInt("packet_time", time);	
					}
    					else if(mHandMsg.obj.toString().equals("trigger1")){
    						packetBundle.putString("packet_id", "00000001");	
    						packetBundle.putInt("packet_torso_offs", trunk_T1);
	    					packetBundle.putInt("packet_slot_num", 0);
	    					packetBundle.putInt("packet_tcode", 3);
    						packetBundle.putInt("packet_time", time);	
					}
    					else if(mHandMsg.obj.toString().equals("trigger2")){
    						packetBundle.putString("packet_id", "00000002");	
    						packetBundle.putInt("packet_torso_offs", trunk_T2);
	    					packetBundle.putInt("packet_slot_num", 0);
							packetBundle.putInt("packet_tcode", 1);
    						packetBundle.putInt("packet_time", time);	
					}    				
    					
    					sendPacketToUIThread(packetBundle);						
    		}
      }};	   
	
      if(statusPacketsThread == null){
    	  Thread statusPacketsThread = new sendStatusPacketThread(demoBackHandler);
    	  statusPacketsThread.start();
      }
      
      // Blocks here and dispatches demoBackHandler messages on this thread; clearing enabled does
      // not quit the looper.
      Looper.loop();
	}
	
	private void sendPacketToUIThread(Bundle bundle){
		if(enabled){
			Message write_Msg = demoConnectedThreadHandler.obtainMessage(MainActivity.RECEIVE_MESSAGE);
			write_Msg.setData(bundle);
			demoConnectedThreadHandler.sendMessage(write_Msg);
		}		
	}
	
    public void cancel() {
    	enabled = false;
	}
    
	public class sendStatusPacketThread extends Thread{
		
		private Handler mHandler;
		
		public sendStatusPacketThread(Handler handler){
			mHandler=handler;	
		}
		
		/**
		 * Each pass takes about two seconds, a "bluetooth" packet and then a "status" packet. An
		 * interrupt during sleep is logged, and the loop keeps going while enabled is true.
		 */
		public void run(){
	    	  while(enabled){
	    		  try {
	    			  	Thread.sleep(1000);	
	    					sendPacket(true);
	    					Thread.sleep(1000);
	    					sendPacket(false);    					
	    		  	} catch (InterruptedException e) {
	    		  		e.printStackTrace();
	    		  	}
	    	  }
	    	  Thread.currentThread().interrupt();
		}
		
		private void sendPacket(boolean bt){
			if(mHandler!=null && enabled){
				final android.os.Message mMessage = mHandler.obtainMessage();
				if(bt)
					mMessage.obj = "bluetooth";
				else
					mMessage.obj = "status";
				mHandler.sendMessage(mMessage);
				}
			}
		
		
	}

}
