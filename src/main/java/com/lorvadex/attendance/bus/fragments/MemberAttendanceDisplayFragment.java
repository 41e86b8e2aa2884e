/*
 * Shows one member's name, photo and attendance state, coloring the whole layout by that state or
 * by an attendance exception. Each setter stores its value and, when the views already exist,
 * updates them at once. onCreateView replays the stored values, so callers may set data before or
 * after the view is created. setAttendanceState reads the stored member, so a member should be set
 * before a non-null state is shown.
 */
package com.lorvadex.attendance.bus.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.media.MediaUtility;
import com.lorvadex.attendance.bus.models.attendance.AttendanceStates;
import com.lorvadex.attendance.bus.models.attendance.InOut;
import com.lorvadex.attendance.bus.models.members.EventMember;
import com.lorvadex.attendance.bus.models.members.UniversityMember;
import com.lorvadex.utilities.Booleans;

public class MemberAttendanceDisplayFragment
	extends
		Fragment
{
	public static final String TAG = "MemberAttendanceDisplayFragment";

	/**
	 * Stored exactly as given, possibly null; the placeholder photo shown in its place is never
	 * stored here.
	 */
	protected Drawable _memberPhoto;
	protected EventMember _eventMember;
	protected UniversityMember _member;
	protected AttendanceStates _attendanceState;
	
	protected TextView _attendanceExceptionTextView;
	protected TextView _attendanceStateTextView;
	protected TextView _memberNameTextView;
	protected ImageView _memberPhotoImageView;
	protected View _rootLayout;
	
	// *****
	// Factory Methods
	// *****
	public static MemberAttendanceDisplayFragment instantiate()
	{
		// Arguments stay empty; all data reaches the fragment through the setters.
		final Bundle bundle = new Bundle();
		final MemberAttendanceDisplayFragment memberAttendanceDisplayFragment = new MemberAttendanceDisplayFragment();
		
		memberAttendanceDisplayFragment.setArguments(bundle);
		
		return memberAttendanceDisplayFragment;
	}
	
	@Override
	@Nullable
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
	{
		_rootLayout = inflater.inflate(R.layout.fragment_member_attendance_display_overlay, container, false);
		_attendanceExceptionTextView = (TextView)_rootLayout.<View>findViewById(R.id.attendanceException);
		_attendanceStateTextView = (TextView)_rootLayout.<View>findViewById(R.id.attendanceState);
		_memberNameTextView = (TextView)_rootLayout.<View>findViewById(R.id.memberName);
		_memberPhotoImageView = (ImageView)_rootLayout.<View>findViewById(R.id.memberPhoto);
		
		setMember(_member);
		setEventMember(_eventMember);
		setMemberPhoto(_memberPhoto);
		// Replayed with a null inOut, so route and stop exceptions from an earlier call are not
		// shown again after the view is recreated; only suspension and the plain state colors
		// return.
		setAttendanceState(_attendanceState, null);
		
		return _rootLayout;
	}
	
	public AttendanceStates getAttendanceState()
	{
		return _attendanceState;
	}
	
	public EventMember getEventMember()
	{
		return _eventMember;
	}
	
	public UniversityMember getMember()
	{
		return _member;
	}
	
	public Drawable getMemberPhoto()
	{
		return _memberPhoto;
	}
	
	/**
	 * Chooses one display case in priority order: suspended member, then not in route, then
	 * invalid stop, then the state's own color. For example, state On with a member who is not
	 * suspended and inOut.InRoute false gives the invalid-route background and label, even if
	 * IsValidStop is also false.
	 */
	public void setAttendanceState(AttendanceStates attendanceState, InOut inOut)
	{
		_attendanceState = attendanceState;
		
		// Before onCreateView has run, the state is only stored.
		if(_attendanceStateTextView != null)
		{
			final String attendanceStateTitle = (_attendanceState == null ? "" : _attendanceState.getTitle());
			
			_attendanceStateTextView.setText(attendanceStateTitle);
			// Hidden first so that a label from a previous call disappears when no exception
			// applies now.
			_attendanceExceptionTextView.setVisibility(View.GONE);

			// A null state clears the title but leaves the background as it was.
			if(_attendanceState != null)
			{
				// Suspension is checked first and dereferences _member, so a non-null state needs
				// a member set; after it, a null inOut skips both the route and stop checks.
				if(Booleans.isTrue(_member.Suspended))
				{
					_rootLayout.setBackgroundResource(R.color.attendance_item_body_suspended);
					_attendanceExceptionTextView.setText(App.getResourceString(R.string.attendance_exception_suspended));
					_attendanceExceptionTextView.setTextColor(App.getResourceColor(R.color.attendance_item_body_suspended));
					_attendanceExceptionTextView.setVisibility(View.VISIBLE);
				}
				else if(inOut != null && Booleans.isFalse(inOut.InRoute))
				{
					_rootLayout.setBackgroundResource(R.color.attendance_item_body_invalid_route);
					_attendanceExceptionTextView.setText(App.getResourceString(R.string.attendance_exception_invalid_route));
					_attendanceExceptionTextView.setTextColor(App.getResourceColor(R.color.attendance_item_body_invalid_route));
					_attendanceExceptionTextView.setVisibility(View.VISIBLE);
				}
				else if(inOut != null && Booleans.isFalse(inOut.IsValidStop))
				{
					_rootLayout.setBackgroundResource(R.color.attendance_item_body_invalid_stop);
					_attendanceExceptionTextView.setText(App.getResourceString(R.string.attendance_exception_invalid_stop));
					_attendanceExceptionTextView.setTextColor(App.getResourceColor(R.color.attendance_item_body_invalid_stop));
					_attendanceExceptionTextView.setVisibility(View.VISIBLE);
				}
				else
				{
					// A state not listed in this switch keeps the current background.
					switch(_attendanceState)
					{
						case Absent:
							_rootLayout.setBackgroundResource(R.color.attendance_item_body_absent);
							break;
						
						case Off:
							_rootLayout.setBackgroundResource(R.color.attendance_item_body_off);
							break;
							
						case On:
							_rootLayout.setBackgroundResource(R.color.attendance_item_body_on);
							break;
					}
				}
			}
		}
	}
	
	public void setEventMember(EventMember eventMember)
	{
		// Only stored; no view in this fragment shows the event member.
		_eventMember = eventMember;
	}
	
	public void setMember(UniversityMember member)
	{
		_member = member;
		
		if(_memberNameTextView != null)
		{
			// A null member clears the displayed name.
			final String memberName = (member == null ? "" : member.getFullName());
			
			_memberNameTextView.setText(memberName);
		}
	}
	
	public void setMemberPhoto(Drawable memberPhoto)
	{
		_memberPhoto = memberPhoto;
		
		if(_memberPhotoImageView != null)
		{
			// The fallback image goes only to the image view; the field keeps null, so
			// getMemberPhoto still returns null.
			if(memberPhoto == null)
			{
				memberPhoto = MediaUtility.getMissingMemberPhoto();
			}
			
			_memberPhotoImageView.setImageDrawable(memberPhoto);
		}
	}
}
