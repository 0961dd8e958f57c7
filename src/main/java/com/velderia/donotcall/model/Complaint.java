/*
 * Holds the details a user enters about an unwanted call or text. It is Serializable, so a whole
 * complaint can be written into a Bundle or Intent extra, and every field type used is itself
 * serializable. The date, the time and the confirmation flag start with values; every other field
 * starts null.
 */
package com.velderia.donotcall.model;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.LocalTime;

public class Complaint implements Serializable {
    private String callerPhoneNumber;
    private String textMessage;
    private String callType;
    /**
     * Set to the moment the object is built; it holds a date and a time of day, while callTime is
     * kept separately.
     */
    private Date callDate = new Date();
    /**
     * The current time of day in the default time zone at construction, with millisecond
     * precision.
     */
    private LocalTime callTime = new LocalTime();
    private String callAnswered;
    private String livePersonOrRecording;
    private String messageLeft;
    private String priorBusinessRelationshipWithCaller;
    private String productOrServiceOffered;
    private String userPhoneNumber;
    /**
     * Boxed, so a caller may set it to null; it starts true.
     */
    private Boolean confirmationEmail = true;

    public String getCallerPhoneNumber() {
        return callerPhoneNumber;
    }

    public void setCallerPhoneNumber(String callerPhoneNumber) {
        this.callerPhoneNumber = callerPhoneNumber;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    /**
     * Returns the stored Date object itself, so changing it through the caller changes this
     * complaint.
     */
    public Date getCallDate() {
        return callDate;
    }

    /**
     * Stores the given Date without a copy, so later changes to that object show here.
     */
    public void setCallDate(Date callDate) {
        this.callDate = callDate;
    }

    public LocalTime getCallTime() {
        return callTime;
    }

    public void setCallTime(LocalTime callTime) {
        this.callTime = callTime;
    }

    public String getCallAnswered() {
        return callAnswered;
    }

    public void setCallAnswered(String callAnswered) {
        this.callAnswered = callAnswered;
    }

    public String getLivePersonOrRecording() {
        return livePersonOrRecording;
    }

    public void setLivePersonOrRecording(String livePersonOrRecording) {
        this.livePersonOrRecording = livePersonOrRecording;
    }

    public String getMessageLeft() {
        return messageLeft;
    }

    public void setMessageLeft(String messageLeft) {
        this.messageLeft = messageLeft;
    }

    public String getPriorBusinessRelationshipWithCaller() {
        return priorBusinessRelationshipWithCaller;
    }

    public void setPriorBusinessRelationshipWithCaller(String priorBusinessRelationshipWithCaller) {
        this.priorBusinessRelationshipWithCaller = priorBusinessRelationshipWithCaller;
    }

    public String getProductOrServiceOffered() {
        return productOrServiceOffered;
    }

    public void setProductOrServiceOffered(String productOrServiceOffered) {
        this.productOrServiceOffered = productOrServiceOffered;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    /**
     * Returns null if it was set so, and unboxing that into a boolean throws.
     */
    public Boolean getConfirmationEmail() {
        return confirmationEmail;
    }

    public void setConfirmationEmail(Boolean confirmationEmail) {
        this.confirmationEmail = confirmationEmail;
    }

    /**
     * Leaves out textMessage and confirmationEmail and lists every other field.
     */
    @Override
    public String toString() {
        return "Complaint{" +
                "callAnswered='" + callAnswered + '\'' +
                ", callerPhoneNumber='" + callerPhoneNumber + '\'' +
                ", callType='" + callType + '\'' +
                ", callDate=" + callDate +
                ", callTime=" + callTime +
                ", livePersonOrRecording='" + livePersonOrRecording + '\'' +
                ", messageLeft='" + messageLeft + '\'' +
                ", priorBusinessRelationshipWithCaller='" + priorBusinessRelationshipWithCaller + '\'' +
                ", productOrServiceOffered='" + productOrServiceOffered + '\'' +
                ", userPhoneNumber='" + userPhoneNumber + '\'' +
                '}';
    }
}
