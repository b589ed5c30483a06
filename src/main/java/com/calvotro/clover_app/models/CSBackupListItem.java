/*
 * A list-row model for one backup entry (title, optional file path, optional URI string) and the
 * view holder that shows it. The holder puts the title on the row and, on tap, opens a dialog
 * whose four options all go to CSBaseFileBackupHelper: share, export, delete, and load the backup.
 * Path and URI are each turned into a File or Uri only when non-null, and the helper gets
 * whichever exist. The delete listener and helper are supplied by whoever builds the holder and
 * are passed on unchanged.
 */
package com.calvotro.clover_app.models;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.calvotro.clover_app.R;
import com.calvotro.clover_app.adapter.CSCommonRVAdapter;
import com.calvotro.clover_app.helpers.CSBaseFileBackupHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CSBackupListItem extends CSCommonRVAdapter.CSListItemModel {

    /**
     * The layout resource id also serves as the view type value that getLayoutId reports.
     */
    public static final int VIEW_TYPE = R.layout.cs_item_backup_text;

    private String mTitle;
    /**
     * Either mPath or mUri may be null; every use in the holder checks them before building a File
     * or Uri.
     */
    private String mPath;
    private String mUri;

    @Override
    protected int getLayoutId() {
        return VIEW_TYPE;
    }
    public CSBackupListItem(){}

    public String getPath() {
        return mPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUri() {
        return mUri;
    }

    /**
     * Setters return this so they can be chained after the no-arg constructor.
     */
    public CSBackupListItem setPath(String path) {
        mPath = path;
        return this;
    }

    public CSBackupListItem setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CSBackupListItem setUri(String uri) {
        mUri = uri;
        return this;
    }

    public CSBackupListItem(String title, String path, String uri){
        this();
        this.mTitle = title;
        this.mPath = path;
        this.mUri = uri;
    }

    public static class BaseCategoryViewHolder extends CSCommonRVAdapter.CSCommonViewHolder<CSBackupListItem> {

        /**
         * Does the share, export, delete and load work for every option in the dialog.
         */
        CSBaseFileBackupHelper mBackUpHelper;
        CSBaseFileBackupHelper.OnDeleteSuccessListener mOnDeleteSuccessListener;

        public BaseCategoryViewHolder(@NonNull View itemView, CSBaseFileBackupHelper.OnDeleteSuccessListener onDeleteSuccessListener, CSBaseFileBackupHelper helper) {
            super(itemView);
            this.mOnDeleteSuccessListener = onDeleteSuccessListener;
            this.mBackUpHelper = helper;
        }

        @Override
        public void bindTo(CSBackupListItem mData) {
            Context context = this.itemView.getContext();
            setText(R.id.title, mData.getTitle());
            itemView.setOnClickListener(v -> showOptionsDialog(mData, context, v));
        }

        /**
         * The File and Uri are copied into effectively final locals because the dialog's click
         * lambda can only capture those.
         */
        private void showOptionsDialog(CSBackupListItem mData, Context context, View v) {
            File file = null;
            if(mData.getPath() != null){
                file = new File(mData.getPath());
            }

            Uri uri = null ;
            if(mData.getUri()  != null){
                uri = Uri.parse(mData.getUri());
            }
             File finalFile = file;
            Uri finalUri = uri;
            // The order of this array fixes the which indexes used in onOptionSelected: 0 share, 1
            // export, 2 delete, 3 use backup; reordering one means changing the other.
            new AlertDialog.Builder(context)
                        .setTitle(mData.getTitle())
                        .setItems(new String[]{context.getString(R.string.cs_share),
                                context.getString(R.string.export_file), context.getString(R.string.delete), context.getString(R.string.use_backup)
                        }, (dialog, which) -> onOptionSelected(mData, context, finalFile, finalUri, dialog, which))
                        .show();
        }

        /**
         * The casts to Activity require the row's context to be an Activity, or they throw
         * ClassCastException.
         */
        private void onOptionSelected(CSBackupListItem mData, Context context, File file, Uri uri, DialogInterface dialog, int which) {
            switch (which){
                case 1:
                    mBackUpHelper.exportFile((Activity) context, file, uri, mData.getTitle());
                    break;
                case 0: {
                    // Sharing uses only the URI string; the File is not passed.
                    mBackUpHelper.shareBackup(mData.getUri());
                }
                break;
                case 2:
                    mBackUpHelper.deleteBackup((Activity) context, file, mData.getUri(),mOnDeleteSuccessListener);
                    break;
                case 3: {
                    //使用备份
                    InputStream inputStream = getCurrentInputStream(context, mData);
                    // A null stream means the helper could not open the backup, and loading is
                    // skipped with no message.
                    if(inputStream != null){
                        try {
                            mBackUpHelper.loadBackupDataASync((Activity) context, mData.getTitle(), inputStream);
                        }finally {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
                break;
            }
            // Runs for every index, including any value no case matches.
            dialog.dismiss();
        }

        /**
         * Rebuilds the File and Uri from the item and returns null when the helper throws
         * FileNotFoundException, which is only logged.
         */
        private InputStream getCurrentInputStream(Context context, CSBackupListItem mData) {
            FileInputStream inputStream = null;
            try {
                File file = null;
                if(mData.getPath() != null){
                    file = new File(mData.getPath());
                }

                Uri uri = null ;
                if(mData.getUri()  != null){
                    uri = Uri.parse(mData.getUri());
                }

                inputStream = CSBaseFileBackupHelper.Companion.getBackupFileInputStream(context, file, uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return inputStream;
        }
    }
}
