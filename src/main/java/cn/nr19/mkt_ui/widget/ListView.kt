/*
 * Builds a drag-to-reorder list of strings in Compose. ListMoveT1 shows each string as a
 * ListItemMoveT1 row inside a LazyColumn, wrapping each row in the reorderable library's
 * ReorderableItem. Dragging a row's exchange icon fires the reorder callback, which moves the
 * entry within the caller's MutableList, so that list is the state both sides share. Tapping a row
 * reports its index and string.
 */
package cn.nr19.mkt_ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import icon.Icon
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * One fixed-height row that shows a name beside an icon; the caller decides, through the two
 * modifiers, what the whole row and the icon respond to.
 */
@Composable
fun ListItemMoveT1(
    name:String,
    modifier:Modifier = Modifier,
    moveButtonModifier: Modifier = Modifier,

){
    Row(
        modifier
            .height(45F.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text all width left after the icon, and one unwrapped line with
        // ellipsis keeps long names from growing the row.
        Text(
            name,
            modifier = Modifier
                .height(45F.dp)
                .fillMaxHeight()
                .weight(1f)
                .padding(start = 10.dp, end = 10.dp),
            fontWeight = FontWeight.f,
            textAlign = TextAlign.Justify,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
        // Only this icon receives moveButtonModifier, so a drag can start from it alone.
        Image(
            painter = Icon.Exchange(),
            contentDescription = "",
            modifier = moveButtonModifier
                .padding(end = 10.dp)
                .size(17.dp)
                .height(17.dp)
                .align(Alignment.CenterVertically)
        )
    }
}

/**
 * 可移动列表
 * [lists] 用来存储列表数据
 */
@Composable
fun ListMoveT1(
    lists:MutableList<String>,
    onclickListener:(i:Int,listSub:String) ->Unit
) {
    val state = rememberLazyListState()
    // The element is moved in place: with [a,b,c], from 0 to 2, removeAt(0) yields a, leaving
    // [b,c], then add(2,a) gives [b,c,a]. LazyColumn indices match list indices here because no
    // other items come before the rows.
    val reorderableState = rememberReorderableLazyListState(state) { from, to ->
        lists.add(to.index,lists.removeAt(from.index))
    }

    LazyColumn(
        Modifier.fillMaxSize(),
        state,
        PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),

    ) {
        // Each row's key is its string and the count of equal strings before it, so equal strings
        // get distinct keys, and ReorderableItem gets the same key.
        itemsIndexed(lists,{ i, listSub -> listSub + "#" + lists.subList(0, i).count { it == listSub } } ){ i, listSub ->
            ReorderableItem(reorderableState,listSub + "#" + lists.subList(0, i).count { it == listSub }) {
                // The click handler reports the index the row had when it was last composed.
                ListItemMoveT1(listSub,
                    modifier = Modifier.clickable { onclickListener(i, listSub) },
                    moveButtonModifier = Modifier.draggableHandle(
                        enabled = true,
                        onDragStarted = {},
                        onDragStopped = {},
                        interactionSource = null
                    )
                )
            }
        }
    }
}
