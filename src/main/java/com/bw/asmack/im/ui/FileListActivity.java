/*
 * Lets the user browse external storage from its root and pick a file to send to a chat contact
 * whose JID, own JID and display name arrive as intent extras. Tapping a directory re-lists it
 * through inflateListView, and the back key walks upward through getParentFile until the storage
 * root, where the screen finishes. Tapping a file checks ContacterManager's contact table and the
 * permission strings in Constants, then either sends directly with Util.sendFile or starts an
 * offline upload thread behind a progress popup. Both paths save a chat record and broadcast it as
 * a new message, while upload progress arrives as broadcasts handled by the inner receiver.
 */
package com.bw.asmack.im.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.ProgressWheel;
import com.bw.acrophone.R;
import com.bw.acrophone.Screens.BaseScreen;
import com.bw.acrophone.Utils.Constants;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;

/**<P>文件列表的activity**/
public class FileListActivity extends BaseScreen implements AdapterView.OnItemClickListener{

	/**
	 * Also handed to BaseScreen as this screen's id by the default constructor.
	 */
	private static String TAG = FileListActivity.class.getCanonicalName();
	/**文件新建listview**/
	private ListView fileListView;
	/**当前文件路径**/
	private TextView currentPath;
	/**listView查询出来的list集合**/
	private List<Map<String, Object>> listItems;
	/**当前文件的对象**/
	private File currentParent;
	/**当前文件夹的所有文件**/
	private File[] currentFiles;
	/**SD卡的路径**/
	private String path =  Environment.getExternalStorageDirectory().toString(); 
	/**listView的适配器**/
	private FileAdapter adapter;
	/**好友的jid**/
	private String to;
	/**自己的jid**/
	private String fromJid;
	/**好友的唯一标识名**/
	private String person;
	/**
	 * Non-null exactly while registered: onResume registers only when it is null and onStop
	 * unregisters and clears it, so a resume without a preceding stop does not register a second
	 * receiver.
	 */
	private FileUpDateBroadcastreceiver receiver;
	//上传文件的进度
	ProgressWheel pw_up;
	boolean running;
	/**
	 * Last step value taken from a FILE_UPDATE broadcast; the receiver treats 360 as a finished
	 * upload.
	 */
	int progress =0;
	/**
	 * Built once in showPopu and reused for every later offline upload on this screen.
	 */
	private PopupWindow popuWindow;
	
	private Button exit_popu_bth;
	
	private View view;
	public FileListActivity(){
		super(SCREEN_TYPE.CONTACT_SEARCH_T, TAG);
		
	}
	
