/*
 * Keeps composable lambdas as single shared instances; `lambda-3` lays out a row of two buttons,
 * labelled by `lambda-1` and `lambda-2`, above a ListView given the same observable string list.
 */
package cn.obsavan.page.fv

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import cn.nr19.mkt_ui.widget.ListView

object ComposableSingletonsFvTestKt {

    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("增加")
    }

    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text("删除")
    }

    /**
     * The list is created inside remember, so it survives recomposition and starts with three
     * entries; as a SnapshotStateList, each change recomposes its readers.
     */
    internal val `lambda-3`: @Composable () -> Unit = {
        val lists = remember { SnapshotStateList<String>().apply { addAll(listOf("老大", "老二", "老三")) } }
        Column {
            Row {
                // Each press appends another "test" entry at the end, repeats allowed.
                Button(onClick = { lists.add("test") }, content = `lambda-1`)
                // The emptiness check keeps removeAt(0) from throwing, so pressing it on an empty
                // list does nothing.
                Button(onClick = {
                    if (lists.isNotEmpty()) {
                        lists.removeAt(0)
                    }
                }, content = `lambda-2`)
            }
            ListView(lists) { i, item -> }
        }
    }

    internal val `lambda-4`: @Composable RowScope.() -> Unit = {
        Text("增加")
    }

    internal val `lambda-5`: @Composable RowScope.() -> Unit = {
        Text("删除")
    }

    internal val `lambda-6`: @Composable () -> Unit = {
        Icon(Icons.Rounded.AccountCircle, "Reorder")
    }
}
