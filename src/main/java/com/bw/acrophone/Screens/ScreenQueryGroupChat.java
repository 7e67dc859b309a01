/*
 * Shows a group room's chat history fetched from the server for a date range, in a pull-to-refresh
 * list. onCreate sends a first query for page 1 covering the previous day through today. The query
 * button clears the list and asks again for the chosen dates, and pulling the list fetches the
 * next page and puts it on top. Each server reply lands in the shared static
 * ChatRecordIQ.chatrecord_list, is copied into mEvents_two, and is handed to a Handler so the list
 * is updated on the main thread. The nested adapter reads mEvents_two directly and draws each
 * record by sender and type.
 */
package com.bw.acrophone.Screens;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bw.acrophone.BitmapHelp;
import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Services.IScreenService;
import com.bw.asmack.bean.ExpressionUtil;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.bw.asmack.im.comm.model.IMMessage;
import com.bw.asmack.im.ui.ImageActivity;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.callhistory.CallRecordDao;
import com.fenvero.acrophone.callhistory.sender.RecordSender;
import com.fenvero.acrophone.chat.ChatRecord;
import com.fenvero.acrophone.chat.ChatRecordDao;
import com.fenvero.acrophone.chat.ChatRecordIQ;
import com.fenvero.acrophone.message.adapter.BaseListAdapter;
import com.fenvero.acrophone.message.ui.ChatBaseActivity;
import com.fenvero.acrophone.message.util.BitmapCache;
import com.fenvero.acrophone.message.view.RecordPlayClickListener;
import com.fenvero.acrophone.message.view.XListView;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.voice.util.VoiceConstant;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.model.UcRoom;
import com.fenvero.acrophone.xmpp.model.UcRoomMember;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 查询群组聊天记录界面
 * */
