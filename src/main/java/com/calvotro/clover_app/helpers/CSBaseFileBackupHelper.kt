/*
 * Backs up, imports, exports and lists backup files for the app, while subclasses supply the data,
 * names, encryption and restore step through the abstract members. A backup runs through doBackup
 * in this order: permission check, readBackupData, an output stream chosen by API level (a File in
 * a top-level public folder below API 29, a MediaStore entry under Documents from API 29),
 * writeBackupData with optional encryption, then a dialog to share or export. Import, export and
 * folder selection open system pickers with startActivityForResult, so the host must forward
 * activity results to dealWithResult and permission results to dealWithPermission. mTempExportFile
 * and mTempExportUri carry the last written backup to the share and export steps, and
 * mPendingImportUri holds a picked file while a permission request is pending. mContext must be
 * set first, because many methods dereference it with !!.
 */
package com.calvotro.clover_app.helpers

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.TargetApi
import android.app.Activity
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.format.DateFormat
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import com.calvotro.clover_app.R
import com.calvotro.clover_app.models.CSBackupListItem
import com.calvotro.clover_app.ui.fragment.CSBackupFragment
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.FileChannel
import java.text.MessageFormat
import java.util.Arrays
import java.util.Calendar
import javax.crypto.spec.SecretKeySpec

abstract class CSBaseFileBackupHelper {
    /**
     * Request codes for the three pickers; dealWithResult routes a result by comparing against
     * these, so the host must not reuse them for its own requests.
     */
    private val exportFileRequestCode = 10301
    private val importFileRequestCode = 10302
    private val selectBackupDirRequestCode = 10303

    /**
     * Public so the host can pass permission results back; dealWithPermission picks what to resume
     * from these codes.
     */
    val CS_PERMISSION_REQUEST_CODE_DO_BACKUP = 10201
    val CS_PERMISSION_REQUEST_CODE_EDIT_BACKUP = 10202
    val CS_PERMISSION_REQUEST_CODE_IMPORT_BACKUP = 10203

    /**
     * The last backup target: createLegacyOutputStream sets both the File and its FileProvider
     * URI, createMediaStoreOutputStream sets the content URI and clears the File, and exportFile
     * overwrites both; the dialog buttons and the export result read them later.
     */
    private var mTempExportFile: File? = null
    private var mTempExportUri: Uri? = null
    private var mPendingImportUri: Uri? = null

    var mContext: Context? = null
        set(value) {
            // Only the application context is kept, so the helper never holds on to an Activity;
            // assigning null clears it.
            field = value?.applicationContext
        }

    /**
     * When true for a name, writeBackupData encrypts before writing and loadBackupDataASync
     * decrypts before restoring, both with the key getEncryptRawKey gives for that same name.
     */
    abstract fun isFileNeedEncrypt(fileName: String): Boolean

    abstract fun getFileProviderAuthority(): String

    /**
     * Checked during import: when true, the imported bytes are also saved as a new local backup
     * through createBackupOutputStream before the restore.
     */
    abstract fun needCopyToInnerSpace(fileName: String): Boolean

    /**
     * Import drops a file for which this returns false, without showing any message.
     */
    abstract fun isFileSupported(fileName: String): Boolean

    abstract fun encryptData(secretKey: SecretKeySpec, plaintext: ByteArray): ByteArray

    abstract fun decryptData(secretKey: SecretKeySpec, ciphertext: ByteArray): ByteArray

    abstract fun getEncryptRawKey(fileName: String): SecretKeySpec

    abstract fun shareBackup(uri: String)

    /**
     * Returning null makes doBackup stop before any file is created.
     */
    protected abstract fun readBackupData(): ByteArray?

    protected abstract fun restoreBackupData(context: Context, fileName: String, data: ByteArray)

    /**
     * Used both to build new names and to filter every listing source: the legacy folder,
     * MediaStore and custom folder trees.
     */
    protected abstract fun getBackupFileExtension(): String

    /**
     * Names a top-level shared-storage folder below API 29 and a subfolder of Documents from API
     * 29.
     */
    protected abstract fun getBackupDirName(): String

    protected abstract fun getBackupDialogMessage(): String

