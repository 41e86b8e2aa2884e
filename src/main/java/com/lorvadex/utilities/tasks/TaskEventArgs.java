package com.lorvadex.utilities.tasks;

import java.util.UUID;

/**
 * <p>Base event class to package event arguments
 * for task status changes.</p>
 * 
 */
public class TaskEventArgs {
/*  ------------------------------------------------------------------------------------------------------------------------------------
    Members
*/
    /**
     * <p>The task uid</p>
     * 
     * @see         #getUid()
     * @see         #setUid(String)
     */
    protected String _taskUid;
/*  ------------------------------------------------------------------------------------------------------------------------------------
    Constructors
*/
    /**
     * Constructor.
     */
    public TaskEventArgs(){
        super();

        // Every event built without an explicit uid still carries a non-null, unique identifier.
        _taskUid = UUID.randomUUID().toString();
    }

    /**
     * Constructor.
     *
     * @param   taskUid     id of the task to which the event applies.
     */
    public TaskEventArgs(String taskUid){
        // No null check is made, so a null taskUid is stored and later returned by getUid().
        super();

        _taskUid = taskUid;
    }
/*  ------------------------------------------------------------------------------------------------------------------------------------
    Public methods
*/
    /**
     * <p>Gets the task id for the task this event applies to.</p>
     *
     * @return          The task uid.
     *
     * @see             #setUid(String)
     */
    public String getUid() {
        return _taskUid;
    }
    /**
     * <p>Sets the task id for the task this event applies to.</p>
     *
     * @param           uid         The task uid
     *
     * @see             #getUid()
     */
    public void setUid(String uid) {
        // Accepts null, and overwrites whatever the constructor assigned.
        _taskUid = uid;
    }
}
