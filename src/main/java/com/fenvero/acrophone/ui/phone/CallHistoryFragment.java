/*
 * Shows the phone tab: a call history list filtered by call direction, plus a dial pad whose typed
 * digits switch the screen to a list of matching contacts. Text in the number field drives a
 * TextWatcher, which swaps between history mode and search mode and starts a background contact
 * lookup. Dial pad buttons feed key events into that same field. CallHistoryAdapter observes the
 * engine's history events and reloads its filtered list on the main thread whenever they change,
 * using a static status filter that setListByHistoryType sets first. The host activity must
 * implement OnShowCallHistoryListener, which is used to hide and show its action bar and bottom
 * tabs. Long-pressing a row offers calls, copying the number, and, for history rows, deletion both
 * locally and on the server.
 */
package com.fenvero.acrophone.ui.phone;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.Screens.BaseFragment;
import com.bw.acrophone.Screens.ScreenAV;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.callhistory.util.RecordConstant;
import com.fenvero.acrophone.ui.view.ImageAndTextView;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.LogUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppUtil;
import com.fenvero.acrophone.xmpp.exception.TimeOutException;
import com.fenvero.acrophone.xmpp.model.SelectContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.model.NgnHistoryAVCallEvent;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnUriUtils;

/**
 * Registers itself for clicks, long clicks, keys and list item events on many views, and tells
 * them apart by view id in one switch per listener method.
 */
