package com.alipay.mobile.nebulaappproxy.tracedebug.collector;

/**
 * Stand-in for the trace debugger's memory: the heap the app uses, in KB.
 */
public class MemoryCollector {
    private static final MemoryCollector instance = new MemoryCollector();

    public static MemoryCollector getInstance() {
        return instance;
    }

    public String getMemory() {
        Runtime runtime = Runtime.getRuntime();
        return String.valueOf((runtime.totalMemory() - runtime.freeMemory()) / 1024);
    }
}
