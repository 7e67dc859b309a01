/*
 * Looks up each widget of an AccidentUploadActivity layout by resource id and stores it in the
 * matching field of the activity, then clears those fields again on request. bind pairs every
 * lookup with a cast to the field's declared widget type. unbind sets the same thirty-one fields
 * back to null. The two methods must stay in step whenever a bound field is added, removed or
 * renamed in the activity. ButterKnife.bind and ButterKnife.unbind in the activity drive the two
 * calls.
 */
package com.fenvero.acrophone.ui.defence;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvero.acrophone.R;

/**
 * Generic over T so one binder also serves subclasses of AccidentUploadActivity. It keeps no state
 * of its own. Every result is written into the target's package-visible fields, which is why it
 * lives in the same package.
 */
public class AccidentUploadActivity$$ViewBinder<T extends AccidentUploadActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object searched for views, here the activity passed to ButterKnife.bind. The
   * single local view is reused for every lookup and overwritten right after its value is cast and
   * stored.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of lines finds the view by id, then casts it to the field's type. If the id is
    // absent, the lookup fails with an error that quotes the description string, and a cast to the
    // wrong widget class fails the same way. The description text is used only for such messages.
    view = finder.findRequiredView(source, R.id.tv_accident_type, "field 'tvAccidentType'");
    target.tvAccidentType = (TextView) finder.castView(view, R.id.tv_accident_type, "field 'tvAccidentType'");
    view = finder.findRequiredView(source, R.id.rl_tnt, "field 'rlTnt'");
    target.rlTnt = (RelativeLayout) finder.castView(view, R.id.rl_tnt, "field 'rlTnt'");
    view = finder.findRequiredView(source, R.id.ll_fire, "field 'llFire'");
    target.llFire = (LinearLayout) finder.castView(view, R.id.ll_fire, "field 'llFire'");
    view = finder.findRequiredView(source, R.id.rl_hg, "field 'rlHg'");
    target.rlHg = (RelativeLayout) finder.castView(view, R.id.rl_hg, "field 'rlHg'");
    view = finder.findRequiredView(source, R.id.rl_ylzl, "field 'rlYlzl'");
    target.rlYlzl = (RelativeLayout) finder.castView(view, R.id.rl_ylzl, "field 'rlYlzl'");
    view = finder.findRequiredView(source, R.id.et_ylzl, "field 'etYLZL'");
    target.etYLZL = (EditText) finder.castView(view, R.id.et_ylzl, "field 'etYLZL'");
    view = finder.findRequiredView(source, R.id.rl_affect, "field 'rlAffect'");
    target.rlAffect = (RelativeLayout) finder.castView(view, R.id.rl_affect, "field 'rlAffect'");
    view = finder.findRequiredView(source, R.id.rl_alarm_type, "field 'rlAlarmType'");
    target.rlAlarmType = (RelativeLayout) finder.castView(view, R.id.rl_alarm_type, "field 'rlAlarmType'");
    view = finder.findRequiredView(source, R.id.rl_is_alarm, "field 'rlIsAlarm'");
    target.rlIsAlarm = (RelativeLayout) finder.castView(view, R.id.rl_is_alarm, "field 'rlIsAlarm'");
    view = finder.findRequiredView(source, R.id.tv_addr, "field 'tvAddr'");
    target.tvAddr = (TextView) finder.castView(view, R.id.tv_addr, "field 'tvAddr'");
    view = finder.findRequiredView(source, R.id.tv_hgyl, "field 'tvHgyl'");
    target.tvHgyl = (TextView) finder.castView(view, R.id.tv_hgyl, "field 'tvHgyl'");
    view = finder.findRequiredView(source, R.id.tv_affect, "field 'tvAffect'");
    target.tvAffect = (TextView) finder.castView(view, R.id.tv_affect, "field 'tvAffect'");
    view = finder.findRequiredView(source, R.id.et_accident_name, "field 'etAccidentName'");
    target.etAccidentName = (EditText) finder.castView(view, R.id.et_accident_name, "field 'etAccidentName'");
    view = finder.findRequiredView(source, R.id.et_tnt, "field 'etTnt'");
    target.etTnt = (EditText) finder.castView(view, R.id.et_tnt, "field 'etTnt'");
    // The id et_quality fills the field etQulity. The description string follows the field name,
    // not the id, so searching by one will not find the other.
    view = finder.findRequiredView(source, R.id.et_quality, "field 'etQulity'");
    target.etQulity = (EditText) finder.castView(view, R.id.et_quality, "field 'etQulity'");
    view = finder.findRequiredView(source, R.id.et_num, "field 'etNum'");
    target.etNum = (EditText) finder.castView(view, R.id.et_num, "field 'etNum'");
    view = finder.findRequiredView(source, R.id.et_temperature, "field 'etTemperature'");
    target.etTemperature = (EditText) finder.castView(view, R.id.et_temperature, "field 'etTemperature'");
    view = finder.findRequiredView(source, R.id.et_humidity, "field 'etHumidity'");
    target.etHumidity = (EditText) finder.castView(view, R.id.et_humidity, "field 'etHumidity'");
    view = finder.findRequiredView(source, R.id.et_remark, "field 'etRemark'");
    target.etRemark = (EditText) finder.castView(view, R.id.et_remark, "field 'etRemark'");
    view = finder.findRequiredView(source, R.id.cb_release, "field 'cbRelease'");
    target.cbRelease = (CheckBox) finder.castView(view, R.id.cb_release, "field 'cbRelease'");
    // The id cb_select fills cbAlarm. The activity's alarm check listener is attached through this
    // field, so the layout must keep cb_select on that check box.
    view = finder.findRequiredView(source, R.id.cb_select, "field 'cbAlarm'");
    target.cbAlarm = (CheckBox) finder.castView(view, R.id.cb_select, "field 'cbAlarm'");
    view = finder.findRequiredView(source, R.id.rl_release, "field 'rlIsRelease'");
    target.rlIsRelease = (RelativeLayout) finder.castView(view, R.id.rl_release, "field 'rlIsRelease'");
    // radioGroup is bound separately from the three buttons after it, and rgDanger from its three.
    // The activity's listeners compare the group's checked id with these buttons' ids, so all of
    // them must exist in the layout.
    view = finder.findRequiredView(source, R.id.radioGroupID, "field 'radioGroup'");
    target.radioGroup = (RadioGroup) finder.castView(view, R.id.radioGroupID, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.rb_yuxian, "field 'radioYX'");
    target.radioYX = (RadioButton) finder.castView(view, R.id.rb_yuxian, "field 'radioYX'");
    view = finder.findRequiredView(source, R.id.rb_kongxi, "field 'radioKX'");
    target.radioKX = (RadioButton) finder.castView(view, R.id.rb_kongxi, "field 'radioKX'");
    view = finder.findRequiredView(source, R.id.rb_jiechu, "field 'radioJC'");
    target.radioJC = (RadioButton) finder.castView(view, R.id.rb_jiechu, "field 'radioJC'");
    view = finder.findRequiredView(source, R.id.rg_danger, "field 'rgDanger'");
    target.rgDanger = (RadioGroup) finder.castView(view, R.id.rg_danger, "field 'rgDanger'");
    view = finder.findRequiredView(source, R.id.rb_trq, "field 'radioTRQ'");
    target.radioTRQ = (RadioButton) finder.castView(view, R.id.rb_trq, "field 'radioTRQ'");
    view = finder.findRequiredView(source, R.id.rb_qq, "field 'radioQQ'");
    target.radioQQ = (RadioButton) finder.castView(view, R.id.rb_qq, "field 'radioQQ'");
    view = finder.findRequiredView(source, R.id.rb_yhsyq, "field 'radioYHSYQ'");
    target.radioYHSYQ = (RadioButton) finder.castView(view, R.id.rb_yhsyq, "field 'radioYHSYQ'");
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'btnCommit'");
    target.btnCommit = (Button) finder.castView(view, R.id.btn_commit, "field 'btnCommit'");
  }

  /**
   * Nulls every field that bind set, in the same order, so the activity holds no views after
   * ButterKnife.unbind runs in onDestroy. Code that touches these fields after that will find
   * null.
   */
  @Override public void unbind(T target) {
    target.tvAccidentType = null;
    target.rlTnt = null;
    target.llFire = null;
    target.rlHg = null;
    target.rlYlzl = null;
    target.etYLZL = null;
    target.rlAffect = null;
    target.rlAlarmType = null;
    target.rlIsAlarm = null;
    target.tvAddr = null;
    target.tvHgyl = null;
    target.tvAffect = null;
    target.etAccidentName = null;
    target.etTnt = null;
    target.etQulity = null;
    target.etNum = null;
    target.etTemperature = null;
    target.etHumidity = null;
    target.etRemark = null;
    target.cbRelease = null;
    target.cbAlarm = null;
    target.rlIsRelease = null;
    target.radioGroup = null;
    target.radioYX = null;
    target.radioKX = null;
    target.radioJC = null;
    target.rgDanger = null;
    target.radioTRQ = null;
    target.radioQQ = null;
    target.radioYHSYQ = null;
    target.btnCommit = null;
  }
}
