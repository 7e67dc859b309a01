package com.bw.acrophone.Screens;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.support.v7.app.AppCompatActivity;

import com.bw.acrophone.Engine;
import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.R;
import com.bw.acrophone.Services.IScreenService;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.util.List;

/**
 * Base of the app's screens. A screen has a type and an id, draws its own header (title, back,
 * menu, clean, settings and option buttons of R.layout.screen_header) and goes back with
 * {@link #back()}, which the back key calls for screens that have a back action.
 */
public class BaseScreen extends AppCompatActivity implements IBaseScreen, View.OnClickListener {
	private static final String TAG = BaseScreen.class.getCanonicalName();

	/**
	 * Margin of popups shown at the right edge under the header, in dp.
	 */
	private static final int POPUP_RIGHT_MARGIN_DP = 4;

	public static enum SCREEN_TYPE {
		// Entry and main
		SPLASH_T, MAIN_TAB, TAB_INFO_T, TAB_ONLINE, ABOUT_T, ABOUTUS, SHOW_PERSON,
		// Calls
		AV_T, CODECSVIDEO_T, MENU_HISTORY_T, CALL_HISTORY_INCOMING, CALL_HISTORY_OUTGOING, CALL_HISTORY_MISSING,
		// Contacts
		CONTACT_T, CONTACT_ALL_T, CONTACT_DETAIL_T, CONTACT_GROUP_NEW_T, CONTACT_LIST, CONTACT_LOCAL_T,
		CONTACT_MINE_T, CONTACT_MULTISELECT_T, CONTACT_NEW_T, CONTACT_ORGANIZE_T, CONTACT_SEARCH_T,
		CONTACT_SEARCH_RESULT_T, CONTACT_UC_T, CONTACT_UC_SEARCH_T, CONTACT_VCARD_T,
		// Messages
		CHAT_T, UC_DETAIL_T, MESSAGE_HISTORY, MESSAGE_SYSTEM,
		// Settings
		SETTINGSNEW, SETTINGSPERMISSION, SETTINGSSTATE, SETTINGSTHEME
	}

	protected String mId;
	protected final SCREEN_TYPE mType;
	protected IScreenService mScreenService;

	/**
	 * Set when a setting on the screen was changed, so the screen saves its settings when left.
	 */
	protected boolean mComputeConfiguration;

	protected TextView mTvTitle;
	protected ImageButton mBtnBack;
	protected ImageButton mBtnMenu;
	protected ImageButton mBtnClean;
	protected ImageButton mBtnSettings;
	protected ImageButton mBtnOption;
	protected TextView mTvUnread;

	protected ScreenBottomTab mScreenBottomTab;
	private int mUnreadMessages;
	private int mNewFriends;

	public BaseScreen(SCREEN_TYPE type, String id) {
		super();
		mType = type;
		mId = id;
		mScreenService = ((Engine) Engine.getInstance()).getScreenService();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		IMSDroid.getInstance().addActivity(this);
	}

	public Engine getEngine() {
		return (Engine) Engine.getInstance();
	}

	// ------------------------------------------------------------ IBaseScreen

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public SCREEN_TYPE getType() {
		return mType;
	}

	/**
	 * Leaves the screen.
	 */
	@Override
	public boolean back() {
		finish();
		return true;
	}

	@Override
	public boolean hasBack() {
		return false;
	}

	@Override
	public boolean createOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (hasMenu()) {
			return createOptionsMenu(menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && hasBack()) {
			return back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The header's back button goes back.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_title_back) {
			back();
		}
	}

	// ------------------------------------------------------------ header

	/**
	 * Binds the header of the content view, shows the title and the back button (which goes
	 * back); the menu, clean, settings and option buttons start hidden.
	 */
	public void initHeaderView(String title) {
		initHeaderView(title, this);
	}

