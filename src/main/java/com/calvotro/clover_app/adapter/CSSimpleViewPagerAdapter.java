/*
 * Supplies a ViewPager with one page per CSNewsModel, each inflated from a shared page layout. A
 * page shows the item's title and, when an image loader has been set up and the item has a picture
 * URL, its picture. Each page view is also the key object the pager tracks, so isViewFromObject
 * compares them by identity and destroyItem removes that view. Because getItemPosition returns
 * POSITION_NONE, each notifyDataSetChanged makes the pager drop and rebuild its pages, which is
 * how a change of title visibility reaches pages already shown. Taps on a page go to the listener
 * with the page's position and item.
 */
package com.calvotro.clover_app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.calvotro.clover_app.R;
import com.calvotro.clover_app.helpers.CSAppImageLoader;
import com.calvotro.clover_app.models.CSNewsModel;

import java.util.List;

/**
 * One page per news item: its picture with the title over it; a tap on a page is reported to the
 * listener.
 */
public class CSSimpleViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private List<CSNewsModel> dataList;
    private boolean contentTitleVisible = true;
    private OnPageClickListener onPageClickListener;

    public CSSimpleViewPagerAdapter(Context context) {
        this.context = context;
    }

    public boolean isContentTitleVisible() {
        return contentTitleVisible;
    }

    public void setContentTitleVisible(boolean contentTitleVisible) {
        this.contentTitleVisible = contentTitleVisible;
        notifyDataSetChanged();
    }

    public void setDataList(List<CSNewsModel> dataList) {
        // Does not notify; setContentTitleVisible or a direct notifyDataSetChanged makes the pager
        // show the new list.
        this.dataList = dataList;
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt whenever the data or the title setting changes.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final CSNewsModel item = dataList.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.cs_item_idaily_page, container, false);
        ImageView image = page.findViewById(R.id.image_content);
        TextView title = page.findViewById(R.id.text_title);
        title.setText(item.getTitle());
        title.setVisibility(contentTitleVisible ? View.VISIBLE : View.GONE);
        CSAppImageLoader imageLoader = CSAppImageLoader.getInstance();
        // Without a loader from CSAppImageLoader.init, or without a URL, the image view keeps
        // whatever the layout gives it.
        if (imageLoader != null && item.getPic_url() != null) {
            imageLoader.displayImage(image, item.getPic_url());
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so a listener set after the page was built
                // still receives the click.
                if (onPageClickListener != null) {
                    onPageClickListener.onPageClick(position, item);
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public interface OnPageClickListener {
        void onPageClick(int position, CSNewsModel item);
    }
}
