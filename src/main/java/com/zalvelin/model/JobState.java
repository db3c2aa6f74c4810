/*
 * Carries one driver update: position, driver, job, reference, contact, reason, action and note,
 * any of which may be null. The seven-argument constructor delegates to the three-argument one,
 * and the Job constructor sets only the job. The has methods test whether a field is present.
 */
package com.zalvelin.model;

import java.io.Serializable;

public class JobState implements Serializable {

	private GeoPoint	position;
	private Driver			driver;
	private Job 		job;
	private String		reference;
	private Contact		contact;
	private StatusReason	reason;
	private JobAction		action;
	private String			note;

	public JobState() {
		super();
	}

	/**
	 * Delegates position, driver and reference; job stays null.
	 */
	public JobState(GeoPoint position, Driver driver, String reference, Contact contact, StatusReason reason, JobAction action, String note) {
		this(position, driver, reference);
		this.contact = contact;
		this.reason = reason;
		this.action = action;
		this.note = note;
	}

	public JobState(GeoPoint position, Driver driver, String reference) {
		super();
		this.position = position;
		this.driver = driver;
		this.reference = reference;
	}

	public JobState(Job job) {
		super();
		this.job = job;
	}

	public GeoPoint getPosition() {
		return position;
	}

	public Driver getDriver() {
		return driver;
	}

	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public boolean hasContactMessage() {
		// A contact whose message is null gives false whatever its sender.
		return (contact != null && contact.getMessage() != null) ? true : false;
	}

	public StatusReason getReason() {
		return reason;
	}

	public void setReason(StatusReason reason) {
		this.reason = reason;
	}

	public boolean hasReason() {
		return (reason != null) ? true : false;
	}

	public String getReference() {
		return reference;
	}

	public boolean hasReference() {
		return (reference != null) ? true : false;
	}

	public JobAction getAction() {
		return action;
	}

	public void setAction(JobAction action) {
		this.action = action;
	}

	public boolean hasAction() {
		return (action != null) ? true : false;
	}

	/**
	 * True only for ACCEPTED or REJECTED; a null action gives false.
	 */
	public boolean isAcceptedOrRejected() {
		return (action != null && (action == JobAction.ACCEPTED || action == JobAction.REJECTED)) ? true : false;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public String toString() {
		// Joins the fields with spaces, and any null prints as "null". It leaves out the job and
		// ends with a trailing space.
		return getPosition() + " " + getDriver() + " " + getAction() + " " + getContact() + " " + getReason() + " " + getReference() + " " + getNote() +
				" ";
	}
}
