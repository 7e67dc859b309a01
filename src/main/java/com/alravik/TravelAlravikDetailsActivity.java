/*
 * Shows the detail screen for one tourist attraction, whose id arrives as the "id" intent extra.
 * onCreate binds the views and sets up four horizontal lists backed by field lists. It then starts
 * one network request whose callback fills the text fields, banner, picture strip and the around,
 * farm and product lists, and swaps the loading animation for the scroll view. The like button
 * sends either a like or an unlike request depending on likeState, which the first response sets
 * and each successful toggle flips; each successful toggle also notifies any refresh listeners
 * other screens have registered. Scrolling fades the title bar in over the first 100 dp, and a
 * location listener is registered on creation and removed on destroy.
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

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.alravik.adapter.ArroundRecyclerAdapter;
import com.alravik.adapter.PicRecyclerAdapter;
import com.alravik.adapter.VillageRecyclerAdapter;
import com.alravik.response.AroundAttraction;
import com.alravik.response.DeleteResponse;
import com.alravik.response.FamousFarm;
import com.alravik.response.Special;
import com.alravik.response.TourResponse;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.BaseResponse;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.ui.defence.ImageActivity;
import com.fenvero.acrophone.ui.view.ExpandableTextView;
import com.fenvero.acrophone.ui.view.GradationScrollView;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.LocationHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the scroll listener itself so the title bar tint follows scroll position. It is
 * registered only after the first layout pass; see initListeners.
 */
public class TravelAlravikDetailsActivity extends AppCompatActivity implements GradationScrollView.ScrollViewListener{

