/*
 * Connects MoreFragment's sixteen view fields to the views in its layout and later disconnects
 * them. The constructor looks each view up under source by id and type and stores it in the
 * matching field. unbind sets every one of those fields and the stored target to null, and a
 * second unbind throws because the target is already gone.
 */
package com.calvotro.imoney.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.imoney.R;

public class MoreFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a repeated unbind is detected.
   */
  private MoreFragment target;

  /**
   * Utils.findRequiredViewAsType throws with the quoted field name when a view is missing or has
   * another type. Every id below must therefore exist in the layout passed as source.
   */
  public MoreFragment_ViewBinding(MoreFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.more_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mButtonSetting = Utils.findRequiredViewAsType(source, R.id.more_button_settings, "field 'mButtonSetting'", TextView.class);
    target.mButtonFeedback = Utils.findRequiredViewAsType(source, R.id.more_button_feedback, "field 'mButtonFeedback'", TextView.class);
    target.mButtonShare = Utils.findRequiredViewAsType(source, R.id.more_button_share, "field 'mButtonShare'", TextView.class);
    target.mButtonShareNow = Utils.findRequiredViewAsType(source, R.id.more_button_share_now, "field 'mButtonShareNow'", TextView.class);
    target.mWarpper = Utils.findRequiredViewAsType(source, R.id.more_warpper, "field 'mWarpper'", LinearLayout.class);
    target.mViewShare = Utils.findRequiredViewAsType(source, R.id.more_share_area, "field 'mViewShare'", ViewGroup.class);
    target.mImageWarpper1 = Utils.findRequiredViewAsType(source, R.id.more_image_warpper_1, "field 'mImageWarpper1'", ImageView.class);
    target.mImageWarpper2 = Utils.findRequiredViewAsType(source, R.id.more_image_warpper_2, "field 'mImageWarpper2'", ImageView.class);
    target.mImageWarpper3 = Utils.findRequiredViewAsType(source, R.id.more_image_warpper_3, "field 'mImageWarpper3'", ImageView.class);
    target.mImageLock1 = Utils.findRequiredViewAsType(source, R.id.more_image_lock_1, "field 'mImageLock1'", ImageView.class);
    target.mImageLock2 = Utils.findRequiredViewAsType(source, R.id.more_image_lock_2, "field 'mImageLock2'", ImageView.class);
    target.mImageLock3 = Utils.findRequiredViewAsType(source, R.id.more_image_lock_3, "field 'mImageLock3'", ImageView.class);
    target.mSlide1 = Utils.findRequiredViewAsType(source, R.id.slide_block_1, "field 'mSlide1'", ViewGroup.class);
    target.mSlide2 = Utils.findRequiredViewAsType(source, R.id.slide_block_2, "field 'mSlide2'", ViewGroup.class);
    target.mSlide3 = Utils.findRequiredViewAsType(source, R.id.slide_block_3, "field 'mSlide3'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    MoreFragment target = this.target;
    // The reference is cleared before the fields, so this instance cannot unbind twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, MoreFragment code that reads these fields, such as its null check on mViewShare,
    // sees null.
    target.mToolbar = null;
    target.mButtonSetting = null;
    target.mButtonFeedback = null;
    target.mButtonShare = null;
    target.mButtonShareNow = null;
    target.mWarpper = null;
    target.mViewShare = null;
    target.mImageWarpper1 = null;
    target.mImageWarpper2 = null;
    target.mImageWarpper3 = null;
    target.mImageLock1 = null;
    target.mImageLock2 = null;
    target.mImageLock3 = null;
    target.mSlide1 = null;
    target.mSlide2 = null;
    target.mSlide3 = null;
  }
}
