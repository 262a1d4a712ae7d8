package com.norneno.data.dto.settings

val PreOrderSettings?.isAlways: Boolean
    get() = isAlways(this)

fun PreOrderSettings?.isEnable(): Boolean = isEnable(this)

fun PreOrderSettings?.getMinTime(): Int = this?.minTime ?: 0
