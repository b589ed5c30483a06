/*
 * Binds ConvertFragment's view fields to views found under a root view, and later clears them. The
 * constructor looks up each id in source, checks the view's type and stores it straight into the
 * target's fields, so those fields must stay visible from this package. unbind drops the target
 * and then nulls the same fields.
 */
package com.calvotro.imoney.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.imoney.R;
import com.calvotro.imoney.ui.views.MiniKeyboardView;
import com.calvotro.imoney.ui.views.TouchLinearLayout;

public class ConvertFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null means the bindings are already gone.
   */
  private ConvertFragment target;

  public ConvertFragment_ViewBinding(ConvertFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has another type.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", LinearLayout.class);
    target.mCountrySelecter = Utils.findRequiredViewAsType(source, R.id.country_selecter, "field 'mCountrySelecter'", TouchLinearLayout.class);
    target.mSelecterWarpper = Utils.findRequiredViewAsType(source, R.id.selecter_warpper, "field 'mSelecterWarpper'", FrameLayout.class);
    target.mImageBgSelectTop = Utils.findRequiredViewAsType(source, R.id.bg_select_top, "field 'mImageBgSelectTop'", ImageView.class);
    target.mImageBgSelectBottom = Utils.findRequiredViewAsType(source, R.id.bg_select_bottom, "field 'mImageBgSelectBottom'", ImageView.class);
    target.mKeyboardWarpper = Utils.findRequiredViewAsType(source, R.id.keyboard_warpper, "field 'mKeyboardWarpper'", FrameLayout.class);
    target.mKeyboardMini = Utils.findRequiredViewAsType(source, R.id.keyboard_mini, "field 'mKeyboardMini'", MiniKeyboardView.class);
  }

  @Override
  public void unbind() {
    ConvertFragment target = this.target;
    // A second unbind throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mCountrySelecter = null;
    target.mSelecterWarpper = null;
    target.mImageBgSelectTop = null;
    target.mImageBgSelectBottom = null;
    target.mKeyboardWarpper = null;
    target.mKeyboardMini = null;
  }
}
