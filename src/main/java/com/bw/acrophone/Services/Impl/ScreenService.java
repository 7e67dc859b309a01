/*
 * Keeps a history of Activity screens. Each forward show starts the Activity with an Intent and
 * pushes its id and argument Bundle onto two static parallel lists. back, backTo and OnDestroy pop
 * or cut entries, then show the entry left on top. The isback flag links them: back and backTo set
 * it around their call to show, which then adds the CLEAR_TOP and SINGLE_TOP flags and pushes
 * nothing. start and stop only log, and the lookup, destroy and bring-to-front methods return null
 * or false.
 */
package com.bw.acrophone.Services.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Screens.IBaseScreen;
import com.bw.acrophone.Services.IScreenService;

import java.util.ArrayList;
import java.util.HashMap;

import org.doubango.ngn.services.impl.NgnBaseService;

public class ScreenService extends NgnBaseService implements IScreenService {
	private static final String TAG = ScreenService.class.getCanonicalName();
	/**
	 * Index of the top history entry. Every method that changes the lists keeps it at
	 * mLastScreensList.size() - 1, or -1 when they are empty. It is static, so the history is
	 * shared by all instances.
	 */
	private static int mLastScreensIndex = -1;
	/**
	 * Screen ids in the order shown. An id is the fully qualified Activity class name unless a
	 * caller passes its own, and show(String) needs it to be a class name.
	 */
	private static ArrayList<String> mLastScreensList = new ArrayList<String>();
	/**
	 * Argument Bundle for the mLastScreensList entry at the same index, possibly null. Every add
	 * or remove touches both lists, so they stay the same length.
	 */
	private static ArrayList<Bundle> mLastScreensListBundle = new ArrayList<Bundle>();
	private static HashMap<String,Bundle> mLastScreensBundle = new HashMap<String,Bundle>();
	private final String[] mLastScreens = {null, null, null, null};
	/**
	 * True only while back or backTo is showing an entry that is already recorded, so show does
	 * not push it again.
	 */
	private Boolean isback = false;
	
	@Override
	public boolean start() {
		Log.d(TAG, "starting...");
		return true;		
	}

	@Override
	public boolean stop() {
		Log.d(TAG, "stopping...");
		return true;
	}

	@Override
	public boolean back() {
		Log.d(TAG, "back...");
		isback = true;
		for(int i = 0; i < mLastScreensList.size() ; i++){
			Log.i(TAG, "back mLastScreens["+i+"] = " + mLastScreensList.get(i));
		}
		// 判断是否退出到了登录界面
		if(mLastScreensIndex == -1){
			isback = false;
		}
		else{
			if(mLastScreensIndex < 0){
				isback = false;
			}else{
				Log.v(TAG, "back mLastScreensIndex = " +mLastScreensIndex + ",mLastScreensList.size = " + mLastScreensList.size());
				// Pops the top entry from both lists. With [A, B, C] at index 2 this leaves [A, B]
				// at index 1, and B is shown with the Bundle it was first shown with, because
				// show(String) passes the Bundle at the new index.
				mLastScreensList.remove(mLastScreensIndex);
				mLastScreensListBundle.remove(mLastScreensIndex);
				mLastScreensIndex --;
				// After the last entry is popped the index is -1, so nothing is shown.
				if(mLastScreensIndex >= 0){
					String screen = mLastScreensList.get(mLastScreensIndex);
					// If the screen below cannot be shown, the method returns with isback
					// cleared.
					if(screen == null || !show(screen)){
						isback = false;
						return true;
					}
				}
				isback = false;
			}
		}
		// Returns true whether or not a screen was shown.
		return true;
	}

