/*
 * Holds one service entry of a timesheet line: its local id, server-side id, parent line id,
 * service id and a reported-hours string, plus the resolved MfcService object. It is a plain data
 * holder; getHrRepStr gives a display-safe hours value.
 */
package com.jaltalio.mobile.android.model;

public class MwTimeSheetLineService {

    /**
     * Local row id; the timesheet adapter deletes the service row by this value.
     */
    private int id;
    private int mwTimeSheetLineServiceId;
    private int mwTimeSheetLineId;
    private int mfcServiceId;
    private String hrRep;

    /**
     * Not set by the constructor, so it stays null until setService is called; the list adapter
     * calls toString on it.
     */
    private MfcService service;

    public MwTimeSheetLineService(int id, int mwTimeSheetLineServiceId, int mwTimeSheetLineId, int mfcServiceId,
                                  String hrRep) {
        this.id = id;
        this.mwTimeSheetLineServiceId = mwTimeSheetLineServiceId;
        this.mwTimeSheetLineId = mwTimeSheetLineId;
        this.mfcServiceId = mfcServiceId;
        this.hrRep = hrRep;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMwTimeSheetLineServiceId() {
        return mwTimeSheetLineServiceId;
    }

    public void setMwTimeSheetLineServiceId(int mwTimeSheetLineServiceId) {
        this.mwTimeSheetLineServiceId = mwTimeSheetLineServiceId;
    }

    public int getMwTimeSheetLineId() {
        return mwTimeSheetLineId;
    }

    public void setMwTimeSheetLineId(int mwTimeSheetLineId) {
        this.mwTimeSheetLineId = mwTimeSheetLineId;
    }

    public int getMfcServiceId() {
        return mfcServiceId;
    }

    public void setMfcServiceId(int mfcServiceId) {
        this.mfcServiceId = mfcServiceId;
    }

    public String getHrRep() {
        return hrRep;
    }

    /**
     * A null hours value reads as "0"; an empty string is returned unchanged.
     */
    public String getHrRepStr() {
        if (hrRep == null)
            return "0";
        return hrRep;
    }

    public void setHrRep(String hrRep) {
        this.hrRep = hrRep;
    }

    public MfcService getService() {
        return service;
    }

    public void setService(MfcService service) {
        this.service = service;
    }
}
