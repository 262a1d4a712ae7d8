/*
 * Builds decoro masks from a pattern in which each '_' becomes a digit slot and every other
 * character is fixed text. The same mask feeds either a live input watcher or a one-off format of
 * a stored number.
 */
package com.norneno.presentation.utils

import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.slots.PredefinedSlots
import ru.tinkoff.decoro.slots.Slot
import ru.tinkoff.decoro.watchers.MaskFormatWatcher

/**
 * Утилиты форматирования номера телефона
 */
object PhoneNumberUtils {

    fun createWatcher(mask: String): MaskFormatWatcher? {
        // An empty pattern gives no watcher, so callers must handle null.
        if (mask.isEmpty()) return null
        return MaskFormatWatcher(createMask(mask))
    }

    fun formatNumberPhone(rawNumber: String?, maskString: String): String? {
        // Null or numbers shorter than 8 characters are returned unchanged, without masking.
        if (rawNumber != null && rawNumber.length >= 8) {
            val mask = createMask(maskString)
            mask.insertFront(rawNumber)
            return mask.toString()
        }
        return rawNumber
    }

    private fun createMask(mask: String): MaskImpl {
        // For example, "__-__" yields five slots: digit, digit, fixed '-', digit, digit.
        val slots: Array<Slot> = List(mask.length) { i ->
            when (mask[i]) {
                '_' -> PredefinedSlots.digit()
                else -> PredefinedSlots.hardcodedSlot(mask[i])
            }
        }.toTypedArray()
        return MaskImpl.createTerminated(slots)
    }
}
