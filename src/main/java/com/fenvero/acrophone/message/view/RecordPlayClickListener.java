/*
 * Plays a recorded voice message when its bubble is tapped, routing sound to the loudspeaker or
 * the earpiece according to a stored setting, and shows an animation in the bubble while it plays.
 * The static fields isPlaying, currentPlayListener and playVoice are shared by every instance, so
 * a tap on any bubble while something plays stops that playback rather than starting a second one.
 * When a received message that is not yet read is played from the single chat screen, a read
 * receipt is sent and the message is marked read once the task calls back. An instance built with
 * only a Context needs initData before it is clicked, because that call supplies the path, image
 * view and message.
 */
package com.fenvero.acrophone.message.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.model.IMMessage;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppObservable;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.task.MessageAsyncTask;

import java.io.File;
import java.io.FileInputStream;

/**
 * 播放音频点击监听类
 */
public class RecordPlayClickListener implements View.OnClickListener {

    private Context mContext;
    private String mRecordPath;
    private MediaPlayer mediaPlayer;
    private ImageView mRecordIv;
    private AnimationDrawable anim;
    private boolean mIsRecvMsg;
    private XMPPConfiguration mXMPPConfig;
    private IMMessage mMsg;
    /**
     * Shared by every instance; it is set in onPrepared and cleared in stopPlayRecord, and it
     * decides whether the next click stops or starts playback.
     */
    public static boolean isPlaying = false;
    /**
     * Points to the instance that owns the active player so another instance's click can stop it;
     * it is set at the end of startPlayRecord and cleared in stopPlayRecord.
     */
    public static RecordPlayClickListener currentPlayListener = null;
    /**
     * Path of the recording now playing, or empty when nothing plays.
     */
    public static String playVoice="";

    /**
     * Must run after the Context-only constructor, since the XMPPConfiguration is built from the
     * context that constructor stored.
     */
    public void initData(String recordPath, boolean isRecvMsg, ImageView recordIv, IMMessage mMsg) {
        this.mRecordPath = recordPath;
        this.mRecordIv = recordIv;
        this.mIsRecvMsg = isRecvMsg;
        mXMPPConfig = new XMPPConfiguration(mContext);
        this.mMsg = mMsg;
    }

    public RecordPlayClickListener(Context context) {
        mContext = context;

    }

    public RecordPlayClickListener(String recordPath, boolean isRecvMsg,
            ImageView recordIv, Context context) {
        super();
        this.mRecordPath = recordPath;
        this.mRecordIv = recordIv;
        this.mContext = context;
        mIsRecvMsg = isRecvMsg;
        mXMPPConfig = new XMPPConfiguration(mContext);
    }

    public RecordPlayClickListener(String recordPath, boolean isRecvMsg,
            ImageView recordIv, Context context, IMMessage mMsg) {
        super();
        this.mRecordPath = recordPath;
        this.mRecordIv = recordIv;
        this.mContext = context;
        mIsRecvMsg = isRecvMsg;
        mXMPPConfig = new XMPPConfiguration(mContext);
        this.mMsg = mMsg;
    }

    @Override
    public void onClick(View v) {
    	// The toast does not end the method; startPlayRecord returns early on its own when the
    	// file is absent.
    	if (!new File(mRecordPath).exists()) {
    		Toast.makeText(mContext, mContext.getString(R.string.voice_file_not_find), Toast.LENGTH_SHORT).show();
    	}
        // A click while anything is playing only stops it, even if the click comes from another
        // message's bubble, and this message is not started.
        if (isPlaying) {
            currentPlayListener.stopPlayRecord();
            playVoice="";
        } else {
        	if(mContext instanceof SingleChatActivity){
        		// "2" marks the received message as read
        		if(mIsRecvMsg && !mMsg.getIsread().equals("2")){
        			 // The local flag and database row change only inside the callback, so a
        			 // message stays unread and is sent again on a later tap until that callback
        			 // runs.
        			 MessageAsyncTask.getInstance().send(mMsg.getFromSubJid(),mMsg.getPacketId(),new MessageAsyncTask.MessageTaskCallback() {
         				
         				@Override
         				public void callback() {
         					mMsg.setIsread("2");
         					MessageDao.getInstance().updateReadByPacketId(mMsg.getPacketId());
         				}
         				
         			});
        		}
        	}
            // A true stored setting selects the earpiece, so it is negated to give isUseSpeaker.
            startPlayRecord(mRecordPath, !mXMPPConfig.getBoolean(
                    "paly_use_receiver",
                    Constants.DEFAULT_PLAY_USE_RECEIVER));
            playVoice=mRecordPath;
        }

    }

