/*
 * Holds in-memory state shared by the push-to-talk screens and service in one lazily created
 * instance. That state is the group, member and terminal lists, the maps from group number to list
 * position and from name to number, and the current tab, group, member and call type. The running
 * flag lives both in memory and in the multi-process preference file through StoreMapDataUtil, so
 * isPocRunning reflects this process while isOuterPocRunning reads the stored value.
 */
package com.fenvero.acrophone.poc.util;

import android.content.Context;
import android.util.Log;

import com.fenvero.acrophone.poc.group.PocGroup;
import com.fenvero.acrophone.poc.group.PocMember;
import com.fenvero.acrophone.poc.group.PocMs;
import com.fenvero.acrophone.poc.ui.PocRunningService;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.model.Vcard;

import java.util.ArrayList;
import java.util.HashMap;

public class SaveActivityDataUtil {
	
	private  HashMap<String, Integer> nameAndNumber = new HashMap<String, Integer>(); 
	/**
	 * Maps a group number to its position in mGroupList. setIndexAndNumber can replace it with
	 * null, and AcroPocUtil checks for that.
	 */
	private  HashMap<Integer, Integer> indexAndNumber = new HashMap<Integer, Integer>();  
	/**
	 * volatile so that the double-checked creation in getInstance hands other threads a fully
	 * built object.
	 */
	private static volatile SaveActivityDataUtil instance;
	private boolean isPocRunning = false;						//当前POC运行状态
	private boolean dealGroupCall=true;
	private ArrayList<PocGroup> mGroupList = new ArrayList<PocGroup>();
	private ArrayList<PocMember> mMemberList = new ArrayList<PocMember>();
	private ArrayList<PocMs> mMsList =new ArrayList<PocMs>();
	private int mCurrentTab = 0;	//当前tab
	private int mCurrentGroup = 0;	//当前组
	private int mCurrentNumber = 0;	//当前成员
	private int mCurrentCallType = 0;	//当前通话类型
	
