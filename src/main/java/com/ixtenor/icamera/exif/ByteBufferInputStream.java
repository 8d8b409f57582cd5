/*
 * Adapts a ByteBuffer to InputStream by reading from the buffer's current position, so every read
 * also advances the buffer itself.
 */
package com.ixtenor.icamera.exif;

import java.io.InputStream;
import java.nio.ByteBuffer;

class ByteBufferInputStream extends InputStream {
    private final ByteBuffer mBuf;

    public ByteBufferInputStream(ByteBuffer buf) {
        mBuf = buf;
    }

    @Override
    public int read() {
        if (!mBuf.hasRemaining()) {
            return -1;
        }
        // The mask turns a signed byte such as -1 into 255, which leaves -1 free to mean end of
        // stream.
        return mBuf.get() & 0x000000FF;
    }

    @Override
    public int read(byte[] bytes, int off, int len) {
        if (!mBuf.hasRemaining()) {
            return -1;
        }

        len = Math.min(len, mBuf.remaining());
        mBuf.get(bytes, off, len);
        return len;
    }
}
