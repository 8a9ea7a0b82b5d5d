/*
 * Streams a zip archive into a destination folder entry by entry, reporting byte progress,
 * per-entry status and overall status to the task passed in. The task may carry an UnzipState
 * whose buffer is reused for every read and whose running byte total drives the progress ratio;
 * without one, a fresh state with a 4 MiB buffer is made. Each entry's resolved path must stay
 * inside the destination folder. Errors on one entry are recorded and the loop moves on, while
 * errors opening or walking the stream end the run; either way the task finally gets progress 1.0
 * and an overall status.
 */
package com.alvetro.niuwa.common.util.file;

import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.UnzipFileInterface;
import com.alvetro.niuwa.services.UnzipManager.UnzipTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {

    private static final String TAG = Unzipper.class.getSimpleName();

    private static UnzipState createUnzipState() {
        return new UnzipState(4 * 1024 * 1024);
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check; the
     * separator suffix stops a sibling with a shared prefix from passing, e.g. with base
     * /data/out, /data/out/a passes but /data/outside/a does not.
     */
    private static boolean isWithin(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * Holds the read buffer and running counters for an unzip run; Unzipper.unzip writes the
     * fields directly, and nothing resets totalRead, so a reused state keeps counting from its
     * previous total.
     */
    public static class UnzipState {
        private byte[] buffer;
        private int bufferSize;
        /**
         * Count from the latest read into buffer, -1 once the current entry is exhausted.
         */
        private int bytesRead;
        public WeakReference<UnzipFileInterface> listenerRef; //弱引用，防止内存泄漏问题
        /**
         * Uncompressed bytes written across all entries so far.
         */
        private int totalRead;

        public UnzipState(int bufferSize) {
            this.bufferSize = bufferSize;
            this.buffer = new byte[this.bufferSize];
        }

        public UnzipState(int bufferSize, UnzipFileInterface listener) {
            this.bufferSize = bufferSize;
            this.buffer = new byte[this.bufferSize];
            this.listenerRef = new WeakReference(listener);
        }

        public void setListener(UnzipFileInterface listener) {
            this.listenerRef = new WeakReference(listener);
        }

        /**
         * Forwards progress only while a listener was set and has not been garbage collected;
         * otherwise the call does nothing.
         */
        public void reportProgress(String downloadUrl, int progress, String id) {
            if (this.listenerRef != null && this.listenerRef.get() != null) {
                this.listenerRef.get().refreshUnZipFileProgress(downloadUrl, progress, id);
            }
        }
    }

    /**
     * Returns false only when opening or advancing the zip stream fails; failures on single
     * entries leave the result true and show up only in the statuses sent to the task.
     */
    public static boolean unzip(File zipFile, File destinationFolder, UnzipTask unZipObject) {
        boolean result = true;
        int zipStatus = ZipProgressListener.STATUS_SUCCESS;
        BufferedInputStream bis = null;
        FileInputStream fis = null;
        ZipInputStream zis = null;
        UnzipState unzipState = unZipObject.progressArgs;
        if (unzipState == null) {
            unzipState = createUnzipState();
        }
        // Compressed size of the archive on disk, the denominator of every progress ratio.
        float totalSize = (float) zipFile.length();
        try {
            fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(fis);
            // Entry data is read through bis; ZipInputStream returns -1 at the end of each entry,
            // so the buffered wrapper also stops at the entry boundary.
            bis = new BufferedInputStream(zis);
            int unzipIndividualStatus;
            // Entry names are appended to this string as they stand; the canonical check below
            // decides whether the result stays inside destinationFolder.
            String path = destinationFolder.getAbsolutePath() + "/";
            while (true) {
                // A null entry marks the end of the archive and leaves the loop.
                ZipEntry ze = zis.getNextEntry();
                if (ze != null) {
                    unzipIndividualStatus = ZipProgressListener.STATUS_SUCCESS;
                    String name = ze.getName();
                    try {
                        File file;
                        if (ze.isDirectory()) {
                            File dir = new File(path + name);
                            if (!isWithin(destinationFolder, dir)) {
                                throw new IOException("Entry is outside of the target dir: " + name);
                            }
                            dir.mkdirs();
                        } else {
                            // The root folder is created here; the entry's nested parent folders
                            // are created after the path check below.
                            file = new File(path);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            file = new File(file, name);
                            if (!isWithin(destinationFolder, file)) {
                                throw new IOException("Entry is outside of the target dir: " + name);
                            }
                            // Creates nested folders such as a/b for an entry named a/b/c.txt, and
                            // only after the path check has passed.
                            file.getParentFile().mkdirs();
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // FileOutputStream truncates an existing file, so an entry overwrites
                            // whatever was already at that path.
                            FileOutputStream fos = new FileOutputStream(file);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            while (true) {
                                unzipState.bytesRead = bis.read(unzipState.buffer);
                                if (unzipState.bytesRead == -1) {
                                    break;
                                }
                                bos.write(unzipState.buffer, 0, unzipState.bytesRead);
                                unzipState.totalRead += unzipState.bytesRead;
                                if (unZipObject != null) {
                                    // Example: after 2 MiB written from a 4 MiB archive the task
                                    // gets 0.5; because the written bytes are uncompressed, the
                                    // value can pass 1.0 before the end.
                                    unZipObject.onProgress(unzipState, ((float) unzipState.totalRead) / totalSize);
                                }
                            }
                            bos.close();
                            fos.close();
                        }
                        zis.closeEntry();
                    } catch (IOException e) {
                        unzipIndividualStatus = ZipProgressListener.STATUS_IO_ERROR;
                        zipStatus = ZipProgressListener.STATUS_IO_ERROR;
                    } catch (Exception e2) {
                        unzipIndividualStatus = ZipProgressListener.STATUS_ERROR;
                        zipStatus = ZipProgressListener.STATUS_ERROR;
                    }
                    // Every entry, failed or not, gets one more progress call followed by its own
                    // status.
                    if (unZipObject != null) {
                        unZipObject.onProgress(unzipState, ((float) unzipState.totalRead) / totalSize);
                        unZipObject.onFileStatus(name, unzipIndividualStatus);
                    }
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            // Failures outside a single entry, such as opening the archive or reading the next
            // entry header, stop the run.
            result = false;
            zipStatus = ZipProgressListener.STATUS_IO_ERROR;
        } catch (Exception e) {
            result = false;
            zipStatus = ZipProgressListener.STATUS_ERROR;
        } finally {
            // Closes the outermost wrapper first, then the zip stream, then the file stream.
            IoUtils.closeQuietly(bis);
            IoUtils.closeQuietly(zis);
            IoUtils.closeQuietly(fis);
        }
        // Sent after cleanup in every outcome, so the task sees 1.0 and then the overall status
        // even when the run failed.
        if (unZipObject != null) {
            unZipObject.onProgress(unzipState, 1.0f);
            unZipObject.onStatus(zipStatus);
        }
        return result;
    }
}
