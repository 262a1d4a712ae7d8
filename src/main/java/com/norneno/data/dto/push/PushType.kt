package com.norneno.data.dto.push

/**
 * The ordinal is the notification id, so one notification of each type is shown at a time.
 */
enum class PushType {
    ORDER,
    PLAIN,
    SALE
}
