/*
 * Connects seven view fields of RatesFragment to the views found by id under a source view, and
 * clears them again on unbind.
 */
package com.calvotro.imoney.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.imoney.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class RatesFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind throws.
   */
  private RatesFragment target;

  /**
   * Each lookup throws when its id is missing or its view does not match the field's type.
   */
  public RatesFragment_ViewBinding(RatesFragment target, View source) {
    this.target = target;

    target.mViewTop = Utils.findRequiredViewAsType(source, R.id.rates_top_area, "field 'mViewTop'", ViewGroup.class);
    target.mFrame = Utils.findRequiredViewAsType(source, R.id.ptr_frame, "field 'mFrame'", PtrClassicFrameLayout.class);
    target.mRatesList = Utils.findRequiredViewAsType(source, R.id.rates_list, "field 'mRatesList'", ListView.class);
    target.mImageIndex = Utils.findRequiredViewAsType(source, R.id.rates_lock_image, "field 'mImageIndex'", ImageView.class);
    target.mButtonBase = Utils.findRequiredViewAsType(source, R.id.rates_button_base, "field 'mButtonBase'", TextView.class);
    target.mTextHint = Utils.findRequiredViewAsType(source, R.id.rates_text_hint, "field 'mTextHint'", TextView.class);
    target.buttonTop = Utils.findRequiredViewAsType(source, R.id.rates_button_top, "field 'buttonTop'", ImageButton.class);
  }

  @Override
  public void unbind() {
    RatesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled after the target reference is cleared, so the fragment stops holding
    // these views.
    target.mViewTop = null;
    target.mFrame = null;
    target.mRatesList = null;
    target.mImageIndex = null;
    target.mButtonBase = null;
    target.mTextHint = null;
    target.buttonTop = null;
  }
}
