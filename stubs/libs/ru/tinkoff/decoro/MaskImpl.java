// Stand-in for the Decoro mask library (ru.tinkoff.decoro): fills digit slots from text and shows them with the fixed characters.
package ru.tinkoff.decoro;

import ru.tinkoff.decoro.slots.Slot;

public class MaskImpl {

    private final Slot[] slots;
    private final char[] values;
    // Slots before this index are shown: digit places filled, fixed characters passed.
    private int shownLength;

    private MaskImpl(Slot[] slots) {
        this.slots = slots.clone();
        this.values = new char[slots.length];
    }

    /** A mask that holds no more characters than it has slots; the rest of the input is dropped. */
    public static MaskImpl createTerminated(Slot[] slots) {
        return new MaskImpl(slots);
    }

    public void clear() {
        shownLength = 0;
    }

    /**
     * Puts the text before what the mask holds and fills the slots again. Characters that are
     * neither a digit for a digit place nor the fixed character standing at that place are dropped.
     * Returns the length of the shown text up to the end of the inserted part.
     */
    public int insertFront(CharSequence text) {
        String rest = toString();
        clear();
        fill(text);
        int position = shownLength;
        fill(rest);
        return position;
    }

    private void fill(CharSequence text) {
        int slot = shownLength;
        for (int i = 0; i < text.length() && slot < slots.length; i++) {
            char c = text.charAt(i);
            // A run of fixed characters is passed up to the one that equals c, or up to the digit
            // place after it when that place takes c.
            int next = slot;
            while (next < slots.length && slots[next].isHardcoded() && !slots[next].accepts(c)) {
                next++;
            }
            if (next < slots.length && slots[next].accepts(c)) {
                for (int s = slot; s < next; s++) {
                    values[s] = slots[s].getHardcodedValue();
                }
                values[next] = c;
                slot = next + 1;
                shownLength = slot;
            }
        }
    }

    @Override
    public String toString() {
        return new String(values, 0, shownLength);
    }
}
