/*
 * Shows the phone's address book as a list with one row per phone number, grouped under the first
 * pinyin letter of each name, with a letter side bar, a live search box, a tap-to-call dialog and
 * a popup option menu that opens other screens. onCreate queries the phone-number rows into
 * mPhoneCursor, and filledData turns them into SortModel entries kept in ContactLocalList. A
 * working copy, SourceDateList, is what LocalAdapter draws. Each edit to the search box filters
 * ContactLocalList and swaps the result into SourceDateList. The cursor stays open until onDestroy
 * closes it.
 */
package com.bw.acrophone.Screens;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.PinYin4j;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.acrophone.Utils.PinyinComparator;
import com.bw.acrophone.Utils.PopupMenu;
import com.bw.acrophone.Utils.SortModel;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.doubango.ngn.media.NgnMediaType;

public class ContactLocal extends Contact implements TextWatcher{
    private static String TAG = ContactLocal.class.getCanonicalName();

	private LocalAdapter mAdapter;
	private ListView mListView;
	private EditText mSearch;
	private ProgressDialog mpd;
	
	/**
	 * Not read or written anywhere in this class.
	 */
	private List<User> mUserList;//暂时用不到 
	//按照字母排序的listview
	private NSideBar sideBar;
    private TextView dialog;
    private PinyinComparator pinyinComparator;
    private PopupMenu mOptionPopupMenu;
    /**
     * Opened in getPhoneContacts, read once by filledData during onCreate, and closed only in
     * onDestroy.
     */
    private Cursor mPhoneCursor;//通讯录的Cursor
    /**
     * Full unfiltered list built from the cursor. It is null when the cursor is null or empty, so
     * every reader checks for null.
     */
    private List<SortModel> ContactLocalList;
    /**
     * List the adapter draws. It starts as a copy of ContactLocalList and is replaced by each
     * search result.
     */
    private List<SortModel> SourceDateList;
    /**
     * Row views cached by list position. getView uses this map instead of convertView, so each
     * position inflates its row once and reuses it afterwards.
     */
    HashMap<Integer, View> viewmap = new HashMap<Integer, View>();
	
	public static final int CONTACTALL_MSG_REFRESH = 1000;
	public static final int CONTACT_FRIEND_GET_SUCCESS = 1001;
	public static final int CONTACT_FRIEND_GET_FAILD = 1002;
	public static final int CONTACT_FRIEND_ADD_SUCCESS = 1003;
	public static final int CONTACT_FRIEND_ADD_FAILD = 1004;

    private static final String[] CONTACT_PROJECTION = new String[] {
        ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
    };

