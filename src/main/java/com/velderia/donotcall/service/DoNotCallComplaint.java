/*
 * Builds the payload for a complaint about an unwanted call from a Complaint the user filled in.
 * It reads the registration id and the user's cellular provider from DoNotCallPreferences.
 * createFromComplaint merges the call date and time, then picks one of two builders depending on
 * whether the call was answered. Each builder fills only the fields that apply to its case and
 * leaves the others null. Every field carries Gson's Expose annotation, which Gson honors when it
 * is set to serialize only exposed fields.
 */
package com.velderia.donotcall.service;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.velderia.donotcall.DoNotCallPreferences;
import com.velderia.donotcall.model.Complaint;

import java.util.Date;

import org.joda.time.DateTime;

public class DoNotCallComplaint {

	@Expose
	private String callerPhoneNumber;

	@Expose
	private String callType;

	@Expose
	private Date callTime;

	@Expose
	private boolean wasCallAnswered;

	/**
	 * This is set only when the call was answered; in the other case it stays null.
	 */
	@Expose
	private String livePersonOrRecording;

	/**
	 * It is a boxed Boolean so that it can be null, and only the not-answered builder gives it a
	 * value.
	 */
	@Expose
	private Boolean wasMessageLeft;

	@Expose
	private String serviceProvider;

	@Expose
	private boolean priorBusinessRelationship;

	@Expose
	private String productOrServiceOffered;

	@Expose
	private String userPhoneNumber;

	/**
	 * It is true when the factory methods build the object and false after the no-argument
	 * constructor unless it is set.
	 */
	@Expose
	private boolean showId;

	@Expose
	private boolean haveId;

	@Expose
	private String registrationId;

	@Expose
	private String textMessage;

	@Expose
	private boolean confirmationEmail;

	public DoNotCallComplaint() {
	}

	private DoNotCallComplaint(String callerPhoneNumber, String callType, Date callTime, boolean wasCallAnswered, String livePersonOrRecording, Boolean wasMessageLeft, String serviceProvider, boolean priorBusinessRelationship, String productOrServiceOffered, String userPhoneNumber, String registrationId, String textMessage, boolean confirmationEmail) {
		this.callerPhoneNumber = callerPhoneNumber;
		this.callType = callType;
		this.callTime = callTime;
		this.wasCallAnswered = wasCallAnswered;
		this.livePersonOrRecording = livePersonOrRecording;
		this.wasMessageLeft = wasMessageLeft;
		this.serviceProvider = serviceProvider;
		this.priorBusinessRelationship = priorBusinessRelationship;
		this.productOrServiceOffered = productOrServiceOffered;
		this.userPhoneNumber = userPhoneNumber;
		// Both flags are fixed to true here, whatever the complaint holds.
		this.showId = true;
		this.haveId = true;
		this.registrationId = registrationId;
		this.textMessage = textMessage;
		this.confirmationEmail = confirmationEmail;
	}

	public String getCallerPhoneNumber() {
		return callerPhoneNumber;
	}

	public String getCallType() {
		return callType;
	}

	public Date getCallTime() {
		return callTime;
	}

	public boolean isCallAnswered() {
		return wasCallAnswered;
	}

	public String getLivePersonOrRecording() {
		return livePersonOrRecording;
	}

	public Boolean isMessageLeft() {
		return wasMessageLeft;
	}

	public String getServiceProvider() {
		return serviceProvider;
	}

	public boolean isPriorBusinessRelationship() {
		return priorBusinessRelationship;
	}

	public String getProductOrServiceOffered() {
		return productOrServiceOffered;
	}

	public String getUserPhoneNumber() {
		return userPhoneNumber;
	}

	public static DoNotCallComplaint createFromComplaint(Context context, Complaint complaint) {
		// Keeps the calendar day from getCallDate, replaces its time of day with getCallTime, and
		// converts the Joda DateTime to a java.util.Date.
		Date callDate = new DateTime(complaint.getCallDate()).withTime(complaint.getCallTime()).toDate();
		// The registration id from preferences is turned into text with String.valueOf before it
		// is stored.
		String registrationId = String.valueOf(DoNotCallPreferences.getRegistrationId(context)) ;
		// Only a case-insensitive "Yes" counts as answered; "No", any other text or null takes the
		// not-answered branch.
		if (isStringYes(complaint.getCallAnswered())) {
			return createAnsweredTheCallComplaint(context, complaint, callDate, registrationId);
		} else {
			return createDidNotAnswerTheCallComplaint(context, complaint, callDate,registrationId );
		}
	}

	private static DoNotCallComplaint createAnsweredTheCallComplaint(Context context, Complaint complaint, Date callDate, String registrationId) {
		// In the answered case the flag is true, wasMessageLeft stays null, and the provider is
		// looked up from the user's own phone number.
		return new DoNotCallComplaint(complaint.getCallerPhoneNumber(),
				complaint.getCallType(),
				callDate,
				true,
				complaint.getLivePersonOrRecording(),
				null,
				DoNotCallPreferences.getCellularProviderByPhoneNumber(context, complaint.getUserPhoneNumber()),
				isStringYes(complaint.getPriorBusinessRelationshipWithCaller()),
				complaint.getProductOrServiceOffered(),
				complaint.getUserPhoneNumber(),
				registrationId,
				complaint.getTextMessage(),
				complaint.getConfirmationEmail());
	}

	private static DoNotCallComplaint createDidNotAnswerTheCallComplaint(Context context, Complaint complaint, Date callDate, String registrationId) {
		// In the not-answered case livePersonOrRecording stays null, and the message-left answer
		// is reduced to true or false by isStringYes.
		return new DoNotCallComplaint(complaint.getCallerPhoneNumber(),
				complaint.getCallType(),
				callDate,
				false,
				null,
				isStringYes(complaint.getMessageLeft()),
				DoNotCallPreferences.getCellularProviderByPhoneNumber(context, complaint.getUserPhoneNumber()),
				isStringYes(complaint.getPriorBusinessRelationshipWithCaller()),
				complaint.getProductOrServiceOffered(),
				complaint.getUserPhoneNumber(),
				registrationId,
				complaint.getTextMessage(),
				complaint.getConfirmationEmail());
	}

	private static boolean isStringYes(String stringToCheck) {
		// Because the method is called on the literal, a null argument returns false instead of
		// throwing; for example, "YES" gives true and "No" gives false.
		return "Yes".equalsIgnoreCase(stringToCheck);
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public String getTextMessage() {
		return textMessage;
	}

	public void setTextMessage(String textMessage) {
		this.textMessage = textMessage;
	}

	public boolean isShowId() {
		return showId;
	}

	public void setShowId(boolean showId) {
		this.showId = showId;
	}

	public boolean isHaveId() {
		return haveId;
	}

	public void setHaveId(boolean haveId) {
		this.haveId = haveId;
	}

	public boolean isConfirmationEmail() {
		return confirmationEmail;
	}

	public void setConfirmationEmail(boolean confirmationEmail) {
		this.confirmationEmail = confirmationEmail;
	}
}
