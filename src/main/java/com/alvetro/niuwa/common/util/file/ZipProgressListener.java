package com.alvetro.niuwa.common.util.file;

/**
 * Status codes: 1 means success, 2 means an IOException, and 3 means any other exception.
 */
public interface ZipProgressListener {
    int STATUS_ERROR = 3;
    int STATUS_IO_ERROR = 2;
    int STATUS_SUCCESS = 1;

    void onFileStatus(String fileName, int status);

    /**
     * percentage is the progress ratio reported with the shared unzip state.
     */
    void onProgress(Unzipper.UnzipState unzipState, float percentage);

    void onStatus(int status);
}
