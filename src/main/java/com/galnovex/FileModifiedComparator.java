/*
 * Orders files for crash-log scanning by comparing the decimal text of their lastModified() values
 * in reverse, so equal-length timestamps put the newest file first.
 */
package com.galnovex;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        return compareLastModified((File)lhs, (File)rhs);
    }

    private static int compareLastModified(File lhs, File rhs) {
        String lhsTime = "" + lhs.lastModified();
        String rhsTime = "" + rhs.lastModified();
        return rhsTime.compareTo(lhsTime);
    }
}
