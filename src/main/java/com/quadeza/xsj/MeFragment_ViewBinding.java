package com.quadeza.xsj;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the MeFragment fields to the views of fragment_me and its rows to onClick.
 */
public class MeFragment_ViewBinding<T extends MeFragment> implements Unbinder {
  protected T target;

  private View viewLlayout1;

  private View viewLayoutSetting;

  private View viewLayoutFeedback;

  @UiThread
  public MeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mImgMe = Utils.findRequiredViewAsType(source, R.id.img_me, "field 'mImgMe'", ImageView.class);
    target.mIdDl = Utils.findRequiredViewAsType(source, R.id.id_dl, "field 'mIdDl'", TextView.class);
    target.mImageGone = Utils.findRequiredViewAsType(source, R.id.image_gone, "field 'mImageGone'", ImageView.class);
    target.mTextRecordNumber = Utils.findRequiredViewAsType(source, R.id.text_record_number, "field 'mTextRecordNumber'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayout1, "field 'mLlayout1' and method 'onClick'");
    target.mLlayout1 = Utils.castView(view, R.id.llayout1, "field 'mLlayout1'", LinearLayout.class);
    viewLlayout1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting, "method 'onClick'");
    viewLayoutSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_feedback, "method 'onClick'");
    viewLayoutFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImgMe = null;
    target.mIdDl = null;
    target.mImageGone = null;
    target.mTextRecordNumber = null;
    target.mLlayout1 = null;

    viewLlayout1.setOnClickListener(null);
    viewLlayout1 = null;
    viewLayoutSetting.setOnClickListener(null);
    viewLayoutSetting = null;
    viewLayoutFeedback.setOnClickListener(null);
    viewLayoutFeedback = null;

    this.target = null;
  }
}
