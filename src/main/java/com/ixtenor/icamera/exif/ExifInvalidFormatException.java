/*
 * A checked exception that carries only a detail message.
 */
package com.ixtenor.icamera.exif;

public class ExifInvalidFormatException extends Exception {

    public ExifInvalidFormatException(String detailMessage) {
        super(detailMessage);
    }

}
