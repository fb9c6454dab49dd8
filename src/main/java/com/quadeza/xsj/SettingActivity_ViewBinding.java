package com.quadeza.xsj;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the SettingActivity switches and toolbar to activity_setting and its rows to onClick and onViewClicked.
 */
public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  protected T target;

  private View viewLayoutAboutUs;

  private View viewLayoutAboutProduct;

  private View viewLayoutPersonSetting;

  private View viewLayoutUserGuide;

  @UiThread
  public SettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mCheckboxOverlay = Utils.findRequiredViewAsType(source, R.id.checkbox_overlay, "field 'mCheckboxOverlay'", AppCompatCheckBox.class);
    target.mCheckboxPrompt = Utils.findRequiredViewAsType(source, R.id.checkbox_prompt, "field 'mCheckboxPrompt'", AppCompatCheckBox.class);
    target.mLayoutOverlay = Utils.findRequiredViewAsType(source, R.id.layout_overlay, "field 'mLayoutOverlay'", RelativeLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mCheckboxNotification = Utils.findRequiredViewAsType(source, R.id.checkbox_notification, "field 'mCheckboxNotification'", AppCompatCheckBox.class);
    view = Utils.findRequiredView(source, R.id.layout_about_us, "method 'onClick'");
    viewLayoutAboutUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_about_product, "method 'onClick'");
    viewLayoutAboutProduct = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_person_setting, "method 'onClick'");
    viewLayoutPersonSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_user_guide, "method 'onViewClicked'");
    viewLayoutUserGuide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCheckboxOverlay = null;
    target.mCheckboxPrompt = null;
    target.mLayoutOverlay = null;
    target.mToolbar = null;
    target.mCheckboxNotification = null;

    viewLayoutAboutUs.setOnClickListener(null);
    viewLayoutAboutUs = null;
    viewLayoutAboutProduct.setOnClickListener(null);
    viewLayoutAboutProduct = null;
    viewLayoutPersonSetting.setOnClickListener(null);
    viewLayoutPersonSetting = null;
    viewLayoutUserGuide.setOnClickListener(null);
    viewLayoutUserGuide = null;

    this.target = null;
  }
}
