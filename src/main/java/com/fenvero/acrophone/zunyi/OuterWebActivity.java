/*
 * Displays a web page given by the url and title intent extras inside a RecyclerView adapter, with
 * an optional comment section and share actions. When the ifcomment extra is 1, the comment bar is
 * shown, and comments for a news id parsed from the url's last path segment are fetched into
 * commentDataList, which the adapter also holds. Sending a comment posts it with the user's id,
 * name and avatar and, on success, inserts a local copy at the top. Sharing goes through ShareSDK
 * to WeChat, WeChat Moments, QQ or QZone, or copies the url, from both the share dialog and
 * adapter callbacks.
 */
package com.fenvero.acrophone.zunyi;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.BaseResponse;
import com.fenvero.acrophone.http.response.CommentData;
import com.fenvero.acrophone.http.response.CommentResponse;
import com.fenvero.acrophone.ui.view.ShareDialog;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.model.Vcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OuterWebActivity extends AppCompatActivity implements PlatformActionListener {
    private ImageButton ibtnBack;
    private ImageButton mShare;
    private TextView mTvTitle;
    private ShareDialog shareDialog;
    /**
     * Page address from the URL extra; it loads the adapter, yields newsid, and is the link that
     * is shared or copied.
     */
    public String url;
    private String title;
    public RecyclerView recyclerView;
    OuterWebAdapter newsDetailRecyclerAdapter;
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String IF_COMMENT = "ifcomment";
    /**
     * Shared by reference with the adapter; the activity changes this list and then notifies the
     * adapter.
     */
    List<CommentData> commentDataList;
    LinearLayout comment_ll;
    EditText editText;
    LinearLayout sendBtn;
    /**
     * News id sent with comment requests; it stays 1001 when the url's last segment is not an
     * integer.
     */
    int newsid = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // Views are bound before the extras are read; the send listener reads newsid only when
        // clicked, so it sees the parsed value.
        initViews();
        Bundle bd = getIntent().getExtras();
        url = bd.getString(URL);
        title = bd.getString(TITLE);
        try {
            // Worked example: for a/b/123?x=1 the text between the last slash before ? and the ?
            // is 123; for a/b/456 everything after the last slash gives 456. A non-numeric segment
            // or a missing url throws, and the exception is swallowed here.
            if (url.contains("?")) {
                newsid = Integer.parseInt(url.substring(url.lastIndexOf("/", url.indexOf("?")) + 1, url.indexOf("?")));
            } else {
                newsid = Integer.parseInt(url.substring(url.lastIndexOf("/") + 1, url.length()));
            }
        } catch (Exception e) {
            // no numeric id in the url: keep the default news id
        }
        Log.d("NewsActivity", "URL: " + url);
        Log.d("NewsActivity", "title: " + title);

        commentDataList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.news_content_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        newsDetailRecyclerAdapter = new OuterWebAdapter(this, url, commentDataList);
        recyclerView.setAdapter(newsDetailRecyclerAdapter);
        // The adapter's WeChat, Moments and copy callbacks reuse the same actions as the share
        // dialog.
        newsDetailRecyclerAdapter.setOnWeChatClickListener(new OuterWebAdapter.OnWeChatClickListener() {
            @Override
            public void onWeChatClick() {
                shareToWechat();
            }

            @Override
            public void onWeChatFriendClick() {
                shareToFriends();
            }

            @Override
            public void onWeChatCopyClick() {
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(url);
                Toast.makeText(OuterWebActivity.this, R.string.msg_op_copy_success, Toast.LENGTH_SHORT).show();
            }
        });

        // The same ifcomment flag that shows the comment bar in initViews decides whether comments
        // are fetched.
        if (getIntent().getIntExtra(IF_COMMENT, 0) == 1) {
            loadData();
        }
    }

    private void initViews() {
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OuterWebActivity.this.finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setVisibility(View.GONE);
        mShare = (ImageButton) findViewById(R.id.btn_share);
        mShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
            }
        });

        comment_ll = (LinearLayout) findViewById(R.id.comment_ll);
        comment_ll.setVisibility (getIntent().getIntExtra(IF_COMMENT, 0) == 1 ? View.VISIBLE : View.GONE);
        editText = (EditText) findViewById(R.id.editText);
        sendBtn = (LinearLayout) findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = editText.getText().toString();
                // Empty input only shows a prompt toast; nothing is sent.
                if (TextUtils.isEmpty(comment)) {
                    Toast.makeText(OuterWebActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                } else {
                    // The display name comes from the contact manager by the user's own jid, and
                    // falls back to the jid itself when empty.
                    String username = XmppEngine.getInstance().getContactManager().getMemberNameByJid(FecUtil.getMyJid());
                    String myAvatar = "";
                    // The avatar is the vcard's image path prefixed with HEAD_URL, or an empty
                    // string when no local vcard exists for loginName@host.
                    Vcard myVcard = FecUtil.getMyLocalVcard(ConnectionUtils.loginName + "@" + ConnectionUtils.host);
                    if (myVcard != null) {
                        myAvatar = RetrofitBuild.HEAD_URL + myVcard.getImageL();
                    }
                    if (TextUtils.isEmpty(username)) {
                        username = FecUtil.getMyJid();
                    }
                    // The user id sent is derived from the jid by FecUtil.getUcFromJid.
                    sendComment(newsid, FecUtil.getUcFromJid(FecUtil.getMyJid()), username, myAvatar, comment);
                }
            }
        });

    }

    private void share() {
        // A new dialog is created on each tap and kept in shareDialog so the share helpers can
        // dismiss it.
        shareDialog = new ShareDialog(this);
        shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        shareDialog.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Each dialog item is a map whose ItemText label picks the action: 微信好友 for
                // WeChat, 朋友圈 for Moments, 复制链接 to copy the url, QQ, or QQ空间 for QZone; an
                // unmatched label only closes the dialog.
                HashMap<String, Object> item = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);
                if (item.get("ItemText").equals("微信好友")) {
                    shareToWechat();

                } else if (item.get("ItemText").equals("朋友圈")) {
                    shareToFriends();

                } else if (item.get("ItemText").equals("复制链接")){
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(url);
                    Toast.makeText(OuterWebActivity.this, R.string.msg_op_copy_success, Toast.LENGTH_SHORT).show();

                }else if (item.get("ItemText").equals("QQ")){
                    shareToQQ();

                }else if (item.get("ItemText").equals("QQ空间")){
                    shareToQZone();
                }
                // The dialog is dismissed after any item, whether or not its action succeeded.
                shareDialog.dismiss();
            }
        });

    }

    /**
     * The activity is the ShareSDK listener for WeChat, Moments and QQ shares, and ignores their
     * completion, error and cancel results.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    private void loadData() {
        // Fetches on an io thread and delivers on the main thread, so the toast and adapter
        // notification run on the UI thread.
        RetrofitBuild.getHttpApi().getCommentList(newsid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(OuterWebActivity.this, "网络请求失败，请稍候重试", Toast.LENGTH_SHORT).show();
                        Log.i("http", "===onError");
                    }

                    @Override
                    public void onNext(CommentResponse newsAllData) {
                        Log.i("http", "===onNext");
                        // Only a reply with code 1 adds comments, appended after any already in
                        // the list; the adapter is notified either way.
                        if (newsAllData.getCode() == 1) {
                            commentDataList.addAll(newsAllData.getCommentList());
                        }
                        newsDetailRecyclerAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void sendComment(final int newsid, final String userid, final String username, final String avatar, final String comment) {
        // Posts the comment; the final parameters are captured so the success callback can build
        // the local copy without refetching.
        RetrofitBuild.getHttpApi().comment(newsid, userid, username, avatar, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(OuterWebActivity.this, "网络出错，请稍候重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.getCode() == 1) {
                            CommentData commentData = new CommentData();
                            commentData.setNewsid(newsid);
                            commentData.setUserid(userid);
                            commentData.setUsername(username);
                            // The date is stored as the current time in milliseconds, written as a
                            // decimal string.
                            commentData.setDate("" + System.currentTimeMillis());
                            commentData.setHeadpicture(avatar);
                            commentData.setComment(comment);
                            // Inserted at index 0 so the new comment appears first, ahead of the
                            // fetched ones.
                            commentDataList.add(0, commentData);
                            newsDetailRecyclerAdapter.notifyDataSetChanged();
                            editText.setText("");
                            // After success the input is cleared and the soft keyboard is hidden
                            // using the decor view's window token; hiding is skipped when
                            // getSystemService returns null.
                            InputMethodManager imm = (InputMethodManager) OuterWebActivity.this.getSystemService
                                    (Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                                        0);
                            }
                            Toast.makeText(OuterWebActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(OuterWebActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    private void shareToWechat() {
        // Without WeChat installed, the dialog is closed if open and a toast explains why; the
        // null check covers calls from the adapter before any dialog exists.
        if (!FecUtil.isWeixinAvilible(this)) {
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            Toast.makeText(this, "抱歉，您未安装微信，暂不能分享", Toast.LENGTH_LONG).show();

        } else {
            // Shares as a webpage card with the page title and url and empty text.
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setUrl(url);
            sp.setText("");
            sp.setShareType(Platform.SHARE_WEBPAGE);
            Platform w = ShareSDK.getPlatform(Wechat.NAME);
            w.setPlatformActionListener(this);
            w.share(sp);
        }
    }

    private void shareToFriends() {
        if (!FecUtil.isWeixinAvilible(this)) {
            Toast toast = Toast.makeText(this, "抱歉，您未安装微信，暂不能分享", Toast.LENGTH_LONG);
            toast.show();
            if (shareDialog != null) {
                shareDialog.dismiss();
            }

        } else {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setUrl(url);
            sp.setText("");
            sp.setShareType(Platform.SHARE_WEBPAGE);
            // Same webpage share as shareToWechat, but to the WechatMoments platform.
            Platform w = ShareSDK.getPlatform(WechatMoments.NAME);
            w.setPlatformActionListener(this);
            w.share(sp);
        }
    }

    private void shareToQQ() {
        if (!FecUtil.isQQClientAvailable(this)) {
            shareDialog.dismiss();
            Toast.makeText(this, "抱歉，您未安装QQ，暂不能分享", Toast.LENGTH_LONG).show();
        } else {
            // QQ carries the link through the title url rather than setUrl, with empty text and no
            // share type set.
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setTitleUrl(url); // 标题的超链接
            sp.setText("");
            Platform w = ShareSDK.getPlatform(QQ.NAME);
            w.setPlatformActionListener(this);
            w.share(sp);
        }
    }

    private void shareToQZone() {
        if (!FecUtil.isQQClientAvailable(this)) {
            shareDialog.dismiss();
            Toast.makeText(this, "抱歉，您未安装QQ，暂不能分享", Toast.LENGTH_LONG).show();
        } else {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setTitleUrl(url); // 标题的超链接
            // QZone uses the title as text and gets its own listener, which toasts 分享成功 on success
            // and 分享失败 on error, unlike the other platforms.
            sp.setText(title);
            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
            qzone.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    Toast.makeText(OuterWebActivity.this, "分享失败", Toast.LENGTH_LONG)
                            .show();

                }

                @Override
                public void onComplete(Platform arg0, int arg1,
                                       HashMap<String, Object> arg2) {
                    Toast.makeText(OuterWebActivity.this, "分享成功", Toast.LENGTH_LONG)
                            .show();

                }

                @Override
                public void onCancel(Platform arg0, int arg1) {

                }
            });
            qzone.share(sp);
        }
    }

}
