/*
 * Holds a job given to a driver: id, assignee, pickup address, ordered drop-off addresses,
 * customer and payment details, charges, comments and send status. Jobs sort by pickUpDate, which
 * is parsed from the pickup time string. Both constructors set messageType to REQUEST, and status
 * is the only field with a setter.
 */
package com.zalvelin.model;

import com.zalvelin.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * VO to represent a job assigned to driver by the Cab Office
 */
public class Job implements Serializable,Comparable {

	// A Comparable method
	@Override
	public int compareTo(Object obj) {
		// Casts the argument, so comparing with a non-Job throws ClassCastException.
		return compareByPickUpDate((Job) obj);
	}

	private String			jobId;
	private Driver			assignee;
	private Address			fromAddress;
	private Address[]		toAddresses;
	private MessageType		messageType;
	private String			customerName;
	private String			customerPhone;
	private PaymentType		paymentType;
	private String			pickUpTime;
	private String			charges;
	private String			comments;
	private JobSendStatus	status;
	private String			timeAlertSent;
	private Date			pickUpDate;

	public Job(String jobId, Driver assignee, Address fromAddress, Address[] toAddresses, String customerName, String customerPhone, PaymentType customerType, String pickUpTime, String charges, String comments, JobSendStatus status, String timeAlertSent) {
		this(jobId, assignee, fromAddress, toAddresses);
		this.toAddresses = toAddresses;
		this.fromAddress = fromAddress;
		this.customerName = customerName;
		this.customerPhone = customerPhone;
		this.paymentType = customerType;
		this.pickUpTime = pickUpTime;
		this.charges = charges;
		this.comments = comments;
		this.status = status;
		messageType = MessageType.REQUEST;
		this.timeAlertSent = timeAlertSent;
		// Only this constructor sets pickUpDate, via DateUtil.parseDate. Jobs made with the
		// four-argument constructor keep a null date and cannot be sorted.
		pickUpDate = DateUtil.parseDate(pickUpTime);
	}

	public Job(String jobId, Driver assignee, Address fromAddress, Address[] toAddresses) {
		super();
		this.jobId = jobId;
		this.assignee = assignee;
		this.fromAddress = fromAddress;
		this.toAddresses = toAddresses;
		this.messageType = MessageType.REQUEST;
	}

	public String getJobId() {
		return jobId;
	}

	public Address getFromAddress() {
		return fromAddress;
	}

	public Address[] getToAddresses() {
		return toAddresses;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public PaymentType getPaymentType() {
		return paymentType;
	}

	public String getComments() {
		return comments;
	}

	public String getPickUpTime() {
		return pickUpTime;
	}

	public Date getPickUpDate() {
		return pickUpDate;
	}

	public String getCharges() {
		return charges;
	}

	public JobSendStatus getStatus() {
		return status;
	}

	public void setStatus(JobSendStatus status) {
		this.status = status;
	}

	public String getTimeAlertSent() {
		return timeAlertSent;
	}

	@Override
	public String toString() {
		// Builds a multi-line listing with drop-offs numbered from 1, for example two addresses
		// give lines "1. ..." and "2. ...". Charges are shown after a pound sign, and toAddresses
		// must not be null.
		String s = "Job Id: " + getJobId() + "\n";
		s += "Customer Name: " + getCustomerName() + "\n";
		s += "Customer Phone: " + getCustomerPhone() + "\n";
		s += "Job Type: " + getPaymentType();
		s += "\nFrom Address: \n" + getFromAddress();
		s += "\nTo Address: \n";
		for (int i = 0; i < getToAddresses().length; i++) {
			s += (i + 1) + ". " + getToAddresses()[i] + "\n";
		}
		s += "Pick Up Time: " + getPickUpTime() + "\n";
		s += "Charges: \u00a3" + getCharges() + "\n";
		s += "Time Alert Sent: " + getTimeAlertSent() + "\n";
		s += "Comments: " + getComments();
		return s;
	}

	/**
	 * Comparator for comparing based on pickUpDate field Dates
	 */
	public int compareByPickUpDate(Job job) {
		// Follows the pick-up dates, so sorting puts the earliest pick-up first. Both dates must be
		// non-null.
		return getPickUpDate().compareTo(job.getPickUpDate());
	}
}
