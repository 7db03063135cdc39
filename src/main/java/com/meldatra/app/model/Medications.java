/*
 * Serializable pair: the id and name of one medication.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class Medications implements Serializable {
    public String medicationId ;
    public String name ;
}
