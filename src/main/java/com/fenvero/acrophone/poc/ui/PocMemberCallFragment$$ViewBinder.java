/*
 * Wires the fragment's layout to its fields and listeners as the ButterKnife view binder for
 * PocMemberCallFragment. bind looks up each required view in source by id, casts it into the
 * matching target field, and attaches listeners that forward to the fragment: debounced clicks go
 * to onClick and raw touches go to addPressUpListener. unbind clears the same eight fields so the
 * fragment stops holding the views.
 */
package com.fenvero.acrophone.poc.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bw.acrophone.view.CircleProgressBar;
import com.fenvero.acrophone.R;

public class PocMemberCallFragment$$ViewBinder<T extends PocMemberCallFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from the inflated layout, so every view bound
   * here must exist in that layout. The quoted description names the field in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.member_list_button, "field 'memberListButton' and method 'onClick'");
    target.memberListButton = finder.castView(view, R.id.member_list_button, "field 'memberListButton'");
    // The three click targets share the fragment's single onClick, which dispatches on the view
    // id. DebouncingOnClickListener suppresses rapid repeat clicks before they reach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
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
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.poc_volume_down, "field 'volumeDown' and method 'onClick'");
    target.volumeDown = finder.castView(view, R.id.poc_volume_down, "field 'volumeDown'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.press_talk_icon, "field 'ivTalkPress' and method 'addPressUpListener'");
    target.ivTalkPress = finder.castView(view, R.id.press_talk_icon, "field 'ivTalkPress'");
    // The boolean returned by addPressUpListener becomes the consumed flag. Returning true keeps
    // the down, up and cancel events of one press coming to this view.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View p0, MotionEvent p1) {
        return target.addPressUpListener(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.voice_change_by, "field 'voiceChange'");
    target.voiceChange = finder.castView(view, R.id.voice_change_by, "field 'voiceChange'");
  }

  /**
   * Only the fields are cleared here; the listeners attached in bind remain on the views.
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
