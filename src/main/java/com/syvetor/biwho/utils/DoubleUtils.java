/*
 * Divides exactly in BigDecimal and rounds half up to ten places, e.g. div(1, 3) gives
 * 0.3333333333.
 */
package com.syvetor.biwho.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DoubleUtils {

    /** a / b rounded to 10 decimal places. */
    public static double div(double a, double b) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 10, RoundingMode.HALF_UP).doubleValue();
    }
}
