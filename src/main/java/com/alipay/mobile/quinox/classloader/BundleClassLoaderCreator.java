/*
 * Creates a class loader for a bundle that contains code, keeping concurrent and re-entrant
 * requests apart. Each thread records in threadCaches the bundle names it is creating. A name
 * already in the caller's own set is refused, to stop recursion. A name in another thread's set
 * makes the caller only wait. Any other name is registered by the caller, who then creates it.
 * Creation runs as one BundleCreateTask per name, kept in creatingTasks and handed to the
 * executor's executeSerially. Callers wait on that task's monitor and then read the loader from
 * bundleClassLoaders, the map this class shares with the host.
 */
package com.alipay.mobile.quinox.classloader;

import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;
import com.alipay.mobile.quinox.bundle.Bundle2;
import com.alipay.mobile.quinox.bundle.BundleManager;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

final class BundleClassLoaderCreator {
	
	static boolean isEnabled = true;

	final BundleManager bundleManager;
	
	final HostClassLoader hostClassLoader;

	/**
	 * Bundle name to the BundleCreateTask creating it; putIfAbsent keeps at most one task per
	 * name.
	 */
	final ConcurrentHashMap creatingTasks = new ConcurrentHashMap();
	
	/**
	 * The same map object as the host's bundleClassLoaders, so a loader stored by either side is
	 * seen by both.
	 */
	final HashMap bundleClassLoaders;
	
	/**
	 * Thread id to the set of bundle names that thread is creating; every write to it happens
	 * while synchronized on this map.
	 */
	final HashMap threadCaches = new HashMap();

	BundleClassLoaderCreator(BundleManager bundleManager, HostClassLoader hostClassLoader) {
		this.bundleManager = bundleManager;
		this.hostClassLoader = hostClassLoader;
		this.bundleClassLoaders = hostClassLoader.bundleClassLoaders;
	}
	
	/**
	 * Returns the existing loader, or null for a bundle without code or a refused recursive
	 * request; otherwise it creates the loader or waits for another thread's creation.
	 */
	final BundleClassLoader createBundleClassLoader(final Bundle2 bundle) {

		BundleClassLoader bundleClassLoader = null;
		if (bundle.containCode()) {//only the bundle which has code
			final String bundleName = bundle.getName();
			bundleClassLoader = (BundleClassLoader)bundleClassLoaders.get(bundleName);
			if (bundleClassLoader == null) {

				HashSet allCache = new HashSet();
				Long currentThreadId = Thread.currentThread().getId();
                HashSet cache;
                synchronized (threadCaches) {
                    // The snapshot of every thread's names is taken under the same lock as this
                    // thread's set is fetched, so the two views agree.
                    collectCreatingBundles(allCache);
                    cache = (HashSet)threadCaches.get(currentThreadId);
                    if (cache == null) {
                        cache = new HashSet();
                        threadCaches.put(currentThreadId, cache);
                    }
                }
				//avoid recursion
				if (cache.contains(bundleName)/*recursion*/) {
					// This thread is already inside its own creation of this bundle, so it logs
					// the set with a stack trace and returns null instead of starting again.
					TraceLogger.w("BundleClassLoader", "BundleClassLoader("+bundleName+") is loading in current thread, avoid recursion: "+StringUtil.collection2String(cache)+"\r\n", new RuntimeException());
				} else if (allCache.contains(bundleName)) {
					// Another thread registered the name, so this call only waits for that
					// creation (justWait true).
					bundleClassLoader = doCreateBundleClassLoader2(bundle, bundleName, true);
				} else {
					synchronized (threadCaches) {
						// The name is recorded before creating so that a nested request on this
						// thread is caught above; it is taken out again once creation returns.
						cache.add(bundleName);
						threadCaches.put(currentThreadId, cache);
					}
					bundleClassLoader = doCreateBundleClassLoader2(bundle, bundleName, false);
					synchronized (threadCaches) {
						cache.remove(bundleName);
					}
				}
			} else {
				TraceLogger.v("BundleClassLoader", "BundleClassLoader("+bundleName+") is already exist, no need to create again.");
			}
		}
		return bundleClassLoader;
	}

    /**
     * Caller must hold threadCaches. Entries whose set is null or empty are dropped so finished
     * threads do not pile up. Any exception is logged and stops the scan, which can leave allCache
     * partial.
     */
    private void collectCreatingBundles(HashSet allCache) {
        for (Iterator iterator = threadCaches.keySet().iterator(); iterator.hasNext();) {
            try {
                Long threadId = (Long)iterator.next();
                HashSet _cache = (HashSet)threadCaches.get(threadId);
                if (_cache == null || _cache.isEmpty()) {
                    iterator.remove();
                    continue;
                }
                allCache.addAll(_cache);
            } catch (Throwable e) {
                TraceLogger.e("BundleClassLoader", e);
                break;
            }
        }
    }

    /**
     * With justWait and no task left, the other thread's creation has already finished, so the map
     * is read first. Otherwise a task is found, or installed and queued by whichever thread wins
     * putIfAbsent, and the caller waits on it.
     */
    private BundleClassLoader doCreateBundleClassLoader2(final Bundle2 bundle, final String bundleName, boolean justWait) {
		TraceLogger.i("BundleClassLoader", "doCreateBundleClassLoader("+bundleName+") start : justWait=" + justWait);
		BundleClassLoader bundleClassLoader = null;
		BundleCreateTask runnable = (BundleCreateTask)creatingTasks.get(bundleName);
		if (justWait && runnable == null) {//another thread may have created it already
			bundleClassLoader = (BundleClassLoader)bundleClassLoaders.get(bundleName);
		}
		if (bundleClassLoader == null) {
			if (runnable == null) {
				BundleCreateTask created = new BundleCreateTask(this, bundle);
				// A non-null result is a task another thread installed meanwhile; ours is dropped
				// and that one is waited on instead.
				runnable = (BundleCreateTask)creatingTasks.putIfAbsent(bundleName, created);
				if (runnable == null) {
					runnable = created;
					AsyncTaskExecutor.getInstance().executeSerially("Cls_Ldr_Fty", runnable, bundleName);
				}
			} else {
				TraceLogger.v("BundleClassLoader", "BundleClassLoader("+bundleName+") is already in the creating queue, just wait.");
			}
			
			synchronized (runnable) {//wait for this bundle has been created
				TraceLogger.i("BundleClassLoader", "doCreateBundleClassLoader.synchronized("+bundleName+")");
				// Checked under the task's monitor; if the entry is already gone, creation has
				// ended and no wait is made.
				if (creatingTasks.containsKey(bundleName)) {
					try {
						runnable.wait();
						TraceLogger.i("BundleClassLoader", "doCreateBundleClassLoader.wait("+bundleName+") finish.");
					} catch (InterruptedException igored) {
						// An interrupt is logged and the map is still read, which can give null.
						TraceLogger.e("BundleClassLoader", igored);
					}
				} else {
					TraceLogger.v("BundleClassLoader", "BundleClassLoader("+bundleName+") isn't in the creating queue any more. so fast ...");
				}
			}
			//create complete
			bundleClassLoader = (BundleClassLoader)bundleClassLoaders.get(bundleName);
		}
		TraceLogger.i("BundleClassLoader", "doCreateBundleClassLoader("+bundleName+") end : bundleClassLoader=" + bundleClassLoader);
		return bundleClassLoader;
	}
	
}
