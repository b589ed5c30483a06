/*
 * Binds the title and value text views of a rates-type row holder by id from the row view, and
 * sets them back to null on unbind. Butter Knife's findRequiredViewAsType throws if a view is
 * missing.
 */
package com.calvotro.imoney.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.imoney.R;

public class RatesTypeAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private RatesTypeAdapter.MyViewHolder viewHolder;

  public RatesTypeAdapter$MyViewHolder_ViewBinding(RatesTypeAdapter.MyViewHolder viewHolder,
      View source) {
    this.viewHolder = viewHolder;
    viewHolder.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    viewHolder.tvValue = Utils.findRequiredViewAsType(source, R.id.tvValue, "field 'tvValue'", TextView.class);
  }

  @Override
  public void unbind() {
    RatesTypeAdapter.MyViewHolder viewHolder = this.viewHolder;
    if (viewHolder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The holder reference is cleared before its fields, so a second unbind finds null and throws
    // instead of clearing twice.
    this.viewHolder = null;

    viewHolder.tvTitle = null;
    viewHolder.tvValue = null;
  }
}
