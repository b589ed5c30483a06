/*
 * Displays an array of colour values as tinted oval swatches in a RecyclerView, showing a check
 * mark on the row whose position equals the selected index and passing row taps to an optional
 * listener. Callers configure it through chainable setters. getItemCount reports zero until an
 * array is supplied, and the check mark only moves when rows are rebound.
 */
package com.calvotro.imoney.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotro.imoney.R;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.MyViewHolder> {

    Context context;

    int[] colors;

    /**
     * Index into colors of the swatch shown as chosen; it starts at 0, so the first swatch is
     * marked until setSelected is called.
     */
    int selected = 0;

    public int[] getColors() {
        return colors;
    }

    public int getSelected() {
        return selected;
    }

    public ColorPickerAdapter setColors(int[] colors) {
        this.colors = colors;
        return this;
    }

    public ColorPickerAdapter setSelected(int selected) {
        this.selected = selected;
        return this;
    }

    public ColorPickerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only rows bound after setOnItemClickLitener get a click handler, so the listener should be
     * set before the rows are shown.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Each row gets its own copy of the oval shape tinted with the colour at its position, so
        // `position` must stay below `colors.length`.
        GradientDrawable cd = (GradientDrawable) context.getResources().getDrawable(R.drawable.oval).mutate();
        cd.setColor(colors[position]);

        holder.swatch.setImageDrawable(cd);

        if (position == selected) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }

        // 如果设置了回调，则设置点击事件
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time rather than capturing the bound
                    // position, so the reported index follows the row if items shift.
                    listener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        if (colors != null) {
            return colors.length;
        }
        return 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                context).inflate(R.layout.grid_item_color_selector, viewGroup,
                false));
        return holder;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView swatch;
        ImageView checkMark;

        public MyViewHolder(View view) {
            super(view);
            swatch = (ImageView) view.findViewById(R.id.image);
            checkMark = (ImageView) view.findViewById(R.id.selected);

            FrameLayout cropImg = (FrameLayout) view.findViewById(R.id.img_frame);

        }
    }

    /**
     * Optional tap callback; while it is null, newly bound rows get no click handler.
     */
    private OnItemClickLitener listener;

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        this.listener = listener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
