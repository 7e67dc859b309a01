package com.bw.acrophone.Services;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bw.acrophone.Screens.IBaseScreen;

import org.doubango.ngn.services.INgnBaseService;

/** Keeps track of the screens shown by the application. */
public interface IScreenService extends INgnBaseService {
	/** Gets the current screen
	 * @return the current screen. Could be @null. */
	IBaseScreen getCurrentScreen();
	
	/**
	 * Drops the current history entry and shows the screen that is now on top.
	 */
	void OnDestroy();
	
	/**
	 * Removes the newest history entry equal to screen_id, or to the activity's canonical name
	 * when screen_id is null, then moves the current position down one.
	 */
	void OnDestroy(Class<? extends Activity> activity, String screen_id);
	
	/**
	 * Empties the history and resets the current position to -1, meaning no screen.
	 */
	void ClearScreenBuffer();
	
	String getCurrentScreenID();
	
	/**
	 * Id one position below the current one, so the history needs at least two entries.
	 */
	String getPervScreenID();
	
	/**
	 * ScreenService returns true in every case.
	 */
	boolean back();
	
	/**
	 * Moves the current position to the newest entry equal to screen_id, or to the activity's
	 * canonical name when null, and shows it; entries above it are kept.
	 */
	boolean backTo(Class<? extends Activity> activity, String screen_id);
	
	/** Destroys a screen.
	 * @param screen_id the screen unique identifier. 
	 * @return a boolean value indicating whether the screen has been successfully destroyed or not. */
	boolean destroy(String screen_id);

	/** Retrieve an existing screen.
	 * @param screen_id the screen to get the unique identifier.
	 * @return the screen or @null if not found. */
	IBaseScreen getScreen(String screen_id);
	
	/**
	 * Runs the specified action on the UI thread.
	 *
	 * @param r the action to run on the UI thread
	 */
	void runOnUiThread(Runnable r);
	
	void setProgressInfoText(String text);
	
	/**	Brings an existing screen to the front
	 * @return a boolean value indicating if the screen has been successfully find.
	 */
	boolean bringToFront(String[]... screen_id);
	
	/**
	 * Starts cls from the given context with bundle as the intent extras.
	 */
	void startActivity(Context activity,Class<?> cls,Bundle bundle);
	
	/** Brings an existing screen to the front by changing its position.
	 * @param position the new position.
	 * @return a boolean value indicating if the screen has been successfully find. */
	boolean bringToFront(int position, String[]... screen_id);
	
	/** Shows a screen.
	 * @param activity the activity class to show.
	 * @return a boolean value indicating if the screen can be shown or not. */
    boolean show(Class<? extends Activity> activity);
    
    /** Shows a screen.
	 * @param activity the activity class to show.
	 * @return a boolean value indicating if the screen can be shown or not. */
    boolean show(Class<? extends Activity> activity,Bundle bundle);    

	/** Shows a screen.
	 * @param activity the activity class to show.
	 * @param screen_id the screen unique identifier.
	 * @return a boolean value indicating if the screen can be shown or not. */
	boolean show(Class<? extends Activity> activity, String screen_id);
	
	/** Shows a screen.
	 * @param activity the activity class to show.
	 * @param screen_id the screen unique identifier.
	 * @return a boolean value indicating if the screen can be shown or not. */
	boolean show(Class<? extends Activity> activity, String screen_id, Bundle bundle);


	/** Shows a screen.
	 * @param screen the screen unique identifier.
	 * @return a boolean value indicating if the screen can be shown or not. */
	boolean show(String screen);
}
