/*
 * Binds a row's views to a HomeFragment.ViewHolder. The constructor looks up five views by id in
 * the source view and assigns them to the holder's fields, failing if any view is absent or has
 * the wrong type. unbind clears those fields.
 */
package com.quadeza.xsj;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeFragment$ViewHolder_ViewBinding<T extends HomeFragment.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public HomeFragment$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mMainText1Z = Utils.findRequiredViewAsType(source, R.id.main_text1Z, "field 'mMainText1Z'", TextView.class);
    target.mTextTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'mTextTime'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDesc'", TextView.class);
    target.mDividerLine = Utils.findRequiredView(source, R.id.divider_line, "field 'mDividerLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMainText1Z = null;
    target.mTextTime = null;
    target.mName = null;
    target.mDesc = null;
    target.mDividerLine = null;

    this.target = null;
  }
}
