/*
 * Static helpers that cut floats to a set number of decimal places, format integers and dates in
 * fixed patterns, and replace matches of a shared pattern. Each formatter is held per thread
 * because DecimalFormat and SimpleDateFormat keep mutable state, so every thread reuses its own
 * instance.
 */
package com.rallarel.spring.util.application;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class FormatUtils {
    private static final ThreadLocal<DecimalFormat> FORMAT_COSTING_INTEGER = ThreadLocal.withInitial(() -> new DecimalFormat("###,###"));
    private static final ThreadLocal<SimpleDateFormat> FORMAT_COSTING_DATE = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMdd"));

    /**
     * Scales the value as written in decimal by 10^places, floors, scales back: (2.567f, 2) gives 256.7, then 256, then 2.56.
     */
    public static float floorFloat(final float value, final int places) {
        return (float) (Math.floor(new BigDecimal(Float.toString(value)).movePointRight(places).doubleValue()) / Math.pow(10, places));
    }

    /**
     * Math.round rounds halves upward: (2.565f, 2) gives 256.5, then 257, then 2.57.
     */
    public static float roundFloat(final float value, final int places) {
        return (float) (Math.round(new BigDecimal(Float.toString(value)).movePointRight(places).doubleValue()) / Math.pow(10, places));
    }

    /**
     * (2.561f, 2) gives 256.1, then 257, then 2.57.
     */
    public static float ceilFloat(final float value, final int places) {
        return (float) (Math.ceil(new BigDecimal(Float.toString(value)).movePointRight(places).doubleValue()) / Math.pow(10, places));
    }

    /**
     * The long is boxed and read as epoch milliseconds, then printed as yyyyMMdd in the default
     * time zone.
     */
    public static String formatCostingDate(final long timestamp) {
        return FORMAT_COSTING_DATE.get().format(timestamp);
    }

    public static String normalize(final String data, final String normalizeCharacter) {
        return PatternUtils.PATTERN_NORMALIZE.matcher(data).replaceAll(normalizeCharacter);
    }

    /**
     * The pattern groups thousands: 1234567 gives "1,234,567" with the default locale's separator.
     */
    public static String formatCostingInteger(final int number) {
        return FORMAT_COSTING_INTEGER.get().format(number);
    }
}
