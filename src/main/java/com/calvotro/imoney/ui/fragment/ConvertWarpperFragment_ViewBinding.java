/*
 * Binds and clears ConvertWarpperFragment's pager field: the constructor looks up view_pager in
 * source as a NoScrollViewPager, and unbind nulls the field, throwing if called twice.
 */
package com.calvotro.imoney.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.imoney.R;
import com.calvotro.imoney.ui.views.NoScrollViewPager;

public class ConvertWarpperFragment_ViewBinding implements Unbinder {
  private ConvertWarpperFragment target;

  public ConvertWarpperFragment_ViewBinding(ConvertWarpperFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", NoScrollViewPager.class);
  }

  @Override
  public void unbind() {
    ConvertWarpperFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
