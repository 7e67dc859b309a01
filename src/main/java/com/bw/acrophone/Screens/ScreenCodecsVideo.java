/*
 * Lets the user pick which video codecs the SIP stack may use, in a grid of supported codecs with
 * a checkmark on each enabled one. The enabled set is one int bitmask, mCodecs, read from the
 * configuration service when the screen is constructed. A tap on a cell flips that codec's bits
 * and redraws the grid, and the adapter reads the same mask when it draws each cell. The mask is
 * written back to the configuration store and the native SipStack only in onPause, and only after
 * a tap has set mComputeConfiguration.
 */
package com.bw.acrophone.Screens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.acrophone.R;

import java.util.ArrayList;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.tinyWRAP.SipStack;
import org.doubango.tinyWRAP.tdav_codec_id_t;

public class ScreenCodecsVideo extends BaseScreen{
	private static String TAG = ScreenCodecsVideo.class.getCanonicalName();
	
	private final INgnConfigurationService mConfigurationService;
	private ScreenCodecsAdapter mAdapter;
	private GridView mGridView;
	/**
	 * Bitmask of enabled codecs, one flag per codec id; the click handler edits it and the adapter
	 * reads it while drawing.
	 */
	private int mCodecs;
	
	public ScreenCodecsVideo() {
		super(SCREEN_TYPE.CODECSVIDEO_T, ScreenCodecsVideo.class.getCanonicalName());
		mConfigurationService = getEngine().getConfigurationService();
		mCodecs = mConfigurationService.getInt(NgnConfigurationEntry.MEDIA_CODECS,
				NgnConfigurationEntry.DEFAULT_MEDIA_CODECS);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_codecs);
		initHeaderView(getString(R.string.settinginfo_vediodecode));
		// Init
		mGridView = (GridView)findViewById(R.id.screen_codecs_gridView);
		mGridView.setAdapter(mAdapter = new ScreenCodecsAdapter(this));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ScreenCodecsItem item = (ScreenCodecsItem)parent.getItemAtPosition(position);
				if(item != null){
					// A codec counts as enabled only when every bit of its id is set in the mask;
					// with mCodecs 0b0110 and id 0b0100 the AND gives 0b0100, so the bit is
					// cleared to leave 0b0010, otherwise it would be ORed in.
					if((mCodecs & item.mId) == (item.mId)){
						mCodecs &= ~item.mId;
					}
					else{
						mCodecs |= item.mId;
					}
					// Redraws the cells so the checkmarks follow the new mask, then flags the
					// change so onPause saves it.
					mAdapter.updateView();
					mComputeConfiguration = true;
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Nothing is written if no codec was tapped; the flag is cleared even when commit fails,
		// so a failed commit is logged but not retried on the next pause.
		if(mComputeConfiguration){
			mConfigurationService.putInt(NgnConfigurationEntry.MEDIA_CODECS, mCodecs);
			// Passes the new mask to the native stack whether or not the stored copy commits.
			SipStack.setCodecs_2(mCodecs);
			if(!mConfigurationService.commit()){
				Log.e(TAG, "Failed to commit() configuration");
			}
			mComputeConfiguration = false;
		}
		super.onPause();
	}
	
	static class ScreenCodecsAdapter extends BaseAdapter {

		/**
		 * Static and filled once when the class loads, so every adapter shares one list; a codec
		 * the stack reports as unsupported never appears, and the order of the checks below is the
		 * grid order.
		 */
		private static final ArrayList<ScreenCodecsItem> sScreenCodecsItems = new ArrayList<ScreenCodecsItem>();
		private final LayoutInflater mInflater;
		private final ScreenCodecsVideo mBaseScreen;

		static{
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_vp8)){
				sScreenCodecsItems.add(new ScreenCodecsItem(tdav_codec_id_t.tdav_codec_id_vp8.swigValue(), "VP8", "Google's VP8"));
			}
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_mp4ves_es)){
				sScreenCodecsItems.add(new ScreenCodecsItem(tdav_codec_id_t.tdav_codec_id_mp4ves_es.swigValue(), "MP4V-ES", "MPEG-4 Part 2"));
			}
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_theora)){
				sScreenCodecsItems.add(new ScreenCodecsItem(tdav_codec_id_t.tdav_codec_id_theora.swigValue(), "Theora", "Theora"));
			}
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_h264_bp)){
				sScreenCodecsItems.add(new ScreenCodecsItem(tdav_codec_id_t.tdav_codec_id_h264_bp.swigValue(), "H264-BP", "H.264 Base Profile"));
			}
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_h264_mp)){
				sScreenCodecsItems.add(new ScreenCodecsItem(tdav_codec_id_t.tdav_codec_id_h264_mp.swigValue(), "H264-MP", "H.264 Main Profile"));
			}
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_h263)){
				sScreenCodecsItems.add(new ScreenCodecsItem(tdav_codec_id_t.tdav_codec_id_h263.swigValue(), "H.263", "H.263"));
			}
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_h263p)){
				sScreenCodecsItems.add(new ScreenCodecsItem(tdav_codec_id_t.tdav_codec_id_h263p.swigValue(), "H.263+", "H.263-1998"));
			}
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_h263pp)){
				sScreenCodecsItems.add(new ScreenCodecsItem(tdav_codec_id_t.tdav_codec_id_h263pp.swigValue(), "H.263++", "H.263-2000"));
			}
		}

		ScreenCodecsAdapter(ScreenCodecsVideo baseScreen){
			mBaseScreen = baseScreen;
			mInflater = LayoutInflater.from(mBaseScreen);
		}

		@Override
		public int getCount() {
			return sScreenCodecsItems.size();
		}

		@Override
		public Object getItem(int position) {
			return sScreenCodecsItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * notifyDataSetChanged makes the GridView call getView again for the visible cells, which
		 * rereads mCodecs.
		 */
		private void updateView(){
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ScreenCodecsItem item = (ScreenCodecsItem) getItem(position);

			// Recycled views keep their old state, so both visibility branches below are needed to
			// clear the checkmark left from the cell's previous codec.
			if(view == null){
				view = mInflater.inflate(R.layout.screen_codecs_item, null);
			}

			if(item != null){
				ImageView iv = (ImageView)view.findViewById(R.id.screen_codecs_item_imageView_state);
				if((item.mId & mBaseScreen.mCodecs) == item.mId){
					iv.setVisibility(View.VISIBLE);
				}
				else{
					iv.setVisibility(View.GONE);
				}
				((TextView)view.findViewById(R.id.screen_codecs_item_textView_name)).setText(item.mName);
				((TextView)view.findViewById(R.id.screen_codecs_item_textView_description)).setText(item.mDescription);
			}

			return view;
		}
	}

	static class ScreenCodecsItem {
		/**
		 * Codec id from the native enum, used as a bit flag in mCodecs.
		 */
		private final int mId;
		private final String mName;
		private final String mDescription;

		private ScreenCodecsItem(int id, String name, String description){
			mId = id;
			mName = name;
			mDescription = description;
		}
	}

}
