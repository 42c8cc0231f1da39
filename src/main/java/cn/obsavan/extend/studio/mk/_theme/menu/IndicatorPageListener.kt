/*
 * Highlights the pager indicator for the selected page. Every bar in the menu's indicatorList is
 * reset to the msg color, then the bar at the selected index gets the select color.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import cn.obsavan.apps.App
import com.tugoubutu.liulanqi.R
import androidx.viewpager.widget.ViewPager

class IndicatorPageListener(private val menu:QvMenu) : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(arg: Int) {

        menu.indicatorList!!.forEach {
            it.setBackgroundColor(App.getColor(R.color.msg))
        }
        menu.indicatorList!![arg].setBackgroundColor(App.getColor(R.color.select))
    }

    override fun onPageScrolled(arg: Int, offset: Float, offsetPixels: Int) {

    }
}
