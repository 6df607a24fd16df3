package com.galnovex;

/**
 * When set, it replaces android.util.Log, and it is called while holding the class lock.
 */
public interface Logger
{
    /**
     * @param level 请参考android.util.Log
     */
    void log(int level, String tag, String msg);
}