	protected FileListActivity(SCREEN_TYPE eScreenType, String id) {
		super(eScreenType, id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelist);
		// The launching intent must carry extras: "jid" is the recipient for every send path,
		// while "fromjid" and "personname" only go into the saved chat record.
		Bundle bundle = getIntent().getExtras();
		to = bundle.getString("jid");
		fromJid = bundle.getString("fromjid");
		person = bundle.getString("personname");
		initHeaderView("文件选择");
		init();
		// If the storage root is absent nothing is listed and currentParent stays unset. listFiles
		// returns null for an unreadable directory, so it is replaced by an empty array.
		File root = new File(path);
		if (root.exists()) {
			currentParent = root;// 如果SDCard存在
			currentFiles = currentParent.listFiles();// 获取根目录的文件夹
			if (currentFiles == null)
				currentFiles = new File[0];
			inflateListView(currentFiles);// 将 遍历的文件夹显示出来
		}
		
		// Row positions match currentFiles indexes because inflateListView adds one row per array
		// entry in the same order.
		fileListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both actions go to one receiver: progress steps drive the wheel and errors close the
		// popup.
		IntentFilter	intentFilter = new IntentFilter();
		intentFilter.addAction(Util.FILE_UPDATE);
		intentFilter.addAction(Util.FILE_UPDATE_ERROR);
		if (receiver == null) {
			receiver =new FileUpDateBroadcastreceiver();
			registerReceiver(receiver, intentFilter);
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the field lets the next onResume register a fresh receiver.
		unregisterReceiver(receiver);
		receiver = null;
		
	}

	private void init(){
		 fileListView = (ListView) findViewById(R.id.fileListView);
		 currentPath =(TextView) findViewById(R.id.currentPath);
		 
	}
	
	/**
	 * 将 listview 中填充数据
	 * @param files 文件夹下面的所有文件
	 */
	private void inflateListView(File[] files) {
		// Builds a new item list and a new adapter on every call. Each map holds an icon id, the
		// file name, a modify-date string and isSelected, true only for index 0; for three entries
		// that gives three maps with only the first selected. FileAdapter reads only the name.
		listItems = new ArrayList<Map<String, Object>>();
		Integer[] imgIds = new Integer[] { R.drawable.folder, R.drawable.file };
		for (int i = 0; i < files.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			if (files[i].isDirectory())
				listItem.put("icon", imgIds[0]);
			else
				listItem.put("icon", imgIds[1]);
			listItem.put("filename", files[i].getName());
			if (i == 0)
				listItem.put("isSelected", true);
			else
				listItem.put("isSelected", false);
			File myFile = files[i];
			// 根据文件修改的时间定义时间格式
			long modTime = myFile.lastModified();
			// lastModified returns 0 for a missing or unreadable file, which formats as the epoch.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			listItem.put("modify", "修改日期：" + dateFormat.format(new Date(modTime)));
			listItems.add(listItem);
		}	
		adapter = new FileAdapter(FileListActivity.this, listItems);
		fileListView.setAdapter(adapter);
		try {
			// getCanonicalPath may throw IOException; catching it keeps the new list shown even if
			// the path label is not updated.
			currentPath.setText("当前路径为:" + currentParent.getCanonicalPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Files go to a direct send when the contact table exists and the recipient is either
		// absent from it or available; a known but unavailable contact gets the offline path. Each
		// permission string must equal "true" to proceed; "false" shows a toast and any other
		// value does nothing.
		if (currentFiles[position].isFile()) {// 如果文件夹下的某个文件是文件，就要获取文件的路径
			// 联系人在线或不在联系人列表中时发送普通文件，否则发送离线文件
			if (ContacterManager.contacters != null
					&& (ContacterManager.contacters.get(to) == null || ContacterManager.contacters
							.get(to).isAvailable())) {
				if (Constants.rights_sendfile.equals("false")) {
					Toast.makeText(this, "请检查发送文件权限", Toast.LENGTH_LONG).show();
				} else if (Constants.rights_sendfile.equals("true")) {
					createDialogToSendFile(currentFiles[position],
							currentFiles[position].getName());
				}
			} else {
				if (Constants.rights_sendofflinefile.equals("false")) {
					Toast.makeText(this, "请检查发送离线文件权限", Toast.LENGTH_LONG).show();
				} else if (Constants.rights_sendofflinefile.equals("true")) {
					createDialogToSendOutLineFile(currentFiles[position],
							currentFiles[position].getName());
				}
			}
		} else {// 如果是文件夹，进入该文件夹
			// A null listing (unreadable) or an empty one keeps the current directory, so empty
			// folders are never entered.
			File[] children = currentFiles[position].listFiles();
			if (children == null || children.length == 0)
				Toast.makeText(FileListActivity.this, "当前路径不可访问或者该路径下没有文件", Toast.LENGTH_LONG).show();
			else {
				// currentParent is updated before re-listing because inflateListView prints its
				// canonical path.
				currentParent = currentFiles[position];
				currentFiles = children;
				inflateListView(currentFiles);
			}
		}
	}
	
/**
 * 给对方发送离线文件
 * @param file 离线文件
 * @param filename 文件名
 */
private void createDialogToSendOutLineFile(final File file, final String filename) {
	// On confirm, records the file in Util's static fields, shows the progress popup and starts
	// the upload thread, then saves and broadcasts the chat record at once without waiting for the
	// upload. Cancel does nothing.
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage("对方不在线，是否发送离线文件？");
	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The Util fields are shared statics, so each offline send overwrites the previous
			// values.
			Util.filePath = null;
			Util.fileName=null;
			Util.toJid = to;
			Util.filePath = file.getPath();
			Util.fileName = file.getName();
			// Reset before the popup appears, so the first non-zero step from the upload counts as
			// a change.
			progress =0;
			//展示上传文件的进度的对话框
			showPopu();
			new UpDateOutLineFileThread(file).start();
			IMMessage newMessage = new IMMessage();
			newMessage.setMsgType(1);
			newMessage.setFromSubJid(fromJid);
			String msg = "你"+"向"+person +"发送了离线文件" +Util.fileName;
			newMessage.setContent(msg);
			newMessage.setType(0);
			newMessage.setTime(ConnectionUtils.getStringTime());
			newMessage.setRead("1");
			String JID = to;
			String name = Util.getUserName(JID);
			// Falls back to the JID's local part when no user name is stored, e.g. "u1@server"
			// gives "u1".
			if (name == null || name.equals("")) {
				name = to.split("@")[0];
			}
			newMessage.setName(name);
			// Own avatar path: avatar prefix, then loginName "@" host, then ".jpg".
			newMessage.setProtrait(ConnectionUtils.avatar + ConnectionUtils.loginName+ "@" + ConnectionUtils.host + ".jpg"); // 设置自己的头像
			newMessage.setFollowOwner(ConnectionUtils.loginName);
			newMessage.setIsSystemMssage("1");
			newMessage.setHost(ConnectionUtils.host);
			Util.saveMsg(newMessage);
			
			// Listeners receive the saved record under "immessage.key".
			Intent intent = new Intent("acrophone.newmessage");
			intent.putExtra("immessage.key", newMessage);
			sendBroadcast(intent);
		}
	});
	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	});
	builder.show();

}

