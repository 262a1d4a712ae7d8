/*
 * Holds time helpers; dateFormat prints the time as 24-hour hours and minutes.
 */
package com.norneno.domain.utility

import java.text.SimpleDateFormat
import java.util.Locale

private const val TIME_RANK: Int = 60
val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
