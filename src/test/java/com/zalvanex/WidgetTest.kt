/*
 * Checks each provider's layout choice, the texts it fills in from the saved widget data and the
 * visibility of its refresh button, using HomeScreenRun's host helpers. Most tests call show,
 * which saves a map, places one new widget and updates it. Save only adds or overwrites keys, and
 * Robolectric starts each test with fresh app data, so a value saved earlier in a test stays until
 * it is replaced. Tap tests read what the click started or broadcast.
 */
package com.zalvanex

import android.os.Build
import android.view.View
import com.zalvanex.HomeScreenRun.Companion.PROVIDERS
import com.zalvanex.HomeScreenRun.Companion.app
import com.zalvanex.HomeScreenRun.Companion.layout
import com.zalvanex.HomeScreenRun.Companion.place
import com.zalvanex.HomeScreenRun.Companion.refreshVisibility
import com.zalvanex.HomeScreenRun.Companion.save
import com.zalvanex.HomeScreenRun.Companion.tap
import com.zalvanex.HomeScreenRun.Companion.text
import com.zalvanex.HomeScreenRun.Companion.update
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    /**
     * isLogin 1 and isLoading 0 give the logged-in, idle state, and the other values are what the
     * widgets should show as written.
     */
    private val stored = mapOf(
        "isLogin" to "1", "isLoading" to "0", "date" to "16 Des 2026", "eid" to "Budi", "status" to "Silver",
        "nectar" to "120 Nectar", "pbv" to "350 BV", "pbp" to "35 BP", "gbv" to "4200 BV", "gbp" to "420 BP",
        "newDownline" to "3 Downline", "totalDownline" to "27 Downline")

    private fun show(provider: Class<*>, values: Map<String, String> = stored): Int {
        save(values)
        val id = place(provider, 1)[0]
        update(provider, intArrayOf(id))
        return id
    }

    private fun assertShows(id: Int, vararg expected: Pair<Int, String>) {
        // Comparing whole lists makes a failure show every expected and actual text at once.
        assertEquals(expected.map { it.second }, expected.map { text(id, it.first) })
    }

    @Test
    fun defaultWidgetShowsStoredValues() {
        val id = show(HomeWidgetScreenProvider::class.java)
        assertEquals("layout_light", layout(id))
        assertShows(id, R.id.date to "16 Des 2026", R.id.eid to "Budi", R.id.status to "Silver",
            R.id.pbv to "350 BV", R.id.pbp to "35 BP", R.id.gbv to "4200 BV", R.id.gbp to "420 BP")
        assertEquals(View.VISIBLE, refreshVisibility(id))
    }

    @Test
    fun largeWidgetShowsStoredValues() {
        val id = show(HomeWidgetScreenLargeProvider::class.java)
        assertEquals("layout_light_large", layout(id))
        assertShows(id, R.id.date to "16 Des 2026", R.id.eid to "Budi", R.id.status to "Silver",
            R.id.nectar to "120 Nectar", R.id.pbv to "350 BV", R.id.pbp to "35 BP", R.id.gbv to "4200 BV",
            R.id.gbp to "420 BP", R.id.newDownline to "3 Downline", R.id.totalDownline to "27 Downline")
        assertEquals(View.VISIBLE, refreshVisibility(id))
    }

    @Test
    fun smallWidgetShowsStoredValues() {
        val id = show(HomeWidgetScreenSmallProvider::class.java)
        assertEquals("layout_light_small", layout(id))
        assertShows(id, R.id.date to "16 Des 2026", R.id.pbv to "350 BV", R.id.pbp to "35 BP",
            R.id.totalDownline to "27 Downline")
        assertEquals(View.VISIBLE, refreshVisibility(id))
    }

    @Test
    fun widgetsBelowAndroid12GetTheirViewsToo() {
        // R is API 30, below Android 12's 31, so Build.VERSION.SDK_INT reads as an older release
        // for the rest of this test.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        // The expected names follow the order of PROVIDERS.
        assertEquals(listOf("layout_light", "layout_light_large", "layout_light_small"), PROVIDERS.map { layout(show(it)) })
    }

    @Test
    @Config(qualifiers = "night")
    fun nightModePushesTheDarkLayouts() {
        // The night qualifier from @Config is in force, so the dark layouts are expected, in
        // PROVIDERS order.
        assertEquals(listOf("layout_dark", "layout_dark_large", "layout_dark_small"), PROVIDERS.map { layout(show(it)) })
    }

    @Test
    fun everyPlacedInstanceIsUpdated() {
        save(stored)
        for (provider in PROVIDERS) {
            val ids = place(provider, 3)
            update(provider, ids)
            // Three ids per provider, and each must show the same stored value after a single
            // update.
            assertEquals(List(3) { "350 BV" }, ids.map { text(it, R.id.pbv) })
        }
    }

    @Test
    fun rootTapOpensTheApp() {
        for (provider in PROVIDERS) {
            tap(show(provider), R.id.widget_root)
            // Each tap's start is read right after that tap, so the starts from different
            // providers never mix.
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun refreshTapReachesTheBackgroundCallback() {
        val out = ByteArrayOutputStream()
        val console = System.out
        // The stub background receiver only prints the uri, so console output is captured to count
        // the taps that reached it; finally restores the console even if a tap throws.
        System.setOut(PrintStream(out, true))
        try {
            for (provider in PROVIDERS) tap(show(provider), R.id.bt_update)
        } finally {
            System.setOut(console)
        }
        // Three matches, one for each provider's refresh tap.
        assertEquals(3, Regex("background callback <- myAppWidget://update").findAll(out.toString()).count())
    }

    @Test
    fun loggedOutShowsThePlaceholdersWhateverIsStored() {
        // The added pair replaces isLogin, so all the other stored values are still saved but must
        // not appear.
        val loggedOut = stored + ("isLogin" to "0")
        assertShows(show(HomeWidgetScreenProvider::class.java, loggedOut), R.id.date to "Tanggal",
            R.id.eid to "Nama Enterpriser", R.id.status to "Status", R.id.pbv to "- BV", R.id.pbp to "- BP",
            R.id.gbv to "- BV", R.id.gbp to "- BP")
        assertShows(show(HomeWidgetScreenLargeProvider::class.java, loggedOut), R.id.date to "Tanggal",
            R.id.eid to "Nama Enterpriser", R.id.status to "Status", R.id.nectar to "- Nectar", R.id.pbv to "- BV",
            R.id.pbp to "- BP", R.id.gbv to "- BV", R.id.gbp to "- BP", R.id.newDownline to "- Downline",
            R.id.totalDownline to "- Downline")
        assertShows(show(HomeWidgetScreenSmallProvider::class.java, loggedOut), R.id.date to "Tanggal",
            R.id.pbv to "-", R.id.pbp to "-", R.id.totalDownline to "- Downline")
    }

    @Test
    fun loadingShowsLoadingAndHidesTheRefreshButton() {
        for (login in listOf("1", "0")) {
            // Loading is checked both logged in and logged out, and only eid tells the two apart.
            val loading = stored + ("isLogin" to login) + ("isLoading" to "1")
            for (provider in listOf(HomeWidgetScreenProvider::class.java, HomeWidgetScreenLargeProvider::class.java)) {
                val id = show(provider, loading)
                assertShows(id, R.id.date to "Loading...", R.id.eid to if (login == "1") "Budi" else "Nama Enterpriser")
                assertEquals(View.INVISIBLE, refreshVisibility(id))
            }
        }
        // The small widget leaves its date line as it was and shows loading on its value lines.
        val small = HomeWidgetScreenSmallProvider::class.java
        val id = show(small)
        // Only isLoading and a new date are saved; the values stored by show remain, and the date
        // line must still read 16 Des 2026.
        save(mapOf("isLoading" to "1", "date" to "17 Des 2026"))
        update(small, intArrayOf(id))
        assertShows(id, R.id.date to "16 Des 2026", R.id.pbv to "Loading...", R.id.totalDownline to "... Downline")
        assertEquals(View.INVISIBLE, refreshVisibility(id))
        // isLoading is still 1 from the last save, so the widget stays in its loading state after
        // logging out.
        save(mapOf("isLogin" to "0"))
        update(small, intArrayOf(id))
        assertShows(id, R.id.date to "16 Des 2026", R.id.pbv to "Loading...", R.id.totalDownline to "... Downline")
    }

    @Test
    fun keysNeverWrittenReadAsTheirDefaults() {
        // Only isLogin is written, so every other key is absent and reads as its default.
        val loggedIn = mapOf("isLogin" to "1")
        val id = show(HomeWidgetScreenLargeProvider::class.java, loggedIn)
        assertShows(id, R.id.date to "Tanggal", R.id.eid to "Nama Enterpriser", R.id.status to "Status",
            R.id.nectar to "- Nectar", R.id.pbv to "- BV", R.id.pbp to "- BP", R.id.gbv to "- BV",
            R.id.gbp to "- BP", R.id.newDownline to "- Downline", R.id.totalDownline to "- Downline")
        // isLoading was never written, so the button stays visible.
        assertEquals(View.VISIBLE, refreshVisibility(id))
        assertShows(show(HomeWidgetScreenSmallProvider::class.java, loggedIn), R.id.pbv to "- BV",
            R.id.pbp to "- BP", R.id.totalDownline to "- Downline")
        // An empty map writes nothing, and isLogin is still 1 from the earlier show.
        assertShows(show(HomeWidgetScreenProvider::class.java, emptyMap()), R.id.date to "Tanggal", R.id.eid to "Nama Enterpriser")
    }
}
