/*
 * Routes this package's logging to one of two back ends, chosen by a static flag. When enabled,
 * messages go through the Logger library with a console adapter and a disk adapter, both dropping
 * entries tagged SENSITIVE. When disabled, they go to the mPaaS trace logger with tag and message
 * passed separately. Each level method checks the flag at call time, so enable() switches all
 * later calls.
 */
package com.syrifen.cloudcard.api.mpaas;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.syrifen.cloudcard.base.api.Nullable;
import com.syrifen.cloudcard.base.api.logger.AndroidLogAdapter;
import com.syrifen.cloudcard.base.api.logger.DiskLogAdapter;
import com.syrifen.cloudcard.base.api.logger.FormatStrategy;
import com.syrifen.cloudcard.base.api.logger.Logger;
import com.syrifen.cloudcard.base.api.logger.PrettyFormatStrategy;

public class Log {

    /**
     * Starts false, so until enable(true) is called everything goes to the mPaaS trace logger.
     */
    private static boolean enable = false;

    public static final String SENSITIVE = "SENSITIVE";

    public static void enable( boolean enableFlag ) {
        enable = enableFlag;
        if ( enable ) {
            // Pretty format with no thread info and no stack-method lines, tagged TKLC.
            FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                    .showThreadInfo(false)
                    .methodCount(0)
                    .methodOffset(7)
                    .tag("TKLC")
                    .build();
            Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
                @Override
                public boolean isLoggable( int priority, @Nullable String tag ) {
                    // 过滤敏感标签
                    return !SENSITIVE.equals(tag) && super.isLoggable(priority, tag);
                }
            });
            Logger.addLogAdapter(new DiskLogAdapter() {
                @Override
                public boolean isLoggable( int priority, @Nullable String tag ) {
                    // 过滤敏感标签
                    return !SENSITIVE.equals(tag) && super.isLoggable(priority, tag);
                }
            });
        } else {
            // Disabling clears the Logger adapters, and later calls take the mPaaS branch.
            Logger.clearLogAdapters();
        }
    }

    public static void d( String tag, String msg ) {
        if ( enable ) {
            // In Logger mode the tag is folded into the message, e.g. d("H5Api", "x") logs
            // "H5Api|x".
            Logger.d(tag + "|" + msg );
        } else {
            LoggerFactory.getTraceLogger().debug(tag,msg);
        }
    }

    public static void i( String tag, String msg ) {
        if ( enable ){
            Logger.i(tag + "|" + msg );
        } else {
            LoggerFactory.getTraceLogger().info(tag,msg);
        }
    }

    public static void v( String tag, String msg ) {
        if ( enable ) {
            Logger.v( tag + "|" + msg );
        } else {
            LoggerFactory.getTraceLogger().verbose(tag, msg);
        }
    }

    public static void w( String tag, String msg ) {
        if ( enable ) {
            Logger.w(tag + "|" + msg );
        } else {
            LoggerFactory.getTraceLogger().warn(tag, msg);
        }
    }

    public static void e( String tag, String msg ) {
        if ( enable ) {
            Logger.e( tag + "|" + msg );
        } else {
            LoggerFactory.getTraceLogger().error(tag, msg);
        }
    }

    public static void e( String tag, Throwable t ) {
        if ( enable ) {
            // Logger receives the throwable with the tag as its message, while the mPaaS path
            // receives tag and throwable separately.
            Logger.e( t, tag );
        } else {
            LoggerFactory.getTraceLogger().error(tag, t);
        }
    }

    public static void w( String tag, Throwable t ) {
        if ( enable ) {
            // This Logger call takes no throwable, so the stack trace is appended to the text
            // after another "|".
            Logger.w(tag + "|" + android.util.Log.getStackTraceString(t) );
        } else {
            LoggerFactory.getTraceLogger().warn(tag, t);
        }
    }

    public static void w( String tag, String msg, Throwable t ) {
        if ( enable ) {
            Logger.w(tag + "|" + msg + "|" + android.util.Log.getStackTraceString(t) );
        } else {
            LoggerFactory.getTraceLogger().warn(tag, msg, t);
        }
    }

    public static void e( String tag, String msg, Throwable t ) {
        if ( enable ) {
            Logger.e(t, tag + "|" + msg );
        } else {
            LoggerFactory.getTraceLogger().error(tag, msg, t);
        }
    }

}
