/*
 * Abstract sink for log output: plain info messages and reported throwables.
 */
package com.syrifen.trackerlib;

public abstract class Logger {

    public abstract void info(String msg);

    public abstract void error(Throwable t);
}
