/*
 * Maps the integer codes of a native patch attempt to named outcomes, each with a fixed message;
 * fromCode turns a returned code back into a constant.
 */
package com.galnovex;

/**
 * The outcome of a patch attempt: its code and message. The native patch returns the code.
 */
public enum PatchResult {
    SUCCESS(0, "patched"),
    PRECHECK_SUCCESS(1, "pre-check passed"),
    SUCCESS_VERSION_NO_NEED(2, "this system version needs no patch"),
    SWITCH_OFF(3, "patch switched off"),
    LAST_FAILED(4, "the last patch failed"),
    LOAD_SO_FAILED(5, "native library not loaded"),
    FAIL_READING_SELF_MMAP(6, "can't read the process memory map"),
    FAIL_FIND_HEAP(7, "heap not found"),
    FAIL_FIND_LINEAR_ALLOC(8, "linear alloc not found"),
    /**
     * Also the constant that fromCode(-1) matches directly.
     */
    UNKNOWN(-1, "unknown");

    public final int code;
    public final String message;

    PatchResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Scans values() in declaration order and returns the first match; codes are distinct, so
     * fromCode(7) gives FAIL_FIND_HEAP, while a code with no constant, such as 42, falls back to
     * UNKNOWN.
     */
    public static PatchResult fromCode(int code) {
        for (PatchResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return UNKNOWN;
    }
}
