/*
 * Shows the images from the "piclist" extra full screen in a ViewPager, starting at the index
 * given by "count". Each page is a new QualityPhoto loaded with setPhoto(url, false). Its btn
 * reloads the same URL with the flag set to true, and tapping the photo closes the activity.
 * onPageSelected records the current page in currentPage.
 */
package com.fenvero.acrophone.ui.defence;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.view.QualityPhoto;

import java.util.ArrayList;

public class QualityImageActivity extends Activity {
    private ViewPager viewPager;
    private ArrayList<String> list;
    private int currentPage=0;
    private boolean isLoacal = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_pic);
        viewPager = (ViewPager) findViewById(R.id.viewpager1);
        // The caller must supply "piclist"; getCount reads list.size() with no null check.
        list = (ArrayList <String>) getIntent().getSerializableExtra("piclist");
        currentPage = getIntent().getIntExtra("count",0);
        isLoacal = getIntent().getBooleanExtra("local",false);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page's key object is its view itself, as returned by instantiateItem.
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Pages are removed when they leave the pager's range and are built again from
                // scratch if the user comes back to them.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container,
                                          final int position) {
                // final so the click listener below can reach this page's own photo view.
                final QualityPhoto qualityPhoto = new QualityPhoto(QualityImageActivity.this);
                qualityPhoto.setPhoto(list.get(position), false);
                qualityPhoto.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qualityPhoto.setPhoto(list.get(position),true);
                    }
                });
                container.addView(qualityPhoto);
                qualityPhoto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        QualityImageActivity.this.finish();
                    }
                });
                return qualityPhoto;
            }

        };
        viewPager.setAdapter(pagerAdapter);
        // Set after setAdapter so the starting index refers to pages that already exist.
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
