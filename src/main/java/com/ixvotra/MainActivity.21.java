package com.ixvotra;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity
        implements View.OnClickListener, dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,
        ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep, MediaPlayer.OnCompletionListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, SensorEventListener, Camera.PreviewCallback,
        bluetoothConnectThread.BluetoothConnectedCallback, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener,
        ChooseNameDialogFragment.NoticeDialogListener
{
    public static final int bt_green = Color.rgb(54, 208, 32);
    public static final int bt_red = Color.rgb(255,0,0);

    private TextView simpleResultText, simpleSpeedText, simpleDeviceStatusText, athleticTimer;
    private TextView timerViewText;
    private Button buttonTextViewSkip;

    private Button buttonTextViewSelect;
    private Button simpleRepeatLastButton, simpleNewSessionButton;
    private TextView simpleDeviceIDText;

    private TextView simpleNamesText, simpleSortedTimesText, simpleSortedNamesText;

    private TextView phFinishTime;

    private int activityViewState;

    private int functionalMode;

    private boolean prohibitAnyUIUpdates, simpleMeasurementMode;

    private int btDevStatusState;

    private List<devStatusListOption> devStatusList;
    private int activityStatesNumber;

    private int currentExpectedDeviceTrigger;

    private String receivedResult;

    private int freeRunningTimerResult;

    private ActivityParams currentSelectedActivity;

    private timerThread timerThr;

    private boolean photoFinishResultsViewActive;

    private boolean timerViewActive;

    private static boolean resultTimeOverMaxValue = false;

    private String sortedTimesString;

    private int globalRunnersListIndex;
    public static List<TimesListOption> globalRunnersList = new ArrayList<TimesListOption>();
    private boolean generalTimerEnabled;
    private boolean setStatusTextWhenChangingActiveBT;

    private boolean startButtonActive;
    private long lastAttemptTimeStampForRecovery;
    private boolean showTimeSinceLastAttempt;

    private boolean gs_beepOnDeviceTrigger;
    private boolean functionalModeSimpleTeamEmpty;
    private String passFailCountString;
    private boolean freezeReceptionOfResults;

    private String[] btPacketsLogBuffer;
    private String[] deviceTopologySerials;

    public classDirAndFilePaths dirFilePaths;

    private void dbShowResultsAfterTrigger(int int_result, int sub, String id) {

        // Counts the configured serials taken into activeDevicesList. The checkpoint loop further
        // down runs over this count, so it has to match the devices the trigger index walks
        // through.
        int localActivityStatesNumber=0;
        // the device counter is 24 bits wide and wraps around
        int elapsedRealtimeInt;
        // Device timestamps wrap at 2^24. A negative difference means the counter passed zero
        // after sub was taken. Example: int_result 100, sub 16777000 gives 16777216 - 16776900 =
        // 316.
        if (int_result - sub < 0) {
            elapsedRealtimeInt =  ((int) Math.pow(2,24) - (sub - int_result));
        }
        else {
            elapsedRealtimeInt = (int_result - sub);
        }

        ArrayList<String> activeDevicesList = new ArrayList<String>();

        // In simple measurement mode all 12 topology slots are scanned. Otherwise only the first
        // activityStatesNumber slots are scanned. Empty serials are skipped, so a position in
        // activeDevicesList can differ from its slot index.
        if (simpleMeasurementMode) {
            for (int i=0;i<12;i++) {
                if (deviceTopologySerials[i].length()!=0) {
                    activeDevicesList.add(deviceTopologySerials[i]);
                    localActivityStatesNumber++;
                }
            }
        } else {
            for (int i=0;i<activityStatesNumber;i++) {
                if (deviceTopologySerials[i].length()!=0) {
                    activeDevicesList.add(deviceTopologySerials[i]);
                    localActivityStatesNumber++;
                }
            }
        }

        //SAFETY CHECK - THE EXPECTED DEVICE MAY NOT BE CONFIGURED YET
        String expectedDeviceSerial = "";
        // If the expected index is past the configured devices, expectedDeviceSerial stays empty.
        // The trigger is then matched against "" instead of a real serial.
        try {
            expectedDeviceSerial = activeDevicesList.get(currentExpectedDeviceTrigger);
        } catch (Exception e) {
            String devArrString = "";
            for (int i=0;i<deviceTopologySerials.length; i++) {
                devArrString += i+":("+deviceTopologySerials[i]+") - ";
            }
            D.appendlog("actStNo: "+localActivityStatesNumber+", actDevList: "+activeDevicesList.size()+", "+devArrString, "dbShowResultsAfterTrigger");

            makeToast("Device not yet configured...");
        }

        // Only a trigger from the device expected next in order moves the sequence forward.
        // Triggers from any other device fall through to the freeze check at the end.
        if (id.equals(expectedDeviceSerial)) {

            //TIMER START, FIRST EXPLICIT TRIGGER
            if ((currentExpectedDeviceTrigger == 0)) {

                // The start timestamp is kept raw. Every checkpoint and the finish are measured as
                // a difference from it.
                freeRunningTimerResult = elapsedRealtimeInt;

                if (gs_beepOnDeviceTrigger) {
                    playSound(R.raw.beep_1500_025, false);
                }

                // Shows the current runner and the next one. For the last runner the next name is
                // "/". If the index is past the end of the list, the name text is left unchanged.
                if (globalRunnersListIndex < globalRunnersList.size()-1) {
                    changeNameResultText("RUNNING: "+globalRunnersList.get(globalRunnersListIndex).getName()+"\nPreparing: "+globalRunnersList.get(globalRunnersListIndex+1).getName());
                } else if (globalRunnersListIndex < globalRunnersList.size()) {
                    changeNameResultText("RUNNING: "+globalRunnersList.get(globalRunnersListIndex).getName()+"\nPreparing: /");
                }

                startGeneralTimer();
                changeTriggerStatusText(true);
                currentExpectedDeviceTrigger++;
            }

            //CHECKPOINT TRIGGER
            else if (activeDevicesList.size() > (currentExpectedDeviceTrigger + 1)) {

                // The general timer is paused while the checkpoint is computed and shown. It is
                // switched back on further down only when a timer thread exists.
                generalTimerEnabled = false;

                if (gs_beepOnDeviceTrigger) {
                    playSound(R.raw.beep_1500_025, false);
                }

                int timeInMillis;
                String res1;

                // Normal case: at most one wrap happened between start and checkpoint.
                if (!resultTimeOverMaxValue) {
                    if (elapsedRealtimeInt > freeRunningTimerResult) {
                        timeInMillis = elapsedRealtimeInt - freeRunningTimerResult;
                        res1 = integerTimeToString((elapsedRealtimeInt - freeRunningTimerResult)/ 10);
                    } else if (elapsedRealtimeInt == freeRunningTimerResult) {
                        timeInMillis = 0;
                        res1 = "00 : 00 : 00";
                    }
                    else if ((freeRunningTimerResult - elapsedRealtimeInt)<500) {
                        timeInMillis = freeRunningTimerResult - elapsedRealtimeInt;
                        res1 = integerTimeToString((freeRunningTimerResult - elapsedRealtimeInt)/ 10);
                    }
                    else {
                        // One wrap. Example: start 16777000, now 300 gives 16777216 - 16777000 +
                        // 300 = 516.
                        timeInMillis = (int) (Math.pow(2,24) - freeRunningTimerResult + elapsedRealtimeInt);
                        res1 = integerTimeToString((int) ((Math.pow(2,24) - freeRunningTimerResult + elapsedRealtimeInt)/ 10));
                    }
                } else {
                    //The counter wrapped: the on-screen timer tells how many wraps to add
                    String android_4_timer = "";
                    long android_4_timer_int = 0L;
                    // The parsed text is read as "mm : ss : cc" and converted to milliseconds.
                    // Example: "01 : 02 : 03" gives 60000 + 2000 + 30 = 62030. The value stays 0
                    // unless functionalMode is 2 and a timer view is showing.
                    if (functionalMode==2) {
                        if (timerViewActive && timerViewText.isShown() && timerViewText.hasWindowFocus()) {
                            android_4_timer = timerViewText.getText().toString();
                        } else if (simpleResultText.isShown() && simpleResultText.hasWindowFocus() && !startButtonActive) {
                            android_4_timer = simpleResultText.getText().toString();
                        }
                        if (!android_4_timer.equals("")) {
                            if (android_4_timer.split(":").length>1) {
                                android_4_timer_int = Integer.parseInt(android_4_timer.split(":")[0].replaceAll(" ",""))*60*1000;
                                android_4_timer_int += Integer.parseInt(android_4_timer.split(":")[1].replaceAll(" ",""))*1000;
                                android_4_timer_int += Integer.parseInt(android_4_timer.split(":")[2].replaceAll(" ",""))*10;
                            }
                        }
                    }

                    if (elapsedRealtimeInt>freeRunningTimerResult)  {
                        int middleResCalcVar1 = (elapsedRealtimeInt - freeRunningTimerResult);

                        // Adds 2^24 at least once. It keeps adding while the result is more than
                        // 20000 away from the on-screen time and not above it. This picks the wrap
                        // count that matches what was displayed.
                        do {
                            middleResCalcVar1 += (int)Math.pow(2,24);
                        } while (Math.abs(middleResCalcVar1-android_4_timer_int)>20000 && middleResCalcVar1<=android_4_timer_int);

                        timeInMillis = middleResCalcVar1;
                        res1 = integerTimeToString(middleResCalcVar1/ 10);
                    }
                    else {
                        int middleResCalcVar1 = ((int)Math.pow(2,24) + elapsedRealtimeInt - freeRunningTimerResult);

                        do {
                            middleResCalcVar1 += (int)Math.pow(2,24);
                        } while (Math.abs(middleResCalcVar1-android_4_timer_int)>20000 && middleResCalcVar1<=android_4_timer_int);

                        timeInMillis = middleResCalcVar1;
                        res1 = integerTimeToString(middleResCalcVar1/ 10);
                    }
                    // The flag is cleared after one use. Each later overflow must set it again
                    // before the next wrap-corrected result.
                    resultTimeOverMaxValue = false;
                }

                changeSubResultText("Checkpoint " + currentExpectedDeviceTrigger + "  " + res1);
                // The checkpoint index doubles as the slot number in the runner's record. Slot 0
                // is the start, so checkpoints fill slots starting at 1.
                globalRunnersList.get(globalRunnersListIndex).setTimeNum(currentExpectedDeviceTrigger, res1);
                globalRunnersList.get(globalRunnersListIndex).setTimeNumMillis(currentExpectedDeviceTrigger, timeInMillis);

                if (timerThr != null) {
                    generalTimerEnabled = true;
                }
                currentExpectedDeviceTrigger++;
            }

            //TIMER STOP, LAST DEVICE
            else if (activeDevicesList.size() == (currentExpectedDeviceTrigger + 1)) {

                String DeviceString = "(";
                // Nicknames are refreshed before the lookup. The label falls back to the raw id
                // when the nickname is empty, and the bracketed label is empty when the id is not
                // in devStatusList.
                getNicknames();
                int r = 0;
                while (r < devStatusList.size()) {
                    if (devStatusList.get(r).getID().equalsIgnoreCase(id)) {
                        if (!devStatusList.get(r).getNickname().equals("")) {
                            DeviceString = DeviceString+devStatusList.get(r).getNickname();
                        } else {
                            DeviceString = DeviceString+id;
                        }
                        break;
                    }
                    r++;
                }
                DeviceString = DeviceString+") ";

                stopGeneralTimer();
                changeTriggerStatusText(false);

                if (gs_beepOnDeviceTrigger) {
                    playSound(R.raw.beep_1500_025, false);
                }

                int resultForLog = 0, resultInMillis;
                String res1;
                // The finish branch uses the same wrap rules as the checkpoint branch. Here the
                // result is also kept in receivedResult for display and storage.
                long android_4_timer_int = 0L;

                //TIMER RESULTS
                if (!resultTimeOverMaxValue) {
                    if (elapsedRealtimeInt > freeRunningTimerResult) {
                        resultInMillis = (int) (elapsedRealtimeInt - freeRunningTimerResult);
                        resultForLog = (elapsedRealtimeInt - freeRunningTimerResult)/10;
                        res1 = integerTimeToString((int) ((elapsedRealtimeInt - freeRunningTimerResult)/ 10));
                        receivedResult = res1;
                    } else if (elapsedRealtimeInt == freeRunningTimerResult) {
                        resultInMillis = 0;
                        resultForLog = 0;
                        res1 = "00 : 00 : 00";
                        receivedResult = res1;
                    }
                    else if ((freeRunningTimerResult - elapsedRealtimeInt)<500) {
                        resultInMillis = freeRunningTimerResult - elapsedRealtimeInt;
                        resultForLog = (int) ((freeRunningTimerResult - elapsedRealtimeInt)/10);
                        res1 = integerTimeToString((int) ((freeRunningTimerResult - elapsedRealtimeInt)/ 10));
                        receivedResult = res1;
                    }
                    else {
                        resultInMillis = (int) (Math.pow(2,24) - freeRunningTimerResult + elapsedRealtimeInt);
                        resultForLog = (int) (Math.pow(2,24) - freeRunningTimerResult + elapsedRealtimeInt)/10;
                        res1 = integerTimeToString((int) ((Math.pow(2,24) - freeRunningTimerResult + elapsedRealtimeInt)/ 10));
                        receivedResult = res1;
                    }
                } else {
                    //The counter wrapped: the on-screen timer tells how many wraps to add
                    String android_4_timer = "";
                    android_4_timer_int = 0;
                    if (functionalMode==2) {
                        if (timerViewActive && timerViewText.isShown() && timerViewText.hasWindowFocus()) {
                            android_4_timer = timerViewText.getText().toString();
                        } else if (simpleResultText.isShown() && simpleResultText.hasWindowFocus() && !startButtonActive) {
                            android_4_timer = simpleResultText.getText().toString();
                        }
                        if (!android_4_timer.equals("")) {
                            if (android_4_timer.split(":").length>1) {
                                android_4_timer_int = Integer.parseInt(android_4_timer.split(":")[0].replaceAll(" ",""))*60*1000;
                                android_4_timer_int += Integer.parseInt(android_4_timer.split(":")[1].replaceAll(" ",""))*1000;
                                android_4_timer_int += Integer.parseInt(android_4_timer.split(":")[2].replaceAll(" ",""))*10;
                            }
                        }
                    }

                    if (elapsedRealtimeInt>freeRunningTimerResult)  {
                        int middleResCalcVar1 = (elapsedRealtimeInt - freeRunningTimerResult);

                        do {
                            middleResCalcVar1 += (int)Math.pow(2,24);
                        } while (Math.abs(middleResCalcVar1-android_4_timer_int)>20000 && middleResCalcVar1<=android_4_timer_int);

                        resultInMillis = middleResCalcVar1;
                        res1 = integerTimeToString((int) (middleResCalcVar1/ 10));
                        receivedResult = res1;
                    }
                    else {
                        int middleResCalcVar1 = ((int)Math.pow(2,24) + elapsedRealtimeInt - freeRunningTimerResult);

                        do {
                            middleResCalcVar1 += (int)Math.pow(2,24);
                        } while (Math.abs(middleResCalcVar1-android_4_timer_int)>20000 && middleResCalcVar1<=android_4_timer_int);

                        resultInMillis = middleResCalcVar1;
                        res1 = integerTimeToString(middleResCalcVar1/ 10);
                        receivedResult = res1;
                    }
                    resultTimeOverMaxValue = false;
                }

                // resultForLog is in units of 10, so the limit corresponds to 200000 of the raw
                // difference. It is never set in the wrap-corrected branch, so that path does not
                // write this log.
                if (resultForLog>20000) {
                    for (int btl=0; btl<btPacketsLogBuffer.length; btl++) {
                        appendSystemLog("error_log.txt", btPacketsLogBuffer[btl]+" <-- result time too large?");
                    }
                }

                sortedTimesString += DeviceString + " " + receivedResult + "\n";

                //TO MAKE SURE FINISHING LAST RUNNER AUTOMATICLY TRIGGERS SOMETHING THAT DISPLAYS THOSE TIMES
                if (globalRunnersList.size() > 0 && globalRunnersListIndex < globalRunnersList.size()) {
                    // Moves on to the next runner. When the index reaches the list size, the whole
                    // list has run.
                    globalRunnersListIndex = (globalRunnersListIndex + 1);

                    updateLastAttemptTimeStamp();

                }

                // With the timer view active, the index is forced to 1. The finish time is then
                // stored at position 0 below, and the run keeps repeating the first entry.
                if (timerViewActive) {globalRunnersListIndex= 1;}

                changeResultText(receivedResult);

                //getting activity selection
                String activityName = dirFilePaths.chosenFilePath.substring(
                        dirFilePaths.chosenFilePath.lastIndexOf(File.separator) + 1,
                        dirFilePaths.chosenFilePath.length());

                //SPEED RESULTS
                if (activityName.contains("S20M")) {
                    // stringTimeToInteger gives hundredths of a second. 20 m in t hundredths is
                    // 20/(t/100) m/s, and times 3.6 gives 7200/t km/h. The result is rounded to
                    // two decimals. Example: t 300 (3.00 s) gives 24.0 km/h.
                    changeSubResultText(Double.toString(Math.floor(7200.0 / stringTimeToInteger(receivedResult)*100 + 0.5) / 100) + " km/h");
                }
                else if (activityName.contains("S5M")) {
                    changeSubResultText(Double.toString(Math.floor(1800.0 / stringTimeToInteger(receivedResult)*100 + 0.5) / 100) + " km/h");
                }
                else if (activityName.contains("S5_20M")) {
                    // 9000 corresponds to 25 m under the same conversion, and 1800 and 10800 to 5
                    // m and 30 m.
                    changeSubResultText(Double.toString(Math.floor(9000.0 / stringTimeToInteger(receivedResult)*100 + 0.5) / 100) + " km/h");
                }
                else if (activityName.contains("S30M")) {
                    changeSubResultText(Double.toString(Math.floor(10800.0 / stringTimeToInteger(receivedResult)*100 + 0.5) / 100) + " km/h");
                }

                //**** MANAGING SENDING RESULTS TO DB ****//

                //Saving it to local variables TimesList
                globalRunnersList.get(globalRunnersListIndex - 1).setTime(receivedResult);
                globalRunnersList.get(globalRunnersListIndex - 1).setTimeMillis(resultInMillis);

                String res = receivedResult;
                boolean store_checkpoints = false;
                // Checkpoint slots 1 to localActivityStatesNumber - 1 are checked. Their times are
                // stored only if at least one is non-empty.
                for (int rE=1; rE<localActivityStatesNumber; rE++) {
                    if (!globalRunnersList.get(globalRunnersListIndex - 1).getTimeNum(rE).equals("")) {
                        store_checkpoints = true;
                    }
                }

                if (store_checkpoints) {
                    for (int rE=1; rE<localActivityStatesNumber; rE++) {
                        // Each checkpoint is put in front of the accumulated string. This gives
                        // "cpN/.../cp1/final", with the highest checkpoint first.
                        res = globalRunnersList.get(globalRunnersListIndex - 1).getTimeNum(rE) + "/" + res;
                    }
                    DBAchangeMultiTimesForName(globalRunnersList.get(globalRunnersListIndex - 1), activeDevicesList.size(), res, false);
                } else {
                    DBAchangeTimeForName(globalRunnersList.get(globalRunnersListIndex - 1), false);
                }

                // Times are sorted only after the last runner has finished. Until then they are
                // shown in run order.
                if (globalRunnersListIndex == globalRunnersList.size()) {
                    showSortedTimes(true);
                } else {
                    showUnsortedTimes();
                }

                if (!simpleMeasurementMode && !functionalModeSimpleTeamEmpty) {
                    simpleRepeatLastButton.setVisibility(View.VISIBLE);
                    simpleNewSessionButton.setVisibility(View.VISIBLE);
                }


                //Resetting variables...
                freeRunningTimerResult = 0;
                changeTriggerStatusText(false);
                // Puts the sequence back to waiting for the start device.
                currentExpectedDeviceTrigger = 0;
            }
        }
        // Reception stays frozen once every runner in the list has a result.
        if (globalRunnersListIndex < globalRunnersList.size()) {
            freezeReceptionOfResults(false);
        }
    }

    /**
     * A single entry point for incoming trigger results. It passes them straight to
     * dbShowResultsAfterTrigger.
     */
    private void showResultsAfterTrigger(int int_result, int sub, String id)
    {
            dbShowResultsAfterTrigger(int_result, sub, id);
    }

    /**
     * Status values: 0 connecting, 1 configuring, 2 ready, 3 cleared. btDevStatusState stops the
     * same label from being set again. "CONFIGURING" shows only once after each "CONNECTING".
     */
    private void setDeviceStatusText(int connState) {
        if (!timerViewActive && !prohibitAnyUIUpdates) {
            if (functionalMode == 2) {
                if (activityViewState == 1) {
                    if (!timerViewActive) {
                        if (3 == connState) {
                            btDevStatusState = 0;
                            simpleDeviceIDText.setText("");
                            simpleDeviceStatusText.setVisibility(View.INVISIBLE);
                        }

                        if (connState == 0) {
                            setStatusTextWhenChangingActiveBT = true;
                            btDevStatusState = 0;
                            simpleDeviceIDText.setTextColor(Color.rgb(255, 0, 0));
                            simpleDeviceIDText.setText("CONNECTING...");
                            simpleDeviceStatusText.setVisibility(View.INVISIBLE);
                        } else if ((1 == connState) && (1 != btDevStatusState) && setStatusTextWhenChangingActiveBT) {
                            setStatusTextWhenChangingActiveBT = false;
                            btDevStatusState = 1;
                            simpleDeviceIDText.setTextColor(Color.rgb(255, 128, 0));
                            simpleDeviceIDText.setText("CONFIGURING...");
                            if (!generalTimerEnabled) {
                                simpleDeviceStatusText.setVisibility(View.INVISIBLE);
                            }
                        } else if ((2 == connState) && (2 != btDevStatusState)) {
                            btDevStatusState = 2;
                            simpleDeviceIDText.setTextColor(Color.rgb(0, 255, 0));
                            simpleDeviceIDText.setText("READY!");
                            simpleDeviceStatusText.setVisibility(View.VISIBLE);
                            changeTriggerStatusText(false);
                        }
                    }
                }
            }
        }
    }

    private void changeTriggerStatusText(boolean isTriggered) {
        //Setting the right color for WAITING / TRIGGERED status text
        if (!timerViewActive && !prohibitAnyUIUpdates) {
            if (!startButtonActive) {
                // The status view is updated only when it is visible and its window has focus.
                // Other calls are ignored silently.
                if (simpleDeviceStatusText != null && simpleDeviceStatusText.isShown() && simpleDeviceStatusText.hasWindowFocus()) {
                    if (!isTriggered) {
                        simpleDeviceStatusText.setText("WAITING");
                        simpleDeviceStatusText.setTextColor(bt_green);

                    } else {
                        simpleDeviceStatusText.setText("TRIGGERED");
                        simpleDeviceStatusText.setTextColor(bt_red);
                    }
                }
            }
        }
    }

    private void changeNameResultText(String text) {
        if (!timerViewActive) {
            if (!prohibitAnyUIUpdates) {
                try {
                    if (photoFinishResultsViewActive) {
                        phFinishTime.setText(text);
                    } else if (functionalMode == 2 && !simpleMeasurementMode) {
                        if (text.equals("")) {
                            buttonTextViewSkip.setVisibility(View.GONE);
                            buttonTextViewSelect.setVisibility(View.GONE);
                            simpleNamesText.setText(text);
                        }
                        else if (text.contains("\n")) {
                            if (!functionalModeSimpleTeamEmpty) {
                                buttonTextViewSkip.setVisibility(View.VISIBLE);
                                buttonTextViewSelect.setVisibility(View.VISIBLE);
                                // Expects "label: name\nrest". The part before the last newline is
                                // split on ':' for the two buttons, and the text after that
                                // newline goes to simpleNamesText. Without a ':' the array index
                                // throws, and the catch below logs it.
                                String splitted_tmp[] = text.substring(0, text.lastIndexOf("\n")).split(":");
                                buttonTextViewSkip.setText(splitted_tmp[0]+":");
                                buttonTextViewSelect.setText(splitted_tmp[1]);
                                simpleNamesText.setText(text.substring(text.lastIndexOf("\n")+1));
                            }
                        }
                        else {
                            // Text with no newline is stored as the view's tag, not shown.
                            simpleNamesText.setTag(text);
                        }
                    }
                } catch (Exception e) {
                    D.appendlog("error changing name result text","changeNameResultText");
                    e.printStackTrace();
                }
            }
        }
    }

    private void changeResultText(String result) {
        if(!prohibitAnyUIUpdates) {
            try {
                // Activity types 3 and 4 show results in the athletic timer. Other types show them
                // in the timer view or the simple result view, whichever is visible and focused.
                if(currentSelectedActivity.getActivityType()==3
                        || currentSelectedActivity.getActivityType()==4) {
                    if (athleticTimer != null) {
                        athleticTimer.setText(result);
                    }
                }

                else if (functionalMode == 2) {
                    if (timerViewActive && timerViewText.isShown() && timerViewText.hasWindowFocus()) {
                        timerViewText.setText(result);
                    }
                    else if (simpleResultText.isShown() && simpleResultText.hasWindowFocus() && !startButtonActive) {
                        simpleResultText.setText(result);
                    }
                }
            } catch (Exception e) {
                D.appendlog("set result text error","changeResultText");
                e.printStackTrace();
            }
        }
    }

    private void changeRecoveryResultText(Long result) {
        if(showTimeSinceLastAttempt) {
            if(!prohibitAnyUIUpdates) {
                // The result arrives as a timestamp and is turned into the time elapsed since the
                // last attempt.
                result = (result - lastAttemptTimeStampForRecovery);

                if (functionalMode == 2 && !timerViewActive && !prohibitAnyUIUpdates) {
                    if (simpleSpeedText.isShown() && simpleSpeedText.hasWindowFocus() && !freezeReceptionOfResults) {
                        if (result > 30 * 60 * 1000) {
                            simpleSpeedText.setText(passFailCountString + "Time since last attempt: >" + " 30min");
                        } else {
                            // The last five characters of the formatted time are cut off, which
                            // drops the trailing hundredths field. The cut length comes from
                            // formatting 0, so it follows the formatter's width.
                            simpleSpeedText.setText(passFailCountString + "Time since last attempt: " + integerTimeToString((int) (result / 10)).substring(0, (integerTimeToString(0).length() - 5)));
                        }
                    }
                }
            }
        }
    }

    private void changeSubResultText(String str) {
        try {
            if (!timerViewActive && !prohibitAnyUIUpdates) {
                simpleSpeedText.setText(str);
            }
        } catch (Exception e) {
            D.appendlog("set checkpoint result text error","changeSubResultText");
            e.printStackTrace();
        }
    }

    private void changeSortedText(String names, String times) {

        try {
            if (!timerViewActive && !prohibitAnyUIUpdates) {
                //The sorted names and times lists are not shown for activity type 4
                if (currentSelectedActivity == null || currentSelectedActivity.getActivityType() != 4) {
                    if (functionalMode == 2) {
                        simpleSortedNamesText.setText(setElipsizedSortedNamesText(names));
                        simpleSortedTimesText.setText(setElipsizedSortedNamesText(times));
                    }
                }
            }
        } catch (Exception e) {
            D.appendlog("set sorted text error","changeSortedText");
            e.printStackTrace();
        }
    }
}
