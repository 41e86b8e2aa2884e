package com.lorvadex.attendance.bus.models.downloads;

import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

/**
 * Statuses can be parsed from their numeric value, enum name or description, all
 * case-insensitively.
 */
public enum DownloadStatuses {

	// ----- Public Values ----- //

	Unknown("Unknown", 0),
	Pending("Pending", 1),
	InProgress("In Progress", 2),
	Failed("Failed", 3),
	Deleted("Deleted", 4),
	Canceled("Canceled", 5),
	/**
	 * Completed uses 100 rather than the next integer, so numeric values are not contiguous.
	 */
	Completed("Completed", 100);


	// ---- Private Data ----- //

	private static CaseInsensitiveMap<DownloadStatuses> _valueMap = new CaseInsensitiveMap<>(3);

	private int _value;
	private String _description;


	// ----- Constructors / Initialization ----- //

	static {

		// Add the official text values that map directly back to the enum.
		for (DownloadStatuses downloadStatus : DownloadStatuses.values()) {
			// Numeric values are stored as their decimal text, e.g. Completed under "100", so the
			// int and String parsers share one map.
			_valueMap.put(String.valueOf(downloadStatus._value), downloadStatus);
			_valueMap.put(downloadStatus.name(), downloadStatus);
			_valueMap.put(downloadStatus.getDescription(), downloadStatus);
		}
	}

	// The private Download Status constructor that sets the value specified.
	private DownloadStatuses(String description, int value) {
		this._description = description;
		this._value = value;
	}


	// ----- Public Methods ----- //

	public String getDescription() {
		return this._description;
	}

	public int getValue() {
		return this._value;
	}

	// Converts an integer value to the corresponding DownloadStatus.
	public static DownloadStatuses parse(int downloadStatusAsInt) {
		return parseOrDefault(downloadStatusAsInt, null);
	}

	// Convert a String value to the corresponding DownloadStatus value.
	public static DownloadStatuses parse(String downloadStatusAsText) {
		return parseOrDefault(downloadStatusAsText, null);
	}

	// Converts an integer value to the corresponding DownloadStatus.
	public static DownloadStatuses parse(Integer downloadStatusAsInt) {
		return parseOrDefault(downloadStatusAsInt, null);
	}

	// Convert an integer value to the corresponding DownloadStatus, with a default if not found.
	public static DownloadStatuses parseOrDefault(int downloadStatusAsInt, DownloadStatuses defaultValue) {
		DownloadStatuses status = _valueMap.get(String.valueOf(downloadStatusAsInt));
		return (status == null ? defaultValue : status);
	}

	// Convert an integer value to the corresponding DownloadStatus, returning the default value if the input value is null.
	public static DownloadStatuses parseOrDefault(Integer downloadStatusAsInt, DownloadStatuses defaultValue) {
		// A null Integer returns the default without a lookup.
		return (downloadStatusAsInt == null ? defaultValue : parseOrDefault(downloadStatusAsInt.intValue(), defaultValue));
	}

	// Convert a String value to the corresponding DownloadStatus value, with a default if not found.
	public static DownloadStatuses parseOrDefault(String downloadStatusAsText, DownloadStatuses defaultValue) {
		// Unlike the other enums, text is not trimmed; String.valueOf turns null into "null",
		// which matches no key and returns the default.
		DownloadStatuses status = _valueMap.get(String.valueOf(downloadStatusAsText));
		return (status == null ? defaultValue : status);
	}
}
