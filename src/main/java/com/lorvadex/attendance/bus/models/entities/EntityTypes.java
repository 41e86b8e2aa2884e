package com.lorvadex.attendance.bus.models.entities;

import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

/**
 * Each type is looked up by its enum name or its description, case-insensitively; input is trimmed
 * first.
 */
public enum  EntityTypes {

	EventMember("Event Member"),
	MemberPhoto("Member MemberPhoto"),
	MemberToken("Member Token"),
	Route("Route"),
	RouteEvent("Route Event"),
	RouteStop("Route Stop"),
	RouteStopMember("Route Stop Member"),
	SystemUser("System User"),
	University("University"),
	UniversityMember("University Member");

	// ---- Private Data ----- //

	private static CaseInsensitiveMap<EntityTypes> _valueMap = new CaseInsensitiveMap<>(18);

	private final String _description;


	// ----- Constructors / Initialization ----- //

	static {

		// Add the official text values that map directly back to the enum.
		for (EntityTypes entityType : EntityTypes.values()) {
			// Both keys point to the same constant, so e.g. "Route Stop" and "RouteStop" parse to
			// RouteStop.
			_valueMap.put(entityType._description, entityType);
			_valueMap.put(entityType.name(), entityType);
		}
	}

	// The private Entity Types constructor that sets the value specified.
	private EntityTypes(String entityTypeDescription) {
		this._description = entityTypeDescription;
	}


	// ----- Public Methods ----- //

	// Returns the String description of this Entity Type.
	public String getDescription() {
		return this._description;
	}

	// Returns a boolean indicating if a proper Entity Type could be found for the text passed in.
	public static boolean isValid(String entityTypeAsText) {
		return (parse(entityTypeAsText) != null);
	}

	// Convert a String value to the corresponding Entity Type.
	public static EntityTypes parse(String entityTypeAsText) {
		return parseOrDefault(entityTypeAsText, null);
	}

	// Convert a String value to the corresponding Entity Type, with a default if not found.
	public static EntityTypes parseOrDefault(String entityTypeAsText, EntityTypes defaultValue) {
		// Null or unmatched text returns defaultValue.
		EntityTypes entityType = _valueMap.get(Strings.safeTrim(entityTypeAsText));
		return (entityType == null ? defaultValue : entityType);
	}

	// Returns the readable String version of this Entity Type.
	@Override
	public String toString() {
		return this._description;
	}
}
