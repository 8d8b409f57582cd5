/*
 * Single-method callback that takes an Intent and returns a boolean result.
 */
package com.milera.huawo.ext.feed;

import android.content.Intent;

public interface AutoEditorDrawingCommentsHost {

    boolean dispatchAutoEditorDrawingCommentsWithIntent(Intent intent);

}
