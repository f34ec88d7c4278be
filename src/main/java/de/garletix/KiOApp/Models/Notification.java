/*
 * Describes one row of the Notification table as a plain data object. TABLE_NAME names the table,
 * and each persisted field has a matching COLUMN_ constant. That field's @Column annotation
 * repeats the constant together with an SQL type and extra constraint text. The class holds no
 * logic beyond getters and setters.
 */
package de.garletix.KiOApp.Models;

public class Notification {

    public static final String TABLE_NAME="Notification";

    public static final String COLUMN_ID="ID";
    /**
     * Only the id column carries constraint text, which declares it the auto-incremented, non-null
     * primary key.
     */
    @Column(columnName = COLUMN_ID, columnType = "INTEGER", additionalInformations = "PRIMARY KEY AUTOINCREMENT NOT NULL")
    private int id;

    public static final String COLUMN_TIME="TIME";
    /**
     * time and rhythm are Java longs, so they can hold full 64-bit values, and their column type
     * text is INTEGER like the int fields below.
     */
    @Column(columnName = COLUMN_TIME, columnType = "INTEGER", additionalInformations = "")
    private long time;

    public static final String COLUMN_RHYTHM="RHYTHM";
    @Column(columnName = COLUMN_RHYTHM, columnType = "INTEGER", additionalInformations = "")
    private long rhythm;

    public static final String COLUMN_TAKING_ID="TAKING_ID";
    @Column(columnName = COLUMN_TAKING_ID, columnType = "INTEGER", additionalInformations = "")
    private int takingId;

    public static final String COLUMN_TAKING_TIME_ID="TAKING_TIME_ID";
    @Column(columnName = COLUMN_TAKING_TIME_ID, columnType = "INTEGER", additionalInformations = "")
    private int takingTimeId;

    public static final String COLUMN_ACTIVE ="ACTIVE";
    /**
     * The field is a boolean but its column type is INTEGER, so any code that moves values between
     * the field and the column has to convert between a boolean and a number.
     */
    @Column(columnName = COLUMN_ACTIVE, columnType = "INTEGER", additionalInformations = "")
    private boolean active;

    public static final String COLUMN_TEXT ="TEXT";
    /**
     * text is the only reference-typed field here, so it may be null. The primitive fields instead
     * default to 0 or false until set.
     */
    @Column(columnName = COLUMN_TEXT, columnType = "TEXT", additionalInformations = "")
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getRhythm() {
        return rhythm;
    }

    public void setRhythm(long rhythm) {
        this.rhythm = rhythm;
    }

    public int getTakingId() {
        return takingId;
    }

    public void setTakingId(int takingId) {
        this.takingId = takingId;
    }

    public int getTakingTimeId() {
        return takingTimeId;
    }

    public void setTakingTimeId(int takingTimeId) {
        this.takingTimeId = takingTimeId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
