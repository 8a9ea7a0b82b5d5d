/*
 * Builds zip archives from files and folder trees, extracts archives with an optional name filter,
 * and lists entry names or comments. Every zip overload funnels into the recursive zipEntry, which
 * writes each regular file as an entry named by its path under the chosen source and each empty
 * folder as a trailing-slash entry. Extraction reads entries through ZipFile and hands each one to
 * unzipEntry, which rejects paths leaving the target folder and creates folders and files before
 * copying bytes. Blank path strings become null Files, so those calls return false or null without
 * touching the file system.
 */
package com.alvetro.niuwa.common.util.file;

import com.alvetro.niuwa.common.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Chunk size used for copying in both directions.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Throws even when reached through reflection, since every member is static.
     */
    private ZipUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static boolean zip(Collection<String> srcFiles, String zipFilePath) throws IOException {
        return zip(srcFiles, zipFilePath, null);
    }

    /**
     * The archive is opened for writing before any source is read, so the zip file is created or
     * truncated even if the first source fails; the first source that fails stops the loop and
     * returns false.
     */
    public static boolean zip(Collection<String> srcFilePaths, String zipFilePath, String comment) throws IOException {
        boolean result = false;
        if (srcFilePaths == null || zipFilePath == null) {
            return false;
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
            for (String srcFile : srcFilePaths) {
                if (!zipEntry(toFile(srcFile), "", zos, comment)) {
                    return false;
                }
            }
            result = true;
            return result;
        } finally {
            // Runs on success and on early return alike, so a partial archive is still finished
            // and closed.
            if (zos != null) {
                zos.finish();
                IoUtils.closeQuietly(zos);
            }
        }
    }

    public static boolean zip(Collection<File> srcFiles, File zipFile) throws IOException {
        return zip(srcFiles, zipFile, null);
    }

    public static boolean zip(Collection<File> srcFiles, File zipFile, String comment) throws IOException {
        boolean result = false;
        if (srcFiles == null || zipFile == null) {
            return false;
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            for (File srcFile : srcFiles) {
                if (!zipEntry(srcFile, "", zos, comment)) {
                    return false;
                }
            }
            result = true;
            return result;
        } finally {
            if (zos != null) {
                zos.finish();
                IoUtils.closeQuietly(zos);
            }
        }
    }

    public static boolean zip(String srcFilePath, String zipFilePath) throws IOException {
        return zip(toFile(srcFilePath), toFile(zipFilePath), null);
    }

    public static boolean zip(String srcFilePath, String zipFilePath, String comment) throws IOException {
        return zip(toFile(srcFilePath), toFile(zipFilePath), comment);
    }

    public static boolean zip(File srcFile, File zipFile) throws IOException {
        return zip(srcFile, zipFile, null);
    }

    /**
     * Zips one file or folder tree; entry names start with srcFile's own name, so zipping
     * /tmp/docs yields entries under docs.
     */
    public static boolean zip(File srcFile, File zipFile, String comment) throws IOException {
        if (srcFile == null || zipFile == null) {
            return false;
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            return zipEntry(srcFile, "", zos, comment);
        } finally {
            if (zos != null) {
                IoUtils.closeQuietly(zos);
            }
        }
    }

    private static boolean zipEntry(File srcFile, String rootPath, ZipOutputStream zos, String comment) throws IOException {
        // An empty rootPath gives just the name; otherwise rootPath plus the platform separator is
        // prefixed, so b.txt inside docs/sub becomes docs/sub/b.txt on Unix-style systems.
        String entryName = rootPath + (isBlank(rootPath) ? "" : File.separator) + srcFile.getName();
        ZipEntry entry;
        if (srcFile.isDirectory()) {
            File[] fileList = srcFile.listFiles();
            int i;
            // Non-empty folders get no entry of their own, only their contents; a null listing, as
            // for an unreadable folder, is handled like an empty one.
            if (fileList != null && fileList.length > 0) {
                int length = fileList.length;
                for (i = 0; i < length; i++) {
                    if (!zipEntry(fileList[i], entryName, zos, comment)) {
                        return false;
                    }
                }
                return true;
            }
            // Empty directory: store it as a directory entry
            entry = new ZipEntry(entryName + "/");
            // The same comment, possibly null, is attached to every entry.
            entry.setComment(comment);
            zos.putNextEntry(entry);
            zos.closeEntry();
        } else {
            InputStream is = null;
            int len;
            try {
                is = new BufferedInputStream(new FileInputStream(srcFile));
                entry = new ZipEntry(entryName);
                entry.setComment(comment);
                zos.putNextEntry(entry);
                byte[] buffer = new byte[BUFFER_SIZE];
                while (true) {
                    // Copies the file in BUFFER_SIZE chunks until read returns -1.
                    len = is.read(buffer, 0, BUFFER_SIZE);
                    if (len == -1) {
                        break;
                    }
                    zos.write(buffer, 0, len);
                }
                zos.closeEntry();
            } finally {
                IoUtils.closeQuietly(is);
            }
        }
        return true;
    }

    public static List<File> unzip(String zipFilePath, String destDirPath) throws IOException {
        return unzip(zipFilePath, destDirPath, null);
    }

    public static List<File> unzip(File zipFile, File destDir) throws IOException {
        return unzip(zipFile, destDir, null);
    }

    public static List<File> unzip(String zipFilePath, String destDirPath, String keyword) throws IOException {
        return unzip(toFile(zipFilePath), toFile(destDirPath), keyword);
    }

    /**
     * Returns null for null arguments; otherwise the list holds every path handed to unzipEntry in
     * archive order, including one whose extraction returned false and ended the loop.
     */
    public static List<File> unzip(File zipFile, File destDir, String keyword) throws IOException {
        if (zipFile == null || destDir == null) {
            return null;
        }
        List<File> files = new ArrayList();
        ZipFile zf = new ZipFile(zipFile);
        Enumeration<?> entries = zf.entries();
        ZipEntry entry;
        String entryName;
        // A null or blank keyword extracts everything; otherwise only names containing it are
        // extracted, e.g. keyword "img/" picks "res/img/a.png" but not "res/a.png".
        if (isBlank(keyword)) {
            while (entries.hasMoreElements()) {
                entry = (ZipEntry) entries.nextElement();
                entryName = entry.getName();
                if (!unzipEntry(destDir, files, zf, entry, entryName)) {
                    break;
                }
            }
            return files;
        }
        while (entries.hasMoreElements()) {
            entry = (ZipEntry) entries.nextElement();
            entryName = entry.getName();
            // The && runs unzipEntry only for matching names, and a false from it stops extraction
            // of the remaining entries.
            if (entryName.contains(keyword) && !unzipEntry(destDir, files, zf, entry, entryName)) {
                break;
            }
        }
        return files;
    }

    private static boolean unzipEntry(File destDir, List<File> files, ZipFile zf, ZipEntry entry, String entryName) throws IOException {
        // destDir's string form is joined with the raw entry name, so names containing ".." are
        // resolved only by the canonical check below.
        String filePath = destDir + File.separator + entryName;
        File file = new File(filePath);
        // Rejection throws, ending the whole unzip with an exception rather than a false return.
        if (!isWithin(destDir, file)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        // The path is listed before any write, so a later failure still leaves it in the result.
        files.add(file);
        InputStream in;
        OutputStream out;
        int len;
        if (entry.isDirectory()) {
            if (!ensureDirectory(file)) {
                return false;
            }
        } else if (ensureFile(file)) {
            in = null;
            out = null;
            try {
                in = new BufferedInputStream(zf.getInputStream(entry));
                // Opening the output truncates the file that ensureFile created or found.
                out = new BufferedOutputStream(new FileOutputStream(file));
                byte[] buffer = new byte[BUFFER_SIZE];
                while (true) {
                    len = in.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    out.write(buffer, 0, len);
                }
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        } else {
            // Reached when the path exists as a folder or the file or its parent folders cannot be
            // created.
            return false;
        }
        return true;
    }

    public static List<String> listEntries(String zipFilePath) throws IOException {
        return listEntries(toFile(zipFilePath));
    }

    /**
     * Names come from ZipFile's entry enumeration, one per entry, folders included with their
     * trailing slash.
     */
    public static List<String> listEntries(File zipFile) throws IOException {
        if (zipFile == null) {
            return null;
        }
        List<String> paths = new ArrayList();
        Enumeration<?> entries = new ZipFile(zipFile).entries();
        while (entries.hasMoreElements()) {
            paths.add(((ZipEntry) entries.nextElement()).getName());
        }
        return paths;
    }

    public static List<String> listComments(String zipFilePath) throws IOException {
        return listComments(toFile(zipFilePath));
    }

    public static List<String> listComments(File zipFile) throws IOException {
        if (zipFile == null) {
            return null;
        }
        List<String> comments = new ArrayList();
        Enumeration<?> entries = new ZipFile(zipFile).entries();
        while (entries.hasMoreElements()) {
            // An entry without a comment adds null, so the list length matches the entry count.
            comments.add(((ZipEntry) entries.nextElement()).getComment());
        }
        return comments;
    }

    private static boolean isWithin(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Same containment rule as the extractor: the path equals the base or lies below the base
        // plus a separator.
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    private static boolean ensureDirectory(File file) {
        // True when the path already is a folder or mkdirs made it; an existing regular file
        // yields false.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * True only when the path ends up a regular file: an existing one is reused as is, otherwise
     * parent folders are ensured and an empty file is created, and a creation IOException is
     * printed and yields false.
     */
    private static boolean ensureFile(File file) {
        boolean result = false;
        if (file != null) {
            if (file.exists()) {
                result = file.isFile();
            } else if (ensureDirectory(file.getParentFile())) {
                try {
                    result = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private static File toFile(String filePath) {
        // Blank strings map to null so the callers' null checks cover them.
        return isBlank(filePath) ? null : new File(filePath);
    }

    /**
     * True for null, empty or whitespace-only text such as " \t".
     */
    private static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
