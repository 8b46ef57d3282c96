/*
 * Holds one link between a work order id and a service id, plus an MfcService object that only
 * setMfcService fills. The constructor leaves that object null, so callers must set it before
 * reading it.
 */
package com.jaltalio.mobile.android.model;

public class WoService {

    private long id;
    private int workOrderId;
    private int mfcServiceId;
    private MfcService mfcService;

    /**
     * The id arrives as an int and is widened into the long field, while setId accepts the full
     * long range.
     */
    public WoService(int id, int workOrderId, int mfcServiceId) {
        this.id = id;
        this.workOrderId = workOrderId;
        this.mfcServiceId = mfcServiceId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getWorkOrderId() {
        return workOrderId;
    }

    public void setWorkOrderId(int workOrderId) {
        this.workOrderId = workOrderId;
    }

    public int getMfcServiceId() {
        return mfcServiceId;
    }

    public void setMfcServiceId(int mfcServiceId) {
        this.mfcServiceId = mfcServiceId;
    }

    public MfcService getMfcService() {
        return mfcService;
    }

    /**
     * Stores the object only; mfcServiceId is not changed to match it, so the two can differ until
     * both setters are called.
     */
    public void setMfcService(MfcService mfcService) {
        this.mfcService = mfcService;
    }
}
