// Stand-in for the home_widget plugin's HomeWidgetProvider, written from this project's providers.
package es.antonborri.home_widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.SharedPreferences

abstract class HomeWidgetProvider : AppWidgetProvider() {

    /**
     * Hands the widget data that the app saved through the plugin to the four-argument onUpdate.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        onUpdate(context, appWidgetManager, appWidgetIds, context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE))
    }

    abstract fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences)

    companion object {
        /** The SharedPreferences file the plugin keeps the app's widget data in. */
        const val PREFERENCES = "HomeWidgetPreferences"
    }
}
