package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateActivity extends BaseActivity {

    private static final String TAG = UpdateActivity.class.getSimpleName();

    public static final String EXTRA_URL = "ExtraUrl";

    static final int DIALOG_ERROR = 0;
    static final int DOWNLOAD_ERROR_SPACE = 1;
    static final int DOWNLOAD_ERROR_UNKNOWN = 2;
    static final int DOWNLOAD_ERROR_NO_SDCARD = 3;
    static final int DOWNLOAD_SUCCESS = 0;

    static final int DIALOG_ERROR_MSG_DOWNLOAD = 1;
    static final int DIALOG_ERROR_MSG_SPACE = 2;
    static final int DIALOG_ERROR_MSG_NO_SDCARD = 3;

    private ProgressDialog mDialog;

    private int mErrorId;
    private Handler mHandler = new Handler();
    private DownloadThread mDownloadThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty content view; the progress dialog is shown on top of it.
        ViewGroup view = new FrameLayout(this);
        setContentView(view);

        String url = getIntent().getStringExtra(EXTRA_URL);
        showDialog();

        mDownloadThread = new DownloadThread(url);
        mDownloadThread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this); // Google Analytics 사용
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);  // Google Analytics 사용
    }

    private void showDialog() {
        mDialog = new ProgressDialog(this);
        mDialog.setTitle("다운로드");
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                mDownloadThread.cancelDownload();
                finish();
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDownloadThread.cancelDownload();
                finish();
            }
        });
        mDialog.show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog alertDialog;
        switch (id) {
            case DIALOG_ERROR:
                CustomAlertDialogBuilder viewBuilder = new CustomAlertDialogBuilder(this, 0);
                String errorMsg = "다운로드에 실패했습니다.";
                if (mErrorId == DIALOG_ERROR_MSG_DOWNLOAD) {
                    errorMsg = "다운로드에 실패했습니다.";
                } else if (mErrorId == DIALOG_ERROR_MSG_SPACE) {
                    errorMsg = "다운로드를 위한 공간이 부족합니다.";
                } else if (mErrorId == DIALOG_ERROR_MSG_NO_SDCARD) {
                    errorMsg = "SDCARD가 설치되어 있지 않습니다.";
                }
                viewBuilder.setMessage(errorMsg).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                alertDialog = viewBuilder.create();
                break;
            default:
                alertDialog = super.onCreateDialog(id);
        }
        
        return alertDialog;
    }

    @Override
    protected void onDestroy() {
        if (mDownloadThread != null) {
            mDownloadThread.cancelDownload();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class DownloadThread extends Thread {
        private class DownloaderException extends Exception {
            public DownloaderException(String reason) {
                super(reason);
            }
        }

        private static final int CHUNK_SIZE = 32 * 1024;

        private boolean mCancel = false;
        private String mUrl;
        private int mTotalSize;
        private DefaultHttpClient mHttpClient;
        private HttpGet mHttpGet;
        private byte[] mFileIOBuffer = new byte[CHUNK_SIZE];

        private long mLastUpdatedTime = 0;

        public DownloadThread(String url) {
            mUrl = url;

            // Create and configure the HTTP client for this operation.
            mHttpClient = new DefaultHttpClient();
            mHttpClient.getParams().setBooleanParameter("http.protocol.expect-continue", false);
        }

        public void cancelDownload() {
            mCancel = true;
        }

        @Override
        public void run() {
            try {
                int result = persistantDownload();
                if (mCancel) return;
                if (result == DOWNLOAD_SUCCESS) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.parse("file:///sdcard/ovjet.apk"),
                                             "application/vnd.android.package-archive");
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                        }
                    });
                } else if (result == DOWNLOAD_ERROR_NO_SDCARD) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mErrorId = DIALOG_ERROR_MSG_NO_SDCARD;
                            showDialog(DIALOG_ERROR);
                        }
                    });
                } else if (result == DOWNLOAD_ERROR_SPACE) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mErrorId = DIALOG_ERROR_MSG_SPACE;
                            showDialog(DIALOG_ERROR);
                        }
                    });
                    
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mErrorId = DIALOG_ERROR_MSG_DOWNLOAD;
                            showDialog(DIALOG_ERROR);
                        }
                    });
                }
            } catch (Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mErrorId = DIALOG_ERROR_MSG_DOWNLOAD;
                        showDialog(DIALOG_ERROR);
                    }
                });
            }
        }

        /**
         * Download the resource at mUrl to the update file. First, we ask the server for the
         * size of the resource, so we can determine if we will have enough space. If we do,
         * we fetch the resource and store it.
         * 
         * @return DOWNLOAD_SUCCESS or one of the DOWNLOAD_ERROR_* codes
         */
        private int persistantDownload() throws ClientProtocolException, IOException {
            int result = DOWNLOAD_ERROR_UNKNOWN;
            try {

                mTotalSize = (int) getSize(mUrl);
                if (mTotalSize < 1) return result;
                
                // available memory check
                long availableSize = getMemorySize();
                if (availableSize == -1) return DOWNLOAD_ERROR_NO_SDCARD;
                if (availableSize < mTotalSize) return DOWNLOAD_ERROR_SPACE;

                // Set the total size in the progress dialog
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.setMax(mTotalSize);
                    }
                });
                
                if (downloadFile()) {
                    result = DOWNLOAD_SUCCESS;
                } 
            } catch (SocketException e) {
                result = DOWNLOAD_ERROR_UNKNOWN;
            } catch (SocketTimeoutException e) {
                result = DOWNLOAD_ERROR_UNKNOWN;
            } catch (Exception e) {
                result = DOWNLOAD_ERROR_UNKNOWN;
            }
            return result;
        }
        
        // 가용메모리 확인
        private long getMemorySize() {
            long availableBlocks = 0;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    File path = Environment.getExternalStorageDirectory();
                    StatFs stat = new StatFs(path.getPath());
                    long blockSize = stat.getBlockSize();
                    availableBlocks = stat.getAvailableBlocks();
                    availableBlocks = availableBlocks * blockSize;
                    return availableBlocks;
                } catch (IllegalArgumentException e) {
                    return availableBlocks;
                }
            }  
            // SDCARD가 없을 경우
            return -1;
        }

        private void quietClose(InputStream is) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }

        private void quietClose(OutputStream os) {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }

        /**
         * Open for writing. Creates the parent directories if necessary.
         * @param append if true, the file is seeked to its end before the first write
         * @return the stream, or null if the parent directory can't be created
         * @throws FileNotFoundException if the file can't be created or opened
         */
        private FileOutputStream openOutput(String dest, boolean append) throws FileNotFoundException {
            File theFile = new File(dest);
            File theDir = theFile.getParentFile();
            if (!theDir.exists()) {
                theDir.mkdirs();
                
                if (!theDir.exists()) { 
                    return null;
                }
            }
            FileOutputStream fos;
            fos = new FileOutputStream(theFile, append);
            return fos;
        }

        /**
         * Download the whole resource into the update file, replacing any previous one.
         * @return true on success; on failure the partial file is deleted
         */
        private boolean downloadFile() throws FileNotFoundException, IOException, ClientProtocolException, DownloaderException {
            long progress = 0;
            String filename = "/sdcard/ovjet.apk";

            deleteUpdateFile();

            // Perform the actual file download
            long startPos = 0;
            boolean performRange = false;

            // Open the destination file
            FileOutputStream fos = null;
            try {
                fos = openOutput(filename, performRange);
                downloadPart(mUrl, fos, startPos, mTotalSize);
            } catch (Exception e) {
                quietClose(fos);
                new File(filename).delete();
                return false;
            } finally {
                quietClose(fos);
            }
            return true;
        }

        /**
         * Download the content from startPos up to expectedLength into the given stream.
         * 
         * @param src the URL to download
         * @param fos the destination stream
         * @param startPos the offset to start at
         * @param expectedLength the total length of the content, or a negative value if unknown
         * @throws ClientProtocolException
         * @throws IOException
         * @throws DownloaderException if the download was stopped or the byte count is wrong
         */
        private void downloadPart(String src, FileOutputStream fos, long startPos, long expectedLength)
                throws ClientProtocolException, IOException, DownloaderException {

            Log.i("a", "DownloadWorker/ downloadPart / startOffset: " + startPos + "/ expectedLength: " + expectedLength);

            boolean lengthIsKnown = expectedLength >= 0;

            // Reject invalid downloads.
            if (startPos < 0) {
                throw new IllegalArgumentException("Negative startOffset:" + startPos);
            }
            if (lengthIsKnown && startPos > expectedLength) {
                throw new IllegalArgumentException("startOffset > expectedLength" + startPos + " "
                        + expectedLength);
            }

            // Get the stream from the appropriate resource
            InputStream stream = getHttpStream(src, startPos, expectedLength);

            try {
                // Read the data from the stream into the file a buffer at a time.
                long bytesRead = downloadStream(stream, fos);
                Log.v("a", "downloadStream~~~~~~~~ bytesRead : " + bytesRead);

                if (!mCancel && lengthIsKnown) {
                    long expectedBytesRead = expectedLength - startPos;
                    if (expectedBytesRead != bytesRead) {
                        throw new DownloaderException("Incorrect number of bytes received from server");
                    }
                }
                Log.v("a", "downloadStream(-)");
            } finally {
                stream.close();
                mHttpGet = null;
            }
            Log.i("a", "DownloadWorker / downloadPart(-)");
        }
        
        /**
         * Open a stream for the HTTP entity pointed to by a resource.
         * 
         * @param resource the HTTP resource to get a stream from
         * @param startPos the point in the resource to start reading from
         * @param expectedLength the total length of the resource (can be negative if unknown)
         * @return an InputStream reading from the resource
         * @throws ClientProtocolException
         * @throws IOException
         */
        private InputStream getHttpStream(String resource, long startPos, long expectedLength)
                throws ClientProtocolException, IOException {
            mHttpGet = new HttpGet(resource);

            int expectedStatus = HttpStatus.SC_OK;
            if (startPos > 0) {
                // Tell the server we want to resume from startPos.
                String range = "bytes=" + startPos + "-";
                if (expectedLength >= 0) {
                    range += (expectedLength - 1);
                }
                Log.i("a", "requesting byte range " + range);
                mHttpGet.addHeader("Range", range);

                expectedStatus = HttpStatus.SC_PARTIAL_CONTENT;
            }
            HttpResponse response = mHttpClient.execute(mHttpGet);

            long skipBytes = 0;
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != expectedStatus) {
                if (statusCode == HttpStatus.SC_OK && expectedStatus == HttpStatus.SC_PARTIAL_CONTENT) {
                    // This means the server does not support partial content requests.
                    // Will start reading the response from the beginning and 
                    // skip to startPos before persisting the data.
                    Log.i("a", "Byte range request ignored");
                    skipBytes = startPos;
                } else {
                    throw new IOException("Unexpected Http status code " + statusCode + " expected " + expectedStatus);
                }
            }

            Log.v("a", "bytesToSkip: " + skipBytes);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            if (skipBytes > 0) {
                // This data is not to be persisted.
                stream.skip(skipBytes);
            }
            return stream;
        }

        private void deleteUpdateFile() {
            File file = new File("/sdcard/ovjet.apk");
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }

        /**
         * Read from the stream into the given file.
         * 
         * @param is the InputStream
         * @param fos the FileOutputStream
         * @return the number of bytes read
         * @throws DownloaderException if the thread is interrupted or the user cancels
         * @throws IOException
         */
        private long downloadStream(InputStream is, FileOutputStream fos) throws DownloaderException, IOException {
            long totalBytesRead = 0;
            while (true) {
                if (Thread.interrupted()) {
                    Log.i("a", "downloader thread interrupted.");
                    mHttpGet.abort();
                    throw new DownloaderException("Thread interrupted");
                }

                if (mCancel) {
                    Log.e("a", "user stop, abort");
                    throw new DownloaderException("User Stopped");
                }

                int bytesRead = is.read(mFileIOBuffer);
                if (bytesRead < 0) break;

                totalBytesRead += bytesRead;
                fos.write(mFileIOBuffer, 0, bytesRead);
                if (totalBytesRead > mTotalSize) break;
                
                // Update the progress at most every 500 ms, and once the download is complete
                long curTime = System.currentTimeMillis();
                if (curTime - mLastUpdatedTime > 500 || totalBytesRead == mTotalSize) {
                    mLastUpdatedTime = curTime;
                    final int readBytes = (int) totalBytesRead;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.setProgress(readBytes);
                        }
                    });
                }
            }
            return totalBytesRead;
        }

        private long getSize(String url) throws ClientProtocolException, IOException {
            HttpHead httpHead = new HttpHead(url);
            HttpResponse response = mHttpClient.execute(httpHead);

            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException("Unexpected Http status code " + response.getStatusLine().getStatusCode());
            }
            long expectedLength = -1;

            Header[] clHeaders = response.getHeaders("Content-Length");
            if (clHeaders.length > 0) {
                Header cl = clHeaders[0];
                expectedLength = Long.parseLong(cl.getValue());
            }
            return expectedLength;
        }
    }
}
