/*
 * Sets SettingActivity's list field from the view with id list_setting under a root view, and
 * clears it on unbind. The one-argument constructor uses the window's decor view as the root.
 */
package com.calvotro.imoney.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.imoney.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    target.mListSetting = Utils.findRequiredViewAsType(source, R.id.list_setting, "field 'mListSetting'", ListView.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListSetting = null;
  }
}
