package cn.obsavan.utils

import android.content.Context
import java.io.File

/** The file helpers some files reach as cn.obsavan.utils.FileUtils; bodies in AssetUtils and Blankj's FileUtils. */
object FileUtils {

    @JvmStatic
    fun getFileByPath(path: String?): File? = com.blankj.utilcode.util.FileUtils.getFileByPath(path)

    @JvmStatic
    fun exists(path: String): Boolean = AssetUtils.exists(path)

    @JvmStatic
    fun createOrExistsDir(path: String): Boolean = AssetUtils.createDir(path)
    @JvmStatic fun createDir(path: String): Boolean = AssetUtils.createDir(path)

    @JvmStatic
    fun delete(path: String?): Boolean = AssetUtils.delete(path)
    @JvmStatic fun deleteByPath(path: String?): Boolean = AssetUtils.delete(path)
    @JvmStatic fun deleteFile(file: File?): Boolean = AssetUtils.delete(file)

    /** The text of the file at path; null when it cannot be read. */
    @JvmStatic
    fun read(path: String): String? = com.blankj.utilcode.util.FileIOUtils.readFile2String(path)
    @JvmStatic fun readFile(path: String): String? = read(path)
    @JvmStatic fun readFile(file: File): String? = com.blankj.utilcode.util.FileIOUtils.readFile2String(file)

    @JvmStatic
    fun write(path: String, text: String): Boolean = AssetUtils.writeText(path, text)

    @JvmStatic fun readAsset(ctx: Context, name: String): String? = AssetUtils.readAssetText(ctx, name)
    @JvmStatic fun readAssetText(ctx: Context, name: String): String? = AssetUtils.readAssetText(ctx, name)

    @JvmStatic
    fun listFiles(path: String, suffix: String): List<File> = AssetUtils.listFiles(path, suffix)

    /** A size in bytes as text: "512B", "1.50KB", "2.00MB", "1.00GB". */
    @JvmStatic
    fun formatSize(size: Long): String = com.blankj.utilcode.util.ConvertUtils.byte2FitMemorySize(size, 2)

    @JvmStatic fun openExternal(ctx: Context, url: String) = AssetUtils.openExternalApp(ctx, url)
    @JvmStatic fun openFile(ctx: Context, path: String) = AssetUtils.openWith(ctx, path)
}
