/*
 * Downloads one URL on an AsyncTask background thread into a temporary file in the save folder,
 * then renames it to the final name and reports through a DownloadListener. doDownload checks the
 * network, builds an HTTP client, follows redirects and retries until a content length is known.
 * It then checks free storage and streams the body through copyStream into a ProgressFile.
 * ProgressFile publishes byte counts to the UI thread, where updateProgress derives the percent
 * and speed fields that copyStream reads for its stall and slow-speed checks. runDownload turns
 * each failure into an error field, a listener code and a log line, and onDownloadFinished either
 * reports failure or does the rename.
 */
package com.alvetro.niuwa.services;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils2;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.logic.download.error.ContentLengthException;
import com.alvetro.niuwa.logic.download.error.DownloadException;
import com.alvetro.niuwa.logic.download.error.DownloadSpeedException;
import com.alvetro.niuwa.logic.download.error.FileAlreadyExistException;
import com.alvetro.niuwa.logic.download.error.NoMemoryException;
import com.alvetro.niuwa.logic.download.error.ResourceNotExistException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.HttpConnectionParams;

/**
 * Raw AsyncTask: its parameters are unused, progress values are Integer byte counts and the result
 * is a Long byte count, all bridged by the three overrides below.
 */
public class DownloadTask extends AsyncTask {

    private static final String TAG = "DownloadTask";
    private static final boolean ENABLED = true;
    private static final String TEMP_FILE_SUFFIX = ".download";
    /**
     * Both sentinels are -1; a timeout equal to DEFAULT_NONE leaves the client's own timeout in
     * place.
     */
    public static final int DEFAULT_NONE = -1;
    public static final int DEFAULT_UNSET = -1;
    /**
     * The stall limit in copyStream: 30 s with speed still 0 aborts the copy.
     */
    public static final int STALL_TIMEOUT_MS = 30* 1000;
    /**
     * When speed checking is on, copyStream aborts with DownloadSpeedException once more than 10 s
     * have elapsed with fewer than SPEED_CHECK_BYTES counted.
     */
    public static final int SPEED_CHECK_DELAY_MS = 10* 1000;
    /**
     * 128 * 10 * 1024 = 1,310,720 bytes, the least progress accepted after SPEED_CHECK_DELAY_MS.
     */
    public static final int SPEED_CHECK_BYTES =  128* 10 * 1024 ; // 1280kb
    /**
     * Static, so each constructor call replaces the retry limit for every task, not just its own.
     */
    private static int maxRetryCount = 100;
    private static final int BUFFER_SIZE = 8192;
    /**
     * resolveRedirect returns the current URL when the third redirect response arrives, so at most
     * two Location hops are followed.
     */
    private static final int MAX_REDIRECTS = 3;
    private String taskId, url, savePath;
    private String fileName;
    private Context context;
    private File targetFile;
    private File tempFile;
    private RandomAccessFile outputFile;
    private HttpGet httpGet;
    private  HttpResponse httpResponse;
    private AndroidHttpClient httpClient;
    /**
     * startTime is set in onPreExecute; startOffset is the length already in the temp file when a
     * ranged request resumes, and it is added to currentBytes for totals and percent.
     */
    private long startTime, elapsedTime, startOffset;
    /**
     * Written by updateProgress on the UI thread from published counts; currentBytes covers only
     * this run's writes and speed is in bytes per millisecond.
     */
    private long currentBytes, contentLength, speed, percent;
    private int downloadType ;
    /**
     * A non-null value makes onDownloadFinished report failure instead of renaming the file.
     */
    private Throwable error = null;
    private boolean cancelled = false, needCheckDownloadSpeed;
    /**
     * redirectCount persists across resolveRedirect's recursive calls; retryAttempts starts at 1,
     * so maxRetryCount is the number of re-requests the content-length loop may make.
     */
    private int redirectCount = 0, retryAttempts = 1 ,connectionTimeout ;
    private DownloadListener listener;
    private int  socketTimeout ;



