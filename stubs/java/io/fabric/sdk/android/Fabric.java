// Stand-in for Fabric's SDK entry point (not served by any registry): it takes the kits the app
// hands it and starts nothing, so that the app's crash and event calls run. Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
