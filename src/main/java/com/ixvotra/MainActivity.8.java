package com.ixvotra;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,
		SensorEventListener, Camera.PreviewCallback, ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,
		MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
		View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
		ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback {

	public static String TargetBTDeviceString = "None";
	public static String TargetBTDeviceAddress = "";
	private static final int bt_yellow = Color.rgb(246, 236, 78);
	private static final int bt_silver = Color.rgb(218, 218, 218);
	public static boolean functionalModeSimpleEnabled = false;

	private int layoutSizeMultiplier;

	DBsetupLayout setupLayout;
	private ListView devStatusListView;
	private Spinner setupNxSpinner,
	setupNickSpinner;
	private EditText setupNickEdit;

	private Button changeActiveBt;
	private TextView btActiveTextView;

	private EditText statusNickEdit;
	private TextView statusNickLabel;
	private Button statusNickAssignButton;
	private Spinner statusNickSpinner;

	private List<devStatusListOption> devStatusList;

	private BluetoothAdapter mBluetoothAdapter;
	private String BTDeviceConnected;
	private String[] deviceTopologySerials;
	private boolean simpleMeasurementMode;
	private boolean freezeReceptionOfResults;

	private int selectedNickIndex;
	private int btTimingViewPageNum;
	private String[] btTimingViewData;

	private boolean blockNickEditOnTextChanged = false;
	private boolean blockDeviceSelectionChanged = false;
	private boolean demoModeActive = false;
	private boolean deviceFromSimple = false;
	private boolean returningFromBTSettingsView = false;
	private boolean activeBTChangedOnSetupSelect = false;
	Spinner mainMenuSelectDevArrangementSpinner;
	TextView gateSetupHeaderTextView;
	private boolean dbDevArrToDBDialogActive;
	private int dbSelectedDevArrSpinnerIndex = 0;
	private int activityStatesNumber;
	
	ArrayList<DevArrangementParams> devArrList;

	private boolean setupViewInEditMode = false;
	private DevArrangementParams currentSelectedGateSetup; 
	boolean returningToMeasurementView = false;
	private boolean nickAssigned;
	
	/**
	 * Rebuilds deviceTopologySerials from the stored arrangement named devArrName and, when that
	 * arrangement names a different active device, switches the Bluetooth target to it. Does
	 * nothing in simple measurement mode or when functionalModeSimpleEnabled is set.
	 */
	private void UpdateDeviceArrangementFromList(String devArrName) {
		if (simpleMeasurementMode || functionalModeSimpleEnabled)
			return;
		// Clearing first means gate slots beyond the arrangement's getNumOfGates() read as empty
		// rather than keeping serials from the previous arrangement.
		Arrays.fill(deviceTopologySerials, "");
		for (int i = 0; i < devArrList.size(); i++) {
			if (devArrList.get(i).getName().equals(devArrName)) {
				// Assumes deviceTopologySerials has at least getNumOfGates() slots; a larger gate
				// count throws ArrayIndexOutOfBoundsException.
				for (int j = 0; j < devArrList.get(i).getNumOfGates(); j++) {
					deviceTopologySerials[j] = devArrList.get(i).getArrTable()[j];
				}
				if (!devArrList.get(i).getActiveDevice().contains(BTDeviceConnected)) {
					String bt_string = devArrList.get(i).getActiveDevice();
					// A stored active device without a comma has no address part, so the current
					// target and connection are left untouched.
					if (devArrList.get(i).getActiveDevice().contains(",")) {
						activeBTChangedOnSetupSelect = true;
						// Resources are released before the target strings change, so the next
						// search runs against the new target.
						releaseResources();
						// Target the arrangement's active device ("name, address").
						TargetBTDeviceString = bt_string.substring(0, bt_string.lastIndexOf(","));
						// The address starts two characters after the last comma, skipping the
						// comma and one space; for "Dev 12, AA:BB" this gives "AA:BB" and the name
						// "Dev 12".
						TargetBTDeviceAddress = bt_string.substring(bt_string.lastIndexOf(",") + 2, bt_string.length());
						if (mBluetoothAdapter != null)
							if (mBluetoothAdapter.isDiscovering()) {
								mBluetoothAdapter.cancelDiscovery();
							}
						searchPairedBTDevices();
						searchIxvoTraDevices();

						clearStatusTexts(true);
						setStartTestButton(true);
						freezeReceptionOfResults(true);
						devStatusList.clear();
					}
				} else { // The arrangement's active device is already connected.
					deviceFromSimple = false;
				}
				// Only the first arrangement with a matching name is used.
				break;
			}
		}

	}

	// SETUP-------------------------------

	private void prepareDBBTStatusView(boolean isSetup) {
		// Set before the layout and adapters are built, so the first selection callback that
		// setAdapter/setSelection fires is swallowed by the listener, which clears the flag
		// instead of treating it as a user choice.
		blockDeviceSelectionChanged = true;
		returningToMeasurementView = true;
		setContentView(R.layout.db_device_status_layout);

		Button setupButton = (Button) findViewById(R.id.setupButton);
		setupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareDBBTSetupView(activityStatesNumber);
			}
		});
		if (!isSetup)
			setupButton.setVisibility(View.INVISIBLE);

		statusNickLabel = (TextView) findViewById(R.id.statusNicklabel);
		statusNickEdit = (EditText) findViewById(R.id.statusNickEdit);
		statusNickAssignButton = (Button) findViewById(R.id.statusAssignNicknameButton);
		statusNickSpinner = (Spinner) findViewById(R.id.statusNickSpinner);
		statusNickLabel.setVisibility(View.INVISIBLE);
		statusNickEdit.setVisibility(View.INVISIBLE);
		statusNickSpinner.setVisibility(View.INVISIBLE);
		statusNickAssignButton.setVisibility(View.INVISIBLE);

		Button btStatusNickButton = (Button) findViewById(R.id.btdevStatusNickButton);
		btStatusNickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (statusNickLabel.getVisibility() == View.INVISIBLE)
					statusNickLabel.setVisibility(View.VISIBLE);
				else
					statusNickLabel.setVisibility(View.INVISIBLE);
				if (statusNickEdit.getVisibility() == View.INVISIBLE)
					statusNickEdit.setVisibility(View.VISIBLE);
				else
					statusNickEdit.setVisibility(View.INVISIBLE);
				if (statusNickSpinner.getVisibility() == View.INVISIBLE)
					statusNickSpinner.setVisibility(View.VISIBLE);
				else
					statusNickSpinner.setVisibility(View.INVISIBLE);
				if (statusNickAssignButton.getVisibility() == View.INVISIBLE)
					statusNickAssignButton.setVisibility(View.VISIBLE);
				else
					statusNickAssignButton.setVisibility(View.INVISIBLE);
			}
		});

		// Position 0 is the "/" placeholder, so spinner position pos maps to devStatusList index
		// pos - 1.
		ArrayList<String> customList1 = new ArrayList<String>();
		customList1.add("/");
		for (int i = 0; i < devStatusList.size(); i++) {
			customList1.add(devStatusList.get(i).getID());
		}
		ArrayAdapter<String> listArrayAdapter1 = new ArrayAdapter<String>(
				getApplicationContext(),
				R.layout.custom_devsetup_spinner_item, customList1);
		listArrayAdapter1
				.setDropDownViewResource(R.layout.custom_dropdown_devsetup_spinner_item);
		statusNickSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						if (!blockDeviceSelectionChanged) {
							// A change of spinner position marks the nickname to be loaded into
							// the edit field; selecting the same position again leaves the field
							// as typed.
							if (selectedNickIndex != pos)
								nickAssigned = true;
							selectedNickIndex = pos;
							try {
								// Raised so the text-change handling can tell this programmatic
								// setText from user typing.
								blockNickEditOnTextChanged = true;
								if (parent.getItemAtPosition(pos).toString().equals("/")) {
									statusNickEdit.setText("");
								} else if (pos > 0 && nickAssigned) {
									statusNickEdit.setText(devStatusList.get(pos - 1)
											.getNickname());
									nickAssigned = false;
								}
							} catch (Exception e) {
							}
						} else {
							blockDeviceSelectionChanged = false;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		statusNickSpinner.setAdapter(listArrayAdapter1);
		statusNickSpinner.setSelection(selectedNickIndex);
		statusNickAssignButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Position 0 is "/", which is no device, so a nickname cannot be assigned
						// to it.
						if (selectedNickIndex > 0) {
							DBAsetDeviceNickInDB(statusNickSpinner
									.getItemAtPosition(selectedNickIndex)
									.toString(), statusNickEdit.getText()
									.toString());
							nickAssigned = true;
						} else {
							makeToast("Select device first...");
						}
					}
				});

		TextView devStatusLabel0 = (TextView) findViewById(R.id.devStatusLabel0);
		TextView devStatusLabel1 = (TextView) findViewById(R.id.devStatusLabel1);
		TextView devStatusLabel2 = (TextView) findViewById(R.id.devStatusLabel2);
		TextView devStatusLabel3 = (TextView) findViewById(R.id.devStatusLabel3);
		TextView devStatusLabel4 = (TextView) findViewById(R.id.devStatusLabel4);

		devStatusLabel0.setTextColor(bt_silver);
		devStatusLabel1.setTextColor(bt_yellow);
		devStatusLabel2.setTextColor(bt_yellow);
		devStatusLabel3.setTextColor(bt_yellow);
		devStatusLabel4.setTextColor(bt_yellow);

		devStatusListView = (ListView) findViewById(R.id.devStatusListView);

		// Page number 2 identifies the status page; the setup spinners only react on page 3.
		btTimingViewPageNum = 2;

		showDeviceStatuses();

	}

	/**
	 * connState: 0 demo, 1 selected but not connected (or connected in simple mode), 2 connecting,
	 * 3 connected, 4 nothing selected. Other values leave the text view as it was.
	 */
	private void setBtActiveTextView(int connState) {
		btActiveTextView = setupLayout.btActiveTextView;
		switch (connState) {
		case 0: // demo mode enabled
			btActiveTextView.setText("Demo mode (" + "00000001" + ")");
			btActiveTextView.startAnimation(blinkText(false));
			btActiveTextView.setBackgroundResource(R.drawable.bluetooth_inactive);
			break;
		case 1: // device selected for the gate setup, or the connected one in simple mode
			if (simpleMeasurementMode && !(BTDeviceConnected.equals("None"))) {
				// replaceAll("\\D+", "") keeps only the digits, so "Beam-0042" shows as "0042".
				btActiveTextView.setText("Connected to: "
						+ BTDeviceConnected.replaceAll("\\D+", ""));
				btActiveTextView.startAnimation(blinkText(false));
				btActiveTextView.setBackgroundResource(R.drawable.bluetooth_active);
			} else {
				if (TargetBTDeviceString.equals("None")) {
					btActiveTextView.setText("Selected: None");
				} else {
					// Shows the name part before the first comma of the gate setup's active
					// device, digits only.
					btActiveTextView.setText("Selected: " + currentSelectedGateSetup.getActiveDevice().split(",")[0].replaceAll("\\D+", ""));
				}
				btActiveTextView.startAnimation(blinkText(false));
				btActiveTextView
						.setBackgroundResource(R.drawable.bluetooth_inactive);
			}
			break;
		case 2: // trying to connect to the target device
			btActiveTextView.setText("Connecting to: "
					+ TargetBTDeviceString.replaceAll("\\D+", ""));
			btActiveTextView.startAnimation(blinkText(true));
			btActiveTextView
					.setBackgroundResource(R.drawable.bluetooth_inactive);
			break;
		case 3: // connection established
			btActiveTextView.setText("Connected to: "
					+ BTDeviceConnected.replaceAll("\\D+", ""));
			btActiveTextView.startAnimation(blinkText(false));
			btActiveTextView.setBackgroundResource(R.drawable.bluetooth_active);
			break;
		case 4: // no device selected
			btActiveTextView.setText("Selected: None");
			btActiveTextView.startAnimation(blinkText(false));
			btActiveTextView
					.setBackgroundResource(R.drawable.bluetooth_inactive);
			break;
		}
	}

	/**
	 * Builds the gate setup page with one device spinner per activity state, each showing the
	 * stored serial for its gate.
	 */
	private void prepareDBBTSetupView(int activityStatesNumber) {
		this.activityStatesNumber = activityStatesNumber;
		returningToMeasurementView = true;
		blockDeviceSelectionChanged = true;

		setupLayout = new DBsetupLayout(this, activityStatesNumber, layoutSizeMultiplier);
		setContentView(setupLayout);

		Button statusButton = setupLayout.statusButton;
		statusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// transition back to bt status page
				prepareDBBTStatusView(true);
			}
		});

		// open bluetooth settings
		changeActiveBt = setupLayout.btActiveChangeButton;
		changeActiveBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showBluetoothSettings();
			}
		});

		btActiveTextView = setupLayout.btActiveTextView;
		
		// After returning from Bluetooth settings a connection to the new target is still pending,
		// so it shows connecting (2) or nothing selected (4); otherwise it compares the gate
		// setup's device with the connected one.
		if (returningFromBTSettingsView)
			if (TargetBTDeviceString.equals("None")) {
				setBtActiveTextView(4);
			} else {
				setBtActiveTextView(2);
			}
		else
			if (currentSelectedGateSetup.getActiveDevice().contains(BTDeviceConnected)) {
				setBtActiveTextView(3);
			} else {
				setBtActiveTextView(1);
			}
		// Demo mode overrides whatever connection state was shown just above.
		if (demoModeActive)
			setBtActiveTextView(0);

		getNicknames();
		ArrayList<String> customList = new ArrayList<String>();
		customList.add("/");

		// Spinner entries show "nickname (ID)" when a nickname exists, else the bare ID, in
		// devStatusList order after the "/" entry.
		for (int ij = 0; ij < devStatusList.size(); ij++) {
			if (!devStatusList.get(ij).getNickname().equals("")) {
				customList.add(devStatusList.get(ij).getNickname() + " (" + devStatusList.get(ij).getID() + ")");
			} else {
				customList.add(devStatusList.get(ij).getID());
			}

			if (devStatusList.get(ij).isLocal() == 1) {
				if (TargetBTDeviceString.contains(devStatusList.get(ij).getID())) {
				}
			}

		}

		for (int i = 0; i < activityStatesNumber; i++) {
			setupNxSpinner = setupLayout.getSpinner(i);
			setupNxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// Only reacts on the setup page (3) and not while selection is blocked, so the
					// initial setSelection calls below do not overwrite deviceTopologySerials.
					if (3 == btTimingViewPageNum && !blockDeviceSelectionChanged) {
						// Finds which gate spinner fired by view id; scans at most 12 spinners and
						// stops at the first null.
						for (int item = 0; item < 12 && setupLayout.getSpinner(item) != null; item++) {
							if (parent.getId() == setupLayout.getSpinnerId(item)) {
								if (parent.getItemAtPosition(pos).toString().equals("/")) {
									deviceTopologySerials[item] = "";
								} else {
									// pos - 1 skips the "/" entry at position 0.
									deviceTopologySerials[item] = devStatusList.get(pos - 1).getID();
								}
								break;
							}
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			ArrayAdapter<String> listArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.custom_devsetup_spinner_item, customList);
			listArrayAdapter.setDropDownViewResource(R.layout.custom_dropdown_devsetup_spinner_item);
			setupNxSpinner.setAdapter(listArrayAdapter);

			// Defaults to "/" and moves to the entry whose ID matches the stored serial for this
			// gate, offset by one for the placeholder.
			setupNxSpinner.setSelection(0);
			for (int ij = 0; ij < devStatusList.size(); ij++) {
				if (devStatusList.get(ij).getID().equals(deviceTopologySerials[i])) {
					setupNxSpinner.setSelection(ij + 1);
					break;
				}
			}
		}

		Button btdevSetupDoneButton = setupLayout.doneButton;
		btdevSetupDoneButton.setBackgroundResource(R.drawable.button_yellow_stretch_bt_blue2);
		btdevSetupDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmationDialog("confirmSaveSetup", "Save changes to '" + currentSelectedGateSetup.getName() + "'?");
			}
		});

		Button btdevSetupSaveButton = setupLayout.saveAsButton;
		btdevSetupSaveButton.setBackgroundResource(R.drawable.button_yellow_stretch_bt_blue2);		
		btdevSetupSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dbDevArrToDBDialogActive = true;

				DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
				Bundle args1 = new Bundle();
				args1.putString("edit_text_input", "Enter device setup name");
				args1.putString("arrName", mainMenuSelectDevArrangementSpinner
						.getItemAtPosition(dbSelectedDevArrSpinnerIndex).toString());
				nameChooseDialog.setCancelable(false);
				nameChooseDialog.setArguments(args1);
				nameChooseDialog.show(getSupportFragmentManager(), "");

			}
		});

		Button deleteArrangementButton = setupLayout.deleteArrangementButton; 
		deleteArrangementButton.setBackgroundResource(R.drawable.button_yellow_stretch_bt_blue2);
		
		Button editGateSetupNameButton = setupLayout.moreGateSetupOptionsButton;
		editGateSetupNameButton.setBackgroundResource(R.drawable.button_yellow_stretch_bt_blue2);
		editGateSetupNameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
				Bundle args1 = new Bundle();
				args1.putString("edit_text_input", "Edit gate setup name");
				args1.putString("change_name_for_current_selected_gate_setup_id", currentSelectedGateSetup.getId());
				args1.putString("change_name_for_current_selected_gate_setup_name", currentSelectedGateSetup.getName());
				nameChooseDialog.setCancelable(false);
				nameChooseDialog.setArguments(args1);
				nameChooseDialog.show(getSupportFragmentManager(), "");

			}
		});
			

		gateSetupHeaderTextView = setupLayout.setupHeaderTextView;
		
		// Edit controls are hidden when not in edit mode and for the built-in demo setup, so that
		// setup cannot be renamed, saved over or deleted here.
		if (!setupViewInEditMode || currentSelectedGateSetup.getId().equals("Demo0000000100000002")) {
			deleteArrangementButton.setVisibility(View.GONE);
			gateSetupHeaderTextView.setVisibility(View.GONE);
			btdevSetupDoneButton.setVisibility(View.GONE);
			editGateSetupNameButton.setVisibility(View.GONE);
		} else {
			gateSetupHeaderTextView.setText(currentSelectedGateSetup.getName());
		}
		
		deleteArrangementButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Indexes 0 and 1 of the arrangement spinner are never deleted from this button.
				if(dbSelectedDevArrSpinnerIndex > 1) {
					showConfirmationDialog("confirmDeleteSetup", "Delete '" + currentSelectedGateSetup.getName() + "'?");
				}    					
			}
		});

		Button cancelArrChangesButton = setupLayout.cancelArrChngButton;
		cancelArrChangesButton.setBackgroundResource(R.drawable.button_yellow_stretch_bt_blue2);
		cancelArrChangesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareDBMainView(true, btTimingViewData); // reset changes on
															// setup
			}
		});

		// Nickname config
		ArrayList<String> customList1 = new ArrayList<String>();
		customList1.add("/");
		for (int ij = 0; ij < devStatusList.size(); ij++) {
			customList1.add(devStatusList.get(ij).getID());
		}

		ArrayAdapter<String> listArrayAdapter1 = new ArrayAdapter<String>(
				getApplicationContext(),
				R.layout.custom_devsetup_spinner_item, customList1);
		listArrayAdapter1
				.setDropDownViewResource(R.layout.custom_dropdown_devsetup_spinner_item);
		setupNickSpinner = setupLayout.nickSpinner;
		// This listener is replaced straight away by the anonymous one below, which is the one
		// that stays in effect.
		setupNickSpinner.setOnItemSelectedListener(this);
		setupNickSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						// The first callback after setup is skipped because
						// blockDeviceSelectionChanged was raised at the start of this method; that
						// callback clears the flag.
						if (!blockDeviceSelectionChanged) {
							selectedNickIndex = pos;
							try {
								blockNickEditOnTextChanged = true;
								if (parent.getItemAtPosition(pos).toString()
										.equals("/")) {
									setupNickEdit.setText("");
								} else if (pos > 0) {
									setupNickEdit.setText(devStatusList.get(
											pos - 1).getNickname());
								}
							} catch (Exception e) {
							}
						} else {
							blockDeviceSelectionChanged = false;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// The nickname spinner starts hidden on the setup page.
		setupNickSpinner.setVisibility(View.INVISIBLE);

		// Set last, so spinner callbacks fired while the page was being built still see the old
		// page number and are ignored.
		btTimingViewPageNum = 3;
	}
}
