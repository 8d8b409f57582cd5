/*
 * Implemented by objects that report whether they are still usable.
 */
package com.ixtenor.acommon.lang;

public interface Available {

    boolean isAvailable();

}
