package com.lorvadex.utilities;

/**
 * Utility class. Contains commonly used methods for element and data processing classes.
 */
public final class Classes 
{
	/**
	 * Returns the name of the parent package of the specified class.
	 * @param clazz Class to get the parent package name.
	 * @return The string value of the name of the parent package of the specified class; empty string if
	 * 		   class has no parent package.  
	 */
	public static String getParentPackageName(Class<?> clazz) {
		
		String result = "";
		// The second-to-last dot segment is taken, so "a.b.C" gives "b"; a class with no package
		// gives "".
		String[] parts = clazz.getName().split("\\.");
		if (parts.length > 1) {
			result = parts[parts.length - 2];
		}
		
		return result;
	}
}
