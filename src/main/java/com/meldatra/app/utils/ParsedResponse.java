/*
 * Mutable holder for a parse result's flags, payload and code.
 */
package com.meldatra.app.utils;

import com.meldatra.app.model.Singup;

public class ParsedResponse {
    public boolean status, error;
    public Object o;
    public Singup messageSingUp;
    public int errortoken;
}
