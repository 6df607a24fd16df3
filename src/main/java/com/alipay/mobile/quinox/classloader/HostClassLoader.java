/*
 * Resolves classes for the host app, first by normal parent delegation and then, when that misses,
 * through per-bundle class loaders. Bundle loaders are kept by name in bundleClassLoaders and
 * built by a BundleClassLoaderCreator that shares this map. BundleLookup objects, one per bundle
 * name, list the bundles able to supply a class. A per-class ThreadLock in classLocks stops a
 * thread from re-entering the bundle search for a class it is already searching. It also starts
 * background work: bundle verification in the main process and eager loader creation. A low-CPU
 * pass asks DexOptServiceInToolsProcess to optimize preinstalled bundles.
 */
package com.alipay.mobile.quinox.classloader;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.quinox.LauncherApplication;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;
import com.alipay.mobile.quinox.bundle.Bundle2;
import com.alipay.mobile.quinox.bundle.BundleManager;
import com.alipay.mobile.quinox.startup.StartupSafeguard;
import com.alipay.mobile.quinox.utils.DexFileUtil;
import com.alipay.mobile.quinox.utils.LogUtil;
import com.alipay.mobile.quinox.utils.ProcessCpuTracker;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class loader that looks up classes in the host and in the bundle class loaders.
 *
 */
public class HostClassLoader extends ClassLoader {

	/**
	 * Loader for code inside the host; handed out for bundles that live in the host and as a
	 * fallback.
	 */
	private final PathClassLoader pathClassLoader;
	final BundleManager bundleManager;

	final HashMap bundleClassLoaders;//key=bundleName, value=BundleClassLoader
	private final BundleClassLoaderCreator bundleClassLoaderCreator;
	public final HashMap bundleLookups = new HashMap();//key=bundleName, value=BundleLookup

	private final LauncherApplication launcherApplication;

	private final ConcurrentHashMap classLocks = new ConcurrentHashMap();//key=className, value=lock

	/**
	 * Built once in the constructor and thrown by loadClass for every miss.
	 */
	private ClassNotFoundException classNotFoundException;
    /**
     * When true, com.alipay class names skip parent delegation and go straight to the bundle
     * search.
     */
    private boolean needOptClassLoader = false;
	
	public HostClassLoader(ClassLoader parent, Context context, BundleManager bundleManager, PathClassLoader pathClassLoader) {
		super(parent);

		this.launcherApplication = (LauncherApplication)context;
		this.bundleManager = bundleManager;
		this.pathClassLoader = pathClassLoader;

		//create BundleClassLoader
		this.bundleClassLoaders = new HashMap();
		this.bundleClassLoaderCreator = new BundleClassLoaderCreator(bundleManager, this);

		this.classNotFoundException = new ClassNotFoundException("HostClassLoader");

		// Cleared at construction; loadClass sets it once one of its startup classes is seen.
		com.alipay.mobile.quinox.startup.StartupSafeguard.mShouldOptimizeBootFinishSpeed = false;
		
		//the loader's own helper classes are locked by the constructing thread
		ThreadLock lock = ThreadLock.obtain(Thread.currentThread().getId());
		// If the constructing thread reaches the bundle search for one of these helper classes, it
		// finds its own lock and skips that search.
		classLocks.put(ThreadLock.class.getName(), lock);
		classLocks.put(new BundleLookup(null, null).getClass().getName(), lock);
		classLocks.put(new BundleClassLoader().getClass().getName(), lock);

        needOptClassLoader = StartupSafeguard.getInstance().needOptHostClassLoader();
        Log.i("mytest", "mNeedOptClassLoader: "+ needOptClassLoader);
        TraceLogger.v(HostClassLoader.class.getSimpleName(), "mNeedOptClassLoader: "+ needOptClassLoader);
    }

	/**
	 * The first lookup holds the lock only for the read. The second, under the lock, ensures one BundleLookup per
	 * bundle name. dependBundles is used only when that name's lookup is first created.
	 */
	private BundleLookup getBundleLookup(final String bundleName, final Set dependBundles) {
		BundleLookup bundleLookup;
		synchronized (bundleLookups) {
			bundleLookup = (BundleLookup)bundleLookups.get(bundleName);
		}
		if (bundleLookup == null) {
			synchronized (bundleLookups) {
				bundleLookup = (BundleLookup)bundleLookups.get(bundleName);
				if (bundleLookup == null) {
					bundleLookup = new BundleLookup(bundleManager, dependBundles);
					bundleLookups.put(bundleName, bundleLookup);
				}
			}
		}
		return bundleLookup;
	}

