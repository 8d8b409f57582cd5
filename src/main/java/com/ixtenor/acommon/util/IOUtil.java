/*
 * Copies a byte array or stream into a stream or file in 8 KB chunks. Before each read it checks
 * that an Available still holds, and it reports the running total to an optional listener.
 */
package com.ixtenor.acommon.util;

import com.ixtenor.acommon.lang.Available;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

    public interface ProgressListener {
        void onProgress(long copied);
    }

    /**
     * A null closeable is ignored, and any failure on close is printed and swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static long copy(byte[] src, OutputStream out, Available available, ProgressListener listener) throws IOException {
        return copy(new ByteArrayInputStream(src), out, available, listener);
    }

    /**
     * The file is overwritten.
     */
    public static long copy(InputStream in, File dest, Available available, ProgressListener listener) throws IOException {
        // The file is opened outside the try, so a failure to open throws before there is anything
        // to close. The stream is still closed when the copy stops with NotAvailableException.
        FileOutputStream out = new FileOutputStream(dest);
        try {
            return copy(in, out, available, listener);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Stops with NotAvailableException as soon as available is no longer available.
     */
    private static long copy(InputStream in, OutputStream out, Available available, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        long copied = 0;
        int read;
        while (true) {
            // This check runs before every read, including the first. A null available always
            // stops the copy before any byte moves, because isAvailable(null) is false.
            AvailableUtil.mustAvailable(available);
            read = in.read(buffer);
            if (read < 0) {
                break;
            }
            out.write(buffer, 0, read);
            copied += read;
            // The listener gets the running total, e.g. 8192 and then 10000 for a 10000-byte
            // source whose first read fills the buffer.
            if (listener != null) {
                listener.onProgress(copied);
            }
        }
        // The stream is flushed but not closed; the caller closes it, except in the file overload.
        out.flush();
        return copied;
    }

}
