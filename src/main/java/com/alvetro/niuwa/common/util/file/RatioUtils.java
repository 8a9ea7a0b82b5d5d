/*
 * Divides one float by another and rounds the quotient to two decimals by formatting it as text
 * and parsing it back, returning 0 when anything fails.
 */
package com.alvetro.niuwa.common.util.file;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RatioUtils {
    public static final String TAG = RatioUtils.class.getSimpleName();
    public static float divideToTwoDecimals(float value1, float value2){
        float result = 0.00f;
        try {
            float tempValue = value1/value2;
            // Locale.ROOT keeps the decimal separator a dot so Float.parseFloat can read the text
            // back; DecimalFormat rounds half-even by default, so 2/3 becomes "0.67" and then
            // 0.67f.
            DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ROOT));
            String p=decimalFormat.format(tempValue);
            result = Float.parseFloat(p);
        }catch (Exception ex){
        }
        return result;
    }
}
