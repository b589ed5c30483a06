/*
 * Shows rate types as a RecyclerView list and highlights one selected row. The row title, value
 * and highlight are set in onBindViewHolder. A tap on a row is passed to an optional listener. The
 * selection changes only through changePosition, which rebinds every row so that the old and new
 * highlight both repaint.
 */
package com.calvotro.imoney.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.imoney.R;
import com.calvotro.imoney.models.RatesInfoModel;

import java.util.List;

public class RatesTypeAdapter extends RecyclerView.Adapter<RatesTypeAdapter.MyViewHolder> {
    private List<RatesInfoModel.TypeSet> typeSets;
    private Context context;
    /**
     * Starts at 0, so the first row is highlighted until changePosition picks another.
     */
    private int selectedPosition;
    public interface OnTypeClickListener{
        void onItemClick(int item,View view);
        void scrollMid(int item);
    }
    private OnTypeClickListener onTypeClickListener;
    public  RatesTypeAdapter(Context context,List<RatesInfoModel.TypeSet> typeSets){
        this.context = context;
        this.typeSets = typeSets;
    }
    /**
     * Repeating the current position does nothing, which avoids a needless full rebind.
     */
    public void changePosition(int position){
        if(selectedPosition != position){
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return typeSets.size();
    }

    /**
     * Only swaps the list. Rows refresh only when a notify call follows.
     */
    public void setTypeSets(List<RatesInfoModel.TypeSet> typeSets) {
        this.typeSets = typeSets;
    }

    public void setOnTypeClickListener(OnTypeClickListener onTypeClickListener) {
        this.onTypeClickListener = onTypeClickListener;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final RatesInfoModel.TypeSet dataSet = typeSets.get(position);
        holder.tvTitle.setText(dataSet.getTitle());
        holder.tvValue.setText(dataSet.getSubtitle());
        // Tags the root view with its bound position, so code holding the view can read which row
        // it is.
        holder.itemView.setTag(position);
        if(selectedPosition == position){
            holder.tvTitle.setBackgroundResource(R.drawable.rates_title_bg);
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.brand_white));
        }else {
            // Resource 0 removes the highlight background, so a recycled row that was selected
            // does not keep it.
            holder.tvTitle.setBackgroundResource(0);
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.titleColor));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional. scrollMid is always called before onItemClick, with
                // the position captured when the row was bound.
                if(onTypeClickListener != null){
                    onTypeClickListener.scrollMid(position);
                    onTypeClickListener.onItemClick(position,v);
                }

            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item layout's root layout params are not applied against
        // the RecyclerView.
        View view = View.inflate(context, R.layout.item_rates_type,null);
        return  new MyViewHolder(view);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvValue)
        TextView tvValue;


        MyViewHolder(View view){
            super(view);
            ButterKnife.bind(this,view);
        }
    }
}