public class ScreenQueryGroupChat extends BaseScreen implements  View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Title text, set from the room name in initHeaderView.
	 */
	protected TextView mTvTitle;
	/**
	 * Header option button, hidden on this screen.
	 */
	private ImageButton mBtnOption;
	/**
	 * Passed to BitmapHelp.getInstance when the adapter loads avatars.
	 */
	private static ChatBaseActivity mChatBaseActivity;
	
	/**
	 * Used both as the screen id passed to the base class and as the class's log tag.
	 */
	private static String TAG = ScreenQueryGroupChat.class.getCanonicalName();
	
	/** 服务接口 **/
	protected IScreenService mScreenService = ((Engine) Engine.getInstance()).getScreenService();
	
	/** 列表控件 **/
	private XListView webchat_listview;
	
	/** 查询结束时间 **/
	private TextView to_time;
	/**
	 * Tapping this field opens a date picker for the start of the range; the chosen date is shown
	 * as its hint.
	 */
	private TextView from_time;
	/** 查询开始时间 **/
	private ImageView editFromtime;
	/** 查询结束时间 **/
	private ImageView editTotime; 
	/** 开始和结束时间的字符串 **/
	private String str_fromtime ;
	/**
	 * Stored as year/month/day; the query paths may overwrite it with the result of
	 * ChatRecordDao.add_zero_date.
	 */
	private String str_totime ;
	/**
	 * Read from the launching intent and shown in the title.
	 */
	private String roomname;
	
	/** 自定义ListView适配器 **/
	private ScreenGroupChatAdapter mAdapter;
	
	/** 存储查询后的群组聊天记录的对象 **/
	public List<ChatRecord> mEvents_two = new ArrayList<ChatRecord>();
	/** 查询成功handler **/
	private Handler queryResultHandler; 
	/**
	 * Created in onRefresh. It receives what 0 after a good page and what 1 after an error reply.
	 */
	private Handler olderPageHandler;
	/** 查询不到群组聊天记录时显示图片 **/
	private RelativeLayout querygroupchat_empty;
	/** 查询群组记录的请求页数 **/
	private int page = 1;
	/** 设备屏幕的宽度 **/
	private static int width;
	/** 设备屏幕的高度**/
	private static int height;
	
	/** 登陆用MyJID **/
	private static String my_jid;
	/**接收方的jid号**/
	private static String to_jid;
	
	/**
	 * back() copies these entries into ContacterManager.chatPersonSelectList before leaving.
	 */
	private List<String> affiliates = new ArrayList<String>();
	
	/**
	 * Lets a subclass pick its own screen type and id.
	 */
	protected ScreenQueryGroupChat(SCREEN_TYPE type, String id) {
		super(type, id);
	}
	/**
	 * Query button. The date pickers disable it while the end date is not after the start date.
	 */
	private Button enter_time;
	/** 进度条 **/
	ProgressDialog pd ;
	/**
	 * Registers the screen as CHAT_T under TAG.
	 */
	public ScreenQueryGroupChat() {
		super(SCREEN_TYPE.CHAT_T, TAG);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras must hold "jid" (the room jid) and "roomname"; with no extras the getString
		// calls would throw. The first query goes out before this method returns.
		Log.v("QueryChat", "恭喜您，您已经进入查询群组聊天界面");
		
		// Shown before the first query. It is cancelable, so the user can close it if no good
		// reply arrives.
		pd = new ProgressDialog(this);
		pd.show();
		pd.setCancelable(true);
		
		DisplayMetrics metric = new DisplayMetrics(); 
		 // The screen size is stored in static fields.
		 this.getWindowManager().getDefaultDisplay().getMetrics(metric); 
	
		width = metric.widthPixels;
		height = metric.heightPixels;
		
		// to_jid is static so the static adapter can test messages against the room jid.
		Bundle bundle = this.getIntent().getExtras();
		to_jid = bundle.getString("jid");
		roomname = bundle.getString("roomname");
		Log.v("QueryChat", "to_jid="+ to_jid);
		String loginName = ConnectionUtils.loginName;
		String host = ConnectionUtils.host;
		 // Compared with each record's sender to choose between the sent and received row layouts.
		 my_jid = loginName +"@" + host;
		Log.v("QueryChat", "my_jid="+ my_jid);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_group_chatrecord);
		// Sets the title to the room name in brackets and routes the back button to onClick.
		initHeaderView("历史记录(" + roomname + ")");
		
		
		mBtnOption = (ImageButton) findViewById(R.id.btn_option);
		mBtnOption.setVisibility(View.GONE);
		
		/*** 获取系统时间 ***/   
	    Calendar c = Calendar.getInstance();  
	    
	    editFromtime = (ImageView)findViewById(R.id.edit_from_time);
	    // The first query covers the previous day through today in year/month/day form.
	    // Calendar months start at 0, hence the +1.
	    Calendar f = (Calendar) c.clone();
	    // Calendar.add rolls across month and year boundaries, so on the first day of a month the
	    // start date falls in the month before.
	    f.add(Calendar.DAY_OF_MONTH, -1);
	    str_fromtime = f.get(Calendar.YEAR) + "/" + (f.get(Calendar.MONTH) + 1) + "/" + f.get(Calendar.DAY_OF_MONTH);
	    
	    editTotime = (ImageView)findViewById(R.id.edit_to_time);
	    enter_time = (Button)findViewById(R.id.enter_time);
	    str_totime = c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
	    from_time = (TextView)findViewById(R.id.from_time);
		from_time.setHint(str_fromtime);
		to_time = (TextView)findViewById(R.id.to_time);
		to_time.setHint(str_totime);
		
		// Each field only gets a click listener if the layout holds it. onClick tells the three
		// apart by view id.
		if (from_time != null) {
		    from_time.setOnClickListener(this);
		   }
		
		if (to_time != null) {
			to_time.setOnClickListener(this);
		   }
		
		if (enter_time != null) {
		    enter_time.setOnClickListener(this);
		   }
		
		// The XListView listener sends pull-to-refresh to onRefresh, which loads the next older
		// page.
		webchat_listview = (XListView)findViewById(R.id.querywebchat_listView);
		webchat_listview.setXListViewListener(this);
    
		//查询服务器群组聊天记录监听内部类
		PacketListener packetListener = new PacketListener() {
			
			
			// Only replies with no error code are handled. An error reply sends no message, so the
			// progress dialog stays up until the user cancels it.
			public void processPacket(Packet packet) {
				
				ChatRecordIQ ariq = (ChatRecordIQ) packet;
				if (ariq.getmErrorCode() == null) {
					Log.v("QueryChat", "服务器已返回结果！！！");
					Log.v("QueryChat", "ChatRecordIQ.chatrecord_list.size()=" + ChatRecordIQ.chatrecord_list.size());
					// Copies the shared static result list into mEvents_two, the list the adapter
					// shows.
					int size = ChatRecordIQ.chatrecord_list.size();
					for (int k = 0; k < size; k++) {
						ChatRecord chatrecord = new ChatRecord();
						chatrecord = ChatRecordIQ.chatrecord_list.get(k);
						mEvents_two.add(chatrecord);
					}
					// Puts the UI work onto the main thread, where queryResultHandler was created.
					queryResultHandler.sendEmptyMessage(0);
				}
			}
			};
			
			// Must be assigned before the request below goes out, because the listener calls it
			// when the reply arrives. It shows the empty view when the reply held no records,
			// closes the progress dialog, and binds a new adapter over mEvents_two.
			queryResultHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					querygroupchat_empty = (RelativeLayout)findViewById(R.id.screen_querygroupchat_empty);
					if (ChatRecordIQ.chatrecord_list.size() == 0) {
		               querygroupchat_empty.setVisibility(View.VISIBLE);
					}else {
						querygroupchat_empty.setVisibility(View.GONE);
					}
					//取消进度条
					if (pd != null) {
						pd.dismiss();
					}
					
					mAdapter = new ScreenGroupChatAdapter(ScreenQueryGroupChat.this, null);  
					webchat_listview.setAdapter(mAdapter);
					
				}
			};
			// Here only local copies are padded, so str_fromtime and str_totime keep their
			// unpadded form after the first query.
			String fromTime = ChatRecordDao.add_zero_date(str_fromtime);
			String toTime = ChatRecordDao.add_zero_date(str_totime);
			// Sends the listener, padded dates, room jid and page number (1 here) as one request.
			RecordSender.getInstance().sendQueryWebchatAction(packetListener,fromTime, toTime, to_jid, String.valueOf(page));
	}
 
	@Override
	public void initHeaderView(String title) {
		// Routes header clicks, including the back button, to this screen's onClick.
		initHeaderView(title, this);
	}

	@Override
	public void initHeaderView(String title, View.OnClickListener ocl) {
		// Shows the back button and sets the title text.
		mTvTitle = (TextView)findViewById(R.id.tv_title);
		mBtnBack = (ImageButton) findViewById(R.id.btn_title_back);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.setOnClickListener(this);
		mTvTitle.setText(title);
	}
	
	@Override
	public boolean back() {
		// Sets the shared flag to 1 and replaces the shared selection list with this screen's
		// affiliates, then lets the base class finish leaving.
		Util.ADD_OR_DEL_TPYE = 1;
		ContacterManager.chatPersonSelectList.clear();
		int len = affiliates.size();
		for (int i = 0; i < len; i++) {
			ContacterManager.chatPersonSelectList.add(affiliates.get(i));
		}
		return super.back();
	}
	
	
	/**
	 * Draws one row per ChatRecord in mEvents. It chooses a sent or received layout by comparing
	 * the sender with my_jid, then a content layout by record type: 0 for rich text, 1 for an
	 * image or emoticon, 2 for voice, 3 for a file and 4 for plain text. It is static, so it
	 * reaches screen state through mBaseScreen and the static my_jid and to_jid.
	 */
	static class ScreenGroupChatAdapter extends BaseListAdapter<IMMessage> implements Observer{
		
		/** 布局填充器 **/
		private LayoutInflater mInflater;
		/** UI Handler **/
		private Handler mHandler;
		/** BaseScreen **/
		private ScreenQueryGroupChat mBaseScreen;
		
		/**
		 * The constructor replaces this with the screen's own mEvents_two. Adds and clears done by
		 * the screen therefore show up after notifyDataSetChanged.
		 */
		private List<ChatRecord> mEvents = new ArrayList<ChatRecord>();
		
		public ScreenGroupChatAdapter(ScreenQueryGroupChat context,  List<IMMessage> list) {
			super(context,list);
			mBaseScreen = context;
			// Created on the thread that builds the adapter.
			mHandler = new Handler();
			mInflater = LayoutInflater.from(mBaseScreen);
			mEvents = mBaseScreen.mEvents_two;
		}
		

		@Override
		public int getCount() {
			// The row count follows mEvents. The list given to the base constructor is not used
			// for counting.
			return mEvents.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getView reads records from mEvents by position, so nothing depends on this value.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.v("QueryChat", "执行getView");
			View view = convertView;
			String selfjid = my_jid;
			String otherMessageContent = mEvents.get(position).getMsgContent();
			List<UcRoomMember> mMembers = new ArrayList<UcRoomMember>();
			Map<String, UcRoomMember> members = null;
			// Looks up the room by jid in the group manager. Its members let changeAt turn mention
			// markers into display names; if the room is unknown the member list stays empty.
			if (XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(to_jid) != null) {
				members = XmppEngine.getInstance().getGroupManager().getJidRoomMap().get(to_jid).getMemberMap();
			}
			if (members != null) {
				for (Map.Entry<String,UcRoomMember> entry: members.entrySet()) {
					mMembers.add(entry.getValue());
				}
			}
			if (my_jid.equals(mEvents.get(position).getMsgFrom())) {
				
				// Type codes used here: 0 is rich text, 1 is an image or emoticon, 2 is voice, 3
				// is a file and 4 is plain text.
				switch (mEvents.get(position).getType()) {
				case 0:
					view = mInflater
							.inflate(R.layout.chat_base_item_sent_message, null);
					TextView textView = (TextView) view
							.findViewById(R.id.tv_message_content);
					
					String tmptext = mEvents.get(position).getMsgContent();
					
					// The resolved text is written back into the record. When the row is drawn
					// again, changeAt finds no markers left.
					String newText = changeAt(mMembers, tmptext);
					
					mEvents.get(position).setMsgContent(newText);
					
					// The content is split on "/~#>". Pieces holding "[UC]" are emoticons,
					// optionally followed by link text after "<B%~". Every other piece is appended
					// with links made clickable.
					String[] temStrArray1 = newText.split("/~#>");
					
					for (String str : temStrArray1) {
						if (str.contains("[UC]")) {
							String []temStrA = str.split("<B%~");
							// Drops the first four and last five characters of the part before
							// "<B%~". For a 20-character part, this keeps characters 4 to 14.
							String emoStr = temStrA[0].substring(4, (temStrA[0].length()-5));
							String temStrB = str.substring(4, (str.length()-5));
							// This pattern matches names em000 to em099 and em100 to em109.
							String zhengze = "em0[0-9]{2}|em10[0-9]"; 
							// The caught exceptions are only printed, so one bad emoticon does not
							// stop the rest of the row from being drawn.
							try {
								SpannableString spannableString = ExpressionUtil.getExpressionString(mBaseScreen, emoStr, zhengze);
								textView.append(spannableString);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} 
							if (temStrA.length > 1) {
								SpannableString spannableString = ExpressionUtil.getURLSpannableString(temStrA[1]);
								textView.append(spannableString);
							}
				
						}else {
							SpannableString spannableString = ExpressionUtil.getURLSpannableString(str);
							textView.append(spannableString);
						}
					}
						
					break;
					
				case 1:
				    // Sent type-1 content that holds "[UC]" is drawn as emoticon text. Anything
				    // else is treated as an image file name.
				    if (otherMessageContent.contains("[UC]")) {
				    	
				    	view = mInflater
								.inflate(R.layout.chat_base_item_sent_message, null);
						TextView textView2 = (TextView) view
								.findViewById(R.id.tv_message_content);
						
						String[] temStrArray = otherMessageContent.split("/~#>");
				    	
				    	downloadBQ(temStrArray, textView2);
						
					}
					else {
				    	view = mInflater
								.inflate(R.layout.chat_base_item_sent_image, null);
						// Takes the text between the first "/~#>" and the next "<B%~". For
						// "x/~#>a.jpg<B%~y" this is "a.jpg", looked up under Util.PICPATH.
						String fileName = otherMessageContent.split("/~#>")[1].split("<B%~")[0];
						
						String uriString = Util.PICPATH+"/"+fileName;
						ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
						// If the bitmap cache has no image for the path, the download-error bitmap
						// is shown instead.
						Bitmap bm = BitmapCache.getBitmap(uriString, mBaseScreen);						
						if (bm != null) {
							ivPicture.setImageBitmap(bm);
						} else {
							bm = BitmapCache.getDownloadErrorBitmap(mBaseScreen);
							ivPicture.setImageBitmap(bm);
						}
						addShowImageAction(ivPicture, uriString);
					}
					break;
					
				case 2 :
					view = mInflater
					.inflate(R.layout.chat_base_item_sent_voice, null);
					
					// Voice content has two parts joined by "&". The first part holds the audio
					// file name after "/~#>", and the second holds the length text before "<V%~".
					String[] tmpStrArray = otherMessageContent.split("&");
					
					String audioFileName = tmpStrArray[0].split("/~#>")[1];
					String tmpAutioPath = VoiceConstant.AUDIO_DIR + "/" + ConnectionUtils.loginName + "/recv/"+audioFileName;
					// String.replace changes every "recv" in the path, not just the folder name.
					// For the user's own messages, this points the path at the send folder.
					tmpAutioPath = tmpAutioPath.replace("recv", "send");
					boolean isRecv = false;
					
					String time = tmpStrArray[1].split("<V%~")[0];
					TextView timelong = (TextView)view.findViewById(R.id.tv_voice_length);
					timelong.setText(time);
					
					LinearLayout layoutVoice = (LinearLayout) view.findViewById(R.id.layout_voice);
					ImageView ivVoice = (ImageView) view.findViewById(R.id.iv_voice);
					IMMessage msg = new IMMessage();
					msg = chatrecordToIMmessage(mEvents.get(position));
					layoutVoice.setOnClickListener(new RecordPlayClickListener(tmpAutioPath, isRecv, ivVoice, mBaseScreen,msg));
					
					break;
					
				case 3: 
					view = mInflater
							.inflate(R.layout.chat_base_item_sent_file, null);
					break;
				// After setting the text this case has no break and runs into default, which only
				// breaks.
				case 4: 
					view = mInflater
					.inflate(R.layout.chat_base_item_sent_message, null);
			     	TextView textView1 = (TextView) view
					.findViewById(R.id.tv_message_content);
			     	textView1.setText(mEvents.get(position).getMsgContent());
			     	
			     	
				default:
					break;
				}
				// Rows sent by the user show the fixed "me" label. The avatar comes from
				// ChatBaseActivity.myAvatar, or the default image when that is empty.
				TextView nameView = (TextView) view
						.findViewById(R.id.text_message_person_name);
				nameView.setVisibility(View.VISIBLE);
				nameView.setText(R.string.message_name_me);
				
				
				String ftpAvatarName1= Util.AVATARPATH + "/"
						+ ConnectionUtils.loginName+"/vcard/"+ConnectionUtils.loginName + "@"
						+ConnectionUtils.host+ "_M.jpg";
				File avatarFile1 = new File(ftpAvatarName1);
				ImageView ivAvatar = (ImageView) view
						.findViewById(R.id.iv_message_avatar);
				
				if (!TextUtils.isEmpty(ChatBaseActivity.myAvatar)) {
					BitmapUtils bitmapUtils = BitmapHelp.getInstance(mChatBaseActivity);
					bitmapUtils.display(ivAvatar,ChatBaseActivity.myAvatar);
				} else {
					ivAvatar.setImageResource(R.drawable.ic_default_avatar);
				}
				
				
			}else {
				/*到这里说明此消息是接收的消息 */				
				switch (mEvents.get(position).getType()) {
				case 0:
					view = mInflater
							.inflate(R.layout.chat_base_item_received_message, null);
					TextView textView = (TextView) view
							.findViewById(R.id.tv_message_content);
					
					String tmptext = mEvents.get(position).getMsgContent();
					
					String newText = changeAt(mMembers, tmptext);
					
					mEvents.get(position).setMsgContent(newText);
					
					String[] temStrArray = newText.split("/~#>");
					
					for (String str : temStrArray) {
						if (str.contains("[UC]")) {
							String []temStrA = str.split("<B%~");
							String emoStr = temStrA[0].substring(4, (temStrA[0].length()-5));
							String temStrB = str.substring(4, (str.length()-5));
							String zhengze = "em0[0-9]{2}|em10[0-9]"; 
							try {
								SpannableString spannableString = ExpressionUtil.getExpressionString(mBaseScreen, emoStr, zhengze);
								textView.append(spannableString);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} 
							if (temStrA.length > 1) {
								SpannableString spannableString = ExpressionUtil.getURLSpannableString(temStrA[1]);
								textView.append(spannableString);
							}
						}else {
							SpannableString spannableString = ExpressionUtil.getURLSpannableString(str);
							textView.append(spannableString);
						}
					}
					
					break;
					
				case 1:
					// Received images take either of two forms. The name may be wrapped in "/~#>"
					// and "<B%~", or the whole content may be the file name.
					otherMessageContent = mEvents.get(position).getMsgContent();
					
					view = mInflater
							.inflate(R.layout.chat_base_item_received_image_test, null);
					String uriString = null;
					if (otherMessageContent.contains("/~#>") && otherMessageContent.contains("<B%~")) {
						String fileName = otherMessageContent.split("/~#>")[1].split("<B%~")[0];
						uriString = Util.PICPATH+"/"+fileName;
					} else {
						uriString = Util.PICPATH+"/"+otherMessageContent;
					}
					ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
					Bitmap bm = BitmapCache.getBitmap(uriString, mBaseScreen);						
					if (bm != null) {
						ivPicture.setImageBitmap(bm);
						
					} else {
						bm = BitmapCache.getDownloadErrorBitmap(mBaseScreen);
						ivPicture.setImageBitmap(bm);
					}
					
					addShowImageAction(ivPicture, uriString);
					
					break;
					
				case 2: 
					view = mInflater
					.inflate(R.layout.chat_base_item_received_voice, null);
					
					otherMessageContent = mEvents.get(position).getMsgContent();
					String[] tmpStrArray = otherMessageContent.split("&");
					
					String audioFileName = tmpStrArray[0].split("/~#>")[1];
					// Received voice files are looked up under the user's recv folder.
					String tmpAutioPath = VoiceConstant.AUDIO_DIR + "/" + ConnectionUtils.loginName + "/recv/"+audioFileName;
					boolean isRecv = false;
					
					String time = tmpStrArray[1].split("<V%~")[0];
					TextView timelong = (TextView)view.findViewById(R.id.tv_voice_length);
					timelong.setText(time);
					
					LinearLayout layoutVoice = (LinearLayout) view.findViewById(R.id.layout_voice);
					ImageView ivVoice = (ImageView) view.findViewById(R.id.iv_voice);
					IMMessage msg = new IMMessage();
					msg = chatrecordToIMmessage(mEvents.get(position));
					layoutVoice.setOnClickListener(new RecordPlayClickListener(tmpAutioPath, isRecv, ivVoice, mBaseScreen,msg));
					
					break;
					
				case 3:
					view = mInflater
							.inflate(R.layout.chat_base_item_received_file, null);
					mEvents.get(position).getMsgContent();
					
					break;
				case 4:
					view = mInflater
						.inflate(R.layout.chat_base_item_received_message, null);
				     	TextView textView1 = (TextView) view
						.findViewById(R.id.tv_message_content);
				     	textView1.setText(mEvents.get(position).getMsgContent());
					
					
				default:
					break;
				}
				TextView nameView = (TextView) view
					.findViewById(R.id.text_message_person_name);
				nameView.setVisibility(View.VISIBLE);
				// The sender's name comes from Util.getUserName. When the record has no sender,
				// the unknown-user string is shown.
				if (mEvents.get(position).getMsgFrom() != null) {
					nameView.setText(Util.getUserName(mEvents.get(position).getMsgFrom()));
				}else {
					nameView.setText(R.string.uc_unkown);
				}
				String ftpAvatarName= Util.AVATARPATH + "/"
						+mEvents.get(position).getMsgFrom()+".jpg";
				File avatarFile= new File(ftpAvatarName);
					
				ImageView ivAvatar = (ImageView) view
						.findViewById(R.id.iv_message_avatar);
				// The avatar URL comes from the sender jid. When it is empty, the default avatar
				// is shown.
				String avatarPath = FecUtil.getAvatarUrlByJid(mEvents.get(position).getMsgFrom());
				if (!TextUtils.isEmpty(avatarPath)) {
					BitmapHelp.getInstance(mChatBaseActivity).display(ivAvatar, avatarPath);
				}else {
					ivAvatar.setImageResource(R.drawable.ic_default_avatar);
				}

			}
			TextView tvMessageTime = (TextView) view
					.findViewById(R.id.tv_message_time);
			LinearLayout tvMsgTimeLayout = (LinearLayout) view
					.findViewById(R.id.msg_time_layout);
			
			// The first row always shows its time. Each later row shows its time only when
			// Util.timeNearly says it is not near the row above.
			if (position == 0) {
				tvMsgTimeLayout.setVisibility(View.VISIBLE);
				tvMessageTime.setText(mEvents.get(position).getTime());
			}else if (position > 0) {
				if (!Util.timeNearly(mEvents.get(position).getTime(), mEvents.get(position - 1).getTime())) {
					tvMsgTimeLayout.setVisibility(View.VISIBLE);
					tvMessageTime.setText(mEvents.get(position).getTime());
				}else {
					tvMsgTimeLayout.setVisibility(View.GONE);
				}
			}
			
			return view;
		}
		
	    
		/**
		 * Appends each emoticon piece, plus any text after "<B%~" as plain text without link
		 * spans. Pieces without "[UC]" are not appended. It also logs the screen width.
		 */
		private void downloadBQ(String[] content, TextView textview){
	    	for (String str : content) {
					if (str.contains("[UC]")) {
						String []temStrA = str.split("<B%~");
						String emoStr = temStrA[0].substring(4, (temStrA[0].length()-5));
						String temStrB = str.substring(4, (str.length()-5));
						String zhengze = "em0[0-9]{2}|em10[0-9]"; 
						DisplayMetrics metrics = mBaseScreen.getResources().getDisplayMetrics();
						Log.v("QueryChat",mBaseScreen.getResources().toString());
						int W = metrics.widthPixels;
						
						Log.v("QueryChat","screen width = " + W);
						try {
							SpannableString spannableString = ExpressionUtil.getExpressionString(mBaseScreen, emoStr, zhengze);
							textview.append(spannableString);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} 
						if (temStrA.length > 1) {
							textview.append(temStrA[1]);
						}
					}
	    	}
			
	    }
		
		/**
		 * Builds the IMMessage handed to RecordPlayClickListener. It copies content and time,
		 * marks the send status as "success", and uses the record's recipient as the sender
		 * sub-jid.
		 */
		private IMMessage chatrecordToIMmessage(ChatRecord record) {
			IMMessage msg = new IMMessage();
			msg.setContent(record.getMsgContent());
			msg.setSendStatus("success");
			msg.setTime(record.getTime());
			msg.setFromSubJid(record.getMsgTo());
			
			return msg;
		}
		
		@Override
		public View bindView(int arg0, View arg1, ViewGroup arg2) {
			return null;
		}

		@Override
		public void update(Observable observable, Object data) {
			
		}
		
		public String changeAt(List<UcRoomMember> list,String tmptext) {
			String before = tmptext;
			
			if (tmptext.contains("[G@FB]")) {
				String tmpMemberJid = tmptext.substring(tmptext.indexOf("[G@FB]")+"[G@FB]".length(), 
						tmptext.indexOf("[/G@FE]"));
				
				if (tmpMemberJid.equals(to_jid)) {
					tmptext = tmptext.replace("[G@FB]"+tmpMemberJid+"[/G@FE]", "@全部群内人员 ");
					
				}else {
					for (UcRoomMember ucMember : list) {
						if (ucMember.getJid().equals(tmpMemberJid)) {
							tmptext = tmptext.replace("[G@FB]"+tmpMemberJid+"[/G@FE]", "@"+ucMember.getVcardName()+" ");
						}
					}
				}
			}
			// 只有本次替换成功时才继续处理剩余的@标记
			return tmptext.contains("[G@FB]") && !tmptext.equals(before) ? changeAt(list, tmptext) : tmptext;
		}
		
		
        /**
         * 点击图片时显示大图
         */
        private void addShowImageAction(ImageView iv, final String filePath) {
                // The viewer pages the room's pictures (jid) from the one tapped (fileName).
                iv.setOnClickListener(new View.OnClickListener() {
                        
                        // Opens the image viewer with a one-item list holding the tapped path, the
                        // room jid, and the file name after the last "/". For example, "/p/a.jpg"
                        // gives "a.jpg".
                        @Override
                        public void onClick(View v) {
                                ArrayList<String> imagesList = new ArrayList<String>();
                                imagesList.add(filePath);
                                
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("imagelist", imagesList);
                                bundle.putString("jid", to_jid);
                                bundle.putString("fileName", filePath.substring(filePath.lastIndexOf("/") + 1));
                                
                                ((Engine) Engine.getInstance()).getScreenService().startActivity(mBaseScreen,
                                		ImageActivity.class, bundle);
                        }
                });
        }
	}
		
	/**
	 *  查询按钮点击相应监听
	 */
	@Override
	public void onClick(View v) {
		// Handles the back button, the two date fields and the query button, told apart by view
		// id.
		switch (v.getId()) {
		case R.id.btn_title_back:
			back();
			break;
		case R.id.from_time: 
			Log.v("QueryChat", "edit_from_time");
			DatePickerDialog.OnDateSetListener DateSet = new DatePickerDialog.OnDateSetListener(){  
	            public void onDateSet(DatePicker view, int year,  int monthOfYear, int dayOfMonth) {  
	                Calendar calendar = Calendar.getInstance();  
	                calendar.set(Calendar.YEAR, year);  
	                calendar.set(Calendar.MONTH, monthOfYear);  
	                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth); 
	              
	                // Stores the start date with the month made 1-based and shows it as the hint.
	                str_fromtime = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
	                Log.v("QueryChat", "set is " + str_fromtime);
	                from_time.setHint(str_fromtime);
	               // When an end date is set, the two dates are compared at midnight. An end date
	               // on or before the start date turns both hints red and disables the query
	               // button, so a same-day range is refused.
	               if (!("".equals(str_totime)) && str_totime != null) {
	            	   long long_totime = CallRecordDao.getdaytime(str_totime+" 00:00:00");
	            	   long long_fromtime = CallRecordDao.getdaytime(str_fromtime+" 00:00:00");
	            	   if (long_totime <= long_fromtime) {
	            		   Log.v("QueryChat", "您输入的日期不正确");
	            		   to_time.setHintTextColor(Color.RED);
	            		   from_time.setHintTextColor(Color.RED);
	            		   enter_time.setEnabled(false);
						}else {
							to_time.setHintTextColor(Color.GRAY);
		            		   from_time.setHintTextColor(Color.GRAY);
		            		   enter_time.setEnabled(true);
						}
	               }
	            }};  
	        //得到日历实例，主要是为了下面的获取时间  
	        Calendar  c=Calendar.getInstance();  
	        // The picker opens on today's date, not on the date already chosen.
	        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
	        		DateSet,  c.get(Calendar.YEAR),  c.get(Calendar.MONTH),  c.get(Calendar.DAY_OF_MONTH));  
	        datePickerDialog.show();
			break;
			
		case R.id.to_time: 
			Log.v("QueryChat", "edit_to_time");
			DatePickerDialog.OnDateSetListener DateSet1 = new DatePickerDialog.OnDateSetListener(){  
	            public void onDateSet(DatePicker view, int year,  int monthOfYear, int dayOfMonth) {  
	                Calendar calendar = Calendar.getInstance();  
	                calendar.set(Calendar.YEAR, year);  
	                calendar.set(Calendar.MONTH, monthOfYear);  
	                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);  
	                // Mirrors the start-date picker: it stores the end date and runs the same
	                // ordering check against the start date.
	                str_totime = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
	                Log.v("QueryChat", "set is " + str_totime);
	                to_time.setHint(str_totime);
	                if (!("".equals(str_fromtime)) && str_fromtime != null) {
	            	   long long_totime = CallRecordDao.getdaytime(str_totime+" 00:00:00");
	            	   long long_fromtime = CallRecordDao.getdaytime(str_fromtime+" 00:00:00");
	            	   if (long_totime <= long_fromtime) {
	            		   Log.v("QueryChat", "您输入的日期不正确");
	            		   to_time.setHintTextColor(Color.RED);
	            		   from_time.setHintTextColor(Color.RED);
	            		   enter_time.setEnabled(false);
						}else {
							to_time.setHintTextColor(Color.GRAY);
		            		   from_time.setHintTextColor(Color.GRAY);
		            		   enter_time.setEnabled(true);
						}
	                }
	            }};  
	        //得到日历实例，主要是为了下面的获取时间  
	        Calendar  c1=Calendar.getInstance();  
	        DatePickerDialog datePickerDialogr2 = new DatePickerDialog(this,
	        		DateSet1,  c1.get(Calendar.YEAR),  c1.get(Calendar.MONTH),  c1.get(Calendar.DAY_OF_MONTH));  
	        datePickerDialogr2.show();
			break;
		case R.id.enter_time: 
			//进度条显示
			pd = ProgressDialog.show(this, "", "请稍等...", true);
			pd.setCancelable(true);
			
			//开启服务器监听群组聊天记录
			page = 1;
			mEvents_two.clear();
			Log.v("QueryChat", str_fromtime);
			Log.v("QueryChat", str_totime);
			PacketListener packetListener = new PacketListener() {
				
				public void processPacket(Packet packet) {
					ChatRecordIQ ariq = (ChatRecordIQ) packet;
					// Unlike the onCreate listener, this one leaves the copying to the handler. It
					// only closes the progress dialog and signals the handler.
					if (ariq.getmErrorCode() == null) {
						if (pd != null) {
							pd.dismiss();
						}
						queryResultHandler.sendEmptyMessage(0);
					}
				}
				};
				// The padded dates are stored back into the fields, so onRefresh and later picks
				// begin from this form.
				str_fromtime = ChatRecordDao.add_zero_date(str_fromtime);
				str_totime = ChatRecordDao.add_zero_date(str_totime);
				
				// Must be assigned before the request is sent, because the listener reaches it
				// through the field. It toggles the empty view by reply size, then appends the
				// reply's records.
				queryResultHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						querygroupchat_empty = (RelativeLayout)findViewById(R.id.screen_querygroupchat_empty);
						if (ChatRecordIQ.chatrecord_list.size() == 0) {
			               querygroupchat_empty.setVisibility(View.VISIBLE);
						}else {
							querygroupchat_empty.setVisibility(View.GONE);
						}
						int size = ChatRecordIQ.chatrecord_list.size();
						for (int k = 0; k < size; k++) {
							ChatRecord chatrecord = new ChatRecord();
							chatrecord = ChatRecordIQ.chatrecord_list.get(k);
							mEvents_two.add(chatrecord);
						}
						// Reuses the adapter built when the first query in onCreate answered, or
						// builds it here if that query gave none. The
						// adapter reads mEvents_two directly, so a notify is enough to show the
						// new rows.
						if (mAdapter == null) {
							mAdapter = new ScreenGroupChatAdapter(ScreenQueryGroupChat.this, null);
							webchat_listview.setAdapter(mAdapter);
						}
						mAdapter.notifyDataSetChanged();
						Log.v("QueryChat", "已经执行到to_time_1");
						
					}
				};
				// Sends the room query for the chosen range with page reset to 1.
				RecordSender.getInstance().sendQueryWebchatAction(packetListener,str_fromtime, str_totime, to_jid, String.valueOf(page));
			
			break;
		 default:
			break;
		}
		
	}

	
	@Override
	public void onRefresh() {
		// Each pull asks for the next page number, using the same room and date range as the last
		// query.
		Log.v("QueryChat", "您已经执行到了onRefresh() ");
		page ++;
		//开启服务器监听群组聊天记录
		PacketListener packetListener = new PacketListener() {
			
			public void processPacket(Packet packet) {
				ChatRecordIQ ariq = (ChatRecordIQ) packet;
				if (ariq.getmErrorCode() == null) {
					Log.v("QueryChat", "服务器已返回结果！！！");
					Log.v("QueryChat", "ChatRecordIQ.chatrecord_list.size()=" + ChatRecordIQ.chatrecord_list.size());
					Log.v("QueryChat", "mAdapter.mEvents.size()=" + mAdapter.mEvents.size());
					// A good reply signals what 0 and an error reply signals what 1. Both paths
					// end the refresh indicator.
					olderPageHandler.sendEmptyMessage(0);
				} else {
					olderPageHandler.sendEmptyMessage(1);
				}
			}
			};
			
			str_fromtime = ChatRecordDao.add_zero_date(str_fromtime);
			str_totime = ChatRecordDao.add_zero_date(str_totime);
			
			olderPageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// An error message adds nothing. A good reply is inserted from its last record
					// to its first, each at index 0, so the page keeps its server order above the
					// older rows. For example, [r1, r2] becomes r1, r2 and then the existing rows.
					int size = msg.what == 0 ? ChatRecordIQ.chatrecord_list.size() : 0;
					for (int count = size -1; count >= 0; count--) {
						mEvents_two.add(0, ChatRecordIQ.chatrecord_list.get(count));
						
					}
					mAdapter.notifyDataSetChanged();
					// Scrolls to the top, where the new rows are, and stops both list indicators.
					webchat_listview.setSelection(0);
					webchat_listview.stopLoadMore();
					webchat_listview.stopRefresh();
					Log.v("QueryChat", "加载完成！");
					
				}
			};
			// Sends the request for the incremented page number.
			RecordSender.getInstance().sendQueryWebchatAction(packetListener,str_fromtime, str_totime, to_jid, String.valueOf(page));
		
	}
	@Override
	public void onLoadMore() {
		// Loading more at the bottom only logs; older pages come from onRefresh.
		Log.v("QueryChat", "您已经执行到了onLoadMore() ");
	}
	
}
