package com.ai.ipu.server.contract.job.util;

/**
 * Compares dot-separated versions part by part as numbers, a missing part counting as 0; a part
 * that is not a number is compared as text.
 */
public class VersionUtil {

    public static int compareVersion(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            String partA = i < partsA.length ? partsA[i] : "0";
            String partB = i < partsB.length ? partsB[i] : "0";
            int result;
            try {
                result = Long.compare(Long.parseLong(partA), Long.parseLong(partB));
            } catch (NumberFormatException e) {
                result = partA.compareTo(partB);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
