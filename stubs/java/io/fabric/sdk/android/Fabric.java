// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric is not served): with() starts the given kits
// once per process; later calls return the same Fabric and start nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric sSingleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sSingleton == null) {
            sSingleton = new Fabric();
            for (Kit kit : kits)
                kit.onStart(context.getApplicationContext());
        }
        return sSingleton;
    }
}
