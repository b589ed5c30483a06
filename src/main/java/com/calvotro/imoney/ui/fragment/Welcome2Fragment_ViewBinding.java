/*
 * Assigns Welcome2Fragment's close button from the root view by id and throws if it is missing.
 * unbind clears it and fails if called a second time.
 */
package com.calvotro.imoney.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.imoney.R;

public class Welcome2Fragment_ViewBinding implements Unbinder {
  private Welcome2Fragment target;

  public Welcome2Fragment_ViewBinding(Welcome2Fragment target, View source) {
    this.target = target;

    target.mImageClose = Utils.findRequiredViewAsType(source, R.id.page1_image_close, "field 'mImageClose'", ImageView.class);
  }

  @Override
  public void unbind() {
    Welcome2Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageClose = null;
  }
}
