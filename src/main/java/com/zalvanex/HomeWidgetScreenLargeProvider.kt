/*
 * Draws the large home-screen widget from the key/value data that the home_widget plugin passes in
 * as SharedPreferences. onUpdate calls updateWidget once for each widget id. updateWidget fills a
 * light and a dark RemoteViews with the same texts and click targets, then sends only the one that
 * matches the device's current night mode. Two integer flags decide the content: isLogin chooses
 * between stored values and fixed placeholder texts, and isLoading hides the refresh button and
 * shows a loading text in the date field. Tapping the widget body opens MainActivity, and the
 * refresh button fires a background broadcast.
 */
package com.zalvanex

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

import es.antonborri.home_widget.HomeWidgetProvider

import es.antonborri.home_widget.HomeWidgetBackgroundIntent
import es.antonborri.home_widget.HomeWidgetLaunchIntent

/**
 * Implementation of App Widget functionality.
 */
class HomeWidgetScreenLargeProvider : HomeWidgetProvider() {
    private val actionRefresh = "com.zalvanex.ACTION_REFRESH"
    private var isDark = false

    /**
     * Keeps only the night bits of uiMode and compares them with UI_MODE_NIGHT_YES, so NIGHT_NO
     * and NIGHT_UNDEFINED both count as light. For example, a uiMode of 0x21 masked with 0x30
     * gives 0x20, which is NIGHT_YES, so the result is true.
     */
    fun isDarkMode(context: Context): Boolean {
        val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Builds the whole widget state for one id. Both layouts get identical setup, so whichever one
     * is sent at the end is complete. Every call targets both layouts by the same view id, so both
     * layout files need widget_root, bt_update, date and each data field id.
     */
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, widgetData: SharedPreferences){
        val viewsLight = RemoteViews(context.packageName, R.layout.layout_light_large)
        val viewsDark = RemoteViews(context.packageName, R.layout.layout_dark_large)

        // One launch intent serves both layouts: tapping widget_root opens MainActivity.
        val pendingIntent = HomeWidgetLaunchIntent.getActivity(context, MainActivity::class.java)
        viewsLight.setOnClickPendingIntent(R.id.widget_root, pendingIntent)
        viewsDark.setOnClickPendingIntent(R.id.widget_root, pendingIntent)

        // Both flags are compared with exactly 1 below. A missing key reads as 0, and 0 or any
        // other value counts as off.
        val isLoading = widgetData.getInt("isLoading", 0)
        val isLogin = widgetData.getInt("isLogin", 0)
        var uKey = widgetData.getString("uKey", "null")
        // Each default matches the placeholder that the logged-out branch writes. A logged-in user
        // with a missing key therefore sees the same text as a logged-out user.
        var date = widgetData.getString("date", "Tanggal")
        var eid = widgetData.getString("eid", "Nama Enterpriser")
        var status = widgetData.getString("status", "Status")
        var nectar = widgetData.getString("nectar", "- Nectar")
        var pbv = widgetData.getString("pbv", "- BV")
        var pbp = widgetData.getString("pbp", "- BP")
        var gbv = widgetData.getString("gbv", "- BV")
        var gbp = widgetData.getString("gbp", "- BP")
        var newDownline = widgetData.getString("newDownline", "- Downline")
        var totalDownline = widgetData.getString("totalDownline", "- Downline")

        // Logged in: stored values are shown. With isLogin 1 and isLoading 1, bt_update becomes
        // INVISIBLE, which keeps its layout space, and date shows "Loading...". The other fields
        // still show the values stored last.
        if(isLogin == 1) {
            if(isLoading==1){
                viewsLight.setViewVisibility(
                    R.id.bt_update,
                    View.INVISIBLE
                )
                viewsLight.setTextViewText(R.id.date, "Loading...")
                viewsDark.setViewVisibility(
                    R.id.bt_update,
                    View.INVISIBLE
                )
                viewsDark.setTextViewText(R.id.date, "Loading...")
            } else {
                // Visibility is set in both branches because each call starts from fresh
                // RemoteViews built from the layout. Without this line the button would keep
                // whatever visibility the layout XML gives it.
                viewsLight.setViewVisibility(
                    R.id.bt_update,
                    View.VISIBLE
                )
                viewsLight.setTextViewText(R.id.date, date)
                viewsDark.setViewVisibility(
                    R.id.bt_update,
                    View.VISIBLE
                )
                viewsDark.setTextViewText(R.id.date, date)
            }
            viewsLight.setTextViewText(R.id.eid, eid)
            viewsLight.setTextViewText(R.id.status, status)
            viewsLight.setTextViewText(R.id.nectar, nectar)
            viewsLight.setTextViewText(R.id.pbv, pbv)
            viewsLight.setTextViewText(R.id.pbp, pbp)
            viewsLight.setTextViewText(R.id.gbv, gbv)
            viewsLight.setTextViewText(R.id.gbp, gbp)
            viewsLight.setTextViewText(R.id.newDownline, newDownline)
            viewsLight.setTextViewText(R.id.totalDownline, totalDownline)

            viewsDark.setTextViewText(R.id.eid, eid)
            viewsDark.setTextViewText(R.id.status, status)
            viewsDark.setTextViewText(R.id.nectar, nectar)
            viewsDark.setTextViewText(R.id.pbv, pbv)
            viewsDark.setTextViewText(R.id.pbp, pbp)
            viewsDark.setTextViewText(R.id.gbv, gbv)
            viewsDark.setTextViewText(R.id.gbp, gbp)
            viewsDark.setTextViewText(R.id.newDownline, newDownline)
            viewsDark.setTextViewText(R.id.totalDownline, totalDownline)
        } else {
            // Logged out: loading is handled the same way, but every text falls back to a fixed
            // placeholder. Values still stored in widgetData are ignored here.
            if(isLoading==1){
                viewsLight.setViewVisibility(
                    R.id.bt_update,
                    View.INVISIBLE
                )
                viewsLight.setTextViewText(R.id.date, "Loading...")
                viewsDark.setViewVisibility(
                    R.id.bt_update,
                    View.INVISIBLE
                )
                viewsDark.setTextViewText(R.id.date, "Loading...")
            } else {
                viewsLight.setViewVisibility(
                    R.id.bt_update,
                    View.VISIBLE
                )
                viewsLight.setTextViewText(R.id.date, "Tanggal")
                viewsDark.setViewVisibility(
                    R.id.bt_update,
                    View.VISIBLE
                )
                viewsDark.setTextViewText(R.id.date, "Tanggal")
            }
            // These are the same placeholders as the getString defaults, so both paths to an empty
            // widget look alike.
            viewsLight.setTextViewText(R.id.eid, "Nama Enterpriser")
            viewsLight.setTextViewText(R.id.status, "Status")
            viewsLight.setTextViewText(R.id.nectar, "- Nectar")
            viewsLight.setTextViewText(R.id.pbv, "- BV")
            viewsLight.setTextViewText(R.id.pbp, "- BP")
            viewsLight.setTextViewText(R.id.gbv, "- BV")
            viewsLight.setTextViewText(R.id.gbp, "- BP")
            viewsLight.setTextViewText(R.id.newDownline, "- Downline")
            viewsLight.setTextViewText(R.id.totalDownline, "- Downline")

            viewsDark.setTextViewText(R.id.eid, "Nama Enterpriser")
            viewsDark.setTextViewText(R.id.status, "Status")
            viewsDark.setTextViewText(R.id.nectar, "- Nectar")
            viewsDark.setTextViewText(R.id.pbv, "- BV")
            viewsDark.setTextViewText(R.id.pbp, "- BP")
            viewsDark.setTextViewText(R.id.gbv, "- BV")
            viewsDark.setTextViewText(R.id.gbp, "- BP")
            viewsDark.setTextViewText(R.id.newDownline, "- Downline")
            viewsDark.setTextViewText(R.id.totalDownline, "- Downline")
        }

        // Setup refresh button
        val refreshIntent = HomeWidgetBackgroundIntent.getBroadcast(
            context,
            Uri.parse("myAppWidget://update")
        )
        viewsLight.setOnClickPendingIntent(R.id.bt_update, refreshIntent)
        viewsDark.setOnClickPendingIntent(R.id.bt_update, refreshIntent)

        // Night mode is read at every update, so a theme change appears only on the next update.
        // Only the chosen RemoteViews is sent, and the other one is dropped.
        isDark = isDarkMode(context)
        if(isDark){
            appWidgetManager.updateAppWidget(appWidgetId, viewsDark)
        } else {
            appWidgetManager.updateAppWidget(appWidgetId, viewsLight)
        }
    }
    /**
     * The base HomeWidgetProvider receives every intent first, so it can dispatch the standard
     * widget broadcasts to callbacks such as onUpdate. The action is then printed to standard
     * output.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val action = intent.action
        System.out.print("action onreceive heree----")
        System.out.print(action)

        if (action == actionRefresh) {

        }

    }
    /**
     * Each listed id is redrawn on its own from the same widgetData snapshot. An empty id array
     * draws nothing.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, widgetData)
        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
