/*
 * Pairs an HTTP request with its bounded Long progress in two public mutable fields, so both
 * travel together.
 */
package com.lorvadex.utilities.net.http.tasks;

import com.lorvadex.utilities.net.http.HttpRequest;
import com.lorvadex.utilities.tasks.BoundedProgress;

public class HttpRequestProgress {

	// Fields
	public HttpRequest Request;
	public BoundedProgress<Long> Progress;

	public HttpRequestProgress(HttpRequest request, BoundedProgress<Long> progress) {
		Request = request;
		Progress = progress;
	}

}
