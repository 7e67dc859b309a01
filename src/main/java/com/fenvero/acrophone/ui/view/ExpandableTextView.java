/*
 * Folds a text child to foldLines lines and shows a toggle row (a label plus an arrow icon) that
 * is taken from the inflated children. onFinishInflate grabs the children once. Each onMeasure
 * then recounts the text's lines, hides the toggle row when the text fits, reapplies the line
 * limit from isOpen, and reattaches the click listener that flips isOpen and swaps the label and
 * icon.
 */
package com.fenvero.acrophone.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.acrophone.R;

public class ExpandableTextView extends LinearLayout{

    private TextView mTextView, tv;
    private ImageView mOpenBtn;
    private int lineCounts;
    private LinearLayout ll;

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private boolean isOpen = false;

    private int foldLines = 8;

    /**
     * Needs the children from onFinishInflate. It runs on every measure pass, so the row's click
     * listener is replaced each time.
     */
    private void initView(){
        lineCounts = mTextView.getLineCount();

        // With foldLines at 8, a 5-line text hides the toggle row and a 12-line text shows it.
        if(lineCounts <= foldLines){
            ll.setVisibility(GONE);
        }else{
            ll.setVisibility(VISIBLE);
        }

        if(isOpen){
            mTextView.setMaxLines(Integer.MAX_VALUE);
        }else{
            mTextView.setMaxLines(foldLines);
        }

        ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOpen){
                    mTextView.setMaxLines(Integer.MAX_VALUE);
                    mOpenBtn.setImageResource(R.drawable.ic_arrow_blue_down);
                    tv.setText("查看全部");
                    isOpen = false;
                }else{
                    mTextView.setMaxLines(foldLines);
                    mOpenBtn.setImageResource(R.drawable.ic_arrow_blue_up);
                    tv.setText("收起");
                    isOpen = true;
                }
            }
        });
    }

    /**
     * 计算最终高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("zyr", "onMeasure");
        initView();
    }

    /**
     * 获取子控件
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d("zyr", "onFinishInflate");
        // The first child must be a TextView, and the second a LinearLayout holding a TextView and
        // then an ImageView, or the casts fail.
        if(mTextView == null || tv == null){
            mTextView = (TextView) getChildAt(0);
            ll = (LinearLayout) getChildAt(1);
            tv = (TextView) ll.getChildAt(0);
            mOpenBtn = (ImageView) ll.getChildAt(1);
            tv.setText("查看全部");
            mOpenBtn.setImageResource(R.drawable.ic_arrow_blue_down);
        }
    }

    public void setText(String content){
        mTextView.setText(content);
    }
}
