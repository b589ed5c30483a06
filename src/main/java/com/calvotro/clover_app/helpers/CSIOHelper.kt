package com.calvotro.clover_app.helpers

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Adapter
import android.widget.ListView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * CSIOHelper is a common helper tool for i/o flows under the hood like reading from file directory
 * or android internal storage
 */
object CSIOHelper {

    /**
     * Shared by the internal and external image helpers, so changing it moves where both read and
     * write.
     */
    var BACKGROUND_IMAGE_DIR: String = "images"
    fun  deleteByPath(path:String?) {
        // A null or empty path does nothing; the delete result is ignored.
        if ( !path.isNullOrEmpty()) {
            val file = File(path)
            file.delete()
        }
    }

    /**
     * Retrieve File size from directory
     */
    fun dirSize(dir: File): Long {
        // A path that does not exist or cannot be listed gives 0. Only file lengths are summed, so
        // directories add their contents, not their own entries.
        var result:Long = 0
        if (dir.exists()) {
            val fileList = dir.listFiles() ?: return result
            for (i in fileList.indices) {
                // Recursive call if it's a directory
                if(fileList[ i ].isDirectory()) {
                    result += dirSize(fileList[ i ])
                } else {
                    // Sum the file size in bytes
                    result += fileList[ i ].length()
                }
            }
        }
        return result // return the file size
    }

    /**
     * Calculate directory, and returned android external storage directory File instance
     */
    fun getImageExternalFile(name:String,context: Context):File {
        // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
        // throws.
        val dir = context.getExternalFilesDir(BACKGROUND_IMAGE_DIR)
        dir!!.mkdirs()
        return File(dir, "$name.png")
    }
    /**
     * Calculate directory, and returned android internal storage directory File instance
     */
    fun getImageInternalFile(name:String,context: Context):File {
        // getDir already creates the directory, under an "app_" prefixed name.
        val dir = context.getDir(BACKGROUND_IMAGE_DIR,Context.MODE_PRIVATE)
        dir.mkdirs()
        return File(dir, "$name.png")
    }

    /**
     * Read file content from android assets files, using android application context
     */
    fun  loadStringFromAssets(context: Context, fileName:String?):String{
        var json = ""
        try {
            // A null name throws here; only IOException is caught, so that escapes to the caller.
            val inputStream = context.assets.open(fileName!!)
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            json = String(buffer, Charsets.UTF_8)
        } catch (ex: IOException) {
            // an unreadable asset yields an empty string
        }
        return json
    }

    /**
     * Scrape a view into bitmap with informed width and height
     * @view The Bitmap view which will be scraped
     * @width Width parameter for controlling bitmap picture
     * @height Height parameter for controlling bitmap picture
     */
    fun viewToBitmap(view: View?, width: Int, height: Int): Bitmap? {
        // createBitmap rejects a zero dimension, so zero sizes return null first.
        if (view == null || width == 0 || height == 0) return null
        // Forces the view to the requested bounds before drawing, replacing its current layout.
        view.layout(0, 0, width, height)
        val returnedBitmap = Bitmap.createBitmap(
            width, height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)
        return returnedBitmap
    }

    /**
     * Scrape a view into bitmap using its current width and height
     * @view The Bitmap view which will be scraped
     */
    fun viewToBitmap(view: View?): Bitmap? {
        // A view not yet laid out reports 0 size and gets null; no layout is done here.
        if (view == null || view.width == 0 || view.height == 0) return null

        val returnedBitmap = Bitmap.createBitmap(
            view.width, view.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)

        return returnedBitmap
    }

    /**
     * Convert android in-build ListView into Bitmap
     */
    fun viewToBitmap(listVw: ListView, ctx:Context): Bitmap {
        // Items are sized to the screen width, not the ListView width.
        val width = ctx.resources.displayMetrics.widthPixels
        val adapter: Adapter = listVw.adapter
        val homeItemCount = adapter.count
        var totalHeight = 0
        val items = ArrayList<View>(homeItemCount)


        // 1. Measure
        (0 until homeItemCount).forEach { i ->
            val listItem = adapter.getView(i, null, listVw)
            // Exact width with unspecified height lets each item take its natural height. A null
            // convertView gives a fresh view per item, so none are recycled between positions.
            val spec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            listItem.measure(spec, View.MeasureSpec.UNSPECIFIED)
            items.add(listItem)
            // The sum sets the canvas height: items of 100, 150 and 120 px give 370.
            totalHeight += listItem.measuredHeight
        }

        // 2. Create a Bitmap
        val newBmp = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.RGB_565)
        val newCanvas = Canvas(newBmp)

