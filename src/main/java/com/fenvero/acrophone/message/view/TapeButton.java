/*
 * A press-and-hold button that records mono AMR-NB audio from the microphone while held, with a
 * dialog that shows the input level. On release the file either goes to OnFinishTapeListener
 * together with its length in whole seconds, or is deleted when the recording is too short or was
 * cancelled. Dragging upward while held arms cancel, and ACTION_CANCEL always discards the
 * recording. A background thread polls the recorder's amplitude every 200 ms and posts a level
 * from 0 to 6 to a Handler, which swaps the dialog image. Dismissing the dialog also calls
 * stopRecording, so that method has to cope with running twice.
 */
package com.fenvero.acrophone.message.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.voice.util.VoiceConstant;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi")
public class TapeButton extends Button {
	private long startTime;
	/**
	 * Recordings shorter than this many milliseconds are deleted in finishRecord and not passed to
	 * the listener.
	 */
	private static final int MIN_TAPE_INTERVAL = 2000;
	private static final int MAX_TAPE_INTERVAL = 60000;
	/**
	 * Upward distance in pixels a drag must exceed to arm cancel.
	 */
	private static final int CANCEL_DIS = 200;

	private MediaRecorder mediaRecorder;
	private Dialog tapeIndicator;
	private ImageView imageView;
	private String mAudioFilePath;
	private OnFinishTapeListener onFinishTapeListener;
	private boolean isCancel = false;
	private ObtainDecibelThread thread;
	private Handler volumeHandler;

