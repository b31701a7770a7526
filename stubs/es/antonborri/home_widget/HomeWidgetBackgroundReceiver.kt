// Stand-in for the home_widget plugin's background receiver. The plugin hands the uri to the app's
// background callback in the Flutter engine, which is not part of this project, so this only
// reports the uri it received.
package es.antonborri.home_widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class HomeWidgetBackgroundReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        println("background callback <- ${intent.data}")
    }

    companion object {
        const val ACTION_BACKGROUND = "es.antonborri.home_widget.action.BACKGROUND"
    }
}