    /**
     * Runs on the main thread. Both success codes dismiss the progress dialog, queue a refresh
     * message and show a success toast. Both failure codes dismiss the dialog and only toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Refresh rebuilds nothing here: refreshList has an empty body, so only the
                // inherited countNewFriends does work.
                case CONTACTALL_MSG_REFRESH:
                    refreshList();
                    countNewFriends();
                    break;
                case CONTACT_FRIEND_GET_SUCCESS: {
                    if (mpd.isShowing()) {
                        mpd.dismiss();
                    }
                    mHandler.sendEmptyMessage(CONTACTALL_MSG_REFRESH);
                    Toast.makeText(ContactLocal.this, "私密联系人添加成功", Toast.LENGTH_SHORT).show();
                }break;
                case CONTACT_FRIEND_GET_FAILD:
                    if (mpd.isShowing()) {
                        mpd.dismiss();
                    }
                    Toast.makeText(ContactLocal.this, "私密联系人添加失败", Toast.LENGTH_SHORT).show();
                    break;
                case CONTACT_FRIEND_ADD_SUCCESS: {
                    if (mpd.isShowing()) {
                        mpd.dismiss();
                    }
                    mHandler.sendEmptyMessage(CONTACTALL_MSG_REFRESH);
                    Toast.makeText(ContactLocal.this, "私密联系人添加成功", Toast.LENGTH_SHORT).show();
                }break;
                case CONTACT_FRIEND_ADD_FAILD:
                    if (mpd.isShowing()) {
                        mpd.dismiss();
                    }
                    Toast.makeText(ContactLocal.this, "私密联系人添加失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    
    public ContactLocal() {
        // The default constructor registers this screen with the local-contacts type and uses the
        // class's canonical name as its id.
        super(BaseScreen.SCREEN_TYPE.CONTACT_LOCAL_T, TAG);
    }

    public ContactLocal(final SCREEN_TYPE screenType, final String id)
    {
        super(screenType, id);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_local);


        // Option BUtton
        initBottomView();
		
		mpd = new ProgressDialog(this);
		mpd.setCanceledOnTouchOutside(false);
		
		mListView = (ListView)findViewById(R.id.lv_listview);
		mAdapter = new LocalAdapter();		
		
		pinyinComparator = new PinyinComparator();
		mSearch = (EditText) findViewById(R.id.et_search);
		mSearch.addTextChangedListener(this);
		sideBar = (NSideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
    
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new NSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
        		
        // The cursor must be loaded before filledData reads it, and the lists must exist before
        // setAdapter makes the adapter count rows.
        getPhoneContacts();
        ContactLocalList = filledData(mPhoneCursor);//本地联系人集合
        SourceDateList =new ArrayList<SortModel>();
        if (ContactLocalList!=null) {
        	SourceDateList.addAll(ContactLocalList);
        }
        
		mListView.setAdapter(mAdapter);
		registerForContextMenu(mListView);

    	initHeaderView(getString(R.string.local_contacts));
    	mBtnOption.setOnClickListener(new OnOptionClickEvent());
    	
		// 准备OptionButton条目
        ArrayList<Integer>  OptionItemList      = new ArrayList<Integer>();
        ArrayList<PopupMenu.POPMENU_TYPE>  OptionTypeList = new ArrayList<PopupMenu.POPMENU_TYPE>(); 
        OptionItemList.add(R.string.string_contact_search);
        OptionItemList.add(R.string.string_contact_new);
        OptionItemList.add(R.string.string_contact_group_new);
        OptionItemList.add(R.string.string_contact_group_uc_search);
        if(PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_GROUP_CREATE)){
          OptionItemList.add(R.string.string_contact_group_uc_new);
        }
        OptionItemList.add(R.string.string_contact_im_chat);
        OptionItemList.add(R.string.string_contact_group_email_send);
        OptionItemList.add(R.string.string_cancel);
        // Gives the cancel entry the orange button style and every other entry the blue style, by
        // matching on the string resource id.
        for(int index = 0; index < OptionItemList.size(); index++){
        	if(OptionItemList.get(index) == R.string.string_cancel)
        		OptionTypeList.add(PopupMenu.POPMENU_TYPE.ORANGE_BTN);
        	else
        		OptionTypeList.add(PopupMenu.POPMENU_TYPE.BLUE_BTN);
        }
		
		mOptionPopupMenu = new PopupMenu(this, new OnOptionPopupClickEvent(), OptionItemList, OptionTypeList);
		mOptionPopupMenu.update();
	}
	
	 /**
	  * 为ListView填充数据
	  */
	 private List<SortModel> filledData(Cursor curs){
		List<SortModel> mSortList = new ArrayList<SortModel>();
	    SortModel sortModel;
	    // The cursor is walked only when it is non-null and has a first row. Otherwise the method
	    // returns null instead of an empty list.
	    if (curs != null && curs.moveToFirst()) {
			for(int index=0; index < curs.getCount(); index++){
			    curs.moveToPosition(index);										
				//用户最方便最容易拿到的就还是自己的手机通讯录了
				sortModel = new SortModel();			
				// Column names come from the query, whose null projection returns every column of
				// the phone-number table.
				sortModel.setName(curs.getString(curs.getColumnIndex(CONTACT_PROJECTION[1])));
				sortModel.setNumber(curs.getString(curs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
				sortModel.setPhotoID(curs.getLong(curs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID)));
				sortModel.setContactID(curs.getLong(curs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
				
				//汉字转换成拼音
				String PinYinName=PinYin4j.getPinYin(sortModel.getName());
				// Only the first character of the pinyin form decides the group. A pinyin form
				// beginning with "z" gives "Z"; one beginning with "1" fails the A–Z test and
				// gives "#".
				String sortString = PinYinName.substring(0, 1).toUpperCase();			
				
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}
				mSortList.add(sortModel);
	    	  }
	    } else {
	    	mSortList = null;
	    }
	    return mSortList;
	 }


	 @Override
	 public void beforeTextChanged(CharSequence s, int start, int count,
	 		int after) {

	 }
	
	 @Override
	 public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	 }
	
	 @Override
	 public void afterTextChanged(Editable s) {
		// An empty search string matches every entry, because String.contains("") is true, so
		// clearing the box restores the full list.
		String arg_search=s.toString();
		mAdapter.updateListView(getSortModelBySearchARG(arg_search));
	 }
	
	 /**
	  * 根据EditView里输入的所搜内容 返回ListView应显示的数据<SortModel>的列表
	  * @param arg_search 所搜的字符串
	  * @return SortModel 所需的显示的数据
	  */
	 private List<SortModel> getSortModelBySearchARG(String arg_search) {
		// Matching is case-sensitive and substring-based on the name or the number. For example,
		// "138" matches any number containing 138. The filter always reads ContactLocalList, so
		// narrowing a search never compounds on a previous result.
		List<SortModel> SearchSortList = new ArrayList<SortModel>();
		if (ContactLocalList == null) {
			return SearchSortList;
		}
		for (SortModel sortModel : ContactLocalList) {
			if (sortModel.getName().contains(arg_search)||sortModel.getNumber().contains(arg_search)) {
				SearchSortList.add(sortModel);
			}
		}
		return SearchSortList;
	 }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void refrashcontact() {
		super.refrashcontact();
		refreshList();
	}
	
	@Override
	protected void changePresenceReceive(String jid) {
	    super.changePresenceReceive(jid);
	    refreshList();
	}
	
	public void refreshList(){
	    
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    refreshList();
	}
	protected void getLocalCursor() {
		
	}
	/** 
	    * 得到手机通讯录联系人信息  
	    **/ 
	private void getPhoneContacts(){ 
	        
	    //得到ContentResolver对象 
	    ContentResolver cr = getContentResolver(); 
	    String [] PHONES_PROJECTION = new String[] { 
	        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
	        ContactsContract.CommonDataKinds.Phone.NUMBER,  
	        ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, 
	        }; 
	    //取得电话号码 
	    mPhoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY+" COLLATE LOCALIZED asc"); 
	}

