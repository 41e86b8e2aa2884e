/*
 * Manages the event_members table through the content provider's EventMembers URI. It handles bulk
 * inserts, deletes by event, by university and for orphaned rows, lookups and saves. Routines that
 * add or remove rows in bulk then rebuild the table statistics through DatabaseRoutinesCommon. The
 * delete routines can also mark the related Completed RouteEventMembers download records as
 * Deleted, so that needsDailyDownload reports a fresh download is needed.
 */
package com.lorvadex.attendance.bus.databases.routines;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.content_providers.ApplicationContentProvider;
import com.lorvadex.attendance.bus.models.downloads.DownloadCategories;
import com.lorvadex.attendance.bus.models.downloads.DownloadStatuses;
import com.lorvadex.attendance.bus.models.entities.EntityTypes;
import com.lorvadex.attendance.bus.models.members.EventMember;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.builders.BooleanOperators;
import com.lorvadex.device.database.builders.ConditionalClauseBuilder;
import com.lorvadex.device.database.builders.ConditionalOperators;
import com.lorvadex.device.database.builders.JoinOperators;
import com.lorvadex.device.database.builders.QueryDataSourceBuilder;
import com.lorvadex.device.database.builders.SimpleSQLiteQueryBuilder;
import com.lorvadex.device.providers.ProviderWrapper;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.tasks.ICancellationToken;

import java.util.Iterator;

@SuppressWarnings({"WeakerAccess", "unused", "Duplicates"})
public final class EventMemberRoutines
{
	public static int bulkInsert(Iterator<EventMember> iterator, @Nullable ICancellationToken cancellationToken)
	{
		ProviderWrapper wrapper = new ProviderWrapper(App.getContext(),
													  ApplicationContentProvider.ContentUris.EventMembers.getContentUri());
		// The count comes from the provider wrapper. The statistics rebuild runs only if the
		// insert returns normally.
		int result = wrapper.bulkInsertFromIterator(iterator, cancellationToken);
		DatabaseRoutinesCommon.rebuildTableStatistics("event_members");
		return result;
	}

	// Deletes members whose event_id matches no route_events row, and returns the number removed.
	// The subquery left-joins each member to route_events on re.id = em.event_id and keeps only
	// the rows where re._id came back NULL, which are the members with no event.
	public static int clean(int daysToKeep)
	{
		QueryDataSourceBuilder routeEventsSubQuery = new QueryDataSourceBuilder("route_events", "re",
																				JoinOperators.LeftOuter);
		routeEventsSubQuery.getConditionalClauseBuilder()
						   .addConditionUsingLiteralValue("re.id", ConditionalOperators.Equal, "em.event_id");

		SimpleSQLiteQueryBuilder subQuery = new SimpleSQLiteQueryBuilder();
		subQuery.addDataSourceExpression("event_members", "em");
		subQuery.addDataSourceExpression(routeEventsSubQuery);
		subQuery.addSelectExpression("em._id");
		subQuery.getWhereClauseBuilder().addCondition("re._id", ConditionalOperators.IsNull);

		ConditionalClauseBuilder builder = new ConditionalClauseBuilder(BooleanOperators.And).addInConditionUsingLiteralExpression(
				"_id", subQuery.toString());
		return App.getContext()
				  .getContentResolver()
				  .delete(ApplicationContentProvider.ContentUris.EventMembers.getContentUri(), builder.toString(),
						  builder.getBindValuesAsArray());
	}

	public static int deleteForEvent(String eventId, boolean deleteDownload)
	{
		ContentResolver contentResolver = App.getContext().getContentResolver();
		String whereClause = "event_id = ?";
		String[] bindValues = new String[] {eventId};
		int rowsDeleted = contentResolver.delete(ApplicationContentProvider.ContentUris.EventMembers.getContentUri(),
												 whereClause, bindValues);
		DatabaseRoutinesCommon.rebuildTableStatistics("event_members");
		// Marking the event's Completed RouteEventMembers downloads as Deleted means
		// needsDailyDownload no longer finds a Completed row for the event, so the next check
		// reports that a download is needed.
		if (deleteDownload)
		{
			DownloadRoutines.markDeleted(DownloadCategories.RouteEventMembers, null, null, eventId,
										 EntityTypes.RouteEvent.name(), DownloadStatuses.Completed);
		}
		return rowsDeleted;
	}

	public static int deleteForUniversity(String universityNumber, boolean deleteDownloads)
	{
		ContentResolver contentResolver = App.getContext().getContentResolver();
		String whereClause = "effective_univnum = ?";
		String[] bindValues = new String[] {universityNumber};
		int rowsDeleted = contentResolver.delete(ApplicationContentProvider.ContentUris.EventMembers.getContentUri(),
												 whereClause, bindValues);
		DatabaseRoutinesCommon.rebuildTableStatistics("event_members");
		// Matches downloads only by university number and RouteEventMembers category, so Completed
		// downloads for every event of that university are marked Deleted.
		if (deleteDownloads)
		{
			DownloadRoutines.markDeleted(DownloadCategories.RouteEventMembers, null, universityNumber, null, null,
										 DownloadStatuses.Completed);
		}
		return rowsDeleted;
	}

	// The id is always filtered, and each blank optional filter is skipped. The returned cursor
	// covers all columns, is unsorted, and must be closed by the caller.
	public static CursorWrapper getEventMemberCursorById(@NonNull String id, @Nullable String memberType,
														 @Nullable String eventId, @Nullable String effectiveUnivnum)
	{
		ConditionalClauseBuilder builder = new ConditionalClauseBuilder(BooleanOperators.And);
		builder.addConditionUsingBindValue("id", ConditionalOperators.Equal, id);
		if (Strings.isNotNullOrWhitespace(memberType))
		{
			builder.addConditionUsingBindValue("member_type", ConditionalOperators.Equal, memberType);
		}
		if (Strings.isNotNullOrWhitespace(eventId))
		{
			builder.addConditionUsingBindValue("event_id", ConditionalOperators.Equal, eventId);
		}
		if (Strings.isNotNullOrWhitespace(effectiveUnivnum))
		{
			builder.addConditionUsingBindValue("effective_univnum", ConditionalOperators.Equal,
											   effectiveUnivnum);
		}
		Cursor cursor = App.getContext().getContentResolver().query(
				ApplicationContentProvider.ContentUris.EventMembers.getContentUri(), null,
				builder.toString(), builder.getBindValuesAsArray(),
				null);
		return CursorWrapper.toCursorWrapperViaCast(cursor);
	}

	// Checks by university, event id and the RouteEvent entity type, with no user filter, so a
	// Completed download by any user counts.
	public static boolean needsDailyDownload(String universityNumber, String routeEventId)
	{
		return DownloadRoutines.needsDailyDownload(DownloadCategories.RouteEventMembers, null, universityNumber,
												   routeEventId, EntityTypes.RouteEvent.name());
	}

	// A non-null _Id updates that row and returns its URI only if exactly one row changed, else
	// null. A null _Id inserts the member and returns the new row's URI.
	public static Uri save(EventMember eventMember)
	{
		if (eventMember._Id != null)
		{
			Uri uri = ApplicationContentProvider.ContentUris.EventMembers.getContentUri(eventMember._Id);
			return App.getContext()
					  .getContentResolver()
					  .update(uri, eventMember.toContentValues(), null, null) == 1 ? uri : null;
		}
		return App.getContext()
				  .getContentResolver()
				  .insert(ApplicationContentProvider.ContentUris.EventMembers.getContentUri(),
						  eventMember.toContentValues());
	}
}
