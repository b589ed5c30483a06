/*
 * Drives a RecyclerView whose rows can each use a different layout. Each row model returns a
 * layout resource id, and that id is also the view type. onCreateViewHolder inflates that layout
 * and hands it, with the type, to the factory, which must return a holder able to bind that model.
 * onBindViewHolder then passes the model at the position to the holder's bindTo. The list is held
 * by reference and is replaced only through setDataList.
 */
package com.calvotro.clover_app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One adapter for lists of mixed rows. Each row model names its layout, which is also its view
 * type; the factory turns an inflated layout into the holder that binds that model.
 */
public class CSCommonRVAdapter extends RecyclerView.Adapter<CSCommonRVAdapter.CSCommonViewHolder> {

    private final CSCommonRVFactory factory;
    /**
     * Null until the first setDataList.
     */
    private List<? extends CSListItemModel> dataList;

    public CSCommonRVAdapter(CSCommonRVFactory factory) {
        this.factory = factory;
    }

    public void setDataList(List<? extends CSListItemModel> dataList) {
        // Only stores the list; the caller has to notify the adapter, for example with
        // notifyDataSetChanged, before the rows change.
        this.dataList = dataList;
    }

    public List getDataList() {
        return dataList;
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).getLayoutId();
    }

    @NonNull
    @Override
    public CSCommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout id from getItemViewType. attachToRoot is false because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return factory.createViewHolder(view, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull CSCommonViewHolder holder, int position) {
        // Unchecked: the holder the factory made for this layout must accept this model's type, or
        // bindTo fails with a ClassCastException.
        holder.bindTo(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public static abstract class CSListItemModel {
        /**
         * The row layout, used as the view type.
         */
        protected abstract int getLayoutId();
    }

    public static abstract class CSCommonViewHolder<T> extends RecyclerView.ViewHolder {

        public CSCommonViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bindTo(T data);

        public View getView(int id) {
            return itemView.findViewById(id);
        }

        public void setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
        }
    }

    public static abstract class CSCommonRVFactory {

        protected Context context;

        public CSCommonRVFactory(Context context) {
            this.context = context;
        }

        protected abstract CSCommonViewHolder createViewHolder(View view, int type);
    }
}
