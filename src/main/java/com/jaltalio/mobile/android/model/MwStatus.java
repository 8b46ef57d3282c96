/*
 * Describes one configurable status within a rule set. It holds its own, master and actual ids, a
 * level, and flags for persistence, comment prompting and blindness. It also holds a tracking
 * frequency, the event types and form types tied to starting and stopping the status, strId and a
 * work code id. Every instance comes from the single sixteen-argument constructor, since there is
 * no empty constructor, and any field can be changed afterwards through setters. It implements
 * Serializable and all its fields are primitives, so default Java serialization writes the whole
 * state.
 */
package com.jaltalio.mobile.android.model;

import java.io.Serializable;

public class MwStatus implements Serializable {
    private int mwStatusId;
    private int mwRuleSetId;
    private int masterStatusId;
    private int actualStatusId;
    private int actualStatusLevel;
    /**
     * Both setIsPersistent and setPersistent write this flag with identical effect, so whichever
     * is called last wins.
     */
    private boolean isPersistent;
    private boolean askComment;
    private int trackingFrequency;
    private int tapMwStatusId;
    /**
     * Start and stop ids come in matched pairs: event types here and form types below, each pair
     * in its own two fields.
     */
    private int startMwEventTypeId;
    private int stopMwEventTypeId;
    private boolean isBlind;
    private int startFormTypeId;
    private int stopFormTypeId;
    /**
     * strId is a plain int passed in by the constructor. No method here reads or changes it except
     * its own getter and setter.
     */
    private int strId;
    private int mfcWorkCodeId;

    /**
     * Argument order differs from field order: actualStatusId and actualStatusLevel come before
     * masterStatusId, and tapMwStatusId comes before trackingFrequency near the end. All of these
     * are ints, so a call that follows the field order still compiles and stores values in the
     * wrong fields. Callers must match arguments by position against this signature.
     */
    public MwStatus(int mwStatusId, int mwRuleSetId, int actualStatusId, int actualStatusLevel, int masterStatusId, boolean isPersistent, boolean askComment,
                    int startMwEventTypeId, int stopMwEventTypeId, boolean isBlind, int startFormTypeId,
                    int stopFormTypeId, int tapMwStatusId, int trackingFrequency, int strId, int mfcWorkCodeId) {
        super();
        this.mwStatusId = mwStatusId;
        this.mwRuleSetId = mwRuleSetId;
        this.masterStatusId = masterStatusId;
        this.actualStatusId = actualStatusId;
        this.actualStatusLevel = actualStatusLevel;
        this.isPersistent = isPersistent;
        this.askComment = askComment;
        this.trackingFrequency = trackingFrequency;
        this.tapMwStatusId = tapMwStatusId;
        this.startMwEventTypeId = startMwEventTypeId;
        this.stopMwEventTypeId = stopMwEventTypeId;
        this.isBlind = isBlind;
        this.startFormTypeId = startFormTypeId;
        this.stopFormTypeId = stopFormTypeId;
        this.strId = strId;
        this.mfcWorkCodeId = mfcWorkCodeId;
    }

    public int getMwStatusId() {
        return mwStatusId;
    }

    public void setMwStatusId(int mwStatusId) {
        this.mwStatusId = mwStatusId;
    }

    public int getMwRuleSetId() {
        return mwRuleSetId;
    }

    public void setMwRuleSetId(int mwRuleSetId) {
        this.mwRuleSetId = mwRuleSetId;
    }

    public int getMasterStatusId() {
        return masterStatusId;
    }

    public void setMasterStatusId(int masterStatusId) {
        this.masterStatusId = masterStatusId;
    }

    public int getActualStatusId() {
        return actualStatusId;
    }

    public void setActualStatusId(int actualStatusId) {
        this.actualStatusId = actualStatusId;
    }

    /**
     * Reads the persistence flag with a getIs prefix, while the other two flags use isAskComment
     * and isBlind.
     */
    public boolean getIsPersistent() {
        return isPersistent;
    }

    public void setIsPersistent(boolean isPersistent) {
        this.isPersistent = isPersistent;
    }

    public int getTrackingFrequency() {
        return trackingFrequency;
    }

    public void setTrackingFrequency(int trackingFrequency) {
        this.trackingFrequency = trackingFrequency;
    }

    public int getTapMwStatusId() {
        return tapMwStatusId;
    }

    public void setTapMwStatusId(int tapMwStatusId) {
        this.tapMwStatusId = tapMwStatusId;
    }

    public int getStartMwEventTypeId() {
        return startMwEventTypeId;
    }

    public void setStartMwEventTypeId(int startMwEventTypeId) {
        this.startMwEventTypeId = startMwEventTypeId;
    }

    public int getStopMwEventTypeId() {
        return stopMwEventTypeId;
    }

    public void setStopMwEventTypeId(int stopMwEventTypeId) {
        this.stopMwEventTypeId = stopMwEventTypeId;
    }

    /**
     * A second setter for the same field as setIsPersistent.
     */
    public void setPersistent(boolean isPersistent) {
        this.isPersistent = isPersistent;
    }

    public int getActualStatusLevel() {
        return actualStatusLevel;
    }

    public void setActualStatusLevel(int actualStatusLevel) {
        this.actualStatusLevel = actualStatusLevel;
    }

    public boolean isAskComment() {
        return askComment;
    }

    public void setAskComment(boolean askComment) {
        this.askComment = askComment;
    }

    public int getStrId() {
        return strId;
    }

    public void setStrId(int strId) {
        this.strId = strId;
    }

    public int getStartFormTypeId() {
        return startFormTypeId;
    }

    public void setStartFormTypeId(int startFormTypeId) {
        this.startFormTypeId = startFormTypeId;
    }

    public int getStopFormTypeId() {
        return stopFormTypeId;
    }

    public void setStopFormTypeId(int stopFormTypeId) {
        this.stopFormTypeId = stopFormTypeId;
    }

    public int getMfcWorkCodeId() {
        return mfcWorkCodeId;
    }

    public void setMfcWorkCodeId(int mfcWorkCodeId) {
        this.mfcWorkCodeId = mfcWorkCodeId;
    }

    public boolean isBlind() {
        return isBlind;
    }

    public void setBlind(boolean blind) {
        isBlind = blind;
    }
}
