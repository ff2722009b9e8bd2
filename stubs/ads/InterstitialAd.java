// Stand-in for the ad network's full-screen (interstitial) ad: reaches no network, shows nothing,
// and only counts the ads shown.
package ads;

import android.content.Context;

public class InterstitialAd {
    public static int shown;

    public InterstitialAd(Context context) {
    }

    public void show() {
        shown++;
    }
}
