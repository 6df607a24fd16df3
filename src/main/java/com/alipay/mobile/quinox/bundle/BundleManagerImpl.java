/*
 * Keeps the in-memory registry of bundles, the host-bundle and host-dependency name sets and a
 * component-class-to-bundle index, and persists them to bundles.cfg through BundleCfgManager.
 * init() picks, from the upgrade state, whether to read the cached cfg, re-run pre-install from
 * the assets cfg, or read the assets cfg alone. extractBundles() then places each non-pure bundle
 * file and its native libs on disk and counts down the latch that awaitInit() waits on.
 * updateBundles() installs downloaded bundles, removes bundles or restores the apk's versions, and
 * decides whether the change applies now or after a restart. It then rewrites bundles.cfg and the
 * saved update keys, and only after that deletes stale files. Many file-system steps run under a
 * named ProcessLock in the cache dir, so several processes of the app do not work on the same
 * files at once.
 */
package com.alipay.mobile.quinox.bundle;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.alipay.mobile.quinox.LauncherApplication;
import com.alipay.mobile.quinox.apkfile.ApkFile;
import com.alipay.mobile.quinox.apkfile.ApkFileReader;
import com.alipay.mobile.quinox.bundle.bytedata.ByteDataBundleOperator;
import com.alipay.mobile.quinox.bundle.tools.BundleHelper;
import com.alipay.mobile.quinox.classloader.HostClassLoader;
import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mobile.quinox.startup.StartupSafeguard;
import com.alipay.mobile.quinox.startup.UpgradeHelper;
import com.alipay.mobile.quinox.startup.UpgradeHelper.UpgradeEnum;
import com.alipay.mobile.quinox.utils.DexFileUtil;
import com.alipay.mobile.quinox.utils.FileUtil;
import com.alipay.mobile.quinox.utils.LogUtil;
import com.alipay.mobile.quinox.utils.MonitorLogger;
import com.alipay.mobile.quinox.utils.ProcessLock;
import com.alipay.mobile.quinox.utils.STLLibUtil;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;

import dalvik.system.DexClassLoader;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Bundle Manager. Maintains the bundles.cfg configuration, all the bundles
 * and the dependencies of each bundle.
 */
public class BundleManagerImpl implements BundleManager {
    /**
     * Name of the cfg entry that readAssetsBundlesCfg2 reads from the apk assets; the assets copy
     * describes the bundles as shipped, before any update.
     */
    public static final String BUNDLES_CFG_PATH = ByteDataBundleOperator.BUNDLES_CFG;
    private static final String TAG = "BundleManagerImpl";
    /**
     * When true, signature and version-check failures in addExternalBundle and updateBundles are
     * only logged instead of thrown.
     */
    private final boolean debugMode;
    private LauncherApplication launcherApp;
    /**
     * Observers called in insertion order by notifyBundleLoad.
     */
    private ArrayList bundleLoadObservers = new ArrayList();
    /**
     * Count of one: markInitDone, reached at the end of doExtractBundles, releases every thread
     * blocked in awaitInit, and further countDown calls have no effect.
     */
    private CountDownLatch initLatch = new CountDownLatch(1);
    // 是否有需要下次启动才能生效的更新
    private volatile boolean updatePending = false;
    /**
     * Set after the first successful cfg write; from then on writeCfgLocked skips writes that pass
     * setup=true.
     */
    private volatile boolean cfgWritten = false;
    /**
     * Outcome of the most recent cfg write, reset at the start of each write. updateBundles reads
     * it right after its own write to decide whether old bundle files may be deleted.
     */
    private volatile boolean cfgWriteFailed = false;

    /**
     * Bound to the plugins dir and reads and writes the cached bundles.cfg there;
     * readAssetsBundlesCfg2 builds a separate instance with a null dir to parse the assets copy.
     */
    private final BundleCfgManager bundleCfgManager;

    // 下面两个映射表能不能统一？
    private ConcurrentHashMap bundleMap;// bundle名->Bundle2
    /**
     * Holds only bundles installed by updateBundles or addExternalBundle, or restored from the
     * apk. Cfg writes lay it over bundleMap so these entries win. The local map of the same name
     * in initInternal does not touch this field.
     */
    private Map allBundles;// 更新和外部添加的bundle
    // bundle文件目录(app_plugins)
    private String pluginsDir;
    /**
     * Directory for optimized dex output, created by getDir if missing; deleteBundles and the
     * stale-output deletions before each copy use it.
     */
    private String optDir;

    @Override
    public final String getOptDir() {
        return optDir;
    }

    @Override
    public final String getPluginsDir() {
        return pluginsDir;
    }

    /**
     * Every collection and directory is set up here, before init() can use them; getDir creates
     * the plugins, plugins_opt and plugins_lib directories when they do not yet exist.
     */
    public BundleManagerImpl(LauncherApplication context) {
        debugMode = context.isDebug();
        launcherApp = context;
        signChecker = new SignChecker(launcherApp, this, debugMode);

        bundleMap = new ConcurrentHashMap();
        allBundles = new HashMap();
        // 指向bundle目录（app_plugins）
        File appsDir = launcherApp.getDir("plugins", LauncherApplication.MODE_PRIVATE);
        // Absolute path used as the parent for every bundle file name generated by
        // DexFileUtil.generateBundleFileName.
        pluginsDir = appsDir.getAbsolutePath();
        // BundleConfig.ByteData selects the cfg format; the same format is used for the assets
        // copy in readAssetsBundlesCfg2.
        bundleCfgManager = new BundleCfgManager(BundleConfig.ByteData, appsDir);
        // 指向bundle优化后的dex的目录(app_plugins_opt)
        optDir = launcherApp.getDir("plugins_opt", LauncherApplication.MODE_PRIVATE)
            .getAbsolutePath();
        // 指向bundle依赖的sos的拷贝路径
        libDir = launcherApp.getDir("plugins_lib", LauncherApplication.MODE_PRIVATE)
            .getAbsolutePath();

        hostBundleNames = new HashSet();
        hostDependNames = new HashSet();

        componentBundleMap = new HashMap();
    }

    /**
     * return 是否在安装阶段进行了拷贝
     */
    @Override
    public final boolean init() {
        // Cross-process lock, so only one process at a time decides and performs pre-install. The
        // result is true when the bundle data came from the apk assets rather than from the cached
        // cfg.
        ProcessLock l1 = new ProcessLock(LauncherApplication.getInstance().getCacheDir()
                                         + "/.BundleManagerImpl_init.lock");
        try {
            l1.lock();
            return initInternal();
        } finally {
            l1.unlock();
        }
    }

    /**
     * Fills bundleMap, the host sets and componentBundleMap from one of three sources chosen by
     * the upgrade state, and returns whether the apk assets were the source.
     */
    private boolean initInternal() {
        boolean isPreLoaded = false;// 是否在安装阶段进行了拷贝

        long start = System.currentTimeMillis();
        // Host bundle names as listed in the chosen cfg; passed later to refreshHostBundles.
        List slinks = new ArrayList();
        // Local map that shadows the field allBundles; its entries go into bundleMap below, and
        // the field stays untouched.
        Map allBundles = new HashMap();
        UpgradeHelper mUpgradeHelper = UpgradeHelper.getInstance(launcherApp);
        UpgradeEnum upgradeEnum = mUpgradeHelper.getUpgrade();

        // NONE reads the cache; UPGRADE and DOWNGRADE run pre-install, which can reuse earlier hot
        // updates and clears old plugin files. Any other state reads the assets cfg only, with no
        // reuse and no clean-up.
        switch (upgradeEnum) {
            // 无版本更新
            case NONE:
                // readCachedBundlesCfg2 empties both collections when parsing throws or yields a
                // null key or value, so an empty result here means the cache was missing or
                // unusable.
                readCachedBundlesCfg2(slinks, allBundles);
                // 读取不到缓存的信息时走预拷贝
                if (slinks.isEmpty() || allBundles.isEmpty()) {
                    // Cleared first because preInstall2 adds to the collections it is given.
                    slinks.clear();
                    allBundles.clear();
                    preInstall2(slinks, allBundles, mUpgradeHelper);
                    isPreLoaded = true;
                }
                break;

            // 升级、降级都走预拷贝逻辑
            case UPGRADE:
            case DOWNGRADE:
                // 执行预拷贝
                preInstall2(slinks, allBundles, mUpgradeHelper);
                isPreLoaded = true;
                break;

            default:
                // 全新安装
                readAssetsBundlesCfg2(slinks, allBundles);
                isPreLoaded = true;
                break;
        }
        // dataDir/lib 不存在、是文件或为空目录时，重新按照预拷贝处理
        if(!isPreLoaded) {
            // Defaults assume a usable directory, so if probing throws below, the check keeps the
            // cached data.
            boolean exists = true;
            boolean isFile = false;
            boolean isEmptyDir = false;
            try {
                File file = new File(launcherApp.getApplicationInfo().dataDir, "lib");
                exists = file.exists();
                TraceLogger.d(TAG, "The 'lib' ("+file.getAbsolutePath()+") exists =" +
                        " " + exists + ")");

                isFile = file.isFile();
                TraceLogger.d(TAG, "The 'lib' ("+file.getAbsolutePath()+") isFile =" +
                        " " + isFile + ", length=" + file.length() +")");

                boolean isDirectory = file.isDirectory();
                TraceLogger.d(TAG, "The 'lib' ("+file.getAbsolutePath()+") isDirectory "+
                        "= "+ isDirectory);

                if(isDirectory) {
                    String[] list = file.list();
                    // File.list returns null on an I/O error; that case counts as an empty
                    // directory.
                    isEmptyDir = (null == list || list.length == 0);
                    TraceLogger.d(TAG, "The 'lib' ("+file.getAbsolutePath()+") files"+
                            "="+ (list==null ? "null" : (Object) list.length) + ")");
                }
            } catch(Throwable e) {
                TraceLogger.e(TAG, e);
            }

            // Cached locations can point into dataDir/lib, because doExtractBundles stores such
            // paths, so a missing, plain-file or empty lib dir forces pre-install again and a
            // report.
            if(!exists || isFile || isEmptyDir) {
                slinks.clear();
                allBundles.clear();
                preInstall2(slinks, allBundles, mUpgradeHelper);
                isPreLoaded = true;
                MonitorLogger.exception(MonitorLogger.MONITORPOINT_CLIENTSERR,new RuntimeException("/***/${pkg}/lib is a illegal! Something went wrong."),"LIB_DIR_ERROR");
            }
        }

        mUpgradeHelper.setProductVersion();

        // 把读取好的值放入到bundleMap中
        bundleMap.putAll(allBundles);
        // 清理无效的host数据
        Iterator iter = slinks.iterator();
        // Empty names would not match any bundle; removing them keeps blank entries out of the
        // host list.
        while (iter.hasNext()) {
            if (TextUtils.isEmpty((CharSequence) iter.next())) {
                iter.remove();
            }
        }
        // Needs bundleMap filled first, because refreshHostBundles looks up each name and drops
        // names without a bundle.
        refreshHostBundles((String[]) slinks.toArray(new String[slinks.size()]));

        // Builds the component index from every registered bundle; if two bundles list the same
        // class, whichever is visited later wins, and ConcurrentHashMap iteration order is
        // unspecified.
        for (Iterator iterator = getBundleIterator(); iterator.hasNext();) {
            Bundle2 bi = (Bundle2) iterator.next();
            List theList = bi.getComponents();
            if (theList == null || theList.isEmpty()) {
                continue;
            }
            for (String aTheList : (List<String>)theList) {
                componentBundleMap.put(aTheList, bi);
            }
        }
        TraceLogger.i(TAG, "BundleManager.init() cost: " + (System.currentTimeMillis() - start)
                       + " ms. mBundles.size=" + bundleMap.size() + ", mHostSets.size="
                       + hostBundleNames.size());
        return isPreLoaded;
    }

