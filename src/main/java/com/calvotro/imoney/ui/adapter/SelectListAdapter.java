/*
 * Feeds a pinned-section list of currencies. Rows come in up to three blocks: collected favourites
 * (header plus items), custom currencies (header plus items), then all built-in ones. Headers are
 * view type 1 and stay pinned. Callers chain the setters and then call resetDisplayList to flatten
 * the blocks into the shown rows. setDataList must come first, since its list is added without a
 * null check. A star tap adds a favourite at once, or removes one after a confirm dialog. Each
 * change goes to both the shown favourites and the full saved list. Then notifyChange rebuilds the
 * blocks and a MessageCollectChange event is posted.
 */
package com.calvotro.imoney.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvotro.clover_common.ViewHelper;
import com.calvotro.imoney.R;
import com.calvotro.imoney.models.CustomMoneyData;
import com.calvotro.imoney.models.MessageCollectChange;
import com.calvotro.imoney.models.MoneyListModel;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.presenter.StyleControl.BaseStyleSetter;
import com.calvotro.imoney.presenter.StyleController;
import com.calvotro.imoney.ui.activity.EditCollectActivity;
import com.calvotro.imoney.ui.views.PinnedSectionListView;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectListAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter {
    public  interface  OnStarChangeListener{
        public void onStarChanged(List<MoneyModel> selectSymbols);
    }
    private LayoutInflater mLayoutInflater;
    Context mContext;
    /**
     * Favourites that are shown, as models; it may be a search subset of the saved list. Its order
     * matches the favourite rows after the header.
     */
    List<MoneyModel> mCollectSymbolList;
    /**
     * Flattened rows the list draws; getCount, getItemViewType and getView all index into it.
     */
    List<MoneyListModel> mDisplayDataList;
    /**
     * Favourite header row followed by one row per favourite, built by setCollectSymbolList.
     */
    List<MoneyListModel> mCollectDataList;
    List<MoneyListModel> mDataList;
    /**
     * Custom header followed by the custom currency rows; null when there are none.
     */
    List<MoneyListModel> mCustomDataList;
    StyleController mStyleController;
    OnStarChangeListener mStarChangeListener;
    DisplayImageOptions options;
    ImageLoader mImageLoader;
    /**
     * Palette from category_colors, indexed by the color stored with custom currency data when
     * drawing its icon.
     */
    int[] mColors;
    /**
     * Custom entries match custom items by id and others match built-in items by symbol, so two
     * custom entries with the same symbol, or a custom and a built-in one, stay distinct.
     */
    final boolean isContains(List<MoneyModel> list,MoneyListModel item){
        for (MoneyModel symbolModel :list) {
            if(symbolModel.isCustom()){
                if(item.isCustom() && item.getId() ==symbolModel.getId()){
                    return true;
                }
            }else  if(!item.isCustom() && symbolModel.getSymbol().equals(item.getSymbol())){
                return true;
            }
        }
        return false;
    }
    /**
     * Order matters. The whole list is saved, then the collected rows (header plus items) are
     * rebuilt from the shown list, then the display list is rebuilt from those rows. Only after
     * that are the views and the listener told.
     */
    final void  notifyChange(List<MoneyModel> allList){
        SharedPreferencesHelper.setCollectMoneyList(mContext,allList);
        setCollectSymbolList(mCollectSymbolList);
        resetDisplayList();
        notifyDataSetChanged();
        if(mStarChangeListener != null){
            mStarChangeListener.onStarChanged(mCollectSymbolList);
        }
    }
    /**
     * Removes only the first entry that matches by the same id-or-symbol rule as isContains. A
     * list with no match is left unchanged.
     */
    final void  removeModel(List<MoneyModel> list,MoneyListModel item){
        for (int i=0;i<list.size();i++) {
            MoneyModel symbolModel = list.get(i);
            if(symbolModel.isCustom()){
                if(item.isCustom() && item.getId() ==symbolModel.getId()){
                    list.remove(i);
                    return  ;
                }
            }else if(!item.isCustom() && symbolModel.getSymbol().equals(item.getSymbol())){
                list.remove(i);
                return  ;
            }
        }
    }

    /**
     * Header rows fill only titleText and actionText; currency rows fill titleText, starImage and
     * flagImage.
     */
    public static class ViewHolder  {
         public ImageView starImage;
         public ImageView flagImage;
         public TextView titleText;
         public TextView actionText;
    }

    public SelectListAdapter(Context context) {
        mContext = context;
        // Cache the LayoutInflate to avoid asking for a new one each time.
        this.mLayoutInflater = LayoutInflater.from(mContext);
        mStyleController = StyleController.getInstance(mContext);
        mImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(ViewHelper.dp2px(2)))
                .build();
        mColors = context.getResources().getIntArray(R.array.category_colors);
    }

    public List<MoneyListModel> getCollectDataList() {
        return mCollectDataList;
    }

    public List<MoneyModel> getCollectSymbolList() {
        return mCollectSymbolList;
    }

    public int getCount() {
        return mDisplayDataList != null ? mDisplayDataList.size() : 0;
    }

    public List<MoneyListModel> getCustomDataList() {
        return mCustomDataList;
    }

    public List<MoneyListModel> getDataList() {
        return mDataList;
    }

    public List<MoneyListModel> getDisplayDataList() {
        return mDisplayDataList;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Type 0 is a currency row and type 1 a header. ListView recycles only views of the same type,
     * so each holder's fields fit its row.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null row counts as type 0, and getView then returns an empty view for it.
        if (mDisplayDataList != null && mDisplayDataList.get(position) != null && mDisplayDataList.get(position).isSeprator()) {
            return 1;
        }
        return 0;
    }

    public OnStarChangeListener getStarChangeListener() {
        return mStarChangeListener;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (mDisplayDataList == null) {
            return null;
        }
        // The type is computed before inflating, so a new view gets the layout and holder fields
        // that match the row.
        int type = getItemViewType(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (type != 0) {
                convertView = mLayoutInflater.inflate(R.layout.item_settings_divider, null);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
                viewHolder.actionText = (TextView) convertView.findViewById(R.id.action);
                mStyleController.setViewBackground(convertView, 2);
                mStyleController.setTextStyle(viewHolder.titleText, 1);
                mStyleController.setTextStyle(viewHolder.actionText, 1);
            } else {
                convertView = mLayoutInflater.inflate(R.layout.item_select_custom, null);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
                viewHolder.starImage = (ImageView) convertView.findViewById(R.id.star);
                viewHolder.flagImage = (ImageView) convertView.findViewById(R.id.flag);
                mStyleController.setViewBackground(convertView, 1);
                mStyleController.setTextStyle(viewHolder.titleText, 7);
                viewHolder.starImage.setImageResource(mStyleController.getImageResByType(8));
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MoneyListModel con = mDisplayDataList.get(position);
        // A null row or a view without a holder yields a plain empty view rather than a bound row.
        if (con == null || viewHolder == null) {
            return new View(mContext);
        }
        if (viewHolder != null) {
            switch (type) {
                case 1:
                    if (con != null) {
                        viewHolder.titleText.setText(con.getName());
                        // Only the favourites header gets the edit action, and it opens the edit
                        // screen only while favourites exist.
                        if(con.isFavoriteTitle()){
                            viewHolder.actionText.setText(mContext.getString(R.string.edit_money));
                            if(mCollectSymbolList != null && mCollectSymbolList.size()>0){
                                viewHolder.actionText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, EditCollectActivity.class);
                                        mContext.startActivity(intent);
                                    }
                                });
                            }
                         }else{
                            // Other headers clear the text and the listener, so a recycled
                            // favourites header does not keep its edit action.
                            viewHolder.actionText.setText("");
                            viewHolder.actionText.setOnClickListener(null);
                        }

                    }
                    break;
                case 0:
                    viewHolder.titleText.setText(con.getSymbol()+" "+con.getName());
                    // Built-in currencies load a flag image by symbol. Custom ones cancel a flag
                    // load still pending for the recycled row and draw an icon from their stored
                    // symbol and color, or no image if no custom data is found.
                    if(!con.isCustom()){
                        String flagUrl = BaseStyleSetter.getFlagUrlBySymbol(con.getSymbol());
                        mImageLoader.displayImage(flagUrl, viewHolder.flagImage, options);
                    }else{
                        mImageLoader.cancelDisplayTask(viewHolder.flagImage);
                        CustomMoneyData data = Presenter.getCustomMoneyDataById(mContext,con.getId());
                        viewHolder.flagImage.setImageBitmap(data != null ? Presenter.getCustomIcon(mContext,data.getSymbol(),mColors[data.getColor()]) : null);
                    }

                    // 更新左图标
                    if(mCollectSymbolList !=null && mCollectSymbolList.size()>0){
                        // With the favourites block at the top, its header is at position 0 and
                        // favourite i is at position i+1. So position-1 below the favourite count
                        // means the row is a favourite. For example, with 3 favourites, rows 1 to
                        // 3 give 0 to 2 and are marked at once. Row 4 gives 3 and falls through to
                        // isContains, which catches a favourite listed again in a later block.
                        if(position-1 < mCollectSymbolList.size()){
                            // Level 1 marks a favourite and level 0 a non-favourite on the star
                            // drawable.
                            viewHolder.starImage.setImageLevel(1);
                        }else{
                            if(isContains(mCollectSymbolList,con)){
                                viewHolder.starImage.setImageLevel(1);
                            }else{
                                viewHolder.starImage.setImageLevel(0);
                            }
                        }
                    }else {
                        viewHolder.starImage.setImageLevel(0);
                    }

                    viewHolder.starImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mCollectSymbolList == null){
                                mCollectSymbolList = new ArrayList<>();
                            }
                            // While searching, the shown list holds only the matching favourites,
                            // so each change is made to the whole saved list as well.
                            final List<MoneyModel> allList = SharedPreferencesHelper.getCollectMoneyList(mContext);
                            // Same position test as when drawing: a tap inside the favourites
                            // block indexes mCollectSymbolList directly by position-1.
                            if (position - 1 < mCollectSymbolList.size()) {
                                new AlertDialog.Builder(mContext)
                                        .setMessage(R.string.remove_collect)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The shown list is trimmed by index and the saved
                                                // list by match, since the two can differ while
                                                // searching.
                                                mCollectSymbolList.remove(position - 1);
                                                removeModel(allList,con);
                                                // The dialog is closed before notifyChange rebuilds
                                                // and refreshes the list.
                                                dialog.cancel();
                                                notifyChange(allList);
                                                EventBus.getDefault().post(new MessageCollectChange());
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        })
                                        .show();
                            } else {
                                // Outside the favourites block, a currency not yet collected is
                                // added at once, with no dialog.
                                if(!isContains(mCollectSymbolList,con)){
                                    // Custom models keep their id, so isContains and removeModel
                                    // later match them by id and not by symbol.
                                    MoneyModel model =  con.isCustom()?new MoneyModel(con.getId(),con.getSymbol()):new MoneyModel(con.getSymbol());
                                    mCollectSymbolList.add(model);
                                    allList.add(model);
                                    notifyChange(allList);
                                    EventBus.getDefault().post(new MessageCollectChange());
                                }else{
                                    // A currency already collected but tapped in a later block is
                                    // removed by match after confirmation, because its position
                                    // says nothing about its index among the favourites.
                                    new AlertDialog.Builder(mContext)
                                            .setMessage(R.string.remove_collect)
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    removeModel(mCollectSymbolList,con);
                                                    removeModel(allList,con);
                                                    dialog.cancel();
                                                    notifyChange(allList);
                                                    EventBus.getDefault().post(new MessageCollectChange());
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            })
                                            .show();
                                }
                            }

                        }

                    });

                    break;

                default:
                    break;
            }
        }
        return convertView;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned at the top while the list scrolls.
        return viewType ==1;
    }

    public void resetDisplayList() {
        // A new list each time, in order favourites, custom, built-in. For example, 2 favourites,
        // 3 custom and 10 built-in give 3 + 4 + 10 = 17 rows. An empty favourites or custom block
        // adds nothing.
        mDisplayDataList = new ArrayList<MoneyListModel>();
        if (mCollectDataList != null) {
            mDisplayDataList.addAll(mCollectDataList);
        }
        if (mCustomDataList != null) {
            mDisplayDataList.addAll(mCustomDataList);
        }
        mDisplayDataList.addAll(mDataList);
    }

    public SelectListAdapter setCollectDataList(List<MoneyListModel> collectDataList) {
        // Sets the favourite rows directly. The next setCollectSymbolList with a non-null list
        // replaces them.
        mCollectDataList = collectDataList;
        return  this;
    }

    public SelectListAdapter setCollectSymbolList(List<MoneyModel> collectSymbolList) {
        // Null clears the favourite models but leaves the current favourite rows as they are.
        if(collectSymbolList == null){
            mCollectSymbolList = null;
            return this;
        }
        // Keeps its own copy of the models, so later star edits do not change the caller's list.
        mCollectSymbolList = new ArrayList<>(collectSymbolList);
        mCollectDataList = new ArrayList<>();
        // An empty list gives an empty favourites block with no header, and the position test in
        // getView then never matches.
        if(collectSymbolList.size()>0){
            mCollectDataList.add(new MoneyListModel(mContext.getString(R.string.collected),true));
            mCollectDataList.addAll(Presenter.getMoneyListModelByMoneys(mContext,collectSymbolList));
        }
        return this;
    }

    public SelectListAdapter setCustomDataList(List<MoneyListModel> customDataList) {
        // Null or empty input drops the custom block and its header completely.
        if(customDataList != null && customDataList.size()>0){
            mCustomDataList = new ArrayList<MoneyListModel>();
            mCustomDataList.add(new MoneyListModel(mContext.getString(R.string.custom)));
            mCustomDataList.addAll(customDataList);

        }else{
            mCustomDataList = null;
        }
        return this;

    }

    public  SelectListAdapter setDataList(List<MoneyListModel> dataList) {
        // Copies the input. A null list makes the ArrayList constructor throw.
        mDataList = new ArrayList<>(dataList);
        return this;
    }

    public SelectListAdapter setDisplayDataList(List<MoneyListModel> displayDataList) {
        // Replaces the shown rows directly. The next resetDisplayList rebuilds them from the
        // blocks.
        mDisplayDataList = displayDataList;
        return  this;
    }

    public SelectListAdapter setStarChangeListener(
            OnStarChangeListener starChangeListener) {
        mStarChangeListener = starChangeListener;
        return  this;
    }

}
