package com.calvotro.imoney.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.imoney.R;
import com.calvotro.imoney.ui.fragment.Welcome3Fragment;

public class SelectStyleActivity extends BaseActivity {
    @BindView(R.id.warpper)
    FrameLayout mWarpper;
    @BindView(R.id.container)
    FrameLayout mContainer;
    Welcome3Fragment welcomeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_style);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout and the bound fields would otherwise be null.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        // After a rotation the restored fragment is already in the container.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof Welcome3Fragment) {
            welcomeFragment = (Welcome3Fragment) getSupportFragmentManager().findFragmentById(R.id.container);
        } else {
            welcomeFragment = new Welcome3Fragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, welcomeFragment).commit();
        }
        welcomeFragment.setStartFrom(1);
        // A tap on the outer wrapper closes the screen with RESULT_CANCELED, so the caller sees
        // that no style was chosen.
        mWarpper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        styleController.setViewBackground(mWarpper, 7);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // welcomeFragment is always set in onCreate, so it is non-null here. Lock info is
        // refreshed every time the screen returns to the front.
        welcomeFragment.getLockInfo();
    }
}
