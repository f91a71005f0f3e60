package com.ixvotra;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.style.LineBackgroundSpan;
import android.text.style.ReplacementSpan;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback, SensorEventListener, Camera.PreviewCallback, ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep, MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback {

	private String[] loggingStatuses = new String[80];
	private String[] loggingStatusesPrev = new String[80];
	private String[] loggingStatusesPrePrev = new String[80];
	
	private bluetoothConnectThread BTConnectThread;
	private static bluetoothConnectedThread BTConnectedThread = null;
	private static DemoConnectedThread DemoConnectedThread1 = null;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice BTDevice;
	private int[] argb8888_1;
	private String BTDeviceConnected;
	private String BTDeviceConnectedAddress;
	private boolean disableReceptionOfPackets;
	private boolean connectToFirstBTDeviceInRange;
	private boolean packetReceptionInProgress;
	private int IxvoTraConnected;
	private int btDevStatusState;
	private String[] deviceTopologySerials;
	private btdevStatusResetThread btdevStatusRTh;
	
	private boolean simpleMeasurementMode;
	
	private boolean generalTimerEnabled;
	
	private boolean freezeReceptionOfResults;
	
	private boolean timerViewActive;
	private boolean resultsViewActive;
	private boolean viewResultsFromSimpleButton;
	private boolean bluetoothSettingsViewActive;
	
	private int layoutId;
	
	private int activityViewState;
	private int btTimingViewPageNum;
	private boolean appStopped;
	private boolean prohibitAnyUIUpdates;
	
	private boolean blockNickEditOnTextChanged;
	private boolean blockDeviceSelectionChanged;
	
	private boolean audioFilePlaying;
	private boolean resetButtonFrozen;
	
	private boolean demoModeActive;
	private boolean deviceFromSimple;

	private boolean newSessionStarted;
	private boolean returningFromBTSettingsView;
	private String currentFilledTeamId;
	private boolean startButtonActive;
	private long lastAttemptTimeStampForRecovery;
	private boolean activeBTChangedOnSetupSelect;
	private boolean setStatusTextWhenChangingActiveBT;
	private boolean btActiveDeviceFound;
	private boolean startSimpleButtonActivated;
	private boolean startTestButtonActivated;
	private boolean choosingAthletesFromFileActive;
	
	private boolean beepTestViewActive;
	private boolean photoFinishView;
	private boolean photoFinishViewBT;
	
	private boolean selectionOfAthletesActive;

	//Below are db related variables
	private boolean dbCreatingNewTeam;
	private boolean dbCreatingNewActivity;

	private int dbTeamEditBtnSelID;
	private int dbActivityEditBtnSelID;
	private int dbGateSetupEditBtnSelID;
	private boolean dbDevArrToDBDialogActive;

	private int dbSelectedTeamSpinnerIndex;
	private int dbSelectedActivitySpinnerIndex;
	private int dbSelectedDevArrSpinnerIndex;

	private int activityStatesNumber;
	boolean returningToMeasurementView;
	private int currentExpectedDeviceTrigger;
	private boolean setupViewInEditMode;
	private boolean dbEditingTeam;

	private boolean dbTeamListNextButtonPressed;

	private boolean onTouchActive;
	
	private boolean nickAssigned;

	private int bleepStartState;

	Canvas canvas;
	Paint paint;
	private RGBDecodeThread rgb_decode_thread;
	Handler camThreadHandler;
	Handler connectThreadHandler;
	Handler connectedThreadHandler;
	
	private void updateLoggingStatuses(String CallOrigin){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		String sTodayDate = java.text.DateFormat.getDateTimeInstance().format(new Date());
		
		// Rotate the three snapshots before refilling. PrePrev takes the old Prev array itself,
		// not a copy, which is fine because Prev is replaced by a fresh clone on the next line.
		// The clone is needed because loggingStatuses is overwritten in place below; without it
		// Prev would alias the live array and show the same values.
		loggingStatusesPrePrev = loggingStatusesPrev;
		loggingStatusesPrev = loggingStatuses.clone();
		
		// Slot 0 records which caller took the snapshot and when, so the three snapshots written
		// by writeCurrentStatesToLogFile can be told apart.
		loggingStatuses[0] = CallOrigin+"("+sTodayDate+")";
		
		// Slots 1 to 4 hold alive, daemon and interrupted for the connect thread, with slot 4
		// marking whether the reference existed. A null thread fills all four with "NULL".
		if(BTConnectThread == null){
			loggingStatuses[1] = "NULL";
			loggingStatuses[2] = "NULL";
			loggingStatuses[3] = "NULL";
			loggingStatuses[4] = "NULL";
		}else{
			loggingStatuses[1] = BTConnectThread.isAlive() + "";
			loggingStatuses[2] = BTConnectThread.isDaemon() + "";
			loggingStatuses[3] = BTConnectThread.isInterrupted() + "";
			loggingStatuses[4] = "NOTNULL";
		}
		
		if(BTConnectedThread == null){
			loggingStatuses[5] = "NULL";
			loggingStatuses[6] = "NULL";
			loggingStatuses[7] = "NULL";
			loggingStatuses[8] = "NULL";
		}else{
			loggingStatuses[5] = BTConnectedThread.isAlive() + "";
			loggingStatuses[6] = BTConnectedThread.isDaemon() + "";
			loggingStatuses[7] = BTConnectedThread.isInterrupted() + "";
			loggingStatuses[8] = "NOTNULL";
		}
		
		
		if(mBluetoothAdapter != null){
			loggingStatuses[9] = mBluetoothAdapter.getState() + "";
		}
		else loggingStatuses[9] = "NULL";
		
		if(BTDevice != null) loggingStatuses[10] = BTDevice.getName() + "";
		else loggingStatuses[10] = "NULL";
		loggingStatuses[11] = BTDeviceConnected + "";
		
		loggingStatuses[12] = disableReceptionOfPackets + "";
		loggingStatuses[13] = connectToFirstBTDeviceInRange + "";
		loggingStatuses[14] = packetReceptionInProgress + "";
		loggingStatuses[15] = IxvoTraConnected + "";
		loggingStatuses[16] = btDevStatusState + "";
		// deviceTopologySerials must be non-null with at least 6 entries here, or this throws.
		// Null entries themselves just print as "null".
		loggingStatuses[17] = deviceTopologySerials[0] + "";
		loggingStatuses[18] = deviceTopologySerials[1] + "";
		loggingStatuses[19] = deviceTopologySerials[2] + "";
		loggingStatuses[20] = deviceTopologySerials[3] + "";
		loggingStatuses[21] = deviceTopologySerials[4] + "";
		loggingStatuses[22] = deviceTopologySerials[5] + "";
		loggingStatuses[23] = simpleMeasurementMode + "";
		loggingStatuses[24] = timerViewActive + "";
		loggingStatuses[25] = generalTimerEnabled + "";
		loggingStatuses[26] = freezeReceptionOfResults + "";
		// Slots 27 and 34 are left as empty strings so that the index of every other field stays
		// fixed across snapshots.
		loggingStatuses[27] = ""; 
		loggingStatuses[28] = resultsViewActive + "";
		loggingStatuses[29] = viewResultsFromSimpleButton + "";
		loggingStatuses[30] = bluetoothSettingsViewActive + "";
		loggingStatuses[31] = layoutId + "";
		loggingStatuses[32] = activityViewState + "";
		loggingStatuses[33] = btTimingViewPageNum + "";
		loggingStatuses[34] = ""; 
		loggingStatuses[35] = appStopped + "";
		loggingStatuses[36] = prohibitAnyUIUpdates + "";
		loggingStatuses[37] = blockNickEditOnTextChanged + "";
		loggingStatuses[38] = blockDeviceSelectionChanged + "";
		loggingStatuses[39] = audioFilePlaying + "";
		loggingStatuses[40] = resetButtonFrozen + "";
		loggingStatuses[41] = deviceFromSimple + "";
		loggingStatuses[42] = newSessionStarted + "";
		loggingStatuses[43] = returningFromBTSettingsView + "";
		loggingStatuses[44] = currentFilledTeamId + "";
		loggingStatuses[45] = startButtonActive + "";
		loggingStatuses[46] = lastAttemptTimeStampForRecovery + "";
		loggingStatuses[47] = activeBTChangedOnSetupSelect + "";
		loggingStatuses[48] = activeBTChangedOnSetupSelect + "";
		loggingStatuses[49] = setStatusTextWhenChangingActiveBT + "";
		loggingStatuses[50] = btActiveDeviceFound + "";
		loggingStatuses[51] = startSimpleButtonActivated + "";
		loggingStatuses[52] = startTestButtonActivated + "";
		loggingStatuses[53] = choosingAthletesFromFileActive + "";
		loggingStatuses[54] = beepTestViewActive + "";
		loggingStatuses[55] = photoFinishView + "";
		loggingStatuses[56] = photoFinishViewBT + "";
		loggingStatuses[57] = selectionOfAthletesActive + "";
		loggingStatuses[58] = dbCreatingNewTeam + "";
		loggingStatuses[59] = dbCreatingNewActivity + "";
		loggingStatuses[60] = dbTeamEditBtnSelID + "";
		loggingStatuses[61] = dbActivityEditBtnSelID + "";
		loggingStatuses[62] = dbGateSetupEditBtnSelID + "";
		loggingStatuses[63] = dbDevArrToDBDialogActive + "";
		loggingStatuses[64] = dbSelectedTeamSpinnerIndex + "";
		loggingStatuses[65] = dbSelectedActivitySpinnerIndex + "";
		loggingStatuses[66] = dbSelectedDevArrSpinnerIndex + "";
		loggingStatuses[67] = activityStatesNumber + "";
		loggingStatuses[68] = returningToMeasurementView + "";
		loggingStatuses[69] = currentExpectedDeviceTrigger + "";
		loggingStatuses[70] = setupViewInEditMode + "";
		loggingStatuses[71] = dbEditingTeam + "";
		loggingStatuses[72] = dbTeamListNextButtonPressed + "";
		loggingStatuses[73] = onTouchActive + "";
		loggingStatuses[74] = nickAssigned + "";
		loggingStatuses[75] = bleepStartState + "";
		
		// Slots 76 to 79 follow the same four-value thread pattern as slots 1 to 8, here for the
		// status reset thread. The 80-slot arrays end at index 79, so any new field needs the
		// array sizes raised first.
		if(btdevStatusRTh == null){
			loggingStatuses[76] = "NULL";
			loggingStatuses[77] = "NULL";
			loggingStatuses[78] = "NULL";
			loggingStatuses[79] = "NULL";
		}else{
			loggingStatuses[76] = btdevStatusRTh.isAlive() + "";
			loggingStatuses[77] = btdevStatusRTh.isDaemon() + "";
			loggingStatuses[78] = btdevStatusRTh.isInterrupted() + "";
			loggingStatuses[79] = "NOTNULL";
		}
	}
	
	/**
	 * Writes all three snapshots in oldest-to-newest order, separated by underscores, as one log
	 * entry. Before updateLoggingStatuses has run twice, the older snapshots are all-null arrays
	 * and print "null" in every slot.
	 */
	private void writeCurrentStatesToLogFile(){
		String logInfo = "";
		logInfo += "\n";
		
		for(int i=0; i < loggingStatusesPrePrev.length; i++){
			logInfo += "("+i+"):"+loggingStatusesPrePrev[i] + " - ";
		}
		
		logInfo += "________________________";
		
		for(int i=0; i < loggingStatusesPrev.length; i++){
			logInfo += "("+i+"):"+loggingStatusesPrev[i] + " - ";
		}
		
		logInfo += "________________________";
		
		for(int i=0; i < loggingStatuses.length; i++){
			logInfo += "("+i+"):"+loggingStatuses[i] + " - ";
		}
		logInfo += "\n";
		
		D.appendlog(
				"*********" + logInfo,
				"GLOBAL STATUS"
				+ "*********" 
				);
	}
	
	/**
	 * Sleeps for the given time, then moves activityViewState from 2 back to 1. Any other state is
	 * left untouched. An interrupt only cuts the sleep short; the state check still runs.
	 */
	private class backPressExitTimeoutThread extends Thread {
		private long millisTimeout = 0;
		
		public backPressExitTimeoutThread(long millis) {
			millisTimeout = millis;
		}
		
		@Override
		public void run(){
			try {
				Thread.sleep(millisTimeout);
			} catch (InterruptedException e) {}
			if(2 == activityViewState)activityViewState = 1;
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Tears down timers, discovery and all worker threads, then records a snapshot.
	 * IxvoTraConnected is kept while in demo mode, so demo sessions survive a release.
	 */
	private void releaseResources(){
		stopGeneralTimer();
		releaseStatusResetTimer();
		btActiveDeviceFound = false;
		
		if(!demoModeActive)  IxvoTraConnected = 0;
		
		if(mBluetoothAdapter!=null){
			if(mBluetoothAdapter.isDiscovering())mBluetoothAdapter.cancelDiscovery();
		}
		
		if(DemoConnectedThread1 != null) 
		{
			// A thread is stopped only if it is alive or marked daemon; a finished non-daemon
			// thread keeps its reference here. Pending handler messages 2, 3 and 8 are dropped so
			// no queued result arrives after the thread is gone.
			if((DemoConnectedThread1.isAlive() == true)||(DemoConnectedThread1.isDaemon() == true)){
				DemoConnectedThread1.cancel();
                DemoConnectedThread1.interrupt();
				DemoConnectedThread1 = null;
				connectedThreadHandler.removeMessages(2);
				connectedThreadHandler.removeMessages(3);
				connectedThreadHandler.removeMessages(8);
			}
		}
		if(BTConnectThread != null)
		{
			if((BTConnectThread.isAlive() == true)||(BTConnectThread.isDaemon() == true)){
				BTConnectThread.cancel();
                BTConnectThread.interrupt();
				BTConnectThread = null;
				connectThreadHandler.removeMessages(1);
				connectThreadHandler.removeMessages(5);
			}
		}
		if(BTConnectedThread != null)
		{
			if((BTConnectedThread.isAlive() == true)||(BTConnectedThread.isDaemon() == true)){
				BTConnectedThread.cancel();
                BTConnectedThread.interrupt();
				BTConnectedThread = null;   
				connectedThreadHandler.removeMessages(2);
				connectedThreadHandler.removeMessages(3);
				connectedThreadHandler.removeMessages(8);
			}
		}
		BTDeviceConnected = "None";
		BTDeviceConnectedAddress = "None";
		// On Jelly Bean and later, any connect or connected thread still referenced after the
		// checks above is cancelled regardless of its alive state. This clears references that the
		// alive/daemon test skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    // Jelly Bean
			if(BTConnectThread != null)
			{
				BTConnectThread.cancel();
                BTConnectThread.interrupt();
				BTConnectThread = null;
				connectThreadHandler.removeMessages(1);
				connectThreadHandler.removeMessages(5);
			}
			if(BTConnectedThread != null)
			{
				BTConnectedThread.cancel();
                BTConnectedThread.interrupt();
				BTConnectedThread = null;
				connectedThreadHandler.removeMessages(2);
				connectedThreadHandler.removeMessages(3);
				connectedThreadHandler.removeMessages(8);
			}
		}
		
		// Only interrupts the decode thread. Its work already ran in its constructor, so nothing
		// is cancelled here beyond dropping the reference.
		if(rgb_decode_thread != null)
		{
			if((rgb_decode_thread.isAlive() == true)||(rgb_decode_thread.isDaemon() == true)){
				rgb_decode_thread.interrupt();
				rgb_decode_thread = null;
			}
		}
		updateLoggingStatuses("release res("+System.currentTimeMillis()+")");
	}
    
	// Draws a single line, cut with an ellipsis when it is wider than the layout's clip bounds
	public class EllipsizeLineSpan extends ReplacementSpan implements LineBackgroundSpan{
		int layoutLeft = 0;
		int layoutRight = 0;

		/**
		 * Drawing of the line background happens before draw(), so this records the clip bounds
		 * used as the usable width. Until it has run once, both bounds are 0 and getSize returns
		 * 0.
		 */
		@Override
		public void drawBackground(Canvas canvas, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) 
		{
			Rect clipRect = new Rect();
			canvas.getClipBounds(clipRect);
			layoutLeft = clipRect.left;
			layoutRight = clipRect.right;
		}


		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			return layoutRight - layoutLeft;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
			// The text is drawn whole when its rounded-up width fits left of layoutRight. For
			// example, x=10, width 79.2 rounds up to 80, and 90 < 100 fits. Otherwise as many
			// characters as fit before room for the ellipsis are drawn, then the ellipsis right
			// after them.
			float wid = paint.measureText(text, start, end);
			if ((int)Math.ceil(wid)+x<layoutRight) {
				canvas.drawText(text, start, end, x, y, paint);
			} else {
				float ellipsiswid = paint.measureText("\u2026");
				int i = start + paint.breakText(text, start, end, true, layoutRight-x-ellipsiswid, null);
				canvas.drawText(text, start, i, x, y, paint);
				canvas.drawText("\u2026", paint.measureText(text, start, i) + x, y, paint);
			}
		}

	}


	private class RGBDecodeThread extends Thread {
		/**
		 * Conversion and the completion message (20) happen in the constructor, on the calling
		 * thread, writing into the shared argb8888_1 buffer. That buffer must already be sized for
		 * width times height before a frame arrives. run() does no decoding.
		 */
		public RGBDecodeThread(byte[] data, int width, int height) {
			decodeYUV420SP(argb8888_1, data, width, height, 255);
			camThreadHandler.sendMessage(camThreadHandler.obtainMessage(20));
		}

		@Override
		public void run() {
			Thread.currentThread().interrupt();
		}
	}
}
