/*
 * Wraps a string so equality ignores case, against another wrapper or a plain String, and hashes
 * the lowercased text so case-only differences hash alike.
 */
package com.lorvadex.utilities.data;

/**
 * Basic string structure that is case insensitive
 */
public class CaseInsensitiveString {
	
	// Fields
	private final String _sourceString;
	
	/**
	 * Initializes a new case insensitive string
	 * @param sourceString String to initialize with
	 */
	public CaseInsensitiveString(final String sourceString) {
		_sourceString = sourceString;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj != null) {
			// Identity is checked before the null test on the wrapped string, so a wrapper holding
			// null still equals itself.
			if(this == obj) { 
				result = true;
			}else if(_sourceString != null) {
				if(obj instanceof CaseInsensitiveString) {
					final CaseInsensitiveString other = (CaseInsensitiveString)obj;
					if(other._sourceString != null) {
						result = _sourceString.equalsIgnoreCase(other._sourceString);
					}
				} else if(obj instanceof String) {
					result = _sourceString.equalsIgnoreCase((String)obj);
				}
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// Lowercasing first gives "ABC" and "abc" the same hash, matching equalsIgnoreCase in
		// equals.
		return _sourceString == null ? "null".hashCode() : _sourceString.toLowerCase().hashCode();
	}
	
	@Override
	public String toString() {
		return _sourceString;
	}
}