	/**
	 * Like {@link #initHeaderView(String)}, with the given listener on the back button.
	 */
	public void initHeaderView(String title, View.OnClickListener backListener) {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mBtnBack = (ImageButton) findViewById(R.id.btn_title_back);
		mBtnMenu = (ImageButton) findViewById(R.id.btn_title_menu);
		mBtnClean = (ImageButton) findViewById(R.id.btn_clean);
		mBtnSettings = (ImageButton) findViewById(R.id.btn_settings);
		mBtnOption = (ImageButton) findViewById(R.id.btn_option);
		mTvUnread = (TextView) findViewById(R.id.tv_header_unread);

		updateHeaderTitle(title);
		if (mBtnBack != null) {
			mBtnBack.setVisibility(View.VISIBLE);
			mBtnBack.setOnClickListener(backListener);
		}
		if (mBtnMenu != null) {
			mBtnMenu.setVisibility(View.GONE);
		}
		if (mBtnClean != null) {
			mBtnClean.setVisibility(View.GONE);
		}
		if (mBtnSettings != null) {
			mBtnSettings.setVisibility(View.GONE);
		}
		if (mBtnOption != null) {
			mBtnOption.setVisibility(View.GONE);
		}
		if (mTvUnread != null) {
			mTvUnread.setVisibility(View.GONE);
		}
	}

	public void updateHeaderTitle(String title) {
		if (mTvTitle != null) {
			mTvTitle.setText(title);
		}
	}

	public void updateBackClickListener(View.OnClickListener listener) {
		if (mBtnBack != null) {
			mBtnBack.setOnClickListener(listener);
		}
	}

	/**
	 * The y offset that places a popup below the header: the status bar height plus the height
	 * of the clicked header view.
	 */
	public int getHeaderHeight(View v) {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		return statusBarHeight + v.getMeasuredHeight();
	}

	/**
	 * The x offset of a popup shown at the right edge of the screen.
	 */
	public int getRight() {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, POPUP_RIGHT_MARGIN_DP,
				getResources().getDisplayMetrics());
	}

	// ------------------------------------------------------------ unread messages and bottom bar

	/**
	 * Counts the unread chat messages and shows them, with the pending friend requests, on the
	 * header's mark.
	 */
	public void countMessage() {
		new Thread() {
			@Override
			public void run() {
				final int count = XmppEngine.getInstance().getMessageManager().getUnreadMsgCount();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mUnreadMessages = count;
						showUnreadCount();
					}
				});
			}
		}.start();
	}

	/**
	 * Counts the pending friend requests and shows them, with the unread chat messages, on the
	 * header's mark.
	 */
	public void countNewFriends() {
		new Thread() {
			@Override
			public void run() {
				List<User> newFriends = XmppEngine.getInstance().getContactManager().getNewFriends();
				final int count = newFriends == null ? 0 : newFriends.size();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mNewFriends = count;
						showUnreadCount();
					}
				});
			}
		}.start();
	}

	private void showUnreadCount() {
		int count = mUnreadMessages + mNewFriends;
		Log.d(TAG, mId + ": " + mUnreadMessages + " unread messages, " + mNewFriends + " friend requests");
		if (mTvUnread == null) {
			mTvUnread = (TextView) findViewById(R.id.tv_header_unread);
		}
		if (mTvUnread != null) {
			mTvUnread.setText(count > 99 ? "99+" : String.valueOf(count));
			mTvUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Prepares the screen's bottom dial bar, which number fields of the screen hand their
	 * typing, keys and long presses to.
	 */
	public void initBottomView() {
		mScreenBottomTab = new ScreenBottomTab(this);
	}

	// ------------------------------------------------------------ settings and files

	/**
	 * Marks the screen's settings as changed whenever the text of the field changes.
	 */
	public void addConfigurationListener(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mComputeConfiguration = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The file system path of a file or media content uri.
	 */
	public String getPath(Uri uri) {
		return FecUtil.getRealFilePath(this, uri);
	}

	@Override
	protected void onDestroy() {
		IMSDroid.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
