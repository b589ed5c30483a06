/*
 * Backs a picker list of currency symbols in which the real entries are framed by two blank
 * MoneyModel rows at each end. When a total height is given, each newly created row takes a fifth
 * of it, so about five rows fill the list and the padding lets the first and last real entries
 * reach the middle row. setCurrentData records which real entry is current by matching it against
 * the data list.
 */
package com.calvotro.imoney.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvotro.imoney.R;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.presenter.StyleController;

import java.util.ArrayList;
import java.util.List;

public class CountryPickerListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    Context mContext;
    List<MoneyModel> mDataList;
    List<MoneyModel> mDisplayList;
    MoneyModel mCurrentData;
    int mCurrentPos;

    StyleController mStyleController;

    /**
     * Height in pixels that five rows share; 0 leaves the layout's own row height.
     */
    int totalHeight;

    @Override
    public Object getItem(int i) {
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        if (mDataList != null) {
            return mDisplayList.size();
        }
        return 0;
    }
    public CountryPickerListAdapter(Context context) {
        mContext = context;

        mLayoutInflater = LayoutInflater.from(context);
        mStyleController = StyleController.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mDataList == null)
            return null;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mLayoutInflater.inflate(
                    R.layout.item_countrypicker, null);

            holder.symbolText = (TextView) convertView.findViewById(R.id.label_symbol);
            mStyleController.setTextStyle(holder.symbolText, 0);
            // Rows are sized only when first inflated, so a later setTotalHeight does not resize
            // recycled views; for a height of 500, each row gets 500 / 5 + 1 = 101.
            if (totalHeight != 0) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, totalHeight / 5 + 1));
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag();
        }
        MoneyModel md = mDisplayList.get(position);
        holder.symbolText.setText(md.getSymbol());

        return convertView;
    }

    public static class ViewHolder {
        public TextView symbolText;
    }

    public List<MoneyModel> getDataList() {
        return mDataList;
    }

    public MoneyModel getCurrentData() {
        return mCurrentData;
    }

    /**
     * Custom entries are matched by id and the rest by symbol, stopping at the first match.
     * mCurrentPos indexes the data list, not the padded display list, and keeps its old value when
     * nothing matches or no data list is set.
     */
    public CountryPickerListAdapter setCurrentData(MoneyModel data) {
        mCurrentData = data;
        if (mDataList != null) {
            for (int i = 0; i < mDataList.size(); i++) {
                if (mCurrentData.isCustom()) {
                    if (mCurrentData.getId() == mDataList.get(i).getId()) {
                        mCurrentPos = i;
                        break;
                    }
                } else {
                    if (mCurrentData.getSymbol().equals(mDataList.get(i).getSymbol())) {
                        mCurrentPos = i;
                        break;
                    }
                }
            }
        }
        return this;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    public CountryPickerListAdapter setTotalHeight(int totalHeight) {
        this.totalHeight = totalHeight;

        return this;
    }

    public CountryPickerListAdapter setDataList(List<MoneyModel> dataList) {
        mDataList = dataList;

        // The display list is rebuilt on every call: with three currencies it holds 2 + 3 + 2 = 7
        // rows. dataList must be non-null for addAll.
        mDisplayList = new ArrayList<>();
        mDisplayList.add(new MoneyModel());
        mDisplayList.add(new MoneyModel());
        mDisplayList.addAll(mDataList);
        mDisplayList.add(new MoneyModel());
        mDisplayList.add(new MoneyModel());

        return this;
    }

}
