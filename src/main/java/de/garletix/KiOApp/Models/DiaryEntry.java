/*
 * Holds the measurements of one diary day: weight, morning and evening blood pressure, liquids in
 * and out, temperature and a free text. Each of these maps to a table column through @Column, and
 * the table is built from those annotations. Besides the accessors, the class derives the month
 * heading of the grouped list and the per-day tile within that group.
 */
package de.garletix.KiOApp.Models;

import de.garletix.KiOApp.Util.DiaryViewEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Tagebucheintrag eines Tages.
 */
public class DiaryEntry {

    /**
     * Name of the table that rows of this model are stored in.
     */
    public static final String TABLE_NAME = "DiaryEntries";

    /**
     * Assigned by SQLite through AUTOINCREMENT; until then it keeps the int default 0.
     */
    @Column(columnName = "ID", columnType = "INTEGER", additionalInformations = "PRIMARY KEY AUTOINCREMENT NOT NULL")
    private int id;

    /**
     * The day of the entry, held as a full calendar including time of day but kept in an INTEGER
     * column; DataLayerTest shows that date lookups match on the day.
     */
    @Column(columnName = "ENTRY_DATE", columnType = "INTEGER", additionalInformations = "")
    private Calendar entryDate;

    /**
     * REAL column; a weight that was never set stays 0.
     */
    @Column(columnName = "WEIGHT", columnType = "REAL", additionalInformations = "")
    private float weight;

    /**
     * Blood pressure values are whole numbers; an unset value is 0 and looks the same as a stored
     * 0.
     */
    @Column(columnName = "BLOOD_PRESSURE_MORNING_SYSTOLIC", columnType = "INTEGER", additionalInformations = "")
    private int bloodPressureMorningSystolic;

    @Column(columnName = "BLOOD_PRESSURE_MORNING_DIASTOLIC", columnType = "INTEGER", additionalInformations = "")
    private int bloodPressureMorningDiastolic;

    @Column(columnName = "BLOOD_PRESSURE_EVENING_SYSTOLIC", columnType = "INTEGER", additionalInformations = "")
    private int bloodPressureEveningSystolic;

    @Column(columnName = "BLOOD_PRESSURE_EVENING_DIASTOLIC", columnType = "INTEGER", additionalInformations = "")
    private int bloodPressureEveningDiastolic;

    /**
     * Liquid amounts in and out are REAL, like weight and temperature.
     */
    @Column(columnName = "LIQUID_INCOMING", columnType = "REAL", additionalInformations = "")
    private float liquidIncoming;

    @Column(columnName = "LIQUID_OUTGOING", columnType = "REAL", additionalInformations = "")
    private float liquidOutgoing;

    @Column(columnName = "TEMPERATURE", columnType = "REAL", additionalInformations = "")
    private float temperature;

    /**
     * Free text of the day; besides the date, this is the only field that can be null.
     */
    @Column(columnName = "PARTICULARITY", columnType = "TEXT", additionalInformations = "")
    private String particularity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Calendar getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(Calendar entryDate) {
        this.entryDate = entryDate;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getBloodPressureMorningSystolic() {
        return bloodPressureMorningSystolic;
    }

    public void setBloodPressureMorningSystolic(int bloodPressureMorningSystolic) {
        this.bloodPressureMorningSystolic = bloodPressureMorningSystolic;
    }

    public int getBloodPressureMorningDiastolic() {
        return bloodPressureMorningDiastolic;
    }

    public void setBloodPressureMorningDiastolic(int bloodPressureMorningDiastolic) {
        this.bloodPressureMorningDiastolic = bloodPressureMorningDiastolic;
    }

    public int getBloodPressureEveningSystolic() {
        return bloodPressureEveningSystolic;
    }

    public void setBloodPressureEveningSystolic(int bloodPressureEveningSystolic) {
        this.bloodPressureEveningSystolic = bloodPressureEveningSystolic;
    }

    public int getBloodPressureEveningDiastolic() {
        return bloodPressureEveningDiastolic;
    }

    public void setBloodPressureEveningDiastolic(int bloodPressureEveningDiastolic) {
        this.bloodPressureEveningDiastolic = bloodPressureEveningDiastolic;
    }

    public float getLiquidIncoming() {
        return liquidIncoming;
    }

    public void setLiquidIncoming(float liquidIncoming) {
        this.liquidIncoming = liquidIncoming;
    }

    public float getLiquidOutgoing() {
        return liquidOutgoing;
    }

    public void setLiquidOutgoing(float liquidOutgoing) {
        this.liquidOutgoing = liquidOutgoing;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public String getParticularity() {
        return particularity;
    }

    public void setParticularity(String particularity) {
        this.particularity = particularity;
    }

    /**
     * Monat des Eintrags als Gruppentitel der Liste, z.B. "Dezember 2026".
     */
    public String getGroupName() {
        // Formats the full month name and the four-digit year with German month names, so an entry
        // in March gives "März" followed by its year. entryDate must be set, or this throws.
        return new SimpleDateFormat("MMMM yyyy", Locale.GERMAN).format(entryDate.getTime());
    }

    /**
     * Kachel des Eintrags in der Monatsgruppe: ID und Tag des Monats.
     */
    public DiaryViewEntry getDiaryViewEntry() {
        // The tile carries the entry ID and the day of the month without a leading zero; for
        // example, ID 12 on the 5th gives 12 and "5".
        return new DiaryViewEntry(id, String.valueOf(entryDate.get(Calendar.DAY_OF_MONTH)));
    }
}
