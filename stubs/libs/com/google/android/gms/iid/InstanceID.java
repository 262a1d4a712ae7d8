// Stand-in for Google Instance ID (com.google.android.gms.iid): an id and tokens made for this install, kept in SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS_NAME = "com.google.android.gms.iid";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN_PREFIX = "token|";

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        Context app = context.getApplicationContext();
        prefs = (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** The install's id, made once and kept. */
    private String getId() {
        synchronized (InstanceID.class) {
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }

    /** The same token for the same sender and scope until the tokens are refreshed. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        String key = KEY_TOKEN_PREFIX + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = prefs.getString(key, null);
            if (token == null) {
                // The token is made locally from the install id and a random part and cannot fail,
                // unlike the library, which gets it from Google's servers and can throw
                // IOException.
                token = getId() + ":" + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    void clearTokens() {
        synchronized (InstanceID.class) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : prefs.getAll().keySet()) {
                if (key.startsWith(KEY_TOKEN_PREFIX)) {
                    editor.remove(key);
                }
            }
            editor.commit();
        }
    }
}
