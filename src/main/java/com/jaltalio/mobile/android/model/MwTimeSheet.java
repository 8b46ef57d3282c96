/*
 * Groups a worker's timesheet lines for one day, together with who submitted them. The submitter
 * is stored both as an id and as an optional MfcMobileWorker object. Both constructors start with
 * a fresh, empty line list. Callers fill it through the live list returned by getMwTimeSheetLines,
 * or replace it with setMwTimeSheetLines, and getComment folds the lines' comments into one
 * string.
 */
package com.jaltalio.mobile.android.model;

import java.util.ArrayList;
import java.util.Date;

public class MwTimeSheet {
    private int id;
    private int mwTimeSheetId;
    private long submittedByMwId;
    private long dateDay;

    private MfcMobileWorker submittedByMw;

    private ArrayList<MwTimeSheetLine> mwTimeSheetLines;

    /**
     * Converts the Date to epoch milliseconds. A null date leaves dateDay at 0.
     */
    public MwTimeSheet(int id, int mwTimeSheetId,
                       long submittedByMwId, Date dateDay) {
        super();
        this.id = id;
        this.mwTimeSheetId = mwTimeSheetId;
        this.submittedByMwId = submittedByMwId;
        if (dateDay != null) {
            this.dateDay = dateDay.getTime();
        }
        this.mwTimeSheetLines = new ArrayList<MwTimeSheetLine>();
    }

    /**
     * Copies only id, mwTimeSheetId and dateDay from p. submittedByMwId stays 0, submittedByMw
     * stays null, and p's lines are not carried over because a new empty list is created.
     */
    public MwTimeSheet(MwTimeSheet p) {
        super();
        this.id = p.getId();
        this.mwTimeSheetId = p.getMwTimeSheetId();
        this.dateDay = p.getDateDay();

        this.mwTimeSheetLines = new ArrayList<MwTimeSheetLine>();
    }

    /**
     * Appends each non-null, non-empty line comment followed by a semicolon, in list order. For
     * comments "a", null, "" and "b" the result is "a;b;", and an empty list gives an empty
     * string.
     */
    public String getComment() {
        String toto = "";
        for (MwTimeSheetLine mwTimeSheetLine : this.mwTimeSheetLines) {
            if (mwTimeSheetLine.getMwComment() != null
                    && !mwTimeSheetLine.getMwComment().equals("")) {
                toto += mwTimeSheetLine.getMwComment() + ";";
            }
        }
        return toto;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDateDay() {
        return dateDay;
    }

    public void setDateDay(long dateDay) {
        this.dateDay = dateDay;
    }

    public int getMwTimeSheetId() {
        return mwTimeSheetId;
    }

    public void setMwTimeSheetId(int mwTimeSheetId) {
        this.mwTimeSheetId = mwTimeSheetId;
    }

    /**
     * Returns the held list itself, so adding lines to it changes this timesheet and what
     * getComment sees.
     */
    public ArrayList<MwTimeSheetLine> getMwTimeSheetLines() {
        return mwTimeSheetLines;
    }

    public void setMwTimeSheetLines(ArrayList<MwTimeSheetLine> mwTimeSheetLines) {
        this.mwTimeSheetLines = mwTimeSheetLines;
    }

    public long getSubmittedByMwId() {
        return submittedByMwId;
    }

    public void setSubmittedByMwId(long submittedByMwId) {
        this.submittedByMwId = submittedByMwId;
    }

    public MfcMobileWorker getSubmittedByMw() {
        return submittedByMw;
    }

    public void setSubmittedByMw(MfcMobileWorker mfcMobileWorker) {
        this.submittedByMw = mfcMobileWorker;
    }


}
