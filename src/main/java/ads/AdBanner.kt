package ads

import android.content.Context
import android.view.View
import com.applovin.mediation.ads.MaxAdView

/**
 * The banner under the history list, an AppLovin MAX ad view.
 */
class AdBanner {
    private var adView: MaxAdView? = null

    fun createView(context: Context): View {
        val view = MaxAdView(AD_UNIT_ID, context)
        adView = view
        return view
    }

    fun destroy() {
        adView?.destroy()
        adView = null
    }

    companion object {
        private const val AD_UNIT_ID = "YOUR_AD_UNIT_ID"
    }
}
