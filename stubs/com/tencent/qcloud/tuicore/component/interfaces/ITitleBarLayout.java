// Stand-in for tuicore's ITitleBarLayout (not served): where a title bar shows a title.
package com.tencent.qcloud.tuicore.component.interfaces;

public interface ITitleBarLayout {
    enum Position {
        LEFT,
        MIDDLE,
        RIGHT
    }
}
