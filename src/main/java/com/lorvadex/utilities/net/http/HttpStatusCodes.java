package com.lorvadex.utilities.net.http;

/**
 * The HTTP/1.1 status codes (RFC 2616). parse gives null for a code that is not listed, such as
 * the -1 a response without a connection reports.
 */
public enum HttpStatusCodes {
	Continue (100),
	SwitchingProtocols (101),
	OK (200),
	Created (201),
	Accepted (202),
	NonAuthoritativeInformation (203),
	NoContent (204),
	ResetContent (205),
	PartialContent (206),
	MultipleChoices (300),
	MovedPermanently (301),
	Found (302),
	SeeOther (303),
	NotModified (304),
	UseProxy (305),
	/**
	 * 306 is unused in HTTP/1.1. It is not listed, so parse(306) gives null.
	 */
	TemporaryRedirect (307),
	BadRequest (400),
	Unauthorized (401),
	PaymentRequired (402),
	Forbidden (403),
	NotFound (404),
	MethodNotAllowed (405),
	NotAcceptable (406),
	ProxyAuthenticationRequired (407),
	RequestTimeout (408),
	Conflict (409),
	Gone (410),
	LengthRequired (411),
	PreconditionFailed (412),
	RequestEntityTooLarge (413),
	RequestUriTooLong (414),
	UnsupportedMediaType (415),
	RequestedRangeNotSatisfiable (416),
	ExpectationFailed (417),
	InternalServerError (500),
	NotImplemented (501),
	BadGateway (502),
	ServiceUnavailable (503),
	GatewayTimeout (504),
	HttpVersionNotSupported (505);

	// Fields
	private final int _code;

	// Constructors
	HttpStatusCodes(final int code) {
		_code = code;
	}

	// Properties
	public int getCode() {
		return _code;
	}

	// Public Methods
	public static HttpStatusCodes parse(final int code) {
		// A linear search over 40 values. values() makes a new array on each call.
		for (HttpStatusCodes statusCode : values()) {
			if (statusCode._code == code) {
				return statusCode;
			}
		}

		return null;
	}
}