    /**
     * Reads the assets cfg, then lays over it bundles kept from earlier hot updates, removing
     * their names from slinks so they do not count as host bundles. Before cleaning, it saves the
     * reused keys as the new update keys. Old plugin files and optimized outputs are then cleared,
     * excluding the reused names and update.cfg; the exclusion set is null when nothing is reused.
     */
    private void preInstall2(List slinks, Map allBundles, UpgradeHelper mUpgradeHelper) {
        // 从assets目录读取
        readAssetsBundlesCfg2(slinks, allBundles);

        // Returns null, or an empty map, when nothing can be reused; the check below treats both
        // the same.
        Map reusedBundleMap = findReusableBundles(allBundles);
        TraceLogger.d(TAG, "preInstall() : reusedBundleMap=" + StringUtil.map2String(reusedBundleMap));

        Set reusedBundleKeys = null;
        // Example: reusing cached bundle x at version 2 puts x into allBundles, removes x from
        // slinks and saves the single key "x@2".
        if (null != reusedBundleMap && !reusedBundleMap.isEmpty()) {
            // 把复用的bundle放进去
            allBundles.putAll(reusedBundleMap);

            // 不从apk中拷贝可复用的bundle
            slinks.removeAll(reusedBundleMap.keySet());

            // Keys use the name@version form that updateBundles and addExternalBundle later match
            // with startsWith(name + "@").
            final Set newUpdateBundleKeys = new HashSet(reusedBundleMap.size());
            for (Bundle2 bundle2 : (Collection<Bundle2>)reusedBundleMap.values()) {
                newUpdateBundleKeys.add(bundle2.getName() + "@" + bundle2.getVersion());
            }

            // 保存复用bundle的key
            BundleUpdate.saveUpdateBundleKeys(launcherApp, newUpdateBundleKeys);
            // 构造一个集合，包含了复用bundle和一个固定的key（根据该key跳过update.cfg）
            reusedBundleKeys = new HashSet(reusedBundleMap.keySet());
            reusedBundleKeys.add("update.cfg");
        }

        // 清除老的plugin文件
        mUpgradeHelper.clearOldPluginFiles(reusedBundleKeys);
        // 清除老的plugin优化后的分dex文件
        mUpgradeHelper.clearOldPluginOpts(reusedBundleKeys);
    }

    /**
     * Returns the first saved combination whose every reusable bundle is present in the cached
     * cfg, or null if there are no saved keys, no combinations, or no full match. Bundles whose
     * apk version already equals the reusable version are left out of the map without failing the
     * combination, so the result may be empty.
     */
    private Map findReusableBundles(Map allBundles) {
        final Set curUpdateBundleKeys = BundleUpdate.getUpdateBundleKeys(launcherApp);
        if (null == curUpdateBundleKeys || curUpdateBundleKeys.isEmpty()) {
            return null;
        }

        // 获取可复用的bundle组合列表
        final List combinations = BundleUpdate.getReusableBundleCombinations(launcherApp);
        // Without combinations, the update keys alone are not enough to reuse anything.
        if (null == combinations || combinations.isEmpty()) {
            return null;
        }

        Map cachedBundles = new HashMap();
        // Only the bundles are needed, so the host list is read into a throwaway list.
        readCachedBundlesCfg2(new ArrayList(), cachedBundles);

        // Example: combination {a:"2", b:"3"} with both a and b cached and the apk shipping a at
        // "2" yields {b: cached b}; if b were missing from the cache, this combination is rejected
        // and the next one is tried.
        for (Iterator combinationIterator = combinations.iterator(); combinationIterator.hasNext();){
            Map combination = (Map) combinationIterator.next();
            // Returns the bundle-name-to-version entries this combination allows reusing, given
            // the current update keys.
            Map reusableBundles = ReusedBundleRegistry.findReusedBundles(combination,
                    curUpdateBundleKeys);
            if (null == reusableBundles || reusableBundles.isEmpty()) {
                continue;
            }

            // Cleared as soon as any bundle of the combination is missing from the cache; a single
            // gap rejects the whole combination.
            boolean found = true;
            Map tempReusedBundleMap = new HashMap(combination.size());

            for (Iterator entryIterator = reusableBundles.entrySet().iterator(); entryIterator.hasNext();) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                String reusableBundleName = (String) entry.getKey();
                Bundle2 cachedBundle = (Bundle2) cachedBundles.get(reusableBundleName);

                if (null == cachedBundle) {
                    TraceLogger.w(TAG, "Failed to find cached bundle: " + reusableBundleName);
                    found = false;
                    break;
                }

                // The version the combination expects; compared with the apk's version to skip
                // bundles that need no reuse.
                String reusableBundleVersion = (String) entry.getValue();
                Bundle2 newBundle = (Bundle2) allBundles.get(reusableBundleName);
                // 如果新 bundle 的版本和本地复用 bundle 的版本一致，那么不需要复用
                if (null != newBundle
                    && StringUtil.equals(reusableBundleVersion, newBundle.getVersion())) {
                    TraceLogger.i(TAG, "No need to reuse bundle: " + newBundle);
                    continue;
                }

                // The cached Bundle2 is stored, so its cached location and version replace the apk
                // entry in allBundles.
                tempReusedBundleMap.put(reusableBundleName, cachedBundle);
            }

            if (found) {
                return tempReusedBundleMap;
            }
        }

