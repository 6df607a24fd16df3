package com.galnovex;

/**
 * Returning false makes patch report LOAD_SO_FAILED, with no System.loadLibrary fallback.
 */
public interface LibLoader
{
    /**
     * 加载native库
     *
     * @param libName libName 库名，不带lib前缀
     */
    boolean loadLib(String libName);
}
