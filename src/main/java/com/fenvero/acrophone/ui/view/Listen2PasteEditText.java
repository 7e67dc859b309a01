package com.fenvero.acrophone.ui.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bw.asmack.bean.ExpressionUtil;

public final class Listen2PasteEditText extends EditText {
    private static final String TAG = "Listen2PasteEditText";
    private Context mContext;
    public Listen2PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public Listen2PasteEditText(Context context) {
        super(context);
        this.mContext = context;
    }

    public Listen2PasteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // 监听剪切板--黏贴
        switch (id) {
            // Paste is taken over. Clipboard text goes through
            // ExpressionUtil.getEmoAndURLSpannableString and replaces the selection (or is inserted
            // at the cursor). Returning true keeps the default paste from also running, and other
            // menu ids fall through to super.
            case android.R.id.paste :
                //自定义黏贴内容
                int index = getSelectionStart();//获取光标所在位置
                int end = getSelectionEnd();
                ClipboardManager mClipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                SpannableString ss = new SpannableString(mClipboardManager.getText());
                Editable edit = getText();//获取EditText的文字
                edit.replace(Math.min(index, end), Math.max(index, end), ExpressionUtil.getEmoAndURLSpannableString(ss, mContext));//光标所在位置插入文字(替换选中文字)
                break;

            default :
                return super.onTextContextMenuItem(id);
        }
        return true;
    }
}
