/*
 * A press-and-hold button that records AMR-NB audio to a file under the login's send folder and
 * reports it to OnFinishTapeListener. ACTION_DOWN opens a centred dialog with a mic image, starts
 * MediaRecorder and starts a thread that polls amplitude and switches among four mic images
 * through volumeHandler. ACTION_UP stops recording and keeps the file if it lasted at least 2 s;
 * ACTION_CANCEL stops and deletes it. Dismissing the dialog calls stopRecording again, which finds
 * the thread and recorder already nulled and does nothing.
 */
package com.fenvero.acrophone.voice.view;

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
    /**
     * Volume images indexed by the message what value, 0 to 3, that the polling thread sends.
     */
    private static int[] res = new int[] { R.drawable.mic_2, R.drawable.mic_3, R.drawable.mic_4, R.drawable.mic_5 };
    
    private static final int MAX_TAPE_INTERVAL = 1000 * 60;
    /**
     * Recordings shorter than 2000 ms are deleted rather than reported.
     */
    private static final int MIN_TAPE_INTERVAL = 1000 * 2;
    
    /**
     * Set once by init so that onTouchEvent's null check passes, then replaced by startRecording
     * with a new timestamped name for each recording.
     */
    private String mAudioFilePath;
    private Dialog tapeIndicator;
    private long startTime;
    private MediaRecorder mediaRecorder;
    
    private OnFinishTapeListener onFinishTapeListener;
    
    private ImageView imageView;
    
    /**
     * Runs on every dismiss, including those from finishRecord and cancelRecord, and also stops
     * recording when the dialog closes any other way.
     */
    private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            stopRecording();
        }
    };
    
    private void setSavePath(String path) {  
        mAudioFilePath = path;  
    }  
  
    public void setOnFinishTapeListener(OnFinishTapeListener listener){
        onFinishTapeListener = listener;
    }
    
    public interface OnFinishTapeListener {
        public void onFinishTape(String filePath, int intervalTime);
    }
    
    private ObtainDecibelThread thread;
    private Handler volumeHandler;
    
    private class ObtainDecibelThread extends Thread{
        /**
         * volatile so that exit(), called from the UI thread, is seen by the loop on this thread.
         */
        private volatile boolean running = true;
        public void exit(){
            running = false;
        }
        public void run(){   
            while(running){
                try {  
                    Thread.sleep(200);
                }catch (InterruptedException e1) {  
                    e1.printStackTrace();
                }
                // Reads the field into a local because stopRecording can null it between the check
                // and the call; the IllegalStateException catch ends polling if the recorder stops
                // in that gap.
                MediaRecorder recorder = mediaRecorder;
                if(recorder == null || !running){
                    break;
                }
                int amp;
                try {
                    amp = recorder.getMaxAmplitude();
                } catch (IllegalStateException e) {
                    break;
                }
                // Zero readings are skipped because the log of 0 is negative infinity.
                if(amp != 0){
                    // 10·log10(amp): amp 300 gives 24 (level 0), 1000 gives 30 (level 1), 5000
                    // gives 36 (level 2), 32767 gives 45 (level 3).
                    double db = 10*Math.log(amp)/Math.log(10);
                    // 获取分贝值 
                    int dB = (int)db;
                    if (dB < 26)
                        volumeHandler.sendEmptyMessage(0);
                    else if (dB < 32)
                        volumeHandler.sendEmptyMessage(1);
                    else if (dB < 38)
                        volumeHandler.sendEmptyMessage(2);
                    else
                        volumeHandler.sendEmptyMessage(3);
                }
            }
        }
    }
    
    private void init(){
        // Built in init on the constructing thread, so image changes requested by the polling
        // thread run on that thread's looper, where the view may be touched.
        volumeHandler = new Handler() {  
            public void handleMessage(Message msg) {  
                imageView.setImageResource(res[msg.what]);
            }
        };
        
        // Creates <AUDIO_DIR>/<loginName>/send if it is missing before any file is written there.
        String savePath = VoiceConstant.AUDIO_DIR
                + "/" + ConnectionUtils.loginName + "/send";
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        savePath += "/" + System.currentTimeMillis() + ".amr";
        this.setSavePath(savePath);
    }
    
    public TapeButton(Context context) {
        super(context);
        init();
    }

    public TapeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if(mAudioFilePath == null){
            return false;
        }
        // Returning true on ACTION_DOWN is what makes the view receive the later UP or CANCEL
        // events of the same gesture.
        boolean result = true;
        int action = event.getAction();
        switch (action) {  
        case MotionEvent.ACTION_DOWN:  
            this.setText("松开发送");
            initDialogAndStartRecord();  
            break;  
        case MotionEvent.ACTION_UP:  
            this.setText("按住录音");
            finishRecord();  
            break;  
        case MotionEvent.ACTION_CANCEL:  
            cancelRecord();
            Toast.makeText(getContext(), "cancel", Toast.LENGTH_LONG).show();
            break;
        }  
        return result;
    }
    
    private void initDialogAndStartRecord() {
        startTime = System.currentTimeMillis();  
        tapeIndicator = new Dialog(getContext(), R.style.like_toast_dialog_style);  
        imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.mic_2);
        // -2 is WRAP_CONTENT for both width and height.
        tapeIndicator.setContentView(imageView, new WindowManager.LayoutParams(-2, -2));
        tapeIndicator.setOnDismissListener(onDismiss);  
        tapeIndicator.getWindow().getAttributes().gravity = Gravity.CENTER;  
        startRecording();
        tapeIndicator.show();
    }
    
    private void finishRecord() {  
        stopRecording();  
        tapeIndicator.dismiss();
        // For example, 3500 ms is kept and reported as 3 s by integer division, while 1500 ms is
        // deleted.
        long intervalTime = System.currentTimeMillis() - startTime;  
        if (intervalTime < MIN_TAPE_INTERVAL) {  
            Toast.makeText(getContext(), "时间太短！", Toast.LENGTH_SHORT).show();
            File file = new File(mAudioFilePath);
            file.delete();
        } else if(onFinishTapeListener != null){
            onFinishTapeListener.onFinishTape(mAudioFilePath,(int) (intervalTime / 1000));
        }
    }
    
    private void cancelRecord() {  
        stopRecording();  
        tapeIndicator.dismiss();
        Toast.makeText(getContext(), "取消录音！", Toast.LENGTH_SHORT).show();
        File file = new File(mAudioFilePath);
        file.delete();
    }
    
    private void startRecording() {  
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder and output
        // file, and prepare before start.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
        
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setAudioEncodingBitRate(4000);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);  
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);  
          
        String savePath = VoiceConstant.AUDIO_DIR
                + "/" + ConnectionUtils.loginName + "/send";
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // A new millisecond timestamp gives each recording its own file.
        savePath += "/" + System.currentTimeMillis() + ".amr";
        this.setSavePath(savePath);
        
        mediaRecorder.setOutputFile(mAudioFilePath);  
        try {  
            mediaRecorder.prepare();  
        } catch (IOException e) {  
            e.printStackTrace();  
            // On prepare failure the recorder is released and nulled and no polling thread starts,
            // so stopRecording later finds nothing to stop.
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }  
        mediaRecorder.start();
        
        thread = new ObtainDecibelThread();
        thread.start();
    }  
    
    private void stopRecording() {
        if(thread != null){
            thread.exit();
            thread = null;
        }
        if (null != mediaRecorder) {  
        	try {
        		// MediaRecorder.stop throws when no valid audio was captured, for example on a
        		// very quick release; catching it lets release still run.
        		mediaRecorder.stop();
        	} catch (RuntimeException e) {
        		e.printStackTrace();
        	}
        	mediaRecorder.release();
        	mediaRecorder = null;  
        }
    }  
}
