/*
 * Backs a ViewPager with a mutable list of Page fragments, which supplies the count, items and
 * positions. addPage and delPage call notifyDataSetChanged after changing the list, and the pager
 * then asks getItemPosition where each page now sits.
 */
package cn.obsavan.theme.app.vp

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import cn.obsavan.apps.App
import cn.obsavan.theme.app.Page

class PageViewPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val pages = ArrayList<Page>()
    override fun getCount(): Int {
        return pages.size
    }

    /**
     * Compared by identity: a page still in the list reports its current index, while a removed one gets
     * POSITION_NONE so the pager destroys it.
     */
    override fun getItemPosition(`object`: Any): Int {
        for ((i, p) in pages.withIndex()) {
            if (`object` === p) {
                return i
            }
        }
        return POSITION_NONE
    }

    override fun getItem(position: Int): Fragment = pages[position]

    /**
     * Each id comes from the page object's hashCode, so a page keeps its id when earlier pages are
     * removed.
     */
    override fun getItemId(position: Int): Long = pages[position].hashCode().toLong()
    fun addPage(p: Page) {
        pages.add(p)
        notifyDataSetChanged()
    }

    fun delPage(position: Int) {
      App.withActivity {
          // Positions at or past the end are ignored.
          if(pages.size <= position)return@withActivity
          pages.removeAt(position)
          notifyDataSetChanged()
      }
    }

    /**
     * Keeps indices 0 to position, so position 1 on five pages leaves two pages.
     */
    fun truncatePages(position: Int) {
        if(pages.size < position)return
        while ( pages.size > position + 1 ) {
            pages.removeAt(pages.size - 1)
        }
    }

}
