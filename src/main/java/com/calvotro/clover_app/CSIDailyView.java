/*
 * Builds a vertical layout that inflates a paged view with a circle indicator and feeds it a list
 * of news models. Every constructor runs initViews, which creates the adapter and styles the
 * indicator but attaches nothing to the pager. Pages appear only after setDataList, which trims
 * the list, hands it to the adapter, sets the adapter on the pager and binds the indicator to that
 * pager. The title-visibility and page-click setters only forward to the adapter.
 */
package com.calvotro.clover_app;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.calvotro.clover_app.adapter.CSSimpleViewPagerAdapter;
import com.calvotro.clover_app.helpers.DimenHelper;
import com.calvotro.clover_app.models.CSNewsModel;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class CSIDailyView
  extends LinearLayout
{
  CSSimpleViewPagerAdapter adapter;
  List<CSNewsModel> dataList;
  CirclePageIndicator indicator;
  ViewPager viewPager;
  
  public CSIDailyView(Context context)
  {
    super(context);
    initViews(context);
  }
  
  public CSIDailyView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initViews(context);
  }
  
  public CSIDailyView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }
  
  private void initViews(Context context)
  {
    setOrientation(LinearLayout.VERTICAL);
    // Inflated with no parent, so the result is attached below as this layout's only child through
    // addView.
    ViewGroup content = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.cs_idaily_view, null);
    viewPager = ((ViewPager)content.findViewById(R.id.view_pager));
    adapter = new CSSimpleViewPagerAdapter(context);
    indicator = ((CirclePageIndicator)content.findViewById(R.id.cs_indicator));
    indicator.setFillColor(Color.parseColor("#8D8D8D"));
    indicator.setPageColor(Color.parseColor("#E0E0E0"));
    // The fully transparent stroke leaves only the filled and unfilled dot colors visible.
    indicator.setStrokeColor(Color.parseColor("#00000000"));
    indicator.setRadius(DimenHelper.dp2px(3.0F));
    addView(content);
  }
  
  public boolean getContentTitleVisible()
  {
    if (adapter != null) {
      return adapter.isContentTitleVisible();
    }
    return false;
  }
  
  /**
   * When the given list had more than 10 items, this is a subList view backed by the caller's
   * list, so later changes to that list show through here.
   */
  public List<CSNewsModel> getDataList()
  {
    return dataList;
  }
  
  public void setContentTitleVisible(boolean contentTitleVisible)
  {
    if (adapter != null) {
      adapter.setContentTitleVisible(contentTitleVisible);
    }
  }
  
  public CSIDailyView setDataList(List<CSNewsModel> list)
  {
    // A null list is stored and passed to the adapter as null.
    dataList = list;
    // Lists of more than 10 items are cut to their first 10, so a list of 12 shows 10 pages and a
    // list of 10 is kept whole.
    if ((list != null) && (list.size() > 10)) {
      dataList = dataList.subList(0, 10);
    }
    if (adapter != null)
    {
      adapter.setDataList(dataList);
      adapter.notifyDataSetChanged();
      // The adapter is set on the pager again on every call, after it already holds the new data.
      viewPager.setAdapter(adapter);
    }
    if (indicator != null) {
      // Rebinding after setAdapter points the indicator at the pager as it now stands, with its
      // new page count.
      indicator.setViewPager(viewPager);
    }
    // Returns this so calls can be chained.
    return this;
  }
  
  public void setOnPageClickListener(CSSimpleViewPagerAdapter.OnPageClickListener onPageClickListener)
  {
    if (adapter != null) {
      adapter.setOnPageClickListener(onPageClickListener);
    }
  }
}
