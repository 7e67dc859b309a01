/*
 * Lets the user choose which supported video codecs are enabled, working on the MEDIA_CODECS
 * bitmask from the configuration service. The constructor reads the mask. onCreateDialog lists
 * only the codecs SipStack reports as supported and pre-checks each one whose id bits are all set,
 * and each tap toggles that codec's bits in mCodecs. OK writes the mask back, applies it to
 * SipStack and commits, but only when at least one listed codec is still enabled; otherwise it
 * shows a toast and saves nothing. mCodecs is read only in the constructor, so toggles made before
 * Cancel stay in this instance's mask.
 */
package com.fenvero.acrophone.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.fenvero.acrophone.R;

import java.util.ArrayList;
import java.util.List;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.tinyWRAP.SipStack;
import org.doubango.tinyWRAP.tdav_codec_id_t;

public class VedioCodecDialog extends DialogFragment {

    private final INgnConfigurationService mConfigurationService;
    private String[] mAllItems;
    private boolean[] mAllItemsChecked;
    /**
     * Bitmask of enabled codecs. Each codec's swigValue is its bit pattern, and a codec counts as
     * enabled when (mask & id) == id.
     */
    private int mCodecs;
    private List<ScreenCodecsItem> mSelectedItems;

    public VedioCodecDialog(){
        mConfigurationService = ((Engine) Engine.getInstance()).getConfigurationService();
        mCodecs = mConfigurationService
                .getInt(NgnConfigurationEntry.MEDIA_CODECS, NgnConfigurationEntry.DEFAULT_MEDIA_CODECS);
    }

    static class ScreenCodecsItem{
        private final int mId;
        private final String mName;
        private final String mDescription;

        private ScreenCodecsItem(int id,String name,String description){
            mId = id;
            mName = name;
            mDescription = description;
        }

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<ScreenCodecsItem> screenCodecsItems = new ArrayList<>();
        if (SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_h264_bp)) {
            screenCodecsItems.add(new ScreenCodecsItem(
                    tdav_codec_id_t.tdav_codec_id_h264_bp.swigValue(), "H264-BP", "H.264 Base Profile"));
        }
        if (SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_h264_mp)) {
            screenCodecsItems.add(new ScreenCodecsItem(
                    tdav_codec_id_t.tdav_codec_id_h264_mp.swigValue(), "H264-MP", "H.264 Main Profile"));
        }
        if (SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_h263)) {
            screenCodecsItems.add(new ScreenCodecsItem(
                    tdav_codec_id_t.tdav_codec_id_h263.swigValue(), "H.263", "H.263"));
        }
        mSelectedItems = new ArrayList<>();
        mAllItems = new String[screenCodecsItems.size()];
        mAllItemsChecked = new boolean[screenCodecsItems.size()];
        for(int i = 0;i<screenCodecsItems.size();i++){
            ScreenCodecsItem item = screenCodecsItems.get(i);
            mAllItems[i] = item.mName;
            // For example, with mCodecs 0b0110 and an id of 0b0010, the AND gives 0b0010, so the
            // item starts checked; an id of 0b1000 gives 0, so it starts unchecked.
            if((item.mId & mCodecs) == item.mId){
                mAllItemsChecked[i] = true;
                mSelectedItems.add(item);
            }else{
                mAllItemsChecked[i] = false;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CommonDialog);
        builder.setTitle("选择视频编解码")
                .setMultiChoiceItems(mAllItems,
                        mAllItemsChecked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                final ScreenCodecsItem screenCodecsItem = screenCodecsItems.get(which);
                                if (screenCodecsItem != null) {
                                    // Toggles by the current mask bits rather than by isChecked: a
                                    // set id is cleared with &= ~id and an unset one is ORed in.
                                    // Mask and checkbox therefore stay in step as long as the ids
                                    // do not share bits.
                                    if ((mCodecs & screenCodecsItem.mId) == screenCodecsItem.mId) {
                                        mCodecs &= ~screenCodecsItem.mId;
                                    } else {
                                        mCodecs |= screenCodecsItem.mId;
                                    }
                                }
                            }
                        })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                boolean save = false;
                                // Saving requires at least one listed codec to remain fully set in
                                // the mask; bits belonging to unlisted codecs don't count.
                                for(int i = 0; i<screenCodecsItems.size();i++){
                                    final ScreenCodecsItem screenCodecsItem = screenCodecsItems.get(i);
                                    if ((screenCodecsItem.mId & mCodecs) == screenCodecsItem.mId) {
                                        save = true;
                                    }
                                }
                                if(save){
                                    mConfigurationService.putInt(NgnConfigurationEntry.MEDIA_CODECS, mCodecs);
                                    // Applies the mask to the running stack before commit. A
                                    // failed commit is only logged, so the stack uses the new
                                    // codecs even if the stored setting did not change.
                                    SipStack.setCodecs_2(mCodecs);
                                    if (!mConfigurationService.commit()) {
                                        Log.e("AudioCodecDialog", "Failed to commit() configuration");
                                    }
                                }else{
                                    Toast.makeText(getActivity(), R.string.save_codec_fail, Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
