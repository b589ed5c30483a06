/*
 * Sets WelcomeActivity's ViewPager and CirclePageIndicator fields from views found under a root
 * view, and sets them to null on unbind. The one-argument constructor uses the window's decor view
 * as that root. A view that is missing or of another type makes the lookup throw.
 */
package com.calvotro.imoney.ui.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.imoney.R;
import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CirclePageIndicator.class);
  }

  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    // A second unbind fails, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.indicator = null;
  }
}
