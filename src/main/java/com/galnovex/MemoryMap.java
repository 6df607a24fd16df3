/*
 * Parses /proc/self/maps into one object per mapping, holding start and end addresses, permission
 * bits, offset, device, inode and path. readSelfMaps() reads the file line by line through
 * parseLine(). sortByStart() orders the list by start address, and findMap() returns the first
 * entry whose path contains a given text. GalnoVex uses these three steps in that order to find
 * the heap and LinearAlloc mappings.
 */
package com.galnovex;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MemoryMap {
    private long start = 0;
    private long end = 0;
    /**
     * Bit mask built by parsePerms().
     */
    private int perms = 0;
    private long offset = 0;
    private String device = "--:--";
    private int inode = 0;
    private String path = "";

    /**
     * 查找名字包含pathName的mmap
     */
    static MemoryMap findMap(List<MemoryMap> memoryMaps, String pathName) {
        // Returns the first match in list order, so callers sort beforehand to get the lowest
        // address; returns null for a null list or when nothing matches.
        if (memoryMaps == null) {
            return null;
        }

        for (MemoryMap memoryMap : memoryMaps) {
            String path = memoryMap.getPath();
            if (path != null && path.contains(pathName)) {
                return memoryMap;
            }
        }

        return null;
    }

    static void sortByStart(List<MemoryMap> memMaps) {
        if (memMaps == null) {
            return;
        }
        Collections.sort(memMaps, new MemoryMapComparator());
    }

    static List<MemoryMap> readSelfMaps() {
        return readMaps("/proc/self/maps");
    }

    /**
     * Lines that fail to parse are skipped. An I/O error is logged, and the mappings read up to
     * that point are returned, possibly none.
     */
    private static List<MemoryMap> readMaps(String procMapFilePath) {
        MemoryMap memoryMap;
        List<MemoryMap> result = new ArrayList<MemoryMap>();

        File mapsFile = new File(procMapFilePath);
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(mapsFile)));
            String line;
            while ((line = reader.readLine()) != null) {
                memoryMap = parseLine(line);
                if (memoryMap != null) {
                    result.add(memoryMap);
                }
            }
        } catch (Exception ex) {
            Log.e("MemMap", "fatal error reading " + mapsFile.getAbsolutePath(), ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    private static MemoryMap parseLine(String line) {
        if (TextUtils.isEmpty(line)) {
            return null;
        }

        // 08048000-080bc000 r-xp 00000000 03:0c 64593      /usr/sbin/gpm
        // 2aaab809c000-2aaab809d000 r--p 00000000 00:00 0 [vdso]

        Pattern lineRegEx = Pattern.compile("([0-9a-zA-Z]+)-([0-9a-zA-Z]+)\\s+"
            + "([rwxps-]+)\\s+" + "([0-9a-zA-Z]+)\\s+" + "([^\\s]+)[\\s+]([^\\s]+)\\s+" + "(.*)");

        // The groups are 1 start and 2 end (hex), 3 permissions, 4 offset (hex), 5 device, 6 inode
        // (decimal) and 7 the rest of the line as path. For the first sample line this gives start
        // 0x08048000, end 0x080bc000, inode 64593 and path /usr/sbin/gpm.
        Matcher regex = lineRegEx.matcher(line);
        if (regex.matches() && regex.groupCount() >= 7) {
            // .matches() is necessary to prime the regex
            try {
                MemoryMap memoryMap = new MemoryMap();
                memoryMap.start = parseHex(regex.group(1));
                memoryMap.end = parseHex(regex.group(2));
                memoryMap.perms = parsePerms(regex.group(3));
                memoryMap.offset = parseHex(regex.group(4));
                memoryMap.device = regex.group(5);
                // The inode is parsed as decimal and narrowed to int.
                memoryMap.inode = (int) Long.parseLong(regex.group(6), 10);
                memoryMap.path = regex.group(7);

                return memoryMap;
            } catch (Exception ex) {
                // Any number error, such as an empty or non-hex field, drops the whole line.
                android.util.Log.w("MemMap", "exception during parsing line = [" + line + "]", ex);
                return null;
            }
        } else {
            android.util.Log.w("MemMap", "cannot parse line = [" + line + "]");
            return null;
        }
    }

    /**
     * Empty input throws, and parseLine() catches that and skips the line.
     */
    private static long parseHex(String hex) {
        if (TextUtils.isEmpty(hex)) {
            throw new NumberFormatException("Please tell me how to convert EMPTY to a number?");
        }

        return Long.parseLong(hex, 16);
    }

    /**
     * r, w and x add 1, 2 and 4, s adds 1 << 29 and p adds 1 << 28. For example, "r-xp" gives 1 |
     * 4 | (1 << 28) = 268435461.
     */
    private static int parsePerms(String perms) {
        if (TextUtils.isEmpty(perms)) {
            return 0;
        }

        int result = 0;

        if (perms.indexOf('r') >= 0) {
            result |= 1;
        }

        if (perms.indexOf('w') >= 0) {
            result |= 2;
        }

        if (perms.indexOf('x') >= 0) {
            result |= 4;
        }

        if (perms.indexOf('s') >= 0) {
            result |= (1 << 29);
        }

        if (perms.indexOf('p') >= 0) {
            result |= (1 << 28);
        }

        return result;
    }

    /**
     * Instances are created only by parseLine().
     */
    private MemoryMap() {
    }

    /**
     * Returns the start.
     */
    final long getStart() {
        return this.start;
    }

    /**
     * Returns the end.
     */
    final long getEnd() {
        return this.end;
    }

    private String getPath() {
        return this.path;
    }
}
