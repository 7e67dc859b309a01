/*
 * Shows a news screen whose title and tab set depend on the city string saved in preferences.
 * initViews wires the back and search buttons, then matches the city against three place names to
 * pick the title and a tab-name array. It builds the fragments, orders them into a list, and hands
 * that list to NewsFragmentAdapter for the ViewPager, with the TabLayout following the pager. The
 * chosen array must hold at least three names, and five for the 毕节 branch.
 */
package com.fenvero.acrophone.ui.defence;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alravik.BJFragment;
import com.alravik.SJFragment;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class RFDTActivity extends AppCompatActivity {
    private static final String TAG = "RFDTActivity";
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private NewsFragmentAdapter mAdapter;
    /**
     * Pages in display order; the adapter keeps this same list, so changing it after setAdapter
     * would also change what the pager reads.
     */
    private List<BaseFragment> mList;
    private String[] mTabNames;
    private ImageButton ibtnBack;
    private ImageButton ibtn_search;
    private TextView mTvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_rfdt);
        initViews();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        ibtnBack = (ImageButton) findViewById(R.id.btn_title_back);
        ibtnBack.setVisibility(View.VISIBLE);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        // Only a 毕节 match gets its own fixed title; every other city, including the default, uses
        // the rf_rfdt string.
        if(PreferenceUtils.getStringValue("city",getResources().getString(R.string.default_city)).contains("毕节")){
            mTvTitle.setText("毕节头条");
        }else{
            mTvTitle.setText(getResources().getString(R.string.rf_rfdt));
        }

        ibtn_search = (ImageButton) findViewById(R.id.ibtn_search);
        ibtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RFDTActivity.this, SearchActivity.class));
            }
        });

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.vp_body);
        // Keeps up to two pages on each side of the current one alive, so with three tabs none are
        // released; with five tabs the far pages can be destroyed and rebuilt by the state
        // adapter.
        mViewPager.setOffscreenPageLimit(2);

        // Cities are matched by substring in the order 遵义, 毕节, 铜仁, so a value containing more than
        // one name takes the first match; anything else falls back to the generic news_tab array.
        String city = PreferenceUtils.getStringValue("city", getResources().getString(R.string.default_city));
        if (city.contains("遵义")) {
            mTabNames = getResources().getStringArray(R.array.news_tab_zunyi);
        } else if (city.contains("毕节")) {
            mTabNames = getResources().getStringArray(R.array.news_tab_alravik);
        } else if (city.contains("铜仁")) {
            mTabNames = getResources().getStringArray(R.array.news_tab_gardelio);
        } else {
            mTabNames = getResources().getStringArray(R.array.news_tab);
        }

        // The first three names become fragments before the branch below, so every array read here
        // needs at least three entries; the branch only decides their order.
        NewsFragmentOne oneFragment = NewsFragmentOne.newInstance(mTabNames[0]);
        NewsFragmentTwo twoFragment = NewsFragmentTwo.newInstance(mTabNames[1]);
        NewsFragmentThree threeFragment = NewsFragmentThree.newInstance(mTabNames[2]);
        mList = new ArrayList<>();
        // For all three named cities the second fragment is shown first, e.g. the 遵义 list is two,
        // one, three, while the default keeps one, two, three.
        if (city.contains("遵义")) {
            mTabNames = getResources().getStringArray(R.array.news_tab_zunyi);
            mList.add(twoFragment);
            mList.add(oneFragment);
            mList.add(threeFragment);
        } else if (city.contains("毕节")) {
            // Indexes 3 and 4 come from news_tab_alravik, loaded above, so that array must hold at
            // least five names; this branch yields five pages instead of three.
            BJFragment bjFragment = BJFragment.newInstance(mTabNames[3]);
            SJFragment sjFragment = SJFragment.newInstance(mTabNames[4]);
            mTabNames = getResources().getStringArray(R.array.news_tab_alravik);
            mList.add(twoFragment);
            mList.add(oneFragment);
            mList.add(threeFragment);
            mList.add(bjFragment);
            mList.add(sjFragment);
        } else if (city.contains("铜仁")) {
            mTabNames = getResources().getStringArray(R.array.news_tab_gardelio);
            mList.add(twoFragment);
            mList.add(oneFragment);
            mList.add(threeFragment);
        } else {
            mTabNames = getResources().getStringArray(R.array.news_tab);
            mList.add(oneFragment);
            mList.add(twoFragment);
            mList.add(threeFragment);
        }
        mAdapter = new NewsFragmentAdapter(getSupportFragmentManager(), mList);
        mViewPager.setAdapter(mAdapter);
        // Called after setAdapter so the tabs are built from the adapter's page titles; MODE_FIXED
        // spreads them across the full width instead of scrolling.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Serves the prebuilt fragments by position rather than creating new ones, so getItem returns
     * the same instance each time a page is rebuilt.
     */
    public class NewsFragmentAdapter extends FragmentStatePagerAdapter {

        private List<BaseFragment> mTabs;

        public NewsFragmentAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments) {
            super(fragmentManager);
            mTabs = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mTabs.get(position);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label is read from each fragment's arguments under the key args, not from
            // mTabNames.
            return mTabs.get(position).getArguments().getString("args");
        }
    }
}
