@file:JvmName("StatusOrderMapperKt")

package com.norneno.domain.managers

/**
 * Status strings matched by StatusOrderMapper.normalizeName; STATUS_NOT has no branch there and
 * takes its default text.
 */
private const val STATUS_NOT = "not_processed"
private const val STATUS_CANCELED = "canceled"
private const val STATUS_IN_ASSEMBLY = "assembly"
private const val STATUS_IN_KITCHEN = "in_kitchen"
private const val STATUS_IN_COOKED = "cooked"
private const val STATUS_IN_TRANSIT = "in_transit"
private const val STATUS_IN_DONE = "done"
private const val STATUS_IN_READY_TO_TRANSIT = "ready_to_transit"
private const val STATUS_CONFIRMED = "confirmed"
private const val STATUS_IN_WAIT_REMADE = "wait_remade"
private const val STATUS_WAIT_TO_KITCHEN = "wait_to_kitchen"
