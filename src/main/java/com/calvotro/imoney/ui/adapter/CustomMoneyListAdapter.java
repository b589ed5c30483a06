/*
 * Lists user-defined currencies, showing each one's symbol, name and an icon that Presenter draws
 * from the symbol and a colour. The colour comes from the coin_colors resource array, indexed by
 * the entry's stored colour number, so that number must lie within the array. The list given to
 * setDataList is kept by reference and shown as is.
 */
package com.calvotro.imoney.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotro.imoney.R;
import com.calvotro.imoney.models.CustomMoneyData;
import com.calvotro.imoney.presenter.Presenter;

import java.util.List;

public class CustomMoneyListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    List<CustomMoneyData> mDataList;
    private Context mContext;
    /**
     * Palette loaded once at construction; each entry's colour number indexes into it.
     */
    int[] mColors;

    public CustomMoneyListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

        mColors = mContext.getResources().getIntArray(R.array.coin_colors);
    }

    @Override
    public int getCount() {
        if (mDataList != null) {
            return mDataList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mDataList == null)
            return null;
        ViewHolder holder;

        // Views are inflated once and their child lookups cached in a ViewHolder tag, so recycled
        // rows only get new text and a new icon.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mLayoutInflater.inflate(
                    R.layout.item_list_custom, null);

            holder.symbolText = (TextView) convertView.findViewById(R.id.label_symbol);
            holder.nameText = (TextView) convertView.findViewById(R.id.label_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.image_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag();
        }
        CustomMoneyData md = mDataList.get(position);
        holder.symbolText.setText(md.getSymbol());
        holder.nameText.setText(md.getName());
        // An entry whose colour number is 2 is drawn with the third colour of coin_colors.
        holder.iconView.setImageBitmap(Presenter.getCustomIcon(mContext,
                md.getSymbol(), mColors[md.getColor()]));
        return convertView;
    }

    public static class ViewHolder {
        public TextView symbolText;
        public TextView nameText;
        public ImageView iconView;

    }

    public List<CustomMoneyData> getDataList() {
        return mDataList;
    }

    public CustomMoneyListAdapter setDataList(List<CustomMoneyData> dataList) {
        mDataList = dataList;

        return this;
    }

}
