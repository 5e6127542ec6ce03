/*
 * Holds one compiled regular expression so every caller reuses the same Pattern instead of
 * compiling it again.
 */
package com.rallarel.spring.util.application;

import java.util.regex.Pattern;

public class PatternUtils {

    /**
     * A run of characters that are not ASCII letters or digits: "Bath room, 2nd floor" normalized
     * with "_" gives "Bath_room_2nd_floor".
     */
    public static final Pattern PATTERN_NORMALIZE = Pattern.compile("[^A-Za-z0-9]+");

    /**
     * Only static members are here, so the private constructor stops anyone creating an instance.
     */
    private PatternUtils() {
    }
}
