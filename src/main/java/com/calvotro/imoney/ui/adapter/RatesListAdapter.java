/*
 * Drives a sectioned rate list in which plain strings act as group headers and MoneyListModel
 * entries as rate rows, both held in one list. Header positions are recorded in a sorted set as
 * headers are added, and getItemViewType uses that set to pick one of two row layouts. When a base
 * currency is set, each rate row states what 100 units of its currency, or 1 gram of a metal, are
 * worth in the base currency, and every rate row loads a flag or custom icon. clearList resets
 * both the items and the header positions.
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
import com.calvotro.imoney.config.FormateHelper;
import com.calvotro.imoney.models.CustomMoneyData;
import com.calvotro.imoney.models.MoneyListModel;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.presenter.StyleControl.BaseStyleSetter;
import com.calvotro.imoney.presenter.StyleController;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class RatesListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * View type values must lie between 0 and getViewTypeCount minus one, which returns 2 for
     * these two types.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_GROUP = 1;

    private List<Object> mDataList;
    MoneyListModel mBaseModel;
    /**
     * Indices of header entries in mDataList; only addSectionHeaderItem adds to it and only
     * clearList empties it.
     */
    private TreeSet<Integer> sectionGroup = new TreeSet<Integer>();

    private Context mContext;
    StyleController mStyleController;
    ImageLoader mImageLoader;
    DisplayImageOptions options;

    int[] mColors;

    public RatesListAdapter(Context context) {
        // With no base model the rows show only their flag; the rate text is filled in once
        // setBaseModel has been called and the rows are rebound.
        this(context, null);
    }

    public RatesListAdapter(Context context, MoneyListModel base) {
        mContext = context;
        mDataList = new ArrayList<Object>();
        mLayoutInflater = LayoutInflater.from(context);
        mBaseModel = base;

        mStyleController = StyleController.getInstance(context);

        mImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(ViewHelper.dp2px(2)))
                .build();
        mColors = context.getResources().getIntArray(R.array.coin_colors);
    }

    public MoneyListModel getBaseModel() {
        return mBaseModel;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionGroup.contains(position) ? TYPE_GROUP : TYPE_ITEM;
    }

    public RatesListAdapter setBaseModel(MoneyListModel base) {
        this.mBaseModel = base;
        return this;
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
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void addSectionHeaderItem(String item) {
        mDataList.add(item);
        // The header's index is the size minus one after the add, so the first header added to an
        // empty list is recorded as 0.
        sectionGroup.add(mDataList.size() - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if (mDataList == null)
            return null;

        ViewHolder holder = null;
        Object data = mDataList.get(position);
        int rowType = getItemViewType(position);
        // ListView hands back a convertView of the same view type, so the tag read below holds a
        // holder built for this row type.
        if (convertView == null) {
            switch (rowType) {
                case TYPE_ITEM:
                    holder = new ViewHolder();
                    convertView = mLayoutInflater.inflate(
                            R.layout.item_list_rates, null);

                    holder.titleText = (TextView) convertView.findViewById(R.id.title);
                    holder.rateText = (TextView) convertView.findViewById(R.id.rate);
                    holder.flagView = (ImageView) convertView.findViewById(R.id.image_flag);
                    holder.itemBackground = convertView.findViewById(R.id.item_background);
                    // Text colour and background come from StyleController style type codes and
                    // are applied only when the row is first inflated.
                    mStyleController.setTextStyle(holder.titleText, 0);
                    holder.rateText.setTextColor(mContext.getResources().getColor(mStyleController.getColorResByType(4)));


                    mStyleController.setViewBackground(holder.itemBackground, 15);
                    convertView.setTag(holder);
                    break;
                case TYPE_GROUP:
                    holder = new ViewHolder();
                    convertView = mLayoutInflater.inflate(R.layout.item_group_header, null);
                    holder.groupTitleText = (TextView) convertView.findViewById(R.id.title);
                    holder.groupBackground = convertView.findViewById(R.id.group_background);
                    holder.groupTitleText.setTextColor(mContext.getResources().getColor(mStyleController.getColorResByType(11)));

                    mStyleController.setViewBackground(holder.groupBackground, 16);
                    convertView.setTag(holder);
                    break;
            }
        }
        else {
            holder = (ViewHolder) convertView
                    .getTag();
        }
        switch (rowType) {
            case TYPE_ITEM:
                if (mBaseModel != null) {
                    MoneyListModel rl = (MoneyListModel) data;
                    if (!rl.isMetal()) {
                        // The base rate divided by this row's rate, scaled to 100 units: with a
                        // row rate of 4 and a base rate of 8, 100 / 4 * 8 = 200, shown as "100 X =
                        // 200.00 Y"; the pattern ##0.00 gives at least one integer digit and two
                        // decimals.
                        float sb = 100 / rl.getRate() * mBaseModel.getRate();

                        holder.titleText.setText("100 " + rl.getSymbol() + " = " + new DecimalFormat("##0.00").format(sb) + " " + mBaseModel.getSymbol());
                    } else {
                        // metals are shown per gram
                        float sb = 100 / rl.getRate() * mBaseModel.getRate() / 100;

                        // Dividing the 100-unit figure by 100 gives one gram, so the same rates
                        // give 2.00. The first character of the metal's symbol is dropped for the
                        // label, so the symbol must not be empty.
                        String mtalstr = rl.getSymbol().substring(1);
                        holder.titleText.setText("1g " + mtalstr + " = " + new DecimalFormat("##0.00").format(sb) + " " + mBaseModel.getSymbol());
                    }

                    // The currency name goes into the rate text only when
                    // FormateHelper.isLanguageZh returns true; otherwise that view keeps the
                    // visibility its layout gives it.
                    if (FormateHelper.isLanguageZh(mContext)) {
                        holder.rateText.setVisibility(View.VISIBLE);
                        holder.rateText.setText(rl.getName());
                    }

                }
                // The flag is set whether or not a base model exists: built-in currencies load by
                // URL, custom ones are drawn from their stored record and palette colour.
                MoneyListModel md = (MoneyListModel) data;

                if (!md.isCustom()) {
                    String imageurl = BaseStyleSetter.getFlagUrlBySymbol(md.getSymbol());

                    mImageLoader.displayImage(imageurl, holder.flagView, options);
                } else {
                    CustomMoneyData cm = Presenter.getCustomMoneyDataById(mContext, md.getId());
                    if (cm != null) {
                        holder.flagView.setImageBitmap(Presenter.getCustomIcon(mContext,
                                cm.getSymbol(), mColors[cm.getColor()]));
                    }
                }
                break;
            case TYPE_GROUP:
                // A header entry is whatever object addSectionHeaderItem stored, shown through
                // toString.
                holder.groupTitleText.setText(data.toString());
                break;
        }
        // A null entry is returned as an empty plain View in place of the inflated row.
        if (data == null) {
            convertView = new View(mContext);
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView groupTitleText;
        View groupBackground;
        View itemBackground;
        TextView titleText;
        TextView rateText;

        ImageView flagView;
    }

    public List<Object> getDataList() {
        return mDataList;
    }

    public RatesListAdapter setDataList(List<Object> datalist) {
        mDataList = datalist;
        return this;
    }

    /**
     * Appends rate rows without recording any header position.
     */
    public RatesListAdapter addDataList(List<MoneyListModel> datalist) {
        mDataList.addAll(datalist);
        return this;
    }

    public RatesListAdapter clearList() {
        mDataList.clear();
        sectionGroup.clear();
        return this;
    }
}