        // 3. Render
        var iHeight = 0
        // Each item is drawn at the running offset, so with those heights the tops land at 0, 100
        // and 250. The canvas is RGB_565, which has no alpha, so transparent item areas stay
        // black.
        items.forEach { view ->
            val iHeightTmp = view.measuredHeight
            val bitmap = viewToBitmap(view, width, iHeightTmp)
            if ( bitmap != null) {
                newCanvas.drawBitmap(bitmap, 0f, iHeight.toFloat(), null)
            }
            iHeight += iHeightTmp
        }

        return newBmp
    }

    /**
     * Insert a bitmap as JPEG into the media store gallery
     * @return the Uri of the inserted image as a string, or null if the insertion failed
     */
    fun insertImageWithTimeStamp(cr: ContentResolver, source: Bitmap?, title: String?,
                                 description: String?): String? {

        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, title)
        values.put(MediaStore.Images.Media.DESCRIPTION, description)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // DATE_TAKEN is milliseconds since the epoch.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())

        var url: Uri? = null
        var stringUrl: String? = null    /* final Uri that will be returned */

        try {
            // The row is created before any pixels are written, so every failure path below must
            // delete it or the gallery keeps an empty entry.
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

            if (source == null) {
                cr.delete(url!!, null, null)
                return null
            }

            // JPEG at quality 50. If insert returned null, the !! throws, the catch finds url
            // still null and the method returns null.
            cr.openOutputStream(url!!)?.use { imageOut ->
                source.compress(Bitmap.CompressFormat.JPEG, 50, imageOut)
            }

            stringUrl = url.toString()

        } catch (e: Exception) {
            if (url != null) {
                cr.delete(url, null, null)
            }
        }

        return stringUrl
    }

    /**
     * Measure the full height of a scrollable view and render it into a bitmap
     */
    fun scrollableViewToBitmap(view:View): Bitmap? {
        // An exact current width with unspecified height lets the content report its full height.
        // viewToBitmap then lays the view out at that height, which stays until the next layout
        // pass.
        val spec = View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY)
        view.measure(spec, View.MeasureSpec.UNSPECIFIED)
        return viewToBitmap(view, view.width, view.measuredHeight)
    }

    /**
     * Save image on a Android Bitmap In Memory, on Internal Storage Directory
     */
    fun saveImage(bmp:Bitmap?,name:String?,ctx: Context) {
        // Null or zero-sized bitmaps and a null name write nothing. An existing file with the same
        // name is overwritten.
        if(bmp != null && bmp.height != 0 && bmp.width != 0 && name != null) {
            val imageFile = getImageInternalFile(name, ctx)
            var fos: OutputStream? = null
            try {
                fos = FileOutputStream(imageFile)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            if (fos != null) {
                // PNG is lossless, so the quality argument 50 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 50, fos)
            }

            if (fos != null) {
                try {
                    fos.flush()
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Save bitmap image to a file in a specified directory.
     */
    fun saveImageToFile(bitmap: Bitmap?,imageFile:File?) {

            // Same rules as saveImage, but the caller picks the file.
            if(bitmap != null && bitmap.height != 0 && bitmap.width != 0 && imageFile != null) {
            var fos: OutputStream? = null
            try {
                fos = FileOutputStream(imageFile)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            if (fos != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos)
            }

            if (fos != null) {
                try {
                    fos.flush()
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun insertImageAndNotify(context: Context, bmp: Bitmap, title: String): Uri? {
        val contentResolver = context.contentResolver

        val stringUrl = insertImageWithTimeStamp(contentResolver, bmp, title, null)

        // On success a scan broadcast follows for the whole external storage root, not just the
        // new image.
        if (stringUrl == null)    /* if there was an error inserting, just return null*/
            return null

        // Notify the media scanner about the new file so that it is immediately available to the user.
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())))

        return Uri.parse(stringUrl)
    }

    /**
     * Returns true when the permission is missing and a request was just made. The grant arrives
     * later through the activity's permission callback with reqCode. The rationale toast shows
     * only when the system says one is due.
     */
    fun checkWriteExternalStoragePermission(activity:Activity, rationale:String?, reqCode:Int) : Boolean {
        val isMissing = !activity.hasStoragePermission()
        if (isMissing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) && rationale != null
            ) {
                Toast.makeText(activity, rationale, Toast.LENGTH_SHORT).show()
            }
            ActivityCompat.requestPermissions(
                activity,
                arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                reqCode
            )
        }
        return isMissing
    }

    /**
     * Save the image into the external gallery. Requires calling from an activity to check the option.
     * If successfully inserted the image, it attempts to notify the media scanner, and returns the
     * shareable Uri to the image.
     * If an error occurs, it returns null.
     */
    fun saveImageToGallery(context: Activity, inImage: Bitmap, title: String, rationale: String? = null): Uri? {
        // Uses request code 0. When the permission is missing this returns null at once, without
        // waiting for the user's answer, so the caller has to save again after the grant.
        val missing = checkWriteExternalStoragePermission(context, rationale, 0)
        return if (!missing)
            insertImageAndNotify(context, inImage, title)
        else
            null
    }

    /**
     * This method returns a Uri to the image file from passed bitmap
     * Be sure to declare a file provider on Android Manifest.xml
     * @param bitmap The bitmap to get the image from.
     * @param pathProvider The file provide uri for
     * @return Uri to the stored photo resource, or null if a failure occurred.
     */
    fun getImageUri(ctx:Context?, bitmap: Bitmap?,pathProvider:String?): Uri? {
        if (bitmap == null || ctx == null) return null
        val shareFile: File
        val fileUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Every call writes to the same "share.png", so an earlier shared image is replaced.
            shareFile = File(ctx.getCacheDir(), "share.png")
            fileUri = try {
                // pathProvider must match a provider authority declared in the manifest; otherwise
                // this throws and null is returned.
                FileProvider.getUriForFile(
                    ctx, pathProvider!!,    //(use your app signature + ".provider" )
                    shareFile
                )
            } catch (e: Exception) {
                return null
            }
        } else {
            shareFile = File(ctx.externalCacheDir, "share.png")
            fileUri = Uri.fromFile(shareFile)
        }

        // save the image to be able to send a Uri
        saveImageToFile(bitmap,shareFile)

        return fileUri
    }

    /**
     Convert any ListView to a huge bitmap, excluding its footer views
     */
    fun getWholeListViewItemsToBitmap(listView: ListView): Bitmap {
        val adapter = listView.adapter // Get ListView adapter
        // Footers come last in the adapter, so subtracting their count drops them; header views
        // are still included.
        val itemscount = adapter.count - listView.footerViewsCount // Get list amount of item in it

        var allitemsheight = 0 // Get summation value of all item view height contained in the list
        val bmps: MutableList<Bitmap> = ArrayList()

        // Iterate each item and store its bitmap into a temp list
        for (i in 0 until itemscount) {
            val childView = adapter.getView(i, null, listView) // Get list item view
            childView.measure(
                    View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)) //Get height of each view
            childView.layout(0, 0, childView.measuredWidth, childView.measuredHeight)
            childView.setDrawingCacheEnabled(true)
            childView.buildDrawingCache()
            // Each item gets a fresh view from getView, so each drawing-cache bitmap belongs to
            // its own view and earlier ones are not overwritten.
            val bitmap: Bitmap = childView.getDrawingCache()
            bmps.add(bitmap)
            allitemsheight += childView.measuredHeight // summing each items height
        }

        // ARGB_8888 takes 4 bytes per pixel, so 1080 × 5000 px needs about 21.6 MB.
        val bigbitmap = Bitmap.createBitmap(listView.measuredWidth, allitemsheight,
                Bitmap.Config.ARGB_8888)

        val bigcanvas = Canvas(bigbitmap) // Create a canvas to draw bitmap
        val paint = Paint()

        var iHeight = 0
        for (i in bmps.indices) // Iterate each bitmap and draws its parent canvas
        {
            val bmp = bmps[i]
            bigcanvas.drawBitmap(bmp, 0f, iHeight.toFloat(), paint)
            run { iHeight += bmp.height }
        }
        return bigbitmap
    }
}
