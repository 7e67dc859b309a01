/*
 * Shows a list of approval service items fetched from a SOAP web service. onCreate sets up the
 * views, then getWebServiceData builds request parameters that depend on the saved "city"
 * preference. It serializes them to a JSON string with Gson, wraps that in a RequestEnvelope and
 * sends it asynchronously with Retrofit. The callback hides the loading animation, parses the JSON
 * result into ServiceMatter items and hands them to ApproveOnlineAdapter. Tapping a row opens
 * ServiceGuideActivity with that item's ID and SFYDSB flag.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.ServiceMatter;
import com.fenvero.acrophone.http.response.ServiceMatterRoot;
import com.fenvero.acrophone.soap.SoapService;
import com.fenvero.acrophone.soap.request.RequestBody;
import com.fenvero.acrophone.soap.request.RequestData;
import com.fenvero.acrophone.soap.request.RequestEnvelope;
import com.fenvero.acrophone.soap.response.ResponseEnvelope;
import com.fenvero.acrophone.util.PreferenceUtils;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ApproveOnlineActivity extends AppCompatActivity {
    private static final String TAG = "ApproveOnlineActivity";

    private ImageButton ibtnBack;
    private TextView mTvTitle;
    private TextView mTextLoadView;
    private XRecyclerView mXRecyclerView;
    private ApproveOnlineAdapter mAdapter;
    /**
     * Starts empty and is replaced by the parsed list when a response with a body arrives.
     */
    private ArrayList<ServiceMatter> result=new ArrayList<>();
    /**
     * Created in getWebServiceData before the call is enqueued, then reused by the callback to
     * parse the response.
     */
    private Gson gson;
    private String mSourceType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_online);

        // The views must be found first, because getWebServiceData toggles the loading view and
        // the list.
        initViews();
        getWebServiceData();
    }
    private void initViews() {
        Log.d(TAG, "initViews");

        mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
        mTextLoadView.setBackgroundResource(R.drawable.load_anim);
        // The background is cast to AnimationDrawable, so load_anim must be an animation-list for
        // the cast to hold.
        AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
        animationDrawable.start();

        mXRecyclerView = (XRecyclerView) findViewById(R.id.rcv_approveonline);
        // Pull-to-refresh and load-more are both off, so the list shows one fetched page; the
        // listener below only logs.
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
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("在线审批");


    }
    private void getWebServiceData() {
        // The loading view is shown and the list hidden until the callback swaps them back.
        mTextLoadView.setVisibility(View.VISIBLE);
        mXRecyclerView.setVisibility(View.GONE);

        RequestData requestModel = new RequestData();
        //数据内容
        HashMap<String, String> map = new HashMap<>();
        // The saved city is matched by substring against three names. Each match sets the same
        // AREAID, PAGENO, PAGESIZE and SFYDSB with a different DEPTID. Any other city, including
        // the empty default, gets no AREAID and its own DEPTID.
        if (PreferenceUtils.getStringValue("city", "").contains("毕节")) {
            map.put("AREAID", "520000");
            map.put("DEPTID", "009650675");
            map.put("PAGENO", "1");
            // PAGENO 1 with PAGESIZE 100 asks for only the first hundred items, and no later page
            // is ever requested.
            map.put("PAGESIZE", "100");
            map.put("SFYDSB", "0");
        } else if (PreferenceUtils.getStringValue("city", "").contains("遵义")) {
            map.put("AREAID", "520000");
            map.put("DEPTID", "00950001X");
            map.put("PAGENO", "1");
            map.put("PAGESIZE", "100");
            map.put("SFYDSB", "0");
        } else if (PreferenceUtils.getStringValue("city", "").contains("铜仁")) {
            map.put("AREAID", "520000");
            map.put("DEPTID", "009550789");
            map.put("PAGENO", "1");
            map.put("PAGESIZE", "100");
            map.put("SFYDSB", "0");
        } else {
            map.put("SFYDSB", "0");
            map.put("PAGENO", "1");
            map.put("PAGESIZE", "100");
            map.put("DEPTID", "7888553956647849388");
        }
        gson = new Gson();
        // Keys appear in HashMap iteration order, not the order they were put.
        String jsonStr = gson.toJson(map);
        Log.d("jsonstr", "getWebServiceData: " + jsonStr);
        requestModel.setParam(jsonStr);//必填,不能为空,字符串或文本格式
        requestModel.setPermAttribute("http://service.rest2.cms.jeecms.com/");
        RequestBody requestBody = new RequestBody();
        requestBody.setParamdata(requestModel);

        RequestEnvelope requestEnvelop = new RequestEnvelope();
        requestEnvelop.setBody(requestBody);

        // enqueue runs the call off the main thread, and Retrofit on Android delivers callbacks on
        // the main thread, so the views can be touched directly.
        Call<ResponseEnvelope> call = SoapService.getSoapApi().getPermlistByDeptid(requestEnvelop);
        call.enqueue(new retrofit2.Callback<ResponseEnvelope>() {
            @Override
            public void onResponse(Call<ResponseEnvelope> call, Response<ResponseEnvelope> response) {
                // Without a body, the list keeps its previous data and no adapter is set, but the
                // loading view is still swapped out.
                if (response.body()!=null) {

                    // The service's result is a JSON string inside the SOAP response; it is parsed
                    // into ServiceMatterRoot, and its return value becomes the list.
                    String resultStr = response.body().getBody().getResponseModel().getPermResult();

                        ServiceMatterRoot status = gson.fromJson(resultStr, ServiceMatterRoot.class);
                        result = status.getReturnValue();
                    mTextLoadView.setVisibility(View.GONE);
                    mXRecyclerView.setVisibility(View.VISIBLE);
                    // A new adapter is built over the parsed list for each response.
                    mAdapter= new ApproveOnlineAdapter(ApproveOnlineActivity.this,result);
                    mXRecyclerView.setAdapter(mAdapter);

                } else {
                    mTextLoadView.setVisibility(View.GONE);
                    mXRecyclerView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<ResponseEnvelope> call, Throwable t) {
                // On failure the loading view is hidden and the list is shown without an adapter;
                // the error message is only logged.
                mTextLoadView.setVisibility(View.GONE);
                mXRecyclerView.setVisibility(View.VISIBLE);
                Log.e("onFailure: ", String.valueOf(t.getMessage()));
            }
        });
    }
    /**
     * Binds ServiceMatter items to rows, showing the name and department, and shows the declare
     * label only when SFYDSB is "1".
     */
    class ApproveOnlineAdapter extends RecyclerView.Adapter<ApproveOnlineAdapter.MyViewHolder> {

        private LayoutInflater mLayoutInflater;
        private Context mContext;
        /**
         * Holds the list passed in rather than a copy; getItemCount reads its size each time.
         */
        private List<ServiceMatter> myList;



        public ApproveOnlineAdapter(Context context,List<ServiceMatter> list){
            mContext=context;
            myList=list;
            mLayoutInflater=LayoutInflater.from(context);
        }
        class MyViewHolder extends RecyclerView.ViewHolder{
            public TextView mNameText;
            public TextView mDepartText;
            public TextView mDeclareText;
            public RelativeLayout mItemLayout;

            public MyViewHolder(View view){
                super(view);
                mNameText = (TextView) view.findViewById(R.id.tv_item_approveonline_name);
                mDepartText = (TextView) view.findViewById(R.id.tv_item_approveonline_depart);
                mDeclareText = (TextView) view.findViewById(R.id.tv_approveonline_declare);
                mItemLayout = (RelativeLayout) view.findViewById(R.id.rlv_item_approveonline);
            }


        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=mLayoutInflater.inflate(R.layout.item_approve_online,parent,false);
            return new MyViewHolder(view);

        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.mNameText.setText(myList.get(position).getSXZXNAME());
            holder.mDepartText.setText(myList.get(position).getDEPTNAME());
            // The else branch is needed because recycled rows keep the visibility set by an
            // earlier item.
            if (myList.get(position).getSFYDSB().equals("1")){
                holder.mDeclareText.setVisibility(View.VISIBLE);
            }else{
                holder.mDeclareText.setVisibility(View.GONE);
            }
            // A new listener is set on every bind. The captured position picks the item whose ID
            // and SFYDSB go to ServiceGuideActivity as "serviceid" and "declare".
            holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClickItem: "+position);

                    Intent detailIntent=new Intent(ApproveOnlineActivity.this,ServiceGuideActivity.class);
                    detailIntent.putExtra("serviceid",myList.get(position).getID());
                    detailIntent.putExtra("declare",myList.get(position).getSFYDSB());
                    startActivity(detailIntent);

                }
            });

        }

        @Override
        public int getItemCount() {
            return myList.size();
        }

    }
}
