/*
 * Lists backup files supplied by a CSBaseFileBackupHelper and lets the user create a backup or
 * import one. The helper must be set through newInstance or setBackUpHelper before the view is
 * created, since initViews calls it without a null check; it is held in a field, not in the
 * arguments bundle. refreshBackupData pulls a fresh file list from the helper and animates the
 * difference into the adapter; it runs on first display, after each backup, and after a row
 * reports a successful delete through the row factory.
 */
package com.calvotro.clover_app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotro.clover_app.R;
import com.calvotro.clover_app.adapter.CSCommonRVAdapter;
import com.calvotro.clover_app.helpers.CSBaseFileBackupHelper;
import com.calvotro.clover_app.models.CSBackupListItem;

import java.util.List;

public class CSBackupFragment extends Fragment {

    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.list_backup);
        Button buttonBackup = view.findViewById(R.id.button_backup);
        Button buttonImport = view.findViewById(R.id.button_import);
        TextView textHint = view.findViewById(R.id.text_hint);

        // Subclass hook for styling the two buttons, called before their click listeners are set.
        onButtonBound(buttonBackup);
        onButtonBound(buttonImport);

        // A null hint leaves the hint text with whatever visibility the layout gives it.
        String hint = backupHelper.getScopedStorageHint(view.getContext());
        if (hint != null) {
            textHint.setVisibility(View.VISIBLE);
            textHint.setText(hint);
        }

        // this::refreshBackupData doubles as the delete-success listener that each row holder
        // receives.
        adapter = new CSCommonRVAdapter(new CSBackupRVFactory(getContext(), this::refreshBackupData, backupHelper));
        // Filled before the adapter is attached, so the first layout pass already has rows.
        refreshBackupData();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        buttonImport.setOnClickListener((ButtonView) -> {
            onImportClick(ButtonView);
        });
        buttonBackup.setOnClickListener(ButtonView -> {
            onBackupClick(recyclerView, ButtonView);
        });
    }

    CSBaseFileBackupHelper backupHelper;
    private CSCommonRVAdapter adapter;

    protected void onButtonBound(Button button) {

    }

    private void onImportClick(View view) {
        backupHelper.selectImportBackup(this.getActivity());
    }

    private void onBackupClick(RecyclerView recyclerView, View view) {
        // The refresh reads the helper's file list right after doBackup returns, so the new file
        // appears only if doBackup has created it by then.
        backupHelper.doBackup(this.getActivity());
        refreshBackupData();
        recyclerView.scrollToPosition(0);
    }

    public static CSBackupFragment newInstance(CSBaseFileBackupHelper helper) {
        CSBackupFragment fragment = new CSBackupFragment();
        fragment.setBackUpHelper(helper);
        return fragment;
    }

    public CSBaseFileBackupHelper getBackUpHelper() {
        return backupHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_csbackup, container, false);
        initViews(view);
        return view;
    }

    /**
     * Builds row holders for the backup list; only CSBackupListItem.VIEW_TYPE is handled, and any
     * other type yields null.
     */
    private static class CSBackupRVFactory extends CSCommonRVAdapter.CSCommonRVFactory {

        CSBaseFileBackupHelper.OnDeleteSuccessListener deleteListener;

        CSBaseFileBackupHelper backupHelper;

        CSBackupRVFactory(Context context, CSBaseFileBackupHelper.OnDeleteSuccessListener listener, CSBaseFileBackupHelper helper) {
            super(context);
            this.deleteListener = listener;
            this.backupHelper = helper;
        }

        @Override
        protected CSCommonRVAdapter.CSCommonViewHolder createViewHolder(View view, int viewType) {
            if (viewType == CSBackupListItem.VIEW_TYPE) {
                return new CSBackupListItem.BaseCategoryViewHolder(view, deleteListener, backupHelper);
            }
            return null;
        }
    }

    /**
     * Does nothing until both adapter and helper exist. With an old list, the diff is computed
     * first, then the new list is set and the updates dispatched, so the adapter's counts match
     * what the diff reports; with no old list the data is set without animation.
     */
    public void refreshBackupData() {
        if (adapter != null && backupHelper != null) {
            List<CSBackupListItem> newList = backupHelper.getFileList();
            List oldList = adapter.getDataList();
            if (oldList != null) {
                // true turns on move detection in the diff.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallBack(oldList, newList), true);
                adapter.setDataList(newList);
                diffResult.dispatchUpdatesTo(adapter);
            } else {
                adapter.setDataList(newList);
            }
        }
    }

    /**
     * Matches rows by title only. Example: old titles [a, b] and new [c, a, b] give one insert at
     * position 0 and no changes.
     */
    private static class DiffCallBack extends DiffUtil.Callback {

        private List<CSBackupListItem> oldList;
        private List<CSBackupListItem> newList;

        public DiffCallBack(List<CSBackupListItem> oldList, List<CSBackupListItem> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return this.oldList != null ? oldList.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return this.newList != null ? newList.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getTitle().equals(newList.get(newItemPosition).getTitle());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Always true, so a row whose title survives is never rebound, even if its other
            // fields differ.
            return true;
        }
    }

    /**
     * Returns this for chaining. A helper set after the view exists is used by later clicks and
     * refreshes, but the hint and the row factory keep the helper present at creation.
     */
    public CSBackupFragment setBackUpHelper(CSBaseFileBackupHelper helper) {
        this.backupHelper = helper;
        return this;
    }
}
