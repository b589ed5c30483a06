/*
 * Shows the user's collected currencies as editable rows, each labelled with symbol and name and
 * carrying a flag image. Built-in currencies load their flag from a URL through the shared
 * ImageLoader with 2 dp rounded corners; custom ones are drawn from their stored record and
 * palette colour. remove and insert change the list given to setDataList in place and refresh the
 * view, so the caller's list reflects each edit.
 */
package com.calvotro.imoney.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotro.clover_common.ViewHelper;
import com.calvotro.imoney.R;
import com.calvotro.imoney.models.CustomMoneyData;
import com.calvotro.imoney.models.MoneyListModel;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.presenter.StyleControl.BaseStyleSetter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class EditCollectListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<MoneyListModel> mDataList;
    private Context mContext;
    ImageLoader mImageLoader;
    DisplayImageOptions options;
    int[] mColors;

    public EditCollectListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance();
        // Options are built once and reused for every flag load; the 2 dp corner radius is
        // converted to pixels for the current screen.
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(ViewHelper.dp2px(2)))
                .build();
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

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mLayoutInflater.inflate(
                    R.layout.item_editcollect, null);
            ImageView dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
            ImageView removeBtn = (ImageView) convertView.findViewById(R.id.remove_btn);

            holder.flagView = (ImageView) convertView.findViewById(R.id.image_flag);

            holder.labelText = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag();
        }

        MoneyListModel md = mDataList.get(position);

        // Symbol and name are joined by one space, so symbol X with name Y reads as "X Y".
        holder.labelText.setText(md.getSymbol() + " " + md.getName());

        if (!md.isCustom()) {
            String imageurl = BaseStyleSetter.getFlagUrlBySymbol(md.getSymbol());

            mImageLoader.displayImage(imageurl, holder.flagView, options);
        } else {
            // The custom record is looked up by the entry's id each time a row is bound; when none
            // is found the image view is left as it was.
            CustomMoneyData cm = Presenter.getCustomMoneyDataById(mContext, md.getId());
            if (cm != null) {
                holder.flagView.setImageBitmap(Presenter.getCustomIcon(mContext,
                        cm.getSymbol(), mColors[cm.getColor()]));
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView flagView;
        public TextView labelText;
    }

    public List<MoneyListModel> getDataList() {
        return mDataList;
    }

    public EditCollectListAdapter setDataList(List<MoneyListModel> dataList) {
        mDataList = dataList;

        return this;
    }

    public void remove(int pos) {
        // Positions at or past the end are ignored, so remove does nothing for an index equal to
        // the list size.
        if (pos >= mDataList.size()) return;
        mDataList.remove(pos);
        notifyDataSetChanged();
    }

    public void insert(MoneyListModel ml, int pos) {
        // pos may range from 0 to the list size inclusive; inserting at the size appends.
        mDataList.add(pos, ml);
        notifyDataSetChanged();
    }

}
