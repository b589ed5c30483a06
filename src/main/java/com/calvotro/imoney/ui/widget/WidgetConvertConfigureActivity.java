/*
 * Gives the convert widget's configuration screen a preview built from ordinary views instead of
 * RemoteViews. createPreview inflates the widget layout into the inherited previewView and sets
 * widgetType. It then fills the row container with the same row layout, number format and
 * conversion formula as WidgetConvert, so the preview matches a running widget.
 */
package com.calvotro.imoney.ui.widget;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotro.clover_common.ViewHelper;
import com.calvotro.imoney.R;
import com.calvotro.imoney.models.MoneyListModel;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.presenter.StyleControl.BaseStyleSetter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 桌面换算小工具的设置界面
 */
public class WidgetConvertConfigureActivity extends BaseWidgetConfigureActivity {
    /**
     * The preview always converts 100 USD into CNY and JPY, with the USD row selected. It ignores
     * the user's lists and the widget's stored amount.
     */
    @Override
    protected void createPreview() {
        previewView = LayoutInflater.from(this).inflate(R.layout.widget_convert, null);
        // The same widget type that WidgetConvert gives a newly made WidgetInfo.
        widgetType = 2;
        LinearLayout mainAllViewContainer = previewView.findViewById(R.id.mainAllViewContainer);


        List<MoneyModel> rateXdata = new ArrayList<>();
        //使用USD CNY JPY三个币种生成预览样图
        rateXdata.add(new MoneyModel("USD"));
        rateXdata.add(new MoneyModel("CNY"));
        rateXdata.add(new MoneyModel("JPY"));
        List<MoneyListModel> rateInitData = Presenter.getMoneyListModelByMoneys(this, rateXdata);


        // With no rates the preview stays as the bare layout with no rows.
        if (rateInitData == null || rateInitData.size() == 0) {
            return;
        }

        float money = 100;
        // The first row is the selected one; the others show its 100 converted.
        float currentRate = rateInitData.get(0).getRate();
        // Each row is 30dp, the row height of the convert widget.
        LinearLayout.LayoutParams moneyListParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(30));
        for (int i = 0; i < rateInitData.size(); i++) {


            MoneyListModel moneyListModel = rateInitData.get(i);
            // Same formula as WidgetConvert. 100 in a row of rate 7 gives 14.29 in a row of
            // rate 1.
            float targetVal = 0;
            // A zero first rate leaves every other row at "0.00".
            if (currentRate != 0) {
                targetVal = money / currentRate * moneyListModel.getRate();
            }

            View moneyItemView = LayoutInflater.from(this).inflate(R.layout.item_widget_convert, null);

            ImageView convertIcon = moneyItemView.findViewById(R.id.convertIcon);
            TextView convertMoneyNameTv = moneyItemView.findViewById(R.id.convertMoneyNameTv);
            TextView convertMoneyValueTv = moneyItemView.findViewById(R.id.convertMoneyValueTv);

            convertMoneyNameTv.setText(moneyListModel.getSymbol());
            if (i == 0) {
                // The selected row shows the plain text "100", as the widget shows its typed
                // string, not "100.00".
                convertMoneyValueTv.setText("100");
                // The highlight uses a preview colour instead of the style palettes WidgetConvert
                // chooses from.
                moneyItemView.findViewById(R.id.convertRowLayout).setBackgroundResource(R.color.widget_convert_preview_selected);
            } else {
                convertMoneyValueTv.setText(new DecimalFormat("##0.00").format(targetVal));
            }
            if (i == rateInitData.size() - 1) {
                // The last row hides its separator.
                moneyItemView.findViewById(R.id.convertViewContainer).setVisibility(View.GONE);
            }

            ImageLoader mImageLoader = ImageLoader.getInstance();
            // Each icon is loaded synchronously from the flag URL for its symbol; there is no
            // custom-currency branch here.
            Bitmap imageBitmap = mImageLoader.loadImageSync(BaseStyleSetter.getFlagUrlBySymbol(moneyListModel.getSymbol()));
            convertIcon.setImageBitmap(imageBitmap);

            // Rows are added with the 30dp parameters made before the loop.
            mainAllViewContainer.addView(moneyItemView, moneyListParams);

        }
    }
}
