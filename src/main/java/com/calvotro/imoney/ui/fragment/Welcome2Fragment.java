/*
 * Shows the second welcome page, whose only behaviour is a close button that moves the host
 * WelcomeActivity's pager to page 2. The inflated view is cached in rootView, so binding and the
 * listener setup happen once. Later onCreateView calls only detach the cached view from its old
 * parent before returning it.
 */
package com.calvotro.imoney.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.imoney.R;
import com.calvotro.imoney.ui.activity.WelcomeActivity;

public class Welcome2Fragment extends BaseFragment {
    @BindView(R.id.page1_image_close)
    ImageView mImageClose;
    ViewGroup rootView;

    /**
     * Needs ButterKnife.bind to have run first, since that is what sets mImageClose. The cast
     * expects the fragment to be hosted by a WelcomeActivity.
     */
    private void setupCloseListener() {
        mImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WelcomeActivity)getActivity()).getViewPager().setCurrentItem(2);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = (ViewGroup)inflater.inflate(R.layout.pager_item_2_v5, container, false);

            ButterKnife.bind(this,rootView);
            setupCloseListener();
        }else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
}
