// Stand-in for the Google Mobile Ads SDK's AdRequest (play-services-ads is not on Maven Central).
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
