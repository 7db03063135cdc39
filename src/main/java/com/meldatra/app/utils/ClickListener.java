/*
 * Callback that receives the int position of a clicked item.
 */
package com.meldatra.app.utils;

public interface ClickListener {
    void onClick(final int position);
}
