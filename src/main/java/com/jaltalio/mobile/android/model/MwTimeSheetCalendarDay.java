/*
 * Groups the time sheet lines of one calendar day and answers, per financial code, which of them
 * are the worker's own entries, proposed, pre-validated or validated, and which should be shown or
 * locked. addLine folds lines that carry a service id into one aggregate line per worker,
 * financial code, validation status, time sheet id and creation date. The status queries all
 * filter the same shared list, with a null code meaning every code. getRelevantLines and
 * getMwTimeSheetLinesToLock then pick one of those filtered lists by a fixed order of preference.
 * Each query builds a new list holding the same line objects, while getMwTimeSheetLines hands out
 * the stored list itself.
 */
package com.jaltalio.mobile.android.model;

import android.util.Log;

import java.util.ArrayList;

public class MwTimeSheetCalendarDay {
    private long dateDay;
    /**
     * Set only by the two-argument constructor and setMwDay; nothing else in this class reads it.
     */
    private MwDay mwDay;
    /**
     * Holds the lines as addLine leaves them: lines with a service become activities inside
     * aggregate lines, and the other lines are stored as given.
     */
    private ArrayList<MwTimeSheetLine> mwTimeSheetLines;

    public MwTimeSheetCalendarDay(long dateDay, MwDay mwDay) {
        this.dateDay = dateDay;
        this.mwDay = mwDay;
        this.mwTimeSheetLines = new ArrayList<MwTimeSheetLine>();
    }

    /**
     * Copies only the day value and starts with an empty list, so mwDay stays null and no lines
     * are carried over.
     */
    public MwTimeSheetCalendarDay(MwTimeSheetCalendarDay otherDay) {
        this.dateDay = otherDay.getDateDay();
        this.mwTimeSheetLines = new ArrayList<MwTimeSheetLine>();
    }

    public void addLine(MwTimeSheetLine line) {
        boolean found = false;
        Log.d("TSCalendarDay", "addLine: ID:" + line.getId() + "/MTSL_TIME_SHEET_LINE_ID:" + line.getMwTimeSheetLineId() + "/MTSL_TIME_SHEET_ID:" + line.getMwTimeSheetId() + "/MTSL_MW_STATUS_ID:" + line.getMwStatusId() + "/MTSL_MFC_FINANCIAL_CODE_NAME:" + line.getMfcFinancialCodeName() + "/MTSL_FC_ASSIGNMENT_ID:" + line.getFcAssignmentId() + "/MTSL_MFC_MOBILE_WORKER_ID:" + line.getMfcMobileWorkerId() + "/MTSL_HRD:" + line.getHrd() + "/MTSL_MFC_SERVICE_ID:" + line.getMfcServiceId() + "/MTSL_VALIDATION_STATUS_ID:" + line.getValidationStatusId());
        // Only the first matching line receives the incoming one, because of the break below.
        for (MwTimeSheetLine myLine : mwTimeSheetLines) {
            // The incoming line must have a service id above zero and match on worker, a non-null
            // equal code name, validation status, time sheet id and creation date. The stored
            // line's own service id is not checked, so a plain line kept as given can also collect
            // activities.
            if (line.getMfcServiceId() > 0 && myLine.getMfcMobileWorkerId() == line.getMfcMobileWorkerId() && myLine.getMfcFinancialCodeName() != null && myLine.getMfcFinancialCodeName().equals(line.getMfcFinancialCodeName()) && myLine.getValidationStatusId() == line.getValidationStatusId() &&
                    myLine.getMwTimeSheetId() == line.getMwTimeSheetId() && myLine.getCreationDate() == line.getCreationDate()) {
                found = true;
                Log.d("CalendarDay", "Found a new line for existing MFC_MOBILE_WORKER_ID/DATE_DAY/MFC_FINANCIAL_CODE_NAME/VALIDATION_STATUS/CREATION_TIME");
                Log.d("CalendarDay", "MFC_SERVICE_ID:" + line.getMfcServiceId());
                myLine.addActivityLine(line);
                Log.d("CalendarDay", "Total lines:" + myLine.getTslActivityList().size());
                break;
            }
        }
        if (!found) {
            Log.d("CalendarDay", "No data found for this day/person/code/status");
            // Add line
            if (line.getMfcServiceId() > 0) {
                Log.d("CalendarDay", "Line has a service>0, use dedicated structure");
                Log.d("CalendarDay", "line.getFcAssignmentId() " + line.getFcAssignmentId());
                // The wrapper copies every key used in the match above, so a later line with the
                // same keys joins this wrapper instead of creating another.
                MwTimeSheetLine newLine = new MwTimeSheetLine();
                newLine.setMwTimeSheet(line.getMwTimeSheet());
                newLine.setDateDay(line.getDateDay());
                newLine.setMfcMobileWorkerId(line.getMfcMobileWorkerId());
                newLine.setMfcMobileWorker(line.getMfcMobileWorker());
                newLine.setMfcFinancialCodeName(line.getMfcFinancialCodeName());
                newLine.setMfcFinancialCodeDisplayName(line.getMfcFinancialCodeDisplayName());
                newLine.setFcAssignmentId(line.getFcAssignmentId());
                newLine.setMwStatusId(line.getMwStatusId());
                newLine.setMwTimeSheetId(line.getMwTimeSheetId());
                newLine.setValidationStatusId(line.getValidationStatusId());
                newLine.setCreationDate(line.getCreationDate());
                newLine.setAddress(line.getAddress());
                newLine.setMwComment(line.getMwComment());
                newLine.addActivityLine(line);
                mwTimeSheetLines.add(newLine);
            } else {
                Log.d("CalendarDay", "No service, add line directly");
                mwTimeSheetLines.add(line);
            }
        }
    }

