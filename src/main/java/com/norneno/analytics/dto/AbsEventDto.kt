/*
 * Abstract event implementing IEventDto's action and label; the label is optional.
 */
package com.norneno.analytics.dto

abstract class AbsEventDto(override val action: String, override val label: String = "") : IEventDto
