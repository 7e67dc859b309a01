/*
 * Shows one category of tourist attractions fetched from a web API and lets the user open a detail
 * screen for an item or a map of every loaded item. onCreate reads the category from the launching
 * intent, builds the views, then starts the request. The response callback refills specialList,
 * which both the adapter and the map button read. A loading animation, a network-error layout and
 * the list swap visibility so that one of them is shown per request state. Tapping the error
 * layout retries, and a static refresh listener offers the same reload while the activity is
 * alive.
 */
package com.alravik;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.alravik.adapter.SpecialAlravikRecyclerAdapter;
import com.alravik.response.Special;
import com.alravik.response.SpecialReponse;
import com.bw.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.map.TravelPoi;
import com.fenvero.acrophone.ui.defence.BaseAdapter;
import com.fenvero.acrophone.ui.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpecialAlravikListActivity extends AppCompatActivity {
    private ImageButton ibtnBack;
    public RecyclerView recyclerView;
    private TextView mTvTitle, right;
    private TextView mTextLoadView;
    private FrameLayout mNetOffLayout;

    /**
     * Shared backing list: the adapter holds this same instance, so it is cleared and refilled in
     * place and never reassigned.
     */
    private List<Special> specialList = new ArrayList<>();
    private SpecialAlravikRecyclerAdapter specialAlravikListAdapter;

    /**
     * Category code read from the intent; it picks the title and is sent with each request.
     */
    private int tourType;

    public static final int TYPE_TOUR = 17;
    /**
     * Static so that other code can ask this screen to reload; it is set in initView and set back
     * to null in onDestroy.
     */
    public static OnRefreshListener onRefreshListener;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_alravik_list);
        // A missing "type" extra falls back to 1; any value other than the four known category
        // constants gets the last, general title.
        tourType = getIntent().getIntExtra("type", 1);
        // Views and the adapter must exist before getTravelData, since its callback updates them.
        initView();
        getTravelData();

    }

    private void initView() {
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        if (tourType == SpecialAlravikFragment.AddFunc.TYPE_NATURE) {
            mTvTitle.setText("自然风光");
        } else if (tourType == SpecialAlravikFragment.AddFunc.TYPE_RELIC) {
            mTvTitle.setText("历史遗迹");
        } else if (tourType == SpecialAlravikFragment.AddFunc.TYPE_BUILDING) {
            mTvTitle.setText("建筑人文");
        } else if (tourType == SpecialAlravikFragment.AddFunc.TYPE_OTHER) {
            mTvTitle.setText("其他类");
        } else {
            mTvTitle.setText("热门景点");
        }

        right = (TextView) findViewById(R.id.select_all);
        right.setVisibility(View.VISIBLE);
        right.setText("景点地图");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies each loaded attraction into a parcelable TravelPoi so the whole list can
                // travel in the intent bundle; an empty specialList still opens the map with an
                // empty list.
                ArrayList<TravelPoi> list = new ArrayList<>();
                for (Special special: specialList) {
                    TravelPoi travelPoi = new TravelPoi();
                    travelPoi.setPrice(special.getPrice());
                    travelPoi.setSummary(special.getSummary());
                    travelPoi.setUrl(special.getCover());
                    travelPoi.setZan(special.getThumbup());
                    travelPoi.setName(special.getName());
                    PoiInfo poiInfo = new PoiInfo();
                    poiInfo.address = special.getAddress();
                    // Latitude goes first and longitude second into the map point.
                    poiInfo.location = new LatLng(special.getLatitute(), special.getLongitute());
                    travelPoi.setId(special.getId());
                    travelPoi.setPoiInfo(poiInfo);
                    list.add(travelPoi);
                }
                Intent intent = new Intent(SpecialAlravikListActivity.this, TravelMapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list", list);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rcv_list);
        mNetOffLayout = (FrameLayout) findViewById(R.id.fl_net_off);
        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        // The loading view uses an animation drawable as its background, which has to be started
        // by hand to play.
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mTextLoadView.setVisibility(View.VISIBLE);
        // The list stays hidden until the first response arrives.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
        specialAlravikListAdapter = new SpecialAlravikRecyclerAdapter(this, specialList);
        recyclerView.setAdapter(specialAlravikListAdapter);
        specialAlravikListAdapter.setOnItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, String data) {
                try {
                    Intent intent = new Intent(SpecialAlravikListActivity.this, TravelAlravikDetailsActivity.class);
                    // The adapter passes the clicked position as a string; a non-numeric value or
                    // an index outside specialList throws, which is caught so the tap does
                    // nothing.
                    intent.putExtra("id",specialList.get(Integer.valueOf(data)).getId());
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        mNetOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry: show the loading state again before the new request replaces it.
                mTextLoadView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.GONE);
                getTravelData();
            }
        });
        onRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefrsh() {
                getTravelData();
            }
        };
    }

    /**
     * 请求特色旅游数据
     */
    private void getTravelData(){
        HttpApi httpApi = RetrofitBuild.getHttpApi();
        // The first and last arguments are fixed; only tourType varies between screens.
        Call<SpecialReponse> call = httpApi.touristAttraction(2, tourType, 0);
        call.enqueue(new Callback<SpecialReponse>(){
            @Override
            public void onResponse(Call<SpecialReponse> call, Response<SpecialReponse> response) {
                // With a null body the old items are kept, yet the list is still shown below.
                if (response != null && response.body() != null) {
                    // Clearing first means a repeat load or refresh replaces items rather than
                    // adding duplicates.
                    specialList.clear();
                    if (response != null && response.body().getTouristattraction() != null) {
                        specialList.addAll(response.body().getTouristattraction());

                    }
                    // Needed because the adapter's list was changed in place.
                    specialAlravikListAdapter.notifyDataSetChanged();
                }
                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<SpecialReponse> call, Throwable t) {
                // On failure the error layout is shown, and its click handler retries the request.
                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });

    }

    public interface OnRefreshListener {

        void onRefrsh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so no later refresh call reaches this finished activity.
        onRefreshListener = null;
    }
}
