package com.ixvotra;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements dbButtonListArrayAdapter.ButtonListArrayAdapterCallback,
                                                              SensorEventListener, Camera.PreviewCallback,
                                                              ButtonListArrayAdapterBeep.ButtonListArrayAdapterCallbackBeep,
                                                              MediaPlayer.OnCompletionListener, AdapterView.OnItemSelectedListener,
                                                              AdapterView.OnItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener,
                                                              GestureDetector.OnDoubleTapListener, ChooseNameDialogFragment.NoticeDialogListener,
                                                              bluetoothConnectThread.BluetoothConnectedCallback {


    public static List<TimesListOption> globalRunnersList = new ArrayList<TimesListOption>();

    private CameraPreview mPreview;
    private Bitmap bitmap_rotated;
    private ImageView previewFramePic;
    private int[] argb8888_2;   // coordinates of bright points found in the frame
    private int previewHeight, previewWidth;

    Canvas canvas;
    Paint paint;

    private ActivityParams currentSelectedActivity;

    private String receivedResult;       // result time taken from the timer text when recording stops
    private boolean AthResultReceived;   // indicates that result time received and currently IDLE state in athletic mode
    private long cameraInterruptTime;          // time base for frame times
    private long currentFrameTime;             // time of current image
    private long[] FrameTimes;                 // array of times of images taken during the current session

    private List<byte[]> pics_bytes;                         // each picture stored like array of byte frames

    private static int PIC_BUFF_ADVANCE = 3;   // buffer mode parameter

    private int image_refresh_cnt;

    private String sortedNamesString, sortedTimesString;

    private int currentImageIndex;            // current image number
    private int ImagesTakenCnt;
    private boolean cameraInitialized, AthleticMode, noOperationOnPreview;
    private boolean cameraTimerEnabled;
    private boolean stopRecording;
    private boolean cameraBufferMode;
    private boolean disableTimesEditing; // disable buttons and other controls which work with times editing

    private int photoFinishTriggerSource;   // if == 0, then trigger is from mic!

    private boolean timeReferenceSet;
    private int timeReferenceIndex;
    private static int DUMMY_INT = 5000;

    private int[] selectedPoints;   // points for denoting start (0) and finish (1) times points
    private int[] selectedPoints1;
    private int[] referenceOffset;
    private boolean SeekBarModeImage;

    private int lastPicPointSelected;
    private boolean ignoreSeekBar;


    private class RGBDecodeThread extends Thread {      // decodes the camera's NV21 frame into argb8888_1 and notifies camThreadHandler

        public void run() {
            Thread.currentThread().interrupt();
        }

        /**
         * The decode and the message 20 to camThreadHandler both happen here, in the constructor,
         * on the thread that builds the object. run() only sets its own interrupt flag.
         */
        public RGBDecodeThread(byte[] data, int width, int height) {
            decodeYUV420SP(argb8888_1, data, width, height, 255);     // input buffer, frame, w, h, opacity level
            camThreadHandler.sendMessage( camThreadHandler.obtainMessage(20) );
        }

    }  // class RGBDecodeThread extends Thread


    private TextView athleticTimer;

    private boolean cameraTimerIntMode;  // time source is interrupt
    private RGBDecodeThread rgb_decode_thread;

    private double averageFrameBrightness;
    private int[] lightCoordsAndSize;
    private ProgressBar progressBar;

    /**
     * Runs once per camera preview frame. Which branch applies depends on AthResultReceived, then
     * cameraTimerIntMode, then cameraBufferMode, and otherwise the continuous mode.
     */
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            if (previewFramePic != null) {
                drawPreviewImage(data);
            }
            if (noOperationOnPreview || !cameraInitialized) {
                return;
            }
            if ( AthResultReceived ) {   // athletic mode - process frames in buffer

                // With PIC_BUFF_ADVANCE = 3 this fires when two frames are stored. The oldest
                // frame is dropped and the new one goes to slot 2, so slots 0..2 always hold the
                // latest three frames.
                if (PIC_BUFF_ADVANCE - 1 == ImagesTakenCnt) {   // buffer is ready
                    long curr_time = System.currentTimeMillis();
                    for (int i = 0; i < PIC_BUFF_ADVANCE - 1; ++i) {      // shift buffer
                        pics_bytes.set(i, pics_bytes.get(i + 1));
                        FrameTimes[i] = FrameTimes[i + 1];
                    }
                    // adding new data
                    pics_bytes.set(PIC_BUFF_ADVANCE - 1, data);
                    // Frame times are milliseconds since cameraInterruptTime.
                    FrameTimes[PIC_BUFF_ADVANCE - 1] = curr_time - cameraInterruptTime;

                    ImagesTakenCnt++;
                    progressBar.setMax(200);
                    progressBar.setProgress(ImagesTakenCnt);
                    progressBar.setVisibility(View.VISIBLE);
                    setNewSessionButton(2);          // 2d State  -  Click on New Session Stops Buffering
                    return;

                } else {    // buffer isn't full - just add frame to buffer
                    if ( (ImagesTakenCnt >= 200) || stopRecording ) {  // hard limit for number of images

                        // The session closes and photo-finish review opens only when
                        // currentImageIndex is exactly 201. Until then the frame is dropped.
                        if (currentImageIndex == 201) {
                            goToPhotoFinishView();
                            cameraTimerEnabled = false;
                            noOperationOnPreview = true;
                            stopRecording = false;
                            AthResultReceived = false;

                            setNewSessionButton(1);
                            progressBar.setProgress(0);          // reset progress bar
                            progressBar.setVisibility(View.INVISIBLE);
                            currentImageIndex = 0;

                            setLeftImageVisible(true);
                            setRightImageVisible(true);
                            showNextImages();
                            // The maximum is two below the frame count, so the seek bar never runs
                            // past the stored images.
                            setSeekBarMax(ImagesTakenCnt - 2);
                            setSeekBarListener();
                            setSeekBarVisible(true);
                            enablePhFinishButtons();
                        }

                    } else {    // add one frame to the buffer
                        long curr_time = System.currentTimeMillis();
                        FrameTimes[ImagesTakenCnt] = curr_time - cameraInterruptTime;
                        // The millisecond time is divided as a long before Math.round, so 1234 ms
                        // becomes 123 and shows in hundredths of a second.
                        changeResultText(integerTimeToString(Math.round(FrameTimes[ImagesTakenCnt]/10)));
                        pics_bytes.add(data);   // add photo frame
                        ImagesTakenCnt++;
                        progressBar.setProgress(ImagesTakenCnt);
                    }
                }  // else - buffer isn't full - just add frame to buffer

                return;
            }

            // Here frames are decoded for timing rather than stored.
            if (cameraTimerIntMode) {    //  timer interrupt mode: decode the frame
                rgb_decode_thread = new RGBDecodeThread(data, previewWidth, previewHeight);
            }
            else if (cameraBufferMode) {   // one-shot buffer mode
                if (stopRecording) {   // user pressed button
                    // The result is taken from the timer text at the moment the stop was seen,
                    // before any state is cleared.
                    receivedResult = athleticTimer.getText().toString();

                    cameraTimerEnabled = false;
                    noOperationOnPreview = true;
                    cameraBufferMode = false;
                    AthleticMode = true;
                    stopRecording = false;
                    currentImageIndex = 0;

                    setNewSessionButton(1);

                    // Activity type 3 with a mic trigger (source 0) goes to the mic pointer view
                    // instead of the photo-finish view.
                    if(currentSelectedActivity.getActivityType() == 3 && photoFinishTriggerSource == 0) {
                        setMicPointerView();
                        return;
                    }

                    goToPhotoFinishView();

                    setLeftImageVisible(true);
                    setRightImageVisible(true);
                    showNextImages();
                    setSeekBarMax(ImagesTakenCnt - 2);
                    setSeekBarListener();
                    setSeekBarVisible(true);
                    enablePhFinishButtons();
                    setDistanceSettingVisible(true);
                    return;
                }

                long curr_time = System.currentTimeMillis();

                // The condition ImagesTakenCnt == 2 matches only one frame count, because
                // ImagesTakenCnt is incremented right after.
                if (PIC_BUFF_ADVANCE - 1 == ImagesTakenCnt) {   // buffer is ready
                    // shift buffer
                    for (int i = 0; i < PIC_BUFF_ADVANCE-1; ++i) {
                        pics_bytes.set(i, pics_bytes.get(i+1));
                        FrameTimes[i] = FrameTimes[i+1];
                    }
                    // adding new data
                    pics_bytes.set(PIC_BUFF_ADVANCE-1, data);
                    FrameTimes[PIC_BUFF_ADVANCE-1] = curr_time - cameraInterruptTime;

                    ImagesTakenCnt++;
                    setNewSessionButton(2);          // 2d State  -  Click on New Session Stops Buffering
                    changeResultText(integerTimeToString(Math.round(FrameTimes[PIC_BUFF_ADVANCE -1]/10)));
                    return;
                }
                else
                {   // buffer isn't full
                    // Up to 200 frames are appended. Beyond that the list behaves as a 200-slot
                    // window holding the newest frames, and ImagesTakenCnt stays at 200.
                    if (ImagesTakenCnt < 200) {  // first N elements
                        FrameTimes[ImagesTakenCnt] = curr_time - cameraInterruptTime;
                        changeResultText(integerTimeToString(Math.round(FrameTimes[ImagesTakenCnt]/10)));
                        pics_bytes.add(data);   // add photo frame
                        ImagesTakenCnt++;
                    }
                    else
                    {   // buffer overflow
                        // The window shifts one step left, so index 199 always holds the newest
                        // frame and its time.
                        for (int i = 0; i < 199; ++i) {
                            pics_bytes.set(i, pics_bytes.get(i+1));
                            FrameTimes[i] = FrameTimes[i+1];
                        }
                        pics_bytes.set(199, data);
                        FrameTimes[199] = curr_time - cameraInterruptTime;
                        changeResultText(integerTimeToString(Math.round(FrameTimes[199]/10)));
                        return;
                    }
                }
            }
            else {   // continuous buffer mode
                long curr_time = System.currentTimeMillis();
                // Until PIC_BUFF_ADVANCE frames have arrived, frames are only appended. After that
                // the buffer slides by one each frame.
                if (image_refresh_cnt >= PIC_BUFF_ADVANCE) {   // buffer is full

                    for (int i = 0; i < PIC_BUFF_ADVANCE-1; ++i) {      // shift buffer
                        pics_bytes.set(i, pics_bytes.get(i+1));
                        FrameTimes[i] = FrameTimes[i+1];
                    }
                    // adding new data
                    pics_bytes.set(PIC_BUFF_ADVANCE-1, data);

                    // While the timer runs, the stored value is elapsed session time. Otherwise it
                    // is the gap in milliseconds since the previous frame.
                    if (cameraTimerEnabled) {      // if timer is running
                        FrameTimes[PIC_BUFF_ADVANCE-1] = curr_time - cameraInterruptTime;
                        changeResultText(integerTimeToString(Math.round(FrameTimes[PIC_BUFF_ADVANCE-1]/10)));
                    }
                    else FrameTimes[PIC_BUFF_ADVANCE-1] = curr_time - currentFrameTime;

                    currentFrameTime = curr_time;
                }
                else  pics_bytes.add(data);
                image_refresh_cnt++;
            } // else - continuous buffer mode

        } catch (Exception e) {
            // Any failure while handling a frame releases the camera, so no further frames are
            // processed.
            mPreview.releaseCamera();
        }
    }  // onPreviewFrame


    /**
     * Sums brightness over the square of half-size r around (x,y) in the rotated bitmap. It
     * returns true when that sum falls below 90% of the previous call's sum.
     */
    private boolean isBitmapInterruptedByLightSource(int x, int y, int r) {
        double avg_bright = 0;
        boolean brightness_changed = false;
        int left_limit, right_limit;
        int up_limit, down_limit;

        // getting coordinates of subarray which we must check for brightness changes
        left_limit = x - r;   if (left_limit < 0) left_limit = 0;
        // X is bounded by previewHeight and Y by previewWidth because the bitmap is rotated, so
        // its axes are swapped relative to the preview size.
        right_limit = x + r;  if (right_limit > previewHeight) right_limit = previewHeight;
        up_limit = y - r;   if (up_limit < 0)  up_limit = 0;
        down_limit = y + r;  if (down_limit > previewWidth)  down_limit = previewWidth;

        for(int i = left_limit; i < right_limit; ++i) {
            for (int j = up_limit; j < down_limit; ++j) {
                // each pixel contains 3 bytes of RGB color, we can mix them to get brightness in black&white image
                avg_bright += (bitmap_rotated.getPixel(i,j) & 0xff) + ((bitmap_rotated.getPixel(i,j) & 0xff00) >> 8) + ((bitmap_rotated.getPixel(i,j) & 0xff0000) >> 16);
            }
        }
        if (avg_bright < averageFrameBrightness*0.9) brightness_changed = true;
        // The current sum becomes the baseline for the next call, so the first call compares
        // against the value left from before.
        averageFrameBrightness = avg_bright;
        return brightness_changed;
    }


    // finds bright points: their coordinates go to argb8888_2,
    // center, radius and point count go to lightCoordsAndSize
    private boolean getLightSourceCoords() {
        double avg_bright = 0;
        double brightnessThr = 0;
        int bright_pix_cnt = 0;

        int maxX = 0;  // Edge  maximum and minimum coordinates,  dot in the center
        int maxY = 0;
        int minX = previewHeight;
        int minY = previewWidth;

        for(int i = 0; i < previewHeight; ++i) {
            for(int j = 0; j < previewWidth; ++j) {
                // each pixel contains 3 bytes of RGB color, we can mix them to get brightness in black&white image
                int current_pixel = bitmap_rotated.getPixel(i,j);
                avg_bright += (current_pixel & 0xff) + ((current_pixel & 0xff00) >> 8) + ((current_pixel & 0xff0000) >> 16);
            }
        }
        // The threshold is twice the mean per-pixel sum of R+G+B.
        brightnessThr =  2 *(avg_bright / previewHeight/previewWidth);

        // Border pixels are skipped, so all four neighbours exist. A point counts only if it and
        // all four neighbours are above the threshold, which rejects isolated bright pixels.
        for(int i = 1; i < previewHeight-1; ++i) {
            for(int j = 1; j < previewWidth-1; ++j) {
                int current_pixel = bitmap_rotated.getPixel(i,j);
                int current_pixel_bright = (current_pixel & 0xff) + ((current_pixel & 0xff00) >> 8) + ((current_pixel & 0xff0000) >> 16);

                int left_pixel_bright   = (bitmap_rotated.getPixel(i-1,j) & 0xff) + ((bitmap_rotated.getPixel(i-1,j) & 0xff00) >> 8) + ((bitmap_rotated.getPixel(i-1,j) & 0xff0000) >> 16);
                int right_pixel_bright  = (bitmap_rotated.getPixel(i+1,j) & 0xff) + ((bitmap_rotated.getPixel(i+1,j) & 0xff00) >> 8) + ((bitmap_rotated.getPixel(i+1,j) & 0xff0000) >> 16);
                int up_pixel_bright     = (bitmap_rotated.getPixel(i,j-1) & 0xff) + ((bitmap_rotated.getPixel(i,j-1) & 0xff00) >> 8) + ((bitmap_rotated.getPixel(i,j-1) & 0xff0000) >> 16);
                int down_pixel_bright   = (bitmap_rotated.getPixel(i,j+1) & 0xff) + ((bitmap_rotated.getPixel(i,j+1) & 0xff00) >> 8) + ((bitmap_rotated.getPixel(i,j+1) & 0xff0000) >> 16);

                if (current_pixel_bright > brightnessThr && left_pixel_bright > brightnessThr &&
                        right_pixel_bright > brightnessThr && up_pixel_bright > brightnessThr && down_pixel_bright > brightnessThr) {

                    argb8888_2[bright_pix_cnt] = i;          // <== coordinates of generated point
                    argb8888_2[bright_pix_cnt+1] = j;

                    if (i > maxX) maxX = i;
                    if (i < minX) minX = i;
                    if (j > maxY) maxY = j;
                    if (j < minY) minY = j;

                    // bright_pix_cnt counts ints, two per point. It stops growing near the array
                    // end, so later points overwrite the last pair.
                    if (bright_pix_cnt < previewHeight*previewWidth - 2) bright_pix_cnt += 2;
                }   // if there is a blob with brightness over average
            }
        }

        // If no point is found, min and max keep their initial values, and the centre becomes the
        // middle of the frame.
        lightCoordsAndSize[0] = (maxX + minX) / 2;
        lightCoordsAndSize[1] = (maxY + minY) / 2;
        // The radius of a disc with the same area as the point count. For example 100 ints gives
        // 50 points, and sqrt(50/π) is about 4.
        lightCoordsAndSize[2] = (int)Math.round(Math.sqrt((bright_pix_cnt/2.0)/Math.PI));    // circle radius
        lightCoordsAndSize[3] = bright_pix_cnt;    // valuable points quantity

        // Fewer than 30 ints means fewer than 15 qualifying points, which counts as no light
        // source.
        if(bright_pix_cnt < 30) return false;    // failed to obtain image with a trace of starting point
        else return true;
    }


    // draws a circle around the found light source and its bright points on the bitmap, then shows it
    private void showLightSourceFrame(int x, int y, int r, int points_num) {
        canvas = new Canvas();
        canvas.setBitmap(bitmap_rotated);  // you need a bitmap to do stuff
        paint = new Paint();
        paint.setTextSize(20);
        paint.setColor(Color.RED);
        canvas.drawText("0 ms", previewHeight/2, previewWidth-5, paint);

        canvas.drawCircle(x, y, r, paint);

        paint.setColor(Color.GREEN);  // Specifies the color GREEN
        // points_num is the int count from lightCoordsAndSize[3], so it is two per point and must
        // be even.
        float[] points = new float[points_num];
        for(int i = 0; i < points_num; i=i+2) {
            points[i] = (float) argb8888_2[i];
            points[i+1] = (float) argb8888_2[i+1];
        }
        canvas.drawPoints(points, paint);

        canvas.drawText("" + Integer.toString(2) + ".", 5, previewWidth-5, paint);
        setLeftImage(bitmap_rotated);
    }

    /**
     * Converts an NV21 preview frame, a full Y plane followed by interleaved V,U pairs, into
     * packed ARGB ints written to rgba. rgba must hold at least width*height entries, and yuv420sp
     * at least width*height*3/2 bytes.
     */
    private static void decodeYUV420SP(int[] rgba, byte[] yuv420sp, int width, int height, int alpha)  {
        // alpha param  -  transparency level : 0..255 (0 - fully transparent)

        final int frameSize = width * height;
        int yp = 0;

        for (int j = 0; j < height; j++) {
            // Each chroma row serves two image rows, so rows j and j+1 share the row that starts
            // at frameSize + (j/2)*width.
            int uvp = frameSize + (j >> 1) * width;  // uv index
            int u = 0;
            int v = 0;


            for (int i = 0; i < width; i++, yp++) {
                // Y is shifted down by 16, the video-range black level, and negatives are clamped
                // so black never goes below zero.
                int y = (0xff & ((int) yuv420sp[yp])) - 16;
                if (y < 0) y = 0;
                // One V,U pair covers two horizontal pixels, so it is read only on even columns
                // and reused on the odd column. V comes first, as NV21 orders it.
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }
                // The colour coefficients are fixed-point, scaled by 1024 (1192 is about
                // 1.164*1024), which keeps the loop free of floating point.
                int y1192 = 1192 * y;

                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                // clipping
                if (r < 0) r = 0;
                else if (r > 262143) r = 262143;
                if (g < 0) g = 0;
                else if (g > 262143) g = 262143;
                if (b < 0) b = 0;
                else if (b > 262143) b = 262143;

                // Each shift drops the 10 fraction bits and moves the channel into place. r<<6
                // puts bits 17..10 at 23..16, g>>2 puts them at 15..8, and b>>10 puts them at
                // 7..0.
                rgba[yp] = (alpha & 0xff) << 24 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }


    private static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Passing true applies filtering when resampling the rotated image.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    private void resetCurrentPhotofinishSession() {
        for (int i = 0; i < globalRunnersList.size(); i++) {
            globalRunnersList.get(i).setTime("");
        }
        sortedNamesString = "";
        sortedTimesString = "";
        changeSortedText(sortedNamesString, sortedTimesString);

        currentImageIndex = 0;
        showNextImages();
        changeNameResultText("");

        // DUMMY_INT marks a point or offset as not yet selected.
        referenceOffset[0] = DUMMY_INT;
        referenceOffset[1] = DUMMY_INT;
        selectedPoints[0] = DUMMY_INT;
        selectedPoints[1] = DUMMY_INT;
        selectedPoints1[0] = DUMMY_INT;
        selectedPoints1[1] = DUMMY_INT;
        SeekBarModeImage = true;
        lastPicPointSelected = 0;
        ignoreSeekBar = false;

        // Activity type 3 treats the reference as already set and only offers selection. The other
        // types require a reference to be saved first.
        if (currentSelectedActivity.getActivityType() != 3)  {
            timeReferenceSet = false;
            setReferenceButtonText("SAVE REFERENCE");
            timeReferenceIndex = DUMMY_INT;
            changeNameResultText(receivedResult);
        }
        else  {
            timeReferenceSet = true;
            setReferenceButtonText("SELECT");
            timeReferenceIndex = DUMMY_INT;
        }
        DBAresetTimesForAllNames();
        disableTimesEditing = false;

    }


}// End of Class
