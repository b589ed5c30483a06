/*
 * Draws the chart marker popup for a highlighted entry. It shows the entry's time and value in two
 * text views and sits high above the point.
 */
package com.calvotro.imoney.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.calvotro.imoney.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class ChartMarkerView extends MarkerView {

    private final TextView dateView;
    private final TextView valueView;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        dateView = (TextView) findViewById(R.id.tv_date);
        valueView = (TextView) findViewById(R.id.tv_value);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally on the point and lifts it by ten times its own height. A
        // 40-pixel marker is placed 400 pixels above the point.
        return new  MPPointF(-(getWidth() / 2), -getHeight() * 10);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.M.d HH:mm", Locale.getDefault());

        // The entry's x is treated as seconds since the epoch. It is multiplied by 1000 and turned
        // into a long through its float's String form.
        String dateString = formatter.format(new Date(Float.valueOf(String.valueOf(e.getX() * 1000)).longValue()));
        // Groups thousands and always shows three decimals. In an English locale, 1234.5 becomes
        // "1,234.500".
        DecimalFormat formatter2 = new DecimalFormat("###,###,##0.000");
        String valueString = formatter2.format(e.getY());

        valueView.setText(valueString);
        dateView.setText(dateString);

        super.refreshContent(e, highlight);
    }
}