    /**
     * Returns each distinct sort letter once, in the order it first appears in the given list.
     */
    public LinkedHashSet<String> getSortCharList(List<SortModel> sortModelList){
    	LinkedHashSet<String> sortCharList= new LinkedHashSet<String>();
    	for (SortModel sortModel :sortModelList) {
			sortCharList.add(sortModel.getSortLetters());
		}
    	return sortCharList;
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPhoneCursor!=null){
        	mPhoneCursor.close();
        }
    }
	
    
	 class LocalAdapter extends BaseAdapter{  	    	
		 /**
		  * 当ListView数据发生变化时,调用此方法来更新ListView
		  * @param list
		  */
		 public void updateListView(List<SortModel> list){
		     // Replaces the adapter's list by reference rather than copying it. ContactLocalList
		     // is left intact as the filter source.
		     SourceDateList=list;
		     notifyDataSetChanged();	
		 }
		 
		@Override
		public int getCount() { 
			// Null-safe, so the ListView sees zero rows when there is no data.
			return SourceDateList==null? 0 : SourceDateList.size();
		}

		@Override
		public Object getItem(int position) {
			return SourceDateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    View view = convertView;
			SortModel mContent = SourceDateList.get(position);
			ViewHolder holder;
			// Rows are cached per position, and all row content below is rebound on every call.
			// After a search changes which entry sits at a position, the cached view still shows
			// the right data.
			if(viewmap.get(position) == null){
				view = LayoutInflater.from(ContactLocal.this).inflate(R.layout.contact_item_local, null);
		        holder=new ViewHolder();
		        holder.tvLetter = (TextView)view.findViewById(R.id.catalog);
		        holder.name = (TextView)view.findViewById(R.id.tv_user_name);
		        holder.number=(TextView) view.findViewById(R.id.tv_user_num);
		        holder.photo=(ImageView) view.findViewById(R.id.iv_avatar);
				
				viewmap.put(position, view);
				view.setTag(holder);
			}else{
				view = viewmap.get(position);
				holder = (ViewHolder)view.getTag();
			}

			// A letter header is shown only on the first row of its group. For letters A, A, B,
			// rows 0 and 2 show "A" and "B", and row 1 hides its header.
			int section = getSectionForPosition(position);
			
			if(position == getPositionForSection(section)){
				holder.tvLetter.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(mContent.getSortLetters());
			}else{
				holder.tvLetter.setVisibility(View.GONE);
			}
 
 			String name = mContent.getName();
 			String num = mContent.getNumber();
            holder.name.setText(name);
            holder.number.setText(num);
            
            // A photo is decoded only when the entry has a positive photo id. The stream is opened
            // from the contact's URI, built from the contact id rather than the photo id.
            if(0 < mContent.getPhotoID()){
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mContent.getContactID());
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(ContactLocal.this.getContentResolver(), uri);
                Bitmap contactPhoto = BitmapFactory.decodeStream(input);
                holder.photo.setImageBitmap(contactPhoto);
            }else{
            	holder.photo.setImageResource(R.drawable.ic_default_avatar);
            }
            
            // Strips surrounding whitespace and every "+86" occurrence, so "+86123" becomes "123".
            // The chosen prefix is then prepended to this value.
            final String currentnum = num.trim().replace("+86", "");
            
            view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ContactLocal.this, R.style.CommonDialog);
					builder.setTitle(R.string.call_type);
		            String[] typearry = new String[]{getString(R.string.call_type_nonlocal),getString(R.string.call_type_local)};
			        // Item 0 prepends getLongNumPre and calls the two-argument makeCall. Item 1
			        // prepends getMobileNumPre and also passes this activity to makeCall.
			        builder.setItems(typearry, new DialogInterface.OnClickListener() {
			            String localNum = currentnum;
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                  if(0 == which) {
		                    localNum = XmppEngine.getInstance().getStatusManager().getLongNumPre() + currentnum;
		                    ScreenAV.makeCall(localNum, NgnMediaType.Audio);
		                  }
		                  if(1 == which) {
		                    localNum = XmppEngine.getInstance().getStatusManager().getMobileNumPre() + currentnum;
		                    ScreenAV.makeCall(localNum, NgnMediaType.Audio, ContactLocal.this);
		                  }
		                }
		            });
			        builder.create().show();
				}
			});
            
			return view;	
		}
		
		//return position 所在的Section字母的ACS
		public int getSectionForPosition(int position) {
			// Returns the character code of the row's sort letter. For example, "B" gives 66,
			// which getPositionForSection compares against.
			return SourceDateList.get(position).getSortLetters().charAt(0);
		}

		//return Section字母大写的 所在列表的position
		public int getPositionForSection(int section) {
			// Linear scan from the top that returns the first row whose uppercased sort letter
			// equals the given code, or -1 if none does.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = SourceDateList.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}
				
		//提取英文的首字母，非英文字母用#代替
		private String getAlpha(String str) {
		    // Trims, takes the first character and uppercases it. Anything outside A–Z becomes
		    // "#", the same rule filledData applies to pinyin.
		    String sortStr = str.trim().substring(0, 1).toUpperCase();
		    if (sortStr.matches("[A-Z]")) {
		        return sortStr;
		    } else {
		        return "#";
		    }
		}
		
        public Object[] getSections() {
			return null;
		}
	 }

     class ViewHolder{
            TextView tvLetter;
            TextView name;
            TextView number;
            ImageView photo;
      }


     /*----------------- 可选功能集（Option） --------------------------*/
	class OnOptionClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The option button toggles the popup: it shows the popup anchored at the bottom when
			// hidden and dismisses it when showing.
			if(!mOptionPopupMenu.isShowing())
				mOptionPopupMenu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			else
				mOptionPopupMenu.dismiss();
		}
	}
     
     class OnOptionPopupClickEvent implements View.OnClickListener {
         @Override
         public void onClick(View v) {
              HashMap<Button, Object> btnMap = mOptionPopupMenu.getBtnMap();
              // The clicked button is mapped back to the string resource id it was built from.
              // That id, not the button position, chooses the action, so adding or removing menu
              // entries does not shift the other actions.
              final int stringId = (Integer)btnMap.get(v);
              switch(stringId) {
                  //搜索联系人
                  case R.string.string_contact_search: {
                      getEngine().getScreenService().show(ContactSearch.class);
                  }break;
                  //本地联系人的创建 
                  case R.string.string_contact_new: {
                      getEngine().getScreenService().show(ContactNew.class);
                  }break;
                  
                  //按组创建("本地联系人的创建")
                  case R.string.string_contact_group_new: {
                      getEngine().getScreenService().show(ContactGroupNew.class);
                  }break;
                  
                  //统一群组的搜索
                  case R.string.string_contact_group_uc_search:{
                      getEngine().getScreenService().show(ContactUCSearch.class);
                  }break;
                  
                  //统一群组的创建
                  case R.string.string_contact_group_uc_new: {
                      getEngine().getScreenService().show(UCGroupNew.class);
                  }break;
                  
                //通信群体选择后跳转
                case R.string.string_contact_im_chat: {
                    Bundle bdim = new Bundle();
                    // SELECT_TYPE 0 opens the multi-select screen for messaging. The email entry
                    // below opens the same screen with 1.
                    bdim.putInt("SELECT_TYPE", 0);
                      getEngine().getScreenService().show(ContactMultiSelect.class, bdim);
                }break;              
                //Email群体选择后跳转
                case R.string.string_contact_group_email_send: {
                    Bundle bdemail = new Bundle();
                    bdemail.putInt("SELECT_TYPE", 1);
                      getEngine().getScreenService().show(ContactMultiSelect.class, bdemail);
                }break;            
              }
              // Every choice, including cancel, which has no case of its own, closes the popup.
              mOptionPopupMenu.dismiss();
         }
     }
}