	/**
	 * Any dismissal of the indicator stops recording; a second stopRecording call finds thread and
	 * recorder already null and does nothing.
	 */
	private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			stopRecording();
		}
	};

	public TapeButton(Context context) {
		super(context);
		init();
	}

	public TapeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TapeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void setSavePath(String path) {
		mAudioFilePath = path;
	}

	public void setOnFinishTapeListener(OnFinishTapeListener listener) {
		onFinishTapeListener = listener;
	}

	private void init() {
		// The no-argument Handler binds to the looper of the thread that builds the view, so level
		// messages from the decibel thread are handled on that thread.
		volumeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Level updates are dropped while cancel is armed so the cancel icon set in
				// ACTION_MOVE stays visible.
				if (isCancel) {
					return;
				}
				imageView.setImageResource(res[msg.what]);
			}
		};
		// A path is set here so the null check in onTouchEvent passes; startRecording replaces it
		// with a fresh path for each recording.
		String saveDir = VoiceConstant.AUDIO_DIR + "/" + ConnectionUtils.loginName + "/send";
		File saveDirFile = new File(saveDir);
		if (!saveDirFile.exists()) {
			saveDirFile.mkdirs();
		}
		String savePath = saveDir + "/" + System.currentTimeMillis() + ".amr";
		setSavePath(savePath);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no save path the button consumes no touch events.
		if (mAudioFilePath == null) {
			return false;
		}
		int action = event.getAction();
		float startY = 0;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			setText(getContext().getString(R.string.btn_voice_send_label_press));
			setBackgroundResource(R.drawable.chat_voice_bg_press);
			initDialogAndStartRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY - event.getY() > CANCEL_DIS) {
				isCancel = true;
				imageView.setImageResource(R.drawable.ic_chat_voice_cancel);
				setText(getContext().getString(R.string.btn_voice_send_lable_cancel));
			} else {
				isCancel = false;
				setText(getContext().getString(R.string.btn_voice_send_label_press));
			}
			break;
		case MotionEvent.ACTION_UP:
			setText(getContext().getString(R.string.btn_voice_send_lable));
			setBackgroundResource(R.drawable.chat_voice_bg);
			// A release with cancel armed discards the file, and otherwise finishRecord checks the
			// length; isCancel is reset afterwards so the next press starts unarmed.
			if (isCancel) {
				cancelRecord();
			} else {
				finishRecord();
			}
			isCancel = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL arrives when the gesture is taken away, for example by a parent view,
			// and the recording is always discarded.
			cancelRecord();
			Toast.makeText(getContext(), "cancel", Toast.LENGTH_LONG).show();
			break;
		}
		return true;
	}

	private void initDialogAndStartRecord() {
		// The start time is taken before the recorder is set up, so the measured length includes
		// setup time.
		startTime = System.currentTimeMillis();
		tapeIndicator = new Dialog(getContext(),
				R.style.like_toast_dialog_style);
		imageView = new ImageView(getContext());
		imageView.setImageResource(R.drawable.ic_chat_voice_1);
		tapeIndicator.setContentView(imageView, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		tapeIndicator.setOnDismissListener(onDismiss);
		WindowManager.LayoutParams lp = tapeIndicator.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		startRecording();
		tapeIndicator.show();
	}

	private void finishRecord() {
		// The recorder is stopped before dismiss so the file is complete; the dismiss listener
		// then calls stopRecording again and finds nothing left to stop.
		stopRecording();
		tapeIndicator.dismiss();
		// For example, a release after 5700 ms passes 5700 / 1000 = 5 seconds to the listener,
		// while a release after 1500 ms is under 2000, so the file is deleted.
		long intervalTime = System.currentTimeMillis() - startTime;
		if (intervalTime < MIN_TAPE_INTERVAL) {
			Toast.makeText(getContext(),
					getContext().getString(R.string.btn_voice_send_message_time),
					Toast.LENGTH_SHORT).show();
			File file = new File(mAudioFilePath);
			file.delete();
			return;
		} else {
			if (onFinishTapeListener != null) {
				onFinishTapeListener.onFinishTape(mAudioFilePath,
						(int) (intervalTime / 1000));
			}
		}
	}

	private void cancelRecord() {
		stopRecording();
		tapeIndicator.dismiss();

		Toast.makeText(getContext(), getContext().getString(R.string.btn_voice_send_message_cancel),
				Toast.LENGTH_SHORT).show();
		// delete file
		File file = new File(mAudioFilePath);
		file.delete();
	}

	private void startRecording() {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setAudioChannels(1);
		// Mono audio at 4000 bit/s; the output format must be set before the encoder, and both
		// before prepare.
		mediaRecorder.setAudioEncodingBitRate(4000);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		String saveDir = VoiceConstant.AUDIO_DIR + "/" + ConnectionUtils.loginName + "/send";
		File saveDirFile = new File(saveDir);
		if (!saveDirFile.exists()) {
			saveDirFile.mkdirs();
		}
		// Each recording gets its own millisecond-timestamp file name, and mAudioFilePath is
		// updated so a later delete or callback refers to this file.
		String savePath = saveDir + "/" + System.currentTimeMillis() + ".amr";
		setSavePath(savePath);
		mediaRecorder.setOutputFile(mAudioFilePath);
		try {
			mediaRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			mediaRecorder.release();
			mediaRecorder = null;
			return;
		}
		mediaRecorder.start();
		thread = new ObtainDecibelThread();
		thread.start();
	}

	private void stopRecording() {
		if (thread != null) {
			thread.exit();
			thread = null;
		}
		if (mediaRecorder != null) {
			try {
				// stop throws a RuntimeException when no valid audio was captured, as on a very
				// short press; it is caught so release still runs.
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	public interface OnFinishTapeListener {
		public void onFinishTape(String path, int seconds);
	}

	/**
	 * Seven indicator images, indexed by the level 0 to 6 that the decibel thread posts.
	 */
	private static int[] res = { R.drawable.ic_chat_voice_1,
			R.drawable.ic_chat_voice_2, R.drawable.ic_chat_voice_3,
			R.drawable.ic_chat_voice_4, R.drawable.ic_chat_voice_5,
			R.drawable.ic_chat_voice_6, R.drawable.ic_chat_voice_7 };

	private class ObtainDecibelThread extends Thread {

		/**
		 * Volatile so that exit, called from the UI thread, is seen by the polling loop.
		 */
		private volatile boolean running = true;

		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Copied to a local because the UI thread may null the field between the check and
				// the call; if the recorder has already been released, getMaxAmplitude throws
				// IllegalStateException, which also ends the loop.
				MediaRecorder recorder = mediaRecorder;
				if (recorder == null || !running) {
					break;
				}
				int x;
				try {
					x = recorder.getMaxAmplitude();
				} catch (IllegalStateException e) {
					break;
				}
				if (x != 0) {
					// A reading of 0 is skipped because its logarithm is negative infinity. For
					// example, x = 100 gives 20, which is level 1; x = 1000 gives 30, level 3; and
					// x = 32767 gives about 45, level 6.
					int f = (int) (10 * Math.log(x) / Math.log(10));
					if (f < 20) {
						volumeHandler.sendEmptyMessage(0);
					} else if (20 <= f && f < 24) {
						volumeHandler.sendEmptyMessage(1);
					} else if (24 <= f && f < 28) {
						volumeHandler.sendEmptyMessage(2);
					} else if (28 <= f && f < 32) {
						volumeHandler.sendEmptyMessage(3);
					} else if (32 <= f && f < 36) {
						volumeHandler.sendEmptyMessage(4);
					} else if (36 <= f && f < 38) {
						volumeHandler.sendEmptyMessage(5);
					} else {
						volumeHandler.sendEmptyMessage(6);
					}
				}
			}
		}

		public void exit() {
			running = false;
		}
	}

}
