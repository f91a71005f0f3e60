package com.ixvotra;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,  SensorEventListener, Camera.PreviewCallback, ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep, MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ChooseNameDialogFragment.NoticeDialogListener, bluetoothConnectThread.BluetoothConnectedCallback {

    private static int DUMMY_INT = 5000;
    private static int screenWidth = 0;
    private static boolean useCameraWithIxvoTra = true;

    private boolean buttonTriggerWaiting;
    private int btTimingViewPageNum;
    private int photoFinishTriggerSource;

    private Button newSessionButton;
    private Button viewResultsPhotoButton;
    private static boolean stopRecordingButtonActive = false;
    private boolean stopRecording;
    private float buttonTextSize;

    private boolean activeBTChangedOnSetupSelect;
    private Point ScreenSize;
    private DisplayMetrics metrics;

    private TextView athleticTimer;
    private ImageView ath_image_view;
    private float [] previewImagesSize;

    private boolean AthleticMode;
    private boolean lightSourceCheck;

    private int timeReferenceIndex;
    private boolean timeReferenceSet;

    List<BluetoothDevice> pairedBTDevices = new ArrayList<BluetoothDevice>();

    private micRecordStopDelayThread micRecTimeout;
    private GestureDetectorCompat mDetector;

    Spinner mainMenuSelectActivitySpinner;
    Spinner mainMenuSelectTeamSpinner;
    Spinner mainMenuSelectDevArrangementSpinner;
    private int dbSelectedTeamSpinnerIndex;
    private int dbSelectedActivitySpinnerIndex;
    private int dbSelectedDevArrSpinnerIndex;
    private ActivityParams currentSelectedActivity;
    private TeamParams currentSelectedTeam;
    private boolean onTouchActive;
    double spinner1Time;
    double spinner2Time;
    double spinner3Time;

    private TextView simpleDeviceIDText;
    private List<devStatusListOption> devStatusList;
    private String BTDeviceConnected;
    private int IxvoTraConnected;
    private boolean freezeReceptionOfResults;
    private int activityViewState;
    private int functionalMode;
    private boolean beepTestAndPhotoFinishTeamEnabled;
    private boolean demoModeActive;
    private boolean deviceFromSimple;
    private boolean btActiveDeviceFound;
    private boolean beepTestViewActive;
    private boolean photoFinishView;
    private boolean photoFinishViewBT;

    private int[] argb8888_1;
    private int[] argb8888_2;
    private CameraPreview mPreview;
    private int previewWidth;
    private int previewHeight;
    private boolean cameraInitialized;
    private FrameLayout previewFrame;
    private ImageView previewFramePic;
    private long[] FrameTimes;
    private ProgressBar progressBar;
    Handler camThreadHandler;
    public static String TargetBTDeviceString="None";
    private boolean viewResultsFromSimpleButton;
    private boolean simpleMeasurementMode;
    private boolean photofinishRunLeft;

    /**
     * Stops microphone listening after a fixed delay. The stop applies only if the trigger source
     * is still the microphone (0) when the delay ends.
     */
    private class micRecordStopDelayThread extends Thread
    {
        private long millisTimeout=0;
        public micRecordStopDelayThread(long millis)
        {
            this.millisTimeout=millis;
        }
        public void run()
        {
            try {
                // An interrupt during the sleep is swallowed, so the stop check below runs early
                // instead of being skipped.
                Thread.sleep(this.millisTimeout);
            } catch (InterruptedException e) {
            }

            // The source is read again after the delay, so a source changed in the meantime
            // prevents the stop.
            if(0==photoFinishTriggerSource)
            {
                stopListenToMicrophone1(false);
            }

            Thread.currentThread().interrupt();
        }
    }

    private void prepareBTPhotoFinishView(boolean first_init, boolean usesBT)
    {
        if(usesBT && demoModeActive) {
            makeToast("Activity type not avaliable in demo mode");
        }
        else {
            this.setContentView(R.layout.black_screen_layout);
            // Exactly one of the two photo finish flags is set, depending on whether Bluetooth is
            // used.
            this.photoFinishView = !usesBT; //false if using BT only
            this.photoFinishViewBT = usesBT;
            this.beepTestViewActive = false;
            this.activityViewState = 1;
            this.btTimingViewPageNum = 1;

            // getCameraInstance returns null when the camera is missing or busy. Without a camera
            // none of the layout below is built, and only the black screen stays shown.
            Camera mCamera = this.getCameraInstance();
            if(mCamera == null) {
                this.makeToast("Camera not detected!");
            } else {
                if(!usesBT) {
                    this.setContentView(R.layout.photofinish_main_layout_1);
                } else {
                    // The device status list is cleared only on the first setup. Returning to this
                    // view keeps the earlier entries.
                    if(first_init && null!=devStatusList) devStatusList.clear();
                    this.setContentView(R.layout.photofinish_bt_main_layout);

                    this.mainMenuSelectDevArrangementSpinner = (Spinner) findViewById(R.id.mainMenuSelectDevArrangementSpinnerPhoto);
                    this.mainMenuSelectDevArrangementSpinner.setOnItemSelectedListener(this);
                    mainMenuSelectDevArrangementSpinner.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View arg0, MotionEvent arg1) {
                            // Touches within 1500 ms of the last refresh are ignored, so the list
                            // is not reloaded from the database for every touch event of one
                            // gesture. Returning false lets the spinner still handle the touch and
                            // open.
                            if (System.currentTimeMillis() > spinner3Time + 1500) {
                                spinner3Time = System.currentTimeMillis();
                                DBAfillDevArrangementListFromDB(dbSelectedDevArrSpinnerIndex, true);
                            }
                            return false;
                        }
                    });
                    this.DBAfillDevArrangementListFromDB(0, true);
                }

                this.mainMenuSelectTeamSpinner = (Spinner) this.findViewById(R.id.mainMenuSelectTeamSpinnerPhoto);
                this.mainMenuSelectTeamSpinner.setOnItemSelectedListener(this);
                mainMenuSelectTeamSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        // Same 1500 ms debounce as the other spinners. onTouchActive marks that
                        // the next selection comes from the user.
                        if(System.currentTimeMillis()>spinner1Time+1500) {
                            spinner1Time = System.currentTimeMillis();
                            onTouchActive = true;
                            DBAfillTeamListFromDB(dbSelectedTeamSpinnerIndex, true);
                        }
                        return false;
                    }
                });

                this.mainMenuSelectActivitySpinner = (Spinner) this.findViewById(R.id.mainMenuSelectActivitySpinnerPhoto);
                this.mainMenuSelectActivitySpinner.setOnItemSelectedListener(this);
                mainMenuSelectActivitySpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        // Same 1500 ms debounce. onTouchActive marks that the next selection comes
                        // from the user.
                        if(System.currentTimeMillis()>spinner2Time+1500) {
                            spinner2Time = System.currentTimeMillis();
                            onTouchActive = true;
                            DBAfillActivityListFromDB(dbSelectedActivitySpinnerIndex, true);
                        }
                        return false;
                    }
                });

                this.DBAfillTeamListFromDB(0, true);
                this.DBAfillActivityListFromDB(0, true);
                if(!usesBT && !beepTestAndPhotoFinishTeamEnabled)
                    this.mainMenuSelectTeamSpinner.setVisibility(View.GONE);

                if (first_init) {
                    // The detector is created once. Later calls reuse the existing one, so its
                    // listeners are not set again.
                    mDetector = new GestureDetectorCompat(this, this);    // init gesture detection only once/for first activity
                    // Set the gesture detector as the double tap
                    // listener.
                    mDetector.setOnDoubleTapListener(this);
                }

                if (useCameraWithIxvoTra) {
                    if (!checkCameraHardware(this)) {
                        useCameraWithIxvoTra = false;
                        // Clearing the static flag turns camera use off for every later setup in
                        // this process. The early return skips the rest of the view setup.
                        return;
                    } else {
                        Camera.Parameters camParams = mCamera.getParameters();
                        List<Camera.Size> PreviewSizes = camParams.getSupportedPreviewSizes();
                        int min_index = 0;
                        // DUMMY_INT is a start value above any expected preview height, so the
                        // first size always sets min_height.
                        int min_height = DUMMY_INT;
                        String previewString = "";

                        int screen_size_limit = 0;
                        // The limit is three fifths of the shorter screen side, computed in
                        // integer arithmetic before Math.round, so the fraction is already
                        // truncated. For a 1080x1920 screen this gives 1080*3/5 = 648.
                        if (ScreenSize.x < ScreenSize.y)
                            screen_size_limit = Math.round((ScreenSize.x) * 3 / 5);
                        else
                            screen_size_limit = Math.round(ScreenSize.y * 3 / 5);

                        // take the largest preview width within the screen limit,
                        // otherwise fall back to the preview with the smallest height
                        if (PreviewSizes.get(0).width < PreviewSizes.get(PreviewSizes.size() - 1).width) {
                            // The list is walked from smallest to largest width, so the last size
                            // that fits the limit wins and is the widest one allowed.
                            for (int i = 0; i < PreviewSizes.size(); i++) {
                                previewString = previewString.concat(PreviewSizes.get(i).width + "x" + PreviewSizes.get(i).height + "\n");
                                if (PreviewSizes.get(i).width <= screen_size_limit) {
                                    previewWidth = PreviewSizes.get(i).width;
                                    previewHeight = PreviewSizes.get(i).height;
                                }
                                if (PreviewSizes.get(i).height < min_height) {
                                    min_height = PreviewSizes.get(i).height;
                                    min_index = i;
                                }
                            }
                        } else {
                            // The list here is in descending width order, so it is walked
                            // backwards to keep the same smallest-to-largest order as the other
                            // loop.
                            for (int i = PreviewSizes.size() - 1; i >= 0; i--) {
                                previewString = previewString.concat(PreviewSizes.get(i).width + "x" + PreviewSizes.get(i).height + "\n");
                                if (PreviewSizes.get(i).width <= screen_size_limit) {
                                    previewWidth = PreviewSizes.get(i).width;
                                    previewHeight = PreviewSizes.get(i).height;
                                }
                                if (PreviewSizes.get(i).height < min_height) {
                                    min_height = PreviewSizes.get(i).height;
                                    min_index = i;
                                }
                            }
                        }

                        // A zero width means no supported size fitted under the limit. In that
                        // case the size with the smallest height is used.
                        if (0 == previewWidth) {
                            previewWidth = PreviewSizes.get(min_index).width;
                            previewHeight = PreviewSizes.get(min_index).height;
                        }

                        // The frame buffers hold one int per preview pixel and are allocated only
                        // on the first setup. For 640x480 each one holds 307200 ints. Later calls
                        // keep these buffers even if the chosen size changes.
                        if (first_init) {
                            argb8888_1 = new int[previewWidth * previewHeight];
                            argb8888_2 = new int[previewWidth * previewHeight];
                            FrameTimes[0] = 0;
                            FrameTimes[1] = 0;
                            FrameTimes[2] = 0;
                        }

                        // The camera was opened here only to read its supported sizes. It is
                        // released before CameraPreview is created so that the preview can get the
                        // camera itself.
                        mCamera.setPreviewCallback(null);
                        mCamera.release();
                        mPreview = new CameraPreview(this, previewWidth, previewHeight, camThreadHandler);

                        previewFrame = (FrameLayout) findViewById(R.id.cam_preview);
                        previewFrame.addView(mPreview);

                        this.cameraInitialized = true;
                    }
                }

                athleticTimer = (TextView) findViewById(R.id.athleticTimer);
                ath_image_view = (ImageView) this.findViewById(R.id.ath_pic1);
                ath_image_view.setVisibility(View.INVISIBLE);

                if(usesBT) {
                    progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
                    progressBar.setVisibility(View.INVISIBLE);

                    TextView BTDeviceHeader = (TextView) this.findViewById(R.id.IxvoTraHeader);
                    simpleDeviceIDText = (TextView) findViewById(R.id.IxvoTraMAC);

                    BTDeviceHeader.setText(R.string.bt_header);
                    simpleDeviceIDText.setText(R.string.bt_mac);
                    // State 2 means the IxvoTra is connected, so the header shows ready
                    // instead of the MAC text.
                    if(2==IxvoTraConnected) {
                        simpleDeviceIDText.setTextColor(Color.rgb(0, 255, 0));
                        simpleDeviceIDText.setText("READY!");
                    }

                    viewResultsPhotoButton = (Button) findViewById(R.id.viewResultsPhoto);
                    viewResultsPhotoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Results are shown only when both a team and an activity are
                            // selected. An empty id counts as not selected.
                            if (!currentSelectedTeam.getId().equals("") && !currentSelectedActivity.getId().equals("")) {
                                viewResultsFromSimpleButton = true;
                                showAllResultsForCurrentSelections(false);
                            } else {
                                makeToast("Team and Activity not selected...");
                            }
                        }
                    });
                }

                newSessionButton = (Button) findViewById(R.id.newSessionButton);

                final Button changeSideButton = (Button) findViewById(R.id.changeSideButton);
                changeSideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (photofinishRunLeft) {
                            photofinishRunLeft = false;
                            changeSideButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.run_right, 0,0, 0);
                        } else {
                            photofinishRunLeft = true;
                            changeSideButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.run_left, 0,0, 0);
                        }
                    }
                });

                // The icon is set from the current direction, so it stays correct when the view is
                // rebuilt.
                if(!photofinishRunLeft)
                    changeSideButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.run_right, 0,0, 0);
                else
                    changeSideButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.run_left, 0,0, 0);

                // The text size in pixels is divided by the density to get it in dp. For example,
                // 42 px at density 3.0 gives 14 dp.
                buttonTextSize = this.newSessionButton.getTextSize()/this.metrics.density;

                this.setNewSessionButton(1);
                // Until a device is connected, the button offers BEGIN instead of a new session.
                if(2!=IxvoTraConnected) {
                    newSessionButton.setText(" BEGIN ");
                }

                // Click sounds are turned off, so pressing the button does not produce a sound a
                // microphone trigger could pick up.
                newSessionButton.setSoundEffectsEnabled(false);

                newSessionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The button has three roles, checked in this order: trigger capture while
                        // waiting, request a stop while recording, or otherwise start a new
                        // session for the selected activity type.
                        if (buttonTriggerWaiting) {
                            startCameraBuffering();
                            if (0 == photoFinishTriggerSource) { // MIC
                                // In microphone mode, recording is stopped 500 ms after buffering
                                // starts.
                                micRecTimeout = new micRecordStopDelayThread(500);
                                micRecTimeout.start();
                            }
                        } else if (stopRecordingButtonActive) {
                            stopRecording = true;
                        } else {
                            freezeReceptionOfResults(false);

                            // Activity type 3 always asks for a session name. Type 4 needs
                            // Bluetooth handling first. Any other type needs a connected device
                            // (state 2).
                            if (3 == currentSelectedActivity.getActivityType()) {
                                setSessionNameDialog();
                            } else if (4 == currentSelectedActivity.getActivityType()) {
                                if (2 == IxvoTraConnected) {
                                    setSessionNameDialog();
                                    newSessionButton.setText("NEW SESSION");
                                }
                                else {
                                    // With no paired devices outside demo mode, a non-cancelable
                                    // dialog reports this instead of trying to connect.
                                    if (pairedBTDevices.size() < 1 && !demoModeActive) {
                                        DialogFragment nameChooseDialog;
                                        nameChooseDialog = new ChooseNameDialogFragment();
                                        Bundle args = new Bundle();
                                        args.putString("no_paired_devices_found", "No paired devices found");
                                        nameChooseDialog.setCancelable(false);
                                        nameChooseDialog.setArguments(args);
                                        nameChooseDialog.show(getSupportFragmentManager(), "...");
                                    } else {
                                        if(!simpleMeasurementMode) {
                                            if(demoModeActive) {
                                                makeToast("Please restart application to exit demo mode first");
                                            }
                                            else if(deviceFromSimple) {
                                                makeToast("Configure gate setup first/pair devices...");
                                            }
                                            else if(btActiveDeviceFound && BTDeviceConnected.equals("None")) {
                                                newSessionButton.setText("NEW SESSION");
                                                freezeReceptionOfResults(false);
                                                setDeviceStatusText(0);
                                                try {
                                                    BTConnect();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            else {
                                                newSessionButton.setText("NEW SESSION");
                                                freezeReceptionOfResults(false);
                                                if(activeBTChangedOnSetupSelect)
                                                    makeToast("bluetooth device already connected");
                                            }
                                            // The flag is reset after each press, so the "already
                                            // connected" toast shows at most once per setup
                                            // change.
                                            activeBTChangedOnSetupSelect=false;
                                        }
                                        else {
                                            if(demoModeActive) {
                                                makeToast("Please restart application to exit demo mode first");
                                            }
                                            // With no target and no connected device, the user
                                            // must confirm auto-connecting to the first device
                                            // found before the simple measurement starts.
                                            if(TargetBTDeviceString.equals("None") && BTDeviceConnected.equals("None")) {
                                                DialogFragment nameChooseDialog;
                                                nameChooseDialog = new ChooseNameDialogFragment();
                                                Bundle args = new Bundle();
                                                args.putString("confirmStartSimpleMeasurement", "Save changes to setup");
                                                args.putString("confirmationText", "This will auto-connect to first\nbluetooth IxvoTra device found!\n Continue?");
                                                nameChooseDialog.setCancelable(false);
                                                nameChooseDialog.setArguments(args);
                                                nameChooseDialog.show(getSupportFragmentManager(), "...");
                                            }
                                           else {
                                               startSimpleMeasurement();
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (2 == IxvoTraConnected)
                                {
                                    if (functionalMode == 2)
                                        setSessionNameDialog();
                                } else {
                                    makeToast("IxvoTra device not connected (yet), try again");
                                }
                            }
                        }
                    }
                });

                if(usesBT) {
                    AthleticMode = true;
                    athleticTimer.setText("00:00:00");
                    this.changeNameResultText("");
                }
                else {
                    AthleticMode = false;
                    athleticTimer.setText("00:00:00");
                    this.setLeftImageVisible(true);
                    this.setRightImageVisible(true);

                    // Photo finish without Bluetooth starts with the time reference already set.
                    // DUMMY_INT serves as the reference index in this case.
                    lightSourceCheck = false;
                    timeReferenceSet = true;
                    timeReferenceIndex = DUMMY_INT;
                }

                // Width and height are swapped because the preview is shown rotated. For screen
                // classes below 4, the preview is scaled to 4/5, so 480x640 becomes 384x512.
                if (screenWidth >= 4) {
                    this.previewImagesSize[0] = previewHeight;
                    this.previewImagesSize[1] = previewWidth;

                    if (previewFrame != null)
                        previewFrame.setLayoutParams(new LinearLayout.LayoutParams(previewHeight, previewWidth));

                    if (previewFramePic != null)
                        previewFramePic.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                } else {
                    previewImagesSize[0] = previewHeight * 4.0f / 5.0f;
                    previewImagesSize[1] = previewWidth * 4.0f / 5.0f;

                    if (previewFrame != null)
                        previewFrame.setLayoutParams(new LinearLayout.LayoutParams(
                                Math.round(previewImagesSize[0]), Math.round(previewImagesSize[1])));
                    if (previewFramePic != null)
                        previewFramePic.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

                    LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(
                            Math.round(previewImagesSize[0]), Math.round(previewImagesSize[1]));
                    // Only the smaller layout sizes the result image to match the preview, with a
                    // 20 px gap on its right.
                    image_params.rightMargin = 20;
                    ath_image_view.setLayoutParams(image_params);
                }

                // Paired devices are searched only on the first setup.
                if(first_init)
                    this.searchPairedBTDevices();
            }
        }
    }


    /**
     * Reports only whether the device declares a camera feature. It does not open the camera.
     */
    private boolean checkCameraHardware(Context context)
    {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            // this device has a camera
            return true;
        }
        else
        {
            // no camera on this device
            return false;
        }
    }

    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance()
    {
        // Returns null when the camera is missing, busy or fails to open. A non-null camera must
        // be released by the caller before anything else can open it.
        Camera c = null;

        try
        {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e)
        {
            // Camera is not available (in use or does not exist)
            e.printStackTrace();
        }
        return c; // returns null if camera is unavailable
    }

}
