package com.norneno.analytics.dto

/**
 * One analytics event: the category groups events of one screen or feature.
 */
interface IEventDto {
    val category: String
    val action: String
    val label: String
}
