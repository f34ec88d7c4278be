/*
 * Pairs an int id with a day label in two public, mutable fields.
 */
package de.garletix.KiOApp.Util;

public class DiaryViewEntry {

    public int id;
    public String day;

    public DiaryViewEntry(int id, String day) {
        this.id = id;
        this.day = day;
    }

}
