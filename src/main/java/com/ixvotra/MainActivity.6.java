package com.ixvotra;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends FragmentActivity implements
		dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,
		SensorEventListener, Camera.PreviewCallback,
		ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,
		MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener, View.OnClickListener,
		GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener,
		ChooseNameDialogFragment.NoticeDialogListener,
		bluetoothConnectThread.BluetoothConnectedCallback {

	public static List<TimesListOption> globalRunnersList = new ArrayList<TimesListOption>();
	public static List<TimesListOption> globalEditRunnersList = new ArrayList<TimesListOption>();
	public static List<TimesListOption> globalNewTeamRunnersList = new ArrayList<TimesListOption>();
	public static boolean functionalModeSimpleEnabled = false;
	public static int passFailBorderTime = 6000;

	private int[] NamesInclusions;
	private boolean[] selectedFromTeam;
	private boolean[] selectedToRemove;

	private String BTDeviceConnected;
	private String BTDeviceConnectedAddress;

	private String[] deviceTopologySerials;

	private boolean isDualSprintMode; // is currently in dual sprint mode...
	private boolean simpleMeasurementMode;
	private int globalRunnersListIndex;
	private int currentProjectType;

	public classDirAndFilePaths dirFilePaths;

	private boolean functionalModeSimpleTeamEmpty;
	private boolean beepTestAndPhotoFinishTeamEnabled;

	private ArrayList<String> activityCreationImagePaths;
	private String activityCreationImagePath;

	private boolean demoModeActive;

	private String currentFilledTeamId;

	Spinner mainMenuSelectTeamSpinner;

	ArrayList<DevArrangementParams> devArrList;

	private String[] dbTestGateSetupList;

	private ActivityParams currentSelectedActivity;
	private DevArrangementParams currentSelectedGateSetup;
	private TeamParams currentSelectedTeam;

	private void DBAfillGlobalRunnersListForFileSaving(String sTeam) {
		// Removing the list from itself empties the shared static list before it is refilled.
		globalRunnersList.removeAll(globalRunnersList);
		this.currentFilledTeamId = "";

		try {

			DBAdapter dba = new DBAdapter(this);
			dba.open();
			Cursor mCursor;
			mCursor = dba.getAllAthletesInGroup(sTeam);

			if (mCursor.moveToFirst()) {
				do {
					globalRunnersList.add(new TimesListOption(
							0,
							dba.getAthleteNameAndSurnameFromAthleteId(mCursor
									.getString(mCursor
											.getColumnIndex("Athlete"))), "",
							true, mCursor.getString(mCursor
									.getColumnIndex("Athlete"))));
				} while (mCursor.moveToNext());
			}

			dba.close();
		} catch (Exception e) {
			D.appendlog("error reading from database",
					"DBAfillGlobalRunnersListForFileSaving");
			e.printStackTrace();
		}
	}

	private void DBAfillGlobalRunnersListFromDB() {

		globalRunnersList.removeAll(globalRunnersList);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		long ts = calendar.getTimeInMillis();
		// Generic numbered runs are used instead of team athletes in simple measurement mode, when
		// the team option is off, or when the team was found empty before.
		if (this.simpleMeasurementMode
				|| !this.beepTestAndPhotoFinishTeamEnabled
				|| this.functionalModeSimpleTeamEmpty) {
			if (functionalModeSimpleEnabled) {
				this.currentFilledTeamId = "";
				// This adds 299 generic entries, "Run 1" to "Run 299", because the loop starts at
				// 1 and stops before 300. The branch below adds 29.
				for (int i = 1; i < 300; i++) {
					globalRunnersList.add(new TimesListOption(ts, "Run "
							+ Integer.toString(i), ""));
				}
			} else {
				this.currentFilledTeamId = "";
				for (int i = 1; i < 30; i++) {
					globalRunnersList.add(new TimesListOption(ts, "Run "
							+ Integer.toString(i), ""));
				}
			}
		} else {
			if (null != currentSelectedTeam) {
				this.currentFilledTeamId = currentSelectedTeam.getId();
			}

			try {
				DBAdapter db = new DBAdapter(getApplicationContext());
				db.open();
				Cursor mCursor;
				// This branch needs currentSelectedTeam to be non-null. The null check above only
				// guards the team id field.
				mCursor = db.getAllAthletesInGroup(currentSelectedTeam.getId());
				if (mCursor.moveToFirst()) {
					do {
						// Only athletes marked as selected in this team are listed. Every entry
						// gets the same timestamp, taken once above.
						if (db.isAthleteInTeamSelected(mCursor
								.getString(mCursor
										.getColumnIndex("Athlete")),
								currentSelectedTeam.getId())) {
							globalRunnersList.add(new TimesListOption(
									ts,
									db.getAthleteNameAndSurnameFromAthleteId(mCursor
											.getString(mCursor
													.getColumnIndex("Athlete"))),
									"",
									true,
									mCursor.getString(mCursor
											.getColumnIndex("Athlete"))));
						}
					} while (mCursor.moveToNext());
				}
				db.close();
			} catch (Exception e) {
				D.appendlog("error reading from database",
						"DBAfillGlobalRunnersListFromDB");
				e.printStackTrace();
			}
			// If the selected team gives no selected athletes in simple functional mode, the flag
			// is set and the generic runs are used. Later calls then take the generic branch
			// above.
			if (functionalModeSimpleEnabled && globalRunnersList.isEmpty()) {
				functionalModeSimpleTeamEmpty = true;
				hideElementsForSimpleTimingView();
				for (int i = 1; i < 300; i++) {

					globalRunnersList.add(new TimesListOption(ts, "Run "
							+ Integer.toString(i), ""));

				}
			}
		}
		// Project types 5, 6 and 7 always use the one-runner "ON START / Preparing" text, even in
		// dual sprint mode.
		if ((5 == currentProjectType) || (6 == currentProjectType)
				|| (7 == currentProjectType)) {
			// The next name is shown only while index + 1 is still inside the list. With 5 runners
			// and index 3, "Preparing" shows runner 4; at index 4 it shows "/".
			if (globalRunnersListIndex < (globalRunnersList.size() - 1)) {
				changeNameResultText("ON START: "
						+ globalRunnersList.get(globalRunnersListIndex)
								.getName()
						+ "\nPreparing: "
						+ globalRunnersList.get(globalRunnersListIndex + 1)
								.getName());
			} else {
				changeNameResultText("ON START: "
						+ globalRunnersList.get(globalRunnersListIndex)
								.getName() + "\nPreparing: /");
			}
		} else {
			if (this.isDualSprintMode) {
				if (globalRunnersListIndex < (globalRunnersList.size() - 1)) {
					changeNameResultText("ON START 1: "
							+ globalRunnersList.get(globalRunnersListIndex)
									.getName()
							+ "\nON START 2: "
							+ globalRunnersList
									.get(globalRunnersListIndex + 1).getName());
				} else {
					changeNameResultText("ON START 1: "
							+ globalRunnersList.get(globalRunnersListIndex)
									.getName() + "\nON START 2: /");
				}
			} else {
				if (globalRunnersListIndex < (globalRunnersList.size() - 1)) {
					changeNameResultText("ON START: "
							+ globalRunnersList.get(globalRunnersListIndex)
									.getName()
							+ "\nPreparing: "
							+ globalRunnersList
									.get(globalRunnersListIndex + 1).getName());

				} else if (globalRunnersListIndex < globalRunnersList.size()) {
					changeNameResultText("ON START: "
							+ globalRunnersList.get(globalRunnersListIndex)
									.getName() + "\nPreparing: /");
				} else {
					makeToast("At least one athlete should be selected...");
				}
			}
		}

	}

	private void addAthletesForNewTeam(boolean isOneName, String id) {

		try {

			DBAdapter dba = new DBAdapter(this);
			dba.open();

			Cursor mCursor;
			if (isOneName) {
				// A single id is added only if it is not already in the new-team list.
				if (!AthleteInNewTeamAlreadyExists(id)) {
					globalNewTeamRunnersList
							.add(new TimesListOption(
									0,
									dba.getAthleteNameAndSurnameFromAthleteId(id),
									"", true, id));
				}
			} else {
				// special id that selects from all enabled athletes
				if (id.equals("alLathleTesiDstringheRe")) {
					mCursor = dba.getAllEnabledAthletes();
					if (mCursor.moveToFirst()) {
						do {
							// Athletes already in the new-team list are skipped, so repeated calls
							// add no duplicates.
							if (!AthleteInNewTeamAlreadyExists(mCursor
									.getString(mCursor
											.getColumnIndex("Athlete")))) {
								// selectedFromTeam is indexed by cursor row position, so it must
								// have at least as many entries as the query returns rows.
								if (this.selectedFromTeam[mCursor
										.getPosition()]) {
									globalNewTeamRunnersList
											.add(new TimesListOption(
													0,
													dba.getAthleteNameAndSurnameFromAthleteId(mCursor
															.getString(mCursor
																	.getColumnIndex("Athlete"))),
													"", true,
													mCursor.getString(mCursor
															.getColumnIndex("Athlete"))));
								}
							}
						} while (mCursor.moveToNext());
					}
				} else {
					mCursor = dba.getAllAthletesInGroup(id);
					if (mCursor.moveToFirst()) {
						do {
							if (!AthleteInNewTeamAlreadyExists(mCursor
									.getString(mCursor
											.getColumnIndex("Athlete")))) {
								if (this.selectedFromTeam[mCursor
										.getPosition()]) {
									globalNewTeamRunnersList
											.add(new TimesListOption(
													0,
													dba.getAthleteNameAndSurnameFromAthleteId(mCursor
															.getString(mCursor
																	.getColumnIndex("Athlete"))),
													"", true,
													mCursor.getString(mCursor
															.getColumnIndex("Athlete"))));
								}
							}
						} while (mCursor.moveToNext());
					}
				}
			}
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean AthleteInNewTeamAlreadyExists(String sAthleteId) {
		boolean bReturnBool = false;

		for (int i = 0; i < globalNewTeamRunnersList.size(); i++) {
			if (globalNewTeamRunnersList.get(i).getAthleteId()
					.equals(sAthleteId)) {
				bReturnBool = true;
				break;
			}
		}
		return bReturnBool;
	}

	private void fillAllAthletesForNewTeam() {
		// The same TimesListOption objects end up in both lists, so a change made through one list
		// is seen through the other.
		for (int i = 0; i < globalNewTeamRunnersList.size(); i++) {
			globalRunnersList.add(globalNewTeamRunnersList.get(i));
			globalEditRunnersList.add(globalNewTeamRunnersList.get(i));
		}
	}

	private boolean DBASaveDeviceArrangementToDB(String arrangementName,
			boolean updateFlag) {
		boolean b_returner = false;
		String arrString = "";
		String selectedBtDevice = "";
		int dev_found = 0;
		// Non-empty serials are joined with ";" and the trailing separator is cut. For example,
		// serials "A", "", "B" give "A;B".
		for (int i = 0; i < this.deviceTopologySerials.length; i++) {
			if (!(this.deviceTopologySerials[i].equals(""))) {
				dev_found++;
				arrString = arrString + this.deviceTopologySerials[i] + ";";
			}
		}
		if (arrString.contains(";")) {
			arrString = arrString.substring(0, arrString.length() - 1);
		}
		try {
			if (!demoModeActive) {
				// Outside demo mode, nothing is saved and false is returned unless a device name
				// of at least 6 characters, other than "None", is connected.
				if (BTDeviceConnected.equals("None")
						|| (BTDeviceConnected.length() < 6)) {
					makeToast("IxvoTra bluetooth device must be connected first!");
					return b_returner;
				}
				selectedBtDevice = BTDeviceConnected + ", "
						+ BTDeviceConnectedAddress;

			} else {
				selectedBtDevice = "00000001";
			}
			// The stored string is the serial list followed by ";" and then the device name and
			// address, or "00000001" in demo mode.
			arrString = arrString + ";" + selectedBtDevice;
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			if (!updateFlag) {
				dba.saveGateSetupFromAndroid(arrangementName, arrString,
						"BTTrener");
			} else {
				dba.updateGateSetupForGateSetupId(arrangementName, arrString);
			}

			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbTestGateSetupList[0] = arrangementName;
		if (arrString.contains(";")) {
			arrString = arrString.substring(0, arrString.length() - 1);
		}
		devArrList.clear();
		devArrList.add(new DevArrangementParams(arrangementName, "", arrString));
		// True is returned only when at least one serial is set and the first slot is filled. A
		// failed database write still returns true in that case.
		if ((dev_found >= 1) && !(this.deviceTopologySerials[0].equals(""))) {
			b_returner = true;
		}
		return b_returner;
	}

	private String DBAgetDeviceNickFromDB(String deviceId) {
		// If the lookup throws, the device id itself is returned as the nickname.
		String nick = deviceId;
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			nick = dba.getNicknameForDeviceId(deviceId);
			dba.close();
		} catch (Exception e) {
			Log.d("error reading device nicknames", "error reading from db");
		}
		return nick;
	}

	private void DBAsetDeviceNickInDB(String deviceId, String nick) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			dba.updateNickForGateId(deviceId, nick);
			dba.close();
		} catch (Exception e) {
			Log.d("error setting device nickname", "error writing to db");
		}
	}

	private void DBAaddNewActivityToDB(ActivityParams activity) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			String activityId = dba.saveActivityFromAndroid(
					activity.getName(),
					activity.getDescription(),
					activity.getDeviceCount(),
					activity.getActivityType(),
					activity.getExtraOptions(),
					"BTTrener",
					1,
					1,
					passFailBorderTime);
			// Each image is copied to a file named from its index, then the activity id, then
			// ".bti". For example, index 2 and id "17" give "217.bti". The same path is stored as
			// description entry i.
			for (int i = 0; i < this.activityCreationImagePaths.size(); i++) {
				try {
					workWithFiles.copyFile(this.activityCreationImagePaths
							.get(i), dirFilePaths.activityImagesPath
							.concat(File.separator).concat(
									Integer.toString(i) + activityId + ".bti"));
					dba.saveActivityDescription(
							activityId,
							i,
							activity.getName(),
							5,
							dirFilePaths.activityImagesPath
									.concat(File.separator)
									.concat(Integer.toString(i) + activityId
											+ ".bti"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The scan runs even when the copy or the database save above failed.
				scanFile(dirFilePaths.activityImagesPath.concat(File.separator)
						.concat(Integer.toString(i) + activityId + ".bti"));
			}
			// The pending image list is emptied only if the whole save got this far.
			this.activityCreationImagePaths.clear();
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void DBAaddImageToExistingActivity(String sActivityId,
			String sActivityName) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			// The new image takes the next free index, which equals the current count of extra
			// resources.
			int i = dba.getNumberOfExtraActivityDescriptionResources(sActivityId);
			try {
				workWithFiles.copyFile(this.activityCreationImagePath,
						dirFilePaths.activityImagesPath.concat(File.separator)
								.concat(Integer.toString(i) + sActivityId
										+ ".bti"));
				dba.saveActivityDescription(
						sActivityId,
						i,
						sActivityName,
						5,
						dirFilePaths.activityImagesPath
								.concat(File.separator)
								.concat(Integer.toString(i) + sActivityId
										+ ".bti"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			scanFile(dirFilePaths.activityImagesPath.concat(File.separator)
					.concat(Integer.toString(i) + sActivityId + ".bti"));
			this.activityCreationImagePath = "";
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void DBAremoveActivityDescriptionFromDB(String sActivityId,
			int iSortOrder) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			int numOfExtActDesc = dba.getNumberOfExtraActivityDescriptionResources(sActivityId);
			// Sort order 0 is the basic activity information and cannot be removed. Removing order
			// k deletes entry k-1 and renumbers every later entry.
			if (iSortOrder >= 1) {
				for (int i = 0; i < numOfExtActDesc; i++) {
					if (i == iSortOrder - 1) {
						dba.removeActivityDescription(sActivityId,
								iSortOrder - 1);
					} else if (i > iSortOrder - 1) {
						dba.removeActivityChangeRemainingSortOrder(
								sActivityId, i);
					}
				}
			} else {
				makeToast("cannot delete basic activity information");
			}

			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void DBAsetSelectedTimeStampForTeam(String teamName, int id,
			String timeStamp) {

		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			// Only the current selection's id is used. The name, id and timestamp arguments are
			// ignored.
			dba.updateGroupTimeStamp(currentSelectedTeam.getId());
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void DBAsetSelectedTimeStampForActivity(String activityName,
			int id, String timeStamp) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			dba.updateActivityTimeStamp(currentSelectedActivity.getId());
			dba.close();
		} catch (Exception e) {
			Log.d("error updating activity timestamp", "error writing to db");
		}

	}

	private void DBAsetSelectedTimeStampForArrangement(String arrName, int id,
			String timeStamp) {

		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			dba.updateGateSetupTimeStamp(currentSelectedGateSetup.getId());
			dba.close();
		} catch (Exception e) {
			Log.d("error updating devarr timestamp", "error writing to db");
		}

	}

	private void DBAdeleteSelectedTeam(String teamName, int teamID) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			dba.disableTeamInDb(currentSelectedTeam.getId());
			dba.close();
			makeToast("Team deleted: " + teamName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void DBAdeleteSelectedDeviceArrangement(String devArr, int arrID) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			dba.disableGateSetupInDb(currentSelectedGateSetup.getId());
			dba.close();
			makeToast("Arrangement deleted: " + devArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void DBAdeleteSelectedActivity(String activityID) {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			// The name is read before the activity is disabled, so the toast can still show it.
			makeToast("Activity deleted: "
					+ dba.getActivityNameForActivityId(activityID));
			dba.disableActivityInDb(activityID);

			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean DBAupdateSelectionsInTeam() {
		boolean isEmpty = true;
		boolean[] includes = new boolean[globalEditRunnersList.size()];

		Arrays.fill(includes, false);

		for (int i = 0; i < this.NamesInclusions.length; i++) {
			// NamesInclusions holds positions in globalEditRunnersList. Each one must be below
			// that list's size.
			includes[this.NamesInclusions[i]] = true;
		}

		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			for (int i = 0; i < includes.length; i++) {

				if (!dba.updateInclusionsInTeam(
						globalEditRunnersList.get(i).getAthleteId(),
						currentSelectedTeam.getId(), includes[i])) {
					// The result stays true only if every update call returned true. Any false
					// result turns it false.
					isEmpty = false;
				}

			}
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isEmpty;
	}

	private void DBAremoveSelectedFromTeam() {
		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			// selectedToRemove is indexed like globalEditRunnersList, position for position.
			for (int i = 0; i < this.selectedToRemove.length; i++) {
				if (this.selectedToRemove[i]) {
					dba.removeAthleteFromGroup(globalEditRunnersList
							.get(i).getAthleteId(), currentSelectedTeam.getId());
				}
			}
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first selected athlete is edited, because the loop stops after one dialog is shown.
	 */
	private void DBAeditSelectedAthleteFromTeam() {
		for (int i = 0; i < this.selectedToRemove.length; i++) {
			if (this.selectedToRemove[i]) {

				DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
				Bundle args1 = new Bundle();
				args1.putString("edit_text_input",
						"Edit athlete name");
				args1.putString(
						"change_name_for_current_selected_athlete_id",
						globalEditRunnersList.get(i).getAthleteId());
				args1.putString(
						"change_name_for_current_selected_athlete_name",
						globalEditRunnersList.get(i).getName());
				// The dialog cannot be cancelled, so the user must finish it through its buttons.
				nameChooseDialog.setCancelable(false);
				nameChooseDialog.setArguments(args1);
				nameChooseDialog.show(getSupportFragmentManager(), "");
				break;
			}
		}

	}

	private String DBAaddAthleteToDB(String athleteName) {
		String sAthleteId = "";
		String firstName;
		String lastName = "";
		// The first space-separated word becomes the first name. The remaining words are joined
		// without spaces, so "Ana Maria Lee" gives "Ana" and "MariaLee".
		String[] splittedInput = athleteName.split(" ");
		firstName = splittedInput[0];
		if (splittedInput.length > 1) {
			for (int i = 1; i < splittedInput.length; i++) {
				lastName = lastName + splittedInput[i];
			}
		}
		try {
			DBAdapter db = new DBAdapter(getApplicationContext());
			db.open();
			sAthleteId = db.saveAthleteFromAndroid(firstName, lastName,
					"1999-01-01");
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The new athlete is also added to the new-team list. If saving failed, the id passed here
		// is empty.
		addAthletesForNewTeam(true, sAthleteId);
		return sAthleteId;
	}

	private void DBAaddAthleteToSelectedTeamFromDB(String athleteName) {

		try {
			DBAdapter dba = new DBAdapter(this);
			dba.open();
			dba.saveAthletesToNewGroupFromAndroid(currentSelectedTeam.getId(),
					DBAaddAthleteToDB(athleteName));
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void DBAchangeTimeForName(TimesListOption athlete, boolean repeatLast) {
		// Times are stored only for real team athletes, not for generic runs or in simple
		// measurement mode.
		if (!(functionalModeSimpleEnabled && functionalModeSimpleTeamEmpty)
				&& !(simpleMeasurementMode)) {

			try {
				if (repeatLast) {
					// When the last run is repeated, earlier measured times are cleared before
					// saving.
					athlete.clearMeasuredTimes();
				}
				DBAdapter dba = new DBAdapter(this);
				dba.open();
				dba.saveActivityMeasurementFromAndroidNew(
						athlete,
						dba.getActivityDefinition(
								currentSelectedActivity.getId(), 1));
				dba.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void DBAresetTimesForAllNames() {
	}

	// DBA = database adapter
	private void DBAchangeTimeForNameBeep(TimesListOption athlete) {
		if (!(functionalModeSimpleEnabled && functionalModeSimpleTeamEmpty)
				&& !(simpleMeasurementMode)) {
			// Beep test results are saved only while the team spinner exists and is visible.
			if (null != mainMenuSelectTeamSpinner) {
				if (mainMenuSelectTeamSpinner.getVisibility() != View.VISIBLE) {
					return;
				}
			} else {
				return;
			}
			try {
				DBAdapter dba = new DBAdapter(this);
				dba.open();
				dba.saveBeepTestActivityMeasurementsFromAndroid(athlete,
						currentSelectedActivity.getId());
				dba.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
