/*
 * Shows a news article screen: it reads the article URL and title from the host activity's intent,
 * takes the numeric news id from that URL, and fills a RecyclerView adapter with recommended news,
 * comments and the article's original link. loadData fetches these three parts together through
 * one zip, so the screen updates once all have arrived. sendComment posts a new comment and
 * inserts it at the front of the comment list the adapter shares. Sharing goes through ShareSDK to
 * WeChat, WeChat Moments, QQ or QZone, and every share and copy action uses the url field built in
 * onCreateView.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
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
import com.fenvero.acrophone.http.response.News;
import com.fenvero.acrophone.http.response.NewsAllData;
import com.fenvero.acrophone.http.response.NewsResponse;
import com.fenvero.acrophone.http.response.RecommentRespsonse;
import com.fenvero.acrophone.ui.view.ShareDialog;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.util.PreferenceUtils;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.model.Vcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

/**
 * Implements PlatformActionListener so it can be passed as the callback for WeChat and QQ shares.
 */
public class NewsFragment extends Fragment implements PlatformActionListener {
    public RecyclerView recyclerView;
    public static final String TITLE = "title";
    public static final String URL = "url";
    /**
     * Recommended news. The adapter holds this same list object, so items added in loadData appear
     * after notifyDataSetChanged. Item click positions index into it.
     */
    List<News> list;
    /**
     * Comments shared with the adapter. sendComment inserts new entries at index 0 so they appear
     * first.
     */
    List<CommentData> commentDataList;
    NewsDetailRecyclerAdapter newsDetailRecyclerAdapter;
    /**
     * Parsed from the URL in onCreateView and sent with every fetch and comment. It keeps this
     * initial value if parsing fails.
     */
    int newsid = 1001;
    /**
     * Article URL with the device uuid appended. Every share and copy action sends this link.
     */
    public String url;
    private String title;
    private String city;
    private NestedScrollView nsv;
    LinearLayout comment_ll;
    /**
     * Set from the news response, then incremented locally after each successful comment so the
     * label stays current without a refetch.
     */
    private int commentCount;
    private TextView tvCommentCount;

