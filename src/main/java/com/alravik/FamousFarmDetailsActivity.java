/*
 * Shows one farm's details, looked up by the "id" extra of the launching intent, and lets the
 * device like or unlike that farm. onCreate builds the views first and then calls getData, because
 * the request callbacks write into those views. While a request runs, a loading animation shows
 * and the scroll view stays hidden; a failed load shows a layout that retries on tap. The detail
 * response fills the text, banner and picture strip and sets likeState and zanCount, which the
 * like handlers read and then update. After a like change succeeds, the list activity and the
 * fragment are asked through their static listeners to reload.
 */
package com.alravik;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.adapter.PicRecyclerAdapter;
import com.alravik.response.DeleteResponse;
import com.alravik.response.FarmDetailResponse;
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
 * 名农 详细
 */

public class FamousFarmDetailsActivity extends AppCompatActivity implements GradationScrollView.ScrollViewListener {
    private FrameLayout mNetOffLayout;//无网loading界面
    private TextView mTextLoadView;//正在加载
    private TextView tvTitle;
    private ImageView ivBanner;
    private ExpandableTextView tvDisc;
    private TextView tvZan;
    private ImageView ivZan;
    private ImageView ivPhone;
    /**
     * Telephone from the last detail response. It stays null until a response sets it, and while
     * it is null or empty the call icon shows a toast instead of dialing.
     */
    private String phone;
    private GradationScrollView scrollView;
    private RelativeLayout ll_title;
    private TextView tvAddr;
    /**
     * Scroll distance in pixels over which the title bar fades in. It is 0 until the first global
     * layout sets it, and the scroll listener is only registered in that same callback, after the
     * assignment.
     */
    private int height;
    /**
     * Like count shown in tvZan. getData sets it from the response, and each successful like or
     * unlike moves it by one locally without reloading the farm.
     */
    private int zanCount;
    private int likeState;
    private RecyclerView rcvPic;
    private PicRecyclerAdapter adapter;
    /**
     * Picture paths for the horizontal strip. The same list object is handed to PicRecyclerAdapter
     * and to the ImageActivity intent, and getData appends to it before notifying the adapter.
     */
    private ArrayList<String> list = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous_farm_details);
        // initView runs before getData, so every view the callbacks write to has already been
        // found.
        initView();
        initPicView();
        getData();
    }

    private void initView() {
        scrollView = (GradationScrollView)findViewById(R.id.scrollview);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBanner = (ImageView)findViewById(R.id.iv_banner);
        ll_title = (RelativeLayout)findViewById(R.id.ll_title);
        tvDisc = (ExpandableTextView)findViewById(R.id.expandable_tv);
        tvZan = (TextView)findViewById(R.id.tv_zan);
        ivZan = (ImageView)findViewById(R.id.iv_zan);
        ivPhone = (ImageView)findViewById(R.id.iv_phone);
        tvAddr = (TextView)findViewById(R.id.tv_addr);
        ivPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(FamousFarmDetailsActivity.this,"暂无联系电话",Toast.LENGTH_LONG).show();
                }else {
                    DefenceUtil.dialPhoneNumber(FamousFarmDetailsActivity.this,phone);
                }
            }
        });

        // Gives the banner focus when the page opens, so no other focusable child holds it.
        ivBanner.setFocusable(true);
        ivBanner.setFocusableInTouchMode(true);
        ivBanner.requestFocus();
        // Registered here because the banner view has been found just above.
        initListeners();
        mNetOffLayout = (FrameLayout) findViewById(R.id.fl_net_off);
        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        // The frame animation runs for the life of the view. Visibility alone shows or hides it
        // around each request.
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mTextLoadView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //网络断开点击重新加载
        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the page to the loading state before retrying, which matches what
                // onCreate shows on the first load.
                mNetOffLayout.setVisibility(View.GONE);
                mTextLoadView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                getData();
            }
        });
        findViewById(R.id.ll_zan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // likeState is the response's rs for this device. At 0 the tap likes the farm; any
                // other value makes the tap unlike it. likeState only changes after a request
                // succeeds.
                if(likeState == 0){
                    // The device id stands in for the user id, so likes are tracked per device.
                    freefarmThumbup(getIntent().getStringExtra("id"), DefenceUtil.getDeviceId(FamousFarmDetailsActivity.this));
                }else {
                    freefarmThumbupDelete(getIntent().getStringExtra("id"), DefenceUtil.getDeviceId(FamousFarmDetailsActivity.this));
                }
            }
        });
        initPicView();
    }

    private void initListeners() {
        ViewTreeObserver vto = ivBanner.getViewTreeObserver();
        //注册监听者OnGlobalLayoutListener，当ViewTree发生改变时进行回调
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //执行完一次回调后，移除监听
                tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The fade distance is a fixed 100dp converted for this screen's density. It is
                // not the banner's measured height.
                height = DefenceUtil.Dp2Px(FamousFarmDetailsActivity.this, 100);
                scrollView.setScrollViewListener(FamousFarmDetailsActivity.this);
            }
        });
    }

    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {

        // The title bar alpha grows linearly over the first height pixels of scroll. With height
        // 300px (100dp at 3x density), y = 150 gives scale = 0.5 and alpha 127, and y = 300 gives 255.
        float scale = (float) y / height;
        float alpha = scale * 255;
        // The three colors share one RGB value and differ only in alpha: 0, the scroll-derived
        // value, and 255.
        int clearColor = Color.argb(0, 16, 108, 153);
        int fadingColor = Color.argb((int) alpha, 16, 108, 153);
        int opaqueColor = Color.argb(255, 16, 108, 153);
        // These branches keep alpha within 0–255. fadingColor would be negative on overscroll and above
        // 255 below the banner, so those ranges use the fixed transparent and opaque colors
        // instead.
        if (y <= 0) {   //设置标题的背景颜色
            ll_title.setBackgroundColor(clearColor);
        } else if (y > 0 && y <= height) { //滑动距离小于banner图的高度时，设置背景和字体颜色颜色透明度渐变
            ll_title.setBackgroundColor(fadingColor);
        } else { //滑动到banner下面设置普通颜色
            ll_title.setBackgroundColor(opaqueColor);
        }
    }

    private void initPicView() {
        rcvPic = (RecyclerView) findViewById(R.id.gv_pic);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Lays the pictures out as a single row that scrolls sideways.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvPic.setLayoutManager(linearLayoutManager);

        adapter = new PicRecyclerAdapter(this,list);
        rcvPic.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                try {
                    Intent intent = new Intent(FamousFarmDetailsActivity.this, ImageActivity.class);
                    // The adapter passes the tapped position as a string. ImageActivity gets it as
                    // the start index together with the whole list. A value that is not numeric
                    // makes Integer.valueOf throw; that is caught and printed, and no screen
                    // opens.
                    intent.putExtra("count", Integer.valueOf(data));
                    intent.putStringArrayListExtra("piclist", list);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 网络请求
     */
    private void getData(){
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<FarmDetailResponse> call = httpApi.freefarm(getIntent().getStringExtra("id"), DefenceUtil.getDeviceId(FamousFarmDetailsActivity.this));
        call.enqueue(new Callback<FarmDetailResponse>() {
            @Override
            public void onResponse(Call<FarmDetailResponse> call, Response<FarmDetailResponse> response) {
                // When the body is null nothing is filled in, but the code after this block still
                // hides the loader and reveals the empty scroll view.
                if(response != null && response.body() != null){
                    if(response != null && response.body() != null && response.body().getFreeFarm() != null){
                        tvTitle.setText(response.body().getFreeFarm().getName());
                        String introduction = response.body().getFreeFarm().getIntroduction();
                        // Only one leading newline is stripped. "\nabc" becomes "abc", while
                        // "\n\nabc" becomes "\nabc".
                        if(!TextUtils.isEmpty(introduction) && introduction.startsWith("\n")){
                            introduction = introduction.substring(1);
                        }
                        tvDisc.setText(introduction);
                        likeState = response.body().getRs();
                        // The icon follows likeState: ic_zaning when it is 0, ic_zaned for any
                        // other value.
                        ivZan.setBackgroundResource(likeState == 0 ? R.drawable.ic_zaning : R.drawable.ic_zaned);
                        zanCount = response.body().getFreeFarm().getThumbup();
                        tvZan.setText(""+response.body().getFreeFarm().getThumbup());
                        tvAddr.setText(response.body().getFreeFarm().getAddress());
                        phone = response.body().getFreeFarm().getTelephone();
                        ((TextView)findViewById(R.id.tv_travel_phone)).setText(phone);
                        ((TextView)findViewById(R.id.tv_local)).setText(response.body().getFreeFarm().getLocation());
                        String picture = response.body().getFreeFarm().getPicture();
                        if(!TextUtils.isEmpty(picture)){
                            // The picture field is a comma-separated list. "a.jpg,b.jpg" adds two
                            // entries, and String.split drops trailing empty pieces, so "a.jpg,"
                            // adds one.
                            String[] split = picture.split(",");
                            for (int i = 0; i < split.length; i++) {
                                list.add(split[i]);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        // The cover path is appended to RetrofitBuild.BASE_URL. The gray shape
                        // shows while the image loads and stays if loading fails.
                        Picasso.with(FamousFarmDetailsActivity.this).load(RetrofitBuild.BASE_URL+response.body().getFreeFarm().getCover())
                                .placeholder(R.drawable.shape_gray).error(R.drawable.shape_gray).into(ivBanner);
                    }
                }

                // This runs for every response, so the page leaves the loading state even when the
                // body was unusable.
                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<FarmDetailResponse> call, Throwable t) {
                // A network failure swaps the loader for the tap-to-retry layout.
                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 点赞
     * @param pid   项目id
     * @param userid    设备唯一id
     */
    private void freefarmThumbup(String pid, String userid){
        // The loader is shown while the request runs and hidden again in both callbacks, whatever
        // the result.
        mTextLoadView.setVisibility(View.VISIBLE);
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<BaseResponse> call = httpApi.freefarmThumbup(pid,userid);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if(response != null && response.body() != null){
                    // Code 1 is the only accepted success. With any other code the icon, count and
                    // likeState stay as they were.
                    if(response != null && response.body() != null && response.body().getCode() == 1){
                        ivZan.setBackgroundResource(R.drawable.ic_zaned);
                        zanCount = zanCount+1;
                        tvZan.setText(""+zanCount);
                        likeState = 1;
                        // Both listeners are static and are only set while their screens exist.
                        // The null checks skip a screen that is absent or destroyed.
                        if(FamousFarmListActivity.onRefreshListener != null){
                            FamousFarmListActivity.onRefreshListener.onRefrsh();
                        }
                        if(SpecialAlravikFragment.onRefreshListener != null){
                            SpecialAlravikFragment.onRefreshListener.onRefrshFarm();
                        }
                    }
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
     * 取消点赞
     * @param pid   项目id
     * @param userid    设备唯一id
     */
    private void freefarmThumbupDelete(String pid, String userid){
        mTextLoadView.setVisibility(View.VISIBLE);
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<DeleteResponse> call = httpApi.freefarmThumbupDelete(pid,userid);
        call.enqueue(new Callback<DeleteResponse>() {
            @Override
            public void onResponse(Call<DeleteResponse> call, Response<DeleteResponse> response) {
                if(response != null && response.body() != null){
                    // Unliking succeeds only when getNum() is the string "true". Otherwise the
                    // liked icon is restored and a toast reports the failure, and count and
                    // likeState stay unchanged.
                    if("true".equals(response.body().getNum())){
                        // The count is lowered locally, to match the increment done in
                        // freefarmThumbup.
                        ivZan.setBackgroundResource(R.drawable.ic_zaning);
                        zanCount = zanCount-1;
                        tvZan.setText(""+zanCount);
                        likeState = 0;
                        if(FamousFarmListActivity.onRefreshListener != null){
                            FamousFarmListActivity.onRefreshListener.onRefrsh();
                        }
                        if(SpecialAlravikFragment.onRefreshListener != null){
                            SpecialAlravikFragment.onRefreshListener.onRefrshFarm();
                        }
                    }else {
                        // The liked icon is set again and likeState stays non-zero, so the next
                        // tap tries to unlike once more.
                        ivZan.setBackgroundResource(R.drawable.ic_zaned);
                        Toast.makeText(FamousFarmDetailsActivity.this,"取消点赞失败",Toast.LENGTH_LONG).show();
                    }
                }
                mTextLoadView.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(Call<DeleteResponse> call, Throwable t) {
                mTextLoadView.setVisibility(View.GONE);
            }
        });

    }
}
