package cn.obsavan.apps.conf

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsReadBackTest {

    @Test
    fun swipeUpScriptSetOnTheSettingsPageIsWhatTheHomePageRuns() {
        // SwipeOpInput stores the operation; HomePage reads it back when the page is swiped up.
        AppConfigUtils.setSwipeUp("M.搜索()")
        assertEquals("M.搜索()", AppConfigUtils.getSwipeUpScript())
        // DownloaderPick writes the downloader choice; the download jobs read it as downloadMode.
        SetupPreferences.putInt("downloaderType", 2)
        assertEquals(2, AppConfigUtils.downloadMode())
    }
}
