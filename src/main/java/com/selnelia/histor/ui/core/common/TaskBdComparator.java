/*
 * Orders task records so higher weight comes first; equal weights are then ordered by a time
 * field, with taskId as the last tie-breaker. compare delegates every case to one helper.
 */
package com.selnelia.histor.ui.core.common;

import com.selnelia.histor.bean.HSBdTaskInfo;

import java.util.Comparator;

public class TaskBdComparator implements Comparator<HSBdTaskInfo> {
    @Override
    public int compare(HSBdTaskInfo task1, HSBdTaskInfo task2) {
        return sortByTimeDown(task1, task2);
    }

    /**
     * 按照权重降序排列任务，权重相同时按时间和任务ID排序
     */
    private int sortByTimeDown(HSBdTaskInfo task1, HSBdTaskInfo task2) {
        // Only the sign of the difference is used: weights 3 and 1 give 2, so task1 returns -1 and
        // comes first.
        int weightSub = task1.getWeight() - task2.getWeight();
        if (weightSub == 0) {
            if (task1.getWeight() == 1) {//权重为1的任务按照修改时间降序排序，其余任务按照创建时间升序排序
                long mes = task1.getMtime() - task2.getMtime();
                if (mes == 0) {
                    // A tie on modify time puts the larger taskId first, in the same descending
                    // direction as the time.
                    long mes2 = task1.getTaskId() - task2.getTaskId();
                    if (mes2 == 0) {
                        return 0;
                    }

                    if (mes2 > 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
                if (mes > 0) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                long mes = task1.getCtime() - task2.getCtime();
                if (mes == 0) {
                    // In this branch both ctime and taskId ascend: ctime 50 against 80 gives mes
                    // -30, so task1 returns -1 and comes first.
                    long mes2 = task1.getTaskId() - task2.getTaskId();
                    if (mes2 == 0) {
                        return 0;
                    }

                    if (mes2 > 0) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
                if (mes > 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        } else {
            if (weightSub > 0) {
                return -1;
            }
            return 1;
        }
    }
}
