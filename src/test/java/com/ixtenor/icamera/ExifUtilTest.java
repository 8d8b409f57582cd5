/*
 * Checks that ExifUtil.getRotation turns an EXIF orientation into degrees, in both byte orders,
 * and returns 0 for bytes that are not a JPEG or are cut short. The JPEG is built by hand: an APP0
 * segment to skip, then an APP1 Exif segment whose IFD0 holds only the orientation entry.
 */
package com.ixtenor.icamera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExifUtilTest {

    /**
     * SOI, an APP0 to skip, an APP1 Exif segment whose IFD0 holds one orientation entry, EOI.
     */
    private static byte[] jpeg(boolean littleEndian, int orientation) {
        // Each layout holds a TIFF header with byte order, 42 and the IFD0 offset 8. Then comes
        // one entry: tag 0x0112, type 3 (SHORT), count 1, and the orientation as its value. A zero
        // next-IFD offset ends it.
        int[] tiff = littleEndian
                ? new int[]{'I', 'I', 42, 0, 8, 0, 0, 0, 1, 0, 0x12, 0x01, 3, 0, 1, 0, 0, 0, orientation, 0, 0, 0, 0, 0, 0, 0}
                : new int[]{'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, orientation, 0, 0, 0, 0, 0, 0};
        // A segment length counts its own two bytes, so APP0's 4 covers two payload bytes, and
        // APP1's 8 plus the TIFF size covers the length bytes, "Exif" and two zeros. The TIFF size
        // here is 26, so the high length byte stays 0.
        int[] head = {0xFF, 0xD8, 0xFF, 0xE0, 0, 4, 0, 0, 0xFF, 0xE1, 0, 8 + tiff.length, 'E', 'x', 'i', 'f', 0, 0};
        byte[] bytes = new byte[head.length + tiff.length + 2];
        for (int i = 0; i < head.length; i++) {
            bytes[i] = (byte) head[i];
        }
        for (int i = 0; i < tiff.length; i++) {
            bytes[head.length + i] = (byte) tiff[i];
        }
        // The closing EOI marker.
        bytes[bytes.length - 2] = (byte) 0xFF;
        bytes[bytes.length - 1] = (byte) 0xD9;
        return bytes;
    }

    @Test
    public void rotationComesFromTheExifOrientationInEitherByteOrder() {
        // Orientation 6 gives 90, 3 gives 180, 8 gives 270, and 1 gives 0.
        assertEquals(90, ExifUtil.getRotation(jpeg(false, 6)));
        assertEquals(180, ExifUtil.getRotation(jpeg(true, 3)));
        assertEquals(270, ExifUtil.getRotation(jpeg(true, 8)));
        assertEquals(0, ExifUtil.getRotation(jpeg(false, 1)));
        // not a JPEG, or cut short
        assertEquals(0, ExifUtil.getRotation(new byte[]{1, 2, 3, 4}));
        byte[] cut = jpeg(false, 6);
        // The head takes 18 bytes, so cutting at 24 leaves only six bytes of TIFF, and the
        // rotation falls back to 0.
        assertEquals(0, ExifUtil.getRotation(java.util.Arrays.copyOf(cut, 24)));
    }

}
