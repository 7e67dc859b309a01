/*
 * Shows the details of one service item, chosen by the "serviceid" intent extra, as a list of
 * labelled text rows. onCreate reads the extras and calls initViews, which wires the views and
 * shows a loading animation while the list is hidden. It then calls getWebServiceData, which sends
 * a SOAP request through SoapService. The response's result field carries JSON, which the shared
 * gson parses into a ServiceGuideRoot; its return value goes into serviceGuide, and loadData turns
 * it into twelve title/subtitle maps for the inner ServiceGuideAdapter. The "declare" extra
 * decides whether a bottom bar is shown, whose button opens ServiceLoginActivity.
 */
package com.fenvero.acrophone.ui.oa;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.ServiceGuide;
import com.fenvero.acrophone.http.response.ServiceGuideRoot;
import com.fenvero.acrophone.soap.SoapService;
import com.fenvero.acrophone.soap.request.RequestData;
import com.fenvero.acrophone.soap.request.RequestServiceGuideBody;
import com.fenvero.acrophone.soap.request.RequestServiceGuideEnvelope;
import com.fenvero.acrophone.soap.response.ResponseServiceGuideEnvelope;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceGuideActivity extends AppCompatActivity{

    private static final String TAG = "ServiceGuideActivity";
    /**
     * title and subTitle are the map keys written by loadData and read back by onBindViewHolder,
     * so both sides must use these same constants.
     */
    private static final String title = "title";
    private static final String subTitle = "subTitle";

    /**
     * Row data for the list, one map per row with the title and subTitle keys; loadData clears and
     * refills it, and the adapter keeps this same list reference.
     */
    private ArrayList<HashMap<String, String>> result = new ArrayList<>();

    private ImageButton ibtnBack;
    private TextView mTvTitle;

    private XRecyclerView mXRecyclerView;
    private ServiceGuideAdapter mAdapter;
    private ImageView mTitleMarkerView;

    private TextView mTextLoadView;

    private RelativeLayout bottomLayout;
    private TextView serviceTitle;
    private Button declareButton;

    private String serviceid;
    private String declare;

    /**
     * Created in getWebServiceData before the call is enqueued, so it is already set when
     * onResponse reuses it for parsing.
     */
    private Gson gson;
    /**
     * Set only in onResponse, just before loadData reads it.
     */
    private ServiceGuide serviceGuide;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_guide);

        serviceid = getIntent().getStringExtra("serviceid");
        declare = getIntent().getStringExtra("declare");

        // initViews must run before the request, because the callback and loadData use
        // mTextLoadView, mXRecyclerView, serviceTitle and mTitleMarkerView.
        initViews();

        getWebServiceData();

    }

    private void initViews(){
        Log.d(TAG, "initViews");

        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        // The cast below needs load_anim to be an animation drawable; the animation keeps running
        // until the view is hidden.
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();

        mXRecyclerView = (XRecyclerView)findViewById(R.id.rcv_serviceguide);
        // Pull-to-refresh and load-more are both off, so the listener below only logs.
        mXRecyclerView.setLoadingMoreEnabled(false);
        mXRecyclerView.setPullRefreshEnabled(false);

        mXRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "onRefresh");
            }

            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore");
            }
        });

        ibtnBack = (ImageButton)findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceGuideActivity.this.finish();
            }
        });

        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mTvTitle.setText("办事指南");

        bottomLayout = (RelativeLayout) findViewById(R.id.rlv_serviceguide_bottom);

        declareButton = (Button) findViewById(R.id.btn_serviceguide_declare);
        declareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the web page screen without passing any extras.
                Intent intent = new Intent(ServiceGuideActivity.this, ServiceLoginActivity.class);
                startActivity(intent);
            }
        });

        serviceTitle = (TextView) findViewById(R.id.tv_serviceguide_title);

        // Only the exact value "1" shows the bottom bar; null or any other value removes it with
        // GONE, so it takes no space.
        if (declare != null && declare.equals("1")){
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        // Starts in the loading state; every way the request can end reverses these two
        // visibilities.
        mTextLoadView.setVisibility(View.VISIBLE);
        mXRecyclerView.setVisibility(View.GONE);
        mTitleMarkerView = (ImageView)findViewById(R.id.iv_title_marker);
    }

    /**
     * Builds the request in nested layers: a JSON map goes into RequestData, which goes into the
     * body, which goes into the envelope. For example, serviceid "42" gives the param string
     * {"PERMID":"42"}.
     */
    private void getWebServiceData(){
        RequestData requestModel = new RequestData();
        HashMap<String, String> map = new HashMap<>();
        map.put("PERMID",serviceid);
        gson = new Gson();
        String jsonstr = gson.toJson(map);
        Log.d("jsonstr",  "getWebServiceData: " + jsonstr);
        requestModel.setParam(jsonstr);

        requestModel.setPermAttribute("http://service.rest2.cms.jeecms.com/");

        RequestServiceGuideBody requestBody = new RequestServiceGuideBody();
        requestBody.setParamdata(requestModel);

        RequestServiceGuideEnvelope requestEnvelop = new RequestServiceGuideEnvelope();
        requestEnvelop.setBody(requestBody);

        Call<ResponseServiceGuideEnvelope> call = SoapService.getSoapApi().getPermissionByPermid(requestEnvelop);

        // enqueue runs the call asynchronously; Retrofit on Android delivers these callbacks on
        // the main thread, so they may touch views directly.
        call.enqueue(new Callback<ResponseServiceGuideEnvelope>() {
            @Override
            public void onResponse(Call<ResponseServiceGuideEnvelope> call, Response<ResponseServiceGuideEnvelope> response) {
                ResponseServiceGuideEnvelope envelope = response.body();
                String resultStr = null;
                // The body can be null, for example on a non-success HTTP status; in that case
                // resultStr stays null.
                if (envelope != null && envelope.getBody() != null
                        && envelope.getBody().getResponseModel() != null) {
                    resultStr = envelope.getBody().getResponseModel().getPermResult();
                }
                ServiceGuideRoot status = null;
                try {
                    // Gson returns null for a null string, and malformed JSON throws
                    // JsonSyntaxException, which is caught below. Either way status stays null and
                    // the fallback branch runs.
                    status = gson.fromJson(resultStr, ServiceGuideRoot.class);
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, "onResponse: unparsable result", e);
                }
                // Without data, the screen leaves the loading state and shows the list with no
                // adapter, so it is empty; the bottom bar is left as it is.
                if (status == null || status.getReturnValue() == null) {
                    mTextLoadView.setVisibility(View.GONE);
                    mXRecyclerView.setVisibility(View.VISIBLE);
                    return;
                }
                serviceGuide = status.getReturnValue();
                loadData();
            }

            @Override
            public void onFailure(Call<ResponseServiceGuideEnvelope> call, Throwable t) {
                // A network or conversion failure ends the same way as missing data: the loader is
                // hidden and an empty list is shown.
                mTextLoadView.setVisibility(View.GONE);
                mXRecyclerView.setVisibility(View.VISIBLE);
                Log.e("onFailure: ", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Rebuilds result from serviceGuide in a fixed order of twelve rows, then shows the list.
     * result is initialised at declaration, so the clear always runs.
     */
    private void loadData(){
        if (result != null) {
            result.clear();
        }

        String guideTitle = serviceGuide.getSXZXNAME();
        serviceTitle.setText(guideTitle);

        // Names longer than 20 characters hide the marker; a 25-character name gives GONE and a
        // 12-character one gives VISIBLE. An empty or null name leaves the marker as the layout
        // set it.
        if (!TextUtils.isEmpty(guideTitle)) {
             if (guideTitle.length() > 20) {
                 mTitleMarkerView.setVisibility(View.GONE);
             } else {
                 mTitleMarkerView.setVisibility(View.VISIBLE);
             }
        }

        HashMap<String, String> departMap = new HashMap<>();
        departMap.put(title,"审批部门");
        // Every value passes through StringNoNull, so a missing field shows as an empty subtitle.
        departMap.put(subTitle,StringNoNull(serviceGuide.getSPSLJGMC()));
        result.add(departMap);

        HashMap<String, String> lawProduceMap = new HashMap<>();
        lawProduceMap.put(title,"设定依据");
        lawProduceMap.put(subTitle,StringNoNull(serviceGuide.getLAWPRODUCE()));
        result.add(lawProduceMap);

        HashMap<String, String> sptjMap = new HashMap<>();
        sptjMap.put(title,"办理条件");
        sptjMap.put(subTitle,StringNoNull(serviceGuide.getSPTJ()));
        result.add(sptjMap);

        HashMap<String, String> sqclMap = new HashMap<>();
        sqclMap.put(title,"申请材料");
        sqclMap.put(subTitle,StringNoNull(serviceGuide.getSQCL()));
        result.add(sqclMap);

        HashMap<String, String> timeLimitMap = new HashMap<>();
        timeLimitMap.put(title,"办理时限");
        // The time-limit rows append a fixed unit suffix after the value. LIMITTIME "5" becomes
        // "5" plus the suffix, and a missing value shows the suffix alone.
        String timeLimitStr = StringNoNull(serviceGuide.getLIMITTIME()) + "个工作日";
        timeLimitMap.put(subTitle,timeLimitStr);
        result.add(timeLimitMap);

        HashMap<String, String> limitDayMap = new HashMap<>();
        limitDayMap.put(title,"承诺时限");
        String limitDayStr = StringNoNull(serviceGuide.getLIMITDAYS()) + "个工作日";
        limitDayMap.put(subTitle,limitDayStr);
        result.add(limitDayMap);

        HashMap<String, String> windowsMap = new HashMap<>();
        windowsMap.put(title,"办理窗口");
        windowsMap.put(subTitle,StringNoNull(serviceGuide.getWINDOWSVAL()));
        result.add(windowsMap);

        HashMap<String, String> timeMap = new HashMap<>();
        timeMap.put(title,"办理时间");
        timeMap.put(subTitle,StringNoNull(serviceGuide.getBLSJDETAILS()));
        result.add(timeMap);

        HashMap<String, String> chargeMap = new HashMap<>();
        chargeMap.put(title,"是否收费");
        chargeMap.put(subTitle,StringNoNull(serviceGuide.getCHARGE()));
        result.add(chargeMap);

        HashMap<String, String> zixunMap = new HashMap<>();
        zixunMap.put(title,"咨询");
        zixunMap.put(subTitle,StringNoNull(serviceGuide.getZXYTXFX()));
        result.add(zixunMap);

        HashMap<String, String> tousuMap = new HashMap<>();
        tousuMap.put(title,"投诉");
        tousuMap.put(subTitle,StringNoNull(serviceGuide.getTXFX()));
        result.add(tousuMap);

        HashMap<String, String> fuyiMap = new HashMap<>();
        fuyiMap.put(title,"行政复议行政诉讼");
        fuyiMap.put(subTitle,StringNoNull(serviceGuide.getXZSSJXZFYFX()));
        result.add(fuyiMap);

        mTextLoadView.setVisibility(View.GONE);
        mXRecyclerView.setVisibility(View.VISIBLE);

        // A new adapter is made on each call, but it wraps the same result list.
        mAdapter = new ServiceGuideAdapter(this, result);
        mXRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Returns "" when src is null or is exactly the text "null"; the match is case-sensitive, so
     * "NULL" is returned unchanged. Any other value comes back as it is.
     */
    private String StringNoNull(String src) {
        String result = "";
        if (src == null || src.equals("null"))
            return result;
        else
            return src;
    }

    /**
     * Binds each map in myList to one row, showing the title and subTitle values in two text
     * views.
     */
    class ServiceGuideAdapter extends RecyclerView.Adapter<ServiceGuideAdapter.MyViewHolder>{

        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private List<HashMap<String, String>> myList;

        public ServiceGuideAdapter(Context context, List<HashMap<String, String>> list){
            mContext = context;
            myList = list;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent for layout params but attachToRoot false, because
            // RecyclerView attaches the row itself.
            View view = mLayoutInflater.inflate(R.layout.item_service_guide, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // A missing key gives null from the map, and that null, like an empty value, is
            // normalised to "" before display.
            HashMap<String,String> temp = myList.get(position);
            String title = temp.get(ServiceGuideActivity.title);
            if (title == null || title.length() == 0) {
                title = "";
            }

            String subTitle = temp.get(ServiceGuideActivity.subTitle);
            if (subTitle == null || subTitle.length() == 0) {
                subTitle = "";
            }

            holder.mTitle.setText(title);
            holder.mSubTitle.setText(subTitle);

            // The listener is set again on each bind and only logs the position the row had when
            // it was bound.
            holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClickItem: " + position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // This is 12 after loadData, and 0 before it.
            return myList.size();
        }

        /**
         * Holds the three views of one row, looked up once when the row is inflated.
         */
        class MyViewHolder extends RecyclerView.ViewHolder{
            public TextView mTitle;
            public TextView mSubTitle;
            public LinearLayout mItemLayout;

            public MyViewHolder(View view){
                super(view);
                mTitle = (TextView)view.findViewById(R.id.tv_item_serviceguide_title);
                mSubTitle = (TextView)view.findViewById(R.id.tv_item_serviceguide_subTitle);
                mItemLayout = (LinearLayout)view.findViewById(R.id.ll_item_serviceguide);
            }
        }
    }

}