    LinearLayout sendBtn;
    EditText editText;
    /**
     * Link from the news response's cnews, opened in WebViewOldActivity. It stays null until
     * loadData's onNext sets it.
     */
    private String oldUrl;
    private ShareDialog shareDialog;
    private ImageButton ibtnBack;
    private ImageButton mShare;
    private TextView mTvTitle;
    /**
     * Kept so onDestroyView can cancel a pending comment request. Only the most recent request is
     * held.
     */
    private Subscription commentSubscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.activity_news, container, false);

        initViews(v);
        city = PreferenceUtils.getStringValue("city", getString(R.string.default_city));
        // Arguments come from the host activity's intent, not from Fragment arguments, so the
        // activity must be started with URL and TITLE extras.
        Bundle bd = getActivity().getIntent().getExtras();
        String mUrl = bd.getString(URL);
        // The news id is the last path segment, before any query string
        try {
            // For .../api/news/42?type=3, indexOf("?") finds the query start. lastIndexOf("/")
            // then searches backwards from there to the slash before 42, and the substring between
            // them parses to 42.
            if (mUrl.contains("?")) {
                newsid = Integer.parseInt(mUrl.substring(mUrl.lastIndexOf("/", mUrl.indexOf("?")) + 1, mUrl.indexOf("?")));
            } else {
                // Without a query, as in .../news/42, everything after the last slash is parsed.
                newsid = Integer.parseInt(mUrl.substring(mUrl.lastIndexOf("/") + 1, mUrl.length()));
            }
        } catch (Exception e) {

        }
        // The uuid is joined with "&", which fits URLs built by the item click handler below,
        // since those always carry a ?type= query.
        url = mUrl + "&uuid=" + DefenceUtil.getDeviceId(getActivity());
        title = bd.getString(TITLE);
        Log.d("NewsActivity", "URL: " + url);
        Log.d("NewsActivity", "title: " + title);
        comment_ll = (LinearLayout) v.findViewById(R.id.comment_ll);
        list = new ArrayList<>();
        commentDataList = new ArrayList<>();

        recyclerView = (RecyclerView) v.findViewById(R.id.news_content_rv);
        nsv = (NestedScrollView) v.findViewById(R.id.nsv);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Built with the empty lists that loadData and sendComment later fill in place. Replacing
        // these list fields with new objects would disconnect them from the adapter.
        newsDetailRecyclerAdapter = new NewsDetailRecyclerAdapter(list, getActivity(), "", commentDataList, city);
        recyclerView.setAdapter(newsDetailRecyclerAdapter);
        newsDetailRecyclerAdapter.setOnWeChatClickListener(new NewsDetailRecyclerAdapter.OnWeChatClickListener() {
            @Override
            public void onWeChatClick() {
                // The app check runs first. If WeChat is not installed, only a long toast is shown
                // and nothing is shared.
                if (!FecUtil.isWeixinAvilible(NewsFragment.this.getActivity())) {
                    Toast.makeText(NewsFragment.this.getActivity(), "抱歉，您未安装微信，暂不能分享", Toast.LENGTH_LONG).show();
                } else {
                    // Shared as a webpage card with the article title, url and empty text. This
                    // fragment receives ShareSDK's result callbacks.
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setTitle(title);
                    sp.setUrl(url);
                    sp.setText("");
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    Platform w = ShareSDK.getPlatform(Wechat.NAME);
                    w.setPlatformActionListener(NewsFragment.this);
                    w.share(sp);
                }
            }

            @Override
            public void onWeChatFriendClick() {

                if (!FecUtil.isWeixinAvilible(NewsFragment.this.getActivity())) {
                    Toast.makeText(NewsFragment.this.getActivity(), "抱歉，您未安装微信，暂不能分享", Toast.LENGTH_LONG).show();
                } else {
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setTitle(title);
                    sp.setUrl(url);
                    sp.setText("");
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    // Same parameters as onWeChatClick, but sent to the Moments platform.
                    Platform w = ShareSDK.getPlatform(WechatMoments.NAME);
                    w.setPlatformActionListener(NewsFragment.this);
                    w.share(sp);

                }
            }
            @Override
            public void onWeChatCopyClick() {
                // Copies the full url, including the uuid parameter.
                ClipboardManager clip = (ClipboardManager) NewsFragment.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(url);
                Toast.makeText(NewsFragment.this.getActivity(), R.string.msg_op_copy_success, Toast.LENGTH_SHORT).show();

            }
        });

        newsDetailRecyclerAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                // Opens another NewsActivity for the clicked recommendation and finishes this one,
                // so only the newest article stays on the back stack.
                Intent intent = new Intent(NewsFragment.this.getActivity(), NewsActivity.class);
                Bundle bundle = new Bundle();
                try {
                    // The adapter reports the clicked position as a string, which is used as an
                    // index into list. A non-numeric value is only logged.
                    int position = Integer.valueOf(data);
                    // Builds the same id-then-?type= shape that onCreateView parses. For example,
                    // BASE_URL + api/news/42?type=3 gives newsid 42 on the new screen.
                    bundle.putString(NewsFragment.URL, RetrofitBuild.BASE_URL + "api/news/" + list.get(position).getId() + "?type=" + list.get(position).getType());
                    bundle.putString(NewsFragment.TITLE, list.get(position).getTitle());
                    intent.putExtras(bundle);
                    NewsFragment.this.getActivity().startActivity(intent);
                    NewsFragment.this.getActivity().finish();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        newsDetailRecyclerAdapter.setOnOldUrlClockListener(new NewsDetailRecyclerAdapter.OnOldUrlClockListener() {
            @Override
            public void onOldClick() {
                // oldUrl is still null here if the news response has not arrived yet.
                Intent i = new Intent(NewsFragment.this.getActivity(),WebViewOldActivity.class);
                i.putExtra("url",oldUrl);
                startActivity(i);
            }
        });
        tvCommentCount = (TextView) v.findViewById(R.id.comment);
        tvCommentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the count scrolls the NestedScrollView to the end of its content.
                nsv.fullScroll(NestedScrollView.FOCUS_DOWN);
            }
        });

        // Loading starts only after the adapter and views are in place, since onNext writes into
        // both.
        loadData();

        return v;
    }

    @JavascriptInterface
    public void share(String title) {
        shareToWeChat(title);
    }

    private void initViews(View v) {
        ibtnBack = (ImageButton) v.findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes the whole host activity rather than popping the
                // fragment.
                getActivity().finish();
            }
        });
        mTvTitle = (TextView) v.findViewById(R.id.tv_title);
        mTvTitle.setVisibility(View.GONE);
        mShare = (ImageButton) v.findViewById(R.id.btn_share);
        mShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToWeChat(title);
            }
        });

        editText = (EditText) v.findViewById(R.id.editText);
        sendBtn = (LinearLayout) v.findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is only whitespace trims to empty and is rejected before any network
                // call.
                String comment = editText.getText().toString().trim();
                if (TextUtils.isEmpty(comment)) {
                    Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The display name comes from the XMPP contact manager for the user's own JID. If
                // that name is empty, the raw JID is used instead.
                String username = XmppEngine.getInstance().getContactManager().getMemberNameByJid(FecUtil.getMyJid());
                String myAvatar = "";
                // The avatar comes from the locally stored vcard for loginName@host. Without a
                // vcard, an empty avatar string is sent.
                Vcard myVcard = FecUtil.getMyLocalVcard(ConnectionUtils.loginName + "@" + ConnectionUtils.host);
                if (myVcard != null) {
                    myAvatar = RetrofitBuild.HEAD_URL + myVcard.getImageL();
                }
                if (TextUtils.isEmpty(username)) {
                    username = FecUtil.getMyJid();
                }
                sendComment(newsid, FecUtil.getUcFromJid(FecUtil.getMyJid()), username, myAvatar, comment);
            }
        });
    }

    private void loadData() {
        // Three requests for the same newsid: recommendations, the comment list, and the news
        // record with its comment count and original link. Each runs on the io scheduler and
        // delivers on the main thread.
        Observable<RecommentRespsonse> newsOb = RetrofitBuild.getHttpApi().recommentList(newsid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Observable<CommentResponse> commentOb = RetrofitBuild.getHttpApi().getCommentList(newsid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Observable<NewsResponse> countOb = RetrofitBuild.getHttpApi().getnews(newsid + "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // zip combines the first result of each request into one NewsAllData. onNext therefore
        // runs once, and only after all three succeed. If any request fails, onError fires and
        // none of the data is shown.
        Observable<NewsAllData> combine = Observable.zip(newsOb, commentOb, countOb, new Func3<RecommentRespsonse, CommentResponse, NewsResponse, NewsAllData>() {
            @Override
            public NewsAllData call(RecommentRespsonse newsData, CommentResponse commentResponse, NewsResponse newsResponse) {
                return new NewsAllData(newsData, commentResponse, newsResponse);
            }
        });
        combine.subscribe(new Subscriber<NewsAllData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // getActivity is checked because the fragment may already be detached when the
                // response arrives.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络出错，请稍候重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(NewsAllData newsAllData) {
                if (newsAllData != null) {
                    // Ten fallback cover drawables, assigned to recommendations in rotation.
                    int[] ids = {R.drawable.cover_1, R.drawable.cover_8, R.drawable.cover_6, R.drawable.cover_7, R.drawable.cover_2, R.drawable.cover_9, R.drawable.cover_10, R.drawable.cover_11, R.drawable.cover_12, R.drawable.cover_15};

                    if (newsAllData.getRecommentRespsonse() != null) {
                        for (int i = 0; i < newsAllData.getRecommentRespsonse().getRecommentList().size(); i++) {
                            News news = newsAllData.getRecommentRespsonse().getRecommentList().get(i);
                            // i % 10 cycles through the ten covers. For example, the 13th
                            // recommendation (i = 12) gets ids[2], cover_6.
                            int index = i % 10;
                            news.setDefaultcover(ids[index]);
                            list.add(news);
                        }
                    }

                    // Comments are added only when the response code is 1. Any other code leaves
                    // the list empty.
                    if (newsAllData.getCommentResponse() != null && newsAllData.getCommentResponse().getCode() == 1) {
                        commentDataList.addAll(newsAllData.getCommentResponse().getCommentList());
                    }

                    // Without cnews, oldUrl, commentCount and the count label all stay unset.
                    if (newsAllData.getNewsResponse() != null && newsAllData.getNewsResponse().getCnews() != null) {
                        oldUrl = newsAllData.getNewsResponse().getCnews().getUrl();
                        newsDetailRecyclerAdapter.setOldUrl(oldUrl);
                        newsDetailRecyclerAdapter.notifyDataSetChanged();
                        commentCount = newsAllData.getNewsResponse().getCnews().getCommentcount();
                        // When the stored city contains this name, both the count label and
                        // comment_ll are hidden. Otherwise the label shows the server count.
                        if (city.contains("毕节")) {
                            tvCommentCount.setVisibility(View.GONE);
                            comment_ll.setVisibility(View.GONE);
                        } else {
                            tvCommentCount.setVisibility(View.VISIBLE);
                            tvCommentCount.setText(commentCount + "评论");
                        }

                    }
                    // The adapter gets the uuid-bearing url even when some of the responses were
                    // null.
                    newsDetailRecyclerAdapter.setUrl(url);
                    newsDetailRecyclerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void sendComment(final int newsid, final String userid, final String username, final String avatar, final String comment) {
        // Assigning here replaces any earlier handle, so onDestroyView cancels only the latest
        // comment request.
        commentSubscription = RetrofitBuild.getHttpApi().comment(newsid, userid, username, avatar, comment).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), "网络出错，请稍候重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // On success the comment is built locally from the values that were sent rather
                // than refetched. Its date is the current epoch milliseconds as a string.
                if (baseResponse.getCode() == 1) {
                    CommentData commentData = new CommentData();
                    commentData.setNewsid(newsid);
                    commentData.setUserid(userid);
                    commentData.setUsername(username);
                    commentData.setDate(System.currentTimeMillis() + "");
                    commentData.setHeadpicture(avatar);
                    commentData.setComment(comment);
                    // Inserted at index 0 so the newest comment shows first.
                    commentDataList.add(0, commentData);
                    // Refreshes list.size() + commentDataList.size() items starting at position 1.
                    // For example, 3 recommendations and 5 comments refresh 8 items.
                    newsDetailRecyclerAdapter.notifyItemRangeChanged(1, (list.size() + commentDataList.size()));
                    editText.setText("");
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getActivity().getWindow()
                                .getDecorView().getWindowToken(), 0);
                    }
                    // The count and its label are raised locally to match the inserted comment.
                    commentCount++;
                    tvCommentCount.setText(commentCount + "评论");
                    Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "评论失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        // Unsubscribing keeps a late comment response from touching views or the activity after
        // the view is gone.
        if (commentSubscription != null) {
            commentSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void shareToWeChat(final String title) {

        // A new dialog is created on each call and stored in shareDialog, which the platform
        // helpers dismiss when the needed app is missing.
        shareDialog = new ShareDialog(this.getContext());
        shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> item = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);
                if (item.get("ItemText").equals("微信好友")) {
                    shareToWechat();
                } else if (item.get("ItemText").equals("朋友圈")) {
                    shareToFriends();
                } else if (item.get("ItemText").equals("复制链接")) {
                    ClipboardManager clip = (ClipboardManager) NewsFragment.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(url);
                    Toast.makeText(NewsFragment.this.getActivity(), R.string.msg_op_copy_success, Toast.LENGTH_SHORT).show();
                } else if (item.get("ItemText").equals("QQ")) {
                    shareToQQ();
                } else if (item.get("ItemText").equals("QQ空间")) {
                    shareToQZone();
                }

                // The dialog is dismissed after any choice, even if a helper has already dismissed
                // it.
                NewsFragment.this.shareDialog.dismiss();
            }
        });


    }


    /**
     * These callbacks serve every share started with this fragment as listener. They are empty, so
     * WeChat and QQ shares give the user no result feedback.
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

    /**
     * Same share as onWeChatClick, but it also dismisses the dialog when WeChat is missing.
     */
    private void shareToWechat() {
        if (!FecUtil.isWeixinAvilible(getActivity())) {
            shareDialog.dismiss();
            Toast.makeText(this.getActivity(), "抱歉，您未安装微信，暂不能分享", Toast.LENGTH_LONG).show();
        } else {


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

    /**
     * Moments variant of shareToWechat, with the same installed-app check and dialog dismissal.
     */
    private void shareToFriends() {
        if (!FecUtil.isWeixinAvilible(getActivity())) {
            Toast.makeText(this.getActivity(), "抱歉，您未安装微信，暂不能分享", Toast.LENGTH_LONG).show();
            shareDialog.dismiss();
        } else {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setUrl(url);
            sp.setText("");
            sp.setShareType(Platform.SHARE_WEBPAGE);
            Platform w = ShareSDK.getPlatform(WechatMoments.NAME);
            w.setPlatformActionListener(this);
            w.share(sp);

        }
    }

    private void shareToQQ() {
        if (!FecUtil.isQQClientAvailable(getActivity())) {
            shareDialog.dismiss();
            Toast.makeText(getActivity(), "抱歉，您未安装QQ，暂不能分享", Toast.LENGTH_LONG).show();
        } else {
            // QQ takes the link through setTitleUrl instead of setUrl, and no share type is set.
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(title);//分享标题
            sp.setTitleUrl(url); // 标题的超链接
            sp.setText("");//分享文本

            Platform w = ShareSDK.getPlatform(QQ.NAME);
            w.setPlatformActionListener(this);
            w.share(sp);
        }
    }

    private void shareToQZone() {
        if (!FecUtil.isQQClientAvailable(getActivity())) {
            shareDialog.dismiss();
            Toast.makeText(getActivity(), "抱歉，您未安装QQ，暂不能分享", Toast.LENGTH_LONG).show();
        } else {
            // QZone also puts the title in the text field. Unlike the other platforms, it gets its
            // own listener, which toasts on success or failure.
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setTitleUrl(url); // 标题的超链接
            sp.setText(title);
            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
            qzone.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_LONG).show();

                }

                @Override
                public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                    Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {

                }
            });// 设置分享事件回调
            qzone.share(sp);
        }
    }

}
