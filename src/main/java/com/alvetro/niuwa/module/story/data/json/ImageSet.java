/*
 * Holds six URL variants of one image and delegates the choice to ImageSelectionHelper.chooseBest.
 * The variants are passed mdpi first, then xhdpi, each in iphone, 7inch, ipad order.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.helpers.ImageSelectionHelper;

public class ImageSet {
    String mdpi_iphone;
    String mdpi_7inch;
    String mdpi_ipad;

    String xhdpi_iphone;
    String xhdpi_7inch;
    String xhdpi_ipad;

    public String getBest() {
        return ImageSelectionHelper.chooseBest(
                mdpi_iphone,
                mdpi_7inch,
                mdpi_ipad,
                xhdpi_iphone,
                xhdpi_7inch,
                xhdpi_ipad
        );
    }
}
