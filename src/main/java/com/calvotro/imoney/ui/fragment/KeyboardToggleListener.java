/*
 * Click handler that toggles the owner fragment's custom keyboard between shown and hidden,
 * keeping its keyboardHidden flag in step.
 */
package com.calvotro.imoney.ui.fragment;

import android.view.View;

class KeyboardToggleListener implements View.OnClickListener {

    ConvertFragment owner;

    @Override
    public void onClick(View v) {
        if (owner.keyboardHidden) {
            owner.openKeyboard();
            owner.keyboardHidden = false;
        } else {
            owner.hideKeyboard();
            owner.keyboardHidden = true;
        }
    }
}
