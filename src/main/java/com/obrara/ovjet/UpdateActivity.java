/*
 * Downloads an update package from the URL in the "UpdateUrl" intent extra to a fixed file on
 * external storage, then hands that file to the package installer. onCreate shows a horizontal
 * progress dialog and starts a DownloadThread. The thread makes a HEAD request for the size,
 * checks free space, and then GETs the body in chunks. It posts progress, the final install intent
 * or an error dialog back to the UI thread through mHandler. Cancelling from the dialog or
 * destroying the activity sets a flag that the copy loop checks before each read.
 */
package com.obrara.ovjet;

import android.app.Activity;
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
import android.widget.FrameLayout;

import com.obrara.ovjet.UIView.HerbAlertDialogBuilder;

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
import org.apache.http.params.HttpParams;

public class UpdateActivity extends Activity {

	static final String TAG = UpdateActivity.class.getSimpleName();
	
	private DownloadThread mDownloadThread;
	private ProgressDialog mDialog;
    
	/**
	 * Result codes that persistantDownload returns and that run maps to either the install step or
	 * an error message.
	 */
	static final int DOWNLOAD_SUCCESS = 0;
	static final int DOWNLOAD_ERROR_SPACE = 1;
	static final int DOWNLOAD_ERROR_UNKNOWN = 2;
	static final int DOWNLOAD_ERROR_NO_SDCARD = 3;
	
	static final int DIALOG_ERROR = 0;
	/**
	 * Message selectors stored in mErrorId, all shown through the single DIALOG_ERROR dialog id.
	 */
	static final int DIALOG_ERROR_MSG_DOWNLOAD = 1;
	static final int DIALOG_ERROR_MSG_SPACE = 2;
	static final int DIALOG_ERROR_MSG_NO_SDCARD = 3;
		
	/**
	 * Set on the UI thread just before showDialog(DIALOG_ERROR), and read by onCreateDialog to
	 * choose the message text.
	 */
	private int mErrorId;
	
	/**
	 * Built while the activity is constructed on the main thread, so every Runnable the worker
	 * posts here runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
						
		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);
		
		String url = getIntent().getStringExtra("UpdateUrl");		
		
		// The progress dialog is created before the thread starts, so mDialog is already set when
		// the worker posts setMax and setProgress.
		showDialog();
		
		mDownloadThread = new DownloadThread(url);
        mDownloadThread.start();
	}
	
	private void showDialog() {
		mDialog = new ProgressDialog(this);
		mDialog.setTitle(getString(R.string.download));
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancelling makes downloadStream throw on its next loop pass. downloadFile then
				// deletes the partial file, and run returns without posting anything because
				// mCancel is set.
				mDownloadThread.cancelDownload();
				finish();		
			}
			
		});
		
		mDialog.setOnCancelListener(new Dialog.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				mDownloadThread.cancelDownload();
				finish();
			}
		});
		
		mDialog.show();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		int resultId;
		
		switch(id) {
			case DIALOG_ERROR:
				if (mErrorId == DIALOG_ERROR_MSG_DOWNLOAD) {
					resultId = R.string.failure_to_download_binary;
				}
				else if (mErrorId == DIALOG_ERROR_MSG_SPACE) {
					resultId = R.string.lack_of_space;
				}
				else if (mErrorId == DIALOG_ERROR_MSG_NO_SDCARD) {
					resultId = R.string.no_sdcard;
				}
				else {
					resultId = R.string.failure_to_download_binary;
				}
				
				// Both the OK button and a back-key cancel finish the activity, so every error
				// ends the update screen.
				dialog = new HerbAlertDialogBuilder(this)
	            .setMessage(resultId)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				})
	           
	            .setOnCancelListener(new Dialog.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.create();
				break;
			default :
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		if (mDownloadThread != null) {
			// Lets the worker stop at its next chunk instead of writing to the file after the
			// screen is gone.
			mDownloadThread.cancelDownload();
		}
		// Drops pending progress, error or install posts so none of them runs against a destroyed
		// activity.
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
	    /**
	     * Size in bytes of the reusable read buffer; a single read may fill less of it.
	     */
	    private static final int CHUNK_SIZE = 32768;
	    private String mUrl;
	    private DefaultHttpClient mHttpClient;
		/**
		 * Written by the UI thread through cancelDownload and read by the worker between reads.
		 */
		private boolean mCancel = false;
		private HttpGet mHttpGet;
		private byte[] mFileIOBuffer = new byte[CHUNK_SIZE];
	    /**
	     * Content-Length from the HEAD request cast to int; it serves as both the progress bar
	     * maximum and the copy loop's upper bound.
	     */
	    private int mTotalSize;
	    /**
	     * Time of the last posted progress update, used to throttle posts.
	     */
	    private long mLastUpdatedTime =0;
	    	    
