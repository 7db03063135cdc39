/*
 * Serializable reference to one attached document: its URL and its id.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class DocumentImage implements Serializable {
    public String documentURL;

    public String documentId ;
}
