package org.icepdf.core.pobjects.fonts.nfont.util;

import java.util.EmptyStackException;

/**
 * A resizing array backed stack that holds integers.
 */

public final class IntStack {
    public int size = 0;
    /**
     * The starting capacity is 25, grown by push when full.
     */
    private int[] values = new int[25];

    public final int getSize() {
        return size;
    }

    /**
     * The value is written first and the array grows once it is full, so the next push always has
     * a free slot.
     */
    public final void push(int value) {
        values[size] = value;
        ++size;

        // check size and grow if needs be..
        if (size == values.length) {
            // Growth is 1.5 times, truncated, so 25 becomes 37 and 37 becomes 55.
            int[] temp = new int[(int) (size * 1.5)];
            System.arraycopy(values, 0, temp, 0, values.length);
            values = temp;
        }
    }

    public final int pop() {
        // Throws EmptyStackException when popping an empty stack. The popped slot is not cleared;
        // a later push overwrites it.
        if (size <= 0) {
            throw new EmptyStackException();
        }
        // return last value
        return values[--size];
    }

    /**
     * Only the count is reset; old values stay in the array until overwritten.
     */
    public final void clear() {
        size = 0;
    }

    /**
     * Returns true if the stack size indicator is less than one, otherwise false.
     *
     * @return true if the stack size indicator is less than one, otherwise false.
     */
    private boolean isEmpty() {
        return size <= 0;
    }

    /**
     * Returns the value without removing it from the stack.
     * The elements that can be looked up are [1-n].
     *
     * @param depth [1-n] number of elements.
     * @return the int value indexed from the top of the stack.
     */
    public final int peek(int depth) {
        // Depth 1 is the top, values[size - 1]. Only the array bounds are checked, not depth
        // against size.
        return values[size - depth];
    }

    /**
     * Removes and returns the value at the given depth from the top of the stack.
     *
     * @param depth [1-n] position counted from the top of the stack.
     * @return the element removed from the stack.
     */
    public final int removeAt(int depth) {
        // Calculate the actual index for the element
        int index = size - depth;

        // Create an empty array
        int[] destinationArr = new int[values.length];

        // Cache the value that is going to be removed
        int result = values[index];

        // Copy all the elements before the
        // ignored index by copying into destinationArr
        // starting at 0 of sourceArr into destinationArr
        System.arraycopy(values, 0, destinationArr, 0, index);

        // Copy all elements after the ignored index
        // Copies into destinationArr from index
        // (ignoredIndex + 1) copies values.length
        // - index - 1 elements
        System.arraycopy(values, index + 1, destinationArr, index, values.length - index - 1);

        // Update size to reflect lost element
        --size;

        // Update values
        values = destinationArr;

        // Return cached element
        return result;
    }

    /**
     * Clears the element at an arbitrary position from the stack.
     *
     * @param depth number values
     */
    private void discard(int depth) {
        // Removes and drops the element at the given depth from the top, shifting the elements
        // above it down.
        removeAt(depth);
    }

    /**
     * Returns size elements of the stack as a string.
     * The elements that can be looked up are [1-n].
     *
     * @param size [1-n] number of elements.
     * @return size elements of the stack as a string.
     */
    private String describeEntries(int size) {
        int absSize = Math.abs(size);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < absSize; i++) {
            sb.append(" ");
            // A positive size lists slots above the top upward. A negative size lists live entries
            // downward, e.g. size 3 and argument -2 gives "2->v 1->v".
            if (size > 0) {
                sb.append(Integer.toString(this.size + i))
                        .append("->")
                        .append(Integer.toString(values[this.size + i]));
            } else {
                sb.append(Integer.toString(this.size - (i + 1)))
                        .append("->")
                        .append(Integer.toString(values[this.size - (i + 1)]));
            }
        }
        return sb.toString();
    }

    /**
     * Returns top of the stack as a string.
     *
     * @return top of the stack as a string.
     */
    private String describeTop() {
        // An empty stack still prints slot 0, which may hold a stale value.
        if (size > 0) {
            return new StringBuilder(" - stackPtr:")
                    .append(size - 1)
                    .append(" -> [")
                    .append(values[size - 1])
                    .append("]")
                    .toString();
        } else {
            return new StringBuilder(" - stackPtr: 0 -> [")
                    .append(values[0])
                    .append("]")
                    .toString();
        }
    }
}
