/*
 * Shows the installed version and lets the user ask the server for a newer one. onCreate reads the
 * version name and code from the package manager, shows the name and puts a placeholder in the
 * new-version field. The update button sends a version query on a new thread. mHandle, on the UI
 * thread, answers UPDATE_VERSION by building a dialog from mVersion that lists the new version's
 * name, size, fixes and additions.
 */
package com.bw.acrophone.Screens;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bw.acrophone.Provider.Version;
import com.bw.acrophone.R;
import com.bw.acrophone.VersionUpdateService;
import com.bw.acrophone.sender.VersionSender;
import com.bw.asmack.im.comm.ConnectionUtils;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class ScreenAboutUs extends BaseScreen {
	
	private static String TAG = ScreenAboutUs.class.getCanonicalName();
	private TextView mCurrentTv;
	private TextView mNewTv;
	private Button btnUpdate;
	/**
	 * These defaults stay in place if the package lookup in onCreate fails.
	 */
	private String currentVersionName = "";
	private String newVersionName = "";
	private int currentVersionCode = 0;
	private int newVersionCode = 0;
	private Version mVersion;
	
	/**
	 * The only message code mHandle handles; any other code is ignored.
	 */
	public static final int UPDATE_VERSION = 1000;
	
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_VERSION:
				showUpdateDialog(mVersion);
				break;

			default:
				break;
			}
		};
	};

	
	public ScreenAboutUs() {
		super(SCREEN_TYPE.ABOUTUS, TAG);

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_aboutus);
		mCurrentTv = (TextView) findViewById(R.id.tv_currentversion);
		mNewTv = (TextView) findViewById(R.id.tv_newversion);	
		try {
			// Both values come from the package entry for this app's own package; if the lookup
			// throws NameNotFoundException, neither text view is set and the fields keep their
			// defaults.
			currentVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			mCurrentTv.setText(currentVersionName);
			// A placeholder shown in the new-version field until other text replaces it.
			mNewTv.setText("获取中...");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		btnUpdate = (Button) findViewById(R.id.btn_update);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryVersion();
			}
		});
		initHeaderView(getString(R.string.aboutus_title));
	}
	
	public void queryVersion() {
		// Sending on a separate thread keeps the network work off the UI thread; any reply is
		// expected to arrive later through mHandle.
		Thread queryTherad = new Thread() {
			@Override
			public void run() {
				VersionSender.getInstance().sendQueryVersion(null);
			}
		};
		queryTherad.start();
	}
		
	public void showUpdateDialog(Version version) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.alert_dialoag_layout, null);
		// Inflates a custom layout and shows it inside a Holo light-themed dialog; only its
		// message text view is filled in here.
		AlertDialog updateDialog = new AlertDialog.Builder(ScreenAboutUs.this,  android.app.AlertDialog.THEME_HOLO_LIGHT).setView(view).create();

		TextView contentTv = (TextView) view.findViewById(R.id.dialog_message);
		StringBuilder content = new StringBuilder();
		// The size is printed with an "M" suffix, followed by a blank line before the change
		// lists.
		content.append("最新版本号：").append(version.getAndroidVersionName()).append("\n")
		.append("新版本大小:").append(version.getAndroidSize()).append("M\n")
		.append("\n");
		// The fix list is added only when the text is non-null and non-empty; the add list below
		// follows the same rule.
		if (version.getFixContent() != null && !version.getFixContent().equals("")) {
			// Items are separated by '&' and each is appended with a "  * " prefix and no
			// separator after it; for example, "a&b" yields "  * a  * b". split drops trailing
			// empty pieces, so "a&" gives the single item "a".
			String[] tmpContentArray = version.getFixContent().split("&");
			content.append("修正：").append("\n");
			for (String fixItem:tmpContentArray) {
				content.append("  * " + fixItem);
			}
		}
		if (version.getAddContent() != null && !version.getAddContent().equals("")) {
			String[] tmpContentArray = version.getAddContent().split("&");
			content.append("新增：").append("\n");
			for (String addItem:tmpContentArray) {
				content.append("  * " + addItem);
			}
		}
		contentTv.setText(content.toString());
		updateDialog.show();
	}
	
	private void getNewVersionNum() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Connection connection = ConnectionUtils.getConnection();
				Version request = new Version();
				PacketCollector collector = connection
						.createPacketCollector(new PacketIDFilter(request
								.getPacketID()));
				
				PacketListener myListener = new PacketListener() {
					@Override
					public void processPacket(Packet packet) {
						Log.v(TAG, "packetID = " + packet.getPacketID()
								+ ",\nxml=" + packet.toXML() + ",type = "
								+ ((IQ) packet).getType());
						Version version = (Version) packet;
						mHandle.sendEmptyMessage(UPDATE_VERSION);
					}
				};
				connection.addPacketListener(myListener, new AndFilter(new PacketIDFilter(
						request.getPacketID())));
				connection.sendPacket(request);
				Version response = (Version) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				collector.cancel();
				if (response != null && response.getError() != null) {
				}
				return null;
			}
		}.execute();
	}
	
	private void versionUpdate() {
		Intent updateIntent = new Intent(ScreenAboutUs.this, VersionUpdateService.class);
		updateIntent.putExtra("titleId", R.string.app_name);
		//开始执行升级服务
		startService(updateIntent);
	}
}
