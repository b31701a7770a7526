package com.zalvanex

import android.app.Activity

/**
 * The app's screen, which a tap on a widget's root opens.
 */
class MainActivity : Activity()
