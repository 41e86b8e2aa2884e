package com.lorvadex.attendance.bus.models.downloads;

/**
 * Extension values include the leading dot, e.g. ".zip".
 */
public enum FileExtensions {

	// Json Format.
	Json(".json"),

	// Zipped file format.
	Zip(".zip");


	// ----- Private Data ----- //

	private String _value;


	// ----- Constructors / Initialization ----- //

	// The private File Extension constructor that sets the value specified.
	private FileExtensions(String value) {
		_value = value;
	}


	// ----- Public Methods ----- //

	// Returns the String value.
	public String getValue() {
		return _value;
	}
}
