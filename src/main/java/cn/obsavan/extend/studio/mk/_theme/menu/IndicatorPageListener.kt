package cn.obsavan.extend.studio.mk._theme.menu

import cn.obsavan.apps.App
import com.tugoubutu.liulanqi.R
import viewpager.BaseViewPager

class IndicatorPageListener(private val menu:QvMenu) : BaseViewPager.OnPageChangeListener {

    override fun onPageScrollStart() {

    }

    /**
     * Every marker is reset to the normal color first, then only the selected page's marker is
     * highlighted; there is one marker per page.
     */
    override fun onPageSelected(arg: Int) {

        menu.indicatorList!!.forEach {
            it.setBackgroundColor(App.getColor(R.color.msg))
        }
        menu.indicatorList!![arg].setBackgroundColor(App.getColor(R.color.select))
    }

    override fun onPageScrolled(arg: Int, offset: Float) {

    }
}
