/*
 * Connects the fragment's view fields to views looked up by id in its inflated layout, and clears
 * them again on unbind. The constructor fills every field with a required lookup, so a missing id
 * or a view of the wrong type fails at bind time rather than later as a null. unbind() nulls the
 * same ten fields and can run only once per binding.
 */
package com.calvotro.imoney.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.imoney.R;

public class EditCustomMoneyFragment_ViewBinding implements Unbinder {
  private EditCustomMoneyFragment target;

  public EditCustomMoneyFragment_ViewBinding(EditCustomMoneyFragment target, View source) {
    this.target = target;

    target.mImageIcon = Utils.findRequiredViewAsType(source, R.id.text_icon, "field 'mImageIcon'", TextView.class);
    target.mTextRate = Utils.findRequiredViewAsType(source, R.id.text_rate, "field 'mTextRate'", TextView.class);
    target.mViewRate = Utils.findRequiredViewAsType(source, R.id.view_rate, "field 'mViewRate'", LinearLayout.class);
    target.mViewBase = Utils.findRequiredViewAsType(source, R.id.view_base, "field 'mViewBase'", LinearLayout.class);
    target.mEditSymbol = Utils.findRequiredViewAsType(source, R.id.edit_symbol, "field 'mEditSymbol'", EditText.class);
    target.mEditName = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'mEditName'", EditText.class);
    target.mTextBase = Utils.findRequiredViewAsType(source, R.id.text_base, "field 'mTextBase'", TextView.class);
    target.mEditRate = Utils.findRequiredViewAsType(source, R.id.edit_rate, "field 'mEditRate'", EditText.class);
    target.mButtonDelete = Utils.findRequiredViewAsType(source, R.id.button_delete, "field 'mButtonDelete'", Button.class);
    target.mRecyclerColor = Utils.findRequiredViewAsType(source, R.id.recycler_color, "field 'mRecyclerColor'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EditCustomMoneyFragment target = this.target;
    // A second unbind throws because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so the binding no longer holds
    // the fragment.
    this.target = null;

    target.mImageIcon = null;
    target.mTextRate = null;
    target.mViewRate = null;
    target.mViewBase = null;
    target.mEditSymbol = null;
    target.mEditName = null;
    target.mTextBase = null;
    target.mEditRate = null;
    target.mButtonDelete = null;
    target.mRecyclerColor = null;
  }
}
