package cn.obsavan.page.ivue

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.ListView
import java.io.File

/**
 * A folder browser for the positioned file picker: ".." goes up, a folder opens, and a file whose
 * name ends with one of suffixes (any file when suffixes is empty) goes to onSelectListener.
 */
class FileSelectorView(context: Context) : ListView(context) {
    val suffixes = mutableListOf<String>()
    var onSelectListener: ((String) -> Unit)? = null
    private var files = listOf<File>()

    init {
        setOnItemClickListener { _, _, position, _ ->
            val f = files[position]
            if (f.isDirectory) loadDir(f.path) else onSelectListener?.invoke(f.path)
        }
    }

    fun loadDir(path: String) {
        val dir = File(path)
        val children = (dir.listFiles() ?: arrayOf()).filter { f ->
            !f.isHidden && (f.isDirectory || suffixes.isEmpty() || suffixes.any { f.name.endsWith(".$it", true) })
        }.sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))
        files = listOfNotNull(dir.parentFile) + children
        val names = files.mapIndexed { i, f -> if (i == 0 && dir.parentFile != null) ".." else if (f.isDirectory) f.name + "/" else f.name }
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, names)
    }
}
