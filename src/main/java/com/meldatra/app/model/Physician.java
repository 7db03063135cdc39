/*
 * Serializable wrapper around one package-private list of strings.
 */
package com.meldatra.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Physician implements Serializable {
    ArrayList<String> data;
}
