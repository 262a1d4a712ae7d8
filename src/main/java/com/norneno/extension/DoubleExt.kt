/*
 * Tests for no fractional part: 3.0 is true, 3.5 is false, NaN false.
 */
package com.norneno.extension

import kotlin.math.floor

val Double.isInteger: Boolean
    get() = floor(this) == this
