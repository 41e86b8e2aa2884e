/*
 * Intent that asks the task service to cancel a task, carrying the cancel action and the task id
 * as a "task_id" string extra. Constructors set only the action, copy another intent and replace
 * its action, or target TaskService explicitly. The Parcelable creator rebuilds instances through
 * the protected parcel constructor, which reads the fields back into this Intent.
 */
package com.lorvadex.device.intents;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.device.services.TaskService;

@SuppressWarnings("unused")
public class CancelTaskIntent extends Intent implements Parcelable
{
    // Creators
    public static final Creator<CancelTaskIntent> CREATOR = new Creator<CancelTaskIntent>() {
        @Override
        public CancelTaskIntent createFromParcel(Parcel in) {
            return new CancelTaskIntent(in);
        }

        @Override
        public CancelTaskIntent[] newArray(int size) {
            return new CancelTaskIntent[size];
        }
    };


    // Public Constructors
    public CancelTaskIntent() { super("com.lorvadex.device.services.task_service.actions.CANCEL_TASK"); }
    public CancelTaskIntent(String taskId)
    {
        // construct an intent to cancel a task
        this();
        setTaskId(taskId);
    }
    public CancelTaskIntent(Intent o)
    {
        // Copying keeps the source intent's extras and component.
        super(o);
        // The copied action is replaced, so the copy carries the cancel action whatever the source
        // had.
        setAction("com.lorvadex.device.services.task_service.actions.CANCEL_TASK");
    }
    public CancelTaskIntent(Context packageContext, String taskId)
    {
        // This explicit-component constructor sets no action, so the action is set on the next
        // line.
        super(packageContext, TaskService.class);
        setAction("com.lorvadex.device.services.task_service.actions.CANCEL_TASK");
        setTaskId(taskId);
    }


    // Protected Constructors
    protected CancelTaskIntent(Parcel parcel)
    {
        // read the fields from the parcel
        readFromParcel(parcel);
    }


    // Public Methods
    @Override
    public int describeContents() { return 0; }

    /**
     * Intent's own serialization is enough, because the task id travels inside the extras bundle.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) { super.writeToParcel(out, flags); }


    // Public Properties
    public String getTaskId() { return getStringExtra("task_id"); }
    /**
     * Returns the intent from putExtra, so calls can be chained.
     */
    public Intent setTaskId(String taskId)
    {
        // set the task id to cancel
        return putExtra("task_id", taskId);
    }
}
