/*
 * Shows a group chat room's shared files as a paged, pull-to-refresh list with upload, download,
 * open and delete actions. Group file queries, upload notices and deletions go through the
 * XmppEngine group manager, and each reply reaches the screen by a message posted to mHandler,
 * whose handleMessage alone updates the views. Upload and download progress arrive as broadcasts,
 * are stored in name-keyed maps, and are then drawn by the upload dialog or the list adapter. The
 * list, paging counters, space totals and progress maps are fields shared by the receiver, the
 * XMPP callbacks, the handler and the adapter.
 */
package com.fenvero.acrophone.ui.room;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.UC.GroupFileOpProvider;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.adapter.ViewHolder;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.ui.view.XListView;
import com.fenvero.acrophone.xmpp.XmppCallback;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.data.GroupFileDao;
import com.fenvero.acrophone.xmpp.model.FileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Packet;

/**
 * Drives the file list through XListView's refresh and load-more callbacks and handles clicks on
 * the back and upload buttons.
 */
public class RoomFileListFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener{
		
	private XListView mListView;
	private TextView uploadBtn;
	
	private ProgressBar pb;

	private RoomFileAdapter adapter;

	private TextView fileNum;
	
	private TextView fileSpace;

	private Bundle bundle;

	private String roomJid;

	/**
	 * Holds every row fetched so far; getData replaces this reference rather than changing it in
	 * place, and the adapter is handed the new list.
	 */
	private List<FileInfo> list;
	
	/**
	 * These what codes select the branch in mHandler.handleMessage; each is sent from a callback,
	 * the receiver or a click handler.
	 */
	private final int QUERY_FILE_REFRESH = 1;
	
	private final int QUERY_FILE_LOAD = 2;

	private final int DOWNLOAD_REFRESH = 3;
	
	private final int UPLOAD_REFRESH = 4;
	
	private final int OP_ERROR = 5;
	
	private final int UPGROUP_FILE_ERROR = 6;
	
	private final int OPEN_FILE_FAILED = 7;
	
	private final int NO_PERMISSION = 8;
	
	private final int DELETE_FILE = 9;
	
	/**
	 * The 1-based page number sent with each query; refresh resets it to 1 and load-more
	 * increments it.
	 */
	private int page = 1;//默认第一页开始
	
	private int pageSize = 10;//默认每页为10条记录
	
	private String totalSpace = "0";
	
	private String usedSpace = "0";
	
	private String totalFileNum = "0";
	
	private String roomName;
	
	/**
	 * Download progress keyed by the remote file name (the last path part of FileInfo.getPath),
	 * filled by the receiver and shared with the adapter.
	 */
	protected Map<String,Long> DownLoadProcess;
	
	private final int FILE_REQUEST_CODE = 101;

	/**
	 * Upload progress steps keyed by local file name; a step of 20 means the upload is complete.
	 */
	private Map<String,Integer> uploadProcess;
	
	/**
	 * Name of the file the upload dialog follows, so progress for any other name does not move its
	 * bar.
	 */
	private String currentUploadFile = "";

	/**
	 * Static flag checked before an upload starts; when set, the space-error toast is shown in
	 * place of the upload.
	 */
	public static boolean isGroupFileError = false;
	
	private AlertDialog dialog;

	/**
	 * Can be called from any thread, because it only posts UPGROUP_FILE_ERROR and the handler
	 * shows the toast and closes the dialog.
	 */
	public void updateGroupFileError() {
		mHandler.sendEmptyMessage(UPGROUP_FILE_ERROR);
	}
    
