/*
 * Value holder for one activity-log entry: a process text, a date string and a numeric id, all set
 * by the constructor and reachable through getters and setters.
 */
package in.brisara.sbs;

public class ActivityLog {
    public String process;
    public String aDate;

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getaDate() {
        return aDate;
    }

    public void setaDate(String aDate) {
        this.aDate = aDate;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    /**
     * Unlike the other two fields this one is private, so it is read and written only through its
     * accessors.
     */
    private int activityId;

    public ActivityLog(String process, String aDate, int activityId) {
        this.process = process;
        this.aDate = aDate;
        this.activityId = activityId;
    }
}
