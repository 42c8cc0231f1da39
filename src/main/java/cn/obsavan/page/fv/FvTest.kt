/*
 * Two private composables that each show a reorderable list of strings, built on the reorderable
 * library's LazyList state. In both, a remembered mutableStateListOf feeds LazyColumn.items, and
 * every row is wrapped in ReorderableItem. Each string serves as both the lazy key and the
 * ReorderableItem key, so the two keys must match and the strings must stay distinct. test2
 * rewrites the list whenever the reorderable state reports a move. tests lets two buttons append
 * and remove entries.
 */
package cn.obsavan.page.fv

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.nr19.mkt_ui.widget.MoveListItem
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

@Composable
private fun test2(){

    // Kept in remember so the list and its order survive recomposition; as a snapshot state list,
    // every change recomposes the LazyColumn.
    val lists = remember { mutableStateListOf("老大", "老二", "老三", "老四") }

    val state = rememberLazyListState()

    // The callback gets from and to as lazy-list item positions, which match list indices because
    // the list is the only content. removeAt runs first as the argument, then the item is inserted
    // into the shortened list: for [A,B,C,D] moving 0 to 2, removeAt yields A and leaves [B,C,D],
    // then add(2, A) gives [B,C,A,D].
    val reorderableLazyColumnState = rememberReorderableLazyListState(lazyListState = state){ from, to ->
        lists.add(to.index, lists.removeAt(from.index))
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize(),
        state = state,
        contentPadding = PaddingValues(8.dp),
        reverseLayout = false,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
        flingBehavior = ScrollableDefaults.flingBehavior(),
        userScrollEnabled = true
    ) {
        // key = { it } makes each string its own identity, so a moved row keeps its state and
        // ReorderableItem finds it by the same key; two equal strings would give duplicate keys.
        items(
            items = lists,
            key = { it },
            itemContent = { item ->

                ReorderableItem(
                    state = reorderableLazyColumnState,
                    key = item,
                    modifier = Modifier,
                    enabled = true,
                    content = {
                        Surface {
                            Row {
                                Text(text = item, modifier = Modifier.padding(horizontal = 8.dp))
                                IconButton(
                                    enabled = true,
                                    // 拖动手柄
                                    modifier = Modifier.a(true, {}, {}, null),
                                    onClick = {
                                    }
                                ) {
                                    Icon(
                                        imageVector = Icons.Rounded.Menu, // 使用你想要的图标
                                        contentDescription = "拖动手柄"
                                    )
                                }
                            }
                        }

                    }
                )

            })
    }
}

@Composable
private fun tests(){

    // The same LazyListState is passed to the reorderable state and to the LazyColumn, so both
    // track one list.
    val state = rememberLazyListState()

    // list 排序列表
    val reorderableLazyColumnState = rememberReorderableLazyListState(lazyListState = state){ from, to ->

    }

    val lists = remember { mutableStateListOf("老大", "老二", "老三", "老四") }
    // Counts the adds, so each added string is new and the list's keys stay distinct.
    val added = remember { intArrayOf(0) }

    Column {
        Row {
            // Pre-increment means the first press adds test1, the next adds test2, and so on.
            Button(onClick = { lists.add("test" + ++added[0]) }) {
                Text(text = "测试")
            }
            // Drops the first entry; when the list is empty, removeAt(0) throws
            // IndexOutOfBoundsException.
            Button(onClick = { lists.removeAt(0) }) {
                Text(text = "删除")
            }
        }
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            state = state,
        ) {
            // Keyed as in test2, with each string serving as both the lazy key and the
            // ReorderableItem key; MoveListItem draws the row at full width on a white background.
            items(
                items = lists,
                key = { it },
                itemContent = { item ->

                    ReorderableItem(
                        state = reorderableLazyColumnState,
                        key = item,
                        modifier = Modifier,
                        enabled = true,
                        content = {
                            MoveListItem(item.toString(), Modifier.fillMaxWidth().background(Color.White))
                        }
                    )
                })
        }
    }

}