    /**
     * Returns true only when a runtime request was launched; the caller must stop and resume from
     * dealWithPermission. Returns false when the permission is already held, below API 23, where
     * it is granted at install, and from API 29, where the MediaStore and SAF paths need none.
     */
    private fun requestPermission(activity: Activity, permission: String, rationale: String?, requestCode: Int): Boolean {
        // needLegacyFun limits any runtime request to API 23 through 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && needLegacyFun() &&
            ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // The toast only appears when the system says a rationale should be shown and a text
            // was given.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && rationale != null) {
                Toast.makeText(activity, rationale, Toast.LENGTH_SHORT).show()
            }
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
            return true
        }
        return false
    }

    /**
     * 启动SAF文件创建器
     */
    private fun launchCreateDocument(activity: Activity, mimeType: String, title: String) {
        // The chosen target URI comes back to dealWithResult under exportFileRequestCode, which
        // copies the remembered backup into it.
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = mimeType
            putExtra(Intent.EXTRA_TITLE, title)
            // 可选：指定默认目录为下载目录
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // EXTRA_INITIAL_URI is only read from API 26, hence the version check.
                putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                         Uri.parse("content://com.android.externalstorage.documents/document/primary:Download"))
            }
        }
        activity.startActivityForResult(intent, exportFileRequestCode)
    }

    /**
     * 将数据写入Uri
     *
     * @param intent 用户选择的Uri
     * @param inputStream 要写入的数据流
     */
    private fun writeBackupToUri(intent: Intent?, inputStream: FileInputStream?) {
        // Returns silently when the picker gave no intent or the source stream could not be
        // opened.
        if (intent == null || inputStream == null) {
            return
        }

        val uri = intent.data ?: return

        // 打开输出流
        try {
             // Mode "w" opens the picked document for writing; a null descriptor skips the copy,
             // and use closes the descriptor afterwards.
             mContext!!.contentResolver.openFileDescriptor(uri, "w")?.use { parcelFileDescriptor ->
                val inputChannel: FileChannel = inputStream.channel
                val outputStream = FileOutputStream(parcelFileDescriptor.fileDescriptor)
                val outputChannel: FileChannel = outputStream.channel
                // Copies the source channel from position 0 for its full size straight into the
                // target descriptor.
                inputChannel.transferTo(0, inputChannel.size(), outputChannel)
                outputStream.close()
                inputChannel.close()
                outputChannel.close()
            }
        } catch (e: FileNotFoundException) {
            // Failures are only logged; the user sees no message for a failed export.
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 获取公共存储中的备份目录
     */
    private fun getBackupDir(): File {
        // A top-level folder of shared storage named by getBackupDirName, not one under Documents.
        return Environment.getExternalStoragePublicDirectory(getBackupDirName())
    }

    private fun createBackupOutputStream(fileName: String): FileOutputStream? {
        return try {
            // Either branch records the target in mTempExportFile and mTempExportUri as a side
            // effect, which doBackup's dialog relies on.
            val outputStream = if (needLegacyFun()) {
                createLegacyOutputStream(fileName)
            } else {
                createMediaStoreOutputStream(fileName)
            }
            outputStream
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    private fun createLegacyOutputStream(fileName: String): FileOutputStream? {
        val backupDir = getBackupDir()
        // The mkdirs result is not checked; if the folder cannot be made, opening the stream fails
        // below and null is returned.
        if (!backupDir.exists()) {
            backupDir.mkdirs()
        }
        val exportFile = File(backupDir, fileName)
        // shareBackup and the export step use this URI later; getUriForFile throws
        // IllegalArgumentException when the authority's configured paths do not cover the backup
        // folder.
        mTempExportUri = if (mContext != null) FileProvider.getUriForFile(mContext!!, getFileProviderAuthority(), exportFile) else null
        mTempExportFile = exportFile
        var outputStream: FileOutputStream? = null
        try {
            // Opening truncates any existing file with the same name, so a repeated name replaces
            // the older backup.
            outputStream = FileOutputStream(exportFile)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return outputStream
    }

    /**
     * Builds the path shown in the share dialog title only; it mirrors where each branch writes,
     * e.g. folder Backup and name b.ext give /Backup/b.ext below API 29.
     */
    private fun getBackupPath(fileName: String): String {
        return if (needLegacyFun()) {
            "/" + getBackupDirName() + "/" + fileName
        } else {
            "/Documents(文档)/" + getBackupDirName() + "/" + fileName
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    @Throws(FileNotFoundException::class)
    private fun createMediaStoreOutputStream(fileName: String): FileOutputStream? {
        val mime = "application/octet-stream"
        val resolver = mContext!!.contentResolver

        // 查询已存在的同名文件
        val projection = arrayOf(MediaStore.Files.FileColumns._ID)
        val selection = "${MediaStore.Files.FileColumns.DISPLAY_NAME}=?"
        val selectionArgs = arrayOf(fileName)

        resolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
            }
        }

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            // RELATIVE_PATH places the entry under Documents/<backup folder>, matching what
            // getBackupPath shows from API 29.
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + getBackupDirName())
            // IS_PENDING 0 leaves the entry visible to other apps while it is being written.
            put(MediaStore.MediaColumns.IS_PENDING, 0)
        }

        // 使用ContentResolver写入文件
        val uri = resolver.insert(MediaStore.Files.getContentUri("external"), values)
        // Clearing the File makes later steps use the content URI, which is what
        // getBackupFileInputStream reads from API 29.
        mTempExportUri = uri
        mTempExportFile = null
        var outputStream: FileOutputStream? = null
        // When insert returns null no stream is opened and the caller receives null.
        if (uri != null) {
            outputStream = resolver.openOutputStream(uri) as FileOutputStream
        }
        return outputStream
    }

    private fun getFileUri(file: File): Uri? {
        // Same FileProvider mapping as createLegacyOutputStream, applied to files found by
        // listing.
        return if (mContext != null) FileProvider.getUriForFile(mContext!!, getFileProviderAuthority(), file) else null
    }

    /**
     * Lists a folder the user picked through selectBackupDir, using its stored tree URI; returns
     * null without a context or when the tree cannot be opened.
     */
    private fun getBackupListFromTree(treeUri: Uri): List<CSBackupListItem>? {
        val ctx = mContext ?: return null
        val backupBaseDoc = DocumentFile.fromTreeUri(ctx, treeUri)
        backupBaseDoc ?: return null
        val files = backupBaseDoc.listFiles()
        // Only direct children are checked, and documents without a name are skipped; items carry
        // a URI but no file path.
        return files.filter { file ->
            (file.name ?: return@filter false).endsWith(getBackupFileExtension())
        }.map { f ->
            CSBackupListItem(f.name!!, null, f.uri.toString())
        }
    }

    private fun importBackupFromUri(activity: Activity?, uri :Uri?) {
        val ctx = mContext
        // Does nothing unless the URI, the context and the activity are all present.
        if (uri != null && ctx != null && activity != null) {
            // 导入前检查外部存储权限
            if (requestPermission(
                    activity,
                    WRITE_EXTERNAL_STORAGE,
                    activity.getString(R.string.confirm_permission_to_backup),
                    CS_PERMISSION_REQUEST_CODE_IMPORT_BACKUP
                )
            ) {
                // 保存uri，等待权限授予后再处理
                mPendingImportUri = uri
                return
            }

            try {
                // 从Uri获取文件流
                val parcelFileDescriptor = ctx.contentResolver.openFileDescriptor(uri, "r")
                FileInputStream(parcelFileDescriptor!!.fileDescriptor).use { fis ->
                    // 获取文件名
                    var name : String? = null
                    // The provider's display name decides support, decryption and copying, so a
                    // renamed file is treated by its new name.
                    ctx.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME),
                        null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                        }
                    }
                    // Without a display name, falls back to the last segment of the URI path.
                    val fileName = name ?: File(uri.path!!).name
                    
                    // 检查文件类型
                    if (isFileSupported(fileName)) {
                        // Read before the copy opens its output: below API 29 a file picked from
                        // the backup folder is that output, and opening it for writing empties it.
                        val data = fis.readBytes()
                        // Copying goes through createBackupOutputStream, so it also replaces
                        // mTempExportFile and mTempExportUri.
                        if (needCopyToInnerSpace(fileName)) {
                            // 如果需要复制到内部目录
                            val outputStream = createBackupOutputStream(fileName)
                            outputStream?.use { os ->
                                os.write(data)
                            }
                        }
                        // 加载备份数据
                        loadBackupDataASync(activity, fileName, data.inputStream())
                    }
                }
            } catch (e: IOException) {
                // Opening or reading errors end here with a toast; an unsupported file never
                // reaches this point.
                e.printStackTrace()
                Toast.makeText(ctx, R.string.backup_import_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returns the processed bytes, encrypted when isFileNeedEncrypt says so; returns null when
     * there is no activity or encryption fails.
     */
    protected open fun writeBackupData(activity: Activity?, backupData: ByteArray, outputStream: OutputStream, fileName: String, isFileExportable: Boolean): ByteArray? {
        activity ?: return null

        var processedData = backupData
        var result: ByteArray? = null
        try {
            // 如果文件需要加密
            if (isFileNeedEncrypt(fileName)) {
                val secretKey = getEncryptRawKey(fileName)
                // The key is chosen per file name, so the same name must give the same key at
                // import time for decryption to succeed.
                processedData = encryptData(secretKey, backupData)
            }
            result = processedData
            outputStream.write(processedData)
            // Only exportable backups give feedback; silent backups report nothing either way.
            if (isFileExportable) {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.saved_to) + fileName,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: IOException) {
            if (isFileExportable) {
                Toast.makeText(activity, R.string.saved_failed, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Any exception other than IOException is logged with no toast, even for exportable
            // backups.
            e.printStackTrace()
        }

        return result
    }

    /**
     * True means a request was launched and editing must wait for dealWithPermission; false means
     * editing can go ahead now.
     */
    open fun checkPermissionBeforeEdit(activity: Activity): Boolean {
        val permission = WRITE_EXTERNAL_STORAGE
        val rationale = activity.getString(R.string.confirm_permission_to_edit_backup)
        val requestCode = CS_PERMISSION_REQUEST_CODE_EDIT_BACKUP
        return requestPermission(activity, permission, rationale, requestCode)
    }

    open fun dealWithPermission(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == CS_PERMISSION_REQUEST_CODE_DO_BACKUP) {
            // An empty result array means the request was interrupted, so nothing is resumed.
            if (grantResults.isEmpty()) {
                return
            } else if (grantResults[0] == PERMISSION_GRANTED) {
                // Resumes with the default timestamped name and exportable mode, whatever
                // arguments the original doBackup call used.
                doBackup(activity)
            } else {
                Toast.makeText(mContext!!, mContext!!.getString(R.string.confirm_permission_to_backup), Toast.LENGTH_SHORT)
                    .show()
            }
        } else if (requestCode == CS_PERMISSION_REQUEST_CODE_EDIT_BACKUP) {
            // On a grant nothing is resumed here; the caller must start the edit again.
            if (grantResults.isEmpty()) {
                return
            } else if (grantResults[0] != PERMISSION_GRANTED) {
                Toast.makeText(mContext, mContext!!.getString(R.string.confirm_permission_to_edit_backup), Toast.LENGTH_SHORT)
                    .show()
            }
        } else if (requestCode == CS_PERMISSION_REQUEST_CODE_IMPORT_BACKUP) {
            if (grantResults.isEmpty()) {
                return
            } else if (grantResults[0] == PERMISSION_GRANTED) {
                // 权限授予后再尝试导入
                importBackupFromUri(activity, mPendingImportUri)
            } else {
                Toast.makeText(mContext, mContext!!.getString(R.string.confirm_permission_to_import_backup), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    @Throws(FileNotFoundException::class)
    open fun dealWithResult(activity: Activity?, requestCode: Int, resultCode: Int, intent: Intent?) {
        // Activity-only form: after an import no fragment is refreshed.
        dealWithResult(activity, requestCode, resultCode, intent, null)
    }

    open fun deleteBackup(activity: Activity?, file: File?, fileUri: String?, listener: OnDeleteSuccessListener?) {
        // Needs a non-null activity to build the confirmation dialog.
        AlertDialog.Builder(activity!!)
            .setTitle(R.string.delete_backup_title)
            .setPositiveButton(R.string.delete) { _, _ ->
                if (needLegacyFun()) {
                    // Below API 29 the File path from the list item is used; from API 29 the
                    // content URI string is used.
                    file?.delete()
                } else {
                    if (fileUri != null) {
                        if (mContext != null) {
                            mContext?.contentResolver?.let { contentResolver ->
                                val uri = Uri.parse(fileUri)
                                try {
                                    contentResolver.delete(uri, null, null)
                                } catch (e: Exception) {
                                    Toast.makeText(activity, R.string.delete_failed, Toast.LENGTH_SHORT).show()
                                    // Leaving the button lambda here skips the success callback
                                    // after a failed delete.
                                    return@setPositiveButton
                                }
                            }
                        }
                    }
                }
                // Runs after the legacy delete and after a resolver delete that did not throw.
                listener?.onDeleteSuccess()
            }
            .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }.show()
    }

    open fun doBackup(parentToShow: Activity) {
        // Default backup: timestamped name, with feedback and the share dialog.
        doBackup(parentToShow, getBackupFileName(), true)
    }

    protected open fun getBackupFileName(): String {
        val c = Calendar.getInstance()
        // Pattern yyyy_MM_dd_HHmmss plus the extension, so two backups in the same second share
        // one name and below API 29 the second replaces the first.
        val backupFileName = DateFormat.format("yyyy_MM_dd_HHmmss", c.time).toString() + getBackupFileExtension()
        return backupFileName
    }

    fun getScopedStorageHint(context: Context): String? {
        // Returns a hint naming the Documents subfolder only from API 29, and null below it.
        return if (!needLegacyFun()) {
            MessageFormat.format(context.resources.getString(R.string.cs_backup_scoped_storage_hint),
                getBackupDirName()
            )
        } else null
    }

    /**
     * 用SAF导出文件到公共存储
     */
    open fun exportFile(parent: Activity, file: File?, fileUri: Uri?, fileName: String) {
        // Remembers the source until dealWithResult runs; below API 29 only the File is read, and
        // from API 29 only the URI, by getBackupFileInputStream.
        mTempExportFile = file
        mTempExportUri = fileUri
        // A wildcard type lets the user save under any extension.
        launchCreateDocument(parent, "*/*", fileName)
    }

    /**
     * Reads the top-level legacy folder directly, on every API level.
     */
    open fun getBackupListFromExternalDir() : List<CSBackupListItem>? {
        val backupList: MutableList<CSBackupListItem> = ArrayList()
        val backupFilePath = getBackupDir()
        // listFiles returns null when the folder is missing or unreadable, which yields an empty
        // list.
        val backupFiles = backupFilePath.listFiles()

        if(backupFiles != null && backupFiles.isNotEmpty()){
            // Newest first by modification time.
            Arrays.sort(backupFiles) { lhs, rhs ->
                rhs.lastModified().compareTo(lhs.lastModified())
            }
            for (file in backupFiles) {
                if(file.name.endsWith(getBackupFileExtension())){
                    // The path is kept so deleteBackup can delete the File below API 29.
                    val backupListItem = CSBackupListItem(file.name, file.path, getFileUri(file).toString())
                    backupList.add(backupListItem)
                }
            }
        }
        return backupList
    }
    /**
     * Combines sources in this order: the legacy folder (newest first), then from API 29
     * MediaStore entries (newest added first) and each stored custom folder in stored order.
     */
    fun getFileList(): List<CSBackupListItem> {
        val backupList : MutableList<CSBackupListItem> = ArrayList()
        val backupListFromExternalDir = getBackupListFromExternalDir()
        if (backupListFromExternalDir != null) {
            backupList.addAll(backupListFromExternalDir)
        }
        if (!needLegacyFun()){
            val backupListFromMediaStore = getFileListFromMediaStore()
            backupList.addAll(backupListFromMediaStore)
            // Custom folders are only read from API 29, since selectBackupDir results are used
            // through SAF there.
            CSAppSharedPreferencesHelper.getCustomBackupDir(mContext)?.let { backupDirs ->
                for (dir in backupDirs) {
                    val uri = Uri.parse(dir)
                    val customBackupList = getBackupListFromTree(uri)
                    if (customBackupList != null) {
                        backupList.addAll(customBackupList)
                    }
                }
            }
        }
        return backupList
    }

    @TargetApi(Build.VERSION_CODES.Q)
    fun getFileListFromMediaStore(): List<CSBackupListItem> {
        val backupList = mutableListOf<CSBackupListItem>()
        // 查询文件列表
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME
        )
        // Sorted by DATE_ADDED so the newest MediaStore backups come first.
        val sortOrder = "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"

        // No selection is passed, so every row returned is scanned and kept only when its name
        // ends with the backup extension.
        mContext!!.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            null,
            null,
            sortOrder
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)

            while (cursor.moveToNext()) {
                val id = cursor.getLong(idColumn)
                val name = cursor.getString(nameColumn)
                // Each item holds a content URI built from _ID, which deleteBackup and import can
                // use directly.
                val contentUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id)
                if (name == null || !name.endsWith(getBackupFileExtension())){
                    continue
                }
                // 返回文件名和URI
                backupList.add(CSBackupListItem(name, null, contentUri.toString()))
            }
        }

        return backupList
    }

    open fun loadBackupDataASync(context: Activity, fileName: String, fileApi29: File?) {
        try {
            // Takes the name from the File itself and ignores the fileName argument; a null file
            // does nothing.
            fileApi29?.let { file ->
                loadBackupDataASync(context, file.name, FileInputStream(file))
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }

    open fun selectBackupDir(activity: Activity) {
        // Both read and write grants are asked for so the tree can later be listed and written to.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        // The picked tree arrives in dealWithResult under selectBackupDirRequestCode.
        activity.startActivityForResult(intent, selectBackupDirRequestCode)
    }

    // 选择要导入的备份文件
    open fun selectImportBackup(activity: Activity) {
        val intent: Intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            // Read access is enough, as import only reads the picked document.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // 可选：指定初始目录为文档目录
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                putExtra(
                    DocumentsContract.EXTRA_INITIAL_URI,
                    Uri.parse("content://com.android.externalstorage.documents/document/primary:Documents")
                )
            }
            // Any type may be picked; isFileSupported filters by name afterwards.
            type = "*/*"
        }
        // The picked document arrives in dealWithResult under importFileRequestCode.
        activity.startActivityForResult(intent, importFileRequestCode)
    }

    /**
     * @fragment: 如果是fragment中，而非activity中调用，需要回传fragment。
     */
    @Throws(FileNotFoundException::class)
    open fun dealWithResult(activity: Activity?,
                       requestCode: Int,
                       resultCode: Int,
                       intent: Intent?,
                       fragment: CSBackupFragment?) {
        // Cancelled pickers are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == importFileRequestCode) {
                importBackupDataASync(activity, intent)
                // Runs right after the import call returns, so if import is waiting on a
                // permission request the list refreshes before anything is restored.
                fragment?.refreshBackupData()
            } else if (requestCode == exportFileRequestCode) {
                // Reads the backup remembered by doBackup or exportFile; which of the File or the
                // URI is used depends on the API level.
                val inputStream = getBackupFileInputStream(mContext!!, mTempExportFile, mTempExportUri)
                if (inputStream != null) {
                    writeBackupToUri(intent, inputStream)
                }
            } else if (requestCode == selectBackupDirRequestCode) {
                // Persisting the grant keeps the folder readable after a restart, so getFileList
                // can list it later from the saved URI string.
                intent?.data?.let { treeUri ->
                    activity!!.applicationContext.contentResolver.takePersistableUriPermission(
                        treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    CSAppSharedPreferencesHelper.addCustomBackupDir(activity, treeUri.toString())
                }
            }
        }
    }

    /**
     *
     * @fileName 备份文件的文件名，可自定义。
     * @isFileExportable 是否提示结果并显示分享对话框
     */
    open fun doBackup(parentToShow: Activity, fileName: String, isFileExportable: Boolean) {
        // Stops while a permission request is pending; dealWithPermission starts the backup again.
        if (requestPermission(
                parentToShow,
                WRITE_EXTERNAL_STORAGE,
                parentToShow.getString(R.string.confirm_permission_to_backup),
                CS_PERMISSION_REQUEST_CODE_DO_BACKUP
            )
        ) {
            return
        }
        val data = readBackupData()
        if (null == data) {
            if (isFileExportable) {
                Toast.makeText(parentToShow, parentToShow.getString(R.string.saved_null), Toast.LENGTH_SHORT).show()
            }
            return
        }
        // Opening the stream also sets mTempExportFile and mTempExportUri, which the share and
        // export buttons below use.
        val outputStream = createBackupOutputStream(fileName)
        outputStream?.use {
            // The returned bytes are not used here; the stream is closed by use once the dialog is
            // built.
            writeBackupData(parentToShow, data, it, fileName, isFileExportable)
            if (isFileExportable) {
                val backupPath = getBackupPath(fileName)
                val dialog = AlertDialog.Builder(parentToShow)
                    .setTitle(
                        MessageFormat.format(
                            mContext!!.getString(R.string.share_bak_file_alert_title),
                            backupPath
                        )
                    ).setMessage(getBackupDialogMessage())
                    .setPositiveButton(mContext!!.getString(R.string.cs_share)) { dia, _ ->
                        shareBackup(mTempExportUri!!.toString())
                    }.setNeutralButton(mContext!!.getString(R.string.export_file)) { _, _ ->
                        exportFile(parentToShow, mTempExportFile, mTempExportUri, fileName)
                    }.setNegativeButton(mContext!!.getString(R.string.confirm)) { dia, _ ->
                        dia.dismiss()
                    }.create()
                dialog.show()
            }
        }
    }

    open fun importBackupDataASync(activity: Activity?, result: Intent?) {
        val context = mContext
        if (result == null || context == null || activity == null) {
            return
        }

        // Prefers the single data URI and falls back to the first clip item; further clip items
        // are ignored.
        val uri: Uri? = if (result.data != null) {
            result.data
        } else {
            val clipData = result.clipData ?: return
            if (clipData.getItemAt(0) != null) {
                clipData.getItemAt(0).uri
            } else {
                return
            }
        }

        importBackupFromUri(activity, uri)

    }

    /**
     *
     * @param fileName  文件名（包括扩展名）。
     */
    open fun loadBackupDataASync(context: Activity, fileName: String, inputStream: InputStream) {
        // The whole stream is read into memory before any decryption.
        val data = try {
            inputStream.readBytes()
        } catch (e: IOException) {
            Toast.makeText(context, R.string.backup_import_failed, Toast.LENGTH_SHORT).show()
            return
        }
        if (data == null) {
            Toast.makeText(context, R.string.backup_import_failed, Toast.LENGTH_SHORT).show()
            return
        }

        // Failures in decryption or restore return quietly, with no toast.
        try {
            var restoredData = data
            // 如果文件需要加密
            if (isFileNeedEncrypt(fileName)) {
                val secretKey = getEncryptRawKey(fileName)
                restoredData = decryptData(secretKey, data)
            }
            // restoreBackupData always receives plain bytes, decrypted when the name requires it.
            restoreBackupData(context, fileName, restoredData)
        } catch (e: Exception) {
            return
        }
    }

    /**
     * Interface definition for a callback to be invoked when a listener deletes the file successfully.
     */
    fun interface OnDeleteSuccessListener {
        fun onDeleteSuccess()
    }

    companion object {
        @Throws(FileNotFoundException::class)
        fun getBackupFileInputStream(context: Context, file: File?, fileUri: Uri?): FileInputStream? {
            return if (needLegacyFun()) {
                file?.let { FileInputStream(it) }
            }else {
                fileUri?.let {uri ->
                    context.contentResolver.openInputStream(uri)
                } as FileInputStream?
            }
        }

        fun getBackupHintText(context: Context, appName: String, fileExtensions: String): String {
            // The extensions fill argument 0 of the message pattern and the app name fills
            // argument 1.
            return MessageFormat.format(context.getString(R.string.cs_bak_file_alert_text),
                        fileExtensions, appName
                )
        }
        fun getBackupShareText(context: Context, appName: String): String {
            // The app name fills argument 0 of the share text pattern.
            return MessageFormat.format(context.getString(R.string.cs_share_backup_text), appName)
        }
        fun needLegacyFun(): Boolean {
            // Legacy means below API 29, where backups go straight to a public folder as plain
            // files and the storage permission may need a runtime request.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        }
    }
}
