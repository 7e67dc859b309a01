/*
 * Shows a full-screen swipeable pager of images from a list of strings passed in the intent under
 * "piclist", opening at the index in "count". When "local" is false, an empty entry shows a gray
 * placeholder drawable and other entries are loaded as URLs. When "local" is true, each entry is
 * read as a file path. Every page skips Glide's memory and disk caches. Tapping any image finishes
 * the activity.
 */
package com.fenvero.acrophone.ui.defence;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.yixia.camera.util.Log;

import java.io.File;
import java.util.ArrayList;

public class ImageActivity extends Activity {
    private ViewPager viewPager;
    private ArrayList<String> list;
    /**
     * Starts at the index passed under "count" and follows the page the user selects.
     */
    private int currentPage = 0;
    private boolean isLoacal = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_pic);
        viewPager = (ViewPager) findViewById(R.id.viewpager1);
        // The extra must hold a non-null list, because getCount calls list.size() directly.
        list = (ArrayList<String>) getIntent().getSerializableExtra("piclist");
        currentPage = getIntent().getIntExtra("count", 0);
        isLoacal = getIntent().getBooleanExtra("local", false);
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page's key object is the ImageView returned by instantiateItem, so identity
                // comparison is enough.
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the ImageView that instantiateItem added, so the pager keeps only the
                // pages it holds alive.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView im = new ImageView(ImageActivity.this);
                if (!isLoacal) {
                    // Null and empty entries both get the gray drawable rather than a failed
                    // network load.
                    if (TextUtils.isEmpty(list.get(position))) {
                        Glide.with(ImageActivity.this)
                                .load(R.drawable.shape_gray)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(im);
                    } else {
                        // Strings starting with "http:" or "https:" are loaded as full URLs.
                        // Anything else is appended to RetrofitBuild.BASE_URL.
                        if (list.get(position).startsWith("http:") || list.get(position).startsWith("https:")) {
                            Glide.with(ImageActivity.this)
                                    .load(list.get(position))
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(im);
                        } else {
                            Glide.with(ImageActivity.this)
                                    .load(RetrofitBuild.BASE_URL + list.get(position))
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(im);
                        }
                    }
                } else {
                    // Logs each local path before it is wrapped in a File and loaded.
                    Log.i("lll", "===" + list.get(position));
                    Glide.with(ImageActivity.this)
                            .load(new File(list.get(position)))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(im);
                }

                // The pager expects instantiateItem to attach the page to the container itself
                // before it returns the key object.
                container.addView(im);
                im.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageActivity.this.finish();
                    }
                });
                return im;
            }
        };
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the pager has pages to position on; for example, count=2
        // opens on the third image.
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                currentPage = index;
            }
        });
    }

}
