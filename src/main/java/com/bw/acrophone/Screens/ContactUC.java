/*
 * Shows the user's UC group rooms from the shared ContacterManager.ucRoomList and opens a
 * persistent group chat when a room is tapped. The adapter reads that shared list directly, so
 * changes made elsewhere appear after notifyDataSetChanged. The "del_UC" broadcast receiver
 * triggers that refresh and then tells the user they were removed from a group or that it was
 * dissolved. Creating a group is offered through the options popup and the empty-list button, and
 * both depend on the group-create privilege. Opening a room also marks its stored messages as
 * read.
 */
package com.bw.acrophone.Screens;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.NSideBar;
import com.bw.acrophone.Utils.PopupNewMenu;
import com.bw.asmack.bean.UcRoom;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.manager.ContacterManager;
import com.fenvero.acrophone.message.ui.PersistentGroupChatActivity;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：UC群列表  
 */
public class ContactUC extends Contact{
    private static String TAG = ContactUC.class.getCanonicalName();
    private PopupNewMenu mOptionPopupMenu;
    /**
     * Replaced in onCreate by the ContacterManager.ucRoomList reference, so this field and the
     * adapter's list are the same object.
     */
    private List<UcRoom> list = new ArrayList<UcRoom>();
    private ListView mListView;
    private UCGroupAdapter mAdapter;
    private LinearLayout mllnoneucgroup;//uc群列表为空的布局
    private Button mAddUCGroup;//当uc群列表为空时添加uc群的按钮
    
    private NSideBar sideBar;
    
    public ContactUC(){
        super(SCREEN_TYPE.CONTACT_UC_T, TAG);
    }
    
    public ContactUC(SCREEN_TYPE t, String id) {
        super(t, id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_mine);
        // The side bar from the shared contact_mine layout is hidden on this screen.
        sideBar = (NSideBar) findViewById(R.id.sidebar);
        sideBar.setVisibility(View.GONE);
        //注册删除广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("del_UC");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(receiver, filter);
        
        mListView = (ListView) findViewById(R.id.lv_listview);
        registerForContextMenu(mListView);
        initGroupCursor();
        list = ContacterManager.ucRoomList;
        mAdapter = new UCGroupAdapter(this,list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new ItemOnClick());
        mllnoneucgroup = (LinearLayout)findViewById(R.id.ll_noneucgroup);
        mAddUCGroup = (Button) findViewById(R.id.btn_adducgroup);
        // Without the group-create privilege, the empty-list add button is hidden and the options
        // popup gets no items.
        if(!PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_GROUP_CREATE)){
            mAddUCGroup.setVisibility(View.GONE);
        }
        initHeaderView(getString(R.string.set_new_uc_group));
        
        mBtnOption.setOnClickListener(new OnOptionClickEvent());
        ArrayList<Integer> OptionItemList = new ArrayList<Integer>();
        
        if (PrivilegeUtil.isHavePrivilege(PrivilegeUtil.PRIVILEGE_GROUP_CREATE))
            OptionItemList.add(R.string.contactall_option_newuc);
			
