/*
 * One time of day at which a taking is due, with the amount and unit for that time. Its fields map
 * to TakingTime table columns, and TakingTimeDAO links each row to its taking through TAKING_ID.
 */
package de.garletix.KiOApp.Models;

import java.util.Calendar;

/**
 * Einnahmezeit einer Einnahme: Uhrzeit, Menge und Einheit.
 */
public class TakingTime {

    public static final String TABLE_NAME = "TakingTime";

    @Column(columnName = "ID", columnType = "INTEGER", additionalInformations = "PRIMARY KEY AUTOINCREMENT NOT NULL")
    private int id;

    /**
     * Stored in the INTEGER column as epoch milliseconds, so the date part is stored along with
     * the time.
     */
    @Column(columnName = "TIME", columnType = "INTEGER", additionalInformations = "")
    private Calendar time;

    @Column(columnName = "UNIT", columnType = "TEXT", additionalInformations = "")
    private Unit unit;

    /**
     * Kept as text rather than a number, so the DAO stores it unchanged.
     */
    @Column(columnName = "AMOUNT", columnType = "TEXT", additionalInformations = "")
    private String amount;

    /**
     * TakingTimeDAO fills TAKING_ID from the Taking passed to save, not from this field, and
     * getByTaking does not set it.
     */
    @Column(columnName = "TAKING_ID", columnType = "INTEGER", additionalInformations = "")
    private int takingId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Calendar getTime() {
        return time;
    }

    public void setTime(Calendar time) {
        this.time = time;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
