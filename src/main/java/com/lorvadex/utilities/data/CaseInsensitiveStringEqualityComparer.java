package com.lorvadex.utilities.data;

/**
 * Compares strings ignoring case, without trimming either side.
 */
public class CaseInsensitiveStringEqualityComparer extends CustomStringEqualityComparer {

	public CaseInsensitiveStringEqualityComparer() {
		super(false, false, false);
	}
}
