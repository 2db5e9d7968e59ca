// Stand-in for the app's ad service, which is not rebuilt: it keeps the calls the screens make
// and shows no ad.
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {

    private AdHelper() {
    }

    /** Would load an ad into the layout; the stand-in leaves the layout empty. */
    public static void loadAd(Activity activity, LinearLayout layout) {
    }

    /** Would resume the ads after the screen comes back. */
    public static void resume() {
    }
}
