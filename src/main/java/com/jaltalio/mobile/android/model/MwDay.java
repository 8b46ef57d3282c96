/*
 * Holds one mobile worker's record for a single day as a plain mutable bean: identifiers, vehicle
 * and zone references, text values for allowance and pause, kilometre counts, flex amounts and
 * journey hours. Values enter through the full constructor, or through the empty constructor
 * followed by setters, and leave through getters. No method computes or checks anything. The day
 * is kept as epoch milliseconds in a long rather than as a Date object.
 */
package com.jaltalio.mobile.android.model;

import java.util.Date;

public class MwDay {

    /**
     * Two integer identifiers, id and mwDayId, are kept side by side. Nothing here ties one to the
     * other, and both are 0 when unset.
     */
    private int id;
    private int mwDayId;
    private int mfcMobileWorkerId;
    /**
     * Epoch milliseconds of the day. It stays 0 when no date was supplied and getDateDay returns
     * it unchanged, so callers cannot tell a missing date from the epoch instant itself.
     */
    private long dateDay;
    private int mfcVehicleId;
    private String vehicleRef;
    private int mobilityZoneId;
    private String trfZone;
    private String mobilityComp;
    /**
     * Meal allowance and pause are held as free text, not booleans, and the class imposes no
     * format on them.
     */
    private String mealAllowance;
    private String pauseTaken;
    private double vehicleKm;
    private double privateKm;
    private double flexPlus;
    private double flexMinus;
    private double forthJourneyHr;
    private double backJourneyHr;

    /**
     * Leaves every number at 0 and every string null, for callers that fill the object through
     * setters.
     */
    public MwDay() {
    }

    /**
     * Parameter order differs from field order: mobilityComp comes before mobilityZoneId and
     * trfZone. Because mobilityComp and trfZone are both Strings, a call that swaps them still
     * compiles and stores each value in the other field.
     */
    public MwDay(int id, int mwDayId, int mfcMobileWorkerId, Date dateDay, int mfcVehicleId, String vehicleRef, String mobilityComp,
                 int mobilityZoneId, String trfZone, String mealAllowance, String pauseTaken, double vehicleKm,
                 double privateKm, double flexPlus, double flexMinus, double forthJourneyHr, double backJourneyHr) {
        this.id = id;
        this.mwDayId = mwDayId;
        this.mfcMobileWorkerId = mfcMobileWorkerId;
        // A null date is skipped instead of dereferenced, which leaves dateDay at 0. A Date 1000
        // ms past the epoch is stored as 1000.
        if (dateDay != null) {
            this.dateDay = dateDay.getTime();
        }
        this.mfcVehicleId = mfcVehicleId;
        this.vehicleRef = vehicleRef;
        this.mobilityZoneId = mobilityZoneId;
        this.trfZone = trfZone;
        this.mobilityComp = mobilityComp;
        this.mealAllowance = mealAllowance;
        this.pauseTaken = pauseTaken;
        this.vehicleKm = vehicleKm;
        this.privateKm = privateKm;
        this.flexPlus = flexPlus;
        this.flexMinus = flexMinus;
        this.forthJourneyHr = forthJourneyHr;
        this.backJourneyHr = backJourneyHr;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMwDayId() {
        return mwDayId;
    }

    public void setMwDayId(int mwDayId) {
        this.mwDayId = mwDayId;
    }

    public int getMfcMobileWorkerId() {
        return mfcMobileWorkerId;
    }

    public void setMfcMobileWorkerId(int mfcMobileWorkerId) {
        this.mfcMobileWorkerId = mfcMobileWorkerId;
    }

    public long getDateDay() {
        return dateDay;
    }

    /**
     * Takes raw milliseconds, so there is no null case here. A Date has to be converted by the
     * caller, as the constructor does with getTime.
     */
    public void setDateDay(long dateDay) {
        this.dateDay = dateDay;
    }

    public String getVehicleRef() {
        return vehicleRef;
    }

    public void setVehicleRef(String vehicleRef) {
        this.vehicleRef = vehicleRef;
    }

    public String getTrfZone() {
        return trfZone;
    }

    public void setTrfZone(String trfZone) {
        this.trfZone = trfZone;
    }

    public String getMobilityComp() {
        return mobilityComp;
    }

    public void setMobilityComp(String mobilityComp) {
        this.mobilityComp = mobilityComp;
    }

    public String getMealAllowance() {
        return mealAllowance;
    }

    public void setMealAllowance(String mealAllowance) {
        this.mealAllowance = mealAllowance;
    }

    public int getMfcVehicleId() {
        return mfcVehicleId;
    }

    public void setMfcVehicleId(int mfcVehicleId) {
        this.mfcVehicleId = mfcVehicleId;
    }

    public int getMobilityZoneId() {
        return mobilityZoneId;
    }

    public void setMobilityZoneId(int mobilityZoneId) {
        this.mobilityZoneId = mobilityZoneId;
    }

    public String getPauseTaken() {
        return pauseTaken;
    }

    public void setPauseTaken(String pauseTaken) {
        this.pauseTaken = pauseTaken;
    }

    public double getVehicleKm() {
        return vehicleKm;
    }

    public void setVehicleKm(double vehicleKm) {
        this.vehicleKm = vehicleKm;
    }

    public double getPrivateKm() {
        return privateKm;
    }

    public void setPrivateKm(double privateKm) {
        this.privateKm = privateKm;
    }

    public double getFlexPlus() {
        return flexPlus;
    }

    public void setFlexPlus(double flexPlus) {
        this.flexPlus = flexPlus;
    }

    public double getFlexMinus() {
        return flexMinus;
    }

    public void setFlexMinus(double flexMinus) {
        this.flexMinus = flexMinus;
    }

    public double getForthJourneyHr() {
        return forthJourneyHr;
    }

    public void setForthJourneyHr(double forthJourneyHr) {
        this.forthJourneyHr = forthJourneyHr;
    }

    public double getBackJourneyHr() {
        return backJourneyHr;
    }

    public void setBackJourneyHr(double backJourneyHr) {
        this.backJourneyHr = backJourneyHr;
    }
}
