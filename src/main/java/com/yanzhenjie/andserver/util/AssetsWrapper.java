/*
 * Wraps an AssetManager to open, probe, list and recursively walk the assets packaged with the
 * app. scanFile lists a path through fileList and builds each child's relative path. It probes
 * each child with isFile, which opens and closes a stream, and either collects the path or
 * recurses into it, producing a flat list of file paths below the start. Asset-manager failures
 * are swallowed into null, which the callers read as "not a file" or "nothing to list".
 */
package com.yanzhenjie.andserver.util;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alvetro.logging.AppLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetsWrapper {
    public static final String TAG = "ServerStatusReceiver";
    private AssetManager mAssetManager;

    public AssetsWrapper(AssetManager assetManager) {
        mAssetManager = assetManager;
    }

    /**
     * Returns the opened asset stream, or null when open throws for any reason, such as a missing
     * name; a non-null stream belongs to the caller, who must close it.
     */
    public InputStream getInputStream(String fileName) {
        InputStream is = null;
        try {
            is = mAssetManager.open(fileName);
        } catch (Throwable e) {
        }
        return is;
    }

    public boolean isFile(String fileName) {
        // Only files can be opened; the probe stream is closed right away.
        InputStream is = getInputStream(fileName);
        if (is == null) {
            return false;
        }
        // A failed close is ignored, because the successful open already answered the question.
        try {
            is.close();
        } catch (IOException ignored) {
        }
        return true;
    }

    /**
     * Returns bare entry names, not full paths, of what sits directly under path (an empty path is
     * the asset root), or null when listing throws.
     */
    public String[] fileList(String path) {
        String[] files = null;
        try {
            files = mAssetManager.list(path);
        } catch (Throwable e) {
        }
        return files;
    }

    public List<String> scanFile(String inPath) {
        AppLog.info(TAG, "AssetsWrapper scanFile method inner start,inPath:%s", inPath);
        final List<String> pathList = new ArrayList<>();
        AppLog.info(TAG, "AssetsWrapper isNotFile start,inPath:%s", inPath);
        AppLog.info(TAG, "AssetsWrapper fileList start...");
        String[] files = fileList(inPath);
        AppLog.info(TAG, "AssetsWrapper fileList end...");
        if (files != null && files.length > 0) {
            for (String file : files) {
                AppLog.info(TAG, "[AssetsWrapper],file:%s", file);
                // The separator is only added for a non-empty parent: inPath "" with file "web"
                // gives "web", and inPath "web" with file "index.html" gives "web/index.html".
                String realPath = (TextUtils.isEmpty(inPath) ? "" : inPath + File.separator) + file;
                AppLog.info(TAG, "[AssetsWrapper],realPath:%s", realPath);
                if (isFile(realPath)) {
                    AppLog.info(TAG, "[AssetsWrapper],isFile branch,realPath:%s", realPath);
                    pathList.add(realPath);
                } else {
                    // Any path that cannot be opened is treated as a directory and walked; an
                    // empty directory or an unlistable path adds nothing, so recursion depth
                    // follows the asset tree.
                    List<String> childList = scanFile(realPath);
                    AppLog.info(TAG, "[AssetsWrapper],isNotFile branch start,realPath:%s,childList size:%s",realPath,childList.size());
                    if (childList.size() > 0) {
                        pathList.addAll(childList);
                    }
                    AppLog.info(TAG, "[AssetsWrapper],isNotFile branch end,realPath:%s",realPath);
                }
            }
        }
        AppLog.info(TAG, "AssetsWrapper isNotFile end,inPath:%s", inPath);
        AppLog.info(TAG, "AssetsWrapper scanFile method inner end,inPath:%s", inPath);
        return pathList;
    }


}
