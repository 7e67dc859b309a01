/*
 * Renders UC group members, each row showing an avatar, a name line, a role badge and a presence
 * state. The adapter registers itself with the contact observable when built and adds or removes
 * itself again as the list view is attached or detached; finalize also removes it. refreshList
 * swaps the data and scrolls to the last member.
 */
package com.bw.asmack.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.R;
import com.bw.acrophone.Utils.Constants;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.User;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.util.FecUtil;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * UC群随行偶联人员
 */
public class UCPersonAdapter extends BaseAdapter implements Observer {
    private final LayoutInflater mInflater;
    private final Context mContext;
    private List<User> mUserList;
    /**
     * Kept so that refreshList can scroll and the constructor can hook the attach-state listener.
     */
    private ListView listview;

    public UCPersonAdapter(Context mContext, List<User> UserList, ListView listviews) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(this.mContext);
        mUserList = UserList;
        listview = listviews;
        // Registered as a contact observer while the list view is attached. update does nothing.
        Engine.getInstance().getContactService().getObservableContacts().addObserver(this);
        // java.util.Observable ignores duplicate observers, so registering again on attach after
        // the constructor's registration does not add a second entry.
        listview.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Engine.getInstance().getContactService().getObservableContacts().addObserver(UCPersonAdapter.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Engine.getInstance().getContactService().getObservableContacts().deleteObserver(UCPersonAdapter.this);
            }
        });
    }

    public void refreshList(List<User> list) {
        mUserList = list;
        // Scrolls to the last member; the new list must be non-null here.
        listview.setSelection(mUserList.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    protected void finalize() throws Throwable {
        Engine.getInstance().getContactService().getObservableContacts().deleteObserver(this);
        super.finalize();
    }

    @Override
    public int getCount() {
        return mUserList == null ? 0 : mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or an out-of-range position instead of throwing, and
        // getView skips filling the row in that case.
        return mUserList != null && mUserList.size() > position ? mUserList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row each call and ignores convertView, so nothing from a previous row
        // is carried over.
        View view = mInflater.inflate(R.layout.contact_item_user, null);
        TextView cata = (TextView) view.findViewById(R.id.catalog);
        cata.setVisibility(View.GONE);
        User user = (User) getItem(position);
        if (user != null) {
            ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            if (user.getUrl() != null && !user.getUrl().isEmpty()) {
                File file = new File(user.getUrl());
                if (file.exists()) {
                    ivAvatar.setImageURI(Uri.parse(user.getUrl()));
                } else {
                    if (FecUtil.equals(user.getUcId(), ConnectionUtils.loginName)) {
                        String avatarPath = Util.AVATARPATH + "/" + ConnectionUtils.loginName + "/vcard/" + ConnectionUtils.loginName + "@" + ConnectionUtils.host
                                + "_M.jpg";
                        File avatarFile = new File(avatarPath);
                        if (avatarFile.exists()) {
                            ivAvatar.setImageURI(Uri.parse(avatarPath));
                        }
                    }
                }
            } else {
                String localPath = Util.AVATARPATH + "/" + user.getJID() + ".jpg";
                File fileF = new File(localPath);
                if (fileF.exists()) {
                    ivAvatar.setImageURI(Uri.parse(localPath));
                }
            }
            if (ivAvatar != null) {

                TextView tvName = (TextView) view.findViewById(R.id.tv_user_name);
                if (tvName != null) {
                    // Shows the UC id followed by the same id in parentheses.
                    tvName.setText(user.getUcId() + "(" + user.getUcId() + ")");
                }

                /**
                 * UC群中的人员显示"群主、管理员、成员"标志
                 */
                TextView text_status = (TextView) view.findViewById(R.id.is_uc_person_status);
                text_status.setVisibility(View.VISIBLE);
                text_status.setText(null);

                // Owner and Admin get their badge text; Member and any other role leave the badge
                // empty. getUcRole must not be null.
                if (!user.getUcRole().equals("Member")) {
                    if (user.getUcRole().equals("Owner")) {
                        text_status.setText("群主");
                    } else if (user.getUcRole().equals("Admin")) {
                        text_status.setText("管理员");
                    }

                } else {
                    text_status.setText("");
                }

                // 显示、更新用户的状态
                TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
                ImageView iv_stateIcon = (ImageView) view.findViewById(R.id.img_stateicon);
                // With no status, the state text and icon stay as the layout inflated them.
                if (user.getStatus() == null || user.getStatus().equals("")) {
                } else {
                    tv_state.setVisibility(View.VISIBLE);

                    String mStatus = user.getStatus();

                	// Another user's "Hide" status is shown as "Offline"; the logged-in user's own
                	// Hide is shown unchanged.
                	if (!FecUtil.equals(user.getName(),ConnectionUtils.loginName) && user.getStatus().equals("Hide")){// 界面特殊处理，若是对方隐身，页面显示离线
						mStatus = "Offline";
					}
					
                    // statusTrans maps a raw status to display text; a status with no mapping is
                    // shown as is.
                    if (Constants.statusTrans.get(mStatus) != null) {
                        tv_state.setText(Constants.statusTrans.get(mStatus));
                    } else {
                        tv_state.setText(mStatus);
                    }
                    iv_stateIcon.setVisibility(View.VISIBLE);

                    // The icon is chosen from the possibly rewritten status together with the
                    // user's show value.
                    iv_stateIcon.setImageResource(Constants.getStateIcon(mStatus, user.getShow()));
                }
            }
        }
        return view;
    }

    public void update(Observable arg0, Object arg1) {

    }
}
