/*
 * Backs a ViewPager with a mutable list of Page fragments, and only the current page is resumed.
 * Pages are matched by identity: a page still in the list keeps its place, while a removed one is
 * reported as gone so the pager drops it on the next notifyDataSetChanged. Each fragment's id is
 * its hash code rather than its index.
 */
package cn.obsavan.theme.app.vp;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.obsavan.theme.app.Page;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * vp适配器（fragment）
 */
public final class PageFragmentAdapter extends FragmentPagerAdapter {

    @NotNull
    public final List<Page> pages = new ArrayList<>();

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    public PageFragmentAdapter(@NotNull FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(@NotNull Object object) {
        for (Page p:pages){
            if (object == p) return POSITION_UNCHANGED;
        }

        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        return pages.get(position).hashCode();
    }

    public final void addPage(@NotNull Page p) {
        pages.add(p);
        notifyDataSetChanged();
    }

    /**
     * Keeps pages 0 through i, so five pages with i = 1 leave two. It does not notify, so the
     * pager sees the change only after a notifyDataSetChanged call, such as the one in addPage.
     */
    public final void removePagesAfter(int i) {
        if (getCount() < i){
            return;
        }

        while(pages.size() > i + 1){
            pages.remove(pages.size() - 1);
        }
    }
}
