/*
 * Pairs an HTTP request with an HttpRequestStatuses value in two public mutable fields, so both
 * travel together.
 */
package com.lorvadex.utilities.net.http.tasks;

import com.lorvadex.utilities.net.http.HttpRequest;
import com.lorvadex.utilities.net.http.HttpRequestStatuses;

public class HttpRequestStatus {

	// Fields
	public HttpRequest Request;
	public HttpRequestStatuses Status;

	public HttpRequestStatus(HttpRequest request, HttpRequestStatuses status) {
		Request = request;
		Status = status;
	}

}
