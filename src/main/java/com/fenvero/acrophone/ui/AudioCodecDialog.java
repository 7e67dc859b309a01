/*
 * Shows a multi-choice dialog for turning audio codecs on or off, backed by a bitmask kept in the
 * configuration service. The codec rows come from a static table built once per class load. The
 * constructor reads the stored mask, and onCreateDialog derives each row's checked state from it.
 * Each click flips one codec's bits in the in-memory mask. The mask reaches storage and the SIP
 * stack only when OK is pressed and at least one listed codec is still enabled.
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

public class AudioCodecDialog extends DialogFragment {

    private static final String TAG = "AudioCodecDialog";
    /**
     * Fetched from the Engine singleton when the dialog object is constructed, before any dialog
     * is built.
     */
    private final INgnConfigurationService mConfigurationService;
    /**
     * Working copy of the enabled-codec bitmask; a codec counts as enabled when all bits of its id
     * are set here. Clicks change it at once, while storage and the SIP stack see it only after
     * OK.
     */
    private int mCodecs;
    /**
     * Shared by every instance and filled once in the static block; its order fixes the row index
     * that the click listener receives as which.
     */
    private static final ArrayList<ScreenCodecsItem> sScreenCodecsItems = new ArrayList<ScreenCodecsItem>();
    static {
        sScreenCodecsItems.add(new ScreenCodecsItem(
                tdav_codec_id_t.tdav_codec_id_pcma.swigValue(), "PCMA",
                "PCMA (8 KHz)"));
        sScreenCodecsItems.add(new ScreenCodecsItem(
                tdav_codec_id_t.tdav_codec_id_pcmu.swigValue(), "PCMU",
                "PCMU (8 KHz)"));
        // G.722 is listed only when the native stack reports it as supported, so the table has two
        // or three rows.
        if (SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_g722)) {
            sScreenCodecsItems.add(new ScreenCodecsItem(
                    tdav_codec_id_t.tdav_codec_id_g722.swigValue(), "G.722",
                    "G722 HD Voice (16 KHz)"));
        }
    }

    /**
     * Pairs a codec's bitmask id with the short name used as the row label.
     */
    static class ScreenCodecsItem {
        private final int mId;
        private final String mName;
        private final String mDescription;

        private ScreenCodecsItem(int id, String name, String description) {
            mId = id;
            mName = name;
            mDescription = description;
        }
    }

    private List<ScreenCodecsItem> mSelectedItems;
    private boolean[] mAllItemsChecked;
    private String[] mAllItems;

    public AudioCodecDialog() {
        mConfigurationService = ((Engine) Engine
                .getInstance()).getConfigurationService();
        mCodecs = mConfigurationService.getInt(NgnConfigurationEntry.MEDIA_CODECS,
                NgnConfigurationEntry.DEFAULT_MEDIA_CODECS);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt on each call, so rows and checked states follow the current value of mCodecs.
        mSelectedItems = new ArrayList<ScreenCodecsItem>();
        mAllItems = new String[sScreenCodecsItems.size()];
        mAllItemsChecked = new boolean[sScreenCodecsItems.size()];
        for (int i = 0; i < sScreenCodecsItems.size(); i++) {
            ScreenCodecsItem i_item = sScreenCodecsItems.get(i);
            mAllItems[i] = i_item.mName;
            // Checked only when every bit of the id is present in mCodecs; a partial overlap
            // leaves the row unchecked.
            if ((i_item.mId & mCodecs) == i_item.mId) {
                mAllItemsChecked[i] = true;
                mSelectedItems.add(i_item);
            } else
                mAllItemsChecked[i] = false;
        }
        AlertDialog.Builder menu = new AlertDialog.Builder(getActivity(), R.style.CommonDialog);
        menu.setTitle(R.string.audio_codec_title)
                .setMultiChoiceItems(mAllItems,
                        mAllItemsChecked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which, boolean isChecked) {
                                ScreenCodecsItem item = sScreenCodecsItems
                                        .get(which);
                                if (item != null) {
                                    // Toggles the codec: clears its bits if all are set, otherwise
                                    // sets them all. Index which matches the position in
                                    // sScreenCodecsItems because the labels array was built in
                                    // that same order.
                                    if ((mCodecs & item.mId) == item.mId)
                                        mCodecs &= ~item.mId;
                                    else
                                        mCodecs |= item.mId;
                                }
                            }

                        })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // save becomes true if at least one listed codec is fully enabled;
                                // with none, nothing is written and a toast is shown instead.
                                boolean save = false;
                                for (int i = 0; i < sScreenCodecsItems.size(); i++) {
                                    ScreenCodecsItem i_item = sScreenCodecsItems
                                            .get(i);
                                    if ((i_item.mId & mCodecs) == i_item.mId) {
                                        save = true;
                                    }
                                }
                                if (save) {
                                    // The mask is stored, then applied to the running SIP stack,
                                    // then committed; a failed commit is only logged, so the stack
                                    // keeps the new codecs even when storage does not.
                                    mConfigurationService.putInt(
                                            NgnConfigurationEntry.MEDIA_CODECS,
                                            mCodecs);
                                    SipStack.setCodecs_2(mCodecs);
                                    if (mConfigurationService.commit() == false) {
                                        Log.e(TAG,
                                                "Failed to commit() configuration");
                                    }
                                } else {
                                    Toast.makeText(getActivity(),
                                            R.string.save_codec_fail,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // Cancel closes the dialog without writing mCodecs to storage or the
                            // stack.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        return menu.create();
    }
}
