/*
 * Adds an EditText that records every TextWatcher added through it, so clearTextChangedListeners()
 * can remove them all at once. It hides the soft keyboard after selection changes, select-all and
 * context menu actions, and 400 ms after a context menu opens.
 */
package com.calvotro.imoney.ui.views;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;

public class ExtendedEditText extends EditText {

    /**
     * Null until the first watcher is added. The same watcher added twice is recorded twice.
     */
    private ArrayList<TextWatcher> watchers = null;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS keeps the keyboard open if the user opened it explicitly.
        imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (watchers == null) watchers = new ArrayList<>();
        watchers.add(watcher);

        super.addTextChangedListener(watcher);
    }

    /**
     * Removes each recorded watcher from the view, then drops the list. Watchers that were never
     * recorded stay attached.
     */
    public void clearTextChangedListeners() {
        if (watchers != null) {
            for (TextWatcher textWatcher : watchers) {
                super.removeTextChangedListener(textWatcher);
            }

            watchers.clear();
            watchers = null;
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Runs on every cursor move or selection change, so the keyboard is hidden each time.
        hideKeyboard();
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {

        if (watchers != null) {
            // Removes only the first matching record. The superclass removal runs even for
            // watchers that were never recorded.
            int i = watchers.indexOf(watcher);

            if (i >= 0)
                watchers.remove(i);
        }

        super.removeTextChangedListener(watcher);
    }

    @Override
    public void selectAll() {
        super.selectAll();
        hideKeyboard();
    }

    @Override
    public boolean showContextMenu() {
        // The delay lets the menu appear before the keyboard is hidden.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
            }
        }, 400);
        return super.showContextMenu();
    }

    @Override
    public boolean onTextContextMenuItem(int i) {
        boolean result = super.onTextContextMenuItem(i);
        hideKeyboard();
        return result;

    }
}
