/*
 * Sets SelectStyleActivity's two FrameLayout fields from views found under a root view, and sets
 * them back to null on unbind. The one-argument constructor uses the window's decor view as that
 * root. A view that is missing or of another type makes the lookup throw.
 */
package com.calvotro.imoney.ui.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.imoney.R;

public class SelectStyleActivity_ViewBinding implements Unbinder {
  private SelectStyleActivity target;

  public SelectStyleActivity_ViewBinding(SelectStyleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectStyleActivity_ViewBinding(SelectStyleActivity target, View source) {
    this.target = target;

    target.mWarpper = Utils.findRequiredViewAsType(source, R.id.warpper, "field 'mWarpper'", FrameLayout.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    SelectStyleActivity target = this.target;
    // A second unbind fails here, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWarpper = null;
    target.mContainer = null;
  }
}
