/*
 * Binds and releases the views of Welcome1Fragment. The constructor looks up each of its eleven
 * ImageView fields by id in the given root view and assigns it, and unbind sets all of them back
 * to null. A binding can be unbound only once.
 */
package com.calvotro.imoney.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.imoney.R;

public class Welcome1Fragment_ViewBinding implements Unbinder {
  private Welcome1Fragment target;

  public Welcome1Fragment_ViewBinding(Welcome1Fragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not an ImageView. The
    // quoted text only names the field in that error message.
    target.mImage1Right = Utils.findRequiredViewAsType(source, R.id.page1_image_1_right, "field 'mImage1Right'", ImageView.class);
    target.mImage1Left = Utils.findRequiredViewAsType(source, R.id.page1_image_1_left, "field 'mImage1Left'", ImageView.class);
    target.mImage2Bottom = Utils.findRequiredViewAsType(source, R.id.page1_image_2_bottom, "field 'mImage2Bottom'", ImageView.class);
    target.mImage2Top = Utils.findRequiredViewAsType(source, R.id.page1_image_2_top, "field 'mImage2Top'", ImageView.class);
    target.mImage3Top = Utils.findRequiredViewAsType(source, R.id.page1_image_3_top, "field 'mImage3Top'", ImageView.class);
    target.mImage4Top = Utils.findRequiredViewAsType(source, R.id.page1_image_4_top, "field 'mImage4Top'", ImageView.class);
    target.mDot1 = Utils.findRequiredViewAsType(source, R.id.page1_image_dot_1, "field 'mDot1'", ImageView.class);
    target.mDot2 = Utils.findRequiredViewAsType(source, R.id.page1_image_dot_2, "field 'mDot2'", ImageView.class);
    target.mDot3 = Utils.findRequiredViewAsType(source, R.id.page1_image_dot_3, "field 'mDot3'", ImageView.class);
    target.mDot4 = Utils.findRequiredViewAsType(source, R.id.page1_image_dot_4, "field 'mDot4'", ImageView.class);
    target.mImageClose = Utils.findRequiredViewAsType(source, R.id.page1_image_close, "field 'mImageClose'", ImageView.class);
  }

  @Override
  public void unbind() {
    Welcome1Fragment target = this.target;
    // Because target is cleared first, a second unbind fails here instead of repeating the
    // nulling.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage1Right = null;
    target.mImage1Left = null;
    target.mImage2Bottom = null;
    target.mImage2Top = null;
    target.mImage3Top = null;
    target.mImage4Top = null;
    target.mDot1 = null;
    target.mDot2 = null;
    target.mDot3 = null;
    target.mDot4 = null;
    target.mImageClose = null;
  }
}