	@Override
	public boolean backTo(Class<? extends Activity> activity, String screen_id) {
		Log.d(TAG, "backTo... Screen_id = " + screen_id +" mLastScreensIndex = " + mLastScreensIndex);
		boolean ret = true;
		if(screen_id == null){
			screen_id = activity.getCanonicalName();
		}
		for(int i = 0; i < mLastScreensList.size() ; i++){
			Log.i(TAG, "backTo mLastScreens["+i+"] = " + mLastScreensList.get(i));
		}
		// 判断是否退出到了登录界面
		if(mLastScreensIndex == -1){
			isback = false;
		}
		else{
			// Scans from the top down, so the most recent entry with that id wins, then drops
			// everything above it. With [A, B, C] and id B, the index becomes 1, the lists become
			// [A, B] and B is shown again.
			for(int i = mLastScreensList.size(); i > 0;  i--){
				if(mLastScreensList.get(i-1).equals(screen_id)){
					mLastScreensIndex = i-1;
					mLastScreensList.subList(i, mLastScreensList.size()).clear();
					mLastScreensListBundle.subList(i, mLastScreensListBundle.size()).clear();
					break;
				}
			}
			// When no entry matched, the lists and index are unchanged and the current top is
			// shown again instead.
			if(mLastScreensIndex >= 0){
				String screen = mLastScreensList.get(mLastScreensIndex);
				if(screen != null){
					isback = true;
					if(!show(screen)){
						ret = false;
					}
					isback = false;
				}else{
					ret = false;
				}
			}else{
				ret = false;
			}
		}
		return ret;
	}

	@Override
	public void ClearScreenBuffer() {
		Log.d(TAG, "ClearScreenBuffer...");
		// Empties both lists and resets the index, so the next show starts a new history at index
		// 0.
		mLastScreensList.clear();
		mLastScreensListBundle.clear();
		mLastScreensIndex = -1;
	}

	@Override
	public void OnDestroy() {
		Log.d(TAG, "OnDestroy...");
		for(int i = 0; i < mLastScreensList.size() ; i++){
			Log.i(TAG, "OnDestroy mLastScreens["+i+"] = " + mLastScreensList.get(i));
		}
		// As in OnDestroy(activity, screen_id): an empty history has nothing to remove, and the
		// screen below is shown only when one is left.
		if(mLastScreensIndex == -1){
			return;
		}
		mLastScreensList.remove(mLastScreensIndex);
		mLastScreensListBundle.remove(mLastScreensIndex);
		mLastScreensIndex --;
		// isback stays false here, so show pushes the screen below a second time: [A, B] becomes
		// [A] and then [A, A] at index 1.
		String screen = mLastScreensIndex >= 0 ? mLastScreensList.get(mLastScreensIndex) : null;
		if(screen != null){
			if(!show(screen)){
			}
		}
	}
	
	@Override
	public void OnDestroy(Class<? extends Activity> activity, String screen_id) {
		Log.d(TAG, "OnDestroy... Screen_id = " + screen_id +" mLastScreensIndex = " + mLastScreensIndex);
		if(screen_id == null){
			screen_id = activity.getCanonicalName();
		}
		for(int i = 0; i < mLastScreensList.size() ; i++){
			Log.i(TAG, "OnDestroy mLastScreens["+i+"] = " + mLastScreensList.get(i));
		}
		// 判断是否退出到了登录界面
		if(mLastScreensIndex == -1){
			return;
		}
		else{
			int size = mLastScreensList.size();
			for(int i = mLastScreensList.size(); i > 0;  i--){
				// Removes only the most recent entry with that id, which need not be the top. The
				// index still drops by one, so it stays at size - 1.
				if(mLastScreensList.get(i-1).equals(screen_id)){
					mLastScreensList.remove(i-1);
					mLastScreensListBundle.remove(i-1);
					break;
				}
			}
			// The position drops by one only when an entry matched.
			if(mLastScreensList.size() == size){
				return;
			}
			mLastScreensIndex--;
			// isback is false here too, so the screen shown is pushed again as a new entry.
			if(mLastScreensIndex >= 0){
				String screen = mLastScreensList.get(mLastScreensIndex);
				if(screen != null){
					if(!show(screen)){
					}
				}
			}
		}

	}

	@Override
	public boolean bringToFront(int position, String[]... screen_id) {
		return false;
	}

