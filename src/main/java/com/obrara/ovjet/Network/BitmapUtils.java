/*
 * Static helpers that download an image from a URL into a local file and decode local files into
 * Bitmaps. DownloadBitmap streams the URL into the file in 4 KB chunks, loadBitmap(local) reads
 * the whole file into memory and decodes it, and loadBitmap(key, local) chains the two, decoding
 * only after a successful download. Errors are logged and reported as false or null rather than
 * thrown, and opened streams are closed in finally blocks.
 */
package com.obrara.ovjet.Network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.obrara.ovjet.log.SmartLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BitmapUtils {

    /**
     * 4 KB, used both as the copy chunk size and as the size of the buffered streams.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;
    private static final String TAG = "BitmapUtils";

    /**
     * Returns null when the file is missing or unreadable; BitmapFactory also returns null for
     * bytes it cannot decode.
     */
    public static Bitmap loadBitmap(String local) {
        FileInputStream in = null;
        BufferedOutputStream out = null;

        Bitmap bitmap = null;

        try {
            File rfile = new File(local);
            in = new FileInputStream(rfile);

            if (in == null) {
                return null;
            }

            // The whole file is gathered into a byte array first and then decoded in one call.
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
            copy(in, out);
            // Flush pushes the buffered bytes into dataStream; without it the last partial chunk
            // would be missing from data.
            out.flush();

            final byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        } catch (final FileNotFoundException e) {
            SmartLog.getInstance().e(TAG, "Could not find Bitmap: " + local);
            return null;

        } catch (final IOException e) {
            SmartLog.getInstance().e(TAG, "Could not load Bitmap: " + local);
            return null;

        } finally {
            closeStream(in);
            closeStream(out);
        }

        return bitmap;
    }

    /**
     * Overwrites the file at local with the bytes from URL key, and returns true only after the
     * full copy and flush succeed.
     */
    public static boolean DownloadBitmap(String key, String local) {
        boolean result = false;
        InputStream in = null;
        FileOutputStream out = null;

        SmartLog.getInstance().i(TAG, "Request image download : " + key);

        try {
            in = new BufferedInputStream(new URL(key).openStream(), IO_BUFFER_SIZE);

            File wfile = new File(local);
            // Passing false for append truncates any existing file before writing.
            out = new FileOutputStream(wfile, false);

            if (out == null) {
                SmartLog.getInstance().e(TAG, "Cannot open file for save image file");
                return false;
            }
            copy(in, out);
            out.flush();
            result = true;
        } catch (final FileNotFoundException e) {
            Log.e(TAG, "Could not save Bitmap to: " + local);
            result = false;
        } catch (final EOFException e) {
            Log.e(TAG, "End of file: " + local);
            result = false;
        } catch (final IOException e) {
            Log.e(TAG, "Could not read Bitmap from: " + local);
            result = false;
        } catch (final Exception e) {
            Log.e(TAG, "Could not download Bitmap from: " + key);
            result = false;
        } finally {

            closeStream(in);
            closeStream(out);
        }

        return result;
    }

    /**
     * Decodes the saved file only when the download reported success, and otherwise returns null.
     */
    public static Bitmap loadBitmap(String key, String local) {
        Bitmap bitmap = null;

        boolean result = DownloadBitmap(key, local);

        if (result == true) {
            bitmap = loadBitmap(local);
        }
        return bitmap;
    }

    /**
     * Accepts null so finally blocks can pass streams that were never opened; close failures are
     * logged, not rethrown.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (final IOException e) {
                android.util.Log.e(TAG, "Could not close stream", e);
            }
        }
    }

    /**
     * Writes only the count each read returns, since the last read usually fills less than the 4
     * KB buffer; the loop stops when read returns -1.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

}
