/*
 * Serializable holder of a single string field, userIdSingin.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class Data implements Serializable {
    public String userIdSingin;
}
