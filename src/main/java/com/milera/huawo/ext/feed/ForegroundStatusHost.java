/*
 * Reports whether the context for a given session tag is in the foreground.
 */
package com.milera.huawo.ext.feed;

/**
 * 可能在前台或者后台的 上下文
 */
public interface ForegroundStatusHost {

    boolean isForeground(Object sessionTag);

}
