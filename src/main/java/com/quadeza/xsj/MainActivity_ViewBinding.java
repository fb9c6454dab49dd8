package com.quadeza.xsj;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

/**
 * Binds the MainActivity fields to the views of activity_tabbed.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.content_view_pager, "field 'mContentViewPager'", ViewPager.class);
    target.mBottomNavigation = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'mBottomNavigation'", BottomNavigationViewEx.class);
    target.mActivityTabbed = Utils.findRequiredViewAsType(source, R.id.activity_tabbed, "field 'mActivityTabbed'", RelativeLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContentViewPager = null;
    target.mBottomNavigation = null;
    target.mActivityTabbed = null;
    target.mToolbar = null;

    this.target = null;
  }
}
