/*
 * A guide-page list item that shows either an image resource or a View supplied by the caller,
 * with its view holder and factory. The View constructor turns on needCustomLayout, and bindTo
 * uses that flag to switch between the image view and a FrameLayout container that receives the
 * custom View. The factory builds holders only for this item's layout id.
 */
package com.calvotro.clover_app.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.calvotro.clover_app.R;
import com.calvotro.clover_app.adapter.CSCommonRVAdapter;

public class CSUserGuideItem  extends CSCommonRVAdapter.CSListItemModel{

    /**
     * Compared against the view type in CSUserGuideRVFactory.createViewHolder.
     */
    public static int VIEW_TYPE = R.layout.cs_user_guide_item;

    @Override
    protected int getLayoutId() {
        return VIEW_TYPE;
    }

    private int imageRes;
    private int backgroundRes;
    /**
     * A View can sit in only one parent, so bindTo detaches it from any earlier container before
     * adding it.
     */
    private View customView;

    private String bottomTitle;

    /**
     * Set only by the View constructor or setNeedCustomLayout; setCustomView alone leaves it
     * false.
     */
    private boolean needCustomLayout = false;

    /**
     * An image item; needCustomLayout stays false, so bindTo shows the image.
     */
    public CSUserGuideItem(int imageRes) {
        this.imageRes = imageRes;
    }

    public CSUserGuideItem(View customView){
        this.customView = customView;
        needCustomLayout = true;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public View getCustomView() {
        return customView;
    }

    public int getImageRes() {
        return imageRes;
    }

    public boolean isNeedCustomLayout() {
        return needCustomLayout;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setNeedCustomLayout(boolean needCustomLayout) {
        this.needCustomLayout = needCustomLayout;
    }

    public static class CSUserGuideViewHolder extends CSCommonRVAdapter.CSCommonViewHolder<CSUserGuideItem>{
        public CSUserGuideViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bindTo(CSUserGuideItem mData) {
            ImageView image = (ImageView) getView(R.id.image_content);
            // Applied on every bind in both modes; a backgroundRes of 0 removes any background
            // left over from a previous item.
            image.setBackgroundResource(mData.getBackgroundRes());

            FrameLayout customView = (FrameLayout) getView(R.id.view_custom);
            if(mData.isNeedCustomLayout()){
                customView.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);

                // A recycled holder still holds the view of the item it showed before.
                customView.removeAllViews();
                View cView = mData.getCustomView();
                // addView throws IllegalStateException for a child that already has a parent, for
                // example one still attached to another holder's container.
                ViewParent parent = cView.getParent();
                if(parent != null){
                    ((ViewGroup)parent).removeView(cView);
                }
                customView.addView(cView);

            }else{
                customView.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);

                image.setImageResource(mData.getImageRes());
            }
        }
    }

    public static class CSUserGuideRVFactory extends CSCommonRVAdapter.CSCommonRVFactory{

        public CSUserGuideRVFactory(Context context) {
            super(context);
        }

        @Override
        protected CSCommonRVAdapter.CSCommonViewHolder createViewHolder(View view, int type) {
            // Any other view type gets null.
            if(type == VIEW_TYPE){
                return new CSUserGuideViewHolder(view);
            }
            return null;
        }
    }

}
