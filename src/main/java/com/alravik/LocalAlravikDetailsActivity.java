/*
 * Loads one item's details using the id from the intent and this device's id, then fills the text,
 * pictures and cover from the response, and lets the user add or remove a thumb-up. A loading
 * animation covers the page until the details request returns. A failed request shows a retry
 * layout, and tapping it repeats the request. The picture adapter and the response handler share
 * one list. The thumb-up handlers keep likeState, zanCount and the icon in step, then ask the list
 * screen and the fragment to reload through their static listeners when those are set.
 */
package com.alravik;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.adapter.PicRecyclerAdapter;
import com.alravik.response.DeleteResponse;
import com.alravik.response.LocalProductResponse;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.BaseResponse;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.ui.defence.ImageActivity;
import com.fenvero.acrophone.ui.view.ExpandableTextView;
import com.fenvero.acrophone.ui.view.GradationScrollView;
import com.fenvero.acrophone.util.DefenceUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Detail screen for one item whose id comes from the "id" intent extra. The title bar fades in as
 * the page scrolls, and the screen holds the thumb-up state in likeState and zanCount.
 */
public class LocalAlravikDetailsActivity extends AppCompatActivity implements GradationScrollView.ScrollViewListener {

    private TextView tvZan, tvTitle, tvAddr, tvPhone, tvLocal,tvCompany;
    private ExpandableTextView tvDisc, tvCompanyIntroduction;
    private TextView mTextLoadView, tvContact,tvDriverLine;
    private FrameLayout mNetOffLayout;
    private ImageView ivZan;
    private GradationScrollView scrollView;
    /**
     * 0 means this device has not thumbed up the item. It is set from the response's rs value,
     * then flipped to 1 or 0 by the add and delete handlers.
     */
    private int likeState;
    private ImageView ivBanner;
    private RecyclerView rcvPic;
    private RelativeLayout ll_title;
    private LinearLayout llCompany;
    /**
     * Passed by reference to the picture adapter, so pictures appended after a response appear
     * once notifyDataSetChanged runs. It is also sent whole to the image viewer.
     */
    private ArrayList<String> list=new ArrayList<>();
    private PicRecyclerAdapter adapter;
    /**
     * height is the fade distance in pixels and stays zero until the first layout pass sets it.
     * zanCount is the shown thumb-up count; it changes locally by one per add or delete and is not
     * refetched.
     */
    private int height,zanCount;
    /**
     * Cleaned telephone from the last response. When it is null or empty, tapping the number does
     * nothing.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_alravik_details);
        scrollView = (GradationScrollView) findViewById(R.id.scrollview);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBanner = (ImageView) findViewById(R.id.iv_banner);
        ll_title = (RelativeLayout) findViewById(R.id.ll_title);

        tvDisc = (ExpandableTextView) findViewById(R.id.expandable_tv);
        tvCompany = (TextView) findViewById(R.id.tv_company_name);
        tvCompanyIntroduction = (ExpandableTextView) findViewById(R.id.etv_company_introduction);
        tvZan = (TextView) findViewById(R.id.tv_zan);
        ivZan = (ImageView) findViewById(R.id.iv_zan);

        tvContact = (TextView) findViewById(R.id.tv_contact);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvAddr = (TextView) findViewById(R.id.tv_addr);
        tvLocal = (TextView) findViewById(R.id.tv_local);
        tvPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPhone.getPaint().setAntiAlias(true);
        llCompany=(LinearLayout)findViewById(R.id.ll_compant);
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard checks the cleaned field, but the number dialed is the view's text.
                // That text equals phone whenever phone is non-empty.
                if(!TextUtils.isEmpty(phone))
                    DefenceUtil.dialPhoneNumber(LocalAlravikDetailsActivity.this,tvPhone.getText().toString().trim());
            }
        });

        // In touch mode, requestFocus has no effect unless the view is focusable in touch mode, so
        // both flags are set before the banner takes focus.
        ivBanner.setFocusable(true);
        ivBanner.setFocusableInTouchMode(true);
        ivBanner.requestFocus();
        initListeners();
        mNetOffLayout = (FrameLayout) findViewById(R.id.fl_net_off);
        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        // The page stays hidden behind the running animation until localProduct's response or
        // failure arrives.
        mTextLoadView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        tvDriverLine=(TextView)findViewById(R.id.tv_driver_line);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry resets the screen to the same loading state as the first load before
                // requesting again.
                mNetOffLayout.setVisibility(View.GONE);
                mTextLoadView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                localProduct();
            }
        });
        findViewById(R.id.ll_zan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click reads likeState at that moment. Until the first response arrives,
                // likeState is 0, so a click takes the add path.
                if (likeState == 0)
                    localThumbup(getIntent().getStringExtra("id"), DefenceUtil.getDeviceId(LocalAlravikDetailsActivity.this));
                else
                    deleteThumbup(getIntent().getStringExtra("id"), DefenceUtil.getDeviceId(LocalAlravikDetailsActivity.this));
            }
        });
        initPicView();
        localProduct();
    }

    private void initListeners() {
        ViewTreeObserver vto = ivBanner.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The fade distance is a fixed 100dp converted to pixels, e.g. 300 px at a density
                // of 3. It does not depend on the banner's measured height.
                height = DefenceUtil.Dp2Px(LocalAlravikDetailsActivity.this, 100.0F);
                // The scroll listener is attached only after height is set, so onScrollChanged
                // never divides by a zero height.
                scrollView.setScrollViewListener(LocalAlravikDetailsActivity.this);
            }
        });
    }

    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Worked example with height 300: y = 150 gives a scale of 0.5 and an alpha of 127.5,
        // which is cast to 127 for a half-transparent bar.
        float scale = (float) y / height;
        float alpha = (255 * scale);

        int clearColor = Color.argb(0, 16, 108, 153);
        // Computed for every y, but used only when 0 < y <= height, where alpha stays within 0 to
        // 255. Past height, the opaque color is used instead.
        int fadingColor = Color.argb((int) alpha, 16, 108, 153);
        int opaqueColor = Color.argb(255, 16, 108, 153);
        if (y <= 0) {
            ll_title.setBackgroundColor(clearColor);
        } else if (y > 0 && y <= height) {
            ll_title.setBackgroundColor(fadingColor);
        } else {
            ll_title.setBackgroundColor(opaqueColor);
        }
    }

    private void initPicView() {
        rcvPic = (RecyclerView) findViewById(R.id.gv_pic);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvPic.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list instance that localProduct later fills.
        adapter = new PicRecyclerAdapter(this, list);
        rcvPic.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                // data is parsed as the tapped index and sent as count along with the full list. A
                // non-numeric value throws and is caught, so the tap opens nothing.
                try {
                    Intent intent = new Intent(LocalAlravikDetailsActivity.this, ImageActivity.class);
                    intent.putExtra("count", Integer.valueOf(data));
                    intent.putStringArrayListExtra("piclist", list);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void localProduct() {
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        // The same id extra is reused by both thumb-up calls, and the device id identifies who
        // liked the item.
        Call<LocalProductResponse> call = httpApi.localProduct(getIntent().getStringExtra("id"),
                DefenceUtil.getDeviceId(this));
        call.enqueue(new Callback<LocalProductResponse>() {
            @Override
            public void onResponse(Call<LocalProductResponse> call, Response<LocalProductResponse>
                    responseBody) {
                // If any layer is null, filling is skipped. The code after this block still
                // reveals the page, which then shows the layout's default content.
                if (responseBody != null && responseBody.body() != null && responseBody.body()
                        .getLocalProduct() != null) {
                    tvTitle.setText(responseBody.body().getLocalProduct().getName());
                    String dis=responseBody.body().getLocalProduct().getIntroduction();
                    // Only one leading line break is removed. Text starting with two line breaks
                    // keeps one.
                    if(!TextUtils.isEmpty(dis)&&dis.startsWith("\n")){
                        dis=dis.substring(1);
                    }
                    tvDisc.setText(dis);
                    // rs sets the starting state. 0 shows the not-liked icon and makes the next
                    // tap add; any other value shows the liked icon and makes the next tap delete.
                    likeState = responseBody.body().getRs();
                    ivZan.setBackgroundResource(likeState == 0 ? R.drawable.ic_zaning : R.drawable.ic_zaned);
                    // Without a company name, both the company block and its divider line are
                    // hidden.
                    if(TextUtils.isEmpty(responseBody.body().getLocalProduct().getCompanyName())){
                        llCompany.setVisibility(View.GONE);
                        tvDriverLine.setVisibility(View.GONE);
                    }else{
                        llCompany.setVisibility(View.VISIBLE);
                        tvDriverLine.setVisibility(View.VISIBLE);
                        tvCompany.setText(responseBody.body().getLocalProduct().getCompanyName().trim());
                    }

                    tvCompanyIntroduction.setText(responseBody.body().getLocalProduct().getCompanyIntroduction());

                    String contact=responseBody.body().getLocalProduct().getContact();
                    if(!TextUtils.isEmpty(contact)){
                        // Carriage returns, line feeds and tabs are removed anywhere in the text,
                        // then the ends are trimmed. Text that becomes empty, e.g. a tab, a space
                        // and a line feed, falls back to the placeholder.
                        contact=contact.replaceAll("\r|\n|\t", "").trim();
                        contact=TextUtils.isEmpty(contact)?"暂无":contact;
                        tvContact.setText("联系人："+contact);
                    }else {
                        tvContact.setText("联系人："+"暂无");
                    }
                    phone=responseBody.body().getLocalProduct().getTelephone();
                    if(!TextUtils.isEmpty(phone)){
                        // phone keeps the cleaned value, and the placeholder is only shown when
                        // nothing is left after cleaning. The dial click checks this field.
                        phone=phone.replaceAll("\r|\n|\t", "").trim();
                        tvPhone.setText(TextUtils.isEmpty(phone)?"暂无":phone);
                    }else {
                        tvPhone.setText("暂无");
                    }
                    String addr=responseBody.body().getLocalProduct().getAddress();
                    if(!TextUtils.isEmpty(addr)){
                        // Same cleaning and placeholder rule as the contact, with the address
                        // label as the prefix.
                        addr=addr.replaceAll("\r|\n|\t", "").trim();
                        addr=TextUtils.isEmpty(addr)?"暂无":addr;
                        tvAddr.setText("地址："+addr);
                    }else {
                        tvAddr.setText("地址："+"暂无");
                    }

                    // The server count seeds zanCount, which the thumb-up handlers then adjust by
                    // one.
                    zanCount=responseBody.body().getLocalProduct().getThumbup();
                    tvZan.setText("" +responseBody.body().getLocalProduct()
                            .getThumbup());
                    tvLocal.setText(responseBody.body().getLocalProduct().getLocation());
                    String picture=responseBody.body().getLocalProduct().getPicture();
                    if(!TextUtils.isEmpty(picture)){
                        // Pictures arrive as one semicolon-separated string, and empty segments
                        // are skipped. For example, "a.jpg;;b.jpg;" appends a.jpg and then b.jpg
                        // to list.
                        String[] s=picture.split(";");
                        for(int i=0;i<s.length;i++){
                            if(!TextUtils.isEmpty(s[i]))
                                list.add(s[i]);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    String cover=responseBody.body().getLocalProduct().getCover();
                    // Passing null instead of an empty string lets Picasso show the gray
                    // placeholder rather than reject an empty path.
                    Picasso.with(LocalAlravikDetailsActivity.this).load(TextUtils.isEmpty(cover)?null:cover).placeholder(R.drawable.shape_gray).error(R.drawable.shape_gray)
                            .into(ivBanner);
                }
                // Reached for every response, including one with a null body.
                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<LocalProductResponse> call, Throwable t) {
                mTextLoadView.setVisibility(View.GONE);
                // The retry layout replaces the page, and tapping it calls localProduct again.
                mNetOffLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds a thumb-up for the given id and device id. Only a body code of 1 counts as success. Any
     * other code leaves the icon, count and likeState unchanged.
     */
    private void localThumbup(String id, String userid) {
        // The loading animation covers the page while the request runs and is hidden again in
        // every outcome.
        mTextLoadView.setVisibility(View.VISIBLE);
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<BaseResponse> call = httpApi.localThumbup(id, userid);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse>
                    responseBody) {
                if (responseBody != null && responseBody.body() != null && responseBody.body().getCode() == 1) {
                    ivZan.setBackgroundResource(R.drawable.ic_zaned);
                    // The count and state are updated locally instead of reloading the details,
                    // e.g. 12 becomes 13.
                    zanCount++;
                    tvZan.setText("" +zanCount);
                    likeState = 1;
                    // Each static listener is checked for null before use. The list screen reloads
                    // its data, and the fragment's onRefrshLocal is called.
                    if(LocalAlravikListActivity.onRefreshListener!=null)
                        LocalAlravikListActivity.onRefreshListener.onRefrsh();
                    if(SpecialAlravikFragment.onRefreshListener!=null)
                        SpecialAlravikFragment.onRefreshListener.onRefrshLocal();
                }
                mTextLoadView.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                mTextLoadView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Removes this device's thumb-up for the id. Success is signaled only when the body's num
     * equals the exact string "true".
     */
    private void deleteThumbup(String id, String userid) {
        mTextLoadView.setVisibility(View.VISIBLE);
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<DeleteResponse> call = httpApi.deleteLocalThumbup(id, userid);
        call.enqueue(new Callback<DeleteResponse>() {
            @Override
            public void onResponse(Call<DeleteResponse> call, Response<DeleteResponse>
                    responseBody) {
                if (responseBody != null && responseBody.body() != null) {
                    // Calling equals on the literal also handles a null num, which counts as
                    // failure.
                    if ("true".equals(responseBody.body().getNum())) {
                        ivZan.setBackgroundResource(R.drawable.ic_zaning);
                        zanCount--;
                        tvZan.setText("" +zanCount);
                        likeState = 0;
                        if(LocalAlravikListActivity.onRefreshListener!=null)
                            LocalAlravikListActivity.onRefreshListener.onRefrsh();
                        if(SpecialAlravikFragment.onRefreshListener!=null)
                            SpecialAlravikFragment.onRefreshListener.onRefrshLocal();
                    } else {
                        // On a reported failure, the icon is set back to the liked image and a
                        // toast is shown. The count and likeState do not change.
                        ivZan.setBackgroundResource(R.drawable.ic_zaned);
                        Toast.makeText(LocalAlravikDetailsActivity.this, "取消点赞失败", Toast.LENGTH_LONG).show();
                    }
                }
                // A null body changes nothing except hiding the animation.
                mTextLoadView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<DeleteResponse> call, Throwable t) {
                mTextLoadView.setVisibility(View.GONE);
            }
        });
    }
}
