/*
 * Sends the GetLocationCommand request but supplies a null cache key.
 */
package com.norneno.domain.command

import android.content.Context

class GetForcedLocationsCommand(context: Context) : GetLocationCommand(context) {

    override val cacheKey: String?
        get() = null
}
