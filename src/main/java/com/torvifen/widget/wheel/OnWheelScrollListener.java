/*
 * Marks the start and the end of a WheelView scroll.
 */
package com.torvifen.widget.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    
    void onScrollingFinished(WheelView wheel);
}