    @Override
    protected Object doInBackground(Object[] params) {
        // The parameters are ignored; runDownload does all the work, and its Long result becomes
        // onPostExecute's argument.
        return runDownload((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onDownloadFinished((Long)result);
    }

    @Override
    protected void onProgressUpdate(Object[] Values) {
        // ProgressFile publishes an Integer[], so this cast holds.
        updateProgress((Integer[])Values);
    }

    /**
     * Nothing is opened here; the temp file sits next to the target as fileName plus .download, so
     * the final rename stays within one folder.
     */
    public DownloadTask(Context context, String taskId, String urlStr, String path, DownloadListener listener, int download_type,String fileName, int retry, boolean needCheckDownloadSpeed, int connectionTimeOut, int socketTimeOut) throws MalformedURLException {
        this.taskId = taskId;
        this.fileName = fileName;
        this.url = urlStr;
        this.listener = listener;
        this.savePath = path;
        this.targetFile = new File(path, fileName);
        this.tempFile = new File(path, fileName + TEMP_FILE_SUFFIX);
        this.context = context;
        downloadType = download_type ;
        this.needCheckDownloadSpeed = needCheckDownloadSpeed ;
        this.connectionTimeout = connectionTimeOut ;
        this.socketTimeout = socketTimeOut ;
        maxRetryCount = retry ;
    }
    public String getFileName() {
        return fileName;
    }
    public String getTaskId() {
        return taskId;
    }
    public String getFilePath() {
        return targetFile != null ? targetFile.getAbsolutePath() : null;
    }
    public int getDownloadType() {
        return downloadType ;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUserCancelled() {
        return cancelled;
    }

    public long getPercent() {
        return percent;
    }

    public void setPercent(long percent) {
        this.percent = percent;
    }

    /**
     * Bytes present before a resume plus the bytes written in this run.
     */
    public long getDownloadedTotal() {
        return currentBytes + startOffset;
    }

    public long getContentLength() {
        return contentLength;
    }

    public long getSpeed() {
        return speed ;
    }
    public long getElapsedTime() {
        return elapsedTime;
    }
    public DownloadListener getListener() {
        return listener;
    }

    @Override
    protected void onPreExecute() {
        // Start time for elapsedTime, which feeds speed and the slow-download check.
        startTime = System.currentTimeMillis();
        if (listener != null)
            listener.onStart(this);
    }

    /**
     * Runs doDownload and turns each exception into the error field, a listener report and an
     * error-log entry; returns the copied byte count, or -1 on any caught failure.
     */
    protected Long runDownload(final Void... unused) {
        long finalValue = -1L;
        Throwable catchException = null;
        try {
            finalValue = doDownload();
        } catch (NetworkErrorException e) {
            error = catchException = e;
            // cancel(true) makes AsyncTask deliver onCancelled instead of onPostExecute, so the
            // listener gets its code-1 error and a zeroed percent here, on the background thread.
            cancel(true);
            if (listener != null) {
                listener.onError(this, error, 1);
                setPercent(0);
                listener.onProgress(this);
            }
        } catch (DownloadSpeedException e) {
            // Takes the same cancellation path as a lost network and reports code 5; error keeps
            // whatever value it already had.
            cancel(true);
            if (listener != null) {
                listener.onError(this, error, 5);
                setPercent(0);
                listener.onProgress(this);
            }
        }catch (FileAlreadyExistException exception) {
            error = exception;
            catchException = exception;
        } catch (NoMemoryException exception) {
            // Reported at once with code 3; onDownloadFinished adds a code-0 report as well,
            // except for download type 4.
            if (listener != null) {
                listener.onError(this, exception, 3);
            }
            error = exception;
            catchException = exception;
        } catch (IOException exception) {
            error = exception;
            catchException = exception;
        } catch (DownloadException exception) {
            error = exception;
            catchException = exception;
        } catch (NullPointerException e) {
            // Logs the task's id, URL, save path and type with the crash report before logging the
            // exception itself.
            StringBuilder builder = new StringBuilder();
            builder.append("id:").append(taskId);
            builder.append("url:").append(url);
            builder.append("path:").append(savePath);
            builder.append("downloadType:").append(downloadType);
            CrashReporter.log(builder.toString());
            CrashReporter.logException(e);
            error = e;
            catchException = e;
        } catch (ContentLengthException e) {
            CrashReporter.logException(e);
            catchException = e;
        } catch (ResourceNotExistException e) {
            SystemMsgService.show("所请求资源文件不存在");
            catchException = e;
        } catch (RuntimeException e) {
            SystemMsgService.show(e.toString());
            CrashReporter.logException(e);
            catchException = e;
        } finally {
            // copyStream closes and nulls httpClient on its own exit, hence the null check;
            // aborting httpGet releases a request left open by an earlier exit.
            if (null != httpClient) {
                httpClient.close();
            }
            if (httpGet != null && !httpGet.isAborted()) {
                httpGet.abort();
            }
        }
        // Every caught failure except the DownloadSpeedException branch sets catchException and so
        // reaches the error log.
        if (null != catchException) {
            writeErrorLog(catchException, getUrl());
        }

        return finalValue;
    }

    /**
     * 记录错误日志
     * @param error the error to record
     * @param url the download url
     */
    private void writeErrorLog(Throwable error, String url) {
        // Appends a timestamp, the URL and the error text to download_error.log in the log folder;
        // any failure is printed and swallowed, so logging never changes the download's outcome.
        try {
            File dir = StorageUtils.getLogDir(context);
            File destFile = new File(dir.getAbsoluteFile() + File.separator + "download_error.log");
            StringBuffer sb = new StringBuffer();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINESE);
            sb.append(simpleDateFormat.format(new Date(System.currentTimeMillis()))).append("\n").append(url).append("\n").append(error.toString());
            FileUtils2.writeLine(destFile, sb.toString(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void updateProgress(Integer... done) {
        // Two values set contentLength from the second and report code 0 when it is -1; a single
        // value is ProgressFile's count of bytes written in this run.
        if (done.length > 1) {
            contentLength = done[1].intValue();
            if(contentLength == -1 && listener != null) {
                listener.onError(this, error, 0);
            }
        } else {
            elapsedTime = System.currentTimeMillis() - startTime;
            currentBytes = (long) done[0];
            // Example: startOffset 0, contentLength 2,000,000 and 532,480 bytes give 53,248,000 /
            // 2,000,000 = 26; after 1,000 ms, speed is 532 bytes per ms.
            percent = (currentBytes + startOffset)*100 / contentLength;
            speed = currentBytes / elapsedTime;
            if (listener != null) {
                listener.onProgress(this);
            }
        }
    }

    protected void onDownloadFinished(Long result) {
        // result is copyStream's byte count, or -1 when doDownload failed or its streams were
        // null.
        if (result == -1 || cancelled || error != null) {
            if (error != null) {
            }
            // For download type 4, a NoMemoryException was already sent with code 3 in
            // runDownload, so the code-0 report is skipped.
            if (!(downloadType == 4 && error instanceof NoMemoryException)) {
                if (listener != null) {
                    listener.onError(this, error, 0);
                }
            }

        } else {


            // Success: the finished temp file is moved to the target name before onComplete.
            tempFile.renameTo(targetFile);
            if (listener != null) {
                listener.onComplete(this);
            }

        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        cancelled = true;
    }

    /**
     * Sends a GET and classifies the status. 4xx throws ResourceNotExistException, 5xx and codes
     * below 200 give null, 2xx keeps the URL, and 3xx resolves Location and recurses. Example: if
     * A redirects to B, B to C and C to D, the count reaches 3 at C, so C is returned.
     */
    private String resolveRedirect(String url) throws IOException, ResourceNotExistException {
        String _url = url;

        // Leaves httpGet and httpResponse pointing at this request; doDownload then replaces them
        // with a fresh GET to the resolved URL.
        httpGet = new HttpGet(_url);
        httpResponse = httpClient.execute(httpGet);
        final int code = httpResponse.getStatusLine().getStatusCode();
        if (code >= 400 && code < 500) {
            throw new ResourceNotExistException("Resource not exist");
        }
        if (code >= 500) {
            _url = null;
        } else if (code >= 300 && code < 400) {
            redirectCount++;
            if (redirectCount >= MAX_REDIRECTS) {
                return _url;
            }
            final Header header = httpResponse.getFirstHeader("Location");
            try {
            final URI base = new URI(_url);
            // Resolving against the current URL turns a relative Location into an absolute one.
            final URI abs = base.resolve(new URI(header.getValue()));
            _url = resolveRedirect(abs.toString());
            } catch (URISyntaxException e) {
                // An unparsable Location stops redirect following and keeps the current URL.
                return _url;
            }
        } else if (code >= 200 && code < 300) {

        } else {
            _url = null;
        }

        return _url;
    }

    private long doDownload() throws NetworkErrorException, IOException, FileAlreadyExistException, NoMemoryException, DownloadException, ContentLengthException, ResourceNotExistException {
        // Fails fast when no network is reported; runDownload turns this into listener code 1.
        if (!NetworkUtil.isNetworkAvailable()) {
            throw new NetworkErrorException("Network blocked.");
        }
        httpClient = AndroidHttpClient.newInstance(SystemUtils.getUserAgent());
        // A value of -1 keeps the client's default; other values set the connect and socket
        // timeouts in milliseconds.
        if (connectionTimeout != DEFAULT_NONE)
            httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, connectionTimeout);
        if (socketTimeout != DEFAULT_NONE)
            httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, socketTimeout);

        // Any earlier target or temp file is deleted before the request starts.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        if (tempFile.exists()) {
            tempFile.delete();
        }
        String newUrl = resolveRedirect(url);
        httpGet = new HttpGet(newUrl);
        httpResponse = httpClient.execute(httpGet);

        // contentLength starts at 0, so this loop runs at least once. Each pass closes the old
        // client, opens a new one and re-requests the resolved URL until the length is neither -1
        // nor 0. Example: with a limit of 3, requests go out at attempts 1, 2 and 3, and attempt 4
        // throws ContentLengthException.
        while (contentLength == -1 || contentLength == 0) {
            if (retryAttempts > maxRetryCount) {
                throw new ContentLengthException("Cannot read content-length, which is -1.");
            }
            try {
                httpClient.close();
                httpGet.abort();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            httpGet = new HttpGet(newUrl);
            httpClient = AndroidHttpClient.newInstance(SystemUtils.getUserAgent());
            httpResponse = httpClient.execute(httpGet);
            contentLength = httpResponse.getEntity().getContentLength();
            retryAttempts++;
        }

        // Resume path: a Range header asks only for bytes past the temp file's length, and
        // startOffset records them so that totals and the completeness check include them.
        if (tempFile.exists()) {
            httpGet.addHeader("Range", "bytes=" + tempFile.length() + "-");
            httpGet.addHeader("accept", "*/*");
            startOffset = tempFile.length();
            httpClient.close();
            httpClient = AndroidHttpClient.newInstance(SystemUtils.getUserAgent());
            httpResponse = httpClient.execute(httpGet);
        }

        long freeSize = StorageUtils.getAvailableSize();
        long requiredBytes = 0;

        // Type 4 needs 2.5 times the content length free, e.g. 40,000,000 bytes needs 100,000,000;
        // bytes already in the temp file are subtracted before comparing.
        if (downloadType == 4) {
            requiredBytes = (long)(contentLength * 2.5);
        } else {
            requiredBytes = contentLength;
        }
        if (requiredBytes - tempFile.length() > freeSize) {
            throw new NoMemoryException("SD card no memory.");
        }

        // ProgressFile publishes progress as it is written; copyStream closes it.
        outputFile = new ProgressFile(tempFile, "rw");
        InputStream inputStream = httpResponse.getEntity().getContent();
        int copiedBytes = copyStream(inputStream, outputFile);
        // Unless cancelled, the resume offset plus the copied bytes must equal the content length.
        // Example: a length of 1,000,000 with 999,000 copied from offset 0 throws IOException.
        if (startOffset + copiedBytes != contentLength && contentLength != -1 && !isCancelled()) {
            throw new IOException("Download incomplete: " + copiedBytes + " != " + contentLength);
        }

        return copiedBytes;
    }

    /**
     * Copies data from an InputStream object to a RandomAccessFile object.
     * @returns a int value representing the total written bytes.
     * @returns -1 if parameters are null.
     */
    public int copyStream(final InputStream in, final RandomAccessFile out) throws IOException, NetworkErrorException, DownloadSpeedException {
        if ((in == null) || (out == null)) {
            return -1;
        }

        final byte[] buffer = new byte[BUFFER_SIZE];
        final BufferedInputStream bis = new BufferedInputStream(in, BUFFER_SIZE);
        long connectionBlockTime = 0;
        int readBytes = 0, totalBytes = 0;
        try {
            // Seeking to the end appends after any bytes already in the file.
            out.seek(out.length());
            // The loop ends when the stream is exhausted, when the task is cancelled, or on one of
            // the exceptions below.
            while (!isCancelled()) {
                readBytes = bis.read(buffer, 0, BUFFER_SIZE);
                if (readBytes == -1) {
                    break;
                }
                out.write(buffer, 0, readBytes);
                totalBytes += readBytes;
                if (!NetworkUtil.isNetworkAvailable()) {
                    throw new NetworkErrorException("Network blocked.");
                }
                // speed changes only at progress reports, so it reads 0 until the first one. The
                // first zero reading starts the stall clock, and a zero reading more than
                // STALL_TIMEOUT_MS later throws ConnectTimeoutException, an IOException. A nonzero
                // speed sets the clock to -1, and the next zero reading restarts it at the current
                // time.
                if (speed == 0) {
                    if (connectionBlockTime > 0) {
                        if(System.currentTimeMillis() - connectionBlockTime > STALL_TIMEOUT_MS) {
                            throw new ConnectTimeoutException("connection time out.");
                        }
                    } else {
                        connectionBlockTime = System.currentTimeMillis();
                    }
                } else {
                    connectionBlockTime = -1;
                }
                if (needCheckDownloadSpeed) {
                    // elapsedTime and currentBytes also change only at progress reports. Example:
                    // 15,000 ms elapsed with 532,480 bytes counted is below 1,310,720, so the copy
                    // aborts.
                    if (elapsedTime > SPEED_CHECK_DELAY_MS && currentBytes < SPEED_CHECK_BYTES) {
                        throw new DownloadSpeedException("下载速度较慢,切换url!");
                    }
                }

            }
        } finally {
            // Closes and nulls the shared client, so runDownload's finally skips it; the file and
            // both streams are closed on every exit.
            httpClient.close();
            httpClient = null;
            out.close();

            bis.close();
            in.close();
        }
        return totalBytes;
    }

    /**
     * RandomAccessFile that raises progress as bytes are written; its int counters cover only this
     * run's writes.
     */
    private final class ProgressFile extends RandomAccessFile {
        private static final int PROGRESS_STEP_BYTES = 512 * 1024;
        private int bytesWritten = 0;
        private int lastReportedBytes = 0;

        public ProgressFile(File file, String mode) throws FileNotFoundException {
            super(file, mode);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);
            bytesWritten += byteCount;

            // Publishes once more than 524,288 bytes have built up since the last report; with
            // 8,192-byte writes, the first report comes at the 65th write, 532,480 bytes, and
            // reaches updateProgress on the UI thread.
            if (bytesWritten - lastReportedBytes > PROGRESS_STEP_BYTES) {
                lastReportedBytes = bytesWritten;
                publishProgress(new Integer[]{bytesWritten});
            }
        }
    }

}
