/*
 * Loads bundle reuse combinations from the reused_bundles.ini asset once per process and checks
 * whether a set of pending updates satisfies a combination. The private constructor passes itself
 * to ApkFileReader as the stream callback, so onInputStream fills combinations while the instance
 * is being built. getInstance creates that single instance lazily under a class lock. Each
 * combination maps a bundle name to its allowed versions, and findReusedBundles tests one such map
 * against name@version strings.
 */
package com.alipay.mobile.quinox.bundle;

import android.content.Context;

import com.alipay.mobile.quinox.apkfile.ApkFileInputStreamCallback;
import com.alipay.mobile.quinox.apkfile.ApkFileReader;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobile.quinox.utils.ini.IniReader;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 从assets/reused_bundles.ini中读取bundle组合，每个section是一个组合，例如：
 * <pre>
 *   [combination]
 *   bundleA=1.0.0
 *   bundleB=1.0.0|1.0.1
 * </pre>
 * key为bundleName，value为该bundle的版本，多个版本用"|"分开。
 */
class ReusedBundleRegistry implements ApkFileInputStreamCallback {
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ReusedBundleRegistry instance;
    
    /**
     * Maps each section name to a Map of bundle name to a Set of version strings; it stays null
     * when no section was parsed.
     */
    private Map combinations;
    
    private ReusedBundleRegistry(Context context) {
        // 从assets/reused_bundles.ini读取组合配置，结果由onInputStream回调解析
        ApkFileReader reader = new ApkFileReader();
        reader.readAssets(context, "reused_bundles.ini", this);
    }
    
    /**
     * Only the first caller's context is used; later calls get the cached instance whatever
     * context they pass.
     */
    public static ReusedBundleRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (ReusedBundleRegistry.class) {
                if (instance == null) {
                    instance = new ReusedBundleRegistry(context);
                }
            }
        }
        return instance;
    }
    
    @Override
    public boolean onInputStream(InputStream is) {
        // A null stream returns false. Once the INI reader has been built and its sections read,
        // the result is true even if later parsing throws; any Throwable is only logged.
        boolean bRet = false;
        if (is != null) {
            try {
                IniReader reader = new IniReader(is);
                Map sections = reader.getSections();
                bRet = true;
                if (sections != null && !sections.isEmpty()) {
                    combinations = new HashMap(sections.size());
                    for (Iterator it = sections.entrySet().iterator(); it.hasNext();) {
                        Map.Entry entry = (Entry) it.next();
                        String name = (String) entry.getKey();
                        Map combination = (Map) entry.getValue();
                        Map map = new HashMap(combination.size());
                        for (Iterator it2 = combination.entrySet().iterator(); it2.hasNext();) {
                            Map.Entry ent = (Entry) it2.next();
                            String bundleName = (String) ent.getKey();
                            String bundleVals = (String) ent.getValue();
                            if (!StringUtil.isEmpty(bundleVals)) {
                                // The pipe is escaped because split takes a regex. Trailing empty
                                // pieces are dropped, so "1.0.0|1.0.1" gives two versions while
                                // "|" gives an empty array, which the length check skips.
                                String[] verAry = bundleVals.split("\\|");
                                if (verAry.length > 0) {
                                    Set set = new HashSet(Arrays.asList(verAry));
                                    map.put(bundleName, set);
                                }
                            }
                        }
                        // A section whose values are all empty is still stored, as an empty map.
                        combinations.put(name, map);
                    }
                }
            } catch (Throwable e) {
                TraceLogger.w("BundleUpdate", e);
            }
        }
        return bRet;
    }
    
    /**
     * Returns the live map, not a copy, and null if the asset gave no sections.
     */
    final Map getCombinations() {
        return combinations;
    }
    
    /**
     * <p>检查组合中的每个bundle是否都有某个版本出现在curUpdateBundles中（格式为bundleName@bundleVersion）。</p>
     * 
     * @param pairsOfBundleNameAndVersion 一个组合，bundleName到其版本集合的映射。
     * @param curUpdateBundles 当前更新的bundle，每项为bundleName@bundleVersion。
     * @return 全部满足时返回&lt;bundleName, bundleVersion&gt;，否则返回null。
     */
    static Map findReusedBundles(Map pairsOfBundleNameAndVersion, Set curUpdateBundles) {
        boolean check = true; // 循环体总check参数的状态
        Map reused = new HashMap(pairsOfBundleNameAndVersion.size());
        for (Iterator it = pairsOfBundleNameAndVersion.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Entry) it.next();
            String name = (String) entry.getKey();
            Set val = (Set) entry.getValue();
            boolean checkImpl = false; // 当前bundle是否找到匹配的版本
            // If several versions of one bundle are present, the first match in the set's
            // iteration order wins.
            for (Iterator it2 = val.iterator(); it2.hasNext();) {
                String ver = (String) it2.next();
                if (curUpdateBundles.contains(name + "@" + ver)) {
                    checkImpl = true;
                    reused.put(name, ver);
                    break;
                }
            }
            if (!checkImpl) {
                check = false;
                break;
            }
        }
        if (!check) {
            reused = null;
        }
        return reused;
    }
}
