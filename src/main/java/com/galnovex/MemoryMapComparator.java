package com.galnovex;

import java.util.Comparator;

final class MemoryMapComparator implements Comparator<MemoryMap> {
    public final int compare(MemoryMap lhs, MemoryMap rhs) {
        return compareStart(lhs, rhs);
    }

    /**
     * Sorts ascending by start address; equal starts compare as 0.
     */
    private static int compareStart(MemoryMap lhs, MemoryMap rhs) {
        // compare without subtracting, the difference of two addresses can overflow an int
        if (lhs.getStart() < rhs.getStart()) {
            return -1;
        }
        return lhs.getStart() == rhs.getStart() ? 0 : 1;
    }
}