	/**
	 * 单例方法
	 */
	public static SaveActivityDataUtil getInstance()
	{
		if (instance == null)
		{
			synchronized (SaveActivityDataUtil.class)
			{
				if (instance == null)
				{
					instance = new SaveActivityDataUtil();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 私有无参构造方法
	 */
	private SaveActivityDataUtil()
	{
	}

	public ArrayList<PocMs> getmMsList() {
		return mMsList;
	}
	/**
	 * 对mMsList进行重组：自己排在最前，在线的排在离线的前面
	 * @param myssi
	 * @return
	 */
	public ArrayList<PocMs>  reRangeMsList(int myssi){
		// Builds a new list and leaves mMsList unchanged. Online entries are inserted at the
		// front, so they end up in reverse of their mMsList order; offline ones keep their order
		// at the back, and the entry for myssi goes first. Example: [A online, B offline, C
		// online, self] becomes [self, C, A, B].
		ArrayList<PocMs>  tempMsList = new ArrayList<PocMs>();
		PocMs myPms=null;
		for(PocMs pocMs : mMsList) 
		{
			// If several entries carry myssi, only the last one is kept and the others are
			// dropped.
			if(pocMs.getUserSsi()==myssi){
				myPms=pocMs;
			}
			else
			{
				// getOnlineState must not return null here, or equals throws.
				if(pocMs.getOnlineState().equals("在线")){
					tempMsList.add(0,pocMs);
				}
				else
				{
					tempMsList.add(pocMs);
				}

			}
		}
		if(myPms!=null){
			tempMsList.add(0,myPms);
		}
		return tempMsList;
	}
	public void setmMsList(ArrayList<PocMs> mMsList) {
		
		// Keeps the same list object, so lists returned earlier by getmMsList see the new
		// contents. The entries are the caller's objects, not copies. Passing the held list itself
		// leaves it empty, since clear runs before the copy.
		this.mMsList.clear();
		for(int count = 0;count<mMsList.size();count++){
			PocMs pocGroup = new PocMs();
			pocGroup = mMsList.get(count);
			this.mMsList.add(pocGroup);			
		}
		
	}
	
	public ArrayList<PocGroup> getmGroupList() {
		return mGroupList;
	}
	public void setmGroupList(ArrayList<PocGroup> mGroupList) {
		
		// Same in-place refill as setmMsList, so the index lookups in AcroPocUtil read the new
		// groups.
		this.mGroupList.clear();
		for(int count = 0;count<mGroupList.size();count++){
			PocGroup pocGroup = new PocGroup();
			pocGroup = mGroupList.get(count);
			this.mGroupList.add(pocGroup);			
		}

	}
	public ArrayList<PocMember> getmMemberList() {
		return mMemberList;
	}
	public void setmMemberList(ArrayList<PocMember> mMemberList) {
		// Unlike the group and terminal setters, this stores the caller's list itself, so later
		// changes made by the caller show here.
		this.mMemberList = mMemberList;
	}

	public boolean isPocRunning() {
		return isPocRunning;
	}

	public boolean isOuterPocRunning(Context context) {
		// Reads the flag as last committed to the shared preference file, which another process
		// may have written; returns false when it was never set.
		boolean rs = new StoreMapDataUtil(context).getBoolean("isPocRunning", false);
		Log.e("SaveActivityDataUtil", "get isPocRunning:" + rs);
		return rs;
	}
	
	public void setPocRunning(boolean isPocRunning, Context context) {
		// Updates the in-memory flag and commits the stored copy at once, so isOuterPocRunning in
		// any process sees it.
		this.isPocRunning = isPocRunning;
		Log.e("SaveActivityDataUtil", "set isPocRunning:" + isPocRunning);
		StoreMapDataUtil storeMapDataUtil = new StoreMapDataUtil(context);
		storeMapDataUtil.putBoolean("isPocRunning", isPocRunning);
		storeMapDataUtil.commit();
	}

	public HashMap<String, Integer> getNameAndNumber() {
		return nameAndNumber;
	}

	public void setNameAndNumber(HashMap<String, Integer> nameAndNumber) {
		this.nameAndNumber = nameAndNumber;
	}
	
	public HashMap<Integer, Integer> getIndexAndNumber() {
		return indexAndNumber;
	}

	public void setIndexAndNumber(HashMap<Integer, Integer> indexAndNumber) {
		this.indexAndNumber = indexAndNumber;
	}
	
	public int getmCurrentTab() {
		return mCurrentTab;
	}

	public void setmCurrentTab(int mCurrentTab) {
		this.mCurrentTab = mCurrentTab;
	}

	public int getmCurrentGroup() {
		return mCurrentGroup;
	}

	public void setmCurrentGroup(int mCurrentGroup) {
		this.mCurrentGroup = mCurrentGroup;
	}

	public void setmCurrentNumber(int mCurrentNumber) {
		this.mCurrentNumber = mCurrentNumber;
	}

	public int getmCurrentNumber() {
		return mCurrentNumber;
	}
	
	public void setDealGroupCall(boolean mDealGroupCall) {
		this.dealGroupCall = mDealGroupCall;
	}

	public boolean getDealGroupCall() {
		return dealGroupCall;
	}
	
	public int getmCurrentCallType() {
		return mCurrentCallType;
	}

	public void setmCurrentCallType(int mCurrentCallType) {
		this.mCurrentCallType = mCurrentCallType;
	}
	public String getCurrentSpeaker(String speakerSSi){
		String speaker;
		// Looks up the local card under ssi@host, where host is PocRunningService.host. Falls back
		// to the raw ssi when no card exists or its name is empty; a null name is returned as
		// null.
		Vcard v = FecUtil.getMyLocalVcard(speakerSSi+"@"+PocRunningService.host);
		if(v == null || "".equals(v.getName())){
			speaker = speakerSSi;
		}else{
			speaker = v.getName();
		}
		return speaker;
	}
}
