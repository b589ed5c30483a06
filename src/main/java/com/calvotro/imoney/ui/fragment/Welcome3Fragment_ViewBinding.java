/*
 * Binds ten views from a Welcome3Fragment layout into the fragment's fields, and clears them
 * again. The constructor takes the fragment and the root view of its layout and looks up each view
 * by id, checking its type. unbind() can run only once per binding: it drops the fragment and sets
 * every bound field to null.
 */
package com.calvotro.imoney.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.calvotro.imoney.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Welcome3Fragment_ViewBinding implements Unbinder {
  private Welcome3Fragment target;

  /**
   * Each lookup fails with an exception if the id is missing or the view has another type. The
   * quoted field description is the text used in that error.
   */
  public Welcome3Fragment_ViewBinding(Welcome3Fragment target, View source) {
    this.target = target;

    target.mImageWarpper1 = Utils.findRequiredViewAsType(source, R.id.slide_piggy, "field 'mImageWarpper1'", ImageView.class);
    target.mImageWarpper2 = Utils.findRequiredViewAsType(source, R.id.slide_fraud, "field 'mImageWarpper2'", ImageView.class);
    target.mImageWarpper3 = Utils.findRequiredViewAsType(source, R.id.slide_clover, "field 'mImageWarpper3'", ImageView.class);
    target.mImageLock1 = Utils.findRequiredViewAsType(source, R.id.lock_slide_piggy, "field 'mImageLock1'", ImageView.class);
    target.mImageLock2 = Utils.findRequiredViewAsType(source, R.id.lock_slide_fraud, "field 'mImageLock2'", ImageView.class);
    target.mImageLock3 = Utils.findRequiredViewAsType(source, R.id.lock_slide_clover, "field 'mImageLock3'", ImageView.class);
    target.mSlide1 = Utils.findRequiredViewAsType(source, R.id.slide_1, "field 'mSlide1'", ViewGroup.class);
    target.mSlide2 = Utils.findRequiredViewAsType(source, R.id.slide_2, "field 'mSlide2'", ViewGroup.class);
    target.mSlide3 = Utils.findRequiredViewAsType(source, R.id.slide_3, "field 'mSlide3'", ViewGroup.class);
    target.mButtonConfirm = Utils.findRequiredViewAsType(source, R.id.confirm, "field 'mButtonConfirm'", Button.class);
  }

  @Override
  public void unbind() {
    Welcome3Fragment target = this.target;
    // Clearing target before the fields makes a second unbind() throw rather than null the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null leaves the fragment with no references to the views once it is
    // unbound.
    target.mImageWarpper1 = null;
    target.mImageWarpper2 = null;
    target.mImageWarpper3 = null;
    target.mImageLock1 = null;
    target.mImageLock2 = null;
    target.mImageLock3 = null;
    target.mSlide1 = null;
    target.mSlide2 = null;
    target.mSlide3 = null;
    target.mButtonConfirm = null;
  }
}
