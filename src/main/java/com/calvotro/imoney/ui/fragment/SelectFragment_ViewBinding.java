/*
 * Connects SelectFragment's six annotated view fields to views found by resource id in the
 * inflated layout, and clears them again on unbind.
 */
package com.calvotro.imoney.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.imoney.R;
import com.calvotro.imoney.ui.views.PinnedSectionListView;

public class SelectFragment_ViewBinding implements Unbinder {
  private SelectFragment target;

  /**
   * Each lookup requires the view to exist with the given type, and the quoted field name is used
   * in the error thrown otherwise.
   */
  public SelectFragment_ViewBinding(SelectFragment target, View source) {
    this.target = target;

    target.mWarpper = Utils.findRequiredViewAsType(source, R.id.wrapper, "field 'mWarpper'", FrameLayout.class);
    target.mCardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'mCardView'", CardView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", LinearLayout.class);
    target.mEditSearch = Utils.findRequiredViewAsType(source, R.id.editSearch, "field 'mEditSearch'", EditText.class);
    target.mListSelect = Utils.findRequiredViewAsType(source, R.id.listSelect, "field 'mListSelect'", PinnedSectionListView.class);
    target.mImageIndex = Utils.findRequiredViewAsType(source, R.id.imageIndex, "field 'mImageIndex'", ImageView.class);
  }

  @Override
  public void unbind() {
    SelectFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first lets the fragment be released even though this binding object
    // may live on.
    this.target = null;

    target.mWarpper = null;
    target.mCardView = null;
    target.mContainer = null;
    target.mEditSearch = null;
    target.mListSelect = null;
    target.mImageIndex = null;
  }
}
