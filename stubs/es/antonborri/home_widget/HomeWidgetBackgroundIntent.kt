// Stand-in for the home_widget plugin's background intent helper, in the package the providers import.
package es.antonborri.home_widget

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

object HomeWidgetBackgroundIntent {
    /** A PendingIntent that broadcasts the uri to the plugin's background receiver. */
    fun getBroadcast(context: Context, uri: Uri): PendingIntent {
        val intent = Intent(context, HomeWidgetBackgroundReceiver::class.java)
            .setAction(HomeWidgetBackgroundReceiver.ACTION_BACKGROUND)
            .setData(uri)
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
