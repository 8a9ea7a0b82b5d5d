package com.alvetro.niuwa;

import android.content.Context;

import com.github.moduth.blockcanary.BlockCanaryContext;
import com.github.moduth.blockcanary.internal.BlockInfo;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class BlockCanaryConfig extends BlockCanaryContext {

    @Override
    public String c() {
        return "unknown";
    }

    @Override
    public String d() {
        return "uid";
    }

    @Override
    public String e() {
        return "unknown";
    }

    @Override
    public int f() {
        return -1;
    }

    @Override
    public int g() {
        return 1000;
    }

    @Override
    public int h() {
        return g();
    }

    @Override
    public String i() {
        return "/blockcanary/";
    }

    @Override
    public boolean j() {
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
    public List<String> k() {
        return null;
    }

    @Override
    public boolean l() {
        return false;
    }

    @Override
    public List<String> m() {
        List<String> whiteList = new LinkedList<>();
        whiteList.add("org.chromium");
        return whiteList;
    }

    @Override
    public boolean n() {
        return true;
    }

    @Override
    public void onBlock(Context context, BlockInfo blockInfo) {

    }
}
