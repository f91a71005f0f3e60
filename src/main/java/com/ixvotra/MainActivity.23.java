package com.ixvotra;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class MainActivity extends FragmentActivity implements
		dbButtonListArrayAdapter.ButtonListArrayAdapterCallback, SensorEventListener, Camera.PreviewCallback,
		ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,
		MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, ChooseNameDialogFragment.NoticeDialogListener,
		bluetoothConnectThread.BluetoothConnectedCallback {
	
	private static final String[] advancedModeDevices = new String[] {};

	public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static boolean functionalModeSimpleEnabled = false;
	
	public static String userNameSignedIn = "";
	
	private BluetoothDevice BTDevice;
	private int oldDevice=0;
	private BluetoothAdapter mBluetoothAdapter;
	List<BluetoothDevice> pairedBTDevices = new ArrayList<BluetoothDevice>();
	private bluetoothConnectThread BTConnectThread;
	private List<devStatusListOption> devStatusList;

	private int btDevStatusState; // 1 - Waiting for Ready 2- Ready
	private int IxvoTraConnected;

	private String[] deviceTopologySerials;

	private boolean simpleMeasurementMode;

	private int activityViewState;

	private ActivityParams currentSelectedActivity;

	//Timer measurement view page number
	private int btTimingViewPageNum;

	private boolean demoModeActive;
	private boolean startButtonActive;
	private boolean freezeReceptionOfResults;

	Handler connectThreadHandler;

	
	private void updateDevStatusFromPacketData(Bundle packetBundle) {
		boolean status_exists = false;
		int dev_index=0;
		int tcode = packetBundle.getInt("packet_tcode");
		String id = packetBundle.getString("packet_id");
		int batt_info = packetBundle.getInt("packet_torso_offs");
		int beam_info = packetBundle.getInt("packet_slot_num");

		// Bit 1 of the tcode says whether the packet came from the unit the phone is connected to
		// (1) or from a remote unit (0).
		int is_local_unit = (tcode & 2) >> 1;
		int beam_fixed = (beam_info & 2) >> 1;
		int local_batt = (batt_info & 0x0f);
		// The battery byte holds two 4-bit readings: the low nibble is the local battery and the
		// high nibble the remote one. For example 0x3A gives local_batt 10 and remote_batt 3.
		int remote_batt = (batt_info & 0xf0) >> 4;
		// Three bits (2..4) of the slot byte give beam_level 0..7. They overlap beam_fixed (bit
		// 1), the short beam level (bits 1..2) and the channel (bits 3..4), so a single byte feeds
		// all four fields.
		int beam_level = (beam_info & 0x1c) >> 2;

		   // Short version of beam strength
		   int beam_level_new = (beam_info & 0x06) >> 1;
		   
		   // For example a slot byte of 0x1E gives beam_fixed 1, beam_level 7, beam_level_new 3
		   // and channel 3.
		   int channel = (beam_info & 0x18) >> 3;

		if (devStatusList.size() > 0) {
			// When the loop ends without a match, dev_index equals the list size. It may only be
			// used as an index when status_exists is true.
			for (dev_index = 0; dev_index < devStatusList.size(); dev_index++) {
				if (devStatusList.get(dev_index).getID().equals(id)) {
					status_exists = true;
					break;
				}
			}
		}

		// Reset Timestamp of Local unit each time a packet is received
		if (devStatusList.size() > 0) {
			// Any packet, local or remote, proves the local link is alive, so the local entry's
			// timestamp is refreshed even when the packet came from another unit.
			for (int i = 0; i < devStatusList.size(); i++) {
				if (1 == devStatusList.get(i).isLocal()) {
					devStatusList.get(i).setTimestamp(System.currentTimeMillis());
				}
			}
		}

		if (status_exists) {
			devStatusList.get(dev_index).setLocalBatt(local_batt);
			devStatusList.get(dev_index).setRemoteBatt(remote_batt);
			devStatusList.get(dev_index).setLocal(is_local_unit);
			devStatusList.get(dev_index).setBeamFix(beam_fixed);
			devStatusList.get(dev_index).setBeamLevel(beam_level);
			devStatusList.get(dev_index).setTimestamp(
					System.currentTimeMillis());
			devStatusList.get(dev_index).putLocalBattValueToAverager(
					local_batt);
			devStatusList.get(dev_index).setChannel(channel);
			devStatusList.get(dev_index).setBeamLevelNew(beam_level_new);
			devStatusList.get(dev_index).setOnline(true);

		} else {

			// Simple mode - set up device slots for the selected demo activity
			if (functionalModeSimpleEnabled && !simpleMeasurementMode) {

				if (currentSelectedActivity.getId().equals("DeMo_AcT00000001Dual_one")) {
					if (1 == is_local_unit) {
						// A packet from the local unit restarts the topology: all slots are
						// cleared first so that stale serials from an earlier session cannot match
						// later checks.
						Arrays.fill(deviceTopologySerials, "");

						devStatusList.clear();
						deviceTopologySerials[0] = id;
						// This activity uses one physical unit for both ends, so the same serial
						// fills slots 0 and 1 and the readiness count sees two configured slots.
						deviceTopologySerials[1] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));
						freezeReceptionOfResults(false);
						setStatusTextsReadyAndWaiting();
					}
				} else if (currentSelectedActivity.getId().equals("DeMo_AcT00000002Dual_two")) {
					if (1 == is_local_unit) {
						Arrays.fill(deviceTopologySerials, "");
	
						devStatusList.clear();
						deviceTopologySerials[0] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));
					} else {
						// Add only unique remote devices
						if( (deviceTopologySerials[1].equals("") || deviceTopologySerials[1].equals(id)) && (!deviceTopologySerials[0].equals("")) &&  (!deviceTopologySerials[0].equals(id))) {
							deviceTopologySerials[1] = id;
							devStatusList.add(new devStatusListOption(id, is_local_unit, 
									beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));
							freezeReceptionOfResults(false);
							setStatusTextsReadyAndWaiting();
						}
					}
				} else if (currentSelectedActivity.getId().equals("DeMo_AcT00000003Triple_ABA")) {
					if (1 == is_local_unit) {
						Arrays.fill(deviceTopologySerials, "");
	
						devStatusList.clear();
						deviceTopologySerials[0] = id;
						deviceTopologySerials[1] = id;
						// Here one unit fills all three slots, matching the three-position
						// activity.
						deviceTopologySerials[2] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));
					}
				}
				
			} else if (simpleMeasurementMode) {

				if (1 == is_local_unit) {
					// A local packet clears the whole topology, so every remote unit has to be
					// re-registered after it.
					Arrays.fill(deviceTopologySerials, ""); // Set all Slots to
															// empty string

					devStatusList.clear();

					// Only add single local device
					if (deviceTopologySerials[0].equals("")) {
						deviceTopologySerials[0] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));
					}
				}

				else if ((deviceTopologySerials[1].equals("")||deviceTopologySerials[1].equals(id))) {
					deviceTopologySerials[1] = id;
					devStatusList.add(new devStatusListOption(id, is_local_unit, 
							beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

					// Reception is unfrozen only when no run is in progress. Otherwise a remote
					// unit joining mid-run would let results in.
					if (startButtonActive == false) {
						freezeReceptionOfResults(false);
					}

				} else if ((deviceTopologySerials[2].equals("")||deviceTopologySerials[2].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)))) {
					// This branch never runs here, because this path only happens when simple mode
					// is off or measurement mode is on. If it did run, slot 2 would stay empty.
					if (!functionalModeSimpleEnabled) {
						deviceTopologySerials[2] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));
					} else {
						deviceTopologySerials[2] = ""; // Keep Slot 2 empty in Simple mode
					}
				} 
				else if ((deviceTopologySerials[3].equals("")||deviceTopologySerials[3].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)))) {
						deviceTopologySerials[3] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}else if ((deviceTopologySerials[4].equals("")||deviceTopologySerials[4].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)))) {
						deviceTopologySerials[4] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}else if ((deviceTopologySerials[5].equals("")||deviceTopologySerials[5].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)||deviceTopologySerials[4].equals(id)))) {
						deviceTopologySerials[5] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}else if ((deviceTopologySerials[6].equals("")||deviceTopologySerials[6].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)||deviceTopologySerials[4].equals(id)||deviceTopologySerials[5].equals(id)))) {
						deviceTopologySerials[6] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}else if ((deviceTopologySerials[7].equals("")||deviceTopologySerials[7].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)||deviceTopologySerials[4].equals(id)||deviceTopologySerials[5].equals(id)||deviceTopologySerials[6].equals(id)))) {
						deviceTopologySerials[7] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}
				else if ((deviceTopologySerials[8].equals("")||deviceTopologySerials[8].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)||deviceTopologySerials[4].equals(id)||deviceTopologySerials[5].equals(id)||deviceTopologySerials[6].equals(id)||deviceTopologySerials[7].equals(id)))) {
						deviceTopologySerials[8] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}else if ((deviceTopologySerials[9].equals("")||deviceTopologySerials[9].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)||deviceTopologySerials[4].equals(id)||deviceTopologySerials[5].equals(id)||deviceTopologySerials[6].equals(id)||deviceTopologySerials[7].equals(id)||deviceTopologySerials[8].equals(id)))) {
						deviceTopologySerials[9] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}
				else if ((deviceTopologySerials[10].equals("")||deviceTopologySerials[10].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)||deviceTopologySerials[4].equals(id)||deviceTopologySerials[5].equals(id)||deviceTopologySerials[6].equals(id)||deviceTopologySerials[7].equals(id)||deviceTopologySerials[8].equals(id)||deviceTopologySerials[9].equals(id)))) {
						deviceTopologySerials[10] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}
				else if ((deviceTopologySerials[11].equals("")||deviceTopologySerials[11].equals(id))&&(!(deviceTopologySerials[0].equals(id)||deviceTopologySerials[1].equals(id)||deviceTopologySerials[2].equals(id)||deviceTopologySerials[3].equals(id)||deviceTopologySerials[4].equals(id)||deviceTopologySerials[5].equals(id)||deviceTopologySerials[6].equals(id)||deviceTopologySerials[7].equals(id)||deviceTopologySerials[8].equals(id)||deviceTopologySerials[9].equals(id)||deviceTopologySerials[10].equals(id)))) {
						deviceTopologySerials[11] = id;
						devStatusList.add(new devStatusListOption(id, is_local_unit, 
								beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));

				}

			} else {
				// With no topology mode active, every new id is simply appended.
				devStatusList.add(new devStatusListOption(id, is_local_unit, 
						beam_fixed, beam_level, local_batt, remote_batt, System.currentTimeMillis(),channel,beam_level_new));
			}
		}

		String s = "Beam Trainer" + userNameSignedIn;

		int onlineDevicesCount = 0;
		for (int i = 0; i < devStatusList.size(); i++) {
			if (devStatusList.get(i).isOnline() == true) {
				onlineDevicesCount++;
			}
		}
		s = s + "    D=" + onlineDevicesCount;
		
		// Determine if an old device is part of devStatusList - by comparing the old device list to devices on devStatusList
		if(oldDevice==0) {
			// The scan for an old device runs once. After it, oldDevice is 1 if a listed id is in
			// devicesOld and 2 if none is, and it is never rescanned.
			for(int j=0;j<devicesOld.length;j++) {
				for(int i=0;i<devStatusList.size();i++) {
				if(devStatusList.get(i).getID().equals(devicesOld[j])) {
					oldDevice=1;
					break;
				}
				
				}
				if(oldDevice==1) {
					break;
				}
			}
			if(oldDevice==0)oldDevice=2;
		
		}

		
		// See if Check beam text should be added based on beam level or "beamIsFixed" flag
			for (int i = 0; i < devStatusList.size(); i++) {
				// Only the first relevant device decides. For the local unit on a device that is
				// not old, the short beam level is read from the current packet, not from the
				// stored entry.
				if ((1 == devStatusList.get(i).isLocal()) && (2==oldDevice)) {
					if (beam_level_new == 0) {
						s = s + " Check Beam! ";
					}
					break;
				} else if (devStatusList.get(i).getBeamFix() == 0) {
					s = s + " Check Beam! ";
					break;
				}
			}


		for (int i = 0; i < devStatusList.size(); i++) {
			// The battery warning thresholds compare the averaged local reading against 6 and the
			// remote reading against 11, both on the 0..15 nibble scale.
			if (devStatusList.get(i).getLocalBattAverage() > 6 || devStatusList.get(i).getRemoteBatt() > 11) {
				s = s + " Check Batt! ";
				break;
			}
		}
		
		
		// Add Demo mode indicator
		if (demoModeActive==true) {
		s = s + " (Demo mode)";
		}

		// During a run the full status string is shown only while IxvoTraConnected is 2.
		// Otherwise the title is reduced to the plain name.
		if (startButtonActive) {
			if (IxvoTraConnected == 2) {
				setTitle(s);
			} else {
				setTitle("Beam Trainer" + userNameSignedIn);
			}
		} else {
			setTitle(s);
		}
	}
	
	private boolean checkBTDevicesReady(boolean setStatusText) {
		int setup_cnt;
		int status_cnt;

		// Readiness is only checked when activityViewState is 1. Any other view reports not ready
		// and changes no state.
		if (activityViewState == 1) {

			if (!simpleMeasurementMode) {
				status_cnt = 0;
				setup_cnt = 0;
				// Every non-empty slot counts as set up. A slot counts as ready only if its serial
				// is in devStatusList with the beam fixed. A slot whose device was never seen
				// stays set up but not ready.
				for (int i = 0; i < deviceTopologySerials.length; i++) {
					if (!deviceTopologySerials[i].equals("")) {
						setup_cnt++;
						for (int j = 0; j < devStatusList.size(); j++) {
							if (devStatusList.get(j).getID()
									.equals(deviceTopologySerials[i])) {
								if (1 == devStatusList.get(j).getBeamFix()) {
									status_cnt++;
								}
								break;
							}
						}
					}
				}

				// All set up devices have a fixed beam
				if (status_cnt == setup_cnt && setup_cnt > 1) {
					// In Simple mode, the status is only set when the setup count matches the activity's device count
					if (functionalModeSimpleEnabled) {
						if (setup_cnt == currentSelectedActivity.getDeviceCount()) {
							if (setStatusText == true) {
								setDeviceStatusText(2);
							} else {
								btDevStatusState = 2;
							}
						}
					} else {
						if (setStatusText == true) {
							setDeviceStatusText(2);
						} else {
							btDevStatusState = 2;
						}
					}

					return true;
				}

				else {
					if (setStatusText == true) {
						setDeviceStatusText(1);
					} else {
						btDevStatusState = 1;
					}
					return false;
				}
			} else {

				// Simple measurement mode - look for matching device 0
				// serial and status and then match device 1

				if ((deviceTopologySerials[0].equals(""))
						|| (deviceTopologySerials[1].equals(""))) {
					if (setStatusText == true) {
						setDeviceStatusText(3);
					} else {
						btDevStatusState = 1;
					}
					return false;
				}

				// count devices matching the device topology with beam fixed = 1
				int dev_cnt = 0;
				// Every list entry matching slot 0 or slot 1 counts. If slot 0 and slot 1 hold the
				// same serial, one device appearing twice in the list can reach a count of 2.
				for (int i = 0; i < devStatusList.size(); i++) {
					if (((devStatusList.get(i).getID()
							.equals(deviceTopologySerials[0])) || (devStatusList
							.get(i).getID().equals(deviceTopologySerials[1])))
							&& ((1 == devStatusList.get(i).getBeamFix()))) {
						dev_cnt++;
					}

				}
				if (dev_cnt > 1) {
					if (setStatusText == true) {
						setDeviceStatusText(2);
					} else {
						btDevStatusState = 2;
					}

					return true;
				} else {
					if (setStatusText == true) {
						setDeviceStatusText(1);
					} else {
						btDevStatusState = 1;
					}

					return false;
				}
			}
		} else {
			return false;
		}
	}
	
	// Check if device is simple mode only - based on Advanced Mode supported device list
	private boolean deviceIsSimpleOnly(String s) {
		boolean simpleOnly = false;

		// Only names whose digits start with 43 or 62 can be simple-only. advancedModeDevices
		// lists exceptions and is empty here, so every such prefix is simple-only.
		if (s.startsWith("43") || s.startsWith("62")) {
			simpleOnly = true;
			for (int i = 0; i < advancedModeDevices.length; i++) {
				if (advancedModeDevices[i].equals(s)) {
					simpleOnly = false;
					break;
				}
			}
		}

		return simpleOnly;
	}
	
	public void BTConnect() throws InterruptedException {


		if(demoModeActive) {
			makeToast("Please restart application to exit demo mode first...");
		}
			else {
		// The device's digits are used as its serial. Every non-digit in the name is removed
		// before the prefix check.
		D.showlog("connect....." + BTDevice.getName().replaceAll("\\D+", ""));
			
			
			// Reject devices that are supported in simple mode only
		if (!functionalModeSimpleEnabled) {
			if (!simpleMeasurementMode) {
				if (deviceIsSimpleOnly(BTDevice.getName().replaceAll("\\D+", ""))) {
					makeToast("This device is supported in simple mode only");
					clearStatusTexts(true);
					return;
				}
			} else {
				// Page 3 checks the chosen device. Any other page ignores the selection and
				// switches BTDevice to the first paired device that is not simple-only.
				if (btTimingViewPageNum == 3) {
					if (deviceIsSimpleOnly(BTDevice.getName().replaceAll(
							"\\D+", ""))) {
						makeToast("This device is supported in simple mode only");
						return;
					}
				} else {
					// Pick the first paired device that is not simple mode only
					boolean connectFail = true;
					for (int i = 0; i < pairedBTDevices.size(); i++) {
						if (deviceIsSimpleOnly(pairedBTDevices.get(i).getName()
								.replaceAll("\\D+", ""))) {
							continue;
						} else {
							BTDevice = pairedBTDevices.get(i);
							connectFail = false;
							break;
						}
					}
					if (connectFail == true) {
						makeToast("This device is supported in simple mode only");
						clearStatusTexts(true);
						return;
					}
				}
			}
		}

		if (BTConnectThread == null) {

		}
		// A new connect thread is created on every call that gets this far. The field is replaced,
		// and the earlier thread is not stopped here.
		BTConnectThread = new bluetoothConnectThread(BTDevice,
				connectThreadHandler, mBluetoothAdapter, MY_UUID);
		// The callback is set before start so that the connected event cannot fire before the
		// activity is registered to receive it.
		BTConnectThread.setCallback(this);
		BTConnectThread.start();
	}
}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