    /**
     * A null code matches lines of every financial code, as in the other status queries.
     */
    public boolean isPreValidated(String mfcFinancialCode) {
        for (MwTimeSheetLine line : mwTimeSheetLines) {
            if (line.getValidationStatusId() == MwTimeSheetLine.VALIDATION_STATUS_PREVAL &&
                    (mfcFinancialCode == null || mfcFinancialCode.equals(line.getMfcFinancialCodeName()))) return true;
        }
        return false;
    }

    public ArrayList<MwTimeSheetLine> getPreValidatedMwTimeSheetLines(String mfcFinancialCode) {
        Log.d("Day", "Day total lines :" + mwTimeSheetLines.size());
        ArrayList<MwTimeSheetLine> myLines = new ArrayList<MwTimeSheetLine>();
        for (MwTimeSheetLine line : mwTimeSheetLines) {
            if (line.getValidationStatusId() == MwTimeSheetLine.VALIDATION_STATUS_PREVAL &&
                    (mfcFinancialCode == null || mfcFinancialCode.equals(line.getMfcFinancialCodeName())))
                myLines.add(line);
        }
        return myLines;
    }

    public boolean isValidated(String mfcFinancialCode) {
        for (MwTimeSheetLine line : mwTimeSheetLines) {
            // Exported and export-error lines count as validated here and in
            // getValidatedMwTimeSheetLines.
            if ((line.getValidationStatusId() == MwTimeSheetLine.VALIDATION_STATUS_VALIDATED ||
                    line.getValidationStatusId() == MwTimeSheetLine.VALIDATION_STATUS_EXPORTED ||
                    line.getValidationStatusId() == MwTimeSheetLine.VALIDATION_STATUS_EXPORT_ERROR) &&
                    (mfcFinancialCode == null || mfcFinancialCode.equals(line.getMfcFinancialCodeName())))
                return true;
        }
        return false;
    }

    public ArrayList<MwTimeSheetLine> getValidatedMwTimeSheetLines(String mfcFinancialCode) {
        Log.d("Day", "Day total lines :" + mwTimeSheetLines.size());
        ArrayList<MwTimeSheetLine> myLines = new ArrayList<MwTimeSheetLine>();
        for (MwTimeSheetLine line : mwTimeSheetLines) {
            if ((line.getValidationStatusId() == MwTimeSheetLine.VALIDATION_STATUS_VALIDATED ||
                    line.getValidationStatusId() == MwTimeSheetLine.VALIDATION_STATUS_EXPORTED ||
                    line.getValidationStatusId() == MwTimeSheetLine.VALIDATION_STATUS_EXPORT_ERROR) &&
                    (mfcFinancialCode == null || mfcFinancialCode.equals(line.getMfcFinancialCodeName())))
                myLines.add(line);
        }
        return myLines;
    }

