// Stand-in for the Fabric library (io.fabric.sdk.android): holds the app identifier and starts the kits once.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";

    private static volatile Fabric singleton;

    private final Context context;
    private final List<Kit> kits;
    private final String appIdentifier;

    private Fabric(Context context, List<Kit> kits, String appIdentifier) {
        this.context = context;
        this.kits = Collections.unmodifiableList(kits);
        this.appIdentifier = appIdentifier;
    }

    /** Starts the given instance's kits; only the first call counts, later ones return the first instance. */
    public static synchronized Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
            for (Kit kit : fabric.kits) {
                kit.bind(fabric.context);
                Log.i(TAG, "started " + kit.getIdentifier() + " for " + fabric.appIdentifier);
            }
        }
        return singleton;
    }

    /** The started instance, or null before Fabric.with. */
    public static Fabric getInstance() {
        return singleton;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public List<Kit> getKits() {
        return kits;
    }

    public static class Builder {
        private final Context context;
        private final List<Kit> kits = new ArrayList<>();
        private String appIdentifier;

        public Builder(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public Builder kits(Kit... kits) {
            this.kits.addAll(Arrays.asList(kits));
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        /** Without an app identifier the package name is used. */
        public Fabric build() {
            String id = appIdentifier != null ? appIdentifier : context.getPackageName();
            return new Fabric(context, new ArrayList<>(kits), id);
        }
    }
}
