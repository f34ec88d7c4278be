/*
 * Lists the intervals at which a taking can repeat, each with a German display name and a fixed
 * number from 0 to 10 that follows declaration order.
 */
package de.garletix.KiOApp.Models;

/**
 * Einnahmeintervall. getTakingId ist die Nummer des Intervalls: das Intervall-Rad zeigt
 * JEDEN_TAG..INDIVIDUELL an den Positionen 0..3, die Wochentage folgen.
 */
public enum Interval {
    /**
     * Each number equals the constant's position in this list; inserting or reordering constants
     * must keep both in step with the wheel positions.
     */
    JEDEN_TAG("Jeden Tag", 0),
    JEDEN_2_TAG("Jeden 2. Tag", 1),
    JEDEN_3_TAG("Jeden 3. Tag", 2),
    INDIVIDUELL("Individuell", 3),
    MONTAGS("Montags", 4),
    DIENSTAGS("Dienstags", 5),
    MITTWOCHS("Mittwochs", 6),
    DONNERSTAGS("Donnerstags", 7),
    FREITAGS("Freitags", 8),
    SAMSTAGS("Samstags", 9),
    SONNTAGS("Sonntags", 10);

    public static final String TABLE_NAME = "Interval";

    /**
     * Each enum constant exists once per process, so an ID set here is shared by every user of
     * that constant.
     */
    @Column(columnName = "ID", columnType = "INTEGER", additionalInformations = "PRIMARY KEY AUTOINCREMENT NOT NULL")
    private int id;

    @Column(columnName = "Name", columnType = "TEXT", additionalInformations = "")
    private final String name;

    @Column(columnName = "TakingID", columnType = "INTEGER", additionalInformations = "")
    private final int takingId;

    Interval(String name, int takingId) {
        this.name = name;
        this.takingId = takingId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getTakingId() {
        return takingId;
    }
}
