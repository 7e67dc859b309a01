/*
 * A clickable row that inflates a label and a sign icon, takes the label text from the view's
 * first styleable attribute, and pairs selected state with the icon's visibility.
 */
package com.fenvero.acrophone.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.acrophone.R;

public class ImageAndTextView extends LinearLayout {
    TextView mTypeTv;
    ImageView mSignIv;

    public ImageAndTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent and added afterwards at match-parent size, so it fills this
        // layout.
        View v = LayoutInflater.from(context).inflate(R.layout.view_call_type_item, null);
        mSignIv = (ImageView) v.findViewById(R.id.iv_selected_sign);
        mTypeTv = (TextView) v.findViewById(R.id.tv_history_type);
        setClickable(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.bw.acrophone.R.styleable.ImageAndTextView);
        String historyType = typedArray.getString(0);
        typedArray.recycle();
        mTypeTv.setText(historyType);
        addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void selectedType(){
        setSelected(true);
        mSignIv.setVisibility(View.VISIBLE);
    }

    public void unSelectedType(){
        setSelected(false);
        // INVISIBLE rather than GONE keeps the icon's space, so the label does not shift when
        // selection changes.
        mSignIv.setVisibility(View.INVISIBLE);
    }
}
