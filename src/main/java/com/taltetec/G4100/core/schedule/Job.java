/*
 * Job records a scheduled entry with a calendar group, label, value fields, timing longs and a
 * priority, and orders itself for sorting. compareTo orders by group through compareWith, then
 * puts priority 0 after any nonzero priority in the same group.
 */
package com.taltetec.G4100.core.schedule;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;

public class Job implements Comparable {
    public CalendarDate group;
    public String label;
    public LongValue first;
    public LongValue second;
    public DecimalValue kind;
    public DecimalValue parent;
    public long startTime, endTime, lastTime, duration;
    public int priority;

    public Job(int priority, CalendarDate group, String label, DecimalValue kind,
        LongValue first) {
        this.priority = priority;
        this.group = group;
        this.label = label;
        this.kind = kind;
        this.first = first;
    }

    @Override
    public int compareTo(Object other) {
        // Any non-Job argument compares as -1, so this job sorts before it. Two nonzero priorities
        // compare equal whatever their values.
        if (other instanceof Job) {
            int res = group.compareWith(((Job)other).group);
            if (res != 0) {
                return res;
            }
            // within the same group, jobs with priority 0 go last
            if (priority == 0 && ((Job)other).priority != 0) {
                return 1;
            }
            if (priority != 0 && ((Job)other).priority == 0) {
                return -1;
            }
            return 0;
        }
        return -1;
    }
}
