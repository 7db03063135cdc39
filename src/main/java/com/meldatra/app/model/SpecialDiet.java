/*
 * Serializable special diet entry: food, time, portion, notes, a String pet id, an int id and
 * documents.
 */
package com.meldatra.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SpecialDiet implements Serializable {
    public String food ;
    public String time ;
    public String portion ;
    public String notes ;
    public String petId ;
    public int specialDietId ;
    public ArrayList<DocumentImage> documents;
}
