/*
 * Base of the remote models. Subclasses built through the no-arg constructor report success, while
 * failures are built with the two-argument constructor.
 */
package com.ixvaza.pwleagues.data.model;

/**
 * Outcome of a remote load: status true on success, or false with the error message.
 */
public class ModelResult {

	private final boolean mStatus;
	private final String mErrorMessage;

	public ModelResult() {
		this(true, null);
	}

	public ModelResult(boolean status, String errorMessage) {
		mStatus = status;
		mErrorMessage = errorMessage;
	}

	public boolean getStatus() {
		return mStatus;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
