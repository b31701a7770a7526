/*
 * Draws the small home-screen widget from the key/value data that the home_widget plugin passes in
 * as SharedPreferences. onUpdate calls updateWidget once for each id. updateWidget fills light and
 * dark RemoteViews identically and sends the one that matches the current night mode. Only pbv,
 * pbp, totalDownline and the date are shown. Unlike the other two widgets, the loading state
 * writes its loading texts into the pbv, pbp and totalDownline fields and leaves the date alone.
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
class HomeWidgetScreenSmallProvider : HomeWidgetProvider() {
    private val actionRefresh = "com.zalvanex.ACTION_REFRESH"
    private var isDark = false

    /**
     * Masks uiMode with UI_MODE_NIGHT_MASK, so only UI_MODE_NIGHT_YES counts as dark. For example,
     * 0x21 masked with 0x30 gives 0x20, so the result is true.
     */
    fun isDarkMode(context: Context): Boolean {
        val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Both layouts get the same calls so that whichever one is sent is complete. The shared ids
     * used below must exist in both layout_light_small and layout_dark_small.
     */
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, widgetData: SharedPreferences){
        val viewsLight = RemoteViews(context.packageName, R.layout.layout_light_small)
        val viewsDark = RemoteViews(context.packageName, R.layout.layout_dark_small)

        // Tapping widget_root opens MainActivity in either theme.
        val pendingIntent = HomeWidgetLaunchIntent.getActivity(context, MainActivity::class.java)
        viewsLight.setOnClickPendingIntent(R.id.widget_root, pendingIntent)
        viewsDark.setOnClickPendingIntent(R.id.widget_root, pendingIntent)

        // The flags count as on only when they equal 1. A missing key reads as 0.
        val isLoading = widgetData.getInt("isLoading", 0)
        val isLogin = widgetData.getInt("isLogin", 0)
        var uKey = widgetData.getString("uKey", "null")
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

        // Logged in and loading: the button becomes INVISIBLE, and pbv and pbp read "Loading..."
        // while totalDownline reads "... Downline". date is not set in this path, so it shows the
        // layout's default text.
        if(isLogin == 1) {
            if(isLoading==1){
                viewsLight.setViewVisibility(
                    R.id.bt_update,
                    View.INVISIBLE
                )
                viewsLight.setTextViewText(R.id.pbv, "Loading...")
                viewsLight.setTextViewText(R.id.pbp, "Loading...")
                viewsLight.setTextViewText(R.id.totalDownline, "... Downline")
                viewsDark.setViewVisibility(
                    R.id.bt_update,
                    View.INVISIBLE
                )
                viewsDark.setTextViewText(R.id.pbv, "Loading...")
                viewsDark.setTextViewText(R.id.pbp, "Loading...")
                viewsDark.setTextViewText(R.id.totalDownline, "... Downline")
            } else {
                // Not loading: the button reappears, and date and the three values come from
                // widgetData. A missing pbv key shows the default "- BV".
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
                viewsLight.setTextViewText(R.id.pbv, pbv)
                viewsLight.setTextViewText(R.id.pbp, pbp)
                viewsLight.setTextViewText(R.id.totalDownline, totalDownline)

                viewsDark.setTextViewText(R.id.pbv, pbv)
                viewsDark.setTextViewText(R.id.pbp, pbp)
                viewsDark.setTextViewText(R.id.totalDownline, totalDownline)
            }
        } else {
            // Logged out and loading shows the same loading texts as the logged-in case, because
            // only the non-loading path depends on login.
            if(isLoading==1){
                viewsLight.setViewVisibility(
                    R.id.bt_update,
                    View.INVISIBLE
                )
                viewsLight.setTextViewText(R.id.pbv, "Loading...")
                viewsLight.setTextViewText(R.id.pbp, "Loading...")
                viewsLight.setTextViewText(R.id.totalDownline, "... Downline")
                viewsDark.setViewVisibility(
                    R.id.bt_update,
                    View.INVISIBLE
                )
                viewsDark.setTextViewText(R.id.pbv, "Loading...")
                viewsDark.setTextViewText(R.id.pbp, "Loading...")
                viewsDark.setTextViewText(R.id.totalDownline, "... Downline")
            } else {
                // Logged out and idle: pbv and pbp show a bare "-", not the "- BV" and "- BP"
                // defaults used when a logged-in user has a missing key. For example, a logged-out
                // widget shows "-" while a logged-in widget missing pbv shows "- BV".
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
                viewsLight.setTextViewText(R.id.pbv, "-")
                viewsLight.setTextViewText(R.id.pbp, "-")
                viewsLight.setTextViewText(R.id.totalDownline, "- Downline")

                viewsDark.setTextViewText(R.id.pbv, "-")
                viewsDark.setTextViewText(R.id.pbp, "-")
                viewsDark.setTextViewText(R.id.totalDownline, "- Downline")
            }
        }

        // Setup refresh button
        val refreshIntent = HomeWidgetBackgroundIntent.getBroadcast(
            context,
            Uri.parse("myAppWidget://update")
        )
        viewsLight.setOnClickPendingIntent(R.id.bt_update, refreshIntent)
        viewsDark.setOnClickPendingIntent(R.id.bt_update, refreshIntent)

        // The theme is read at every update, and only the matching RemoteViews is sent.
        isDark = isDarkMode(context)
        if(isDark){
            appWidgetManager.updateAppWidget(appWidgetId, viewsDark)
        } else {
            appWidgetManager.updateAppWidget(appWidgetId, viewsLight)
        }
    }
    /**
     * The base provider sees each intent first so it can dispatch the standard widget callbacks.
     * The action is then printed to standard output.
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
     * Each id is redrawn with the same widgetData. An empty array leaves every widget unchanged.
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
