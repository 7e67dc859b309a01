/*
 * Shows a home screen with a fixed grid of eight shortcuts, three short lists (travel attractions,
 * local products, farms), a weather strip and a banner carousel. onCreateView builds the grid and
 * binds the views and adapters, then starts five asynchronous Retrofit requests. Their callbacks
 * refill the shared lists in place and refresh the adapters. Only the travel request drives the
 * loading state: a usable answer reveals the scroll view, and anything else shows a retry overlay
 * that restarts the three list requests when tapped. A static OnRefreshListener lets any holder
 * reload one list, and onDestroy clears it.
 */
package com.alravik;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alravik.adapter.FamousFarmListAdapter;
import com.alravik.adapter.SpecialAlravikListAdapter;
import com.alravik.response.ArticleInfo;
import com.alravik.response.BJNewsResponse;
import com.alravik.response.FamousFarm;
import com.alravik.response.FamousFarmResponse;
import com.alravik.response.Special;
import com.alravik.response.SpecialReponse;
import com.bw.acrophone.R;
import com.bw.acrophone.Screens.BaseFragment;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.WeatherInfo;
import com.fenvero.acrophone.http.response.WeatherResponse;
import com.fenvero.acrophone.message.adapter.ViewHolder;
import com.fenvero.acrophone.ui.defence.WebViewOldActivity;
import com.fenvero.acrophone.ui.view.CustomDescriptionAnimation;
import com.fenvero.acrophone.ui.view.MyGridView;
import com.fenvero.acrophone.ui.view.MyListView;
import com.fenvero.acrophone.ui.view.SliderTextView;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.util.PreferenceUtils;
import com.fenvero.acrophone.zunyi.OuterWebActivity;
import com.fenvero.acrophone.zunyi.WeatherActivity;
import com.fenvero.acrophone.zunyi.ZunyiIntroduceActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpecialAlravikFragment extends BaseFragment implements View.OnClickListener {
    private MyGridView mgvFun;
    private LinearLayout ll1,ll2;
    private ImageView ivWeather;
    private TextView tvTemperature, tvWeather;

    private FuncAdapter funcAdapter;
    /**
     * Backs both the grid adapter and the grid click listener, so a clicked position indexes the
     * same entry that was drawn there.
     */
    private List<AddFunc> funcList = new ArrayList<>();
    /**
     * One grid entry. mType picks the click target, and for TYPE_NATURE to TYPE_OTHER it is also
     * passed on as the "type" extra, so those values matter to SpecialAlravikListActivity.
     */
    public class AddFunc {
        final public static int TYPE_NATURE = 2;
        final public static int TYPE_RELIC = 3;
        final public static int TYPE_BUILDING = 4;
        final public static int TYPE_OTHER = 0;

        final public static int TYPE_EXCHANGE_CENTER = 11;
        final public static int TYPE_LAND_PUBLICITY = 12;
        final public static int TYPE_LAND_SUPPLY_PLAN = 13;
        final public static int TYPE_LAND_RESULT = 14;

        public int mResId;
        public String mMsg;
        public int mType;

        public AddFunc(int resId, String msg, int type) {
            mResId = resId;
            mMsg = msg;
            mType = type;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_* attributes are not resolved
        // against the container.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_special_bjie, null);
        // The requests start only after initView, because every callback writes to the adapters
        // and views that initView assigns.
        initFuncData(v);
        initView(v);
        // The five requests run concurrently and may finish in any order. Each callback touches
        // only its own list or widget, except the travel callback, which also switches the loader,
        // overlay and scroll view.
        getTravelData();
        getLocalData();
        queryWeather();
        freefarmList();
        // Requests the first news page, whose top articles become the carousel slides.
        loadData(1);
        return v;
    }

    private ScrollView sv;
    /**
     * All three are MyListView instances despite the mgv prefix. Each shows at most four rows,
     * because the callbacks cap the lists.
     */
    private MyListView mgvTravel,mgvLocal,mgvFarm;
    private SpecialAlravikListAdapter specialAlravikListAdapter,specialAlravikLocalListAdapter;
    private FamousFarmListAdapter famousFarmListAdapter;
    /**
     * These lists are handed to the adapters in initView. Callbacks clear and refill these same
     * instances, and the item click listeners read positions from them.
     */
    private List<Special> specialList = new ArrayList<>();
    private List<Special> localList = new ArrayList<>();
    private List<FamousFarm> famousFarmList = new ArrayList<>();
    private SliderLayout mSliderLayout;
    private List<ArticleInfo> mBanners = new ArrayList<>();

    /**
     * The retry overlay is shown when the travel request fails or returns no attraction list.
     * Tapping it restarts loading through onClick.
     */
    private FrameLayout mNetOffLayout;
    private TextView mTextLoadView;

    private RelativeLayout rlWeather;

    private void initView(View view) {
        sv = (ScrollView) view.findViewById(R.id.sv);
        mgvTravel = (MyListView) view.findViewById(R.id.mlv_travel);
        mgvLocal = (MyListView) view.findViewById(R.id.mlv_special);
        mgvFarm = (MyListView) view.findViewById(R.id.mlv_farm);
        // The same adapter class serves the travel and local lists. The last constructor argument
        // (0 here, 1 for local) is the only difference between the two.
        specialAlravikListAdapter = new SpecialAlravikListAdapter(getActivity(),specialList,0);
        mgvTravel.setAdapter(specialAlravikListAdapter);
        specialAlravikLocalListAdapter = new SpecialAlravikListAdapter(getActivity(),localList,1);
        mgvLocal.setAdapter(specialAlravikLocalListAdapter);
        famousFarmListAdapter = new FamousFarmListAdapter(getActivity(),famousFarmList);
        mgvFarm.setAdapter(famousFarmListAdapter);

        mNetOffLayout = (FrameLayout) view.findViewById(R.id.fl_net_off);
        mNetOffLayout.setOnClickListener(this);
        mTextLoadView = (TextView) view.findViewById(R.id.pb_load_change);
        // The frame animation starts at once, so the loader keeps animating until the travel
        // callback hides it.
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();
        mTextLoadView.setVisibility(View.VISIBLE);

        ll1 = (LinearLayout) view.findViewById(R.id.ll_1);
        ll2 = (LinearLayout) view.findViewById(R.id.ll_2);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        view.findViewById(R.id.ll_3).setOnClickListener(this);
        view.findViewById(R.id.tour_header).setOnClickListener(this);

        ivWeather = (ImageView) view.findViewById(R.id.iv_weather);
        tvTemperature = (TextView) view.findViewById(R.id.tv_temperature);
        tvWeather = (TextView) view.findViewById(R.id.tv_weather);
        rlWeather = (RelativeLayout) view.findViewById(R.id.rl_weather);
        rlWeather.setOnClickListener(this);
        mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);
        // Cycling stays off until setupBaners knows how many banners arrived and decides whether
        // to cycle.
        mSliderLayout.stopAutoCycle();
        // Posting defers the scroll until after layout, so fullScroll acts on measured content and
        // the screen opens at the top.
        sv.post(new Runnable() {
            public void run() {
                sv.fullScroll(View.FOCUS_UP);}});
        mgvLocal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), LocalAlravikDetailsActivity.class);
                // The activity receives the entity id from the tapped row, not the row position.
                i.putExtra("id", localList.get(position).getId());
                startActivity(i);
            }
        });
        mgvTravel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), TravelAlravikDetailsActivity.class);
                i.putExtra("id", specialList.get(position).getId());
                startActivity(i);
            }
        });
        mgvFarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), FamousFarmDetailsActivity.class);
                i.putExtra("id", famousFarmList.get(position).getId());
                startActivity(i);
            }
        });
        // Each method reruns exactly one list request and refreshes this fragment's adapters.
        // Assigning the static field means the most recently created fragment is the one reached.
        onRefreshListener = new OnRefreshListener(){

            @Override
            public void onRefrshTour() {
                getTravelData();
            }

            @Override
            public void onRefrshLocal() {
                getLocalData();
            }

            @Override
            public void onRefrshFarm() {
                freefarmList();
            }
        };
    }

    /**
     * Static, so it is shared by every instance and is null before initView runs and after
     * onDestroy. Callers must check it for null.
     */
    public static OnRefreshListener onRefreshListener;

    public interface OnRefreshListener{
        void onRefrshTour();
        void onRefrshLocal();
        void onRefrshFarm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry hides the overlay, restarts the loader animation, scrolls to the top and
            // reruns the three list requests. Weather and banners are not requested again.
            case R.id.fl_net_off:
                mNetOffLayout.setVisibility(View.GONE);
                mTextLoadView.setVisibility(View.VISIBLE);
                mTextLoadView.setBackgroundResource(R.drawable.load_anim);
                AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
                animationDrawable.start();
                sv.post(new Runnable() {
                    public void run() {
                        sv.fullScroll(View.FOCUS_UP);}});
                getTravelData();
                getLocalData();
                freefarmList();
                break;
            case R.id.tour_header:
                startActivity(new Intent(getActivity(), ZunyiIntroduceActivity.class));
                break;
            case R.id.rl_weather:
                startActivity(new Intent(getActivity(), WeatherActivity.class));
                break;
            case R.id.ll_1:
                Intent tour = new Intent(getActivity(),SpecialAlravikListActivity.class);
                // Opens the same list activity as the first four grid entries, but with type 1,
                // which no AddFunc constant uses, and with no title extra.
                tour.putExtra("type", 1);
                startActivity(tour);
                break;
            case R.id.ll_2:
                Intent i = new Intent(getActivity(),LocalAlravikListActivity.class);
                startActivity(i);
                break;
            case R.id.ll_3:
                startActivity(new Intent(getActivity(),FamousFarmListActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Builds the eight grid entries. The types here must be the AddFunc constants, because the
     * click listener compares against those constants; an unmatched type makes the click do
     * nothing.
     */
    private void initFuncData(View view) {
        funcList.clear();
        funcList.add(new AddFunc(R.drawable.ic_special_nature, "自然风光", AddFunc.TYPE_NATURE));
        funcList.add(new AddFunc(R.drawable.ic_special_relic, "历史遗迹", AddFunc.TYPE_RELIC));
        funcList.add(new AddFunc(R.drawable.ic_special_building, "建筑人文", AddFunc.TYPE_BUILDING));
        funcList.add(new AddFunc(R.drawable.ic_special_park, "其他类", AddFunc.TYPE_OTHER));

        funcList.add(new AddFunc(R.drawable.xxhm_jyzx, "交易中心", AddFunc.TYPE_EXCHANGE_CENTER));
        funcList.add(new AddFunc(R.drawable.xxhm_dkgs, "地块公示", AddFunc.TYPE_LAND_PUBLICITY));
        funcList.add(new AddFunc(R.drawable.xxhm_gdjh, "供地计划", AddFunc.TYPE_LAND_SUPPLY_PLAN));
        funcList.add(new AddFunc(R.drawable.xxhm_jggg, "结果公告", AddFunc.TYPE_LAND_RESULT));
        mgvFun = (MyGridView) view.findViewById(R.id.mgv_fuc);
        funcAdapter = new FuncAdapter(funcList);
        mgvFun.setAdapter(funcAdapter);
        mgvFun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first four types share one branch; each other type has its own. Example:
                // position 3 holds TYPE_OTHER (0), so the list activity opens with type 0 and that
                // entry's label as its title. Position 5 holds TYPE_LAND_PUBLICITY (12), so
                // LandPlanActivity opens with type 2.
                if (AddFunc.TYPE_NATURE ==funcList.get(position).mType
                        ||AddFunc.TYPE_RELIC ==funcList.get(position).mType
                        ||AddFunc.TYPE_BUILDING ==funcList.get(position).mType
                        ||funcList.get(position).mType ==AddFunc.TYPE_OTHER) {
                    Intent intent = new Intent(getActivity(),SpecialAlravikListActivity.class);
                    intent.addFlags(17);
                    intent.putExtra("type", funcList.get(position).mType);
                    intent.putExtra("title", funcList.get(position).mMsg);
                    startActivity(intent);
                }else if(AddFunc.TYPE_EXCHANGE_CENTER ==funcList.get(position).mType){
                    startActivity(new Intent(getActivity(), ExchangeCenterActivity.class));
                }else if(AddFunc.TYPE_LAND_PUBLICITY ==funcList.get(position).mType){
                    // TYPE_LAND_PUBLICITY and TYPE_LAND_SUPPLY_PLAN open the same activity and
                    // differ only in the "type" extra: 2 here and 1 below.
                    Intent i = new Intent(getActivity(), LandPlanActivity.class);
                    i.putExtra("type",2);
                    startActivity(i);
                }else if(AddFunc.TYPE_LAND_SUPPLY_PLAN ==funcList.get(position).mType){
                    Intent intent = new Intent(getActivity(), LandPlanActivity.class);
                    intent.putExtra("type",1);
                    startActivity(intent);
                }else if(AddFunc.TYPE_LAND_RESULT ==funcList.get(position).mType){
                    startActivity(new Intent(getActivity(), LandResultActivity.class));
                }

            }
        });
    }


    /**
     * Adapts the AddFunc list to grid cells, each showing one icon and one label.
     */
    private class FuncAdapter extends BaseAdapter {
        private List<AddFunc> mList;
        private LayoutInflater mInflater;

        public FuncAdapter(List<AddFunc> list) {
            mList = list;
            mInflater = LayoutInflater.from(getActivity());
        }

        /**
         * Replaces the backing reference and redraws. The click listener still reads funcList, so
         * a different list passed here would make clicks and cells disagree.
         */
        public void setList(List<AddFunc> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public AddFunc getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every cell reports id 0; the grid click handler relies on position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddFunc addFunc = getItem(position);
            // Only a missing recycled view triggers an inflate. Reused cells keep their old
            // content until the text and image are set below for the new position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_grid_benefit, null);
            }
            TextView opTv = ViewHolder.get(convertView, cn.smssdk.gui.R.id.tv_name);
            ImageView opIV = ViewHolder.get(convertView, R.id.iv_pic);
            opTv.setText(addFunc.mMsg);
            opIV.setImageResource(addFunc.mResId);
            return convertView;
        }

    }

    private void getTravelData() {
        // Fills the travel list. Only this callback changes the loader, overlay and scroll view.
        Call<SpecialReponse> call =  RetrofitBuild.getHttpApi().touristAttraction(2,1,1);
        call.enqueue(new Callback<SpecialReponse>() {
            @Override
            public void onResponse(Call<SpecialReponse> call, Response<SpecialReponse> responseBody) {
                if(responseBody !=null && responseBody.body()!=null
                        &&responseBody.body().getTouristattraction()!=null){
                    specialList.clear();
                    for (Special special : responseBody.body().getTouristattraction()){
                        // Keeps the first four entries in server order, and the loop still walks
                        // the rest. Example: ten attractions give entries 0 to 3, and the other
                        // six are skipped. An empty list clears the section but still counts as
                        // success and reveals the scroll view.
                        if(specialList.size()<4){
                            specialList.add(special);
                        }
                    }
                    specialAlravikListAdapter.updateListView(specialList);
                    // Only a successful travel response hides the loader and reveals the scroll
                    // view. An error answer or one with no attraction list shows the retry overlay.
                    mTextLoadView.setVisibility(View.GONE);
                    mNetOffLayout.setVisibility(View.GONE);
                    sv.setVisibility(View.VISIBLE);
                } else {
                    mTextLoadView.setVisibility(View.GONE);
                    mNetOffLayout.setVisibility(View.VISIBLE);
                    sv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<SpecialReponse> call, Throwable t) {
                // A network or parsing failure produces the same overlay as a bad answer, so the
                // user can retry either way.
                mTextLoadView.setVisibility(View.GONE);
                mNetOffLayout.setVisibility(View.VISIBLE);
                sv.setVisibility(View.GONE);
            }
        });
    }

    private void getLocalData() {
        Call<SpecialReponse> call =  RetrofitBuild.getHttpApi().localProducts(2,1);
        call.enqueue(new Callback<SpecialReponse>() {
            @Override
            public void onResponse(Call<SpecialReponse> call, Response<SpecialReponse> responseBody) {
                // A missing list or a failed call leaves the previous entries on screen and never
                // shows the overlay.
                if(responseBody !=null && responseBody.body()!=null
                        &&responseBody.body().getList()!=null){
                    localList.clear();
                    for (Special special : responseBody.body().getList()){
                        if(localList.size()<4){
                            localList.add(special);
                        }
                    }
                    specialAlravikLocalListAdapter.updateListView(localList);
                }
            }

            @Override
            public void onFailure(Call<SpecialReponse> call, Throwable t) {
            }
        });
    }

    private void freefarmList() {
        Call<FamousFarmResponse> call =  RetrofitBuild.getHttpApi().freefarmList(1);
        call.enqueue(new Callback<FamousFarmResponse>() {
            @Override
            public void onResponse(Call<FamousFarmResponse> call, Response<FamousFarmResponse> responseBody) {
                if(responseBody !=null && responseBody.body()!=null
                        &&responseBody.body().getList()!=null){
                    // Same four-entry cap as the travel list. If the farm request fails, whatever
                    // was loaded before remains.
                    famousFarmList.clear();
                    for (FamousFarm famousFarm : responseBody.body().getList()){
                        if(famousFarmList.size()<4){
                            famousFarmList.add(famousFarm);
                        }
                    }

                    // The farm list is redrawn with notifyDataSetChanged, relying on the adapter
                    // reading the list instance it was built with.
                    famousFarmListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<FamousFarmResponse> call, Throwable t) {
            }
        });
    }

    private void queryWeather(){
        // Uses the stored city, or the default string resource when none is stored. If the name
        // ends with 市, that last character is removed, so a name of n characters is sent as n-1.
        String city = PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city));
        if (city.endsWith("市")) {
            city = city.substring(0, city.length() - 1);
        }
        // Sends the app key, the city name and a fixed region string to the news/query API.
        Call<WeatherResponse> call =  RetrofitBuild.getNewsApiQuery().queryWeather("YOUR_APP_KEY",city,"贵州");
        call.enqueue(new Callback<WeatherResponse>() {
            @Override
            public void onResponse(Call<WeatherResponse> call, Response<WeatherResponse> responseBody) {
                if(responseBody !=null && responseBody.body()!=null
                        &&responseBody.body().getResult()!=null
                        &&!responseBody.body().getResult().isEmpty()){
                    // Only the first result entry is shown. The weather text sets both the label
                    // and the icon chosen by DefenceUtil. A null or empty result leaves the strip
                    // as it was.
                    tvTemperature.setText(responseBody.body().getResult().get(0).getTemperature());
                    tvWeather.setText(responseBody.body().getResult().get(0).getWeather());
                    DefenceUtil.setWeatherImg(ivWeather,responseBody.body().getResult().get(0).getWeather());
                }
            }

            @Override
            public void onFailure(Call<WeatherResponse> call, Throwable t) {
            }
        });
    }

    private void loadData(int page) {
        HttpApi httpApi = RetrofitBuild.getBJNewsApi();
        // Only the page argument varies; the other arguments are fixed.
        Call<BJNewsResponse> call = httpApi.getBJNews("11190", 4, 0, "2107", page, 10,0);

        call.enqueue(new Callback<BJNewsResponse>() {
            @Override
            public void onResponse(Call<BJNewsResponse> call, Response<BJNewsResponse> responseBody) {
                if (responseBody != null && responseBody.body() != null
                        && responseBody.body().getTopArticle() != null) {
                    // Top articles replace the contents of mBanners, and setupBaners rebuilds every
                    // slide from the whole list.
                    mBanners.clear();
                    mBanners.addAll(responseBody.body().getTopArticle());
                    setupBaners(mSliderLayout);
                }
            }

            @Override
            public void onFailure(Call<BJNewsResponse> call, Throwable t) {
            }
        });

    }

    private void setupBaners(SliderLayout sliderLayout) {
        // Old slides are removed first, so repeated loads rebuild the carousel instead of
        // appending duplicates.
        sliderLayout.removeAllSliders();
        for (final ArticleInfo banner : mBanners) {
            SliderTextView textSliderView = new SliderTextView(getActivity());
            textSliderView
                    .description(banner.getTitle())
                    .image(RetrofitBuild.ALRAVIK_PIC_URL + banner.getImgSrc())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // Any exception while building or starting the intent is printed, and
                            // the tap then does nothing.
                            try {
                                // Image types 2 and 3 open WebViewOldActivity with only the url.
                                // Any other type opens OuterWebActivity with url, title and
                                // ifcomment=false, passed as a Bundle.
                                if (banner.getImageType() == 3 || banner.getImageType() == 2) {
                                    Intent intent = new Intent(getActivity(), WebViewOldActivity.class);
                                    intent.putExtra("url", banner.getUrl());
                                    startActivity(intent);
                                }else{
                                    Intent intent = new Intent(getActivity(), OuterWebActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", banner.getUrl());
                                    bundle.putString("title", banner.getTitle());
                                    bundle.putBoolean("ifcomment", false);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // Each slide gets its own empty Bundle.
            textSliderView.bundle(new Bundle());
            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        sliderLayout.setCustomAnimation(new CustomDescriptionAnimation());
        // A single banner stays still. Any other count, including zero, starts cycling: the first
        // switch after 3000 ms, then every 3000 ms, with the library's auto-recover turned off.
        if (mBanners.size() == 1) {
            sliderLayout.stopAutoCycle();
        } else {
            sliderLayout.startAutoCycle(3000, 3000, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static hook so later refresh requests cannot reach this destroyed fragment's
        // views and adapters.
        onRefreshListener = null;
    }
}
