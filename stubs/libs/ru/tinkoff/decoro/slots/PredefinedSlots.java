// Stand-in for the Decoro mask library (ru.tinkoff.decoro): factories of mask slots.
package ru.tinkoff.decoro.slots;

public final class PredefinedSlots {

    private PredefinedSlots() {
    }

    public static Slot digit() {
        return new Slot(null);
    }

    public static Slot hardcodedSlot(char value) {
        return new Slot(value);
    }
}
