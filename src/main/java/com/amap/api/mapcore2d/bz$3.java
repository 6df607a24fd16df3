/*
 * Gets the cf instances for types 0, 1 and 2 and calls c(context) on each. It then runs dz.a and
 * dx.a, and calls each cf.b listener from cf.a() with the context. A finally block calls d() on
 * every instance that was obtained.
 */
package com.amap.api.mapcore2d;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

final class bz$3 implements Runnable {

    final Context context;

    bz$3(Context context) {
        this.context = context;

    }

    @Override
    public void run() {
        // These are declared before the try so the finally block can tell which instances were
        // obtained.
        Object firstLogger = null;
        Object secondLogger = null;
        Object thirdLogger = null;

        try {
            firstLogger = bz.a(this.context, 0);
            secondLogger = bz.a(this.context, 1);
            thirdLogger = bz.a(this.context, 2);
            ((cf)firstLogger).c(this.context);
            ((cf)secondLogger).c(this.context);
            ((cf)thirdLogger).c(this.context);
            dz.a(this.context);
            dx.a(this.context);
            List listeners = cf.a();
            if(listeners.size() > 0) {
                Iterator iterator = listeners.iterator();

                while(iterator.hasNext()) {
                    cf.b listener = (cf.b)iterator.next();

                    // Each listener has its own try block, so an exception from one still lets
                    // later ones run.
                    try {
                        listener.a(this.context);
                    } catch (Throwable e) {
                        // a failing listener must not stop the others
                    }
                }
            }
        } catch (RejectedExecutionException e) {
            // the task was rejected; nothing more to do
        } catch (Throwable e) {
            by.a(e, "Log", "processLog");
        } finally {
            // A null here means bz.a threw or returned null, so d() is skipped for that instance.
            if(firstLogger != null) {
                ((cf)firstLogger).d();
            }

            if(secondLogger != null) {
                ((cf)secondLogger).d();
            }

            if(thirdLogger != null) {
                ((cf)thirdLogger).d();
            }

        }

    }
}
