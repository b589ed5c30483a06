package com.calvotro.imoney.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.calvotro.clover_common.ViewHelper;
import com.calvotro.imoney.R;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.ui.fragment.SelectFragment;

/**
 * Currency picker over the calling screen. The list card opens below the point ARG_POINTX/Y when
 * it lies in the upper half of the screen, else above it, with the arrow at that point. A pick
 * returns RESULT_OK with ARG_MONEY (MoneyModel) and the echoed ARG_CONVERT_INDEX.
 */
public class SelectMoneyActivity extends BaseActivity {
    FrameLayout mWarpper;
    FrameLayout mContainer;
    SelectFragment selectFragment;
    String currentSymbol;
    int convertIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_money);
        mWarpper = (FrameLayout) findViewById(R.id.warpper);
        mContainer = (FrameLayout) findViewById(R.id.container);
        Intent intent = getIntent();
        currentSymbol = intent.getStringExtra("ARG_SYMBOL");
        convertIndex = intent.getIntExtra("ARG_CONVERT_INDEX", 0);
        int x = intent.getIntExtra("ARG_POINTX", 0);
        int y = intent.getIntExtra("ARG_POINTY", 0);
        initViews(x, y);
    }

    private void initViews(int x, int y) {
        int screenHeight = ViewHelper.getAppScreenHeight(this);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
        // Same half-screen rule as SelectFragment uses for the arrow.
        if (y <= screenHeight * 0.5) {
            params.topMargin = y;
            params.bottomMargin = ViewHelper.dp2px(40);
        } else {
            params.topMargin = ViewHelper.dp2px(40);
            params.bottomMargin = screenHeight - y;
        }
        mContainer.setLayoutParams(params);

        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof SelectFragment) {
            selectFragment = (SelectFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        } else {
            selectFragment = new SelectFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, selectFragment).commit();
        }
        selectFragment.setArrowPoint(new Point(x, y));
        selectFragment.setOnMoneySelectedListener(new SelectFragment.OnMoneySelectedListener() {
            @Override
            public void onMoneySelected(MoneyModel item) {
                Intent data = new Intent();
                data.putExtra("ARG_MONEY", item);
                data.putExtra("ARG_CONVERT_INDEX", convertIndex);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // A tap outside the list closes the picker with nothing chosen.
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
    protected void onStart() {
        super.onStart();
        // The fragment's list exists only from here on; the symbol is checked and scrolled to
        // once it has its data.
        selectFragment.setCurrentSymble(currentSymbol);
    }
}
