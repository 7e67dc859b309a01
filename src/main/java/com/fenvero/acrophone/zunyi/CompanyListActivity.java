/*
 * Shows a paged, pull-to-refresh list of companies for the type given in the intent extra type
 * (default 1), and opens a detail screen when a row is tapped. Pages come from the HTTP API
 * through an asynchronous Retrofit call. Each reply appends its features to the list shared with
 * CompanyAdapter, and a reply handled while page is 1 clears that list first. onRefresh resets to
 * page 1, and onLoadMore asks for the next page until the list holds total items. The loading
 * animation is hidden and the list shown once any reply or failure arrives.
 */
package com.fenvero.acrophone.zunyi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.HttpApi;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.Company;
import com.fenvero.acrophone.http.response.CompanyResponse;
import com.fenvero.acrophone.ui.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CompanyListActivity extends AppCompatActivity implements XListView.IXListViewListener {
	private TextView mTvTitle;
	private ImageButton ibtnBack;
	private TextView mTextLoadView;
	private XListView lv;
	private CompanyAdapter adapter;
	private List<Company> list = new ArrayList<>();
	/**
	 * Page last requested; starts at 1 and is read by the callback to decide whether a reply
	 * replaces or extends the list.
	 */
	private int page =1;
	/**
	 * Item count reported by the last successful reply; it is 0 until then, so onLoadMore before
	 * any reply marks the list as finished.
	 */
	private int total;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_list);
		initView();
	}

	private void initView() {
		ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
		ibtnBack.setVisibility(View.VISIBLE);
		ibtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CompanyListActivity.this.finish();
			}
		});
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("相关企业");
		mTextLoadView = (TextView) findViewById(R.id.pb_load_change);
		mTextLoadView.setBackgroundResource(R.drawable.load_anim);
		AnimationDrawable animationDrawable = (AnimationDrawable) mTextLoadView.getBackground();
		animationDrawable.start();
		mTextLoadView.setVisibility(View.VISIBLE);

		lv = (XListView) findViewById(R.id.lv_listview);
		lv.setPullRefreshEnable(true);
		lv.setPullLoadEnable(true);
		lv.setAutoLoadEnable(true);
		lv.setXListViewListener(this);
		adapter = new CompanyAdapter(this, list);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(CompanyListActivity.this, CompanyInfoActivity.class);
				// The clicked position is one ahead of the list index, so position 1 opens list
				// element 0; the company goes as a Serializable extra along with the same type.
				i.putExtra("companyinfo",(Serializable) list.get(position-1));
				i.putExtra("type",getIntent().getIntExtra("type", 1));
				startActivity(i);
			}
		});
		queryCompanyList(getIntent().getIntExtra("type", 1),page);
	}

	private void queryCompanyList(int type,int page) {
		HttpApi httpApi = RetrofitBuild.getHttpApi();
		Call<CompanyResponse> call = httpApi.queryCompanyList(type,page);
		call.enqueue(new retrofit2.Callback<CompanyResponse>() {
			@Override
			public void onResponse(Call<CompanyResponse> call, Response<CompanyResponse> responseBody) {
				// Reads the activity's page field when the reply arrives, not the page parameter
				// of this request.
				if (CompanyListActivity.this.page == 1) {
					list.clear();
				}
				if(responseBody!=null&&responseBody.body() != null){
					total = responseBody.body().getTotal();
					list.addAll(responseBody.body().getFeatures());
					adapter.updateListView(list);
					mTextLoadView.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
				mTextLoadView.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				lv.stopRefresh();
				lv.stopLoadMore(0);
			}

			@Override
			public void onFailure(Call<CompanyResponse> call, Throwable t) {
				mTextLoadView.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				lv.stopRefresh();
				lv.stopLoadMore(0);
			}
		});
	}

	@Override
	public void onRefresh() {
		list.clear();
		adapter.updateListView(list);
		page = 1;
		queryCompanyList(getIntent().getIntExtra("type", 1),1);
	}

	@Override
	public void onLoadMore() {
		// Example: with total 25 and 10 loaded, page becomes 2 and is requested; once 25 are
		// loaded, the list is marked finished instead of requesting again.
		if(list.size()<total){
			page++;
			queryCompanyList(getIntent().getIntExtra("type", 1),page);
		} else {
			lv.stopLoadMore(XListView.LOAD_OVER);
		}
	}

}
