package com.quadeza.xsj;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the NewRecordActivity fields to the views of activity_new_record.
 */
public class NewRecordActivity_ViewBinding<T extends NewRecordActivity> implements Unbinder {
  protected T target;

  @UiThread
  public NewRecordActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLayoutCatchFocus = Utils.findRequiredViewAsType(source, R.id.layout_catch_focus, "field 'mLayoutCatchFocus'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mLayoutCatchFocus = null;

    this.target = null;
  }
}
