/*
 * Drives CSBackupFragment hosted in a plain activity. Its helper's encryptData and decryptData
 * return their input, and a ContentProvider registered under the MediaStore authority replaces the
 * device's files table. A click on the backup button should insert one named entry and write DATA
 * to a cache file keyed by that entry's id. The list then shows that one file, and picking the
 * fourth option in its dialog must pass bytes equal to DATA to restoreBackupData.
 */
package com.calvotro.clover_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotro.clover_app.helpers.CSBaseFileBackupHelper;
import com.calvotro.clover_app.ui.fragment.CSBackupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

/**
 * The backup screen with the smallest helper subclass: "back up" writes a file that shows in the
 * list, and its "restore this backup" option hands the same bytes back to the helper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSBackupTest {

    /**
     * The bytes readBackupData hands out; because encryption here is the identity, the restored
     * array must equal them byte for byte.
     */
    private static final byte[] DATA = "{\"collected\":[\"USD\",\"EUR\"]}".getBytes(StandardCharsets.UTF_8);

    /** Smallest caller helper: plain bytes, no encryption. */
    public static class TestBackupHelper extends CSBaseFileBackupHelper {
        /**
         * Set only by restoreBackupData, so it stays null if no restore reaches the helper.
         */
        byte[] restored;

        TestBackupHelper(Context context) {
            setMContext(context);
        }

        @Override public boolean isFileNeedEncrypt(String fileName) { return false; }
        @Override public String getFileProviderAuthority() { return "com.calvotro.imoney.fileProvider"; }
        @Override public boolean needCopyToInnerSpace(String fileName) { return false; }
        /**
         * Accepts a name only if it ends with the extension from getBackupFileExtension, ".imbak".
         */
        @Override public boolean isFileSupported(String fileName) { return fileName.endsWith(getBackupFileExtension()); }
        @Override public byte[] encryptData(SecretKeySpec secretKey, byte[] plaintext) { return plaintext; }
        @Override public byte[] decryptData(SecretKeySpec secretKey, byte[] ciphertext) { return ciphertext; }
        /**
         * encryptData and decryptData above ignore their key, so this key never affects the bytes.
         */
        @Override public SecretKeySpec getEncryptRawKey(String fileName) { return new SecretKeySpec(new byte[16], "AES"); }
        @Override public void shareBackup(String uri) { }
        @Override protected byte[] readBackupData() { return DATA; }
        @Override protected void restoreBackupData(Context context, String fileName, byte[] data) { restored = data; }
        @Override protected String getBackupFileExtension() { return ".imbak"; }
        @Override protected String getBackupDirName() { return "iMoney"; }
        @Override protected String getBackupDialogMessage() { return "Keep this file to restore later."; }
    }

    /** Smallest host: the backup fragment over the helper. */
    public static class BackupActivity extends FragmentActivity {
        TestBackupHelper helper;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate so that AppCompat views and the
            // fragment's AlertDialog inflate under an AppCompat theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The container needs an id for the fragment transaction to target; it only has to
            // match the id used in add below.
            container.setId(android.R.id.custom);
            setContentView(container);
            helper = new TestBackupHelper(this);
            // commitNow adds the fragment synchronously, so its views, R.id.button_backup among
            // them, exist by the time setup() returns.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.custom, CSBackupFragment.newInstance(helper)).commitNow();
        }
    }

    /** The device's MediaStore files table, enough for insert, query by name and open. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Display names in insert order; entry i has row id i + 1, matching the ids that insert
         * hands out.
         */
        private final List<String> names = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the selection string and matches only selectionArgs[0] against the display
            // name; with no args, every row is returned. Rows come newest first: names ["a.imbak",
            // "b.imbak"] give (2, "b.imbak") and then (1, "a.imbak").
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME});
            for (int i = names.size() - 1; i >= 0; i--) {
                if (selectionArgs == null || names.get(i).equals(selectionArgs[0])) {
                    cursor.addRow(new Object[]{i + 1L, names.get(i)});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the new list size as the id, so the first insert yields id 1 and its content
            // goes to cache file media_1.
            names.add(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            return ContentUris.withAppendedId(uri, names.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each entry's content lives in a cache file named after its id. Opening in a write
            // mode creates the file, while reading one that was never written throws
            // FileNotFoundException.
            File file = new File(getContext().getCacheDir(), "media_" + ContentUris.parseId(uri));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override public String getType(Uri uri) { return "application/octet-stream"; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void backupAppearsInTheListAndRestores() {
        // Registered before the activity starts so that the fragment's MediaStore calls reach this
        // fake.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.button_backup).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.list_backup);
        assertEquals(1, list.getAdapter().getItemCount());
        // Returns null for a row that is not laid out, which is why the null check comes before
        // the title is read.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        String title = ((TextView) row.itemView.findViewById(R.id.title)).getText().toString();
        // The file name must end with the helper's extension; the title doubles as the failure
        // message.
        assertTrue(title, title.endsWith(".imbak"));

        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = options.getListView();
        // Index 3 is the fourth dialog entry, the restore option this test relies on; getView
        // builds the row view that performItemClick passes to the list's listener.
        items.performItemClick(items.getAdapter().getView(3, null, items), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(DATA, activity.helper.restored);
    }
}
