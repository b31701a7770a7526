// Stand-in for the home_widget plugin's launch intent helper, in the package the providers import.
package es.antonborri.home_widget

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

object HomeWidgetLaunchIntent {
    /** A PendingIntent that starts the given activity of the app. */
    fun <T : Activity> getActivity(context: Context, activityClass: Class<T>): PendingIntent {
        // No action is set here, unlike the plugin, which adds its own launch action.
        val intent = Intent(context, activityClass)
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