    private GradationScrollView scrollView;
    private TextView tvTitle;
    /**
     * Scroll distance in pixels over which the title bar fades in. It stays 0 until the first
     * layout pass sets it to 100 dp converted to pixels.
     */
    private int height;
    private ImageView ivBanner;
    private RelativeLayout ll_title;
    private ExpandableTextView tvDisc;
    private TextView tvLocal;
    private TextView tvOpenTime;
    private TextView tvPlayTime;
    private TextView tvTrans;
    private TextView tvRemark;
    private TextView tvPhone;
    private TextView tvAddr;
    private ArroundRecyclerAdapter productAdapter;
    private RecyclerView rcvProduct;
    private ArroundRecyclerAdapter arroundAdapter;
    private RecyclerView rcvArround;
    private RecyclerView rcvVillage;
    private RecyclerView rcvPic;
    private PicRecyclerAdapter adapter;
    /**
     * Full image URLs for the picture strip. The adapter and ImageActivity both receive this same
     * list object, so it is filled in place.
     */
    private ArrayList<String> list = new ArrayList<>();
    private FrameLayout mNetOffLayout;
    private TextView mTextLoadView;
    private VillageRecyclerAdapter villageAdapter;
    /**
     * Backing lists for the other three horizontal strips. The adapters hold these references, so
     * the response callback adds to them and then notifies the adapters.
     */
    private List<AroundAttraction> arroundList = new ArrayList<>();
    private List<AroundAttraction> productList = new ArrayList<>();
    private List<FamousFarm> famousFarmList = new ArrayList<>();
    /**
     * Whether this device has liked the attraction: 0 means not liked and any other value means
     * liked. It is set from the detail response and flipped by successful like and unlike calls.
     */
    private int likeState;
    /**
     * Like count last shown in tvZan. It is seeded from the detail response and moved by one on
     * each successful toggle.
     */
    private int zanCount;
    private TextView tvZan;
    private ImageView ivZan;
    private TextView tvPrice;
    /**
     * Device position from the one-shot location callback; it stays null until a fix arrives.
     */
    private LatLng myLocation;
    /**
     * Attraction position built from the detail response.
     */
    private LatLng travelLocation;
    /**
     * Kept in a field so onDestroy can unregister the same instance that setLocation registered.
     */
    private LocationHelper.OnceLocationListener mOnceLocationListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_alravik_details);

        // Views and adapters are set up before the request starts because its callback writes into
        // them. initListeners also needs ivBanner and tvTitle from initView.
        initView();
        initListeners();
        initArroundView();
        initVillageView();
        initProductView();
        initPicView();
        touristAttraction();
        setLocation();
    }



    private void initView() {
        scrollView = (GradationScrollView) findViewById(R.id.scrollview);
        tvTitle = (TextView) findViewById(cn.smssdk.gui.R.id.tv_title);
        ivBanner = (ImageView) findViewById(R.id.iv_banner);
        ll_title = (RelativeLayout) findViewById(R.id.ll_title);
        tvDisc = (ExpandableTextView) findViewById(R.id.expandable_tv);
        tvPhone = (TextView) findViewById(R.id.tv_travel_phone);
        tvAddr = (TextView) findViewById(R.id.tv_travel_addr);
        tvLocal = (TextView) findViewById(R.id.tv_local);
        tvPlayTime = (TextView) findViewById(R.id.tv_travel_play_time);
        tvOpenTime = (TextView) findViewById(R.id.tv_travel_open_time);
        tvTrans = (TextView) findViewById(R.id.tv_travel_trans);
        tvRemark = (TextView) findViewById(R.id.tv_travel_remark);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvZan = (TextView) findViewById(R.id.tv_zan);
        ivZan = (ImageView) findViewById(R.id.iv_zan);

        ivBanner.setFocusable(true);
        ivBanner.setFocusableInTouchMode(true);
        ivBanner.requestFocus();

        mNetOffLayout = (FrameLayout) findViewById(R.id.fl_net_off);
        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        // The background must be an animation drawable, or the cast below throws. The loading
        // animation stays visible and the content hidden until the detail request finishes.
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mTextLoadView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        // The offline layout is shown only after a failed detail request. Tapping it returns to
        // the loading state and sends the request again.
        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNetOffLayout.setVisibility(View.GONE);
                mTextLoadView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                touristAttraction();
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever tvPhone currently shows, trimmed of surrounding spaces.
                DefenceUtil.dialPhoneNumber(TravelAlravikDetailsActivity.this, tvPhone.getText().toString().trim());
            }
        });

        findViewById(R.id.ll_zan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // likeState 0 means this device has not liked the attraction, so a tap adds a
                // like. Any other value means a tap removes it. The like and unlike callbacks keep
                // likeState in step.
                if (likeState == 0)
                    touristThumbup(getIntent().getStringExtra("id"), DefenceUtil.getDeviceId(TravelAlravikDetailsActivity.this));
                else
                    deleteThumbup(getIntent().getStringExtra("id"), DefenceUtil.getDeviceId(TravelAlravikDetailsActivity.this));
            }
        });

        findViewById(R.id.iv_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same attraction id on to the map screen.
                Intent intent = new Intent(TravelAlravikDetailsActivity.this, TravelMapActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent);
            }
        });
    }

    private void initListeners() {
        ViewTreeObserver vto = ivBanner.getViewTreeObserver();
        // Runs after layout, so the fade distance and the scroll listener are set once the views
        // exist. Registering the scroll listener only here keeps onScrollChanged from working with
        // a zero height.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removes this listener so the setup runs once instead of on every layout pass.
                tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                height = DefenceUtil.Dp2Px(TravelAlravikDetailsActivity.this, 100.0F);
                scrollView.setScrollViewListener(TravelAlravikDetailsActivity.this);
            }
        });
    }

    private void initProductView() {
        rcvProduct = (RecyclerView) findViewById(R.id.rcv_product);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvProduct.setLayoutManager(linearLayoutManager);
        // The product and around strips share this adapter class and differ only in the last
        // constructor argument.
        productAdapter = new ArroundRecyclerAdapter(this, productList, 0);
        rcvProduct.setAdapter(productAdapter);
        productAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                Intent i = new Intent(TravelAlravikDetailsActivity.this, LocalAlravikDetailsActivity.class);
                // data is the tapped item's position as a string; it is parsed and used as an
                // index into productList.
                i.putExtra("id", productList.get(Integer.valueOf(data)).getId());
                startActivity(i);
            }
        });
    }

    private void initArroundView() {
        rcvArround = (RecyclerView) findViewById(R.id.rcv_around);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvArround.setLayoutManager(linearLayoutManager);
        arroundAdapter = new ArroundRecyclerAdapter(this, arroundList, 1);
        rcvArround.setAdapter(arroundAdapter);
        arroundAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                // Opens another instance of this same screen for the tapped nearby attraction, on
                // top of this one.
                Intent intent = new Intent(TravelAlravikDetailsActivity.this, TravelAlravikDetailsActivity.class);
                intent.putExtra("id", arroundList.get(Integer.valueOf(data)).getId());
                startActivity(intent);
            }
        });
    }

    private void initVillageView() {
        rcvVillage = (RecyclerView) findViewById(R.id.rcv_village);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvVillage.setLayoutManager(linearLayoutManager);
        villageAdapter = new VillageRecyclerAdapter(this, famousFarmList);
        rcvVillage.setAdapter(villageAdapter);
        villageAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                // Any exception from parsing the position or indexing the list is printed, and the
                // tap does nothing else.
                try {
                    Intent i = new Intent(TravelAlravikDetailsActivity.this, FamousFarmDetailsActivity.class);
                    i.putExtra("id", famousFarmList.get(Integer.valueOf(data)).getId());
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initPicView() {
        rcvPic = (RecyclerView) findViewById(R.id.gv_pic);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvPic.setLayoutManager(linearLayoutManager);
        adapter = new PicRecyclerAdapter(this, list);
        rcvPic.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                try {
                    Intent intent = new Intent(TravelAlravikDetailsActivity.this, ImageActivity.class);
                    // count is the tapped position parsed from data, and the whole URL list goes
                    // with it.
                    intent.putExtra("count", Integer.valueOf(data));
                    intent.putStringArrayListExtra("piclist", list);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Worked example: with height 300 px and y 150, scale is 0.5 and alpha is 127.5, cast to
        // 127, so the bar is about half opaque. Past height, alpha goes above 255, but the opaque
        // branch is used instead.
        float scale = y / (float) height;
        float alpha = 255 * scale;
        int clearColor = Color.argb(0, 0x10, 0x6C, 0x99);
        int fadingColor = Color.argb((int) alpha, 0x10, 0x6C, 0x99);
        int opaqueColor = Color.argb(0xFF, 0x10, 0x6C, 0x99);
        // The branches bound the alpha. A scroll of zero or less gives a clear bar, more than
        // height gives a fully opaque one, and all three use the same RGB.
        if (y <= 0) {
            ll_title.setBackgroundColor(clearColor);
        } else if (y > 0 && y <= height) {
            ll_title.setBackgroundColor(fadingColor);
        } else {
            ll_title.setBackgroundColor(opaqueColor);
        }
    }

    private void touristAttraction(){

        HttpApi httpApi = RetrofitBuild.getHttpApi();
        // Sends the attraction id and the device id. The response carries the attraction, this
        // device's like state and the related lists.
        Call<TourResponse> call = httpApi.touristAttractionInfo(getIntent().getStringExtra("id"), DefenceUtil.getDeviceId(this));
        call.enqueue(new Callback<TourResponse>() {
            @Override
            public void onResponse(Call<TourResponse> call, Response<TourResponse> responseBody) {
                if (responseBody != null && responseBody.body() != null){
                    // getRs gives the like state: 0 shows the not-liked icon, and any other value
                    // shows the liked one.
                    likeState = responseBody.body().getRs();
                    ivZan.setBackgroundResource(likeState == 0 ? R.drawable.ic_zaning : R.drawable.ic_zaned);
                    if (responseBody.body().getTouristAttraction() != null){
                        Special special = responseBody.body().getTouristAttraction();
                        String Introduction = special.getIntroduction();
                        if (!TextUtils.isEmpty(Introduction))
                            Introduction = Introduction.replaceAll("\r|\n|\t", "");
                        tvDisc.setText(Introduction);
                        tvLocal.setText(special.getLocation());
                        tvPrice.setText(special.getPrice());
                        // An empty or null field shows a fixed placeholder text instead of a
                        // blank.
                        tvAddr.setText(TextUtils.isEmpty(special.getAddress()) ? "暂无" : special.getAddress());
                        tvPlayTime.setText(TextUtils.isEmpty(special.getPlaytime()) ? "暂无" :special.getPlaytime());
                        tvOpenTime.setText(TextUtils.isEmpty(special.getOpentime()) ? "暂无" : special.getOpentime());
                        tvRemark.setText(TextUtils.isEmpty(special.getRemark()) ? "暂无" : special.getRemark());
                        tvTrans.setText(TextUtils.isEmpty(special.getTransport()) ? "暂无" : special.getTransport());
                        tvPhone.setText(TextUtils.isEmpty(special.getTelephone()) ? "暂无" : special.getTelephone());
                        tvTitle.setText(special.getName());
                        tvZan.setText(special.getThumbup()+"");
                        // zanCount starts from the server count so that later toggles can adjust
                        // it by one.
                        zanCount = special.getThumbup();
                        String picture = special.getPicture();
                        if (!TextUtils.isEmpty(picture)){
                            // picture is a comma-separated list of relative paths. For
                            // "a.jpg,,b.jpg" the empty middle part is skipped, and two URLs, each
                            // prefixed with BASE_URL, are added.
                            String[] s = picture.split(",");
                            for (int i = 0; i < s.length; i++){
                                if (!TextUtils.isEmpty(s[i])){
                                    list.add(RetrofitBuild.BASE_URL+s[i]);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // With no cover path a bundled image is shown. In both cases the gray
                        // shape fills in while loading and on error.
                        if (TextUtils.isEmpty(special.getCover())){
                            Picasso.with(TravelAlravikDetailsActivity.this).load(R.drawable.alravik)
                                    .placeholder(R.drawable.shape_gray).error(R.drawable.shape_gray)
                                    .into(ivBanner);
                        }else {
                            Picasso.with(TravelAlravikDetailsActivity.this).load(RetrofitBuild.BASE_URL +special.getCover())
                                    .placeholder(R.drawable.shape_gray).error(R.drawable.shape_gray)
                                    .into(ivBanner);
                        }

                        travelLocation = new LatLng(special.getLatitute(), special.getLongitute());

                        // These lists are appended to rather than replaced, and then their
                        // adapters are told to redraw.
                        famousFarmList.addAll(responseBody.body().getFreeFarmList());
                        arroundList.addAll(responseBody.body().getAroundAttractionList());
                        arroundAdapter.notifyDataSetChanged();
                        villageAdapter.notifyDataSetChanged();
                        productList.addAll(responseBody.body().getProuduct());
                        productAdapter.notifyDataSetChanged();
                    }
                }
                // Runs whether or not the body held data, so a reply with no body still ends the
                // loading state and shows the content, possibly empty.
                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<TourResponse> call, Throwable t) {
                // A network failure hides the content and shows the offline layout, whose tap
                // listener retries the request.
                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
        });
    }

    private void touristThumbup(final String id, String userid){
        // The loading animation covers the request and is hidden again in both callbacks.
        mTextLoadView.setVisibility(View.VISIBLE);
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<BaseResponse> call = httpApi.touristThumbup(id, userid);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> responseBody) {
                if (responseBody != null && responseBody.body() != null){
                    // Code 1 marks a successful like. Only then are the icon, count and likeState
                    // changed, so a failed call leaves the screen as it was.
                    if (responseBody.body().getCode() == 1){
                        ivZan.setBackgroundResource(R.drawable.ic_zaned);
                        zanCount++;
                        tvZan.setText(""+zanCount);
                        likeState = 1;
                        // Other screens that set static refresh listeners are told about the
                        // change. The map listener also receives the id and the new count.
                        if (SpecialAlravikListActivity.onRefreshListener != null)
                            SpecialAlravikListActivity.onRefreshListener.onRefrsh();
                        if (TravelMapActivity.onRefreshListener != null)
                            TravelMapActivity.onRefreshListener.onRefrsh(id, zanCount);
                        if (SpecialAlravikFragment.onRefreshListener != null)
                            SpecialAlravikFragment.onRefreshListener.onRefrshTour();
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

    private void deleteThumbup(final String id, String userid){
        mTextLoadView.setVisibility(View.VISIBLE);
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        Call<DeleteResponse> call = httpApi.deleteThumbup(id, userid);
        call.enqueue(new Callback<DeleteResponse>() {
            @Override
            public void onResponse(Call<DeleteResponse> call, Response<DeleteResponse> responseBody) {
                if (responseBody != null && responseBody.body() != null){
                    // Success is signalled by getNum returning the string "true". With the
                    // comparison written this way round, a null value counts as failure.
                    if ("true".equals(responseBody.body().getNum())){
                        ivZan.setBackgroundResource(R.drawable.ic_zaning);
                        // Worked example: a count of 5 drops to 4 and likeState goes back to 0, so
                        // the next tap sends a like again.
                        zanCount--;
                        tvZan.setText(""+zanCount);
                        likeState = 0;
                        if (SpecialAlravikListActivity.onRefreshListener != null)
                            SpecialAlravikListActivity.onRefreshListener.onRefrsh();
                        if (TravelMapActivity.onRefreshListener != null)
                            TravelMapActivity.onRefreshListener.onRefrsh(id,zanCount);
                        if (SpecialAlravikFragment.onRefreshListener != null)
                            SpecialAlravikFragment.onRefreshListener.onRefrshTour();
                    }else {
                        // On any other value the liked icon is restored and a toast is shown. The
                        // count and likeState are left unchanged.
                        ivZan.setBackgroundResource(R.drawable.ic_zaned);
                        Toast.makeText(TravelAlravikDetailsActivity.this, "取消点赞失败", Toast.LENGTH_LONG).show();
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


    private void setLocation() {
        // Only the success callback stores anything; a failed fix leaves myLocation unchanged.
        mOnceLocationListener = new LocationHelper.OnceLocationListener() {
            @Override
            public void onLocationSuccess(BDLocation location) {
                if (location != null) {
                    myLocation = new LatLng(location.getLatitude(),location.getLongitude());
                }
            }

            @Override
            public void onLicationFail(BDLocation location, String msg) {

            }
        };
        // The helper is reached through a shared instance, so it keeps this listener until it is
        // removed.
        LocationHelper.getInstance().addLocationListener(mOnceLocationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The anonymous listener holds a reference to this activity. Removing it keeps the
        // destroyed screen from staying reachable through the shared helper.
        LocationHelper.getInstance().removeLocationListener(mOnceLocationListener);
    }
    
}
