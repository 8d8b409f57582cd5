package com.ixtenor.icamera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ExifUtil {

    private static final int TAG_ORIENTATION = 0x0112;

    /**
     * Clockwise degrees (0, 90, 180 or 270) the JPEG must be turned to stand upright, read from
     * the orientation tag of its EXIF IFD0; 0 when there is none or the data is not a JPEG.
     */
    public static int getRotation(byte[] jpeg) {
        switch (getOrientation(jpeg)) {
            case 3:
                return 180;
            case 6:
                return 90;
            case 8:
                return 270;
            default:
                return 0;
        }
    }

    private static int getOrientation(byte[] jpeg) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(jpeg).order(ByteOrder.BIG_ENDIAN);
            if ((buffer.getShort() & 0xFFFF) != 0xFFD8) {
                return 0;
            }
            while (buffer.remaining() >= 4) {
                int marker = buffer.getShort() & 0xFFFF;
                if ((marker & 0xFF00) != 0xFF00 || marker == 0xFFDA || marker == 0xFFD9) {
                    return 0;
                }
                int length = buffer.getShort() & 0xFFFF;
                int segmentStart = buffer.position();
                if (marker == 0xFFE1 && length >= 8 && buffer.getInt() == 0x45786966 && buffer.getShort() == 0) {
                    return getOrientationFromTiff(ByteBuffer.wrap(jpeg, buffer.position(), length - 8).slice());
                }
                buffer.position(segmentStart + length - 2);
            }
        } catch (RuntimeException e) {
            // truncated or malformed data
        }
        return 0;
    }

    private static int getOrientationFromTiff(ByteBuffer tiff) {
        short byteOrder = tiff.getShort();
        if (byteOrder == 0x4949) {
            tiff.order(ByteOrder.LITTLE_ENDIAN);
        } else if (byteOrder != 0x4D4D) {
            return 0;
        }
        if (tiff.getShort() != 42) {
            return 0;
        }
        tiff.position(tiff.getInt());
        int count = tiff.getShort() & 0xFFFF;
        for (int i = 0; i < count; i++) {
            int entry = tiff.position();
            if ((tiff.getShort() & 0xFFFF) == TAG_ORIENTATION) {
                // type SHORT, count 1: the value sits in the first two bytes of the value field
                tiff.position(entry + 8);
                return tiff.getShort() & 0xFFFF;
            }
            tiff.position(entry + 12);
        }
        return 0;
    }

}