public class CallHistoryFragment extends BaseFragment implements View.OnKeyListener, View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    private final String TAG = "CallHistoryFragment";
    
    /**
     * Chooses which call status the history list shows: all clears the status filter, while out,
     * come and miss map to Outgoing, Incoming and Missed in setListByHistoryType.
     */
    public enum HistoryType {
        all, out, come, miss
    }

    /**
     * Holds the last type passed to setListByHistoryType; it stays null until the fragment first
     * becomes visible.
     */
    private HistoryType mType;
    /**
     * Used both to clear the number field and to blank text views in rows.
     */
    private final String EMPTY_NUMBER ="";
    private CallHistoryAdapter mAdapter;
    private ListView mHistoryLv;
    private ListView mSearchLv;
    private EditText mInputNumEt;
    private LinearLayout mDialpadLayout;
    private RelativeLayout mInputNumLayout;
    private PopupWindow mPopupWindow;
    private ImageView mDailpadIv;
    private ImageView mCallIv;
    private ImageView mDelIv;
    private ImageButton mOneIv;
    private ImageAndTextView mAllItv;
    private ImageAndTextView mOutItv;
    private ImageAndTextView mComeItv;
    private ImageAndTextView mMissItv;
    private SearchContactAdapter mSearchAdapter;
    private LinearLayout mOptionsLayout;
    /**
     * Set in onAttach from the host activity. showSelectLayout checks it for null, but
     * setListByHistoryType calls it directly.
     */
    OnShowCallHistoryListener listener;
    /**
     * Read by searchContact to choose between cancelling the current task and starting a new one.
     * Both task callbacks reset it to false.
     */
    private volatile boolean isRunning = false;
    private AsyncTask<String,Integer,List<SelectContact>> mSearchTask;
        
	/**
	 * Callbacks the host activity provides so this fragment can change the title text, action bar
	 * and bottom tabs.
	 */
	public interface OnShowCallHistoryListener {
		public void setHistoryTypeTv(String string);
		public void updateMainActionBar(boolean show);
		public void setActionBarVisibel(boolean visibel);
		public void setBottomTabVisible(boolean visibel);
	}
	
	@Override
	public void onFirstUserVisible() {
	    LogUtil.getLogger(getClass()).info(this +"----onFirstUserVisible----------");
		super.onFirstUserVisible();
		showSelectLayout(true);
		setListByHistoryType(HistoryType.all);
	}
	
	@Override
	public void onUserVisible() {
        LogUtil.getLogger(getClass()).info(this +"----onUserVisible---------");
		super.onUserVisible();
		showSelectLayout(true);
		if(TextUtils.isEmpty(mInputNumEt.getText())){
		    hideInputNumAndOption();
		}else{
            showInputNumAndOption();
		}
	}
	
	@Override
	public void onFirstUserInvisible() {
		super.onFirstUserInvisible();
	}
	
	@Override
	public void onUserInvisible() {
		LogUtil.getLogger(getClass()).info(this +"----onUserInvisible---------");
		super.onUserInvisible();
		LogUtil.getLogger(getClass()).info(this +"Callhistoryfragment#onuserinvisible:"+isAdded());
		showSelectLayout(false);
        hideInputNumAndOption();
	}

	public void showSelectLayout(boolean isShow){
		if(listener != null)
			listener.updateMainActionBar(isShow);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnShowCallHistoryListener) activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		Engine.getInstance().getHistoryService().getObservableEvents().deleteObserver(mAdapter);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    LogUtil.getLogger(getClass()).info(this + "----onCreateView start-----------");
		View view = inflater.inflate(R.layout.fragment_call_history, container, false);
		mHistoryLv = (ListView)view.findViewById(R.id.lv_call_history);
		mInputNumEt = (EditText) view.findViewById(R.id.digits);
        mOptionsLayout = (LinearLayout) view.findViewById(R.id.ll_call_history_buttons);
		// DialerKeyListener limits typed input to characters valid in a phone number.
		mInputNumEt.setKeyListener(DialerKeyListener.getInstance());
		mInputNumEt.setOnClickListener(this);
		mInputNumEt.setOnKeyListener(this);
		mInputNumEt.setOnLongClickListener(this);
		// Compares the text before and after each edit. Going from empty to non-empty enters
		// search mode, and becoming empty returns to history mode. Every edit also runs a contact
		// search on the new text. Example: pressing 5 on an empty field shows search mode and
		// searches for "5".
		mInputNumEt.addTextChangedListener(new TextWatcher() {
		    // A snapshot of the field text, taken in beforeTextChanged and compared in
		    // onTextChanged.
		    private String num = EMPTY_NUMBER;
		    
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        LogUtil.getLogger(getClass()).info(this + "----onCreateView onTextChanged-----------"+num +"@"+s.toString());
		        // Matches only the transition from empty to non-empty, so the mode switch does not
		        // repeat while more digits are typed.
		        if(FecUtil.isNullString(num) == true && FecUtil.isNullString(s.toString()) != true){
		            showInputNumAndOption();
		        }else if(FecUtil.isNullString(s.toString())){
                    hideInputNumAndOption();
		        }
		        searchContact(s.toString());
            }
		    
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        num = s.toString();
                LogUtil.getLogger(getClass()).info(this + "----onCreateView beforeTextChanged-----------");
		    }
		    
		    @Override
		    public void afterTextChanged(Editable s) {
                LogUtil.getLogger(getClass()).info(this + "----onCreateView afterTextChanged-----------");
		    }
		});
		mDialpadLayout = (LinearLayout)view.findViewById(R.id.dialpad);
		mInputNumLayout = (RelativeLayout)view.findViewById(R.id.digits_container);
		// Constructing the adapter registers it as a history observer and reads getActivity, so it
		// needs the fragment to be attached.
		mAdapter = new CallHistoryAdapter();
        mHistoryLv.setAdapter(mAdapter);
        mHistoryLv.setOnItemClickListener(this);
        mHistoryLv.setOnItemLongClickListener(this);
        mSearchLv = (ListView)view.findViewById(R.id.lv_search_contacts);
        mSearchAdapter = new SearchContactAdapter(getActivity());
        mSearchLv.setAdapter(mSearchAdapter);
        mSearchLv.setOnItemClickListener(this);
        mSearchLv.setOnItemLongClickListener(this);
		initDailpad(view);
		initBottomOption(view);
		initPopupWindow();
		LogUtil.getLogger(getClass()).info(this +"----oncreatedview done-----------");
		// Builds the contact query list off the main thread, so creating the view does not wait
		// for it.
		Thread thread = new Thread(){
		    @Override
		    public void run(){
		        XmppEngine.getInstance().getContactManager().initQueryContactList();
		    }
		};
		thread.start();
		return view;
	}
	
    /**
     * When no task is marked running, this starts an AsyncTask that calls getRelativeContactByNum
     * in the background and then puts the result into the search adapter on the UI thread. When
     * one is marked running, it cancels that task and starts nothing for this text.
     */
    private void searchContact(final String num) {
        if(isRunning){
            mSearchTask.cancel(true);
        }else{
            mSearchTask = new AsyncTask<String, Integer, List<SelectContact>>() {

                
                @Override
                protected List<SelectContact> doInBackground(String... params) {
                    String num = params[0];
                    List<SelectContact> rets = new ArrayList<SelectContact>();
                    rets = XmppEngine.getInstance().getContactManager().getRelativeContactByNum(num);
                    return rets;
                }


                @Override
                protected void onPostExecute(List<SelectContact> result) {
                    // Runs on the UI thread. Clearing the flag lets the next edit start a new
                    // search. resetList swaps the list before notifyDataSetChanged redraws the
                    // rows.
                    isRunning = false;
                    mSearchAdapter.resetList(result);
                    mSearchAdapter.notifyDataSetChanged();
                }


                @Override
                protected void onCancelled() {
                    isRunning = false;
                }
                
            };
            mSearchTask.execute(num);
        }
    }

    /**
     * The dial pad toggle, call and delete icons all route to onClick. Only the delete icon also
     * handles long clicks, which clear the field.
     */
    private void initBottomOption(View view) {
	    mDailpadIv = (ImageView) view.findViewById(R.id.iv_call_history_dailpad);
	    mCallIv = (ImageView) view.findViewById(R.id.iv_call_history_call);
	    mDelIv = (ImageView) view.findViewById(R.id.iv_call_history_del);
	    mDelIv.setOnClickListener(this);
	    mDelIv.setOnLongClickListener(this);
	    mCallIv.setOnClickListener(this);
	    mDailpadIv.setOnClickListener(this);
    }

    /**
     * Builds a focusable drop-down with the four type options. Each option's click reaches onClick
     * and then setListByHistoryType, which dismisses the popup.
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dailog_history_type, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_window_history_type_bg));
        mPopupWindow.setTouchable(true);
        mAllItv = (ImageAndTextView) view.findViewById(R.id.itv_all_type);
        mOutItv = (ImageAndTextView) view.findViewById(R.id.itv_out_type);
        mComeItv = (ImageAndTextView) view.findViewById(R.id.itv_come_type);
        mMissItv = (ImageAndTextView) view.findViewById(R.id.itv_miss_type);
        mAllItv.setOnClickListener(this);
        mOutItv.setOnClickListener(this);
        mComeItv.setOnClickListener(this);
        mMissItv.setOnClickListener(this);
    }
	
    /**
     * Centres the 133dp popup under parent by shifting it left by half the width difference.
     * Example: if 133dp is 266px and parent is 100px wide, xOffPx is (266-100)/2 = 83, and the
     * popup is drawn 83px left of parent's left edge. Calls made while the popup is showing are
     * ignored.
     */
    public void showPopupWindow(View parent) {
        if(!mPopupWindow.isShowing()){
            int popWindowWidthDp = 133;
            int popWindowWidthPx = FecUtil.Dp2Px(getActivity(), popWindowWidthDp);
            int xOffPx = (popWindowWidthPx - parent.getWidth()) / 2;
            mPopupWindow.showAsDropDown(parent, -xOffPx, 0);
        }
    }


    /**
     * Each digit, star and pound cell sends its click to onClick, which maps it to a key code.
     * Their long clicks reach onLongClick, which returns false for them.
     */
    private void initDailpad(View view){
        View viewOne = view.findViewById(R.id.rl_dailpad_1);
        viewOne.setOnClickListener(this);
        viewOne.setOnLongClickListener(this);
        View viewTwo = view.findViewById(R.id.rl_dailpad_2);
        viewTwo.setOnClickListener(this);
        viewTwo.setOnLongClickListener(this);
        View viewThree = view.findViewById(R.id.rl_dailpad_3);
        viewThree.setOnClickListener(this);
        viewThree.setOnLongClickListener(this);
        View viewFour = view.findViewById(R.id.rl_dailpad_4);
        viewFour.setOnClickListener(this);
        viewFour.setOnLongClickListener(this);
        View viewFive = view.findViewById(R.id.rl_dailpad_5);
        viewFive.setOnClickListener(this);
        viewFive.setOnLongClickListener(this);
        View viewSix = view.findViewById(R.id.rl_dailpad_6);
        viewSix.setOnClickListener(this);
        viewSix.setOnLongClickListener(this);
        View viewSeven = view.findViewById(R.id.rl_dailpad_7);
        viewSeven.setOnClickListener(this);
        viewSeven.setOnLongClickListener(this);
        View viewEight = view.findViewById(R.id.rl_dailpad_8);
        viewEight.setOnClickListener(this);
        viewEight.setOnLongClickListener(this);
        View viewNine = view.findViewById(R.id.rl_dailpad_9);
        viewNine.setOnClickListener(this);
        viewNine.setOnLongClickListener(this);
        View viewZero = view.findViewById(R.id.rl_dailpad_0);
        viewZero.setOnClickListener(this);
        viewZero.setOnLongClickListener(this);
        view.findViewById(R.id.rl_dailpad_star).setOnClickListener(this);
        view.findViewById(R.id.rl_dailpad_sharp).setOnClickListener(this);
        view.findViewById(R.id.rl_dailpad_star).setOnLongClickListener(this);
        view.findViewById(R.id.rl_dailpad_sharp).setOnLongClickListener(this);
    }
    
    /**
     * Enters search mode. It hides the activity's action bar and tabs through the host cast, shows
     * the number field, options and search list, and hides the history list. getActivity must be
     * non-null when this runs.
     */
    public void showInputNumAndOption() {
        Log.d(TAG, "showInputNumAndOption");
        LogUtil.getLogger(getClass()).info(this + "----showInputNumAndOption");
        OnShowCallHistoryListener listener = (OnShowCallHistoryListener) getActivity();
        listener.setActionBarVisibel(false);
        listener.setBottomTabVisible(false);
        mOptionsLayout.setVisibility(View.VISIBLE);
        mInputNumLayout.setVisibility(View.VISIBLE);
        mSearchLv.setVisibility(View.VISIBLE);
        mHistoryLv.setVisibility(View.GONE);
    }

    /**
     * Mirror of showInputNumAndOption: it restores the activity bars and the history list and
     * hides the search views.
     */
    public void hideInputNumAndOption() {
        Log.d(TAG, "hideInputNumAndOption");
        OnShowCallHistoryListener listener = (OnShowCallHistoryListener) getActivity();
        listener.setActionBarVisibel(true);
        listener.setBottomTabVisible(true);
        mOptionsLayout.setVisibility(View.GONE);
        mInputNumLayout.setVisibility(View.GONE);
        mSearchLv.setVisibility(View.GONE);
        mHistoryLv.setVisibility(View.VISIBLE);
    }
    
	/**
	 * The dial pad icon's selected state means the pad is hidden. onClick reads that state to
	 * decide the next toggle.
	 */
	public void showDailpad(){
	    mDailpadIv.setSelected(false);
		mDialpadLayout.setVisibility(View.VISIBLE);
	}
	
    public void hideDailpad() {
        mDailpadIv.setSelected(true);
        mDialpadLayout.setVisibility(View.GONE);
    }
    
    public HistoryType getHistoryType(){
        return mType;
    }

    /**
     * Clears all four highlights and then highlights the chosen option, sets the title through the
     * listener, and sets the static status filter that HistoryEventAVFilter reads, where null
     * means all statuses. The filter must be set before showHistoryList runs, or the reload would
     * use the previous status.
     */
    public void setListByHistoryType(HistoryType type){
        mAllItv.unSelectedType();
        mOutItv.unSelectedType();
        mComeItv.unSelectedType();
        mMissItv.unSelectedType();
        mType = type;
        switch (type) {
        case out:
            mOutItv.selectedType();
            listener.setHistoryTypeTv("呼出电话");
            NgnHistoryAVCallEvent.HistoryEventAVFilter.SetCurrentStatus(NgnHistoryEvent.StatusType.Outgoing);
            break;
        case come:
            mComeItv.selectedType();
            listener.setHistoryTypeTv("呼入电话");
            NgnHistoryAVCallEvent.HistoryEventAVFilter.SetCurrentStatus(NgnHistoryEvent.StatusType.Incoming);
            break;
        case miss:
            mMissItv.selectedType();
            listener.setHistoryTypeTv("未接电话");
            NgnHistoryAVCallEvent.HistoryEventAVFilter.SetCurrentStatus(NgnHistoryEvent.StatusType.Missed);
            break;
        case all:
            mAllItv.selectedType();
            listener.setHistoryTypeTv("通话记录");
            NgnHistoryAVCallEvent.HistoryEventAVFilter.SetCurrentStatus(null);
            break;
        default:
            break;
        }
        mAdapter.showHistoryList();
        mPopupWindow.dismiss();
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean retv = false;
        switch (v.getId()) {
        case R.id.digits:
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                retv = true;
            }
            break;
        default:
            break;
        }
        return retv;
    }
    
    /**
     * Sends a key-down event to the field, so on-screen digits and delete edit the text the same
     * way a hardware key would, and the TextWatcher fires. When the cursor is a collapsed
     * selection at the end of the text, the cursor is hidden. Example: after typing 12, both
     * selection start and end are 2, which equals the length.
     */
    private void keyPressed(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        mInputNumEt.onKeyDown(keyCode, event);
        int length = mInputNumEt.length();
        if (length == mInputNumEt.getSelectionStart() && length == mInputNumEt.getSelectionEnd()) {
            mInputNumEt.setCursorVisible(false);
        }
    }
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.itv_all_type:
            setListByHistoryType(HistoryType.all);
            break;
        case R.id.itv_miss_type:
            setListByHistoryType(HistoryType.miss);
            break;
        case R.id.itv_come_type:
            setListByHistoryType(HistoryType.come);
            break;
        case R.id.itv_out_type:
            setListByHistoryType(HistoryType.out);
            break;
		case R.id.rl_dailpad_1:
			keyPressed(KeyEvent.KEYCODE_1);
			break;
		case R.id.rl_dailpad_2:
			keyPressed(KeyEvent.KEYCODE_2);
			break;
		case R.id.rl_dailpad_3:
			keyPressed(KeyEvent.KEYCODE_3);
			break;
		case R.id.rl_dailpad_4:
			keyPressed(KeyEvent.KEYCODE_4);
			break;
		case R.id.rl_dailpad_5:
			keyPressed(KeyEvent.KEYCODE_5);
			break;
		case R.id.rl_dailpad_6:
			keyPressed(KeyEvent.KEYCODE_6);
			break;
		case R.id.rl_dailpad_7:
			keyPressed(KeyEvent.KEYCODE_7);
			break;
		case R.id.rl_dailpad_8:
			keyPressed(KeyEvent.KEYCODE_8);
			break;
		case R.id.rl_dailpad_9:
			keyPressed(KeyEvent.KEYCODE_9);
			break;
		case R.id.rl_dailpad_star:
			keyPressed(KeyEvent.KEYCODE_STAR);
			break;
		case R.id.rl_dailpad_0:
			keyPressed(KeyEvent.KEYCODE_0);
			break;
		case R.id.rl_dailpad_sharp:
			keyPressed(KeyEvent.KEYCODE_POUND);
			break;
        // A selected icon means the pad is hidden, so a click shows the pad and unselects the
        // icon. An unselected icon hides the pad.
        case R.id.iv_call_history_dailpad:
            if (view.isSelected()) {
                showDailpad();
                view.setSelected(false);
            }else{
                hideDailpad();
                view.setSelected(true);
            }
            break;
        case R.id.iv_call_history_call:
            dailPhone();
            break;
        case R.id.iv_call_history_del:
            keyPressed(KeyEvent.KEYCODE_DEL);
            break;
		default:
			break;
		}
	}

    /**
     * Places an audio call to the field text, then clears the field. Clearing fires the
     * TextWatcher, which returns the screen to history mode.
     */
    private void dailPhone() {
        String phoneNum = mInputNumEt.getText().toString();
        ScreenAV.makeCall(phoneNum, NgnMediaType.Audio, getActivity());
        mInputNumEt.setText(EMPTY_NUMBER);
    }


    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        switch (v.getId()) {
        case R.id.iv_call_history_del:
            mInputNumEt.setText(EMPTY_NUMBER);
            result = true;
            break;
        default:
            break;
        }
        return result;
    }


    @Override
    public Set<String> getPopupMenu() {
        Set<String> popupMenu = new HashSet<String>();
        popupMenu.add("ll_sync_call_history");
        popupMenu.add("ll_clear_call_history");
        popupMenu.add("ll_setting");
        return popupMenu;
    }


    /**
     * Lists contact search results in the history row layout, with the date and call icon hidden
     * and a contact-type label shown.
     */
    class SearchContactAdapter extends BaseAdapter{

        private List<SelectContact> mList = new ArrayList<SelectContact>();
        private Context mContext;
        
        public SearchContactAdapter(Context context){
            mContext = context;
        }
        
        /**
         * Keeps the given list by reference. getCount calls size on it, so it must not be null.
         */
        public void resetList(List<SelectContact> list){
            mList = list;
        }
        
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SelectContact getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Name and number are passed through Html.fromHtml, so any markup in them is rendered
         * rather than shown as literal text. Rows with empty values are blanked, because recycled
         * views may still hold text from an earlier contact.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectContact contact = getItem(position);
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_list, null);
            }
            TextView nameTv = (TextView) convertView.findViewById(R.id.tv_call_name);
            TextView numTv = (TextView) convertView.findViewById(R.id.tv_call_number);
            TextView dateTv = (TextView) convertView.findViewById(R.id.tv_call_date);
            TextView typeTv = (TextView) convertView.findViewById(R.id.tv_contact_type);
            ImageView typeIv = (ImageView) convertView.findViewById(R.id.iv_call_type);
            typeIv.setVisibility(View.GONE);
            dateTv.setVisibility(View.GONE);
            if(!FecUtil.isNullString(contact.getName()))
                nameTv.setText(Html.fromHtml(contact.getName()));
            else
                nameTv.setText(EMPTY_NUMBER);
            if(!FecUtil.isNullString(contact.getPhoneNum()))
                numTv.setText(Html.fromHtml(contact.getPhoneNum()));
            else
                numTv.setText(EMPTY_NUMBER);
            typeTv.setVisibility(View.VISIBLE);
            // Only friend and enterprise set a label. Other types clear the text view.
            switch (contact.getType()) {
            case friend:
                typeTv.setText("[个人]");
                break;
            case enterprise:
                typeTv.setText("[企业]");
                break;
            default:
                typeTv.setText(EMPTY_NUMBER);
                break;
            }
            return convertView;
        }
        
    }
    
	/**
	 * Shows the history events that pass the current static filter, and reloads them each time the
	 * history observable notifies this observer.
	 */
	class CallHistoryAdapter extends BaseAdapter implements Observer {
		private List<NgnHistoryEvent> mEvents;
		private LayoutInflater mInflater;
		private final String MOBILE_NUM_PRE = XmppEngine.getInstance().getStatusManager().getMobileNumPre();
		/**
		 * Created on the thread that builds the adapter, the UI thread in onCreateView, so the
		 * runnables posted by showHistoryList run there.
		 */
		private Handler mHandler = new Handler();
		
		/**
		 * Sets the login identity on the static filter before registering as an observer, so the
		 * first reload already filters against the configured identity.
		 */
		public CallHistoryAdapter() {
		    mEvents = new ArrayList<NgnHistoryEvent>();
			mInflater = LayoutInflater.from(getActivity());
			NgnHistoryAVCallEvent.HistoryEventAVFilter.SetCurrentLoginName(getEngine()
					.getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPU, "sip:johndoe@doubango.org"));
			Engine.getInstance().getHistoryService().getObservableEvents().addObserver(this);
		}
		
		@Override
		protected void finalize() throws Throwable {
		    Engine.getInstance().getHistoryService().getObservableEvents().deleteObserver(this);
			super.finalize();
		}
		
		@Override
		public int getCount() {
			return mEvents.size();
		}

		@Override
		public NgnHistoryEvent getItem(int position) {
			return mEvents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Resolves the display name in two steps: the remote party becomes a phone number, then
		 * getPhoneNum maps that number to the key used for the contact name lookup. If no name is
		 * found, the number goes in the name slot and the number line is hidden. Otherwise both
		 * are shown.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_history_list, null);
			}
			TextView nameTv = (TextView) convertView.findViewById(R.id.tv_call_name);
			TextView numTv = (TextView) convertView.findViewById(R.id.tv_call_number);
			TextView dateTv = (TextView)convertView.findViewById(R.id.tv_call_date);
			ImageView typeIv = (ImageView) convertView.findViewById(R.id.iv_call_type);
			NgnHistoryEvent event = getItem(position);

			// Only the three known statuses set an icon. Other statuses clear the image.
			switch (event.getStatus()) {
			case Outgoing:
				typeIv.setImageResource(R.drawable.ic_out);
				break;
			case Missed:
				typeIv.setImageResource(R.drawable.ic_miss);
				break;
			case Incoming:
				typeIv.setImageResource(R.drawable.ic_come);
				break;
			default:
				typeIv.setImageDrawable(null);
				break;
			}
			String displayDate = XmppUtil.getDisplayDate(event.getStartTime());
			dateTv.setText(displayDate);
			String num =NgnUriUtils.getValidPhoneNumber(event.getRemoteParty());
			numTv.setText(num);
			String remoteNum = EMPTY_NUMBER;
			if(num != null)
			    remoteNum = XmppEngine.getInstance().getStatusManager().getPhoneNum(num);
			String name = XmppEngine.getInstance().getContactManager().getDisplayNameByRemoteNum(remoteNum);
			if(FecUtil.isNullString(name)){
			    nameTv.setText(num);
			    numTv.setVisibility(View.GONE);
			}else{
			    nameTv.setText(name);
			    numTv.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

        /**
         * Filters on the calling thread, but swaps mEvents and notifies the list only on the main
         * thread. Observer updates may arrive on another thread, and the list's data must change
         * on the UI thread.
         */
        public void showHistoryList() {
            final List<NgnHistoryEvent> list =Engine.getInstance().getHistoryService().getObservableEvents()
                    .filter(new NgnHistoryAVCallEvent.HistoryEventAVFilter());
            if(Thread.currentThread() == Looper.getMainLooper().getThread()){
                mEvents = list;
                this.notifyDataSetChanged();
            }else{
                mHandler.post(new Runnable(){
                    @Override
                    public void run(){
                        mEvents = list;
                        CallHistoryAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void update(Observable observable, Object data) {
            showHistoryList();
        }
	}

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
            long id) {
        final int pos = position;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),  R.style.CommonDialog);
        // 设置对话框内容
        TextView numTv = (TextView) view.findViewById(R.id.tv_call_number);
        TextView nameTv = (TextView) view.findViewById(R.id.tv_call_name);
        final String phoneNum = numTv.getText().toString();
        String name = nameTv.getText().toString();
        if(FecUtil.isNullString(name))
            builder.setTitle(phoneNum);
        else
            builder.setTitle(name + " " + phoneNum);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 处理不同的点击事件
                switch (which) {
                case 0:
                    ScreenAV.makeCall(phoneNum, NgnMediaType.Audio,getActivity());
                    break;
                case 1:
                    ScreenAV.makeCall(phoneNum, NgnMediaType.AudioVideo,getActivity());
                    break;
                case 2:
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
                    cmb.setPrimaryClip(ClipData.newPlainText("data", phoneNum));
                    Toast.makeText(getActivity(), "号码已复制到剪切板", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    NgnHistoryEvent event = mAdapter.getItem(pos);
                    Engine.getInstance().getHistoryService().deleteEvent(event);
                    deleteServerHistory(event);
                    Toast.makeText(getActivity(), "通话记录已被删除", Toast.LENGTH_SHORT).show();
                default:
                    break;
                }
            }
        };
        // The search list is visible only in search mode. Its rows are contacts, not history
        // records, so they have nothing to delete.
        if(mSearchLv.getVisibility() == View.VISIBLE){
            String[] items = {"音频呼叫","视频呼叫","复制号码"};
            builder.setItems(items, listener);
        }else{
            String[] items = {"音频呼叫","视频呼叫","复制号码","删除记录"};
            builder.setItems(items, listener);
        }
        builder.create().show();
        return true;
    }

    /**
     * Asks the server, on a background thread, to delete this one record. A timeout is only
     * printed, and the local deletion already made in the dialog stays in place.
     */
    private void deleteServerHistory(final NgnHistoryEvent event) {
        Thread thread = new Thread(){
            @Override
            public void run(){
                try {
                    XmppEngine.getInstance().getStatusManager().deleteCallHistory(RecordConstant.DelType.deleteOne, event,null);
                } catch (TimeOutException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView tv = (TextView) view.findViewById(R.id.tv_call_number);
        String phoneNum = tv.getText().toString();
        if(mSearchLv.getVisibility() != View.VISIBLE){
            mInputNumEt.setText(phoneNum);
            mInputNumEt.setSelection(phoneNum.length());
        }else{
            SelectContact sc = mSearchAdapter.getItem(position);
            if (sc.isOut()) {
                switch (sc.getPhoneType()) {
                case uc:
                    phoneNum = XmppEngine.getInstance().getStatusManager().getUcNumPre() + phoneNum;
                    break;
                case home:
                    phoneNum = XmppEngine.getInstance().getStatusManager().getHomeNumPre() + phoneNum;
                    break;
                case office:
                    phoneNum = XmppEngine.getInstance().getStatusManager().getOfficeNumPre() + phoneNum;
                    break;
                case mobile1:
                case mobile2:
                    phoneNum = XmppEngine.getInstance().getStatusManager().getMobileNumPre() + phoneNum;
                    break;
                default:
                    break;
                }
            }
            mInputNumEt.setText(phoneNum);
            mInputNumEt.setSelection(phoneNum.length());
        }
    
    }


}
