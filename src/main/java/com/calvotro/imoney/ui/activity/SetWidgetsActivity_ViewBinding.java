/*
 * Sets SetWidgetsActivity's ListView and ViewStub fields from views found under a root view, and
 * sets them to null on unbind. The one-argument constructor uses the window's decor view as that
 * root. A view that is missing or of another type makes the lookup throw.
 */
package com.calvotro.imoney.ui.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.imoney.R;

public class SetWidgetsActivity_ViewBinding implements Unbinder {
  private SetWidgetsActivity target;

  public SetWidgetsActivity_ViewBinding(SetWidgetsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SetWidgetsActivity_ViewBinding(SetWidgetsActivity target, View source) {
    this.target = target;

    target.mWidgetList = Utils.findRequiredViewAsType(source, R.id.list_widgets, "field 'mWidgetList'", ListView.class);
    target.mStubEmpty = Utils.findRequiredViewAsType(source, R.id.stub_empty, "field 'mStubEmpty'", ViewStub.class);
  }

  @Override
  public void unbind() {
    SetWidgetsActivity target = this.target;
    // Unbinding twice fails, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWidgetList = null;
    target.mStubEmpty = null;
  }
}
