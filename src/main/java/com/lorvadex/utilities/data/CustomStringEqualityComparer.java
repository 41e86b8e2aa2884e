package com.lorvadex.utilities.data;

import com.lorvadex.utilities.Strings;

/**
 * Represents a set of methods for comparing strings with additional options such as case sensitivity.
 */
public class CustomStringEqualityComparer implements IEqualityComparer<String>{

	// Fields
	protected boolean _caseSensitive;
	protected boolean _trimValue1BeforeCompare;
	protected boolean _trimValue2BeforeCompare;
	
	/**
	 * Gets a value indicating whether string comparisons are case sensitive.
	 * @return {@link Boolean} value indicating whether string comparisons are case sensitive.
	 */
	public boolean getCaseSensitive() { return _caseSensitive; }
	/**
	 * Gets a value indicating whether string comparisons made by this comparer will trim the first operand's (value1) whitespace before comparison.
	 * @return {@link Boolean} value indicating whether string comparisons made by this comparer will trim the first operand's (value1) whitespace before comparison.
	 */
	public boolean getTrimValue1BeforeCompare() { return _trimValue1BeforeCompare; }
	/**
	 * Gets a value indicating whether string comparisons made by this comparer will trim the second operand's (value2) whitespace before comparison.
	 * @return {@link Boolean} value indicating whether string comparisons made by this comparer will trim the second operand's (value2) whitespace before comparison.
	 */
	public boolean getTrimValue2BeforeCompare() { return _trimValue2BeforeCompare; }
	
	/**
	 * Initializes a new {@link CustomStringEqualityComparer} class.
	 */
	public CustomStringEqualityComparer() {
		
	}
	
	/**
	 * Initializes a new {@link CustomStringEqualityComparer} class.
	 * @param isCaseSensitive {@link Boolean} value indicating whether string comparisons are case sensitive.
	 * @param trimValue1BeforeCompare {@link Boolean} value indicating whether string comparisons made by this comparer will trim the first operand's (value1) whitespace before comparison.
	 * @param trimValue2BeforeCompare {@link Boolean} value indicating whether string comparisons made by this comparer will trim the second operand's (value2) whitespace before comparison.
	 */
	public CustomStringEqualityComparer(final boolean isCaseSensitive, final boolean trimValue1BeforeCompare, final boolean trimValue2BeforeCompare){
		_caseSensitive = isCaseSensitive;
		_trimValue1BeforeCompare = trimValue1BeforeCompare;
		_trimValue2BeforeCompare = trimValue2BeforeCompare;
	}

	/**
	 * Determines whether the specified objects are equal.
	 */
	@Override
	public boolean equals(String value1, String value2) {
		if(value1 != null && value2 != null) {
			// Trimming is applied per side only, so with only value1 trimming, " a" matches "a"
			// but "a" does not match " a".
			if(_trimValue1BeforeCompare){
				value1 = Strings.trim(value1);
			}
			if(_trimValue2BeforeCompare){
				value2 = Strings.trim(value2);
			}
			// Case sensitivity is read at call time, so changing it with the setter affects later
			// comparisons made by the same instance.
			return _caseSensitive ? value1.equals(value2) : value1.equalsIgnoreCase(value2);
		}
		return false;
	}

	/**
	 * Sets a value indicating whether string comparisons are case sensitive.
	 * @param isCaseSensitive {@link Boolean} value indicating whether string comparisons should be case sensitive.
	 */
	public void setCaseSensitive(final boolean isCaseSensitive) {
		_caseSensitive = isCaseSensitive;
	}
	/**
	 * Sets a value indicating whether string comparisons made by this comparer will trim the first operand's (value1) whitespace before comparison.
	 * @param trimValue1BeforeCompare {@link Boolean} value indicating whether string comparisons made by this comparer will trim the first operand's (value1) whitespace before comparison.
	 */
	public void setTrimValue1BeforeCompare(final boolean trimValue1BeforeCompare) {
		_trimValue1BeforeCompare = trimValue1BeforeCompare;
	}
	/**
	 * Sets a value indicating whether string comparisons made by this comparer will trim the second operand's (value2) whitespace before comparison.
	 * @param trimValue2BeforeCompare {@link Boolean} value indicating whether string comparisons made by this comparer will trim the second operand's (value2) whitespace before comparison.
	 */
	public void setTrimValue2BeforeCompare(final boolean trimValue2BeforeCompare) {
		_trimValue2BeforeCompare = trimValue2BeforeCompare;
	}
}
