// Stand-in for the Google Mobile Ads SDK (play-services-ads), which Maven Central does not serve.
// A plain stand-in: it talks to no ad service and its initialisation completes at once.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete()
    }
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}