        // The empty-state layout is decided only once, at creation; a later broadcast refreshes
        // the rows but does not toggle this layout.
        if(list.size()<1){
            mllnoneucgroup.setVisibility(View.VISIBLE);
            mAddUCGroup.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    getEngine().getScreenService().show(UCGroupNew.class);
                }
            });
        }   
        // Popup positions follow OptionItemList, so the item handler maps each position back to
        // its string id.
        mOptionPopupMenu = new PopupNewMenu(ContactUC.this, new OnOptionItemClickEvent(OptionItemList), OptionItemList);
        mOptionPopupMenu.update();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a "roomjid" extra and a "type" of "person_kill" or "uc_delete", each with
            // its own toast; any other type refreshes the list silently.
            if("del_UC".equals(intent.getAction())){
                mAdapter.notifyDataSetChanged();
                String rommjid = intent.getStringExtra("roomjid");
                String type = intent.getStringExtra("type");
                String msg = "";
                // type must be non-null here; the room name for the toast is looked up in
                // ContacterManager.RoomNameList by room JID.
                if(type.equals("person_kill")){
                    msg = "你已被移出"+ContacterManager.RoomNameList.get(rommjid)+"群";
                    Toast.makeText(context, msg, 0).show();
                }else if(type.equals("uc_delete")){
                    msg = ContacterManager.RoomNameList.get(rommjid)+"群"+"已被解散";
                    Toast.makeText(context, msg, 0).show();
                }
            }
        }
    };

    private void initGroupCursor() {
    }
    
    class OnOptionClickEvent implements View.OnClickListener {
    	@Override
    	public void onClick(View v) {
    		// Toggles the popup: one tap opens it at the top right below the header, the next tap
    		// closes it.
    		if (!mOptionPopupMenu.isShowing()) {
    			mOptionPopupMenu.showAtLocation(v, Gravity.RIGHT | Gravity.TOP,
    					getRight(), getHeaderHeight(v));
    		} else {
    			mOptionPopupMenu.dismiss();
    		}
    	}
    	
    }

    class OnOptionItemClickEvent implements android.widget.AdapterView.OnItemClickListener {
    	
    	List<Integer> menuTextList;
    	
    	public OnOptionItemClickEvent(List<Integer> menuTextList) {
			this.menuTextList = menuTextList;
		}

		/**
		 * Switches on the string resource id rather than the position, so leaving out privileged
		 * items does not shift actions; the popup closes after any item.
		 */
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
    		int textId = menuTextList.get(arg2);
    		
    		switch (textId) {
			case R.string.contactall_option_newuc:
			    getEngine().getScreenService().show(UCGroupNew.class);
				break;
			}
    		
    		mOptionPopupMenu.dismiss();

    	}

    }
    
    public class ItemOnClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The chat screen receives the room JID, a "join" action and the login name as
            // nickname.
            Bundle bundle=new Bundle();
            bundle.putString("jid",list.get(position).getRoomJid());
            bundle.putString("action", "join");
            bundle.putString("nickname", ConnectionUtils.loginName);
            getEngine().getScreenService().show(PersistentGroupChatActivity.class,bundle);

            // Marks as read every row in last_message and message for this room, owner and host;
            // this runs on the main thread after the chat screen is requested.
            SQLiteDatabase db=Engine.getInstance().getDatabaseService().getSQLiteDatabase();
            ContentValues values=new ContentValues();
            values.put("isread", 1);
            String where="fromSubJid=? and followOwner=? and host=?";
            String[] whereArgs={list.get(position).getRoomJid(),ConnectionUtils.loginName,ConnectionUtils.host};
            db.update("last_message", values, where, whereArgs);
            db.update("message", values, where, whereArgs);
        }
    }
    /**
     * UC群适配器
     *
     */
    private class UCGroupAdapter extends BaseAdapter{
        
        private Context mContext;
        private List<UcRoom> mList;

        public UCGroupAdapter(Context context,List<UcRoom> list) {
            this.mContext = context;
            this.mList=list;
        }

        @Override
        public int getCount() {
        	// Null and empty lists both give zero rows.
        	return (mList==null || mList.size() == 0) ? 0 : mList.size();
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int arg0) {
            return mList.get(arg0);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UcRoom ucroom = mList.get(position);
            // Reuses convertView when one is given and inflates contact_item_group only for a new
            // row.
            View view=convertView;
            TextView ucgroupname,ucgroupnotice,count;
            if(view==null){
                view=LayoutInflater.from(mContext).inflate(R.layout.contact_item_group,null);
            }
            ucgroupname=(TextView)view.findViewById(R.id.tv_group_name);
            ucgroupnotice=(TextView)view.findViewById(R.id.tv_group_notice);
            count=(TextView)view.findViewById(R.id.tv_user_count);
            ucgroupname.setText(ucroom.getRoomName());
            ucgroupnotice.setText(ucroom.getRoomTitle());
            // The member count is cleared, so a recycled row never shows an old value.
            count.setText(null);
            return view;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);        
    }
}
