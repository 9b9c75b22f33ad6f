/*
 * Reports which item index of a WheelView was clicked.
 */
package com.torvifen.widget.wheel;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
