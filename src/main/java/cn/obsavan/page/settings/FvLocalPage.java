/*
 * Shows the saved .mht pages found in the webpage folder under AppData.filesDirPath as a list. The
 * constructor sets up the list and its click and long-click handlers, and hides both title
 * buttons. refresh rebuilds the rows from disk. Each row stores the file name, a line with the
 * size and modified time, the absolute path under url, and a fixed image key.
 */
package cn.obsavan.page.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.data.AppData;
import cn.obsavan.toolutils.listview.ListRow;
import cn.obsavan.toolutils.listview.ListView;

import com.tugoubutu.liulanqi.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public final class FvLocalPage extends TitleFrame {
    public static final int defaultIndex = 0;
    @NotNull
    public final ListView listView;

    public FvLocalPage(@NotNull Context context, AttributeSet attributeSet, int i) {
        super(context, (AttributeSet) null);
        listView = new ListView(context, null);
        setName("离线页面");
        View btn1 = getBtn1();
        if (btn1 != null) {
            // Both title buttons are hidden and take no space.
            btn1.setVisibility(View.GONE);
        }
        View btn2 = getBtn2();
        if (btn2 != null) {
            btn2.setVisibility(View.GONE);
        }
        setBackgroundColor(App.companion.getColor(R.color.back));
        listView.reload(R.layout.fv_userdata_item, 1, false);
        // Both handlers receive this page; the long-click handler also gets the context.
        listView.setOnItemClickListener(new FvLocalPageItemClick(this));
        listView.setOnItemLongClickListener(new FvLocalPageItemLongClick(this, context));
        setView(listView);
    }

    @Override
    public void refresh() {
        StringBuilder builder = new StringBuilder();
        // The folder path is filesDirPath with webpage/ appended directly; no separator is added
        // in between.
        String path = builder.append(AppData.filesDirPath).append("webpage/").toString();
        // The list is cleared first, so calling refresh again does not add rows twice.
        listView.clearItems();
        File file = new File(path);
        // If the folder is missing or is not a directory, refresh ends with an empty list.
        if (file.isDirectory()) {
            for (File file2 : file.listFiles()) {
                String name = file2.getName();
                // Only regular files whose name ends with .mht in lower case are listed;
                // subfolders and other files are skipped.
                if (name.endsWith(".mht") && file2.isFile()) {
                    ListRow listRow = new ListRow();
                    listRow.put("name", file2.getName());
                    // Size text: empty when the length cannot be read
                    String size;
                    if (file2.isDirectory()) {
                        long dirLength = com.blankj.utilcode.util.FileUtils.getLength(file2);
                        if (dirLength != -1L) {
                            size = com.blankj.utilcode.util.ConvertUtils.byte2FitMemorySize(dirLength);
                        } else {
                            size = "";
                        }
                    } else {
                        long fileLength;
                        // -1 marks a length that cannot be read, which leads to an empty size
                        // text.
                        if (!com.blankj.utilcode.util.FileUtils.isFile(file2)) {
                            fileLength = -1L;
                        } else {
                            fileLength = file2.length();
                        }
                        if (fileLength != -1L) {
                            size = com.blankj.utilcode.util.ConvertUtils.byte2FitMemorySize(fileLength);
                        } else {
                            size = "";
                        }
                    }
                    // msg is the size text, four spaces, then the modified time formatted as
                    // year-month-day hour:minute in the default time zone.
                    listRow.put("msg", size + "    " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file2.lastModified())));
                    listRow.put("url", file2.getAbsolutePath());
                    listRow.put("img", "img:browser");
                    listView.addItem(listRow);
                }
            }
        }
    }

    @NotNull
    public final ListView getListView() {
        return this.listView;
    }
}
