/*
 * Fixed-capacity char deque over a power-of-two array: head indexes the first char and every index
 * wraps by masking with capacity - 1. Adding at either end of a full buffer overwrites the char at
 * the other end instead of growing. endsWith tests the last chars, and toString copies the
 * contents from head in order.
 */
package net.mivorio.dev24266.app227188;

import java.util.NoSuchElementException;

public final class CharRingBuffer {

    final char[] elements;
    int head;
    int size;
    int mask;

    /**
     * Capacity is maxSize rounded up to a power of two, minimum 4: maxSize 5 becomes 4, the shifts
     * fill it to 7 and the increment gives 8; anything below 4 gives 4.
     */
    public CharRingBuffer(int maxSize) {
        int initialCapacity = maxSize;
        if (maxSize >= 4) {
            // round up to the next power of two
            initialCapacity = maxSize - 1;
            initialCapacity |= initialCapacity >>> 1;
            initialCapacity |= initialCapacity >>> 2;
            initialCapacity |= initialCapacity >>> 4;
            initialCapacity |= initialCapacity >>> 8;
            initialCapacity |= initialCapacity >>> 16;
            initialCapacity++;
        } else {
            initialCapacity = 4;
        }
        this.elements = new char[initialCapacity];
        this.mask = this.elements.length - 1;
    }

    public final int remaining() {
        return this.elements.length - this.size;
    }

    public final void addFirst(char e) {
        // When full, the new head slot is the old last slot, so the last char is overwritten and
        // size stays at capacity.
        this.head = (this.head - 1) & this.mask;
        this.elements[this.head] = e;
        if (this.size != this.elements.length) {
            this.size++;
        }
    }

    public final boolean endsWith(CharSequence endsWithString) {
        if (this.size >= endsWithString.length()) {
            int count = endsWithString.length();
            // Capacity 4, head 3, size 3 and a two-char suffix give index 4, which the mask turns
            // into slots 0 and 1.
            int index = this.head + (this.size - endsWithString.length());
            for (int i = 0; i < count; i++) {
                if (this.elements[mask & (index + i)] != endsWithString.charAt(i)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public final boolean endsWith(char[] endsWithString) {
        if (this.size >= endsWithString.length) {
            int count = endsWithString.length;
            int index = this.head + (this.size - endsWithString.length);
            for (int i = 0; i < count; i++) {
                if (this.elements[mask & (index + i)] != endsWithString[i]) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    public final char removeFirst() {
        if (this.size == 0) {
            throw new NoSuchElementException();
        }
        char que = elements[this.head];
        this.head = (this.head + 1) & this.mask;
        this.size--;
        return que;
    }

    public final boolean addLast(char e) {
        // When full this writes over the head slot, so head advances and the oldest char is
        // dropped.
        this.elements[(this.head + this.size) & this.mask] = e;
        if (this.size == this.elements.length) {
            this.head = (this.head + 1) & this.mask;
        } else {
            this.size++;
        }
        return true;
    }

    public final char peekFirst() {
        if (this.size == 0) {
            // Empty gives char 0, the same value as a stored zero char.
            return 0;
        }
        return this.elements[this.head];
    }

    public final char peekLast() {
        if (this.size == 0) {
            return 0;
        }
        return this.elements[(this.head + this.size - 1) & this.mask];
    }

    @Override
    public final String toString() {
        char[] stringBuffer = new char[this.size];
        if (this.size > 0) {
            int tail = (this.head + this.size) & mask;
            // Otherwise head 0 means a full buffer starting at slot 0, copied once; any other head
            // means the contents wrap and are copied in two pieces.
            if (this.head < tail) {
                System.arraycopy(this.elements, this.head, stringBuffer, 0, this.size);
            } else {
                if (this.head != 0) {
                    if (this.head >= tail) {
                        int length = this.elements.length - this.head;
                        System.arraycopy(this.elements, this.head, stringBuffer, 0, length);
                        System.arraycopy(this.elements, 0, stringBuffer, length, tail);
                    }
                } else {
                    System.arraycopy(this.elements, 0, stringBuffer, 0, this.size);
                }
            }
        }
        return new String(stringBuffer);
    }
}
