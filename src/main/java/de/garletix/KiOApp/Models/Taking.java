/*
 * Represents a scheduled course of one medical. Its start and end dates, clinical flag and Medical
 * object are kept in @Column-annotated fields, and two lists of intervals and taking times sit
 * beside them without annotations. As an IKiORowItem it supplies a row's title, subtitle and
 * preview picture: the title and picture come from the attached Medical, and the subtitle from the
 * interval list.
 */
package de.garletix.KiOApp.Models;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Model for taking a medical
 */
public class Taking implements IKiORowItem{

    public static final String TABLE_NAME="Taking";

    public static final String COLUMN_ID="ID";
    @Column(columnName = COLUMN_ID, columnType = "INTEGER", additionalInformations = "PRIMARY KEY AUTOINCREMENT NOT NULL")
    private int id;

    public static final String COLUMN_START="START";
    @Column(columnName = COLUMN_START, columnType = "INTEGER", additionalInformations = "")
    private Calendar start;

    public static final String COLUMN_END="END";
    @Column(columnName = COLUMN_END, columnType = "INTEGER", additionalInformations = "")
    private Calendar end;

    public static final String COLUMN_CLINICAL="CLINICAL";
    @Column(columnName = COLUMN_CLINICAL, columnType = "INTEGER", additionalInformations = "")
    private boolean clinical;

    public static final String COLUMN_MEDICAL="MEDICAL";
    /**
     * The field holds a Medical object while its column type is INTEGER, so storing it needs a
     * conversion to a number.
     */
    @Column(columnName = COLUMN_MEDICAL, columnType = "INTEGER", additionalInformations = "")
    private Medical medical;

    public static final String COLUMN_INTERVAL="INTERVAL";
    /**
     * Both lists start empty rather than null, so callers can iterate over them or add to them
     * without a null check until a setter replaces them.
     */
    private List<Interval> interval = new ArrayList<>();

    private List<TakingTime> takingTimeList=new ArrayList<>();

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Medical getMedical() {
        return medical;
    }

    public void setMedical(Medical medical) {
        this.medical = medical;
    }

    public Calendar getStart() {
        return start;
    }

    public void setStart(Calendar start) {
        this.start = start;
    }

    public Calendar getEnd() {
        return end;
    }

    public void setEnd(Calendar end) {
        this.end = end;
    }

    public boolean isClinical() {
        return clinical;
    }

    public void setClinical(boolean clinical) {
        this.clinical = clinical;
    }

    public List<Interval> getInterval() {
        return interval;
    }

    public void setInterval(List<Interval> interval) {
        // Stores the given list itself, so later changes to it by the caller appear in this
        // object. Passing null replaces the empty-list default with null.
        this.interval = interval;
    }

    public List<TakingTime> getTakingTimeList() {
        return takingTimeList;
    }

    public void setTakingTimeList(List<TakingTime> takingTimeList) {
        this.takingTimeList = takingTimeList;
    }

    @Override
    public String getTitle() {
        return getMedical().getName();
    }

    @Override
    public List getSubTitle() {
        return getInterval();
    }

    @Override
    public Bitmap getPreviewPicture(Context context, int defaultPictureId){
        return getMedical().getPreviewPicture(context,defaultPictureId);
    }
}
