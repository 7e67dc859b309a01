/*
 * Binds the login layout's views into the fragment's package-private fields by id and wires clicks
 * and checkbox changes to fragment methods. ButterKnife.bind calls bind with the fragment as
 * target and the inflated view as source. unbind later clears the same fields. Fields are assigned
 * in layout order, and each view's listener is set right after its field.
 */
package com.fenvero.acrophone.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from source. The quoted text only names the
    // field and method in that error. castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.et_userid, "field 'mAccountEt'");
    target.mAccountEt = finder.castView(view, R.id.et_userid, "field 'mAccountEt'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'mPwdEt'");
    target.mPwdEt = finder.castView(view, R.id.et_password, "field 'mPwdEt'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'mLoginBtn' and method 'OnClick'");
    target.mLoginBtn = finder.castView(view, R.id.btn_login, "field 'mLoginBtn'");
    // The login button and the settings text share one target.OnClick, which switches on the view
    // id. DebouncingOnClickListener drops a second click that arrives before the first has been
    // dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_logset, "field 'mSettingTv' and method 'OnClick'");
    target.mSettingTv = finder.castView(view, R.id.tv_logset, "field 'mSettingTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_other_login_tip, "field 'mTipTv'");
    target.mTipTv = finder.castView(view, R.id.tv_other_login_tip, "field 'mTipTv'");
    view = finder.findRequiredView(source, R.id.cb_remember_pwd, "field 'mRememberPwdCb' and method 'onRememberPwdChecked'");
    target.mRememberPwdCb = finder.castView(view, R.id.cb_remember_pwd, "field 'mRememberPwdCb'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // Only the new checked state reaches the fragment. The CompoundButton argument is dropped.
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onRememberPwdChecked(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.cb_auto_login, "field 'mAutoLoginCb' and method 'onAutoLoginChecked'");
    target.mAutoLoginCb = finder.castView(view, R.id.cb_auto_login, "field 'mAutoLoginCb'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onAutoLoginChecked(p1);
        }
      });
  }

  /**
   * Only the fields are cleared. The listeners set in bind stay attached to the views, and they
   * still reference the target.
   */
  @Override public void unbind(T target) {
    target.mAccountEt = null;
    target.mPwdEt = null;
    target.mLoginBtn = null;
    target.mSettingTv = null;
    target.mTipTv = null;
    target.mRememberPwdCb = null;
    target.mAutoLoginCb = null;
  }
}
