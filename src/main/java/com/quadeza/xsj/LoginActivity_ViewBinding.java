package com.quadeza.xsj;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the sign-in icons and labels of activity_login to LoginActivity.onClick.
 */
public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  private View viewImageSina;

  private View viewImageQq;

  private View viewImageWeixin;

  private View viewTextSina;

  private View viewTextQq;

  private View viewTextWeixin;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.image_sina, "method 'onClick'");
    viewImageSina = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_qq, "method 'onClick'");
    viewImageQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_weixin, "method 'onClick'");
    viewImageWeixin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_sina, "method 'onClick'");
    viewTextSina = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_qq, "method 'onClick'");
    viewTextQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_weixin, "method 'onClick'");
    viewTextWeixin = view;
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

    viewImageSina.setOnClickListener(null);
    viewImageSina = null;
    viewImageQq.setOnClickListener(null);
    viewImageQq = null;
    viewImageWeixin.setOnClickListener(null);
    viewImageWeixin = null;
    viewTextSina.setOnClickListener(null);
    viewTextSina = null;
    viewTextQq.setOnClickListener(null);
    viewTextQq = null;
    viewTextWeixin.setOnClickListener(null);
    viewTextWeixin = null;

    this.target = null;
  }
}
