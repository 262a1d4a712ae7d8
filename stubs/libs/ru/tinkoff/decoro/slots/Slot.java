// Stand-in for the Decoro mask library (ru.tinkoff.decoro): one position of a mask, a fixed character or a digit place.
package ru.tinkoff.decoro.slots;

public final class Slot {

    private final Character hardcodedValue;

    Slot(Character hardcodedValue) {
        this.hardcodedValue = hardcodedValue;
    }

    public boolean isHardcoded() {
        return hardcodedValue != null;
    }

    /** The fixed character, or null for a place the user fills. */
    public Character getHardcodedValue() {
        return hardcodedValue;
    }

    /** A fixed slot takes only its own character, a digit place any digit 0-9. */
    public boolean accepts(char c) {
        return isHardcoded() ? hardcodedValue == c : c >= '0' && c <= '9';
    }
}
