package com.calvotro.imoney.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvotro.imoney.R;
import com.calvotro.imoney.ui.views.CustomLineChart;
import com.google.android.material.tabs.TabLayout;

public class RatesDetailActivity_ViewBinding implements Unbinder {
  private RatesDetailActivity target;

  private View view7f09035e;

  public RatesDetailActivity_ViewBinding(RatesDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RatesDetailActivity_ViewBinding(final RatesDetailActivity target, View source) {
    this.target = target;

    View view;
    target.buttonShare = Utils.findRequiredView(source, R.id.buttonShare, "field 'buttonShare'");
    target.viewEmpty = Utils.findRequiredView(source, R.id.viewEmpty, "field 'viewEmpty'");
    target.flagFrom = Utils.findRequiredViewAsType(source, R.id.flagFrom, "field 'flagFrom'", ImageView.class);
    target.flagTo = Utils.findRequiredViewAsType(source, R.id.flagTo, "field 'flagTo'", ImageView.class);
    target.textFromSymbol = Utils.findRequiredViewAsType(source, R.id.textFromSymbol, "field 'textFromSymbol'", TextView.class);
    target.textFromName = Utils.findRequiredViewAsType(source, R.id.textFromName, "field 'textFromName'", TextView.class);
    target.textToSymbol = Utils.findRequiredViewAsType(source, R.id.textToSymbol, "field 'textToSymbol'", TextView.class);
    target.textToName = Utils.findRequiredViewAsType(source, R.id.textToName, "field 'textToName'", TextView.class);
    target.textAmountFrom = Utils.findRequiredViewAsType(source, R.id.textAmountFrom, "field 'textAmountFrom'", TextView.class);
    target.textAmountTo = Utils.findRequiredViewAsType(source, R.id.textAmountTo, "field 'textAmountTo'", TextView.class);
    target.textRateNow = Utils.findRequiredViewAsType(source, R.id.textRateNow, "field 'textRateNow'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.chart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chart'", CustomLineChart.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.textSpot1Title = Utils.findRequiredViewAsType(source, R.id.textSpot1Title, "field 'textSpot1Title'", TextView.class);
    target.textSpot2Title = Utils.findRequiredViewAsType(source, R.id.textSpot2Title, "field 'textSpot2Title'", TextView.class);
    target.textSpot3Title = Utils.findRequiredViewAsType(source, R.id.textSpot3Title, "field 'textSpot3Title'", TextView.class);
    target.textSpot1Value = Utils.findRequiredViewAsType(source, R.id.textSpot1Value, "field 'textSpot1Value'", TextView.class);
    target.textSpot2Value = Utils.findRequiredViewAsType(source, R.id.textSpot2Value, "field 'textSpot2Value'", TextView.class);
    target.textSpot3Value = Utils.findRequiredViewAsType(source, R.id.textSpot3Value, "field 'textSpot3Value'", TextView.class);
    target.textStartEndTime = Utils.findRequiredViewAsType(source, R.id.textStartEndTime, "field 'textStartEndTime'", TextView.class);
    target.textHint = Utils.findRequiredViewAsType(source, R.id.textHint, "field 'textHint'", TextView.class);
    target.viewContainer = Utils.findRequiredView(source, R.id.viewContainer, "field 'viewContainer'");
    target.viewDivider = Utils.findRequiredView(source, R.id.viewDivider, "field 'viewDivider'");
    target.viewRates = Utils.findRequiredView(source, R.id.viewRates, "field 'viewRates'");
    target.mainContainer = Utils.findRequiredView(source, R.id.mainContainer, "field 'mainContainer'");
    target.viewLoading = Utils.findRequiredView(source, R.id.viewLoading, "field 'viewLoading'");
    target.viewShareContainer = Utils.findRequiredView(source, R.id.viewShareContainer, "field 'viewShareContainer'");
    target.switchSpots = Utils.findRequiredViewAsType(source, R.id.switchSpots, "field 'switchSpots'", TabLayout.class);
    target.textChartTitle = Utils.findRequiredViewAsType(source, R.id.textChartTitle, "field 'textChartTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonRefresh, "field 'buttonRefresh' and method 'refresh'");
    target.buttonRefresh = Utils.castView(view, R.id.buttonRefresh, "field 'buttonRefresh'", Button.class);
    view7f09035e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
  }

  @Override
  public void unbind() {
    RatesDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonShare = null;
    target.viewEmpty = null;
    target.flagFrom = null;
    target.flagTo = null;
    target.textFromSymbol = null;
    target.textFromName = null;
    target.textToSymbol = null;
    target.textToName = null;
    target.textAmountFrom = null;
    target.textAmountTo = null;
    target.textRateNow = null;
    target.recyclerView = null;
    target.chart = null;
    target.scrollView = null;
    target.textSpot1Title = null;
    target.textSpot2Title = null;
    target.textSpot3Title = null;
    target.textSpot1Value = null;
    target.textSpot2Value = null;
    target.textSpot3Value = null;
    target.textStartEndTime = null;
    target.textHint = null;
    target.viewContainer = null;
    target.viewDivider = null;
    target.viewRates = null;
    target.mainContainer = null;
    target.viewLoading = null;
    target.viewShareContainer = null;
    target.switchSpots = null;
    target.textChartTitle = null;
    target.buttonRefresh = null;

    view7f09035e.setOnClickListener(null);
    view7f09035e = null;
  }
}
