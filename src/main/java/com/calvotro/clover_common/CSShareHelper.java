package com.calvotro.clover_common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.calvotro.clover_app.helpers.CSIOHelper;

/**
 * Sharing through the system share sheet.
 */
public class CSShareHelper {

    /**
     * Shares text (with subject) and image. The image is written to the cache as "share.png" and
     * handed out through the FileProvider of fileProviderAuthority, which the manifest must declare
     * with a cache-path. When the image cannot be stored only the text is shared. title heads the
     * share sheet.
     */
    public static void shareTextImage(Context context, String title, String text, String subject,
                                      Bitmap image, String fileProviderAuthority) {
        Uri imageUri = CSIOHelper.INSTANCE.getImageUri(context, image, fileProviderAuthority);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (imageUri != null) {
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