	    public DownloadThread(String url) {
	    	mUrl = url;
	    	mHttpClient = new DefaultHttpClient();
	    	
	        HttpParams httpParams = mHttpClient.getParams();
	        // Turns off the HTTP "Expect: 100-continue" handshake for requests sent by this
	        // client.
	        httpParams.setBooleanParameter("http.protocol.expect-continue", false);
	    }
	    
		public void cancelDownload() {
			mCancel = true;
		}
	    
		@Override
		public void run() {
			int result;
			
			try {
			    // persistantDownload catches its own exceptions and maps them to codes, so the
			    // outer catch below only sees failures raised around it.
			    result = persistantDownload();
			    if (mCancel) return;
			    
			    if (result == DOWNLOAD_SUCCESS) {
			    	
			    	mHandler.post(new Runnable() {

						public void run() {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							// Points at the same fixed path that downloadFile writes. The
							// installer is started in a new task before this activity finishes.
							intent.setDataAndType(Uri.parse("file:///sdcard/ovjet/ovjet.apk"), "application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							
							finish();
						}
					});
				}
			    else if (result == DOWNLOAD_ERROR_NO_SDCARD) {
			    	mHandler.post(new Runnable() {

						public void run() {
							mErrorId = DIALOG_ERROR_MSG_NO_SDCARD;
						    showDialog(DIALOG_ERROR);
						}
					});
			    }
			    else if (result == DOWNLOAD_ERROR_SPACE) {
			    	mHandler.post(new Runnable() {

						public void run() {
							mErrorId = DIALOG_ERROR_MSG_SPACE;
						    showDialog(DIALOG_ERROR);
						}
					});
			    }
			    else {
			    	mHandler.post(new Runnable() {

						public void run() {
							mErrorId = DIALOG_ERROR_MSG_DOWNLOAD;
						    showDialog(DIALOG_ERROR);
						}
					});
			    }
			}
			catch (Exception e) {
				mHandler.post(new Runnable() {

					public void run() {
						mErrorId = DIALOG_ERROR_MSG_DOWNLOAD;
					    showDialog(DIALOG_ERROR);
					}
				});
			}
		}
		
	    private int persistantDownload() throws ClientProtocolException, IOException {
	    	
	    	int result = DOWNLOAD_ERROR_UNKNOWN;
	    	
	    	try {
	            // getSize returns -1 when there is no Content-Length, so a missing or zero length
	            // both fail the check below.
	            mTotalSize = (int) getSize(mUrl);
	        	
	        	if(mTotalSize < 1) {
	        		return DOWNLOAD_ERROR_UNKNOWN;
	        	}
        		
	        	// A result of -1 means storage is not mounted, and 0 means StatFs failed. For
	        	// example, 1000 free blocks of 4096 bytes give 4,096,000 bytes, so a
	        	// 5,000,000-byte package yields DOWNLOAD_ERROR_SPACE.
	        	long availableSize = getMemorySize();
	        	
	        	if (availableSize == -1) {
	        		result = DOWNLOAD_ERROR_NO_SDCARD;
	        	}
	        	else if (availableSize < mTotalSize) {
	        		result = DOWNLOAD_ERROR_SPACE;
	        	}
	        	else {
	        		// Sets the bar scale in bytes before any progress is posted, so the
	        		// setProgress values match it.
	        		mHandler.post(new Runnable() {
						
						public void run() {
							mDialog.setMax(mTotalSize);
						}
					});
	        		result = downloadFile()? DOWNLOAD_SUCCESS : DOWNLOAD_ERROR_UNKNOWN;
	        	}
			}
			catch (SocketException e3) {
				result = DOWNLOAD_ERROR_UNKNOWN;
			}
			catch (SocketTimeoutException e4) {
				result = DOWNLOAD_ERROR_UNKNOWN;
			}
			catch (Exception e5) {
				result = DOWNLOAD_ERROR_UNKNOWN;
			}
	    	
	        return result;
	    }
	    
	    private long getMemorySize() {
			long availableSize;
			String state = Environment.getExternalStorageState();
			
			if (Environment.MEDIA_MOUNTED.equals(state)) { 
				availableSize = 0;	        			
				try { 
					File path = Environment.getExternalStorageDirectory();
					StatFs stat = new StatFs(path.getPath());

					long blockSize = stat.getBlockSize();
					long availableBlocks = stat.getAvailableBlocks();
					availableSize = availableBlocks * blockSize;
				}
				catch (IllegalArgumentException e) { }
			}
			else {
				availableSize = -1;
			}
			
			return availableSize;
	    }
		
		private void quietClose(InputStream is) {
	        if (is != null) {
	            try {
	                is.close();
	            } catch (IOException e2) {
	            	// ignore
	            }
	        }
		}

	    private void quietClose(OutputStream os) {
	        if (os != null) {
	            try {
	                os.close();
	            } catch (IOException e2) {
	            	// ignore
	            }
	        }
	    }

	    /**
	     * Creates the parent directories when they are missing and returns null if they still do
	     * not exist. Writing to that null stream throws inside downloadPart, and downloadFile
	     * turns that into false.
	     */
	    private FileOutputStream openOutput(final String destinationPath,
	    		boolean append) throws FileNotFoundException {
	    	final File outputFile = new File(destinationPath);
	    	
	    	final File outputFilePath = outputFile.getParentFile();
	    	if(!outputFilePath.exists()) {
	        	outputFilePath.mkdirs();
	        }
	    	
	        if (!outputFilePath.exists()) {
	            return null;
	        }
	        
	        // With append false, any existing content is truncated.
	        return new FileOutputStream(outputFile, append);
	    }

	    private boolean downloadFile() throws FileNotFoundException, IOException,
	            ClientProtocolException, DownloaderException {
	    	// Always 0 here, so getHttpStream sends no Range header and expects a plain 200
	    	// response.
	    	long offset = 0;
	        FileOutputStream outputStream = null;
	        
	    	File updateFile = new File("/sdcard/ovjet/ovjet.apk");
	        
	    	if (updateFile.exists() && updateFile.isFile()) {
	    		updateFile.delete();
			}
	        
	        try {
	            outputStream = openOutput("/sdcard/ovjet/ovjet.apk", false);
	            downloadPart(mUrl, outputStream, offset, mTotalSize);
	         }
	        catch (Exception e) {
	            quietClose(outputStream);
	            new File("/sdcard/ovjet/ovjet.apk").delete();
	            return false;
	        }
	        finally {
	            quietClose(outputStream);
	        }
	        return true;
	    }

	    /**
	     * Removes the package file only when it exists as a regular file.
	     */
	    private void deleteUpdateFile() {
	    	File updateFile = new File("/sdcard/ovjet/ovjet.apk");
	        
	    	if (updateFile.exists() && updateFile.isFile()) {
	    		updateFile.delete();
			}
		}

		private void downloadPart(String url, FileOutputStream outputStream,
	            long startOffset, long expectedLength)
	            throws ClientProtocolException, IOException, DownloaderException {
	    	Log.i("a", "DownloadWorker/ downloadPart / startOffset: " + startOffset + "/ expectedLength: " + expectedLength);
	        
	        // do some validation of the arguments
	        boolean lengthIsKnown = (expectedLength >= 0) ? true : false;

	        if (startOffset < 0) {
	            throw new IllegalArgumentException("Negative startOffset:" + startOffset);
	        }
	        if(lengthIsKnown && startOffset > expectedLength) {
	            throw new IllegalArgumentException(
	                    "startOffset > expectedLength" + startOffset + " " + expectedLength);
	        }

	        InputStream is = getHttpStream(url, startOffset, expectedLength);
	        
	        try {
	        	long bytesRead = downloadStream(is, outputStream);
	        	
	            Log.v("a", "downloadStream~~~~~~~~ bytesRead : " + bytesRead);
	            // When the length is known, the received count must equal expectedLength minus
	            // startOffset. For example, 1000 expected from offset 0 with 900 read throws. A
	            // cancel set after the loop ends skips this check.
	            if (!mCancel && lengthIsKnown && ((expectedLength - startOffset) != bytesRead)) {
	                throw new DownloaderException(
	                        "Incorrect number of bytes received from server");
	            }

	            Log.v("a", "downloadStream(-)");
	        }
	        finally {
	            // Runs even when the count check throws, so the response stream is released and
	            // mHttpGet cleared on every exit.
	            is.close();
	            mHttpGet = null;	        	
	        }
	        
	        Log.i("a", "DownloadWorker / downloadPart(-)");
	    }

	    /**
	     * For startOffset > 0, requests an inclusive byte range. For example, offset 1000 and
	     * length 5000 give "bytes=1000-4999" and expect 206. A 200 reply means the server ignored
	     * the range, so the first startOffset bytes are skipped. Any other status throws
	     * IOException.
	     */
	    private InputStream getHttpStream(String url, long startOffset, long expectedLength)
	            throws ClientProtocolException, IOException {
	        mHttpGet = new HttpGet(url);
	        int expectedStatusCode = HttpStatus.SC_OK;

	        if (startOffset > 0) {
	           String range = "bytes=" + startOffset + "-";
	           if (expectedLength >= 0) {
	               range += expectedLength - 1;
	           }
	           Log.i("a", "requesting byte range " + range);
	           mHttpGet.addHeader("Range", range);
	           expectedStatusCode = HttpStatus.SC_PARTIAL_CONTENT;
	        }
	        HttpResponse resp = mHttpClient.execute(mHttpGet);
	        int statusCode = resp.getStatusLine().getStatusCode();
	        long bytesToSkip = 0;
	        if (statusCode != expectedStatusCode) {
	            if (statusCode == HttpStatus.SC_OK && expectedStatusCode == HttpStatus.SC_PARTIAL_CONTENT) {
	                Log.i("a", "Byte range request ignored");
	                bytesToSkip = startOffset;
	            }
	            else {
	                throw new IOException(
	                        "Unexpected Http status code " + statusCode + " expected " + expectedStatusCode);
	            }
	        }
	        Log.v("a", "bytesToSkip: " + bytesToSkip);
	        
	        HttpEntity entity = resp.getEntity();
	        InputStream is = entity.getContent();
	        
	        if(bytesToSkip > 0) {
	            is.skip(bytesToSkip);
	        }
	        
	        return is;
	    }

	    /**
	     * Reads until end of stream, checking for interrupt and cancel before each read. Each
	     * chunk is appended to the file, and the loop stops once more than mTotalSize bytes have
	     * arrived. The count it returns is what downloadPart validates.
	     */
	    private long downloadStream(InputStream is, FileOutputStream fs) throws DownloaderException, IOException{
	    	long totalBytesRead = 0;
	    	
            while(true) {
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
                if (bytesRead < 0) {
                    break;
                }
                totalBytesRead += bytesRead;
                fs.write(mFileIOBuffer, 0, bytesRead);
                
                if(totalBytesRead > mTotalSize) {
                	break;
                }

                // throttle progress updates to one every 500 ms, except for the final one
                long curTime = System.currentTimeMillis();
                // With a post at t=1000 ms, a chunk at t=1300 is skipped and one at t=1600 is
                // posted. A chunk whose total equals mTotalSize is posted regardless of timing.
                if(curTime-mLastUpdatedTime <= 500 && totalBytesRead != mTotalSize ) {
                	continue;
                }
                
                mLastUpdatedTime = curTime;
                
                // A final local copy is needed for the Runnable, and the int matches setProgress,
                // which is safe because mTotalSize is itself an int.
                final int readBytes = (int) totalBytesRead;
        		mHandler.post(new Runnable() {

					public void run() {
						mDialog.setProgress(readBytes);
					}
				});
            }
        
            return totalBytesRead;
	    }

	    /**
	     * Sends HEAD and throws IOException on any non-200 status. Only the first Content-Length
	     * header is parsed, a non-numeric value throws NumberFormatException, and the result is -1
	     * when the header is absent.
	     */
	    private long getSize(String urlString) throws ClientProtocolException, IOException {
	    	HttpHead getRequest = new HttpHead(urlString);
	    	HttpResponse response = mHttpClient.execute(getRequest);

	        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	            throw new IOException(
	                    "Unexpected Http status code " + response.getStatusLine().getStatusCode());
	        }

	        Header[] clHdrs = response.getHeaders("Content-Length");
	        if (clHdrs.length > 0) {
	        	Header header = clHdrs[0];
	        	return Long.parseLong(header.getValue());
	        }
	        
	        return -1;
	    }

	    /**
	     * Checked exception for cancel, interrupt and a wrong byte count; downloadFile catches it
	     * as a general Exception.
	     */
	    private class DownloaderException extends Exception {

			public DownloaderException(String string) {
				super(string);
			}
	    	
	    }
	}
}
