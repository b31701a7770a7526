/*
 * Draws the regular-sized home-screen widget from the key/value data that the home_widget plugin
 * passes in as SharedPreferences. onUpdate calls updateWidget for each widget id. updateWidget
 * builds light and dark RemoteViews side by side with the same content and sends only the one that
 * matches the current night mode. The isLogin flag chooses between stored values and placeholders,
 * and isLoading swaps the date for a loading text and hides the refresh button. This layout shows
 * fewer fields than the large widget: identity, status and the four BV/BP values.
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

class HomeWidgetScreenProvider : HomeWidgetProvider() {
    private val actionRefresh = "com.zalvanex.ACTION_REFRESH"
    private var isDark = false

    /**
     * Keeps only the night bits of uiMode, so only UI_MODE_NIGHT_YES returns true. A masked value
     * of 0x10 (NIGHT_NO) or 0 (undefined) gives light.
     */
    fun isDarkMode(context: Context): Boolean {
        val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Both layouts are filled identically so that either one can be sent. Each setter targets both
     * by the same id, so layout_light and layout_dark need the same view ids.
     */
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, widgetData: SharedPreferences){
        val viewsLight = RemoteViews(context.packageName, R.layout.layout_light)
        val viewsDark = RemoteViews(context.packageName, R.layout.layout_dark)

        // Tapping widget_root in either layout opens MainActivity through the plugin's launch
        // intent.
        val pendingIntent = HomeWidgetLaunchIntent.getActivity(context, MainActivity::class.java)
        viewsLight.setOnClickPendingIntent(R.id.widget_root, pendingIntent)
        viewsDark.setOnClickPendingIntent(R.id.widget_root, pendingIntent)

        // The flags count as on only when they equal 1. A missing key reads as 0.
        val isLoading = widgetData.getInt("isLoading", 0)
        val isLogin = widgetData.getInt("isLogin", 0)
        var uKey = widgetData.getString("uKey", "null")
        // The defaults equal the logged-out placeholders, so a missing key looks the same as being
        // logged out.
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

        // Logged in with isLoading 1: the button is INVISIBLE, so it keeps its space, and date
        // reads "Loading...". The data fields below still show the last stored values.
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
                // The button's visibility is set explicitly because each call starts from a
                // freshly inflated RemoteViews, not from what is currently on screen.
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
            // Only eid, status, pbv, pbp, gbv and gbp are written to this layout. The other values
            // read above are not placed in these views.
            viewsLight.setTextViewText(R.id.eid, eid)
            viewsLight.setTextViewText(R.id.status, status)
            viewsLight.setTextViewText(R.id.pbv, pbv)
            viewsLight.setTextViewText(R.id.pbp, pbp)
            viewsLight.setTextViewText(R.id.gbv, gbv)
            viewsLight.setTextViewText(R.id.gbp, gbp)

            viewsDark.setTextViewText(R.id.eid, eid)
            viewsDark.setTextViewText(R.id.status, status)
            viewsDark.setTextViewText(R.id.pbv, pbv)
            viewsDark.setTextViewText(R.id.pbp, pbp)
            viewsDark.setTextViewText(R.id.gbv, gbv)
            viewsDark.setTextViewText(R.id.gbp, gbp)

        } else {
            // Logged out: the loading handling is the same as above, but every field gets a fixed
            // placeholder, so data left in widgetData is not shown.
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
            viewsLight.setTextViewText(R.id.eid, "Nama Enterpriser")
            viewsLight.setTextViewText(R.id.status, "Status")
            viewsLight.setTextViewText(R.id.pbv, "- BV")
            viewsLight.setTextViewText(R.id.pbp, "- BP")
            viewsLight.setTextViewText(R.id.gbv, "- BV")
            viewsLight.setTextViewText(R.id.gbp, "- BP")

            viewsDark.setTextViewText(R.id.eid, "Nama Enterpriser")
            viewsDark.setTextViewText(R.id.status, "Status")
            viewsDark.setTextViewText(R.id.pbv, "- BV")
            viewsDark.setTextViewText(R.id.pbp, "- BP")
            viewsDark.setTextViewText(R.id.gbv, "- BV")
            viewsDark.setTextViewText(R.id.gbp, "- BP")
        }

        // Setup refresh button
        val refreshIntent = HomeWidgetBackgroundIntent.getBroadcast(
            context,
            Uri.parse("myAppWidget://update")
        )
        viewsLight.setOnClickPendingIntent(R.id.bt_update, refreshIntent)
        viewsDark.setOnClickPendingIntent(R.id.bt_update, refreshIntent)

        // The theme is checked at each update, so a night-mode change appears on the next update.
        // Only one of the two built views is sent.
        isDark = isDarkMode(context)
        if(isDark){
            appWidgetManager.updateAppWidget(appWidgetId, viewsDark)
        } else {
            appWidgetManager.updateAppWidget(appWidgetId, viewsLight)
        }
    }
    /**
     * super.onReceive comes first so the base provider can route the standard widget broadcasts,
     * including the one that leads to onUpdate. The action is then printed to standard output.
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
     * Each widget id is redrawn separately with the same widgetData, and an empty array updates
     * nothing.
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