    public ArrayList<MwTimeSheetLine> getProposedMwTimeSheetLines(String mfcFinancialCode) {
        Log.d("Day", "Day total lines :" + mwTimeSheetLines.size());
        ArrayList<MwTimeSheetLine> myLines = new ArrayList<MwTimeSheetLine>();
        for (MwTimeSheetLine line : mwTimeSheetLines) {
            // Proposed lines have status zero or PROPOSED and a non-zero time sheet id. Lines with
            // time sheet id zero go to getMyMwTimeSheetLines instead, so these two lists never
            // share a line.
            if ((line.getValidationStatusId() == 0 || line.getValidationStatusId() == MwTimeSheetLine.VALIDATION_STATUS_PROPOSED) &&
                    line.getMwTimeSheetId() != 0 && (mfcFinancialCode == null || mfcFinancialCode.equals(line.getMfcFinancialCodeName())))
                myLines.add(line);
        }
        return myLines;
    }

    /**
     * Joins the non-empty comments of the relevant lines, each followed by a semicolon. Comments
     * "a" and "b" give "a;b;", and an empty string comes back when no line has a comment.
     */
    public String getComment(String mfcFinancialCode, boolean canValidate) {
        String comment = "";
        for (MwTimeSheetLine line : getRelevantLines(mfcFinancialCode, canValidate)) {
            if (line.getMwComment() != null && !line.getMwComment().equals(""))
                comment += line.getMwComment() + ";";
        }
        return comment;
    }

    /**
     * @return the dateDay
     */
    public long getDateDay() {
        return dateDay;
    }

    /**
     * @param dateDay the dateDay to set
     */
    public void setDateDay(long dateDay) {
        this.dateDay = dateDay;
    }

    public ArrayList<MwTimeSheetLine> getMyMwTimeSheetLines(String mfcFinancialCode) {
        Log.d("Day", "Day total lines :" + mwTimeSheetLines.size());
        ArrayList<MwTimeSheetLine> myLines = new ArrayList<MwTimeSheetLine>();
        for (MwTimeSheetLine line : mwTimeSheetLines) {
            // A zero time sheet id marks the worker's own lines, whatever their validation status.
            if (line.getMwTimeSheetId() == 0 && (mfcFinancialCode == null || mfcFinancialCode.equals(line.getMfcFinancialCodeName())))
                myLines.add(line);
        }
        return myLines;
    }

    /**
     * @return the mwTimeSheetLines
     */
    public ArrayList<MwTimeSheetLine> getMwTimeSheetLines() {
        return mwTimeSheetLines;
    }

    public ArrayList<MwTimeSheetLine> getMwTimeSheetLinesToLock(boolean validation) {
        return getMwTimeSheetLinesToLock(null, validation);
    }

    /**
     * With validation true, a day with no validated lines offers own lines first, then
     * pre-validated, then proposed. With two pre-validated lines and no own lines, it returns
     * those two. With validation false, pre-validated or validated days give an empty list,
     * otherwise own lines before proposed. Each chosen getter runs twice, once to test its size
     * and once to build the result.
     */
    public ArrayList<MwTimeSheetLine> getMwTimeSheetLinesToLock(String mfcFinancialCode, boolean validation) {
        if (validation && isValidable(mfcFinancialCode)) {
            if (getMyMwTimeSheetLines(mfcFinancialCode).size() > 0)
                return getMyMwTimeSheetLines(mfcFinancialCode);
            else if (getPreValidatedMwTimeSheetLines(mfcFinancialCode).size() > 0)
                return getPreValidatedMwTimeSheetLines(mfcFinancialCode);
            else
                return getProposedMwTimeSheetLines(mfcFinancialCode);
        } else if (!validation && isPreValidable(mfcFinancialCode)) {
            if (getMyMwTimeSheetLines(mfcFinancialCode).size() > 0)
                return getMyMwTimeSheetLines(mfcFinancialCode);
            else
                return getProposedMwTimeSheetLines(mfcFinancialCode);
        }
        return new ArrayList<MwTimeSheetLine>();
    }

