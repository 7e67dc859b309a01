/*
 * Runs one recording session on top of a camera taken from RecordDialogFragment.getCamera in
 * onResume and released in onPause, with CameraPreview showing its picture. A tap starts
 * MediaRecorder and schedules handler ticks every TICK_MS; each tick moves the progress bar, and
 * the hundredth tick ends the recording as a second tap would. Finishing, cancelling and pausing
 * all go through stopRecorder, which clears mIsRecording so that pending ticks do nothing. Only a
 * finished recording sets RESULT_OK, after its thumbnail is written.
 */
package com.fenvero.acrophone.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.util.MessageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a short video with the back camera. The caller may name the target through the extras
 * "vedio_path" (a directory) and "vedio_name" (a file name without extension); without them the
 * video goes to MessageUtil.getSendVedioPath(). On success the activity returns RESULT_OK with the
 * full file path under "vedio_path", and a JPEG thumbnail is left at that path plus ".jpeg".
 */
public class RecordFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "RecordFragment";
    public static final String VEDIO_PATH = "vedio_path";
    public static final String VEDIO_NAME = "vedio_name";

    /**
     * Ticks are honoured only while mIsRecording is true, so a message that is still queued after
     * a stop is ignored.
     */
    private static final int UPDATE_PROGRESS_MSG_CODE = 1001;
    /**
     * Same limit as RecordDialogFragment: 100 ticks of 65 ms, about 6.5 seconds.
     */
    private static final int MAX_COUNT = 100;
    private static final int TICK_MS = 65;

    private FrameLayout mPreviewLayout;
    private TextView mRecordBtn;
    private TextView mTimeTv;
    private ProgressBar mProgressBar;

    /**
     * Null when no camera could be had in the last onResume; startRecord then refuses to record.
     */
    private Camera mCamera;
    private CameraPreview mPreview;
    private MediaRecorder mRecorder;
    private boolean mIsRecording;
    private int mCount;
    /**
     * Chosen once per view, so a second recording overwrites the same file.
     */
    private String mFilePath;

    /**
     * The default constructor binds the handler to the looper of the thread that creates the
     * fragment, so ticks run on the same thread as the clicks and views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_PROGRESS_MSG_CODE && mIsRecording) {
                mCount++;
                mProgressBar.setProgress(mCount);
                // Integer division truncates: tick 46 gives 46 * 65 = 2990 ms, shown as 2 seconds,
                // and tick 100 gives 6500 ms, shown as 6.
                mTimeTv.setText(getString(R.string.screens_record_seconds, mCount * TICK_MS / 1000));
                // At MAX_COUNT no further tick is queued and the recording ends without a tap.
                if (mCount >= MAX_COUNT) {
                    finishRecord();
                } else {
                    sendEmptyMessageDelayed(UPDATE_PROGRESS_MSG_CODE, TICK_MS);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screens_record, container, false);
        mPreviewLayout = (FrameLayout) view.findViewById(R.id.fl_record_preview);
        mRecordBtn = (TextView) view.findViewById(R.id.tv_record_start);
        mTimeTv = (TextView) view.findViewById(R.id.tv_record_time);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_record);
        // One tick is one step of the bar, so it is full exactly when the limit is reached.
        mProgressBar.setMax(MAX_COUNT);
        mRecordBtn.setOnClickListener(this);
        view.findViewById(R.id.tv_record_cancel).setOnClickListener(this);
        // The preview gets its camera only later, in onResume.
        mPreview = new CameraPreview(getActivity());
        mPreviewLayout.addView(mPreview);
        mFilePath = buildFilePath();
        return view;
    }

    /**
     * Directory and name from the caller when both are given, otherwise the default send path.
     */
    private String buildFilePath() {
        Bundle extras = getActivity().getIntent().getExtras();
        String dir = extras == null ? null : extras.getString(VEDIO_PATH);
        String name = extras == null ? null : extras.getString(VEDIO_NAME);
        // Both extras must be non-empty; for example dir "clips" and name "a" give "clips/a.mp4",
        // while a lone directory falls back to the default path.
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name)) {
            return dir + "/" + name + ".mp4";
        }
        return MessageUtil.getSendVedioPath();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new camera is taken on every resume because onPause releases it.
        mCamera = RecordDialogFragment.getCamera();
        if (mCamera == null) {
            Toast.makeText(getActivity(), R.string.screens_record_no_camera, Toast.LENGTH_SHORT).show();
        }
        mPreview.setCamera(mCamera);
    }

    /**
     * Leaving the screen while recording discards the unfinished video, and the camera is given
     * back to the system.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mIsRecording) {
            stopRecorder();
            new File(mFilePath).delete();
            // The views return to idle because the same fragment may be resumed later.
            resetViews();
        }
        // Runs after stopRecorder, which has locked the camera again, so the recorder no longer
        // uses it.
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record_start:
                if (mIsRecording) {
                    finishRecord();
                } else {
                    startRecord();
                }
                break;
            case R.id.tv_record_cancel:
                if (mIsRecording) {
                    stopRecorder();
                    new File(mFilePath).delete();
                }
                // Cancel reports RESULT_CANCELED whether or not anything was recorded.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
        }
    }

    private void startRecord() {
        if (mCamera == null) {
            Toast.makeText(getActivity(), R.string.screens_record_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(mFilePath);
        // The caller's directory may not exist yet; the recorder writes into it directly.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            initRecorder(file);
        } catch (IllegalStateException | IOException e) {
            Log.e(TAG, "start recording failed", e);
            // A recorder that failed while being set up is thrown away, so the next tap builds a
            // new one.
            releaseRecorder();
            Toast.makeText(getActivity(), R.string.screens_record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The state changes only after start succeeded, so a failed start leaves the screen idle.
        mIsRecording = true;
        mCount = 0;
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.VISIBLE);
        mRecordBtn.setText(R.string.screens_record_stop);
        mTimeTv.setText(getString(R.string.screens_record_seconds, 0));
        // Progress is counted by handler ticks, not by the recorder's own clock.
        mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS_MSG_CODE, TICK_MS);
    }

    /**
     * Same settings as RecordDialogFragment. The camera is unlocked first so that the recorder may
     * use it while the preview keeps running.
     */
    private void initRecorder(File file) throws IllegalStateException, IOException {
        // The camera must be unlocked before MediaRecorder.setCamera can take it.
        mCamera.unlock();
        mRecorder = new MediaRecorder();
        mRecorder.setCamera(mCamera);
        mRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
        // MediaRecorder requires this order: sources before the output format, encoders and size
        // after it, and prepare after the output file.
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 320 x 240 at 921600 bits per second, i.e. 900 kbit/s; the orientation hint of 90 matches
        // the preview's display orientation of 90.
        mRecorder.setVideoSize(320, 240);
        mRecorder.setVideoEncodingBitRate(921600);
        mRecorder.setOrientationHint(90);
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
        mRecorder.setOutputFile(file.getAbsolutePath());
        mRecorder.prepare();
        mRecorder.start();
    }

    /**
     * Stops the recording, leaves the thumbnail beside the video and returns the path.
     */
    private void finishRecord() {
        // Reached from a second tap or from the handler at the limit; both paths stop the ticks
        // first.
        boolean stopped = stopRecorder();
        if (!stopped) {
            // MediaRecorder.stop fails when nothing usable was recorded, e.g. after a very short
            // press; the broken file is removed.
            new File(mFilePath).delete();
            resetViews();
            Toast.makeText(getActivity(), R.string.screens_record_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        // The thumbnail is written before the result is set, so the caller finds the video and its
        // picture together.
        produceVideoThumbnail(mFilePath);
        Intent data = new Intent();
        data.putExtra(VEDIO_PATH, mFilePath);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * Returns false when the recorder could not finish the file.
     */
    private boolean stopRecorder() {
        // Cleared before stopping, so a tick that is already queued cannot call finishRecord a
        // second time.
        mIsRecording = false;
        mHandler.removeMessages(UPDATE_PROGRESS_MSG_CODE);
        boolean stopped = true;
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stop recording failed", e);
                stopped = false;
            }
            // The recorder is released whether stop succeeded or not.
            releaseRecorder();
        }
        if (mCamera != null) {
            try {
                // Locking hands the camera back to this code for the preview; a failure is only
                // logged and does not change the result.
                mCamera.lock();
            } catch (RuntimeException e) {
                Log.e(TAG, "camera lock failed", e);
            }
        }
        return stopped;
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            // The recorder is reset before release, and the field is nulled so that stopRecorder
            // skips it next time.
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The preview drops the camera before release, so later surface callbacks do not touch
            // a released camera.
            mPreview.setCamera(null);
            mCamera.release();
            mCamera = null;
        }
    }

    private void resetViews() {
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.INVISIBLE);
        mRecordBtn.setText(R.string.screens_record_start);
        mTimeTv.setText("");
    }

    /**
     * The first frame of the video becomes the thumbnail at path + ".jpeg", as the chat and the
     * report screens expect.
     */
    private void produceVideoThumbnail(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(filePath);
            // Time 0 microseconds asks for the frame nearest the start of the video.
            bitmap = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            Log.e(TAG, "read video frame failed", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e(TAG, "release retriever failed", e);
            }
        }
        // Without a frame no JPEG is written, yet finishRecord still returns RESULT_OK with the
        // video.
        if (bitmap == null) {
            Log.e(TAG, "no frame for thumbnail: " + filePath);
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath + ".jpeg");
            // JPEG quality 40 of 100 keeps the thumbnail small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "save thumbnail failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "save thumbnail failed", e);
                }
            }
        }
    }
}
