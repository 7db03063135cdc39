/*
 * Callback that reports which button was clicked as an int plus a tag string.
 */
package com.meldatra.app.interfaces;

public interface OnButtonClicked {
    public void onButtonClicked(int btn, String tag);
}
