/*
 * Stores and reads the bundle list config as a binary file under a root directory, and builds
 * bundle descriptions from bundle zip files. readBundlesFromCfg and getBundleLocationFromCfg both
 * go through readBundlesFromInputStream. It recognises the newer layout by the leading -2 marker
 * that writeBundlesToCfg2 writes, and otherwise rereads the stream in the older layout. On read or
 * write errors the config file is deleted. createBundleFromZipFile parses META-INF/BUNDLE.MF
 * through initBundle into a BundleInfo wrapped in a Bundle2, then adds checksums and the location.
 */
package com.alipay.mobile.quinox.bundle.bytedata;

import com.alipay.mobile.quinox.bundle.Bundle2;
import com.alipay.mobile.quinox.bundle.BundleConfig;
import com.alipay.mobile.quinox.bundle.BundleOperator;
import com.alipay.mobile.quinox.bundle.tools.BundleHelper;
import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.security.Adler32Verifier;
import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.bytedata.ByteOrderDataUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ByteDataBundleOperator implements BundleOperator {
    /**
     * Directory that holds BUNDLES_CFG; every read and write resolves the file against it.
     */
    private final File rootDir;
    public final static String BUNDLES_CFG = BundleConfig.ByteData.bundlesCfgName;
    /** {@link #BUNDLES_CFG}的最新格式标记 */
    public static final int CFG_FORMAT = -2;
    
    public ByteDataBundleOperator(File root) {
        this.rootDir = root;
    }
    
    @Override
    public void readBundlesFromCfg(List slinks, Map bundles) throws IOException {
        // A missing file leaves both outputs untouched. An IOException deletes the file, clears
        // both outputs and is rethrown. Any other Throwable does the same but is only logged, so
        // callers just see empty results.
        File file = new File(rootDir, BUNDLES_CFG);
        if (file.exists()) {
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                readBundlesFromInputStream(bis, slinks, bundles);
            } catch (IOException e) {
                Log.w("BundleOperator", "Delete the file:" + file, e);
                file.delete();
                if (bundles != null && !bundles.isEmpty()) {
                    bundles.clear();
                }
                if (slinks != null && !slinks.isEmpty()) {
                    slinks.clear();
                }
                throw e;
            } catch (Throwable e) {
                Log.w("BundleOperator", "Delete the file:" + file, e);
                file.delete();
                if (bundles != null && !bundles.isEmpty()) {
                    bundles.clear();
                }
                if (slinks != null && !slinks.isEmpty()) {
                    slinks.clear();
                }
            } finally {
                StreamUtil.closeSafely(bis);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readBundlesFromInputStream(InputStream is, List slinks, Map bundles) throws IOException {
        // A null stream returns before the outputs are cleared, so they keep their previous
        // contents.
        if (is == null) {
            return;
        }
        
        if (bundles != null && !bundles.isEmpty()) {
            bundles.clear();
        }
        if (slinks != null && !slinks.isEmpty()) {
            slinks.clear();
        }
        BufferedInputStream bis = new BufferedInputStream(is);
        // Marks the start so the leading int can be pushed back; the limit of 4 covers the four
        // bytes of one int.
        bis.mark(4);
        int num = ByteOrderDataUtil.readInt(bis);
        List list;
        
        if (CFG_FORMAT == num) { // 新格式
            list = ByteOrderDataUtil.readStringList2(bis);
        } else { // write的顺序存储的，读顺序和写顺序一致
            // The older layout has no marker, so the int just read belongs to the string list and
            // must be read again.
            bis.reset();
            list = ByteOrderDataUtil.readStringList(bis);
        }
        if (slinks != null && list != null) {
            slinks.addAll(list);
        }
        
        // With a null map the bundle section is not read at all; getBundleLocationFromCfg passes
        // null slinks but still reads past them.
        if (bundles != null) {
            num = ByteOrderDataUtil.readInt(bis); // bundles's count
            BundleInfo bi;
            // Entries are keyed by name, so a duplicate name keeps the later entry.
            for (int i = 0; i < num; i ++) {
                bi = new BundleInfo().readFrom(bis);
                bundles.put(bi.getName(), bi);
            }
        }
    }
    
    /**
     * @deprecated use {@link #writeBundlesToCfg2(List, List)} instead
     */
    @Deprecated
    public void writeBundlesToCfg(List slinks, List bundles) throws IOException {
        // Writes the older layout, with the string list first and no marker, which
        // readBundlesFromInputStream handles after its reset.
        File file = new File(rootDir, BUNDLES_CFG);
        if (!file.exists()) {
            file.createNewFile();
        }
        BufferedOutputStream bos = null;
        try {
            // FileOutputStream truncates the file, so earlier contents are replaced.
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // write的顺序存储的，读顺序和写顺序一致
            ByteOrderDataUtil.writeStringList(bos, slinks);
            // The count and entries are written only for a non-empty list.
            if (bundles != null && !bundles.isEmpty()) {
                int n = bundles.size();
                ByteOrderDataUtil.writeInt(bos, n);
                for (Iterator it = bundles.iterator(); it.hasNext();) {
                    BundleInfo bi = (BundleInfo) it.next();
                    bi.writeTo(bos);
                }
                bos.flush();
            }
        } catch (IOException e) {
            Log.w("BundleOperator", "Delete the file:" + file, e);
            file.delete(); // write失败，就删除
            throw e;
        } catch (Throwable e) {
            Log.w("BundleOperator", "Delete the file:" + file, e);
            file.delete(); // write失败，就删除
        } finally {
            StreamUtil.closeSafely(bos);
        }
    }
    
    @Override
    public void writeBundlesToCfg2(List slinks, List bundles) throws IOException {
        // Same steps as writeBundlesToCfg apart from the marker and writeStringList2. An
        // IOException deletes the partly written file and is rethrown; any other Throwable deletes
        // it and is only logged.
        File file = new File(rootDir, BUNDLES_CFG);
        if (!file.exists()) {
            file.createNewFile();
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // 先写入格式标记，再以新格式写入slinks
            ByteOrderDataUtil.writeInt(bos, CFG_FORMAT);
            ByteOrderDataUtil.writeStringList2(bos, slinks);
            if (bundles != null && !bundles.isEmpty()) {
                int n = bundles.size();
                ByteOrderDataUtil.writeInt(bos, n);
                for (Iterator it = bundles.iterator(); it.hasNext();) {
                    BundleInfo bi = (BundleInfo) it.next();
                    bi.writeTo(bos);
                }
                bos.flush();
            }
        } catch (IOException e) {
            Log.w("BundleOperator", "Delete the file:" + file, e);
            file.delete(); // write失败，就删除
            throw e;
        } catch (Throwable e) {
            Log.w("BundleOperator", "Delete the file:" + file, e);
            file.delete(); // write失败，就删除
        } finally {
            StreamUtil.closeSafely(bos);
        }
    }
    
    public List readOriginalNativeLibs() {
        throw new RuntimeException("Not Impl");
    }
    
    public Map readLazyBundles() {
        throw new RuntimeException("Not Impl");
    }
    
    @Override
    public Bundle2 createBundleFromZipFile(String bundleLocation) throws IOException {
        ZipFile zipFile;
        try {
            // Any failure to open the archive, runtime errors included, is rethrown as an
            // IOException that names the path.
            zipFile = new ZipFile(bundleLocation);
        } catch (Throwable e) {
            throw new IOException("Failed to read ZipFile: " + bundleLocation + ". \n", e);
        }
        
        ZipEntry zipEntry;
        try {
            zipEntry = zipFile.getEntry("META-INF/BUNDLE.MF");
        } catch (Throwable e) {
            throw new IOException(bundleLocation + " can't find META-INF/BUNDLE.MF. \n", e);
        }
        // A zip without the manifest is closed here, because this return path lies outside the try
        // whose finally closes it.
        if (zipEntry == null) {
            zipFile.close();
            throw new IOException(bundleLocation + " can't find META-INF/BUNDLE.MF");
        }
        InputStream is = null;
        
        BundleInfo bundleInfo = new BundleInfo();
        Bundle2 bundle = new Bundle2(bundleInfo);
        try {
            is = zipFile.getInputStream(zipEntry);
            initBundle(bundle, is);
            StreamUtil.closeSafely(is);
            File bundleFile = new File(bundleLocation);
            // The checksums cover the whole bundle file and are computed after the manifest stream
            // is closed.
            bundleInfo.setAdler32(Adler32Verifier.genFileAdler32Sum(bundleFile));
            bundleInfo.setMd5(Md5Verifier.genFileMd5sum(bundleFile));
            bundleInfo.setLocation(bundleLocation);
        } finally {
            StreamUtil.closeSafely(is);
            try {
                zipFile.close();
            } catch (Throwable e) {
                Log.w("BundleOperator", "close ZipFile: Exception occur.", e);
            }
        }
        return bundle;
    }
    
    /**
     * Fills the bundle from the main manifest attributes. Init-Level and Package-Id go through
     * Integer.parseInt, so a missing or non-numeric value throws NumberFormatException.
     * Contains-Dex and Contains-Res parse as false when absent or not "true".
     */
    public void initBundle(Bundle2 bundle, InputStream is) throws IOException {
        Manifest mf = new Manifest(is);
        Attributes attr = mf.getMainAttributes();
        bundle.setName(attr.getValue("Bundle-Name")); 
        bundle.setVersion(BundleHelper.genBundleVersion(attr.getValue("Bundle-Version")));
        bundle.setInitLevel(Integer.parseInt(attr.getValue("Init-Level")));
        String value = attr.getValue("Package-Name"); 
        if (!StringUtil.isEmpty(value)) {
            // Comma-separated lists are split without trimming, so "a.b,a.c" gives [a.b, a.c]
            // while "a.b, a.c" keeps the leading space on the second item.
            bundle.setPackageNames(Arrays.asList(value.split(","))); 
        }
        // Gathers activities, services, receivers and providers into one list in that order; the
        // list is set only when at least one of them is present.
        List components = new ArrayList();
        value = attr.getValue("Activity-Name");
        if (!StringUtil.isEmpty(value)) {
            List acts = Arrays.asList(value.split(","));
            bundle.setActivities(acts);
            components.addAll(acts);
        }
        value = attr.getValue("Service-Name");
        if (!StringUtil.isEmpty(value)) {
            List srvs = Arrays.asList(value.split(","));
            bundle.setServices(srvs);
            components.addAll(srvs);
        }
        value = attr.getValue("Receiver-Name");
        if (!StringUtil.isEmpty(value)) {
            List rcvs = Arrays.asList(value.split(","));
            bundle.setReceivers(rcvs);
            components.addAll(rcvs);
        }
        value = attr.getValue("Provider-Name");
        if (!StringUtil.isEmpty(value)) {
            List pdrs = Arrays.asList(value.split(","));
            bundle.setProviders(pdrs);
            components.addAll(pdrs);
        }
        if (!components.isEmpty()) {
            bundle.setComponents(components);
        }
        int packageId = Integer.parseInt(attr.getValue("Package-Id"));
        bundle.setPackageId(packageId);
        boolean containsDex = Boolean.parseBoolean(attr.getValue("Contains-Dex"));
        bundle.setContainsDex(containsDex);
        boolean containsRes = Boolean.parseBoolean(attr.getValue("Contains-Res"));
        bundle.setContainsRes(containsRes);
        
        value = attr.getValue("Native-Library");
        if (!StringUtil.isEmpty(value)) {
            bundle.setNativeLibs(Arrays.asList(value.split(",")));
        }
        value = attr.getValue("Require-Bundle");
        if (!StringUtil.isEmpty(value)) {
            bundle.setRequiredBundles(Arrays.asList(value.split(",")));
        }
        value = attr.getValue("Export-Package"); 
        if (!StringUtil.isEmpty(value)) {
            bundle.setExportPackages(Arrays.asList(value.split(",")));
        }
        value = attr.getValue("Inject-ClassVerifier");
        // Boolean.valueOf is true only for "true", ignoring case.
        if (!StringUtil.isEmpty(value)) bundle.setInjectClassVerifier(Boolean.valueOf(value).booleanValue());
                
        bundle.setCreatedBy(attr.getValue("Created-By"));
        bundle.setManifestVersion(attr.getValue("Manifest-Version"));
    }
    
    @Override
    public String getBundleLocationFromCfg(String bundleName, String bundleVersion) throws IOException {
        // Returns null for an empty name, an unknown bundle or a version mismatch; an empty
        // version matches any stored version. Example: with A stored at version 1.0, ("A", null)
        // and ("A", "1.0") return its location, while ("A", "2.0") returns null.
        String bpath = null;
        if (!StringUtil.isEmpty(bundleName)) {
            Map bundleCfg = new HashMap();
            // Reads the whole config on every call; an IOException from the read propagates after
            // the file has been deleted.
            readBundlesFromCfg(null, bundleCfg);
            BundleInfo bi = (BundleInfo) bundleCfg.get(bundleName);
            if (bi != null && (StringUtil.isEmpty(bundleVersion) || StringUtil.equals(bundleVersion, bi.getVersion()))) {
                bpath = bi.getLocation();
            }
        }
        return bpath;
    }
}
