/*
 * Drives the three widget providers in Robolectric as a home-screen host would: save writes widget
 * data to the plugin's preferences file, place binds new ids to a provider, update sends
 * APPWIDGET_UPDATE to that provider, and view, text and tap then work on the views the shadow
 * widget manager built. The calls must come in that order, because update reads the saved
 * preferences and only bound ids get views. WidgetTest shares these helpers, and nextId only
 * grows, so no id is placed twice.
 */
package com.zalvanex

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import es.antonborri.home_widget.HomeWidgetProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Properties

/**
 * Starts the three widgets as a launcher would, and prints what they show and what their taps do:
 * mvn -q test -Dtest=HomeScreenRun -Dwidget.data=FILE [-Dwidget.night=true]
 * Surefire's plain run leaves it out. Its companion does the host's part, for the tests too.
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreenRun {
    @Test
    fun run() {
        // This runs before any update, so the night configuration is already in force when the
        // widget views are built.
        if (System.getProperty("widget.night") == "true") RuntimeEnvironment.setQualifiers("+night")
        // Keys and values are read as strings, and save then turns isLogin and isLoading into
        // ints.
        System.getProperty("widget.data")?.let { file ->
            save(Properties().apply { File(file).reader().use { load(it) } }.entries.associate { it.key as String to it.value as String })
        }
        for (provider in PROVIDERS) {
            val ids = place(provider, 2)
            update(provider, ids)
            for (id in ids) println("\n" + describe(provider, id))
            tap(ids[0], R.id.widget_root)
            val started = shadowOf(app).nextStartedActivity
            println("widget_root tap started ${started.component?.className}")
            val activity = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
            println("${activity.javaClass.simpleName} opened")
            // A refresh button that is not VISIBLE, as while loading, is left untapped.
            if (refreshVisibility(ids[0]) != View.VISIBLE) {
                println("bt_update is hidden and takes no tap")
                continue
            }
            tap(ids[0], R.id.bt_update)
            val sent = shadowOf(app).broadcastIntents.last()
            println("bt_update tap sent ${sent.action} with ${sent.data}")
        }
    }

    companion object {
        val PROVIDERS = listOf(HomeWidgetScreenProvider::class.java, HomeWidgetScreenLargeProvider::class.java, HomeWidgetScreenSmallProvider::class.java)
        private val INTS = setOf("isLogin", "isLoading")
        private var nextId = 1

        val app get() = RuntimeEnvironment.getApplication()
        private val manager get() = shadowOf(AppWidgetManager.getInstance(app))

        /** Writes the widget data as the app's other half does: isLogin and isLoading as ints, the rest as strings. */
        fun save(values: Map<String, String>) {
            val editor = app.getSharedPreferences(HomeWidgetProvider.PREFERENCES, 0).edit()
            for ((key, value) in values) {
                // Trimming lets " 1" parse, while a value that is not an integer throws
                // NumberFormatException; keys that are not in values keep what they held before.
                if (key in INTS) editor.putInt(key, value.trim().toInt()) else editor.putString(key, value)
            }
            // commit writes synchronously, so the next update already reads these values.
            editor.commit()
        }

        /** Places count instances of the provider's widget, as the user does on the home screen. */
        fun place(provider: Class<*>, count: Int) = IntArray(count) { nextId++ }.onEach {
            // The shadow manager only holds a view for ids that are bound to a provider.
            manager.bindAppWidgetId(it, ComponentName(app, provider))
        }

        /** Sends APPWIDGET_UPDATE with the ids to the provider's receiver as the manifest registers it. */
        fun update(provider: Class<*>, ids: IntArray) {
            val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            // The manifest lookup must give exactly one receiver of this class, or single throws;
            // calling its onReceive lets AppWidgetProvider hand the ids on to onUpdate.
            shadowOf(app).getReceiversForIntent(intent).single { it.javaClass == provider }.onReceive(app, intent)
            shadowOf(Looper.getMainLooper()).idle()
        }

        /** The view that the host shows for the widget. */
        fun view(id: Int): View = manager.getViewFor(id)

        /** The layout the widget shows, by name. */
        fun layout(id: Int): String = app.resources.getResourceEntryName(view(id).sourceLayoutResId)

        fun refreshVisibility(id: Int) = view(id).findViewById<View>(R.id.bt_update)!!.visibility

        fun text(id: Int, viewId: Int): String = view(id).findViewById<TextView>(viewId)!!.text.toString()

        fun tap(id: Int, viewId: Int) {
            view(id).findViewById<View>(viewId)!!.performClick()
            // Idling lets the start or broadcast that the click triggered be recorded before the
            // caller looks for it.
            shadowOf(Looper.getMainLooper()).idle()
        }

        private fun describe(provider: Class<*>, id: Int): String {
            val root = view(id) as ViewGroup
            // Only the root's direct children are listed; each must have a resource id, and each
            // one other than bt_update must be a TextView.
            val lines = (0 until root.childCount).map { root.getChildAt(it) }.map {
                val name = app.resources.getResourceEntryName(it.id)
                if (it.id == R.id.bt_update) "  $name: " + (if (it.visibility == View.VISIBLE) "VISIBLE" else "INVISIBLE")
                else "  $name: ${(it as TextView).text}"
            }
            return (listOf("widget $id (${provider.simpleName}), layout ${layout(id)}") + lines).joinToString("\n")
        }
    }
}
