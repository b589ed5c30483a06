/*
 * Lists the app widgets whose ids it is given, one row per id. For each row it loads the stored
 * widget info, sets a title by widget type, and makes a tap open that type's configure activity
 * for that widget id. The click uses startActivityForResult through a cast, so the context must be
 * a BaseActivity.
 */
package com.calvotro.imoney.ui.adapter;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvotro.imoney.R;
import com.calvotro.imoney.models.WidgetInfo;
import com.calvotro.imoney.ui.activity.BaseActivity;
import com.calvotro.imoney.ui.widget.BaseWidgetConfigureActivity;
import com.calvotro.imoney.ui.widget.WidgetConvertConfigureActivity;
import com.calvotro.imoney.ui.widget.WidgetRatesConfigureActivity;

import java.util.List;

public class SetWidgetsAdapter extends BaseAdapter{
    Context mContext;
    /**
     * Widget ids in row order; null gives an empty list.
     */
    List<Integer> mWidgetIdsList;
    LayoutInflater mLayoutInflater;
    public static class ViewHolder  {
         public TextView titleText;
    }
    public SetWidgetsAdapter(Context context, List<Integer> widgetIdsList) {
        mContext = context;
        mWidgetIdsList = widgetIdsList;
        mLayoutInflater  = LayoutInflater.from(mContext);

    }
    public int getCount() {
        return mWidgetIdsList!=null?mWidgetIdsList.size():0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if(mWidgetIdsList == null){
            return null;
        }
        // A plain empty view from an earlier widget without stored info has no tag, so a new row
        // is inflated instead of reusing it.
        ViewHolder viewHolder = null;
        // The bare view of a widget without stored info has no holder, so it is not reused.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_widget_rates, null);
            viewHolder.titleText  = (TextView) convertView.findViewById(2131296809);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int widgetId = mWidgetIdsList.get(position);
        // Stored info is read again on every bind, so a row shows the widget's current saved type.
        WidgetInfo widgetInfo = BaseWidgetConfigureActivity.loadWidgetInfo(mContext, widgetId);
        if(widgetInfo == null){
          // A widget with no stored info gets a plain empty view, and no click action.
          return new View(mContext);
        }
        Intent intent = null;
        switch (widgetInfo.getWidgetType()) {
            // rates widget
            case 1:
                viewHolder.titleText.setText(mContext.getString(R.string.rates_widget));
                intent = new Intent(mContext, WidgetRatesConfigureActivity.class);
                // The widget id travels as the standard app widget extra, so the configure
                // activity edits this widget rather than a new one.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetInfo.getWidgetId());

                break;
            // convert widget
            case 2:
                viewHolder.titleText.setText(mContext.getString(R.string.convert_widget));
                intent = new Intent(mContext, WidgetConvertConfigureActivity.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetInfo.getWidgetId());
                break;

            default:
                break;
        }

        if(intent != null){
            // Copied into a final local so the click listener can capture it.
            final Intent clickIntent = intent;
                convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity)mContext).startActivityForResult(clickIntent, 0);
                }
            });
        }else{
            // Clears any listener left by a recycled row, so a row of another widget type does not
            // open an earlier widget's screen.
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

}
