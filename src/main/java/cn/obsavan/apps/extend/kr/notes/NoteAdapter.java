/*
 * Binds each note entry to its list row, showing the entry's text in the notes view or hiding that
 * view when the text is empty.
 */
package cn.obsavan.apps.extend.kr.notes;

import android.view.View;

import com.tugoubutu.liulanqi.R;

import g4.a_2;
import g4.h_2;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NoteAdapter extends a_2 {

    public NoteAdapter(int layoutResId, @NotNull List<? extends Object> data) {
        super(layoutResId, data);
    }

    @Override
    public void n(h_2 holder, Object o) {
        // The item is cast before the null check, so an item of another type throws, while a null
        // item is skipped.
        KrE3VEntry entry=(KrE3VEntry)o;
        if(holder!=null&&entry!=null){
            // Both branches set the visibility, so a row never keeps the hidden or shown state
            // left from earlier binds.
            if(entry.text.length()==0){
                holder.getView(R.id.ttNotes).setVisibility(View.GONE);
            }else{
                holder.getView(R.id.ttNotes).setVisibility(View.VISIBLE);
                holder.setText(R.id.ttNotes,entry.text);
            }
        }
    }

}
