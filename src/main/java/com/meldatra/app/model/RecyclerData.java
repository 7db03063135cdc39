/*
 * Plain holder of a single img string; not Serializable.
 */
package com.meldatra.app.model;

public class RecyclerData {
    public String img;
}
