package com.ixvotra;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback, SensorEventListener, Camera.PreviewCallback, ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep, MediaPlayer.OnCompletionListener,
	 																												  AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback  {
	
	public static int SAME_PACKET_IGNORE_WINDOW_MS = 700;
	private static String LogTag = "MAIN_ACT";
	private static boolean resultTimeOverMaxValue = false;
	 
	 private ActivityParams currentSelectedActivity;
	
	 private boolean      packetReceptionInProgress;
	
	 private boolean      gs_btReceiveLoggingEnabled;
	 
	 private List<DeviceIDFilterOption> deviceIDFilterList;
	 private int          btDevStatusState;
	 private String[]     deviceTopologySerials;
	 private boolean      simpleMeasurementMode;
	 private boolean      generalTimerEnabled;
	 private boolean      recoveryTimerEnabled;
	 private boolean      freezeReceptionOfResults;
	 private String       receivedResult;
	 private boolean      appStopped;
	 private boolean      demoModeActive;
	 private int          photoFinishTriggerSource;
	 private long         timeOfLastMicBufferReceived;
	 
	 private int btTimingViewPageNum;
	 private int activityViewState;
	
	 private int          g_UIWatchdogCounter;
	
	 private boolean AthleticMode;
	 private int freeRunningTimerResult;
	 private boolean cameraTimerEnabled ; 
	 private long cameraInterruptTime;
	 private boolean AthResultReceived;
	 private boolean stopRecording;
	
	public class mainUIWatchdogThread extends Thread {
		private long timeout = 0;
		private boolean enabled = true;
		private int watchdog_cnt_prev = 0;
		private Handler mHandler;
		private String time_date = "";
		
		/**
		 * timeout is passed straight to sleep(), so it is in milliseconds despite the parameter
		 * name.
		 */
		public mainUIWatchdogThread(long timeout_s,Handler threadHandler) {
			mHandler = threadHandler;
			this.timeout = timeout_s;
		}

		@Override
		public void run() {
			
			try {
				Bundle bundle = new Bundle();
				// Each period posts a tick and then sleeps. If the UI thread is blocked, the
				// counter stops increasing and the next comparison raises the error message.
				while(enabled) {
					// 9: watchdog tick
					Message msg = mHandler.obtainMessage(9);
					mHandler.sendMessage(msg);
					sleep(timeout);
					
					// the UI thread did not process any tick during the last period
					if((g_UIWatchdogCounter <= watchdog_cnt_prev) && (0 != watchdog_cnt_prev)) {
						bundle.clear();
						time_date = DateFormat.getDateTimeInstance().format(new Date());
						// 10: watchdog error
						msg = mHandler.obtainMessage(10);
						bundle.putString("timestamp", time_date);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
					watchdog_cnt_prev = g_UIWatchdogCounter;
				}					
			}
			catch (Exception e) {
				Log.e(LogTag, "UI WATCHDOG EXCEPTION OCCURED 0!!!");
				e.printStackTrace();
			}
		    Thread.currentThread().interrupt();
		}
		
		public void stopWatchdog() {
		   enabled = false;	
		}
	}
	
	class mainUIWatchdogHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case 9:
				// This count is read without synchronisation from mainUIWatchdogThread. The UI
				// thread is the only writer.
				g_UIWatchdogCounter++;
				break;
			case 10:
				try {						
					if(msg.getData().containsKey("timestamp")) {
						appendSystemLog("error_log.txt", msg.getData().getString("timestamp").concat(" --> ").concat("UI watchdog error"));
					}	
				} catch (Exception e) {
					Log.e(LogTag, "UI WATCHDOG EXCEPTION OCCURED 1!!!");
					e.printStackTrace();
				}
				break;
			}
			return true;
		}		
	}
	Handler connectedThreadHandler;
	
	class connectedThreadHandlercallback implements Handler.Callback {
	@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

				// bluetooth packet received
				case 2:
					// Packets are dropped until the view state reaches 1.
					// packetReceptionInProgress stops reentrant handling while a packet is being
					// processed.
					if(activityViewState >= 1) {
						if(!packetReceptionInProgress) {

							packetReceptionInProgress = true;

							if(gs_btReceiveLoggingEnabled) {
								try {
									String time_date = DateFormat.getDateTimeInstance().format(new Date());
									updateBTPacketBuffer(time_date.concat(" --> ").concat("id: ").concat(String.valueOf(msg.getData().getString("packet_id"))).concat(", torso: ").concat(String.valueOf(msg.getData().getInt("packet_torso_offs")))
											   .concat(", slot: ").concat(String.valueOf(msg.getData().getInt("packet_slot_num"))).concat(", tcode: ").concat(String.valueOf(msg.getData().getInt("packet_tcode"))).concat(", time: ").concat(String.valueOf(msg.getData().getInt("packet_time"))));
									appendSystemLog("bt_rec_log.txt", time_date.concat(" --> ").concat("id: ").concat(String.valueOf(msg.getData().getString("packet_id"))).concat(", torso: ").concat(String.valueOf(msg.getData().getInt("packet_torso_offs")))
											  .concat(", slot: ").concat(String.valueOf(msg.getData().getInt("packet_slot_num"))).concat(", tcode: ").concat(String.valueOf(msg.getData().getInt("packet_tcode"))).concat(", time: ").concat(String.valueOf(msg.getData().getInt("packet_time"))));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// tcode bit 0: trigger time, bit 1: local unit, bit 2: device status
							int tcode = msg.getData().getInt("packet_tcode");

							String id;
							long currTime;
							boolean idFound;

							if (AthleticMode) {
								if(1 == btTimingViewPageNum) {
									if (((tcode & 0x01) > 0) && !freezeReceptionOfResults) {
										id = msg.getData().getString("packet_id");

										// ignore repeated packets of the same device within the ignore window
										idFound = false;
										currTime = System.currentTimeMillis();
										for (int i = 0; i < deviceIDFilterList.size(); i++) {
											if (deviceIDFilterList.get(i).getID().contains(id)) {
												idFound = true;
												if (currTime - deviceIDFilterList.get(i).getTime() < SAME_PACKET_IGNORE_WINDOW_MS) {
													deviceIDFilterList.get(i).setTime(currTime);
													// Every early return must clear this flag itself,
													// because the reset at the end of handleMessage is
													// skipped.
													packetReceptionInProgress = false;
													return true;
												} else {
													deviceIDFilterList.get(i).setTime(currTime);
													break;
												}
											}
										}

										if (!idFound) {
											deviceIDFilterList.add(new DeviceIDFilterOption(id, currTime));
										}

										int torso_offs = msg.getData().getInt("packet_torso_offs");
										// Bit 1 of tcode is shifted down to 0 or 1. A packet from
										// the local unit always uses slot 0, whatever slot number
										// it carries.
										int is_local_unit = (tcode & 0x02) >> 1;
										int slot_num;
										if (1 == is_local_unit) {
											slot_num = 0;
										} else {
											slot_num = msg.getData().getInt("packet_slot_num");
										}
										int time = msg.getData().getInt("packet_time");
										// Slot and torso corrections are rounded to whole raw
										// units. Slot 3 gives round(3 * 16.384) = 49, and torso
										// offset 10 gives round(10 * 0.612) = 6.
										int slot_subtr = Math.round(slot_num * 16.384F);
										int torso_subtr = Math.round(torso_offs * 0.612F);

										// Serial 0 latches the start time only while no start is
										// pending (freeRunningTimerResult is 0). A second trigger
										// from serial 0 before serial 1 reports is not latched
										// again. A raw time of exactly 0 cannot be told apart from
										// "no start pending".
										if ((deviceTopologySerials[0].equals(id)) && (freeRunningTimerResult == 0)) {
											freeRunningTimerResult = time;

											if (!cameraTimerEnabled) {
												cameraInterruptTime = System.currentTimeMillis();
												cameraTimerEnabled = true;
												makeToast("Timer enabled");
											} else {
												makeToast("Timer already enabled");
											}

										} else if ((deviceTopologySerials[1].equals(id)) && (freeRunningTimerResult != 0)) {

											// the device timer wraps around at 2^24
											if (time > freeRunningTimerResult)
												receivedResult = integerTimeToString((time - freeRunningTimerResult - slot_subtr + torso_subtr) / 10);
											else
												receivedResult = integerTimeToString((((int) (java.lang.Math.pow(2, 24)) - freeRunningTimerResult + time - slot_subtr + torso_subtr)) / 10);

											if (cameraTimerEnabled) {
												changeNameResultText(receivedResult);
												changeResultText(receivedResult);
												makeToast("Recording, please wait...");
												AthResultReceived = true;
												stopRecording = false;
												freezeReceptionOfResults(true);
											} else {
												makeToast("Timer on device not started from 00:00:00 !");
											}
											// Clearing the latched start here, even when the
											// camera timer was off, lets the next serial-0 trigger
											// start a new run.
											freeRunningTimerResult = 0;
										}
										else if ((deviceTopologySerials[0].equals(id)) || (deviceTopologySerials[1].equals(id))) {
											makeToast("Trigger expected on other device!");
										}

									} else if ((tcode & 0x04) > 0) {
										updateDevStatusFromPacketData(msg.getData());
										checkBTDevicesReady(true);
									}

								} else if(2 == btTimingViewPageNum || 3 == btTimingViewPageNum) {
									// On the status and setup pages, a packet that also has the
									// trigger bit set is not treated as a status update here. Only
									// the non-athletic branch below accepts it.
									if (((tcode & 0x01) == 0) && ((tcode & 0x04) > 0)) {
										updateDevStatusFromPacketData(msg.getData());
										checkBTDevicesReady(false);
										if(activityViewState >= 1) {
											if(2 == btTimingViewPageNum) {
												showDeviceStatuses();
											}
											else if(3 == btTimingViewPageNum) {
												updateSetupViewLists();
											}
										}								
									}								
								}
							} else {										
								if(1 == btTimingViewPageNum) {

									if (((tcode & 0x01) > 0) && !freezeReceptionOfResults) {
										id = msg.getData().getString("packet_id");

										idFound = false;
										currTime = System.currentTimeMillis();
										// In demo mode the duplicate filter is skipped. idFound
										// stays false, so every trigger appends another entry to
										// deviceIDFilterList.
										if (!demoModeActive) {
											for (int i = 0; i < deviceIDFilterList.size(); i++) {
												if (deviceIDFilterList.get(i).getID().contains(id)) {
													idFound = true;
													if (currTime - deviceIDFilterList.get(i).getTime() < SAME_PACKET_IGNORE_WINDOW_MS) {
														deviceIDFilterList.get(i).setTime(currTime);
														packetReceptionInProgress = false;
														return true;
													} else {
														deviceIDFilterList.get(i).setTime(currTime);
														break;
													}
												}
											}
										}

										if (!idFound) {
											deviceIDFilterList.add(new DeviceIDFilterOption(id, currTime));
										}
										// Further results are frozen before the result is shown,
										// so a second trigger arriving later is dropped by the
										// freezeReceptionOfResults check.
										freezeReceptionOfResults(true);

										int torso_offs = msg.getData().getInt("packet_torso_offs");
										int is_local_unit = (tcode & 0x02) >> 1;
										int slot_num;
										if (1 == is_local_unit) {
											slot_num = 0;
										} else {
											slot_num = msg.getData().getInt("packet_slot_num");
										}
										int time = msg.getData().getInt("packet_time");
										int slot_subtr = Math.round(slot_num * 16.384F);
										int torso_subtr = Math.round(torso_offs * 0.612F);
										// With torso detection on, the torso correction shrinks
										// the slot subtraction. Slot 3 and torso 10 give 49 - 6 =
										// 43.
										if (currentSelectedActivity.isTorsoDetectionEnabled()) {
											showResultsAfterTrigger(time, slot_subtr - torso_subtr, id);
										} else {
											showResultsAfterTrigger(time, slot_subtr, id);
										}
									} else if ((tcode & 0x04) > 0) {
										updateDevStatusFromPacketData(msg.getData());
										checkBTDevicesReady(true);
									}

								} else if(2 == btTimingViewPageNum || 3 == btTimingViewPageNum) {
									if ((tcode & 0x04) > 0) {
										updateDevStatusFromPacketData(msg.getData());
										checkBTDevicesReady(false);
										if(activityViewState >= 1) {
											if(2 == btTimingViewPageNum) {
												showDeviceStatuses();
											}
											else if(3 == btTimingViewPageNum) {

												updateSetupViewLists();
											}
										}								
									}								
								}
							}															
						}													
					}
					break;
					
			// bluetooth error
			case 8:
				try {
					String time_date = DateFormat.getDateTimeInstance().format(new Date());
					
						// For error codes 4 and above, except 6, only the lost byte count is
						// logged. All other codes log the full packet fields and the hex dump.
						if(msg.getData().getInt("error_code") >= 4 && 6 != msg.getData().getInt("error_code")) {
							appendSystemLog("error_log.txt", time_date.concat(" --> ").concat("error_code: ").concat(String.valueOf(msg.getData().getInt("error_code"))).concat("lost_bytes_cnt: ").concat(String.valueOf(msg.getData().getInt("lost_bytes_num"))));
						}
						else {
							appendSystemLog("error_log.txt", time_date.concat(" --> ").concat("error_code: ").concat(String.valueOf(msg.getData().getInt("error_code"))).concat("id: ").concat(String.valueOf(msg.getData().getString("packet_id")))
									 .concat(", torso: ").concat(String.valueOf(msg.getData().getInt("packet_torso_offs"))).concat(", slot: ").concat(String.valueOf(msg.getData().getInt("packet_slot_num"))).concat(", tcode: ").concat(String.valueOf(msg.getData().getInt("packet_tcode")))
									 .concat(", time: ").concat(String.valueOf(msg.getData().getInt("packet_time"))).concat("\n").concat(String.valueOf(msg.getData().getString("packet_string_hex"))).concat(", ").concat(String.valueOf(msg.getData().getString("packet_string_prev")))
									 .concat(", ").concat(String.valueOf(msg.getData().getInt("packet_byte_cnt"))).concat(", ").concat(String.valueOf(msg.getData().getInt("rest_byte_cnt"))).concat(", ").concat(String.valueOf(msg.getData().getInt("received_bytes_num"))));
						}
					
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			}
			// Reached for every message type, including ones that were dropped or not handled.
			packetReceptionInProgress = false;
			return true;
		}
	}

	class micThreadHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			// microphone buffer received
			case 17:
				timeOfLastMicBufferReceived = msg.getData().getLong("buf_time");
				break;
			}
			return true;
		}
	}

	class timerHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {			
			switch(msg.what) {
			// timer time change
			case 6:
				try {
					if(msg.getData().containsKey("result_time")){
						// While a Bluetooth packet (what 2) is queued, timer ticks are not drawn,
						// so a pending result is not overwritten by the running time.
						if(!connectedThreadHandler.hasMessages(2)) {
							if(generalTimerEnabled && !appStopped) {									
								String res = msg.getData().getString("result_time");
								// This check only marks the overflow flag and the text is still
								// shown. It needs both fields at their limits: "279:36" and
								// "280:40" set it, but "280:10" does not, because the second field
								// is under 36.
								if(Integer.parseInt(res.split(":")[0].replaceAll(" ", "")) >= 279 &&
								   Integer.parseInt(res.split(":")[1].replaceAll(" ", "")) >= 36) {
									resultTimeOverMaxValue = true;
								}
								changeResultText(res);
							}
							else if(recoveryTimerEnabled && !appStopped) {

										if (!simpleMeasurementMode) {

											if(2 == btDevStatusState) {
												if(!freezeReceptionOfResults) {
													changeRecoveryResultText(msg.getData().getLong("result_time"));
												}
											}
										}
								}
							} 
					}
				} catch (Exception e) {
					Log.e(LogTag, "TIMER EXCEPTION OCCURED!!!");
					e.printStackTrace();
					String time_date = DateFormat.getDateTimeInstance().format(new Date());	
					appendSystemLog("error_log.txt", time_date.concat(" --> ").concat("TIMER EXCEPTION!\n").concat(Log.getStackTraceString(e)));
				}
				break;				
			}
			return true;
		}		
	}
	
	public class timerThread extends Thread {
		   private long startingTime = 0;
		   private long time_long = 0;
		   private String time_string = "";
   		   private boolean enabled = true;
		   private long sleep_time = 100;
		   private Handler mHandler;
		   
		   public timerThread(long init_time,Handler threadHandler) {
			   startingTime = init_time;
			   mHandler = threadHandler;
				// ICE_CREAM_SANDWICH and later refresh every 20 ms, older versions every 100 ms.
				// The recovery timer always uses ten times that period.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					sleep_time = 20;
				}
				else {
					sleep_time = 100;
				}
		   }

	    	@Override
	    	public void run() {
	    		// on an exception the timer loop is started again
	    		while(true) {
	    			try {
	    				// When neither timer is enabled, nothing sleeps and this loop spins until
	    				// one is enabled or destroyTimer() is called.
	    				while(true) {
	    					if(generalTimerEnabled) {
	    						// Elapsed milliseconds are divided by 10 and cast to int before
	    						// formatting, so the result is in hundredths of a second.
	    						time_string = integerTimeToString((int)((System.currentTimeMillis() - startingTime)/10));
	    						Bundle bundle = new Bundle();
	    						bundle.putString("result_time",time_string);
	    						Message msg = mHandler.obtainMessage(6);
	    						msg.setData(bundle);
			    				mHandler.sendMessage(msg);
			    				sleep(sleep_time);
	    					}
	    					else if(recoveryTimerEnabled) {
	    						time_long = System.currentTimeMillis();
	    						Bundle bundle = new Bundle();
	    						bundle.putLong("result_time", time_long);
	    						Message msg = mHandler.obtainMessage(6);
	    						msg.setData(bundle);
	    						mHandler.sendMessage(msg);
	    						sleep(sleep_time*10);
	    					}
	    					if(!enabled) break;
            	    	}	 
	    				Thread.currentThread().interrupt();
	    				return;
	    			}
	        		catch (Exception e) {
	        			Log.e(LogTag, "TIMER EXCEPTION 1 OCCURED!!!");
						e.printStackTrace();
	        		}
	    		}
	        }
	         
	        /**
	         * Resetting moves the start to now, so the general timer then counts from zero.
	         */
	        public void reset() {
	        	startingTime = System.currentTimeMillis();
	        }
	        
	        public void destroyTimer() {
	        	enabled = false;
	        }
	}

	private class micRecordStopDelayThread extends Thread {	
		private long millisTimeout = 0;
		   public micRecordStopDelayThread(long millis) {
			   millisTimeout = millis;
		   }

	    	@Override
	    	public void run() {
	    		try {
	    			// An interrupt ends the wait early but still falls through to the stop check.
	    			sleep(millisTimeout);
	    		}
	    		catch(InterruptedException e) {}		
    			// The microphone is stopped only when photoFinishTriggerSource is 0, checked after
    			// the delay, so a source change during the delay cancels the stop.
    			if(0 == photoFinishTriggerSource) {
    				stopListenToMicrophone1(false);
    			}		
    			Thread.currentThread().interrupt();
	        }	         
	}
	
}