    /**
     * 开始播放声音
     */
    @SuppressWarnings("deprecation")
    public void startPlayRecord(final String recordPath, boolean isUseSpeaker) {
        if (!new File(recordPath).exists()) {
            return;
        }
        
        // The earpiece route switches the audio mode to MODE_IN_CALL with the voice-call stream;
        // stopPlayRecord puts the mode back to MODE_NORMAL so that in-call mode does not outlast
        // playback.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        if (isUseSpeaker) {
            // 扬声器播放
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            // 听筒播放
            audioManager.setSpeakerphoneOn(false);// 关闭扬声器
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        // 播放录音

        try {
            mediaPlayer.reset();
            
            // Closing the stream right after setDataSource is allowed, because the player has
            // taken the descriptor by the time that call returns.
            FileInputStream fis = new FileInputStream(new File(recordPath));
            try {
                mediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            mediaPlayer.prepare();
        
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPlaying = true;
                    mp.start();
                    if (mMsg != null) {
                        // A message still flagged receive_unread is moved to receive_success and
                        // the chat is told to refresh; the animation is not started in that
                        // branch.
                        if ("receive_unread".equals(mMsg.getSendStatus())) {
                            MessageDao.getInstance().updateMessageStatus(mMsg, "receive_success");
                            XmppEngine.getInstance().getMessageManager()
                                    .notifyChange(XmppObservable.UpdateType.refreshChat);
                        } else {
                            startRecordAnimation();
                        }
                    } else {
                        startRecordAnimation();
                    }
                   
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // 结束录音
                @Override
                public void onCompletion(MediaPlayer mp) {
                        stopPlayRecord();
                }
            });

            // Reached only if setup did not throw, so a failure leaves currentPlayListener
            // unchanged.
            currentPlayListener = this;
        } catch (Exception e) {
            // Any failure while opening or preparing releases the half-built player and nulls it,
            // so stopPlayRecord skips it.
            Log.v("播放错误:", String.valueOf(e.getMessage()));
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    /**
     * 停止播放录音
     */
    public void stopPlayRecord() {
        stopRecordAnimation();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        isPlaying = false;
        playVoice="";
        currentPlayListener = null;
    }

    /**
     * 开始播放动画
     */
    public void startRecordAnimation() {
        if (mIsRecvMsg) {
            mRecordIv.setImageResource(R.drawable.anim_chat_voice_left);
        } else {
            mRecordIv.setImageResource(R.drawable.anim_chat_voice_right);
        }
        // The drawables set above must be animation lists because of this cast; anim is kept so
        // stopRecordAnimation can halt it.
        anim = (AnimationDrawable) mRecordIv.getDrawable();
        anim.start();
        
    }
    
    /**
     * 停止动画
     */
    public void stopRecordAnimation() {
        if (mIsRecvMsg) {
            // The still image shown after playback is chosen by message direction, matching the
            // left or right animation.
            mRecordIv.setImageResource(R.drawable.ic_voice_receive_3);
        } else {
            mRecordIv.setImageResource(R.drawable.ic_voice_send_3);
        }
        if (anim != null) {
            anim.stop();
        }

    }

}