	@Override
	public boolean bringToFront(String[]... screen_id) {
		return false;
	}

	@Override
	public boolean show(String id) {
		try {
			// The id must be a fully qualified Activity class name, and it is also passed on as
			// the screen id, along with the Bundle stored at the current top. A class that is not
			// an Activity makes asSubclass throw ClassCastException, which is not caught here.
			return show(Class.forName(id).asSubclass(Activity.class), id, mLastScreensIndex >= 0 ? mLastScreensListBundle.get(mLastScreensIndex) : null);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "show... no screen " + id);
			return false;
		}
	}

	@Override
	public boolean show(Class<? extends Activity> activity) {
		// Reuses the top entry's Bundle only when the index is above 0, so when a single screen is
		// recorded the new one gets no arguments.
		if(mLastScreensIndex > 0){
			return show(activity,null,mLastScreensListBundle.get(mLastScreensIndex));
		}else{
			return show(activity,null,null);
		}
	}
	
	@Override
	public boolean show(Class<? extends Activity> activity, Bundle args) {
		return show(activity,null,args);
	}

	@Override
	public boolean show(Class<? extends Activity> activity, String screen_id) {
		if(mLastScreensIndex > 0){
			return show(activity,screen_id,mLastScreensListBundle.get(mLastScreensIndex));
		}else{
			return show(activity,screen_id,null);
		}
	}

	@Override
	public boolean show(Class<? extends Activity> activity, String screen_id, Bundle args) {
		Log.d(TAG, "show... Activity = " + activity.getCanonicalName() + " id = " + screen_id);
		if(screen_id == null){
			screen_id = activity.getCanonicalName();
		}
		// Starts from the main Activity when one is set, otherwise from the application context,
		// which needs FLAG_ACTIVITY_NEW_TASK below.
		Activity main = Engine.getInstance().getMainActivity();
		Context context = main != null ? main : IMSDroid.getContext();
		Intent intent = new Intent(context, activity);
		// A screen reads the id it is shown under as "id" (ScreenAV: the call session).
		intent.putExtra("id", screen_id);
		if(args != null){
			// These keys are added after "id", so an "id" key inside args replaces the screen id.
			intent.putExtras(args);
		}
		if(main == null){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if(isback){
			// Going back shows the screen already below, not a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}else{
			// A forward show pushes the id and args and moves the index to the new top.
			mLastScreensList.add(screen_id);
			mLastScreensListBundle.add(args);
			mLastScreensIndex = mLastScreensList.size() - 1;
		}
		context.startActivity(intent);
		// Returns true once startActivity returns.
		return true;
	}

	@Override
	public IBaseScreen getCurrentScreen() {
		return null;
	}

	@Override
	public IBaseScreen getScreen(String screen_id) {
		return null;
	}

	@Override
	public void runOnUiThread(Runnable r) {
		// Without a main Activity the Runnable is dropped and only an error is logged.
		if(Engine.getInstance().getMainActivity() != null){
			Engine.getInstance().getMainActivity().runOnUiThread(r);
		}
		else{
			Log.e(this.getClass().getCanonicalName(), "No Main activity");
		}
	}

	@Override
	public boolean destroy(String id) {
		Log.d(TAG, "destroy... id = " + id);
		return false;
	}

	@Override
	public void setProgressInfoText(String text) {
		
	}

	@Override
	public String getPervScreenID() {
		// Throws IndexOutOfBoundsException when fewer than two entries are recorded.
		return mLastScreensList.get(mLastScreensIndex-1);
	}

	@Override
	public String getCurrentScreenID() {
		// Throws IndexOutOfBoundsException when the history is empty and the index is -1.
		return mLastScreensList.get(mLastScreensIndex);
	}

	@Override
	public void startActivity(Context activity, Class<?> cls, Bundle bundle) {
		// Unlike show, starts the Activity directly and records nothing in the history.
		Intent intent = new Intent();
		intent.setClass(activity, cls); 
		intent.putExtras(bundle); 
		activity.startActivity(intent);
	}
}