/**
 * 展示上传离线文件的progressBar
 */
protected void showPopu() {
	WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	if (popuWindow == null) {
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuwindows, null);
		pw_up = (ProgressWheel) view.findViewById(R.id.progressBarTwo);
		pw_up.resetCount();
		exit_popu_bth = (Button) view.findViewById(R.id.exit_popuwindow_bth);
		// 宽高为屏幕的一半
		popuWindow = new PopupWindow(view,winManager.getDefaultDisplay().getWidth() / 2,
				winManager.getDefaultDisplay().getHeight() / 2);
	}
	// display the popup in the center
	popuWindow.setFocusable(true);// 设置PopupWindow可获得焦点
	// With focus taken and outside touches off, the exit button is the way out of the popup.
	popuWindow.setOutsideTouchable(false);// 设置非PopupWindow区域不可触摸
	int xPos = winManager.getDefaultDisplay().getWidth() / 2 - popuWindow.getWidth() / 2;
	int yPos = winManager.getDefaultDisplay().getHeight() / 2 - popuWindow.getHeight() / 2;
	popuWindow.showAtLocation(fileListView, Gravity.NO_GRAVITY, xPos, yPos);

	// Reattached on each call; closing the popup also leaves the screen through back().
	exit_popu_bth.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (popuWindow != null && popuWindow.isShowing()) {
				popuWindow.dismiss();
				back();
			}
		}
	});
}

	
	/**
	 * On confirm, sends the file and then saves and broadcasts a chat record. Any exception ends
	 * in a network toast with no record saved; back() runs in both cases. Cancel does nothing.
	 */
	private void createDialogToSendFile(final File file,final String filename) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定发送此文件么？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// A recipient missing from the contact table is sent to at the resource of its
					// last presence. Any exception here ends in the network toast, and no chat
					// record is saved.
					Util.sendFile(to, ContacterManager.contacters.get(to) != null ? ContacterManager.contacters.get(to).getResource()
							: StringUtils.parseResource(ConnectionUtils.getConnection().getRoster().getPresence(to).getFrom()),file,"file");
					IMMessage newMessage = new IMMessage();
					newMessage.setMsgType(1);
					newMessage.setFromSubJid(fromJid);
					String msg = "你" + "向" + person + "发送了文件"	+ filename;
					newMessage.setFileName(filename);
					newMessage.setContent(msg);
					newMessage.setType(0);
					newMessage.setTime(ConnectionUtils.getStringTime());
					newMessage.setRead("1");
					String JID = to;
					String name = Util.getUserName(JID);
					if (name == null || name.equals("")) {
						name = to.split("@")[0];
					}
					newMessage.setName(name);
					newMessage.setProtrait(ConnectionUtils.avatar + ConnectionUtils.loginName + "@"
							+ ConnectionUtils.host + ".jpg"); // 设置自己的头像
					newMessage.setFollowOwner(ConnectionUtils.loginName);
					newMessage.setIsSystemMssage("1");
					newMessage.setHost(ConnectionUtils.host);
					// 设置发送的文件的进度
					newMessage.setIsShowDownFile(3);
					Util.saveMsg(newMessage);

					Intent intent = new Intent("acrophone.newmessage");
					intent.putExtra("immessage.key", newMessage);
					sendBroadcast(intent);
				} catch (Exception e) {
					// A duration of 0 equals Toast.LENGTH_SHORT.
					Toast.makeText(IMSDroid.getInstance().getApplicationContext(), "未能发送，请检查网络", 0).show();
				}
				// Runs after success and after failure, so the screen is left either way.
				back();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();

	}
	
	/**获取父文件对象以及父文件内的所有文件对象**/
	public void getParentFile(){
		  // A null parent, or any exception, leaves the current directory and list unchanged; an
		  // unreadable parent is shown as empty.
		  try {  
	            // Compared against the canonical storage root, so walking upward stops at the root.
	            if (!currentParent.getCanonicalPath().equals(new File(path).getCanonicalPath())) {  
	            	File parent = currentParent.getParentFile();
	            	if (parent != null) {
	            		File[] files = parent.listFiles();
	            		currentParent = parent;
	            		currentFiles = files != null ? files : new File[0];
	            		inflateListView(currentFiles);  
	            	}
	            }  
	        } catch (Exception e) {  
	        } 
	}
		
	
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Only the first back press (repeat count 0) is handled and consumed. At the root
			// finish() is called and the following getParentFile does nothing, because the root
			// check fails; elsewhere it moves one level up. Other keys go to the default dispatch.
			boolean flag = false;
			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
					&& (event.getRepeatCount() == 0)) {
				try {
					if (currentParent.getCanonicalPath().equals(new File(path).getCanonicalPath())) {
						finish();
					}
					getParentFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				flag = true;
			} else {
				flag = super.dispatchKeyEvent(event);
			}
			return flag;
		}
	
	/**
	 * 文件上传线程，目前是离线文件
	 */
	public class UpDateOutLineFileThread extends Thread {
		public File file;

		public UpDateOutLineFileThread(File files) {
			this.file = files;
		}

		public void run() {
			super.run();
			try {
				Util.sendOutLineFile(1, file, FileListActivity.this);
			} catch (XMPPException e) {
				e.printStackTrace();
			}catch (Exception e) {
				// Toast只能在主线程中显示
				FileListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(IMSDroid.getInstance().getApplicationContext(), "未能发送，请检查网络", 0).show();
					}
				});
			}
		}
	}
	
	/**listView的适配器**/
	class FileAdapter extends BaseAdapter {

		/**
		 * Holds the same list object that inflateListView built, so it always matches
		 * currentFiles.
		 */
		LayoutInflater mInflater;
		List<Map<String, Object>> listItems;

		public FileAdapter(Context c, List<Map<String, Object>> listItems) {
			mInflater = LayoutInflater.from(c);
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag; only the file name text is
			// bound for each position.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.filelist_item, null);
				convertView.isSelected();
				holder.img = (ImageView) convertView.findViewById(R.id.fileIcon);
				holder.text = (TextView) convertView.findViewById(R.id.fileName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText((String) listItems.get(position).get(IDX_FILENAME));

			return convertView;
		}
	}
	
	/**listView的复用数据结构**/
	static class ViewHolder {
		ImageView img;
		TextView text;
	}
	
	/**
	 * Must match the "filename" key written in inflateListView.
	 */
	private static final String IDX_FILENAME = "filename";

	/**上传文件的广播**/
	public class FileUpDateBroadcastreceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "step" extra defaults to the current progress, so a broadcast without it counts
			// as no change. On a change the wheel gets the new value and one increment; at 360 the
			// exit button reads "完成" (done). An error broadcast only closes a showing popup.
			if(intent.getAction().equals(Util.FILE_UPDATE)){
				int newprogress = intent.getIntExtra("step", progress);
				if (newprogress != progress) {
					progress = newprogress;
					if (popuWindow != null && popuWindow.isShowing()) {
						//将進度啊放到progress bar里
						pw_up.setProgress(progress);
						pw_up.incrementProgress();
					}

					if (progress == 360) {
						if (popuWindow != null && popuWindow.isShowing()) {
							exit_popu_bth.setText("完成");
						}

					}
					
				}
			}else if(intent.getAction().equals(Util.FILE_UPDATE_ERROR)){
				if (popuWindow != null && popuWindow.isShowing()) {
					popuWindow.dismiss();
				}
			}
			
		}}	

}
