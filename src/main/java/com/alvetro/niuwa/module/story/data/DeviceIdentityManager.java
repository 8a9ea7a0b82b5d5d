package com.alvetro.niuwa.module.story.data;

import android.os.Environment;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.helpers.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Provides a unique identifier for the installed instance of the application.
 *
 * The id is kept in the internal files directory and also copied to external storage, so that
 * it can be restored after a reinstall.
 */
public class DeviceIdentityManager {

    private static final String INSTALLATION = "INSTALLATION";
    private static MyApplication sApplication;

    /**
     * Synchronized so that concurrent first calls cannot both create the file. initialize must run
     * first, because sApplication is read here.
     */
    public synchronized static String getDeviceId() {
        if (sID == null) {
            File installation = new File(sApplication.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                // The id is always read back from the file, so the cached value matches the bytes
                // on disk, including a token restored from external storage.
                sID = readInstallationFile(installation);
                try {
                    // Recreates the external copy when it is missing but the internal file exists.
                    // Failing to create the external directory is ignored.
                    if (isExternalStorageWritable()) {
                        if (!getInstallationTokenStorageFile().exists()) {
                            writeExternalInstallationFile(sID);
                        }
                    }
                } catch (BabyInfo | IOException e) {
                    // ignored, external installation id is simply not available
                }
            } catch (Exception e) {
                // Any failure is rethrown unchecked and sID stays null, so the next call tries
                // again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decoded with the platform default charset, the same one getBytes uses in the writers.
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        String token = null;
        if (isExternalStorageWritable()) {
            File tokenFile = null;
            try {
                tokenFile = getInstallationTokenStorageFile();
            } catch (BabyInfo info) {
                // ignored, external installation id is simply not available
            }
            if (tokenFile != null && tokenFile.exists()) {
                String restoredToken = FileHelper.readString(tokenFile).trim();
                // A restored token is only accepted at 36 characters, the length of
                // UUID.toString(). Any other content is replaced by a fresh random UUID.
                if (restoredToken.length() == 36) {
                    token = restoredToken;
                }
            }
        }
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        // The internal file is written before the external copy, and a failure to write the
        // external copy is ignored.
        FileOutputStream out = new FileOutputStream(installation);
        out.write(token.getBytes());
        out.close();

        // Write the same installation id in the external storage so it's not deleted on 
        // application uninstall and restored on reinstall.
        if (isExternalStorageWritable()) {
            try {
                writeExternalInstallationFile(token);
            } catch (IOException e) {
                // ignored, external installation id is simply not available
            }
        }
    }

    private static void writeExternalInstallationFile(String token) throws IOException {
        File tokenFile;
        try {
            tokenFile = getInstallationTokenStorageFile();
        } catch (BabyInfo e) {
            // No external directory means no external copy. This is not an error.
            return;
        }
        FileOutputStream extOut = new FileOutputStream(tokenFile);
        extOut.write(token.getBytes());
        extOut.close();
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static File getInstallationTokenStorageFile() throws BabyInfo {
        File appExternalDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "storyreader");
        // mkdirs returns false when the directory already exists. isDirectory separates that case
        // from a real failure.
        if (!appExternalDir.mkdirs() && !appExternalDir.isDirectory()) {
            throw new BabyInfo();
        }
        return new File(appExternalDir, getInstallationTokenStorageFileName());
    }

    private static String getInstallationTokenStorageFileName() {
        return "iid.dat";
    }

    static class BabyInfo extends Exception {
    }

    public static void initialize(MyApplication applicationContext) {
        sApplication = applicationContext;
    }

    private static String sID = null;

}
