package com.lorvadex.attendance.bus.models.downloads;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

/**
 * Each category is looked up by either its enum name or its localized description,
 * case-insensitively.
 */
public enum DownloadCategories {

	// ----- Public Values ----- //

	AllData(R.string.download_description_application_data),	// All application data.
	InOut(R.string.download_description_attendance_data),	// Attendance In/Out data.
	MemberTokens(R.string.download_description_member_tokens),	// All Member Tokens.
	MemberPhoto(R.string.download_description_photo),	// A single photo.
	MemberPhotos(R.string.download_description_photos),	// Multiple photos.
	RouteEventData(R.string.download_description_route_data),	// Route data.
	RouteEventMember(R.string.download_description_route_member),	// A single route member.
	RouteEventMembers(R.string.download_description_route_members),	// Route members.
	RouteEvents(R.string.download_description_routes),	// Routes.
	RouteStops(R.string.download_description_route_stops),	// Route Stops.
	RouteStopMembers(R.string.download_description_route_stop_members),	// Route Stop Members.
	UniversityData(R.string.download_description_organization_data),	// All Organization data.
	UniversityMember(R.string.download_description_organization_member),	// A single Organization Member.
	UniversityMembers(R.string.download_description_organization_members),	// All Organization Member data.
	Universities(R.string.download_description_organizations);	// All Organizations.


	// ---- Private Data ----- //

	private static CaseInsensitiveMap<DownloadCategories> _valueMap = new CaseInsensitiveMap<>();

	private final String _description;


	// ----- Constructors / Initialization ----- //

	static {

		// Add the official text values that map directly back to the enum.
		for (DownloadCategories downloadCategory : DownloadCategories.values()) {
			// Descriptions come from app resources, so matching on them depends on the current
			// locale at class load.
			_valueMap.put(downloadCategory._description, downloadCategory);
			_valueMap.put(downloadCategory.name(), downloadCategory);
		}
	}

	// The private Download Category constructor that sets the value specified.
	private DownloadCategories(int downloadCategoryDescriptionId) {
		// Resolved once when the enum class loads; App must be able to supply resources by then,
		// and later locale changes are not reflected.
		this._description = App.getResourceString(downloadCategoryDescriptionId);
	}


	// ----- Public Methods ----- //

	// Returns the String description of this Download Category.
	public String getDescription() {
		return this._description;
	}

	// Returns a boolean indicating if a proper DownloadCategory could be found for the text passed in.
	public static boolean isValid(String downloadCategoryAsText) {
		return (parse(downloadCategoryAsText) != null);
	}

	// Convert a String value to the corresponding DownLoadCategory value.
	public static DownloadCategories parse(String downloadCategoryAsText) {
		return parseOrDefault(downloadCategoryAsText, null);
	}

	// Convert a String value to the corresponding DownloadCategory value, with a default if not found.
	public static DownloadCategories parseOrDefault(String downloadCategoryAsText, DownloadCategories defaultValue) {
		// Input is trimmed before lookup, so surrounding whitespace is ignored.
		DownloadCategories category = _valueMap.get(Strings.safeTrim(downloadCategoryAsText));
		return (category == null ? defaultValue : category);
	}

	// Returns the readable String version of this Download Category.
	@Override
	public String toString() {
		return this._description;
	}
}