	/**
	 * Native library path: the bundle manager's lib path, then the app data directory's lib
	 * folder, joined by ':'. Example: bundle path P and data dir D give "P:D/lib".
	 */
	public final String getLibPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(bundleManager.getBundleLibPath());
		sb.append(':').append(launcherApplication.getApplicationInfo().dataDir).append(File.separator).append("lib");
		return sb.toString();
	}

	/**
	 * Order: startup bookkeeping, the blocked-class check, parent delegation, then the bundle
	 * search; a miss at the end throws the shared exception.
	 */
	@Override
	protected Class loadClass(final String className, boolean resolve) throws ClassNotFoundException {
		// Only before launcher activation and boot finish, and only until the first hit, the first
		// of the two named classes to load is recorded and the flag set, which turns this check
		// off.
		if (!StartupSafeguard.mLauncherActivated && !launcherApplication.bootFinish() && !StartupSafeguard.mShouldOptimizeBootFinishSpeed) {
			//remember the first class loaded during startup
			if ("com.alipay.android.app.MspService".equals(className) || "com.alipay.android.app.TransProcessPayActivity".equals(className)) {
				launcherApplication.setFirstClass(className);
				StartupSafeguard.mShouldOptimizeBootFinishSpeed = true;
			}
		}
		// Blocked names fail before any lookup, parent or bundle.
		if (com.alipay.mobile.quinox.compat.ClassFilter.isBlocked(className)) {
			throw new ClassNotFoundException("HostClassLoader failed to load class: " + className);
		}
		Class loadedClass = null;
        // Example: with needOptClassLoader true, "com.alipay.a.B" skips super.loadClass while
        // "android.os.Bundle" still uses it; a parent miss is swallowed so the bundle search can
        // run.
        if (!needOptClassLoader || !className.startsWith("com.alipay")) {
			try {
		        loadedClass = super.loadClass(className, resolve);
			} catch (ClassNotFoundException e) {
            } 
		}
		//find in bundles
		if (loadedClass == null && isInBundle(className, "android-phone-mobilesdk-quinox", bundleManager.getHostDependNames())) {
			try {
				long currentThreadId = Thread.currentThread().getId();
				// No lock means this thread takes one. A lock owned by this thread means this
				// class is already being searched further up its stack, so lock becomes null and
				// the search is skipped, ending in a miss. Another thread's lock is synchronized
				// on before searching.
				ThreadLock lock = (ThreadLock)classLocks.get(className);
				if (lock == null) {
					//find to lock this thread
					lock = ThreadLock.obtain(currentThreadId);
					classLocks.put(className, lock);
				} else if (currentThreadId == lock.getThreadId()) {
					//already lock by myself(current thread)
					lock = null;
				}
				if (lock != null) {
					try {
						synchronized (lock) {
							loadedClass = findClassInBundles(className, "android-phone-mobilesdk-quinox", bundleManager.getHostDependNames());
						}
					} finally {
						// The entry is removed whether or not the class was found, so a later load
						// starts without it.
						classLocks.remove(className);//remove
					}
				}
			} catch (Throwable throwable) {
				//ignore
			}
		}
		if (loadedClass == null) {
			throw classNotFoundException;
		}
		return loadedClass;
	}
	
	
	/**
	 * True when the bundle manager maps the class to a bundle, or when the lookup for bundleName
	 * lists any bundle for it; a null or empty list gives false. dependBundles matters only if
	 * that lookup is new.
	 */
	private boolean isInBundle(String className, String bundleName, Set dependBundles) {
		Bundle2 bundle = bundleManager.findBundleByClassName(className);
		if (bundle != null) {
			//found in its own bundle
			return true;
		}
		List findBundles = getBundleLookup(bundleName, dependBundles).findBundles(className);
		return !(findBundles == null || findBundles.isEmpty());
	}

	/**
	 * Search order: first the class's own bundle, whose loader is created if needed, unless it
	 * lives in the host. Then the bundles the lookup lists: those with existing loaders first,
	 * then creating loaders for the rest in list order. Host bundles are skipped throughout, and
	 * the first class found ends the search; null if none.
	 */
	public final Class findClassInBundles(String className, String bundleName, Set dependBundles) {
		Class findClass = null;
		//find in myself bundle
		Bundle2 bundle = bundleManager.findBundleByClassName(className);
		if (bundle != null && !bundleManager.isInHost(bundle.getName())) {
			//find the class in myself bundle first
			BundleClassLoader bundleClassLoader = getBundleClassLoader(bundle.getName(), true);
			if (bundleClassLoader != null) {
				try {
					findClass = bundleClassLoader.loadBundleClass(className);
				} catch (ClassNotFoundException ignored) {
				}
			}
		}
		if (findClass == null) {
			//find the class in other more bundles
			List findBundles = getBundleLookup(bundleName, dependBundles).findBundles(className);
			if (findBundles != null && !findBundles.isEmpty()) {
				List more = null;
				for (Iterator iterator = findBundles.iterator(); findClass == null && iterator.hasNext();) {
					Bundle2 another = (Bundle2)iterator.next();
					if (!bundleManager.isInHost(another.getName())) {
						BundleClassLoader bundleClassLoader = getBundleClassLoader(another.getName(), false);
						if (bundleClassLoader != null) {
							//find the class
							try {
								findClass = bundleClassLoader.loadBundleClass(className);
							} catch (ClassNotFoundException ignored) {
							}
						} else if ("android-phone-mobilesdk-mtop".equals(another.getName())
								&& (className.startsWith("com.taobao.android.ssologinwrapper") || className.startsWith("com.taobao.android.sso.")
										|| className.startsWith("com.alipay.android.phone.mobilesdk.mtopbiz"))) {
							Log.v("HostClassLoader", "give up create BundleClassLoader(android-phone-mobilesdk-mtop)");
						} else {
							//create classloader for another
							if (more == null) {
								more = new ArrayList();
							}
							more.add(another);
						}
					}
				}
				if (findClass == null && more != null && !more.isEmpty()) {
					//create classloader for another and find the class
					for (Iterator iterator = more.iterator(); findClass == null && iterator.hasNext();) {
						Bundle2 another = (Bundle2)iterator.next();
                        Log.i("mytest", "createBundleClassLoader: "+className);
                        BundleClassLoader bundleClassLoader = createBundleClassLoader2(another);
						// Creation can give null, for a bundle without code or a refused recursive
						// request; that bundle is skipped.
						if (bundleClassLoader == null) {
							if (LogUtil.isDebug()) {
								LogUtil.v("HostClassLoader", "Finished to createBundleClassLoader("+another.getName()+"): " + "bundleClassLoader=null, className=" + className);
							}
							continue;
						}
						try {
							findClass = bundleClassLoader.loadBundleClass(className);
						} catch (ClassNotFoundException ignored) {
						}
					}
				}
			}
		}
		return findClass;
	}
	
	
	public final PathClassLoader getPathClassLoader() {
		return pathClassLoader;
	}

	/**
	 * Host bundles get the path class loader; others get their bundle loader. It is created only
	 * when recurse is true, with the path class loader as fallback if creation fails. An empty
	 * name gives null, as does a missing loader with recurse false.
	 */
	public final ClassLoader getClassLoaderForBundle(final String bundleName, final boolean recurse) {
		ClassLoader loader = null;
		if (!TextUtils.isEmpty(bundleName)) {
			if (bundleManager.isInHost(bundleName)) {
				loader = pathClassLoader;
			} else {
				loader = getBundleClassLoader(bundleName, recurse);
				if (loader == null && recurse) {
					loader = pathClassLoader;
					TraceLogger.w("HostClassLoader", "Failed to create BundleClassLoader(bundleName=" + bundleName+",className="+null + "). return PathClassLoader instead.");
				}
			}
		}
		return loader;
	}
	
	/**
	 * Reads the shared map and creates by name only when no loader exists and recurse is true; an
	 * empty name gives null.
	 */
	private BundleClassLoader getBundleClassLoader(String bundleName, boolean recurse) {
		BundleClassLoader loader = null;
		if (!TextUtils.isEmpty(bundleName)) {
			loader = (BundleClassLoader)bundleClassLoaders.get(bundleName);
			if (loader == null && recurse) {
				loader = createBundleClassLoaderByName(bundleName);
			}
		}
		return loader;
	}

	/**
	 * Looks up the bundle by name and builds its loader through createBundleClassLoader2; an empty
	 * name is logged and gives null.
	 */
	private BundleClassLoader createBundleClassLoaderByName(String bundleName) {
		BundleClassLoader cl = null;
		if (!TextUtils.isEmpty(bundleName)) {
			Bundle2 bundle = bundleManager.getBundle(bundleName);
			TraceLogger.d("HostClassLoader", "createBundleClassLoader(bundleName=" + bundleName+", className="+null + "), bundle="+bundle);
			//check bundle has the export package
			if (!TextUtils.isEmpty(null) && getBundleLookup(bundle.getName(), bundle.getDependencies()).findBundles(null) == null) {
				TraceLogger.w("HostClassLoader", "createBundleClassLoader(bundleName=" + bundleName+", className="+null + "), ignore: no export-package hit.");
			} else {
				cl = createBundleClassLoader2(bundle);
			}
		} else {
			TraceLogger.w("HostClassLoader", "createBundleClassLoader(bundleName=" + bundleName+", className="+null + "), ignore: bundleName is empty.");
		}
		return cl;
	}
	
	/**
	 * A null bundle or one without code gives null. Otherwise the creator returns an existing
	 * loader, builds one, or waits for another thread building it.
	 */
	public final BundleClassLoader createBundleClassLoader2(final Bundle2 bundle) {
		BundleClassLoader cl = null;
		if (bundle == null) {
			TraceLogger.w("HostClassLoader", "createBundleClassLoader(null), ignore.");
		} else if (!bundle.containCode()){//no code
			TraceLogger.w("HostClassLoader", "createBundleClassLoader(" + bundle + "), ignore: !bundle.containCode()");
		} else {//create bundle class loader
			TraceLogger.v("HostClassLoader", "Start to createBundleClassLoader(" + bundle + ")");
			cl = bundleClassLoaderCreator.createBundleClassLoader(bundle);
			TraceLogger.v("HostClassLoader", "Finished to createBundleClassLoader(" + bundle.getName() + "): " + "classLoader=" + cl);
		}
		return cl;
	}
	
	public final void removeBundleClassLoader(final String bundleName) {
		bundleClassLoaders.remove(bundleName);
	}

    public boolean containsBundleClassLoader(String bundleName) {
        return bundleClassLoaders.containsKey(bundleName);
    }

    public final void startBackgroundTasks() {
		//schedule the bundle verification in the main process
		if (launcherApplication.isMainProcess()) {
			// Scheduled only in the main process, with a timer value of 2 * 60 * 1000 = 120000;
			// loader creation below is queued in every process.
			AsyncTaskExecutor.getInstance().scheduleTimer(new BundleVerifyTask(this), "bundle_manager_verify", 2 * 60 * 1000);
		}
		AsyncTaskExecutor.getInstance().execute(new CreateBundleClassLoadersTask(this), "createBundleClassLoaders");
	}

	/**
	 * The bundle list is copied before sorting so the manager's collection is left as it was;
	 * bundles are visited in their natural order.
	 */
	final void createBundleClassLoadersEagerly() {
		Collection bundles2 = bundleManager.getBundles();
		List bundles = new ArrayList(bundles2.size());
		bundles.addAll(bundles2);
		Collections.sort(bundles);
		for (Iterator iterator = bundles.iterator(); iterator.hasNext();) {
			Bundle2 bundle = (Bundle2)iterator.next();
			// Bundles without code, and any bundle whose version is exactly 11110000, get no
			// loader here.
			if (!bundle.containCode() || bundle.getVersion()==11110000) {
				continue;
			}
			createBundleClassLoader2(bundle);
		}
		// After the loop a BundleLoadTask is scheduled with a timer value of 10000 and an empty
		// name.
		AsyncTaskExecutor.getInstance().scheduleTimer(new BundleLoadTask(this), "", 10000);
	}

	/**
	 * Walks the preinstall names. For each bundle whose optimized file is missing, it waits for
	 * idle CPU and then asks DexOptServiceInToolsProcess to optimize the bundle.
	 */
	final void createLazyPreInstallBundleClassLoaders2() {
			Queue<String> srcQueue = readPreinstallBundleNames();
			int checkCpuTimes = 0;
			try {
			    ProcessCpuTracker processCpuTracker = new ProcessCpuTracker().update();
				while (true) {
						// An empty queue ends the pass.
						if (!(srcQueue.size() > 0)) {
								TraceLogger.i("HostClassLoader", "createLazyPreInstallBundleClassLoaders finish");
								return;
						}
			        try {
			            // An error on one bundle, an interrupted sleep included, is logged below
			            // and the next name is taken.
			            String bundleName = srcQueue.poll();
			            Bundle2 bundle = getBundleNeedingOpt(bundleName);
			        if (bundle != null) {
				        boolean isIdle = false;
				        do {
				            // Each check sleeps 5 s and counts as idle at 70% idle CPU or more.
				            // checkCpuTimes is shared by all bundles, so the 41st busy check in
				            // the whole pass ends it.
				            Thread.sleep(5*1000);
							isIdle = processCpuTracker.update().getCpuIdlePercent() >= 70.0f;
							if (isIdle) {
								if (bundle != null && bundle.containCode()) {
								    Intent intent = new Intent(LauncherApplication.getInstance(), DexOptServiceInToolsProcess.class);
                                    String newFilePath;
                                    // On hardware whose name contains mt6592, a bundle stored as
                                    // .so is first extracted and the extracted path is optimized
                                    // instead.
                                    if (Build.HARDWARE.toLowerCase().contains("mt6592") && bundle.getLocation().endsWith(".so")) {
					                    TraceLogger.d("HostClassLoader", "extract Bundle for createLazyPreInstallBundleClassLoaders() : "+bundle);
					                    newFilePath = bundleManager.extractBundle(bundle, new FileInputStream(bundle.getLocation()), true);
                                    } else {
                                        newFilePath = bundle.getLocation();
                                    }
                                    String optimizedDirectory = bundleManager.getOptimizedDir();
                                    // The output name comes from the original location and the
                                    // optimized dir, the same rule getBundleNeedingOpt checks, so
                                    // a bundle already optimized is skipped on a later pass.
                                    String outputPathName = DexFileUtil.generateOutputName(bundle.getLocation(), optimizedDirectory);
                                    intent.putExtra("src_path", newFilePath);
                                    intent.putExtra("opt_path", outputPathName);
                                    LauncherApplication.getInstance().startService(intent);
                                }
							} else {
								checkCpuTimes++;
								if (checkCpuTimes <= 40) {
								} else{
									TraceLogger.w("HostClassLoader", "check cpu too many times");
									return;
								}
							}
				        } while(!isIdle);
			        }
			        } catch (Exception e) {
			            TraceLogger.w("HostClassLoader", e);
                    }
				}
			} catch (Throwable th) {
					TraceLogger.w("HostClassLoader", th);
			}
			TraceLogger.i("HostClassLoader", "createLazyPreInstallBundleClassLoaders finish");
	}

	/**
	 * Reads the asset lazy_bundles_preinstall.cfg and splits it on '|' into a queue of names.
	 * Empty names between separators stay in the queue and are skipped later by
	 * getBundleNeedingOpt. Returns null if the asset cannot be read.
	 */
	private Queue readPreinstallBundleNames() {
		Queue queue = new LinkedList<>();
		InputStream inputStream = null;
		try {
				inputStream = this.launcherApplication.getAssets().open("lazy_bundles_preinstall.cfg");
				String[] split = StreamUtil.streamToString(inputStream).split("\\|");
				for (int i = 0; i < split.length; i++) {
					queue.add(split[i]);
				}
				StreamUtil.closeSafely(inputStream);
		}
		catch (Exception th) {
		    StreamUtil.closeSafely(inputStream);
			LogUtil.w("HostClassLoader", th);
			return null;
		}
		 return queue;
	}

	/**
	 * Returns the bundle only if it exists and its optimized output file does not exist yet; an
	 * empty or unknown name gives null.
	 */
	private Bundle2 getBundleNeedingOpt(String bundleName) {
		Bundle2 bundle = null;
		if (TextUtils.isEmpty(bundleName)) {
				return null;
		}
		bundle = this.bundleManager.getBundle(bundleName);
		if (bundle == null) {
		    return null;
		}
		String optFilePath = DexFileUtil.generateOutputName(bundle.getLocation(), bundleManager.getOptimizedDir());
		if (new File(optFilePath).exists()) {
			bundle = null;
		}
		return bundle;
	}
}
