package com.quadeza.xsj;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the ResetPasswordActivity code field to activity_reset_password.
 */
public class ResetPasswordActivity_ViewBinding<T extends ResetPasswordActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ResetPasswordActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mIdCode = Utils.findRequiredViewAsType(source, R.id.id_code, "field 'mIdCode'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIdCode = null;

    this.target = null;
  }
}
