/*
 * Base for the app's fragments: on creation it fetches the shared StyleController into a protected
 * field that subclasses can use once super.onCreate has run.
 */
package com.calvotro.imoney.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calvotro.imoney.presenter.StyleController;

public class BaseFragment extends Fragment {

    protected StyleController styleController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styleController = StyleController.getInstance(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
