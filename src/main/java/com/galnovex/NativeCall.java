/*
 * Declares the native routine doPatch calls once the library is loaded.
 */
package com.galnovex;

class NativeCall
{
    public static native int native_patch(long heapStart, long heapEnd, long linearAllocStart, int size);
}
