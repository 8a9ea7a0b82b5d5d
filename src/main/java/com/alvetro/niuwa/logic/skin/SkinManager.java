/*
 * For each skin, saveSkins reuses an existing folder or downloads the zip into a .tmp folder that
 * is renamed into place. It then deletes every other child of the skin folder and writes the list
 * of kept skins. getCurrentSkin reads that list back and checks that each folder still exists, so
 * the list and the folders are meant to agree. release only sets a flag that saveSkins checks
 * between skins, and clearSkins removes the folders and the list together.
 */
package com.alvetro.niuwa.logic.skin;

import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the home screen skins. Each skin's package (a zip at its url) is downloaded and unpacked
 * into its own folder, which becomes the skin's path; the list of unpacked skins is saved as JSON
 * next to the folders. The current skin is the one whose time window holds now.
 */
public class SkinManager {

    private static final String SKIN_DIR = "skin";
    private static final String LIST_FILE = "skins.json";
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * volatile so that a release from another thread is seen by the saving loop without locking.
     */
    private volatile boolean released;

    private File skinDir() {
        return new File(AppContext.getContext().getFilesDir(), SKIN_DIR);
    }

    /**
     * Downloads and unpacks the skins (blocking, call off the main thread) and keeps those that
     * unpacked; other skin folders are deleted.
     */
    public void saveSkins(List<HomeTemplate.DataBean.Skin> skins) {
        File dir = skinDir();
        dir.mkdirs();
        List<HomeTemplate.DataBean.Skin> saved = new ArrayList<>();
        for (HomeTemplate.DataBean.Skin skin : skins) {
            if (released) {
                // Stopping here skips the cleanup and the list write. The previous list stays in
                // force, and any folders unpacked so far stay on disk.
                return;
            }
            // Folders are named by _id, so a skin whose folder already exists is reused without
            // downloading, even if its url has changed.
            File folder = new File(dir, String.valueOf(skin._id));
            // A null url drops the skin from the list even when its folder exists, and that folder
            // is then deleted below.
            if (skin.url != null && (folder.isDirectory() || unpack(skin.url, folder))) {
                // path is set on the object passed in, so the caller's list sees it too.
                skin.path = folder.getAbsolutePath();
                saved.add(skin);
            }
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Anything that is neither the list file nor a saved skin's folder is deleted, old
                // skins and leftover .tmp folders included.
                boolean kept = LIST_FILE.equals(child.getName());
                for (HomeTemplate.DataBean.Skin skin : saved) {
                    kept |= child.getAbsolutePath().equals(skin.path);
                }
                if (!kept) {
                    delete(child);
                }
            }
        }
        // The list is written last, after every folder it names exists.
        writeList(saved);
    }

    public void clearSkins() {
        // Removes the folders and the list file, after which getCurrentSkin returns null.
        delete(skinDir());
    }

    /**
     * The skin whose window [startts, endts] holds now, the latest starting one when several do;
     * null when none does.
     */
    public HomeTemplate.DataBean.Skin getCurrentSkin() {
        HomeTemplate.DataBean.Skin current = null;
        long now = System.currentTimeMillis();
        for (HomeTemplate.DataBean.Skin skin : readList()) {
            // Times are in milliseconds. For example, windows 100–500 and 300–900 both hold
            // now=400, and the second wins because it starts later; equal starts keep the earlier
            // one in list order.
            if (now >= skin.startts && now <= skin.endts && !TextUtils.isEmpty(skin.path)
                    && new File(skin.path).isDirectory()
                    && (current == null || skin.startts > current.startts)) {
                current = skin;
            }
        }
        return current;
    }

    /**
     * Stops a save in progress after the skin being unpacked.
     */
    public void release() {
        released = true;
    }

    private boolean unpack(String url, File folder) {
        // Unzipping into a sibling .tmp folder first means a failed download never leaves a
        // partial skin under the real folder name.
        File tmp = new File(folder.getPath() + ".tmp");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream();
                 ZipInputStream zip = new ZipInputStream(in)) {
                ZipEntry entry;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((entry = zip.getNextEntry()) != null) {
                    File file = new File(tmp, entry.getName());
                    // Canonical paths resolve ".." segments, so an entry whose name points outside
                    // the .tmp folder aborts the whole unpack.
                    if (!file.getCanonicalPath().startsWith(tmp.getCanonicalPath() + File.separator)) {
                        throw new IOException("entry outside the skin folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // Parents are created because a file entry may come before its folder entry,
                    // or have no folder entry at all.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        int read;
                        // zip.read returns -1 at the end of the current entry, so each file gets
                        // only its own bytes.
                        while ((read = zip.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
            } finally {
                // The streams are closed before this finally runs, and disconnect runs whatever
                // the outcome.
                connection.disconnect();
            }
            // If renameTo fails, false is returned and the .tmp folder stays until the next save's
            // cleanup deletes it.
            return tmp.renameTo(folder);
        } catch (IOException e) {
            // Any partly written .tmp folder is removed, so a later save starts the download from
            // scratch.
            delete(tmp);
            return false;
        }
    }

    private void writeList(List<HomeTemplate.DataBean.Skin> skins) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(skinDir(), LIST_FILE)), "UTF-8")) {
            // Each skin's path is serialized with it, so readList gets the folder locations back.
            writer.write(new Gson().toJson(skins));
        } catch (IOException e) {
            // nothing kept: no skin is shown
        }
    }

    private List<HomeTemplate.DataBean.Skin> readList() {
        File file = new File(skinDir(), LIST_FILE);
        if (file.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                List<HomeTemplate.DataBean.Skin> skins = new Gson().fromJson(reader,
                        new TypeToken<List<HomeTemplate.DataBean.Skin>>() {
                        }.getType());
                // fromJson gives null for an empty file; that case also counts as no skins.
                if (skins != null) {
                    return skins;
                }
            } catch (Exception e) {
                // an unreadable list counts as no skins
            }
        }
        return new ArrayList<>();
    }

    private static void delete(File file) {
        // Depth first: children are deleted before their folder, which must be empty to be
        // deleted. listFiles is null for a plain file, which is then deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
