/*
 * Supplies BlockCanary's settings. Main-thread stalls of 1000 ms or more are recorded and shown as
 * notifications, and stacks are dumped at that same interval. Blocks matching the Chromium prefix
 * are whitelisted, and nothing is zipped or uploaded.
 */
package com.alvetro.niuwa;

import android.content.Context;

import com.github.moduth.blockcanary.BlockCanaryContext;
import com.github.moduth.blockcanary.internal.BlockInfo;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class BlockCanaryConfig extends BlockCanaryContext {

    @Override
    public String provideQualifier() {
        return "unknown";
    }

    @Override
    public String provideUid() {
        return "uid";
    }

    @Override
    public String provideNetworkType() {
        return "unknown";
    }

    @Override
    public int provideMonitorDuration() {
        return -1;
    }

    @Override
    public int provideBlockThreshold() {
        return 1000;
    }

    @Override
    public int provideDumpInterval() {
        // Tied to the threshold, so changing provideBlockThreshold moves both values.
        return provideBlockThreshold();
    }

    @Override
    public String providePath() {
        return "/blockcanary/";
    }

    @Override
    public boolean displayNotification() {
        return true;
    }

    @Override
    public boolean zip(File[] src, File dest) {
        return false;
    }

    @Override
    public void upload(File zippedFile) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<String> concernPackages() {
        // A null list names no packages of concern, and with filterNonConcernStack returning
        // false, stacks are not filtered by package.
        return null;
    }

    @Override
    public boolean filterNonConcernStack() {
        return false;
    }

    @Override
    public List<String> provideWhiteList() {
        List<String> whiteList = new LinkedList<>();
        // Stacks matching this prefix count as whitelisted, and because deleteFilesInWhiteList
        // returns true, their saved logs are removed.
        whiteList.add("org.chromium");
        return whiteList;
    }

    @Override
    public boolean deleteFilesInWhiteList() {
        return true;
    }

    @Override
    public void onBlock(Context context, BlockInfo blockInfo) {

    }
}
