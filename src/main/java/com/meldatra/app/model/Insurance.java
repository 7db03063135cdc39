/*
 * Serializable pair of front and back image strings.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class Insurance implements Serializable {
    public String front_img;
    public String back_img;
}
