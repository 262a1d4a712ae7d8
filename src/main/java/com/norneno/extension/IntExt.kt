/*
 * Keeps only the low 24 bits, dropping alpha: 0xFF112233 formats as #112233.
 */
package com.norneno.extension

fun Int.toColorHex(): String = "#%06X".format(0xFFFFFF and this)
