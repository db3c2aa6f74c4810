/*
 * Result of a server request: a success flag plus an optional JobState, driver and error code.
 * errorCode defaults to 0, and getErrorMessage turns it into text.
 */
package com.zalvelin.model;

/**
 * VO to represent the result of a Server request, with an error code on failure
 */
public class ServiceResult {
	private JobState			state			= null;
	private Driver			driver			= null;
	private Job		job			= null;
	private int					errorCode		= 0;
	private Exception			exception		= null;
	private boolean				success;

	public ServiceResult(boolean success) {
		this.success = success;
	}

	public ServiceResult(boolean success, JobState state) {
		this(success);
		this.state = state;
	}

	/**
	 * Only constructor that sets driver, which getDriver returns.
	 */
	public ServiceResult(boolean success, JobState state, Driver driver) {
		this(success);
		this.driver = driver;
		this.state = state;
	}

	public ServiceResult(boolean success, int errorCode) {
		this(success);
		this.errorCode = errorCode;
	}

	public boolean getSuccess() {
		return success;
	}

	public JobState getState() {
		return state;
	}

	public Driver getDriver() {
		return driver;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Codes 1 to 6 and 11 to 14 have texts; for example, 13 gives "Internet Host Exception". Any
	 * other code, including the default 0, gives an empty string.
	 */
	public String getErrorMessage() {
		String err = "";
		switch (errorCode) {
		case 1:
			err = "CDS Exception";
			break;
		case 2:
			err = "Server Authentication Failure due to wrong UserId/Password or Expired Caboffice Licence";
			break;
		case 3:
			err = "Internet Protocol Exception";
			break;
		case 4:
			err = "Internet Syntax Exception";
			break;
		case 5:
			err = "Exception";
			break;
		case 6:
			err = "Error";
			break;
		case 11:
			err = "Internet Connetion timeout";
			break;
		case 12:
			err = "Internet Socket Exception";
			break;
		case 13:
			err = "Internet Host Exception";
			break;
		case 14:
			err = "Internet IO Exception";
			break;

		default:
			err = "";
		}
		return err;
	}

}
