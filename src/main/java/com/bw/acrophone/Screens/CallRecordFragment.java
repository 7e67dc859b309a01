/*
 * Shows the call history tab. On first display it also starts a background load of every row of
 * the ucmember table into user beans that carry pinyin and digit search keys. onCreateView wires
 * the list view, the shared SQLite handle and the history service, and it scopes the history
 * filter to the configured identity. onFirstUserVisible then starts the load and attaches a
 * CallRecordAdapter built over the history service and mUserList. onDestroy detaches that adapter
 * from the history service's observable events, and hiding the tab asks the hosting MainTab to
 * reset its dial pad.
 */
package com.bw.acrophone.Screens;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.FragmentCallBack;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.PinYin4j;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.T9Helper;
import com.bw.asmack.bean.UserBean;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.util.FecUtil;

import java.util.ArrayList;
import java.util.List;

import org.doubango.ngn.model.NgnHistoryAVCallEvent;
import org.doubango.ngn.services.INgnHistoryService;
import org.doubango.ngn.utils.NgnConfigurationEntry;

public class CallRecordFragment extends BaseFragment {
	/**
	 * Static, so every instance shares one handle; onCreateView sets it and the loader thread
	 * reads it, so initAllUserList must run after onCreateView.
	 */
	protected static SQLiteDatabase mDatabase;
	private List<UserBean> allUserList = null;
	private List<User> mUserList = new ArrayList<User>();
	FragmentCallBack fragmentCallBack;
	private INgnHistoryService mHistoryService;
	public ListView mListView;
	private CallRecordAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("------------------", "---------CallRecordFragment Create------------");
		View root = inflater.inflate(R.layout.screen_tab_history, null, false);
		mListView = (ListView) root.findViewById(R.id.screen_tab_history_listView);
		mDatabase = ((Engine)Engine.getInstance()).getDatabaseService().getSQLiteDatabase();
		// Clears the status filter and scopes history events to the stored IMPU identity, falling
		// back to the given default URI when none is stored.
		NgnHistoryAVCallEvent.HistoryEventAVFilter.SetCurrentStatus(null);
		NgnHistoryAVCallEvent.HistoryEventAVFilter.SetCurrentLoginName(
				getEngine().getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPU, "sip:johndoe@doubango.org"));
		mHistoryService = ((Engine)Engine.getInstance()).getHistoryService();
		return root;
	}
	@Override
	public void onUserVisible() {
		super.onUserVisible();
	}
	@Override
	public void onFirstUserInvisible() {
	}
	@Override
	public void onUserInvisible() {
		// fragmentCallBack is assigned in onAttach, which the fragment lifecycle runs before the
		// view exists or visibility changes.
		fragmentCallBack.initDialPad();
	}
	@Override
	public void onFirstUserVisible() {
		super.onFirstUserVisible();
		initAllUserList();
		// initAllUserList returns at once, so the adapter is built before any database row has
		// been read.
		adapter = new CallRecordAdapter(getActivity().getApplicationContext(), mHistoryService, mUserList);
		mListView.setAdapter(adapter);
	}
	@Override
	public void onDestroy() {
		if (adapter != null) {
			// An adapter exists only once onFirstUserVisible has run; otherwise there is no
			// observer to detach.
			mHistoryService.getObservableEvents().deleteObserver(adapter);
		}
		super.onDestroy();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a MainTab.
		fragmentCallBack = (MainTab)activity;
	}
	/**
	 * 获取数据库所有人
	 * 
	 */
	private void initAllUserList() {
		// Runs the query and the key building off the calling thread; allUserList is replaced and
		// filled here while the caller carries on, and nothing waits for the thread to finish.
		Thread thread = new Thread() {
			public void run() {
				allUserList = new ArrayList<UserBean>();
				Cursor cursor = mDatabase.rawQuery("SELECT * FROM `ucmember`",null);
				try {
				while (cursor.moveToNext()) {
					UserBean user = new UserBean();

					// nick is copied as read. Other text columns are copied only when not null,
					// and the two numeric ids only when their long value is non-zero; otherwise
					// the bean keeps its own defaults.
					user.setNick(cursor.getString(cursor.getColumnIndex("nick")));
					if(cursor.getString(cursor.getColumnIndex("memberName"))!=null){
						user.setMemberName(cursor.getString(cursor.getColumnIndex("memberName")));
					}
					if(cursor.getLong(cursor.getColumnIndex("memberID"))!=0){
						user.setMemberID(cursor.getString(cursor.getColumnIndex("memberID")));
					}
					if(cursor.getLong(cursor.getColumnIndex("id"))!=0){
						user.setId(cursor.getString(cursor.getColumnIndex("id")));
					}
					if(cursor.getString(cursor.getColumnIndex("jid"))!=null){
						user.setJid(cursor.getString(cursor.getColumnIndex("jid")));
					}
					if(cursor.getString(cursor.getColumnIndex("uc"))!=null){
						user.setUcId(cursor.getString(cursor.getColumnIndex("uc")));
					}
					if(cursor.getString(cursor.getColumnIndex("officeTel"))!=null){
						user.setOfficeTel(cursor.getString(cursor.getColumnIndex("officeTel")));
					}
					if(cursor.getString(cursor.getColumnIndex("homeTel"))!=null){
						user.setHomeTel(cursor.getString(cursor.getColumnIndex("homeTel")));
					}
					if(cursor.getString(cursor.getColumnIndex("mobile1"))!=null){
						user.setMobile1(cursor.getString(cursor.getColumnIndex("mobile1")));
					}
					if(cursor.getString(cursor.getColumnIndex("mobile2"))!=null){
						user.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")));
					}

					String strPinYin = "";
					// The display name falls back from memberName to nick to the uc value, using
					// FecUtil's null-string test at each step.
					String showName = user.getUcId();
					if(!FecUtil.isNullString(user.getMemberName())){
						showName = user.getMemberName();
					}else if(!FecUtil.isNullString(user.getNick())){
						showName = user.getNick();
					}

					strPinYin =PinYin4j.getPinYinNew(showName);
					user.setPinYin(strPinYin);

					// For example, "zhang san" splits into "zhang" and "san"; each is passed
					// through T9Helper.getNum and the results are joined by "_".
					String[]pinyinArray = strPinYin.split(" ");

					String search = "";
					if(pinyinArray.length > 0){
						for(int n=0;n<pinyinArray.length; n++ ){
							String pin = T9Helper.getNum(pinyinArray[n],false);
							search += pin + "_";
						}
					}
					// String.split always yields at least one element, so search ends in at least
					// one "_" and cutting the last character is always in range.
					user.setSearch(search.substring(0, search.length() - 1));

					String strPinYinShort = "";
					String strShortSearch = "";
					if(pinyinArray.length > 0){
						for(int n=0;n<pinyinArray.length; n++ ){
							String strCh = "";
							if(pinyinArray[n].length() > 0){
								// A syllable whose second letter is 'h' keeps two letters as its
								// initial, and every other syllable keeps one, so "zhang san"
								// gives pinyinShort "zh_s"; shortSearch holds the getNum result of
								// each initial, joined the same way. Empty syllables from repeated
								// spaces add nothing.
								if( pinyinArray[n].length() > 1 ){
									if(pinyinArray[n].charAt(1) == 'h'){
										strCh = String.valueOf(pinyinArray[n].charAt(0)) + String.valueOf(pinyinArray[n].charAt(1));
										strPinYinShort += strCh+"_";
										String pin = T9Helper.getNum(strCh,false);
										strShortSearch += pin + "_";
									}else{
										strPinYinShort += String.valueOf(pinyinArray[n].charAt(0))+"_";
										String pin = T9Helper.getNum(String.valueOf(pinyinArray[n].charAt(0)),false);
										strShortSearch += pin + "_";
									}
								}else{
									strPinYinShort += String.valueOf(pinyinArray[n].charAt(0))+"_";
									String pin = T9Helper.getNum(String.valueOf(pinyinArray[n].charAt(0)),false);
									strShortSearch += pin + "_";
								}
							}
						}
					}
					// Both strings stay empty when every syllable was empty, so the trailing
					// separator is cut only when there is one.
					user.setPinYinShort(strPinYinShort.length() > 0 ? strPinYinShort.substring(0, strPinYinShort.length() - 1) : "");
					user.setShortSearch(strShortSearch.length() > 0 ? strShortSearch.substring(0,strShortSearch.length()-1) : "");

					allUserList.add(user);
				}
				} finally {
				// The cursor is closed once the rows have been read, even if a row fails.
				if (cursor != null) {
					cursor.close();
				}
				}

			}
		};
		// Until the thread ends, allUserList holds only the rows read so far.
		thread.start();
	}
}
