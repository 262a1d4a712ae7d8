package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

/**
 * Chain-wide settings; kept in the settings table and read by the analytics trackers.
 */
class SettingsResponse : BaseResponse<SettingsResponse.Settings>() {

    val settings: Settings?
        get() = data

    class Settings {
        @SerializedName("analytics")
        var analyticsSettings: AnalyticsSettings? = null
    }

    /**
     * Keys of the chain's own analytics accounts; empty ones fall back to the app's.
     */
    class AnalyticsSettings {
        @SerializedName("flurry_key")
        var flurryKey: String? = null
        @SerializedName("google_key")
        var googleKey: String? = null
        @SerializedName("yandex_key")
        var yandexKey: String? = null
    }
}