    /**
     * Preference order: validated lines if any exist, then own lines when canValidate is set, then
     * pre-validated, then own lines, then proposed. With canValidate false and both own and
     * pre-validated lines present, the pre-validated ones are returned.
     */
    public ArrayList<MwTimeSheetLine> getRelevantLines(String mfcFinancialCode, boolean canValidate) {
        if (isValidated(mfcFinancialCode))
            return getValidatedMwTimeSheetLines(mfcFinancialCode);
        else if (canValidate && getMyMwTimeSheetLines(mfcFinancialCode).size() > 0)
            return getMyMwTimeSheetLines(mfcFinancialCode);
        else if (getPreValidatedMwTimeSheetLines(mfcFinancialCode).size() > 0)
            return getPreValidatedMwTimeSheetLines(mfcFinancialCode);
        else if (getMyMwTimeSheetLines(mfcFinancialCode).size() > 0)
            return getMyMwTimeSheetLines(mfcFinancialCode);
        else
            return getProposedMwTimeSheetLines(mfcFinancialCode);
    }

    /**
     * @param mwTimeSheetLines the mwTimeSheetLines to set
     */
    public void setMwTimeSheetLines(ArrayList<MwTimeSheetLine> mwTimeSheetLines) {
        this.mwTimeSheetLines = mwTimeSheetLines;
    }

    /**
     * The status checks are filtered by the code, but the final size check counts lines of every
     * code. So a code with no lines of its own is still reported pre-validable on a non-empty day.
     */
    public boolean isPreValidable(String mfcFinancialCode) {
        Log.d("TSCalendarDay", "isValidated(mfcFinancialCode):" + isValidated(mfcFinancialCode));
        Log.d("TSCalendarDay", "isPreValidated(mfcFinancialCode):" + isPreValidated(mfcFinancialCode));
        Log.d("TSCalendarDay", "mwTimeSheetLines.size():" + mwTimeSheetLines.size());
        if (isValidated(mfcFinancialCode) || isPreValidated(mfcFinancialCode)) return false;
        return mwTimeSheetLines.size() > 0;
    }

    /**
     * Unlike isPreValidable, pre-validated lines do not block this, so a day can move from
     * pre-validated to validated.
     */
    public boolean isValidable(String mfcFinancialCode) {
        if (isValidated(mfcFinancialCode)) return false;
        return mwTimeSheetLines.size() > 0;
    }

    /**
     * Compares each code with the previous line's code, ignoring case, and skips the test while
     * the previous code is empty or null. "A","B" gives true and "A","a" gives false. "A",null,"B"
     * also gives false, because the null resets the previous code before "B" is reached.
     */
    public boolean isMultiFinCode() {
        String current = "";
        for (MwTimeSheetLine line : mwTimeSheetLines) {
            if (current != null && !current.equals("") && line.getMfcFinancialCodeName() != null && !line.getMfcFinancialCodeName().equalsIgnoreCase(current))
                return true;
            current = line.getMfcFinancialCodeName();
        }
        return false;
    }

    /**
     * Keeps the first-seen order, and matching is case-sensitive, so "A" and "a" are both listed
     * even though isMultiFinCode treats them as one. A null code name appears at most once.
     */
    public ArrayList<String> getFinCodes() {
        ArrayList<String> finCodes = new ArrayList<String>();
        for (MwTimeSheetLine line : mwTimeSheetLines) {
            if (!finCodes.contains(line.getMfcFinancialCodeName()))
                finCodes.add(line.getMfcFinancialCodeName());
        }
        return finCodes;
    }

    public MwDay getMwDay() {
        return mwDay;
    }

    public void setMwDay(MwDay mwDay) {
        this.mwDay = mwDay;
    }
}
