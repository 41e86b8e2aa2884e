/*
 * Lists the stages an HTTP request can report. Each stage carries a readable description, and
 * toString returns that description.
 */
package com.lorvadex.utilities.net.http;

public enum HttpRequestStatuses {
	Pending ("Pending"),
	Authenticating ("Authenticating"),
	Completed ("Completed"),
	Connected ("Connected"),
	Connecting ("Connecting"),
	Failed ("Failed"),
	Initializing ("Initializing"),
	Preparing ("Preparing"),
	/**
	 * Two-word stages show a space in their description, for example "Receiving Data".
	 */
	ReceivingData ("Receiving Data"),
	Retrying ("Retrying"),
	SendingData ("Sending Data");
	
	private String _description;
	
	HttpRequestStatuses(final String description) {
		_description = description;
	}
	
	public String getDescription() {
		return _description;
	}
	
	@Override
	public String toString() {
		return _description;
	}
}
