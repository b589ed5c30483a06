/*
 * Builds the in-app preview of the rate widget. createPreview inflates the same widget_rates
 * layout and fills it with rows for USD, CNY and JPY against the rates base currency. It uses the
 * same 100-unit formula as rate type 0 in WidgetRates.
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
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 桌面汇率小工具的设置界面
 */
public class WidgetRatesConfigureActivity extends BaseWidgetConfigureActivity {
    @Override
    protected void createPreview() {
        previewView = LayoutInflater.from(this).inflate(R.layout.widget_rates, null);
        // Type 1 is also the type that WidgetRates.onReceive gives to the settings it creates.
        widgetType = 1;
        LinearLayout mainAllViewContainer = previewView.findViewById(R.id.mainAllViewContainer);


        List<MoneyModel> rateXdata = new ArrayList<>();
        //获取基准币种对象
        MoneyListModel baseModel = Presenter.getMoneyListModelByMoney(this, SharedPreferencesHelper.getRatesBaseMoney(this));
        //使用USD CNY JPY三个币种生成预览样图
        rateXdata.add(new MoneyModel("USD"));
        rateXdata.add(new MoneyModel("CNY"));
        rateXdata.add(new MoneyModel("JPY"));
        List<MoneyListModel> rateInitData = Presenter.getMoneyListModelByMoneys(this, rateXdata);


        // With no rate data, the preview keeps an empty container.
        if (rateInitData == null) {
            return;
        }

        MoneyListModel usdModel;
        if (rateInitData.size() > 0) {
            usdModel = rateInitData.get(0);
            if (usdModel != null) {
                usdModel.getRate();
            }
        }
        // Each row is 40 dp tall, the same row height updateAppWidget assumes when it divides the
        // widget height.
        LinearLayout.LayoutParams moneyListParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(40));
        for (int i = 0; i < rateInitData.size(); i++) {


            MoneyListModel moneyListModel = rateInitData.get(i);
            // Row value = 100 / row rate * base rate. A row rate of 110.0 and a base rate of 1.0
            // give 0.909, which shows as 0.91 next to the base symbol.
            float v = 100 / moneyListModel.getRate();
            float baseRate = baseModel.getRate() ;
            float ratio = v * baseRate;

            View moneyItemView = LayoutInflater.from(this).inflate(R.layout.list_item_rate, null);

            ImageView rateIcon = moneyItemView.findViewById(R.id.rateIcon);
            TextView rateFromMoneyValueTv = moneyItemView.findViewById(R.id.rateFromMoneyValueTv);

            TextView rateFromMoneyNameTv = moneyItemView.findViewById(R.id.rateFromMoneyNameTv);
            TextView rateToMoneyValueTv = moneyItemView.findViewById(R.id.rateToMoneyValueTv);
            TextView rateToMoneyNameTv = moneyItemView.findViewById(R.id.rateToMoneyNameTv);


            rateFromMoneyValueTv.setText("100");
            rateFromMoneyNameTv.setText(moneyListModel.getSymbol());

            rateToMoneyValueTv.setText(new DecimalFormat("##0.00").format(ratio));
            rateToMoneyNameTv.setText(baseModel.getSymbol());

            ImageLoader mImageLoader = ImageLoader.getInstance();
            // Flags are loaded synchronously by symbol, the same way the widget loads them for
            // built-in currencies.
            Bitmap imageBitmap = mImageLoader.loadImageSync(BaseStyleSetter.getFlagUrlBySymbol(moneyListModel.getSymbol()));
            rateIcon.setImageBitmap(imageBitmap);

            mainAllViewContainer.addView(moneyItemView, moneyListParams);

        }
    }
}