	/**
	 * Turns FTP service broadcasts into progress map updates and handler messages; only the four
	 * actions registered in initData reach it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Records the latest download progress for the file, then redraws the list so the
			// matching row shows it.
			if("ftp_download_action_process".equals(intent.getAction())){
				long process = intent.getLongExtra("process", 0);
				String filename = intent.getStringExtra("filename");
				if(filename != null){
					DownLoadProcess.put(filename, process);
				}
				Log.e("wang","filename = "+ filename+",process = "+ process);
				mHandler.sendEmptyMessage(DOWNLOAD_REFRESH);
			}else if(Util.FILE_UPDATE.equals(intent.getAction())){
				String filePath = intent.getStringExtra("filePath");
				final int progress = intent.getIntExtra("process", 0);
				final String ftpPath = intent.getStringExtra("ftpPath");
				final String fileName = MessageUtil.getFilenameByFilepath(filePath);
				uploadProcess.put(fileName, progress);
				mHandler.sendEmptyMessage(UPLOAD_REFRESH);
				// On the final step the group server is told the upload finished, with the file's
				// size in bytes, its FTP path and its name.
				if(progress == 20){
					XmppEngine.getInstance().getGroupManager().sendUploadGroupFileDone(roomJid,
							new File(filePath).length() + "", ftpPath, fileName, new XmppCallback() {
								
								@Override
								public void callback(Packet packet) {
									//获取列表
									page = 1;
									// Reloads the first page so the new file shows at the top of a
									// freshly replaced list.
									getData(false);
									
									//401表示群空间不足
									if(packet.getError() != null && packet.getError().getCode() == 401){
										//通知更新空间
										updateGroupFileError();
										//删除ftp上群文件
										Bundle bundle = new Bundle();
										// When the server answers with error code 401, the file
										// already on the FTP server is removed by asking the
										// update service to delete that ftpPath.
										bundle.putString("deleteFtpPath", ftpPath);
										bundle.putString("uploadType", "groupFileDelete");
										Intent intent = new Intent();
										intent.putExtras(bundle);
										intent.setAction("connect_update_ftp_service");
										intent.setPackage(IMSDroid.getInstance().getApplicationContext().getPackageName());
										IMSDroid.getInstance().getApplicationContext().startService(intent);
									}
								}
							});
				}
			}else if("ftp_error".equals(intent.getAction())){
				// Error and deleted-file broadcasts carry no data of their own; the handler does
				// the work.
				mHandler.sendEmptyMessage(OP_ERROR);
			}else if("ftp_delete_group_file".equals(intent.getAction())){
				mHandler.sendEmptyMessage(DELETE_FILE);
			}
		}
	};
	
	/**
	 * Every view change in this class happens in this handler, so callbacks and the receiver post
	 * a what code here instead of touching views themselves.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A refresh replaces the rows and the counters, then stops both the refresh and
			// load-more indicators with 0.
			case QUERY_FILE_REFRESH:
				fileNum.setText("文件数："+ (TextUtils.isEmpty(totalFileNum) ? "0" : totalFileNum));
				fileSpace.setText(MessageUtil.formatFileSize(usedSpace) + "/" + MessageUtil.formatFileSize(totalSpace));
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				onLoad(0);
				break;
			// msg.obj is the number of rows the appended page brought; 0 makes onLoad pass 1 to
			// stopLoadMore, and any other count passes 0.
			case QUERY_FILE_LOAD:
				int size = (Integer)msg.obj;
				fileNum.setText("文件数："+ (TextUtils.isEmpty(totalFileNum) ? "0" : totalFileNum));
				fileSpace.setText(MessageUtil.formatFileSize(usedSpace) + "/" + MessageUtil.formatFileSize(totalSpace));
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				if(size > 0){
					onLoad(0);
				}else{
					onLoad(1);
				}
				break;
			case DOWNLOAD_REFRESH:
				adapter.setProcess(DownLoadProcess);
				adapter.notifyDataSetChanged();
				break;
			case OP_ERROR:
				Toast.makeText(getActivity(), R.string.op_error, Toast.LENGTH_SHORT).show();
				if(dialog != null && dialog.isShowing()){
					dialog.cancel();
				}
				break;
			// Reads progress only for currentUploadFile; a missing entry leaves the bar untouched.
			case UPLOAD_REFRESH:
				Integer value = uploadProcess.get(currentUploadFile);
				if(value == null){
					break;
				}
				int process = value;
				// Step 7, for example, sets the bar to 35; at step 20 or more the bar is set and
				// the dialog is closed.
				if(process < 20){
					if(pb != null){
						pb.setProgress(process*5);
					}
				}else{
					if(pb != null){
						pb.setProgress(process*5);
					}
					if(dialog != null && dialog.isShowing()){
						dialog.cancel();
					}
				}
				break;
			case UPGROUP_FILE_ERROR:
				Toast.makeText(getActivity(), R.string.group_share_file_not_enough, Toast.LENGTH_SHORT).show();
				if(dialog != null && dialog.isShowing()){
					dialog.cancel();
				}
				break;
			case OPEN_FILE_FAILED:
				Toast.makeText(getActivity(), R.string.open_file_error, Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			case NO_PERMISSION:
				Toast.makeText(getActivity(), R.string.no_permission_error, Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			// The server said the file is gone, so the list is reloaded from page 1 before the
			// toast is shown.
			case DELETE_FILE:
				onRefresh();
				Toast.makeText(getActivity(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Builds the title bar, list and counters, then calls initData, which needs the activity's
	 * intent extras.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.room_file_list_fragment, container,false);
		ImageButton back = (ImageButton) view.findViewById(R.id.btn_title_back);
		back.setVisibility(View.VISIBLE);
		TextView tv = (TextView) view.findViewById(R.id.tv_title);
		tv.setText(R.string.group_share_file);
		fileNum = (TextView) view.findViewById(R.id.group_file_num);
		fileSpace = (TextView) view.findViewById(R.id.group_space);
		uploadBtn = (TextView) view.findViewById(R.id.btn_upload);
		
		// Pull refresh, pull load and auto load are all turned on, and this fragment receives the
		// callbacks for refresh and load-more.
		mListView = (XListView) view.findViewById(R.id.lv_room_file);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		adapter = new RoomFileAdapter(getActivity());
		mListView.setAdapter(adapter);
		
		initData();
		
		back.setOnClickListener(this);
		uploadBtn.setOnClickListener(this);
		return view;
	}
	
	/**
	 * Requires the activity intent to carry a "jid" extra; the maps must exist before the receiver
	 * is registered, because a broadcast writes into them.
	 */
	public void initData(){
		bundle = getActivity().getIntent().getExtras();
		roomJid = bundle.getString("jid");
		roomName = bundle.getString("roomName");
		list = new ArrayList<FileInfo>();
		DownLoadProcess = new HashMap<String,Long>();
		uploadProcess = new HashMap<String,Integer>();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ftp_download_action_process");
		filter.addAction(Util.FILE_UPDATE);
		filter.addAction("ftp_error");
		filter.addAction("ftp_delete_group_file");
		
		// The receiver stays registered until onDestroy unregisters it.
		getActivity().registerReceiver(receiver, filter);
		
		page = 1;
		getData(false);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_title_back:
			getActivity().finish();
			break;
		// Opens a chooser for any openable file; the result arrives in onActivityResult with
		// FILE_REQUEST_CODE.
		case R.id.btn_upload:
			Intent intent = new Intent("startFileChooser");
			intent.setType("file/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			try {
				startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"),
						FILE_REQUEST_CODE);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), "请安装文件管理器",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Unregisters the receiver through the activity, which must still be attached at this point.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			getActivity().unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Only an OK result for the file request starts an upload; other codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case android.app.Activity.RESULT_OK:
			switch (requestCode) {
			case FILE_REQUEST_CODE:
				// A null data intent means no file was chosen, so nothing happens.
				if(!isGroupFileError){
					if (data != null) {
						processLoadFileResult(data);
					}
				}else{
					updateGroupFileError();
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resolves the chosen Uri to a path, registers it for progress tracking, asks the server to
	 * accept the file size, and shows the progress dialog.
	 */
	private void processLoadFileResult(Intent data){
		Uri uri = data.getData();
		String filePath = MessageUtil.getFilePathByUri(uri);
		// Stores the path, the room JID and a name built from the current time in milliseconds in
		// Util's static fields.
		Util.filePath = filePath;
		Util.toJid = roomJid;
		Util.fileName = System.currentTimeMillis()+"";
		// Seeding step 0 makes the handler reset the bar on the first UPLOAD_REFRESH, even before
		// the first real progress broadcast.
		uploadProcess.put(MessageUtil.getFilenameByFilepath(filePath), 0);
		currentUploadFile = MessageUtil.getFilenameByFilepath(filePath);
		// The callback only reacts to a 401 error, which it reports as too little group space;
		// other replies are ignored here.
		XmppEngine.getInstance().getGroupManager().sendUploadGroupFileACK(roomJid,
				((new File(filePath)).length()+""), new XmppCallback() {
					@Override
					public void callback(Packet packet) {
						//只取空间大小的消息
						if(packet.getError() != null && packet.getError().getCode() == 401){
							updateGroupFileError();
						}
					}
				});
		// The dialog is shown at once without waiting for the server reply; it closes later on
		// step 20 or on an error message.
		showUploadDialog();
		
	}
	
	/**
	 * Keeps the dialog and its bar in fields so the handler can update and close them; a tap
	 * outside does not close it.
	 */
	private void showUploadDialog(){
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_for_upload_file, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		pb = (ProgressBar) view.findViewById(R.id.progress_file);
		pb.setProgress(0);
		dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onRefresh() {
		//获取对应群的文件列表，只获取第一页
		page = 1;
		getData(false);
	}

	/**
	 * The page is advanced before the query, so a second load-more asks for page 3.
	 */
	@Override
	public void onLoadMore() {
		//获取对应群的下一页的文件列表
		page++;
		getData(true);
	}
	
	
	/**
	 * Sends a paged query for pageSize rows; the callback copies the server's counts and rows into
	 * the fields, then posts a message for the handler to draw them.
	 */
	public void getData(boolean append){
		XmppEngine.getInstance().getGroupManager().sendQueryGroupFiles(roomJid,page,pageSize,new XmppCallback() {
				@Override
				public void callback(Packet packet) {
					GroupFileOpProvider gf = (GroupFileOpProvider)packet;
					// Appending builds a new list from the old rows plus the page, so the
					// adapter's current list is not changed while it may be drawing.
					if (append){
						List<FileInfo> merged = new ArrayList<FileInfo>(list);
						merged.addAll(gf.getFileList());
						list = merged;
					}else{
						list = gf.getFileList();
					}
					// A load-more message carries the page's row count in obj for the handler's
					// end-of-list choice; a refresh message carries nothing.
					Message msg = new Message();
					if (append){
						msg.obj = gf.getFileList().size();
						msg.what = QUERY_FILE_LOAD;
					}else{
						msg.what = QUERY_FILE_REFRESH;
					}
					// Counts and space values are strings from the server; the handler shows "0"
					// for an empty file count.
					totalFileNum = gf.getTotalNum();
					totalSpace = gf.getTotalSpace();
					usedSpace = gf.getUsedSpace();
					mHandler.sendMessage(msg);
				}
			});
	}

	/**
	 * Ends both pull indicators; over is passed straight to stopLoadMore.
	 */
	private void onLoad(int over) {
		mListView.stopRefresh();
		mListView.stopLoadMore(over);
	}
	
	
	
	/**
	 * Checks that a file name, resolved against this user's folder for the room, ends up inside
	 * that folder. For example, "a.txt" gives base/a.txt and passes, while "../x" resolves outside
	 * and fails; an IOException also fails.
	 */
	private boolean isInGroupFolder(String name) {
		if (name == null) {
			return false;
		}
		File base = new File(Util.GROUPFILEPATH+"/"+roomName+"/"+ConnectionUtils.loginName);
		try {
			String basePath = base.getCanonicalPath();
			String target = new File(base, name).getCanonicalPath();
			return target.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Rejects names that resolve outside the group folder by posting OP_ERROR; otherwise it starts
	 * the download on a new thread.
	 */
	public void receiveOfflineFile(final FileInfo file) {
		if (!isInGroupFolder(file.getName())) {
			mHandler.sendEmptyMessage(OP_ERROR);
			return;
		}
		Thread t = new Thread() {
			public void run() {
				// When the current connection host equals the configured xmpp_host, the inner FTP
				// address is used, and otherwise the outer one.
				String loginHost = new XMPPConfiguration(getActivity()).getString("xmpp_host", "203.0.113.10");
				String ip;
				if(ConnectionUtils.host.equals(loginHost)){
					ip = Constants.FtpInfoIp;
				}else{
					ip = Constants.FtpInfoOuterIp;
				}
				// The remote directory is the path up to its last slash, so "/a/b/f.txt" gives
				// "/a/b", and the remote name is "f.txt".
				Util.doLoadGroupFile(file.getName(), file.getPath().substring(0,file.getPath().lastIndexOf("/")),
						"groupFile", ip, Constants.FtpInfoPort, Constants.FtpInfoUsername,
						Constants.FtpInfoPassword, MessageUtil.getFilenameByFilepath(file.getPath()), roomName);
			
			}
		};
		t.start();
	}

	

	/**
	 * Draws one row per FileInfo, choosing the download, progress or open state from the progress
	 * map and the download records.
	 */
	private class RoomFileAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
		private List<FileInfo> list = new ArrayList<FileInfo>();
		protected Map<String,Long> DownLoadProcess;
		
		public RoomFileAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			DownLoadProcess = new HashMap<String,Long>();
		}

		/**
		 * Takes the list reference as given; the handler calls notifyDataSetChanged after this.
		 */
		public void setList(List<FileInfo> list) {
			this.list = list;
		}

		/**
		 * After the first DOWNLOAD_REFRESH this points at the fragment's own map, so later entries
		 * are seen on the next redraw.
		 */
		public void setProcess(Map<String,Long> process) {
			this.DownLoadProcess = process;
		}

		@Override
		protected void finalize() throws Throwable {
			
			super.finalize();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public FileInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, so every view state set below is set on each call and never left over
		 * from an earlier row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.room_file_list_fragment_item, null);
			}
			final FileInfo fileInfo = getItem(position);
			ImageView fileTypeIVR = ViewHolder.get(convertView,R.id.file_type_iv);
			Util.FileType ftr = Util.getFileTypeByName(fileInfo.getName());
			switch (ftr) {
			case audio:
				fileTypeIVR.setImageResource(R.drawable.ic_chat_file_receive_audio);
				break;
			case video:
				fileTypeIVR.setImageResource(R.drawable.ic_chat_file_receive_video);
				break;
			case doc:
				fileTypeIVR.setImageResource(R.drawable.ic_chat_file_receive_doc);
				break;
			case zip:
				fileTypeIVR.setImageResource(R.drawable.ic_chat_file_receive_zip);
				break;
			case pic:
				fileTypeIVR.setImageResource(R.drawable.ic_chat_file_receive_pic);
				break;
			case def:
				fileTypeIVR.setImageResource(R.drawable.ic_chat_file_receive_default);
				break;
			default:
				fileTypeIVR.setImageResource(R.drawable.ic_chat_file_receive_default);
				break;
			}
			TextView fileName = ViewHolder.get(convertView,R.id.file_name_tv);
			fileName.setText(fileInfo.getName());
			TextView fileInfotv = ViewHolder.get(convertView,R.id.file_info_tv);
			fileInfotv.setText(MessageUtil.formatFileSize(fileInfo.getSize()) + " 来自 " + Util.getUserName(fileInfo.getOwner()));
			TextView fileTime = ViewHolder.get(convertView,R.id.file_time_tv);
			fileTime.setText(Util.friendly_time(fileInfo.getShareTime()));
			
			final Button btnDownload = ViewHolder.get(convertView,R.id.btn_op_download);
			final ProgressBar pb = ViewHolder.get(convertView,R.id.progress_file);
			final Button btnOpen = ViewHolder.get(convertView,R.id.btn_op_open);
			Button btnDelete = ViewHolder.get(convertView,R.id.btn_op_delete);
			
			// Starts from the not-downloaded state; the checks below may switch it to the open
			// button.
			btnOpen.setVisibility(View.GONE);
			btnDownload.setVisibility(View.VISIBLE);
			
			//删除文件按钮Button显示
			String affiliation = XmppEngine.getInstance().getGroupManager().getMyAffiliationByGroupJid(roomJid);
			// Delete is enabled for room admins and owners, and for the uploader whose JID is
			// loginName@host.
			if("admin".equals(affiliation) || "owner".equals(affiliation) || (ConnectionUtils.loginName+"@"+ConnectionUtils.host).equals(fileInfo.getOwner())){
				btnDelete.setEnabled(true);
			}else{
				btnDelete.setEnabled(false);
			}
			
			// Progress broadcasts are keyed by the remote name, so the lookup uses the last part
			// of the server path and not the display name.
			final String remoteFileName = MessageUtil.getFilenameByFilepath(fileInfo.getPath());
			
			// A value up to 100 shows the bar and disables download; a value above 100 hides the
			// bar and records the file as downloaded.
			if(DownLoadProcess.containsKey(remoteFileName)){
				if(DownLoadProcess.get(remoteFileName) <= 100){
					pb.setVisibility(View.VISIBLE);
					pb.setProgress(DownLoadProcess.get(remoteFileName).intValue());
					btnDownload.setEnabled(false);
				}else{
					pb.setVisibility(View.GONE);
					GroupFileDao.getInstance().insertDownloadFile(roomJid, fileInfo.getName(), remoteFileName, ConnectionUtils.loginName);
				}
			}else{
				btnDownload.setEnabled(true);
				pb.setVisibility(View.GONE);
			}
			
			//设置文件是否下载过的按钮状态
			if(GroupFileDao.getInstance().isDownloaded(roomJid, fileInfo.getName(), remoteFileName, ConnectionUtils.loginName)){
				// A downloaded record alone is not enough; the local copy must still exist inside
				// the group folder before Open replaces Download.
				String local = Util.GROUPFILEPATH+"/"+roomName+"/"+ConnectionUtils.loginName+"/"+fileInfo.getName();
				File file = new File(local);
				if(isInGroupFolder(fileInfo.getName()) && file.exists()){
					btnDownload.setVisibility(View.GONE);
					btnOpen.setVisibility(View.VISIBLE);
				}
			}
			
			// Download is disabled at once so a second tap cannot start a second thread; the next
			// redraw enables it again unless progress for this file is recorded.
			btnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnDownload.setEnabled(false);
					receiveOfflineFile(fileInfo);
				}
			});
			
