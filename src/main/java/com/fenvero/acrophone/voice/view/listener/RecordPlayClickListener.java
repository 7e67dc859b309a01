/*
 * Plays a recorded voice file when its chat bubble is clicked and animates the bubble's icon while
 * it plays. A click either stops the recording that is playing or starts this listener's own file.
 * The playing recording is found through the static currentPlayListener. startPlayRecord opens a
 * new MediaPlayer, routes the audio and registers prepared and completion callbacks.
 * stopPlayRecord ends playback, resets the icon, returns the audio mode to normal and clears the
 * shared isPlaying flag.
 */
package com.fenvero.acrophone.voice.view.listener;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fenvero.acrophone.R;

import java.io.File;
import java.io.FileInputStream;

public class RecordPlayClickListener implements View.OnClickListener {
	// 正在播放录音
	public static boolean isPlaying = false;
	// 正在播放的录音
	public static RecordPlayClickListener currentPlayListener = null;

	private String mRecordPath;
	private ImageView mRecordIv;
	private Context mContext;
	// 是否收到的消息
	private boolean mIsRecvMsg;

	private MediaPlayer mediaPlayer;

	// 播放录音时的动画
	private AnimationDrawable anim;

	public RecordPlayClickListener(String filePath, boolean isRecvMsg, ImageView voiceIv,
								   Context context) {
		this.mRecordPath = filePath;
		this.mRecordIv = voiceIv;
		this.mContext = context;
		this.mIsRecvMsg = isRecvMsg;
	}

	@Override
	public void onClick(View v) {
		// isPlaying is static and shared by every bubble, so while anything plays, a click on any
		// bubble only stops the current recording; a second click is needed to start this one.
		if (isPlaying) {
			currentPlayListener.stopPlayRecord();
		} else {
			// false selects earpiece routing (MODE_IN_CALL with the voice-call stream) rather than
			// the speakerphone.
			startPlayRecord(mRecordPath, false);
		}
	}

	/**
	 * 开始播放录音
	 * 
	 * @param path
	 *            播放文件的路径
	 * @param isUseSpeaker
	 *            是否使用扬声器
	 */
	public void startPlayRecord(String path, boolean isUseSpeaker) {
		File file = new File(path);
		// A missing file is ignored: no player is created and no state changes.
		if (file.exists()) {
			AudioManager audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer = new MediaPlayer();
			if (isUseSpeaker) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			} else {
				audioManager.setSpeakerphoneOn(false);
				// 设置成听筒模式
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			}

			try {
				mediaPlayer.reset();
				// The stream is closed in finally even when setDataSource throws, and that
				// exception then reaches the catch below.
				FileInputStream fis = new FileInputStream(new File(path));
				try {
					mediaPlayer.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
				mediaPlayer.prepare();
				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							// 语音准备完毕，马上播放
							public void onPrepared(MediaPlayer mp) {
								isPlaying = true;
								mp.start();
								startRecordAnimation();
							}
						});
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								stopPlayRecord();
							}
						});
				// This line is reached only when setup succeeded, so a file that failed never
				// becomes the listener that the next click stops.
				currentPlayListener = this;
			} catch (Exception e) {
				// Failures are logged and the player is released; isPlaying is not changed here.
				Log.v("播放错误:", String.valueOf(e.getMessage()));
				mediaPlayer.release();
				mediaPlayer = null;
			}
			
		}
		
	}

	/**
	 * 停止当前播放的录音
	 * */
	public void stopPlayRecord() {
		stopRecordAnimation();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Restores the normal audio mode, which startPlayRecord may have switched to MODE_IN_CALL.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		isPlaying = false;
	    
	}
	
	// 开始加载录音的动画
	private void startRecordAnimation() {
		if (mIsRecvMsg) {
			mRecordIv.setImageResource(R.drawable.anim_chat_voice_left);
		} else {
			mRecordIv.setImageResource(R.drawable.anim_chat_voice_right);
		}
		// The cast assumes the chosen animation resources are animation drawables; anim is kept so
		// that stopRecordAnimation can stop it.
		anim = (AnimationDrawable) mRecordIv.getDrawable();
		anim.start();
	}

	// 停止加载录音的动画
	private void stopRecordAnimation() {
		if (mIsRecvMsg) {
			mRecordIv.setImageResource(R.drawable.voice_left3);
		} else {
			mRecordIv.setImageResource(R.drawable.voice_right3);
		}
		if (anim != null)
			anim.stop();
	}
}
