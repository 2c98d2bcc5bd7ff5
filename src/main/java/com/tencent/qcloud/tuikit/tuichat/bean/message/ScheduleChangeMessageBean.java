package com.tencent.qcloud.tuikit.tuichat.bean.message;

/**
 * A schedule the user takes part in changed: what changed (updateType; 5 its meeting rooms, by the
 * operator of operatorTenantId), the schedule's new title, and its type for the times.
 */
public class ScheduleChangeMessageBean extends ScheduleMessageBean {
    private int updateType;
    private int operatorTenantId;
    private String operatorTenantName;
    private String titleNew;
    private int type;

    public int getUpdateType() {
        return updateType;
    }

    public int getOperatorTenantId() {
        return operatorTenantId;
    }

    public String getOperatorTenantName() {
        return operatorTenantName;
    }

    public String getTitleNew() {
        return titleNew;
    }

    /** The calendar festival type of the schedule (ScheduleTimezoneUtil). */
    public int getType() {
        return type;
    }
}