			// Opens the local copy through the intent from Util.openFile; a null intent does
			// nothing, and a failure to start shows a toast.
			btnOpen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String local = Util.GROUPFILEPATH+"/"+roomName+"/"+ConnectionUtils.loginName+"/"+fileInfo.getName();
					File f = new File(local);
					if (isInGroupFolder(fileInfo.getName()) && f.exists()) {
						Intent intent = Util.openFile(local);
						if (intent != null) {
							try {
								startActivity(intent);
							} catch (Exception e) {
								// 打开软件异常
								mHandler.sendEmptyMessage(OPEN_FILE_FAILED);
							}
						}
					} else {
						// The local copy is missing, so its download record is removed, and the
						// redraw after the toast shows Download again.
						GroupFileDao.getInstance().deleteDownloadFile(roomJid, fileInfo.getName(), MessageUtil.getFilenameByFilepath(fileInfo.getPath()), ConnectionUtils.loginName);
						mHandler.sendEmptyMessage(OPEN_FILE_FAILED);
					}
				}
			});
			
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Permission is checked again on click, because the affiliation may have
					// changed since the row was drawn.
					String affiliation = XmppEngine.getInstance().getGroupManager().getMyAffiliationByGroupJid(roomJid);
					if("admin".equals(affiliation) || "owner".equals(affiliation) || (ConnectionUtils.loginName+"@"+ConnectionUtils.host).equals(fileInfo.getOwner())){
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.CommonDialog);
						builder.setTitle("提示");
						builder.setMessage(getActivity().getString(R.string.group_share_file_delete));
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletion starts only after confirmation; the callback clears the
								// local record and reloads page 1, whatever the reply says.
								XmppEngine.getInstance().getGroupManager().deleteGroupFile(roomJid,fileInfo.getId(),new XmppCallback() {
									@Override
									public void callback(Packet packet) {
										//删除本地下载记录
										GroupFileDao.getInstance().deleteDownloadFile(roomJid, fileInfo.getName(), MessageUtil.getFilenameByFilepath(fileInfo.getPath()), ConnectionUtils.loginName);
										//删除后重新获取列表
										page = 1;
										getData(false);
									}
								});
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}else{
						mHandler.sendEmptyMessage(NO_PERMISSION);
					}
				}
			});
			
			
			// The recycled or new row view is returned with all its listeners set for this
			// position's file.
			return convertView;
		}
	}
}
