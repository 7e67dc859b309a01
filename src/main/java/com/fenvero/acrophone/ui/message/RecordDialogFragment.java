/*
 * Shows a bottom-anchored dialog with a camera preview that records a short video when its label
 * is tapped. startRecord sets up MediaRecorder through initRecorder, widens the progress bar to
 * the preview's width and starts a Timer. Each 65 ms tick increments mCount and posts it to
 * mHandler, which shrinks the bar, and the hundredth tick calls finishRecord, about 6.5 seconds
 * in. The timer thread, the click handler and onDismiss all use mTimer as the recording flag, and
 * onDismiss stops any recording before releasing the camera.
 */
package com.fenvero.acrophone.ui.message;

import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.util.MessageUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordDialogFragment extends DialogFragment {

	private static final int UPDATE_PROGRESS_MSG_CODE = 1001;
	private static final String COUNT_EXTRA = "count";

	private LinearLayout mProgressLayout;
	/**
	 * Width the bar starts at, read from the preview when each recording begins.
	 */
	private int mParentWidth;

	private Timer mTimer;
	/**
	 * Ticks since recording started, from 0 to 100; the timer thread writes it.
	 */
	private int mCount = 0;
	private Handler mHandler;

	private Camera mCamera;
	private CameraPreview mPreview;
	private MediaRecorder mRecorder;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.NewAppTheme);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_record, null);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UPDATE_PROGRESS_MSG_CODE) {
					int count = msg.getData().getInt(COUNT_EXTRA);
					// Bar width shrinks linearly with ticks. Count 25 with a 400-pixel parent
					// gives (75/100)*400 = 300, and count 100 gives 0, after which the bar is
					// hidden.
					int width = (int)(((100 - count) / 100.0) * mParentWidth);
					ViewGroup.LayoutParams lp = mProgressLayout.getLayoutParams();
					lp.width = width;
					mProgressLayout.setLayoutParams(lp);
					if (count == 100) {
						mProgressLayout.setVisibility(View.GONE);
					}
				}
			}
		};

		builder.setView(v);

		// This may be null when opening fails; initRecorder then skips setCamera.
		mCamera = getCamera();
		mPreview = new CameraPreview(getActivity());
		mPreview.setCamera(mCamera);

        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.layout_preview);
		linearLayout.addView(mPreview);


		TextView pressTv = (TextView) v.findViewById(R.id.tv_press_record);

		mProgressLayout = (LinearLayout) v.findViewById(R.id.progress_record);
		mProgressLayout.setVisibility(View.GONE);

		pressTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					startRecord();
				} catch (IllegalStateException | IOException e) {
					e.printStackTrace();
				}
			}
		});


		AlertDialog dialog = builder.create();
		// Touching outside dismisses the dialog, and onDismiss then ends any recording.
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);

		mPreview.getWidth();

		return dialog;
	}

	/**
	 * Taps while a timer exists are ignored, so only one recording runs at a time. The recorder
	 * starts before the timer. If it fails, the exception propagates and no timer is created, so a
	 * later tap can try again.
	 */
	private void startRecord() throws IllegalStateException, IOException {
		if (mTimer != null) return;
		mCount = 0;
		startMediaRecord();
		mParentWidth = mPreview.getWidth();
		ViewGroup.LayoutParams lp = mProgressLayout.getLayoutParams();
		lp.width = mParentWidth;
		mProgressLayout.setLayoutParams(lp);
		mProgressLayout.setVisibility(View.VISIBLE);
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mCount++;
				Message msg = new Message();
				msg.what = UPDATE_PROGRESS_MSG_CODE;
				Bundle bundle = new Bundle();
				bundle.putInt(COUNT_EXTRA, mCount);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				// On the hundredth tick the timer thread itself stops the recording.
				if (mCount == 100) finishRecord();

			}
		}, 0, 65);

	}

	private void startMediaRecord() throws IllegalStateException, IOException {
		initRecorder();
	}

	/**
	 * Synchronized because both the timer thread and onDismiss call it. Clearing mTimer makes a
	 * second call return at once. stop may throw, and the finally still releases the recorder.
	 */
	private synchronized void finishRecord() {
		if (mTimer == null) return;
		mTimer.cancel();
		mTimer = null;

		try {
			mRecorder.stop();
		} finally {
			releaseRecorder();
		}

	}

	/**
	 * Calls follow MediaRecorder's required order: sources, then output format, then encoders,
	 * size and output file, then prepare and start. On failure the recorder is released before the
	 * exception is rethrown.
	 */
	private void initRecorder() throws IllegalStateException, IOException {

		String filePath = MessageUtil.getSendVedioPath();

		File f = new File(filePath);
		// Creates missing parent folders so the output file can be opened.
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		mRecorder = new MediaRecorder();
		mRecorder.reset();
		if (mCamera != null) mRecorder.setCamera(mCamera);
		mRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
		mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// 320x240 video at 921600 bits per second (900 kbit/s); the 90-degree hint asks players to
		// rotate the clip.
		mRecorder.setVideoSize(320, 240);
		mRecorder.setVideoEncodingBitRate(921600);
		mRecorder.setOrientationHint(90);
		mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);

		mRecorder.setOutputFile(f.getAbsolutePath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IllegalStateException | IOException e) {
			releaseRecorder();
			throw e;
		}
	}

	/**
	 * reset precedes release, and the field is nulled once the recorder is released.
	 */
	private void releaseRecorder() {
		mRecorder.reset();
		mRecorder.release();
		mRecorder = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// A running recording is stopped and its recorder released before the camera is released.
		try {
			finishRecord();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if(mCamera != null){
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Opens the default camera; any failure is logged and null returned instead of thrown.
	 */
	public static Camera getCamera() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
			Log.d("MicroVedio", "create camera fail");
		}
		return c;
	}

}
