/*
 * Looks up each required view of the group call fragment in the given source and casts it into the
 * matching field of the target. It then routes the three buttons' clicks and the talk icon's
 * touches back to the fragment. bind must run before the fragment reads these fields, and unbind
 * clears them again.
 */
package com.fenvero.acrophone.poc.ui;

import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvero.acrophone.R;

public class PocGroupCallFragment$$ViewBinder<T extends PocGroupCallFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception carrying the description string when the id is absent,
    // so a layout missing any of these ids stops binding at that view.
    view = finder.findRequiredView(source, R.id.member_list_button, "field 'memberListButton' and method 'onClick'");
    target.memberListButton = finder.castView(view, R.id.member_list_button, "field 'memberListButton'");
    // All three click listeners call the same onClick, which dispatches by view id; the debouncing
    // base class filters rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.member_list_text, "field 'tvCurrentGroup'");
    target.tvCurrentGroup = finder.castView(view, R.id.member_list_text, "field 'tvCurrentGroup'");
    view = finder.findRequiredView(source, R.id.poc_info, "field 'tvPocInfo'");
    target.tvPocInfo = finder.castView(view, R.id.poc_info, "field 'tvPocInfo'");
    view = finder.findRequiredView(source, R.id.voice_size, "field 'voiceSizeProgress'");
    target.voiceSizeProgress = finder.castView(view, R.id.voice_size, "field 'voiceSizeProgress'");
    view = finder.findRequiredView(source, R.id.poc_volume_up, "field 'volumeUp' and method 'onClick'");
    target.volumeUp = finder.castView(view, R.id.poc_volume_up, "field 'volumeUp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.poc_volume_down, "field 'volumeDown' and method 'onClick'");
    target.volumeDown = finder.castView(view, R.id.poc_volume_down, "field 'volumeDown'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.press_talk_icon, "field 'ivTalkPress' and method 'addPressUpListener'");
    target.ivTalkPress = finder.castView(view, R.id.press_talk_icon, "field 'ivTalkPress'");
    // A plain touch listener is used here so the fragment sees both press and release, and its
    // return value decides whether the view keeps getting the rest of the gesture.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.addPressUpListener(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.voice_change_by, "field 'voiceChange'");
    target.voiceChange = finder.castView(view, R.id.voice_change_by, "field 'voiceChange'");
  }

  /**
   * Only the fields are set to null; the listeners attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.memberListButton = null;
    target.tvCurrentGroup = null;
    target.tvPocInfo = null;
    target.voiceSizeProgress = null;
    target.volumeUp = null;
    target.volumeDown = null;
    target.ivTalkPress = null;
    target.voiceChange = null;
  }
}
