/*
 * A step with no brush: it ends on any gesture action, draws nothing and gives no data.
 */
package com.milera.huawo.ext.doodle.drawstep;

/**
 * 不绘制任何内容的一步, 不会被记录
 */
public class EmptyDrawStep extends DrawStep {

    public EmptyDrawStep() {
        super();
    }

}
