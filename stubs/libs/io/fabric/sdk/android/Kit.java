// Stand-in for the Fabric library (io.fabric.sdk.android): a kit that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    private Context context;

    void bind(Context context) {
        this.context = context;
    }

    /** The application context once Fabric.with has started this kit, null before. */
    public Context getContext() {
        return context;
    }

    public abstract String getIdentifier();
}
