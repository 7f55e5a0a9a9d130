// Stand-in for the Google Mobile Ads SDK's banner view (play-services-ads is not on Maven Central).
// A plain view that keeps the banner's place in the layout; no ad is fetched or shown.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}
