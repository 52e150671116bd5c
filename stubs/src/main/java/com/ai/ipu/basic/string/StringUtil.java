/*
 * Stand-in for the maker's string helper library, which no registry serves: only the member that
 * this project calls.
 */
package com.ai.ipu.basic.string;

public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