        return null;
    }

    /**
     * full check bundles.
     */
    public final void fullCheckRecovery() {
        // For each non-pure bundle also listed in the assets cfg, checks the local file. Same
        // version: compares its MD5 with the apk entry. Other version: compares its MD5 with the
        // bundle's recorded md5. A missing file or any mismatch re-copies the apk entry. A failure
        // on one bundle is logged and the loop goes on; if the assets cfg cannot be read, nothing
        // is checked.
        TraceLogger.i(TAG, "do fullCheckRecovery");
        Map orgAllBundlesMap = new HashMap();
        List orgSLink = new ArrayList();
        try {
            // 从assets目录读bundles.cfg
            readAssetsBundlesCfg2(orgSLink, orgAllBundlesMap);
        } catch (Throwable e) {
            TraceLogger.w(TAG, "fullCheckRecovery fail", e);
            return;
        }
        // Iterates the live registry; setLocation below changes bundle objects in place, while the
        // map itself is not modified.
        for(Object b : bundleMap.values()) {
            Bundle2 bundle = (Bundle2)b;
            if(bundle != null) {
                try {
                    // Pure bundles have no file of their own to check.
                    if (bundle.isPure()){
                        continue;
                    }
                    // Bundles that exist only through updates or external adds have no apk
                    // original to compare with.
                    Bundle2 ob = (Bundle2)orgAllBundlesMap.get(bundle.getName());
                    if(ob == null) {
                        // bundle不存在原始bundle中
                        TraceLogger.w(TAG, "fullCheckRecovery failed on bundle ("+bundle.toString()+"), new bundle.");
                        continue;
                    }

                    boolean versionIsDiff = false;
                    boolean isDiff = false;
                    // The version decides which reference is used: the apk entry for the same
                    // version, or the md5 recorded in the cfg for a different version.
                    if(!TextUtils.equals(ob.getVersion(), bundle.getVersion())) {
                        versionIsDiff = true;
                    }


                    // A bundle with a null location would make this constructor throw; the catch
                    // below logs it and moves on to the next bundle.
                    File localBundleFile = new File(bundle.getLocation());
                    InputStream inputStream = null;
                    // Same version: the local file must match the apk entry byte for byte via MD5.
                    if(!versionIsDiff) {
                        if(localBundleFile.exists()) {
                            InputStream syncSrc = new FileInputStream(localBundleFile);
                            inputStream = getEntryInputStream2(BundleManagerImpl.class.getClassLoader(), ob.getLocation(), STLLibUtil.getSupportCpuList("armeabi-v7a", "armeabi"));
                            try {
                                // Both streams are closed in the finally, whether or not the
                                // comparison throws.
                                isDiff = !Md5Verifier.checkMd5(syncSrc, inputStream);
                            } finally {
                                StreamUtil.closeSafely(syncSrc);
                                StreamUtil.closeSafely(inputStream);
                            }
                        } else {
                            isDiff = true;
                        }
                    } else {
                        // Other version: there is no apk copy of it, so the md5 stored with the
                        // bundle is the reference, and an empty md5 on either side counts as
                        // different.
                        if(localBundleFile.exists()) {
                            InputStream syncSrc = new FileInputStream(localBundleFile);
                            try {
                                String localBundleMD5 = Md5Verifier.genInputStreamMd5sum(syncSrc);
                                String cfgBundleMD5 = bundle.getMd5();
                                // An empty digest on either side counts as a mismatch, so a bundle
                                // with no recorded md5 is always re-copied.
                                if(StringUtil.isEmpty(localBundleMD5) ||
                                    StringUtil.isEmpty(cfgBundleMD5) ||
                                    !StringUtil.equals(localBundleMD5, cfgBundleMD5)) {
                                        isDiff = true;
                                }
                            } finally {
                                StreamUtil.closeSafely(syncSrc);
                            }
                        } else {
                            isDiff = true;
                        }
                    }

                    if(isDiff) {
                        // Holds the optimized-output directory, used to work out the stale dex
                        // file name.
                        String oldBundleLocation = getOptDir();
                        // Target path is built from the registered bundle's name and version, in
                        // the plugins dir.
                        String newBundleLocation = DexFileUtil.generateBundleFileName(getPluginsDir(), bundle.getName(), bundle.getVersion());
                        File bundleOutFile = new File(newBundleLocation);
                        // Both the old optimized dex and the old target are removed first, so no
                        // stale dex is reused for the new content.
                        FileUtil.deleteSingleFileImmediately(DexFileUtil.generateOutputName(newBundleLocation, oldBundleLocation));
                        FileUtil.deleteSingleFileImmediately(newBundleLocation);

                        // A fresh stream is opened, because the earlier one, if any, was closed
                        // after the MD5 check.
                        inputStream = getEntryInputStream2(BundleManagerImpl.class.getClassLoader(), ob.getLocation(), STLLibUtil.getSupportCpuList("armeabi-v7a", "armeabi"));

                        BufferedInputStream bin = new BufferedInputStream(inputStream);
                        try {
                            FileUtil.copyFile(bin, bundleOutFile);
                        } finally {
                            StreamUtil.closeSafely(bin);
                        }
                        bundle.setLocation(newBundleLocation);
                    }
                } catch(Throwable e) {
                    TraceLogger.w(TAG, e);
                }
            }
        }
    }


    @Override
    public final void extractBundles() {
        // Cross-process lock around the whole extraction, so two processes never copy bundles into
        // the plugins dir at the same time.
        ProcessLock processLock = new ProcessLock(launcherApp.getCacheDir() + "/.extractBundles.lock");
        try{
            processLock.lock();
            doExtractBundles();
        }finally {
            processLock.unlock();
        }
    }

    /**
     * extract bundles to the plugins dir.
     */
    private void doExtractBundles() {
        // dataDir/lib with a trailing separator; the .so name from the bundle location is appended
        // to it directly.
        String soPath = launcherApp.getApplicationInfo().dataDir + File.separator + "lib"
                        + File.separator;
        Iterator iter = bundleMap.values().iterator();
        boolean isUpgrade = false;
        // Copies are reported only for UPGRADE and NEW launches, not for DOWNGRADE or NONE.
        if(UpgradeEnum.UPGRADE == UpgradeHelper.getInstance(launcherApp).getUpgrade() || UpgradeEnum.NEW == UpgradeHelper.getInstance(launcherApp).getUpgrade()) {
            isUpgrade = true;
        }
        int copyCount = 0;
        while (iter.hasNext()) {
            Bundle2 bi = (Bundle2) iter.next();
            // is pure bundle
            if (bi.isPure()) {
                // Pure bundles are skipped; they have no file to place.
                if (LogUtil.isDebug()) {
                    TraceLogger.d("BootLoader", "Pure bundle: " + bi.toString());
                }
                continue;
            }

            String location = bi.getLocation();
            // An empty location falls back to lib<name>.so; for example name foo becomes
            // libfoo.so.
            if (StringUtil.isEmpty(location)) {
                TraceLogger.w("BootLoader", "Strange bundle location :" + location);
                location = "lib" + bi.getName() + ".so";
            }
            String newLocation = null;
            // 解压 bundle
            if (location.endsWith(".so")) {
                // bundle已在 ${dataDir}/lib 下时直接使用，否则从apk中拷贝到plugins目录
                try {
                    // A copy already in dataDir/lib is used in place, which avoids copying it out
                    // of the apk.
                    newLocation = soPath + location;
                    if (new File(newLocation).exists()) {
                        bi.setLocation(newLocation);
                    } else {
                        // Counts the bundles that had to be copied from the apk, for the report
                        // after the loop.
                        copyCount++;
                        // Target named from name and version inside the plugins dir.
                        newLocation = DexFileUtil.generateBundleFileName(getPluginsDir(), bi.getName(),
                            bi.getVersion());
                        // 删除老旧的优化后的dex文件
                        FileUtil.deleteSingleFileImmediately(DexFileUtil.generateOutputName(newLocation, getOptDir()));
                        // The stale optimized dex and the target are both removed before copying,
                        // so the new file does not inherit an old dex.
                        FileUtil.deleteSingleFileImmediately(newLocation);

                        TraceLogger.d("BootLoader", "pre install path: " + newLocation);
                        // 从apk中获得bundle的inputstream，通过copyFile转成文件
                        if (extractBundleFromApk2(location, newLocation)) {
                            // On success the registry entry now points at the copy in the plugins
                            // dir.
                            bi.setLocation(newLocation);
                        } else {
                            // The registry keeps this bundle with its old location; setting the
                            // local to null only skips native-lib extraction below.
                            bi = null;
                            TraceLogger.e("BootLoader", "extractThingsFromApk(" + location
                                                    + ") failed.");
                        }
                    }
                } catch (Exception e) {
                    TraceLogger.e("BootLoader", "pre install error", e);
                }
            } else {
                // Locations that do not end in .so are used as they are, and native libs are
                // extracted from that path.
                newLocation = location;
                TraceLogger.w("BootLoader", "Strange bundle location (not end with .so): "
                                            + location);
            }
            // 解压 .sos
            if (null != bi) {
                // Native libs listed for the bundle are unpacked from the bundle file into libDir.
                List theList = bi.getNativeLibs();
                if (theList != null && !theList.isEmpty()) {
                    // extract SOs from zip
                    String[] filesToExtract = new String[theList.size()];
                    theList.toArray(filesToExtract);
                    // 从bundle中解压出so
                    if (!BundleInfo.extractSosFromZipFile(launcherApp, newLocation, filesToExtract, libDir,
                        2, false)) {
                        TraceLogger.e("BootLoader", "extractSosFromZipFile(" + newLocation
                                                    + ", nativeLibs="
                                                    + StringUtil.collection2String(theList)
                                                    + ") failed.");
                    }
                }
            }
        }
        // Reported only when at least one bundle needed copying during an upgrade or new install.
        if(isUpgrade  && copyCount > 0) {
            Map<String,String> params = new HashMap<String,String>();
            params.put("bundleCopyCount", String.valueOf(copyCount));
            MonitorLogger.mtBizReport("BIZ_FRAME", "FRAME_BUNDLE_NO_COPY", "1000", params);
        }
        // 全量校验，依赖开关
        if (LauncherApplication.getInstance().mFullCheckBundles) {
            // Optional full MD5 check, controlled by the application's mFullCheckBundles flag.
            fullCheckRecovery();
        }
        // Native-lib clean-up, then the per-bundle lib check, and only after that are waiters
        // released.
        cleanNativeLibs();
        checkBundleLibs2();
        markInitDone();
    }

    /**
     * Cross-process lock around the native-lib check.
     */
    public final void checkBundleLibs2() {
        ProcessLock l1 = new ProcessLock(launcherApp.getCacheDir() + "/.checkBundleLibs.lock");
        try {
            l1.lock();
            checkBundleLibsLocked();
        } finally {
            l1.unlock();
        }
    }

    /**
     * libCheckMode -1 disables the check; 0 checks without MD5; 1 or 2 with MD5; any other value
     * also runs without MD5.
     */
    private void checkBundleLibsLocked() {
        if (BootConfig.libCheckMode != -1) {
            boolean md5 = false;
            if (BootConfig.libCheckMode == 0) {
                md5 = false;
            } else if (BootConfig.libCheckMode == 1 || BootConfig.libCheckMode == 2) {
                md5 = true;
            }

            // Only non-pure, non-null bundles that list native libs are processed; each is passed
            // to extractSosFromZipFile from its current location, and failures are only logged.
            Iterator iter = bundleMap.values().iterator();
            while (iter.hasNext()) {
                Bundle2 bi = (Bundle2) iter.next();
                if (null == bi) {
                    continue;
                }

                if (bi.isPure()) {
                    continue;
                }

                List nativeLibs = bi.getNativeLibs();
                if (nativeLibs == null || nativeLibs.isEmpty()) {
                    continue;
                }

                String[] filesToExtract = new String[nativeLibs.size()];
                nativeLibs.toArray(filesToExtract);

                if (!BundleInfo.extractSosFromZipFile(launcherApp, bi.getLocation(), filesToExtract,
                    libDir, 2, md5)) {
                    TraceLogger.e(
                        TAG,
                        "checkBundleLibs(" + bi.getLocation() + ", nativeLibs="
                                                    + StringUtil.collection2String(nativeLibs)
                                                    + ") failed.");
                }
            }
        }
    }

    @Override
    public final void awaitInit() {
        // An interrupt does not end the wait; the thread's interrupt flag is set again once init
        // has finished.
        boolean interrupted = false;
        // Returns at once when markInitDone has already run.
        while (initLatch.getCount() > 0) {
            try {
                initLatch.await();
            } catch (InterruptedException ex) {
                TraceLogger.w(TAG, ex);
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public final void markInitDone() {
        // Releases awaitInit callers; extra calls are harmless with a count of one.
        initLatch.countDown();
    }

    // ///////////////// read and write bundles.cfg //////////////////////////
    /**
     * read bundles.cfg from assets.
     */
    private void readAssetsBundlesCfg2(List slinks, Map allBundles) {
        // A null directory is enough, because this instance only parses; nothing is written for
        // the assets copy.
        BundleCfgManager br = new BundleCfgManager(BundleConfig.ByteData, null);
        ApkFileReader afr = new ApkFileReader();
        // The callback fills slinks and allBundles; the boolean result is only logged, so on
        // failure the collections hold whatever was read before it.
        boolean bRet = afr.readAssets(launcherApp, BUNDLES_CFG_PATH, new AssetsCfgReaderCallback(this, br, slinks, allBundles));
        TraceLogger.d(TAG, "readAssetsBundlesCfg() : "+bRet+", slinks.size()="+(null == slinks ? "null" : (Object) slinks.size())+", " +
                "bundles.size()="+allBundles.size());
    }

    /**
     * 从bundles.cfg文件中取数据
     *
     * @param slinks  存放host bundle名
     * @param allBundles 存放bundle的唯一标识及映射表，键为bundle名，值为Bundle2
     */
    private void readCachedBundlesCfg2(final List slinks, final Map allBundles) {
        // Reads the cached cfg into the given collections as all or nothing: any throwable, null
        // key or null value empties both, so callers see either a full result or none.
        try {
            // Same monitor as the synchronized writeCfg2, so within this process a read never
            // overlaps a write.
            synchronized (this) {
                // 解析bundles.cfg,存储到参数
                bundleCfgManager.readBundlesFromCfg(slinks, allBundles);

                // A single null key or value invalidates the whole result.
                boolean bBadValue = false;
                Set bundleEntrySet = allBundles.entrySet();
                for (Object aBundleEntrySet : bundleEntrySet) {
                    Map.Entry entry = (Map.Entry) aBundleEntrySet;
                    if (null == entry.getKey() || null == entry.getValue()) {
                        TraceLogger.e(TAG,  "readCachedBundlesCfg get bad result: entry="
                                + entry);
                        bBadValue = true;
                        break;
                    }
                }
                if (bBadValue) {
                    slinks.clear();
                    allBundles.clear();
                }
            }
        } catch (Throwable e) {
            // Parse failures are reported and uploaded at once, and the caller sees empty
            // collections.
            TraceLogger.w(TAG, e);
            slinks.clear();
            allBundles.clear();

            MonitorLogger.exception(e, "readCfg-exception:");
            MonitorLogger.flush(true);
            MonitorLogger.upload(null);
        }
        TraceLogger.d(TAG,  "readCachedBundlesCfg(), slinks.size()=" + slinks.size() +
                ", bundles.size()=" + allBundles.size());
    }

    /**
     * Cross-process lock around the retry loop; returns false only after every attempt has failed.
     */
    private boolean extractBundleFromApk2(String name, String location) {
        ProcessLock processLock = new ProcessLock(LauncherApplication.getInstance().getCacheDir()
                + "/.extractBundleFromApk.lock");
        try {
            processLock.lock();
            return extractBundleFromApkWithRetry(name, location);
        } finally {
            processLock.unlock();
        }
    }

    /**
     * Up to three attempts (retry 0, 1 and 2), stopping at the first success. Each failure is
     * logged, reported and passed to InstallRetryHandler with the attempt index.
     */
    private boolean extractBundleFromApkWithRetry(String name, String location) {
        boolean result = false;
        // Success is marked only after copyBundleFile returns, since it throws on any failure.
        for (int retry = 0; retry <= 2; retry++) {
            try {
                copyBundleFile(name, location);
                result = true;
                break;
            } catch (Throwable e) {
                TraceLogger.e(TAG, e);

                MonitorLogger.exception(e, "extractBundleFromApk(" + name
                        + ") an exception occurs: retry=" + retry);
                MonitorLogger.flush(true);
                MonitorLogger.upload(null);

                // Receives the attempt index, so it can act differently on the last try.
                InstallRetryHandler irh = new InstallRetryHandler();
                irh.onExtractFailed(launcherApp, e, retry);
            }
        }
        return result;
    }

    // //////////////////////// manage host bundles
    private Set hostBundleNames;
    /**
     * Dependencies of host bundles that are not host bundles themselves, plus bundles delivered by
     * updates; getHostDependNames returns this live set.
     */
    private Set hostDependNames;
    /**
     * Component class name to owning bundle; a plain HashMap, filled in initInternal,
     * addExternalBundle and the immediate branch of updateBundles.
     */
    private HashMap componentBundleMap;

    @Override
    public boolean isInHost(String bundleName) {
        return hostBundleNames.contains(bundleName);
    }

    /**
     * Returns the live set, not a copy, so callers see later changes.
     */
    @Override
    public final Set getHostDependNames() {
        return hostDependNames;
    }

    /**
     * make hostBundleNames and hostDependNames from slinks.
     */
    private void refreshHostBundles(String[] slinks) {
        // Null or empty input leaves both sets unchanged. In this class it is called only from
        // initInternal, on freshly built sets.
        if (null != slinks && slinks.length > 0) {
            // 拿到的是非更新的BundleName集合
            hostBundleNames.clear();
            // Example: slinks [a, b], a depends on {b, c, d}, c came from an update and d has no
            // bundle: host becomes {a, b} and depends becomes {c}.
            for (String bundleName : slinks) {
                Bundle2 bi = getBundle(bundleName);
                if (null == bi) {
                    continue;
                }
                // 把需要的BundleName加入集合
                hostBundleNames.add(bundleName);
                // 拿到所有的依赖名
                Set dependNames;
                try {
                    dependNames = bi.getDependNames();
                } catch (RuntimeException e) {
                    // Dumps the bundle before rethrowing, so the log shows which data broke the
                    // dependency read.
                    TraceLogger.w(TAG, bi.dump());
                    throw e;
                }
                // Bundles without dependencies add nothing to the depend set.
                if (dependNames == null || dependNames.isEmpty()) {
                    continue;
                }
                hostDependNames.addAll(dependNames);
            }
            // A bundle that is itself a host bundle is not also a dependency.
            hostDependNames.removeAll(hostBundleNames);
            // This fixed name is never kept as a dependency.
            hostDependNames.remove("android-phone-mobilesdk-quinox");

            // 主包中需要排除那些走更新下来的bundle
            final Set updateBundleNames = BundleUpdate.getUpdateBundleNames(launcherApp);
            // Updated bundles are moved from the host set to the depend set, so they are loaded as
            // bundles rather than through the host.
            if (null != updateBundleNames && !updateBundleNames.isEmpty()) {
                hostBundleNames.removeAll(updateBundleNames);
                hostDependNames.addAll(updateBundleNames);
            }
            // Dependencies with no bundle in bundleMap are dropped, and logged in debug mode.
            Iterator iterator = hostDependNames.iterator();
            while (iterator.hasNext()) {
                String dependName = (String) iterator.next();

                if (!bundleMap.containsKey(dependName)) {
                    iterator.remove();
                    if (debugMode) {
                        LogUtil.e(TAG, "[" + dependName
                                       + "] is not exist, remove it from mHostDepends.");
                    }
                }
            }
        }
    }

    private HostClassLoader getHostClassLoader() {
        return launcherApp.getHostClassLoader();
    }

    /**
     * 添加外部bundle
     */
    @Override
    @Deprecated
    public final synchronized String addExternalBundle(String path) {
        // Builds a bundle from the zip at path, checks its signature and that compareVersion(new,
        // old) holds against the current bundle. Failures are thrown unless in debug mode. It then
        // copies the file into the plugins dir, deletes the old version's files and loads the
        // bundle now only if no class loader for that name exists yet. Finally it records the
        // bundle for the cfg and replaces its update key.
        HostClassLoader hostClassLoader = getHostClassLoader();

        // 模拟更新逻辑，构造bundle，并校验版本号
        Bundle2 bi = createBundleFromPath(path);
        // Unsigned bundles are rejected outside debug mode; sneakyThrow lets a checked Exception
        // escape without a throws clause.
        if (!signChecker.checkSign(bi)) {
            if (!debugMode) {
                MonitorLogger.footprint(TAG, "MonitorPoint_DynamicLoad_addExternalErr",
                    path, bi.toString(), null, null);
                throw sneakyThrow(new Exception(path + "'s checkSign failed: " + bi.toString()));
            } else {
                LogUtil.e(TAG, bi + " checkSign failed, but mIsDebug=" + debugMode);
            }
        }

        String bundleName = bi.getName();
        Bundle2 oldBundle = getBundle(bundleName);
        // A version for which compareVersion(new, old) is false is rejected outside debug mode.
        if (oldBundle != null && !StringUtil.compareVersion(bi.getVersion(), oldBundle.getVersion())) {
            if (!debugMode) {
                Exception e = new Exception(path + "'s BundleVersion is lower :" + bi.toString()
                                       + " vs " + oldBundle.toString());
                throw sneakyThrow(e);
            } else {
                LogUtil.e(TAG, bi + " 'BundleVersion is lower. " + oldBundle + " but mIsDebug="
                               + debugMode);
            }
        }

        // 模拟更新的上下文
        HashMap newAllBundleMap = new HashMap();
        // Holds just the new bundle, for installing and registering.
        Map newBundleMap = new HashMap();
        newBundleMap.put(bundleName, bi);

        // 构造未来可能的新BundleMap
        newAllBundleMap.putAll(getAllBundles());
        // Later putAll calls overwrite earlier ones: the registry first, then allBundles, then the
        // new bundle, so the new bundle wins for its name.
        newAllBundleMap.putAll(allBundles);
        newAllBundleMap.putAll(newBundleMap);

        // 安装bundle
        installBundles(newBundleMap);
        //删除老版本的bundle
        if (null!=oldBundle){
            // Old files are deleted right after the new copy is installed, before the cfg write.
            deleteBundles(oldBundle);
        }

        // 启动bundleClassLoader
        if (hostClassLoader.containsBundleClassLoader(bundleName)) {
            // A class loader for this name already exists, so bundleMap and the component index
            // are not updated now; the cfg written below still lists the new bundle.
            TraceLogger.i(TAG, "The added bundle is already loaded, [path=" + path + "], so you should restart app to take effect");
        } else {
            // 构建 classloader
            hostClassLoader.createBundleClassLoader2(bi);
            // 设置成正式数据
            putBundles(newBundleMap);

            // Resources are rebuilt after the bundle is registered, so they can include it.
            launcherApp.setupResources(false);
            List theList = bi.getComponents();
            if (theList != null && !theList.isEmpty()) {
                for (String aTheList : (List<String>)theList) {
                    componentBundleMap.put(aTheList, bi);
                }
            }
            // 从host中移除，如果存在
            hostBundleNames.remove(bundleName);
            // The bundle is treated as a dependency rather than a host bundle from now on.
            hostDependNames.add(bundleName);
        }

        // Kept in allBundles so later cfg writes with updateLocation keep this entry.
        allBundles.putAll(newBundleMap);
        // The host list is null here, so writeCfgLocked writes the current hostBundleNames.
        writeCfg2(false, null, newAllBundleMap.values(), false);

        // 更新完成之后，要把无效的本地保存的热更新的结点删除调
        synchronized (BundleUpdate.class) {
            // 取出所有的key的值
            final Set updateBundleKeys = BundleUpdate.getUpdateBundleKeys(launcherApp);
            // Only the first key with prefix name@ is removed; the trailing @ stops foo from
            // matching a key such as foobar@1.
            Iterator iterator = updateBundleKeys.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // 前缀为 bundleName@
                if (key.startsWith(bundleName + "@")) {
                    // The break stops after one removal.
                    iterator.remove();
                    break;
                }
            }
            // 保存key值
            updateBundleKeys.add(bundleName + "@" + bi.getVersion());
            // Saved inside the BundleUpdate.class monitor, so updateBundles cannot read or save
            // the keys at the same time in this process.
            BundleUpdate.saveUpdateBundleKeys(launcherApp, updateBundleKeys);
        }
        return bundleName;
    }

    @Override
    public final synchronized void removeBundle(String path) {
        // The zip is parsed only to learn the bundle name; the cfg and the files on disk are left
        // unchanged.
        Bundle2 bi = createBundleFromPath(path);
        removeBundleFromMap(bi);
        getHostClassLoader().removeBundleClassLoader(bi.getName());
    }

    /**
     * Parses the bundle zip at path through the cfg manager and logs the full bundle dump.
     */
    private Bundle2 createBundleFromPath(String path) {
        Bundle2 bi = bundleCfgManager.createBundleFromZipFile(path);
        TraceLogger.e(TAG, "make bundle : createBundleFromZipFile(" + path + ") : " + bi.dump());
        return bi;
    }

    /**
     * update bundles and install OR reset bundles.
     */
    @Override
    public final boolean updateBundles2(List updatePaths, List _removeBundleNames, Set updatedBundles) {
        // Version checking is on, so older versions are refused outside debug mode.
        return updateBundles(updatePaths, _removeBundleNames, updatedBundles, true);
    }

    /**
     * Returns true when every change took effect in this process. It returns false when a class
     * loader already exists for an affected name, the name is a host bundle, or native libs must
     * wait for the next launch; then the cfg carries the change to the next launch. Any failure
     * while installing or restoring files throws before bundleMap and the cfg are touched.
     */
    @Override
    public boolean updateBundles(List updatePaths, List _removeBundleNames, Set updatedBundles, boolean checkVersion) {
        // 更新下载完成后，会调用
        MonitorLogger.footprint("dynamicLoadToCheck", "upgrade");
        // Names in _removeBundleNames may be registry names or "group,artifact" pairs.
        Log.d(TAG, "updateBundles" + "(updatePaths=" + StringUtil.collection2String(updatePaths)
                   + ", _removeBundleNames=" + StringUtil.collection2String(_removeBundleNames)
                   + ", checkVersion=" + checkVersion + ")");

        // Set by an earlier call that left native libs for the next launch; further updates are
        // refused until a restart clears it.
        if (updatePending) {
            Log.d(TAG,  "Last update not done, wait till next launch.");
            throw sneakyThrow(new Exception("Last update not done, wait till next launch."));
        }

        List removeBundleNames = null;
        // A name present in bundleMap is kept as is; otherwise a "g,a" pair becomes
        // genBundleName("g", "a"); anything else is dropped without a message.
        if (null != _removeBundleNames && !_removeBundleNames.isEmpty()) {
            removeBundleNames = new ArrayList(_removeBundleNames.size());
            for (String _removeName : (List<String>)_removeBundleNames) {
                // A name already registered is kept exactly as given.
                if (containsBundle(_removeName)) {
                    removeBundleNames.add(_removeName);
                } else {
                    // Example: "g,a" splits into two parts and becomes genBundleName("g", "a");
                    // "g" alone or "g,a,b" is dropped.
                    String segms[] = _removeName.split(",");
                    if (2 == segms.length) {
                        removeBundleNames.add(BundleHelper.genBundleName(segms[0], segms[1]));
                    }
                }
            }
            Log.d(TAG,  "removeBundleNames: " + StringUtil.collection2String(removeBundleNames));
        }

        Map updateBundlesMap = null;
        // Paths that do not exist are skipped with a warning; each remaining zip is parsed,
        // version-checked and signature-checked.
        if (updatePaths != null && !updatePaths.isEmpty()) {
            for (String path : (List<String>)updatePaths) {
                // A missing file is only logged; it does not abort the rest of the update.
                if (!(new File(path)).exists()) {
                    TraceLogger.w(TAG, "updateBundles() ignore: path=" + path + " is not exist.");
                    continue;
                }

                // Parses the zip; its location is still the download path until
                // copyAndInstallBundles replaces it.
                Bundle2 bi = createBundleFromPath(path);
                Bundle2 oldBundle = getBundle(bi.getName());
                boolean updateBundle = true;
                // revertBundles passes false, which allows installing an older version.
                if (checkVersion) {
                    // Only a registered bundle of the same name can make the version check fail.
                    if (oldBundle != null && !StringUtil.compareVersion(bi.getVersion(), oldBundle.getVersion())) {
                        updateBundle = false;
                    }
                }

                // In debug mode a version failure is logged and the bundle still goes on to the
                // signature check below.
                if (!updateBundle) {
                    if (!debugMode) {
                        MonitorLogger.footprint(TAG,
                            "MonitorPoint_DynamicLoad_UpgradeErr", path, bi.toString(),
                            null, null);
                        // oldBundle is non-null here, because updateBundle becomes false only when
                        // it exists.
                        throw new RuntimeException(bi + " 's BundleVersion is lower. vs "
                                                   + oldBundle.getVersion());
                    } else {
                        LogUtil.e(TAG, bi + " 's BundleVersion is lower: " + oldBundle
                                       + " but mIsDebug=" + debugMode);
                    }
                }
                // In debug mode a bundle that fails the signature check is logged and left out of
                // the update.
                if (signChecker.checkSign(bi)) {
                    if (updateBundlesMap == null) {
                        updateBundlesMap = new HashMap();
                    }
                    updateBundlesMap.put(bi.getName(), bi);
                } else {
                    // Outside debug mode a failed signature aborts the whole update before any
                    // file is copied.
                    if (!debugMode) {
                        MonitorLogger.footprint(TAG,
                            "MonitorPoint_DynamicLoad_UpgradeErr", path, bi.toString(),
                            null, null);
                        throw new RuntimeException(bi + " 's checkSign failed");
                    } else {
                        LogUtil.e(TAG, bi + " checkSign failed, but mIsDebug=" + debugMode);
                    }
                }
            }

            Log.d(TAG,  "updateBundlesMap: " + StringUtil.map2String(updateBundlesMap));
        }

        // Registered bundles whose files are deleted once the cfg has been written.
        List removeBundles = null;
        // Native libs of removed bundles, later passed to NativeLibManager.recoverSosFromApk.
        List removeSosFromApk = null;
        List recoverBundles = null;//需重新恢复到原始(主包)的bundle
        Map orgAllBundlesMap = null;//构造原始信息(从主包备份信息)
        List orgSLink = null;//列表对比的数据

        // 对于移除的bundle的处理
        if (removeBundleNames != null && !removeBundleNames.isEmpty()) {
            // Filled only when something is being removed, so later uses of orgSLink happen only
            // when recoverBundles is non-empty.
            orgAllBundlesMap = new HashMap();
            orgSLink = new ArrayList();
            // assets里面的数据保存着最初始的情况
            readAssetsBundlesCfg2(orgSLink, orgAllBundlesMap);
            // For each name: a bundle that is also in this update is not removed. A bundle
            // matching the apk version is dropped from the list. A bundle the apk still ships in
            // another version is restored from the apk. A bundle missing from the apk is removed
            // and its libs listed.
            Iterator iterator = removeBundleNames.iterator();
            while (iterator.hasNext()) {
                String removeBundleName = (String) iterator.next();
                Bundle2 removeBundle = getBundle(removeBundleName);
                // Names with no registered bundle stay in the list: they still count in the
                // immediacy check, the cfg removal and the key clean-up.
                if (null != removeBundle) {

                    //有更新的话，removeBundle为热更新的bundle
                    Bundle2 ubi = null;
                    // Checks whether this name is also being updated in the same call.
                    if(updateBundlesMap != null && !updateBundlesMap.isEmpty()) {
                        ubi = (Bundle2) updateBundlesMap.get(removeBundleName);
                    }
                    // An update for the same name wins over its removal.
                    if(null != ubi) {
                        // Same version as the registered one: nothing needs installing, yet the
                        // name is still reported as updated.
                        if (TextUtils.equals(ubi.getVersion(), removeBundle.getVersion())) {
                            // 版本相同，不需要再更新
                            updateBundlesMap.remove(removeBundleName);
                            updatedBundles.add(ubi.getName());
                        }
                        // Dropped from removeBundleNames as well, so the cfg keeps this bundle.
                        iterator.remove();
                        TraceLogger.w(TAG, "Can not recover the updated bundle: "
                                + removeBundle);
                        continue;
                    }

                    // Lists are created lazily; null means nothing to do for that step.
                    if (removeBundles == null) {
                        removeBundles = new ArrayList();
                    }
                    removeBundles.add(removeBundle);
                }
                // in mUpdateBundles and exist in apk
                if (updateBundlesMap != null && updateBundlesMap.containsKey(removeBundleName)) {
                    // Names that are being updated need no restoring.
                    continue;
                }
                // Nothing is registered under this name, so there is nothing to restore or clean.
                if (null == removeBundle) {
                    continue;
                }
                // 构造recoverBundle
                if(orgAllBundlesMap.containsKey(removeBundleName)) {
                    // The assets entry has the apk's own location and version for this bundle.
                    Bundle2 recoverBundle = (Bundle2) orgAllBundlesMap.get(removeBundleName);
                    //判断版本号，同一个直接不处理，否则进行从主包复制bundle
                    final Bundle2 curBundle2 = getBundle(removeBundleName);
                    // The registered bundle already is the apk's version, so nothing is removed or
                    // restored for this name.
                    if (StringUtil.equals(recoverBundle.getVersion(), curBundle2.getVersion())) {
                        iterator.remove();
                        if(removeBundles != null && !removeBundles.isEmpty()) {
                            removeBundles.remove(removeBundle);
                        }
                        TraceLogger.w(TAG, "Can not recover this original bundle: "
                                + recoverBundle);
                        continue;
                    }

                    // Restored bundles replace the removed ones in the registry and in the cfg.
                    if(recoverBundles == null) {
                        recoverBundles = new ArrayList();
                    }
                    recoverBundles.add(recoverBundle);
                    // Pure bundles need no file; non-pure ones need a file on disk before they can
                    // be registered.
                    if(!recoverBundle.isPure()) {
                        // 非纯bundle，需要把bundle复制到plugins目录
                        File soFile = new File(launcherApp.getApplicationInfo().dataDir + File.separator + "lib", recoverBundle.getLocation());
                        // A failed copy throws here, before bundleMap or the cfg are changed.
                        if( !soFile.exists()) {
                            String newLocation = DexFileUtil.generateBundleFileName(pluginsDir, recoverBundle.getName(), recoverBundle.getVersion());
                            if(!extractBundleFromApk2(recoverBundle.getLocation(), newLocation)) {
                                throw new RuntimeException("extractThingsFromApk(" + recoverBundle
                                        + ") failed.\r\n");
                            }
                            // 拷贝后，更新bundle数据(location)
                            recoverBundle.setLocation(newLocation);
                        } else {
                            // The absolute path replaces the bare .so name taken from the assets
                            // cfg.
                            recoverBundle.setLocation(soFile.getAbsolutePath());
                        }
                    }

                    // 复制需要恢复的bundle里的sos
                    List sosInRemoveBundle = removeBundle.getNativeLibs();
                    // Only libs that the restored bundle does not also list are collected;
                    // example: removed lists [x, y], restored lists [y], so only x is added.
                    if(sosInRemoveBundle != null && sosInRemoveBundle.size() > 0) {
                        if(removeSosFromApk == null) {
                            removeSosFromApk = new ArrayList();
                        }
                        // May be null, in which case every lib of the removed bundle is collected.
                        List sosInRecover = recoverBundle.getNativeLibs();
                        for(String so : (List<String>)sosInRemoveBundle) {
                            if(sosInRecover != null && sosInRecover.contains(so)) {
                                continue;
                            } else {
                                removeSosFromApk.add(so);
                            }
                        }
                    }
                } else {
                    // 原始的bundle已不存在于apk中
                    List sosInRemoveBundle = removeBundle.getNativeLibs();
                    // The apk no longer has this bundle, so every non-empty lib name it carried is
                    // collected.
                    if(sosInRemoveBundle != null && sosInRemoveBundle.size() > 0) {
                        if(removeSosFromApk == null) {
                            removeSosFromApk = new ArrayList();
                        }
                        for(String so : (List<String>)sosInRemoveBundle) {
                            if(!TextUtils.isEmpty(so)){
                                removeSosFromApk.add(so);
                            }
                        }
                    }
                }
            }

            Log.d(TAG,  "removeBundles=" + StringUtil.collection2String(removeBundles));
            Log.d(TAG,  "recoverBundle=" + StringUtil.collection2String(recoverBundles));
            Log.d(TAG,  "needRecoverSosFromApk=" + StringUtil.collection2String(removeSosFromApk));
        }

        // 安装 bundle
        List needExtractSosFromBundle = new ArrayList();
        // Old versions of updated bundles, deleted after the cfg write together with
        // removeBundles.
        List updatingRemoveBundles = null;
        // needExtractSosFromBundle is filled by copyAndInstallBundles with the bundles whose
        // native libs clash with files already in dataDir/lib or libDir.
        if (updateBundlesMap != null && !updateBundlesMap.isEmpty()) {
            // 【Important】安装新的bundle，解压sos
            try {
                // Copies every update into the plugins dir and points its location at the copy;
                // any failure is wrapped and rethrown before the registry changes.
                copyAndInstallBundles(updateBundlesMap, needExtractSosFromBundle);
            } catch (Throwable e) {
                Log.e(TAG, e);
                throw new RuntimeException(e);
            }

            // 需要删除的:不同版本号的相同名字的bundle
            Iterator iter1 = updateBundlesMap.values().iterator();
            // getBundle still returns the registered, old bundle here, because bundleMap has not
            // been changed yet.
            while (iter1.hasNext()) {
                Bundle2 newBundle = (Bundle2) iter1.next();
                Bundle2 oldBundle = getBundle(newBundle.getName());
                if (null != oldBundle) {
                    if (!newBundle.getVersion().equals(oldBundle.getVersion())) {
                        if (null == updatingRemoveBundles) {
                            updatingRemoveBundles = new ArrayList();
                        }
                        updatingRemoveBundles.add(oldBundle);
                    }
                }
            }
            Log.d(TAG,  "removeOldBundles=" + StringUtil.collection2String(updatingRemoveBundles));
            Log.d(TAG,  "needExtractSosFromBundle=" + StringUtil.collection2String(needExtractSosFromBundle));
        }

        // Stays true only while no updated or removed name already has a bundle class loader or is
        // a host bundle; example: updating a loaded bundle turns it false.
        boolean immediately = true;
        HostClassLoader hostClassLoader = getHostClassLoader();

        // 已加载或在host中的bundle不能立即生效
        if (updateBundlesMap != null && !updateBundlesMap.isEmpty()) {
            // Once a name turns immediately false, the remaining names no longer change it.
            for (String bundleName : (Set<String>)updateBundlesMap.keySet()) {
                if (immediately) {
                    if (!hostClassLoader.containsBundleClassLoader(bundleName)
                        && !isInHost(bundleName)) {
                        immediately = true;
                    } else {
                        immediately = false;
                    }
                }
            }
        }

        // The same rule applies to removed names.
        if (removeBundleNames != null && !removeBundleNames.isEmpty()) {
            for (String bundleName : (List<String>)removeBundleNames) {
                if (immediately) {
                    if (!hostClassLoader.containsBundleClassLoader(bundleName)
                        && !isInHost(bundleName)) {
                        immediately = true;
                    } else {
                        immediately = false;
                    }
                }
            }
        }
        Log.d(TAG,  "immediately by ClassLoader judge="+immediately);
        // Records that native libs wait for the next launch, which sets updatePending at the end.
        boolean hasSoExtractNextLaunch = false;
        // Native-lib work that has to wait forces the whole update to wait for a restart.
        if ((removeSosFromApk != null && !removeSosFromApk.isEmpty()) || !needExtractSosFromBundle.isEmpty()) {
            immediately = false;
            hasSoExtractNextLaunch = true;
        }

        Log.d(TAG,  "immediately="+immediately);
        // Applies the changes in this process in a fixed order: removals, then restores, then
        // updates, and finally resources are rebuilt.
        if (immediately) {
            // 移除 bundle 列表里所有 bundle数据
            if (removeBundles != null && !removeBundles.isEmpty()) {
                // Each removed bundle leaves the host sets, bundleMap, the component index, the
                // lookup cache and the class loader registry.
                for (Bundle2 removeBundle : (List<Bundle2>)removeBundles) {
                    String bundleName = removeBundle.getName();
                    hostBundleNames.remove(bundleName);
                    hostDependNames.remove(bundleName);
                    removeBundleFromMap(removeBundle);

                    List theList = removeBundle.getComponents();
                    if (theList != null && !theList.isEmpty()) {
                        for (String aTheList : (List<String>)theList) {
                            componentBundleMap.remove(aTheList);
                        }
                    }
                    // bundleLookups is guarded by its own monitor, shared with the host class
                    // loader.
                    synchronized (hostClassLoader.bundleLookups) {
                        // 移除缓存
                        hostClassLoader.bundleLookups.remove(bundleName);
                    }
                    // Drops the class loader for this name from the host class loader.
                    hostClassLoader.removeBundleClassLoader(bundleName);
                }
            }

            // recover lib in original bundles removed
            if(recoverBundles != null && !recoverBundles.isEmpty()) {
                // orgSLink is non-null here, since restored bundles are collected only in the
                // removal branch that builds it.
                Iterator iterator = recoverBundles.iterator();
                while (iterator.hasNext()) {
                    Bundle2 recoverBundle = (Bundle2) iterator.next();
                    String bundleName = recoverBundle.getName();
                    // recover to previous status
                    if (orgSLink.contains(bundleName)) {
                        // A restored bundle goes back to the host set only if the assets cfg
                        // listed it as a host bundle; otherwise it becomes a dependency.
                        hostBundleNames.add(bundleName);
                        hostDependNames.remove(bundleName);
                    } else {
                        hostBundleNames.remove(bundleName);
                        hostDependNames.add(bundleName);
                    }
                    // Each restored bundle is registered, indexed by component, cleared from the
                    // lookup cache and given a new class loader.
                    putBundle(recoverBundle);
                    List theList = recoverBundle.getComponents();
                    if (theList != null && !theList.isEmpty()) {
                        for (String aTheList : (List<String>)theList) {
                            componentBundleMap.put(aTheList, recoverBundle);
                        }
                    }
                    synchronized (hostClassLoader.bundleLookups) {
                        hostClassLoader.bundleLookups.remove(bundleName);
                    }
                    // Created after the lookup cache entry is cleared.
                    hostClassLoader.createBundleClassLoader2(recoverBundle);
                }
            }

            // Updated bundles always become dependencies, never host bundles.
            if (updateBundlesMap != null && !updateBundlesMap.isEmpty()) {
                // Names move out of the host set and into the depend set.
                hostBundleNames.removeAll(updateBundlesMap.keySet());
                hostDependNames.addAll(updateBundlesMap.keySet());
                // 将需更新的bundle加入到bundleMap
                putBundles(updateBundlesMap);
                // 将需更新的bundle加入到componentBundleMap和loader
                for (Bundle2 bi : (Collection<Bundle2>)updateBundlesMap.values()) {
                    List theList = bi.getComponents();
                    if (theList != null && !theList.isEmpty()) {
                        for (String aTheList : (List<String>)theList) {
                            componentBundleMap.put(aTheList, bi);
                        }
                    }
                    // 去掉之前通过host查找bundle的缓存记录
                    synchronized (hostClassLoader.bundleLookups) {
                        hostClassLoader.bundleLookups.remove(bi.getName());
                    }
                    hostClassLoader.createBundleClassLoader2(bi);
                }
            }
            // Resources are rebuilt once, after every registry change above.
            launcherApp.setupResources(false);
        } else {
            // 如果包得数量不为空就优化
            if (updateBundlesMap != null && !updateBundlesMap.isEmpty()) {
                // Deferred case: bundleMap stays as it is, and only optimized dex files are
                // produced for the new bundles.
                optimizeBundles(updateBundlesMap);
            }
        }
        // Cfg content is the registry, overlaid by allBundles, minus removed names, plus restored
        // and updated bundles; allBundles gets the same edits so later writes keep them.
        Map newAllBundleMap = new HashMap();
        newAllBundleMap.putAll(getAllBundles());
        newAllBundleMap.putAll(allBundles);

        TraceLogger.w(TAG,  "mAllBundles=" + StringUtil.map2String(allBundles));

        // Removal is applied after allBundles was laid over the registry, so these names drop out
        // even if allBundles held them.
        if (removeBundleNames != null && !removeBundleNames.isEmpty()) {
            for (String removeBundleName : (List<String>)removeBundleNames) {
                allBundles.remove(removeBundleName);
                newAllBundleMap.remove(removeBundleName);
            }
        }

        // Restored entries overwrite the registered ones of the same name.
        if (recoverBundles != null && !recoverBundles.isEmpty()) {
            for (Bundle2 recoverBundle : (List<Bundle2>)recoverBundles) {
                allBundles.put(recoverBundle.getName(), recoverBundle);
                newAllBundleMap.put(recoverBundle.getName(), recoverBundle);
            }
        }

        // Updated entries are put last, so they win over everything else in the cfg.
        if (updateBundlesMap != null && !updateBundlesMap.isEmpty()) {
            allBundles.putAll(updateBundlesMap);
            newAllBundleMap.putAll(updateBundlesMap);
        }

        // The next launch reads the host list from the cfg: current host names, plus restored
        // bundles that the assets listed as host, minus updated names. If the result is empty,
        // writeCfgLocked falls back to hostBundleNames.
        if (!immediately) {
            // 立即生效的相反判断就是下次重启生效
            List slink = new ArrayList(hostBundleNames);
            // Restored bundles that were host bundles in the assets are added back to the host
            // list.
            if(recoverBundles != null && !recoverBundles.isEmpty()) {
                Iterator iterator = recoverBundles.iterator();
                while (iterator.hasNext()) {
                    String bundleName = ((Bundle2)iterator.next()).getName();
                    if (orgSLink.contains(bundleName)) {
                        slink.add(bundleName);
                    }
                }
            }
            // Updated names never stay in the host list.
            if (updateBundlesMap != null && !updateBundlesMap.isEmpty()) {
                for (String bundleName : (Set<String>) updateBundlesMap.keySet()) {
                    slink.remove(bundleName);
                }
            }
            // 写入bundles.cfg
            writeCfg2(false, slink, newAllBundleMap.values(), false);
        } else {
            // 如果立刻生效的话  直接写入
            writeCfg2(false, null, newAllBundleMap.values(), false);
        }
        // Captured at once, because any later write resets the flag.
        final boolean cfgSaved = !cfgWriteFailed;

        // 更新完成之后，要把无效的本地保存的热更新的结点删除调
        synchronized (BundleUpdate.class) {
            // 取出所有的key的值，BundleName@版本号
            Set actualRemoveBundleKeys = BundleUpdate.getUpdateBundleKeys(launcherApp);
            // Example: keys {a@1, b@2}, updating a to 3 and removing b leaves {a@3}; only the
            // first key matching each prefix is removed.
            if (removeBundleNames != null && !removeBundleNames.isEmpty()) {
                if (!actualRemoveBundleKeys.isEmpty()) {
                    for (String removeBundleName : (List<String>)removeBundleNames) {
                        Iterator iterator = actualRemoveBundleKeys.iterator();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            // The trailing @ keeps a name from matching a longer name that shares
                            // its prefix.
                            if (key.startsWith(removeBundleName + "@")) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
            // 处理更新的bundle数据
            if (updateBundlesMap != null && !updateBundlesMap.isEmpty()) {
                // Each updated bundle replaces its name@ key with name@version.
                for (Bundle2 updateBundle : (Collection<Bundle2>) updateBundlesMap.values()) {
                    // 移除保存老的bundle相关的key信息
                    Iterator iterator = actualRemoveBundleKeys.iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        if (key.startsWith(updateBundle.getName() + "@")) {
                            iterator.remove();
                            break;
                        }
                    }
                    // Added after the old key is removed, so each name keeps a single key.
                    actualRemoveBundleKeys.add(updateBundle.getName() + "@" + updateBundle.getVersion());
                }
            }
            // 保存至文件，
            BundleUpdate.saveUpdateBundleKeys(launcherApp, actualRemoveBundleKeys);
        }

        // Collects the files to delete: removed bundles plus old versions replaced by updates.
        List del = new ArrayList();
        if (removeBundles != null && !removeBundles.isEmpty()) {
            del.addAll(removeBundles);
        }

        if (updatingRemoveBundles != null && !updatingRemoveBundles.isEmpty()) {
            del.addAll(updatingRemoveBundles);
        }

        Log.d(TAG,  "del=" + StringUtil.collection2String(del));

        // Files are deleted only after bundles.cfg was written successfully and the update keys
        // are written, so the cfg never lists a file this method has just deleted.
        if (!del.isEmpty() && cfgSaved) {
            // Bundle files and optimized outputs go first, then the native libs that came with
            // these bundles.
            deleteBundles((Bundle2[]) del.toArray(new Bundle2[del.size()]));
            // 移除bundle自带的sofile
            BundleDeployer.removeBundleLibs(pluginsDir, libDir, (Bundle2[]) del.toArray(new Bundle2[del.size()]));
        }

        // Runs in both the immediate and the deferred case, once the cfg has been written.
        if (removeSosFromApk != null && !removeSosFromApk.isEmpty()) {
            // 恢复存在于apk（主包）中的移除bundle所携带lib
            NativeLibManager.recoverSosFromApk(pluginsDir, libDir, (String[]) removeSosFromApk
                .toArray(new String[removeSosFromApk.size()]));
        }

        // Clashing libs are handed to NativeLibManager here, so they can be placed for the next
        // launch.
        if (!needExtractSosFromBundle.isEmpty()) {
            // 拷贝更新进来的bundle所携带的sos
            NativeLibManager.extractSosFromBundles(pluginsDir, libDir, (Bundle2[]) needExtractSosFromBundle
                .toArray(new Bundle2[needExtractSosFromBundle.size()]));
        }

        // Adds every installed name to the caller's set, alongside same-version names added
        // earlier.
        if (updateBundlesMap != null && !updateBundlesMap.isEmpty()) {
            updatedBundles.addAll(updateBundlesMap.keySet());
        }

        // 如果有动态库需要重启生效，设置标记（防并发同时更新）
        if (hasSoExtractNextLaunch && !immediately) {
            // hasSoExtractNextLaunch already implies immediately is false; the flag blocks further
            // updates until a restart.
            updatePending = true;
        }

        // true means the changes are live now; false means they need a restart.
        return immediately;
    }

    /**
     * install bundles by original location, return installed bundles.
     */
    @Override
    public final Set revertBundles(List revertBundleNames) {
        // Copies the apk's version of each named bundle into files/apps and installs these copies
        // through updateBundles with version checking off. Names the apk does not ship are passed
        // as removals. The caller's list is changed in place, and null is returned for a null or
        // empty list.
        Set updatedBundles = null;
        MonitorLogger.footprint("dynamicLoadToCheck", "revert");
        // A null or empty list returns null, not an empty set.
        if (revertBundleNames == null || revertBundleNames.isEmpty()) {
            return updatedBundles;
        }

        List bundleFiles = new ArrayList(revertBundleNames.size());

        // Temporary folder for the copies, created if missing.
        File rootDir = new File(launcherApp.getFilesDir(), "apps");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        Map allBundles = new HashMap();
        // Only the bundles of the assets cfg are needed here; slinks is passed as null.
        readAssetsBundlesCfg2(null, allBundles);
        for (Bundle2 bi : (Collection<Bundle2>) allBundles.values()) {
            String bundleName = bi.getName();
            String location = bi.getLocation();
            // Only bundles the caller asked for are copied.
            if (!revertBundleNames.contains(bundleName)) {
                continue;
            }
            String newLocation = rootDir.getAbsolutePath() + File.separator + location;
            // copyBundleFile throws on failure, which aborts the revert before updateBundles runs.
            copyBundleFile(location, newLocation);
            bundleFiles.add(newLocation);
            // Each matched name is taken out of the caller's list; the loop ends once no names are
            // left.
            revertBundleNames.remove(bundleName);
            if (revertBundleNames.isEmpty()) {
                break;
            }

            // Removes any duplicates of the same name, so they are not treated as removals later.
            while (revertBundleNames.contains(bundleName)) {
                revertBundleNames.remove(bundleName);
            }
        }

        // Names still left are not shipped in the apk, so they are handled as plain removals.
        List removeBundleNames = new ArrayList(revertBundleNames.size());
        for (String bundleName : (List<String>) revertBundleNames) {
            removeBundleNames.add(bundleName);
        }

        updatedBundles = new HashSet(bundleFiles.size());

        // checkVersion false allows installing the apk's older versions over updated ones.
        updateBundles(bundleFiles, removeBundleNames, updatedBundles, false);

        // 删除
        for (String file : (List<String>)bundleFiles) {
            // The temporary copies can go, because copyAndInstallBundles has already copied them
            // into the plugins dir.
            FileUtil.deleteSingleFileImmediately(file);
        }

        return updatedBundles;
    }

    /**
     * 做bundle的优化，生成dex文件
     */
    @SuppressLint("NewApi")
    private void optimizeBundles(Map updateBundles) {
        // Cross-process lock, so only one process at a time writes optimized dex files into
        // optDir.
        ProcessLock pLock = new ProcessLock(LauncherApplication.getInstance().getCacheDir()
            + "/.optimize.lock");
        try {
            pLock.lock();

            createDexClassLoaders(updateBundles);
        } finally {
            pLock.unlock();
        }
    }

    /**
     * Each loader is discarded; it is built only for the dex optimization its constructor does
     * into optDir, so the next launch can load the bundle faster.
     */
    private void createDexClassLoaders(Map updateBundles) {
        if (updateBundles != null && !updateBundles.isEmpty()) {
            HostClassLoader hostClassLoader = getHostClassLoader();
            Collection values = updateBundles.values();
            for (Object updateBundle : values) {
                // The bundle location is the installed copy in the plugins dir, set by
                // copyAndInstallBundles.
                Bundle2 bi = (Bundle2) updateBundle;
                // 解析优化(生成dex文件)
                new DexClassLoader(bi.getLocation(), getOptDir(), hostClassLoader.getLibPath(),
                    hostClassLoader.getParent());
            }
        }
    }

    /**
     * 安装bundle，sos不延后解压
     */
    private void installBundles(Map updateBundles) {
        // A null list means native libs are never deferred; they are extracted right away even
        // when a file of the same name exists.
        copyAndInstallBundles(updateBundles, null);
    }

    /**
     * 拷贝bundle文件并解压其中的sos
     *
     * @param updateBundles  待更新列表
     * @param needExtractSoBundles  so库冲突、需延后解压sos的bundle集合
     */
    private void copyAndInstallBundles(Map updateBundles, List needExtractSoBundles) {
        // For each bundle: copy its file to the plugins path named by name and version, extract
        // its native libs now or defer them on a name clash, then point its location at the copy.
        if (updateBundles != null && !updateBundles.isEmpty()) {
            Collection values = updateBundles.values();
            for (Object updateBundle : values) {
                Bundle2 bi = (Bundle2) updateBundle;
                String bundleName = bi.getName();
                String location = bi.getLocation();
                // 获得bundle文件的路径
                String newLocation = DexFileUtil.generateBundleFileName(pluginsDir, bi.getName(),
                    bi.getVersion());
                MonitorLogger.footprint("dynamicLoadToCheck", "install:" + location + " dest: "
                                                              + newLocation);
                TraceLogger.e(TAG, bundleName + " install: " + location + ", dest: " + newLocation);
                // 把bundle文件拷贝到plugins目录
                FileUtil.copyFile(location, newLocation);

                // 解压bundle中的sos到plugins_lib
                List theList = bi.getNativeLibs();
                // 判断待安装的bundle中是否包含so库
                if (theList != null && !theList.isEmpty()) {
                    // 默认情况下认为可以立刻把 sos 从 bundle 中解压出来
                    boolean canExtractSoBundleNow = true;
                    // Example: libs [libx.so] while libDir/libx.so exists: the bundle goes to the
                    // deferral list and nothing is extracted now.
                    for (String nativeLib : (List<String>) theList) {
                        File appLibFile = new File(launcherApp.getApplicationInfo().dataDir
                                                   + File.separator + "lib" + File.separator
                                                   + nativeLib);
                        // A file of the same name in either lib directory counts as a clash.
                        File pluginLibFile = new File(libDir + File.separator + nativeLib);
                        // 判断data/data/pkg/lib/和plugins_lib下是否存在相同名字的文件
                        if (appLibFile.exists() || pluginLibFile.exists()) {
                            // A single clash is enough to defer all of this bundle's libs.
                            canExtractSoBundleNow = false;
                            break;
                        }
                    }
                    // 说明此时存在so库冲突，需要延后补偿
                    if (needExtractSoBundles != null && !canExtractSoBundleNow) {
                        // Deferral needs a non-null list; without one, the else branch extracts
                        // anyway.
                        needExtractSoBundles.add(bi);
                    } else {
                        // Extracted from the new copy, not from the download path.
                        String[] filesToExtract = new String[theList.size()];
                        theList.toArray(filesToExtract);
                        BundleInfo.extractSosFromZipFile(launcherApp, newLocation, filesToExtract,
                            libDir, 1, false);
                    }
                }

                // Set last, because until here getLocation was still the source path used for
                // copying.
                bi.setLocation(newLocation);

            }
        }
    }

    @Override
    public final void cleanNativeLibs() {
        // Runs the three native-lib passes with null selections; doExtractBundles calls this
        // before checkBundleLibs2.
        BundleDeployer.removeBundleLibs(pluginsDir, libDir, null);

        NativeLibManager.recoverSosFromApk(pluginsDir, libDir, (String[]) null);
        NativeLibManager.extractSosFromBundles(pluginsDir, libDir, (Bundle2[]) null);
    }

    /**
     * 删除具体的bundle
     */
    @Override
    public final void deleteBundles(Bundle2... delBundles) {
        // Deletes bundle files and their optimized output; bundleMap and the cfg are not changed.
        BundleDeployer.deleteBundleFiles(pluginsDir, optDir, delBundles);
    }

    /**
     * Created in the constructor; checks bundle signatures for addExternalBundle and
     * updateBundles.
     */
    private SignChecker signChecker;

    @Override
    @Deprecated
    public final void resetSignChecker() {
        // Resets the signature checker's state.
        signChecker.reset();
    }

    @Override
    public final String[] getSortedHostBundleNames() {
        // Host names with no registered bundle are skipped; the rest are sorted by the natural
        // order of Bundle2 and returned as names.
        List theList = new ArrayList();
        for (String bundleName : (Set<String>)hostBundleNames) {
            Bundle2 b = getBundle(bundleName);
            if (null != b) {
                theList.add(b);
            }
        }
        // Relies on Bundle2 being Comparable; the sort uses bundles, not names.
        Collections.sort(theList);
        List sortedBundleNameList = new ArrayList();
        for (Object aTheList : theList) {
            Bundle2 bi = (Bundle2) aTheList;
            sortedBundleNameList.add(bi.getName());
        }

        return (String[]) sortedBundleNameList
            .toArray(new String[sortedBundleNameList.size()]);
    }

    @Override
    public final Bundle2 getBundleByComponent(String className) {
        // Returns null for classes that no registered bundle lists as a component.
        return (Bundle2) componentBundleMap.get(className);
    }

    /**
     * 从bundles.cfg中获取有效的bundleLocation
     *
     * @param groupId  包名
     * @param artifactId  插件名
     * @param bundleVersion  插件版本
     * @return  查找到的可用插件的绝对路径
     */
    @Override
    public final String findBundleLocation(String groupId, String artifactId,
                                           String bundleVersion) {
        // Reads the persisted cfg, not bundleMap, so it reflects changes written for the next
        // launch. It returns null if any argument is null or the read fails.
        String location = null;
        // A null argument skips the lookup and returns null.
        if (null != groupId && null != artifactId && null != bundleVersion) {
            String artifact = BundleHelper.genBundleName(groupId, artifactId);
            try {
                // 从bundles.cfg中找出此bundle,返回位置
                location = getBundleLocationFromCfg(artifact, bundleVersion);
            } catch (Throwable e) {
                TraceLogger.e(TAG, e);
            }
        }
        return location;
    }

    /**
     * write bundles.cfg with hostBundleNames and bundles.
     */
    @Override
    public synchronized final void writeCfg2(final boolean setup, final List slinks,
                                             final Collection bundles,final boolean updateLocation) {
        // 加一个跨进程锁
        ProcessLock l1 = new ProcessLock(LauncherApplication.getInstance().getCacheDir()
                + "/.writeCfg.lock");
        // The synchronized method excludes other threads here, and the file lock excludes other
        // processes.
        try {
            l1.lock();
            writeCfgLocked(setup, slinks, bundles, updateLocation);
        } finally {
            l1.unlock();
        }
    }

    /**
     * Failures never propagate: they set cfgWriteFailed and are reported, so callers must check
     * the flag.
     */
    private synchronized void writeCfgLocked(final boolean setup, List slinks,
                                             final Collection bundles,final boolean updateLocation) {
        // A setup write happens at most once successfully; later setup calls return at once.
        if (setup && cfgWritten) {
            TraceLogger.v(TAG, new RuntimeException("writeCfg(setup=true(mAlreadyWritten=true), "
                                                       + "updateLocation="+updateLocation+"), return."));
            return;
        }

        // Reset first, so the flag only describes this write.
        cfgWriteFailed = false;
        try {
            // slinks为空就赋值成所有的
            if (slinks == null || slinks.isEmpty()) {
                // A null or empty host list falls back to the current hostBundleNames.
                slinks = new ArrayList(hostBundleNames);
            }
            TraceLogger.v(TAG, new RuntimeException("writeCfg(setup=" + setup + ", updateLocation="
                    + updateLocation + ")"));
            // With updateLocation, entries in allBundles replace the same names in bundles;
            // example: bundles {a@1, b@1} and allBundles {a@2, c@1} write {a@2, b@1, c@1}.
            if (updateLocation) {
                // With an empty allBundles, bundles are written unchanged.
                if (allBundles != null && !allBundles.isEmpty()) {
                    TraceLogger.w(TAG,  "mAllBundles=" + StringUtil.map2String(allBundles));
                    Map newBundlesMap = new HashMap();
                    // Bundles that allBundles does not hold are kept as given.
                    for (Object o : bundles) {
                        Bundle2 bi = (Bundle2)o;
                        String bundleName = bi.getName();
                        if (allBundles.containsKey(bundleName)) {
                            Bundle2 updateBundle = (Bundle2) allBundles.get(bundleName);
                            if (StringUtil.equals(bi.getLocation(), updateBundle.getLocation())) {
                                TraceLogger
                                    .d(TAG,  "writeCfg: " + bi + " has effected already.");
                            } else {
                                TraceLogger.d(
                                    TAG,
                                    "writeCfg: " + bi + " will be replaced by "
                                                            + updateBundle);
                            }
                        } else {
                            // 保留未更新的bundle
                            newBundlesMap.put(bundleName, bi);
                        }
                    }

                    // Every entry of allBundles is written, even names missing from bundles.
                    newBundlesMap.putAll(allBundles);

                    bundleCfgManager.writeBundlesToCfg2(slinks, new ArrayList(newBundlesMap.values()));
                } else {
                    bundleCfgManager.writeBundlesToCfg2(slinks, new ArrayList(bundles));
                }
            } else {
                bundleCfgManager.writeBundlesToCfg2(slinks, new ArrayList(bundles));
            }
            // Set only after a successful write, so a failed setup write can be retried.
            cfgWritten = true;
        } catch (Throwable e) {
            // Read by updateBundles to hold back file deletion when the cfg could not be saved.
            cfgWriteFailed = true;
            TraceLogger.e(TAG, e);

            MonitorLogger.exception(e, "writeCfg-exception:");
            MonitorLogger.flush(true);
            MonitorLogger.upload(null);
        }
    }

    // ///////////////// copy bundle from apk to location /////////////
    private void copyBundleFile(String name, String location) {
        // Cross-process lock around the copy out of the apk.
        ProcessLock l1 = new ProcessLock(LauncherApplication.getInstance().getCacheDir()
                + "/.copyBundleFile.lock");
        try {
            l1.lock();
            copyBundleFileLocked(name, location);
        } finally {
            l1.unlock();
        }
    }

    /**
     * copy bundle file from the apk to newPath. If find error, throw exception.
     */
    private void copyBundleFileLocked(String name, String newPath) {
        // Any failure, including a missing entry, is rethrown unchecked through sneakyThrow.
        try {
            BufferedInputStream bis = null;
            try {
                // 取出app的classLoader
                final ClassLoader contextClassLoader = launcherApp.getClass().getClassLoader();
                // The app's own class loader is the last-resort source inside
                // getEntryInputStream2.
                InputStream bin = getEntryInputStream2(contextClassLoader, name, STLLibUtil.getSupportCpuList("armeabi-v7a", "armeabi"));
                // No source had the entry; this IOException reaches the caller through
                // sneakyThrow.
                if (bin == null) {
                    throw new IOException("null == EntryInputStream, Failed to copyBundleFile[name="
                                          + name + ", newPath=" + newPath + "]");
                }
                bis = new BufferedInputStream(bin);
                File newFile = new File(newPath);
                FileUtil.copyFile(bis, newFile);
            } finally {
                if (null != bis) {
                    bis.close();
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    /**
     * Looks for lib/<cpu>/<bundleName> in three sources in turn: the apk's java.util.zip ZipFile,
     * then its zip4j view, then classLoader resources. Within each source it tries the cpus in the
     * given order. Returns null when nothing is found; the caller owns and closes the returned
     * stream.
     */
    @Override
    public final InputStream getEntryInputStream2(ClassLoader classLoader, String bundleName, String... cpus) {
        // Null until some source yields a stream.
        InputStream in = null;
        // 从apk文件中拿出对应的 entry
        ApkFile apk = ApkFile.getInstance(launcherApp);
        ZipFile zip = apk.getZipFile();
        if(zip != null) {
            // cpus为支持的abi列表
            for(String cpu : cpus) {
                // 路径为lib/${cpu}/${bundleName}
                String path = "lib" + File.separator + cpu + File.separator + bundleName;
                // Example: cpus [armeabi-v7a, armeabi] and name libfoo.so try
                // lib/armeabi-v7a/libfoo.so first.
                ZipEntry entry = zip.getEntry(path);
                if (entry != null) {
                    try {
                        in = zip.getInputStream(entry);
                        if(in != null) {
                            break;
                        }
                    } catch (IOException e) {
                        TraceLogger.w(TAG, e);
                    }
                }
            }
        }
        // The zip4j view is tried only when the standard zip gave no stream.
        if(in == null) {
            net.lingala.zip4j.core.ZipFile zip2 = apk.getZipFile2();
            if(zip2 != null) {
                for(String cpu : cpus) {
                    String path = "lib" + File.separator + cpu + File.separator + bundleName;
                    try {
                        FileHeader fileHeader = zip2.getFileHeader(path);
                        if (fileHeader == null) {
                            if(LogUtil.isDebug()) {
                                LogUtil.v(TAG, "null == fileHandler : path=" + path);
                            }
                        } else {
                            in = zip2.getInputStream(fileHeader);
                        }
                    } catch (ZipException e) {
                        TraceLogger.w(TAG, e);
                    }
                    if(in != null) {
                        break;
                    }
                }
            }
        }
        // Class loader resources are the last resort.
        if(in == null) {
            // 从classLoader的资源中读取 lib/${cpu}/${bundleName}
            for(String cpu : cpus) {
                // Same path form as above, resolved through the given class loader.
                String path = "lib" + File.separator + cpu + File.separator + bundleName;
                in = classLoader.getResourceAsStream(path);
                if(in != null) {
                    return in;
                }
            }
        }

        return in;
    }

    // ///////////////////////// getters and setters
    // ////////////////////////
    @Override
    public final Iterator getBundleIterator() {
        // Iterator over the live values; ConcurrentHashMap iterators do not throw
        // ConcurrentModificationException when the map changes.
        return bundleMap.values().iterator();
    }

    @Override
    public final Bundle2 getBundle(String bundleName) {
        return findBundle(bundleName);
    }

    /**
     * Linear scan that returns the first bundle with this package id, or null.
     */
    @Override
    public final Bundle2 getBundleByPackageId(int id) {
        Iterator it = bundleMap.values().iterator();
        while (it.hasNext()) {
            Bundle2 bi = (Bundle2) it.next();
            if (bi.getPackageId() == id) {
                return bi;
            }
        }

        return null;
    }

    private Collection getBundles() {
        return bundleMap.values();
    }

    private void putBundles(Map bundles) {
        bundleMap.putAll(bundles);
    }

    private void putBundle(Bundle2 bi) {
        bundleMap.put(bi.getName(), bi);
    }

    private Bundle2 findBundle(String name) {
        return (Bundle2) bundleMap.get(name);
    }

    private boolean containsBundle(String name) {
        return bundleMap.containsKey(name);
    }

    private void removeBundleFromMap(Bundle2 bi) {
        bundleMap.remove(bi.getName());
    }

    /**
     * 直接获取所有bundles
     *
     * @return ConcurrentHashMap
     */
    @Override
    public final Map getAllBundles() {
        // Returns the live ConcurrentHashMap, not a copy, so callers' changes alter the registry
        // directly; it rejects null keys and values.
        return bundleMap;
    }

    @Override
    public final Collection getBundleCollection() {
        return getBundles();
    }

    /**
     * Target of native-lib extraction; set in the constructor.
     */
    private String libDir; // app_plugins_lib
    /**
     * Reads the registry: an empty version matches any version, and a missing bundle or a version
     * mismatch gives null.
     */
    @Override
    public String getBundleLocation(String bundleName, String bundleVersion) {
        String bundleLocation = null;
        Bundle2 bi = findBundle(bundleName);
        if (null != bi) {
            // A null or empty bundleVersion matches whatever version is registered.
            if (StringUtil.isEmpty(bundleVersion)
                || StringUtil.equals(bi.getVersion(), bundleVersion)) {
                bundleLocation = bi.getLocation();
            }
        }
        return bundleLocation;
    }

    /**
     * Synchronized with writeCfg2, so within this process a lookup never reads a half-written cfg;
     * an IOException gives null.
     */
    @Override
    public final synchronized String getBundleLocationFromCfg(String bundleName, String bundleVersion) {
        try {
            // 这里只是做查询逻辑,从bundle.cfg中读取指定bundle的路径(location)
            return bundleCfgManager.getBundleLocationFromCfg(bundleName, bundleVersion);
        } catch (IOException e) {
            TraceLogger.w(TAG, e);
        }
        return null;
    }

    @Override
    public final String getLibDir() {
        return libDir;
    }

    // //////////////////Bundle Load Observers /////////////////////
    @Override
    public final void addBundleLoadObserver(BundleLoadObserver observer) {
        bundleLoadObservers.add(observer);
    }

    @Override
    public final void removeBundleLoadObserver(BundleLoadObserver observer) {
        bundleLoadObservers.remove(observer);
    }

    /**
     * A throwing observer is logged and the rest are still called.
     */
    @Override
    public final void notifyBundleLoad(String bundleName,ClassLoader cl) {
        // Observers are called in the order they were added.
        for (Object bundleLoadObserver : bundleLoadObservers) {
            try {
                ((BundleLoadObserver) bundleLoadObserver).onBundleLoad(bundleName,cl);
            } catch (Throwable tr) {
                TraceLogger.w(TAG, tr);
            }
        }
    }

    /**
     * Sets the StartupSafeguard flag before taking the cross-process lock.
     */
    @Override
    public final String extractBundle(Bundle2 bundle, InputStream bundleinputStream, final boolean updateBundleCfg) {
        // Marks that bundle extraction has run, even if the copy later fails.
        StartupSafeguard.hasExtractBundles = true;
        ProcessLock l1 = new ProcessLock(LauncherApplication.getInstance().getCacheDir()
                + "/.extractBundle.lock");
        try {
            l1.lock();
            return extractBundleLocked(bundle, bundleinputStream, updateBundleCfg);
        } finally {
            l1.unlock();
        }
    }

    /**
     * Copies the bundle to the plugins path for its name and version and points its location
     * there. With updateBundleCfg, stale files are removed first and the cfg is rewritten. Any
     * failure is rethrown as an unchecked IOException.
     */
    private String extractBundleLocked(Bundle2 bundle, InputStream bundleinputStream, final boolean updateBundleCfg) {
        // With no stream given, lib<name>.so is read from the apk; if it is missing, an
        // IOException is thrown before any file is touched.
        if (null == bundleinputStream) {
            // lib${bundleName}.so
            bundleinputStream = getEntryInputStream2(getClass().getClassLoader(), "lib" + bundle.getName() + ".so", STLLibUtil.getSupportCpuList("armeabi-v7a", "armeabi"));
            if (null == bundleinputStream) {
                throw sneakyThrow(new IOException("Failed to getEntryInputStream() == null, bundle=" + bundle
                        + ", inputStream=" + bundleinputStream + ", persistence="
                        + updateBundleCfg));
            }
        }
        BufferedInputStream bufInput = null;
        String newLocation;
        try {
            // 获得bundle文件的路径
            newLocation = DexFileUtil.generateBundleFileName(pluginsDir, bundle.getName(), bundle.getVersion());
            // Target path is built from the bundle's name and version inside the plugins dir.
            final File out = new File(newLocation);
            // Only persistent extractions delete the old optimized dex and the old target first.
            if (updateBundleCfg) {
                FileUtil.deleteSingleFileImmediately(DexFileUtil.generateOutputName(newLocation,
                        optDir));
                FileUtil.deleteSingleFileImmediately(newLocation);
            }

            // Wrapping means the finally below also closes the caller's stream.
            bufInput = new BufferedInputStream(bundleinputStream);
            FileUtil.copyFile(bufInput, out);
            TraceLogger.w(
                    TAG,
                    new RuntimeException("Oh, yeah!!! => Success to copy " + bundle + " to "
                            + newLocation));
            bundle.setLocation(newLocation);
            // updateLocation=true keeps the entries in allBundles over the registry's for the same
            // names.
            if (updateBundleCfg) {
                // write bundles.cfg
                writeCfg2(false, null, getAllBundles().values(), true);
            }
        } catch (Throwable e) {
            // Wraps every failure, including the cfg write's, with the bundle in the message.
            throw sneakyThrow(new IOException("Failed to copy bundle: " + bundle, e));
        } finally {
            // closeSafely also runs when the copy throws.
            StreamUtil.closeSafely(bufInput);
        }

        return newLocation;
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable, checked or not, is thrown
        // unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e); the method never returns.
        throw (T) thrown;
    }
}
