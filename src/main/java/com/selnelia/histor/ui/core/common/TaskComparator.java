/*
 * Orders transfer-list tasks so that the most recently finished come first. Internal tasks use
 * their task finish time, and the others use their finish time string parsed as a long.
 */
package com.selnelia.histor.ui.core.common;

import com.selnelia.histor.transferlist.HSTaskManageInfo;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferInfo;

import java.util.Comparator;

public class TaskComparator implements Comparator<HSTaskManageInfo> {
    @Override
    public int compare(HSTaskManageInfo task1,HSTaskManageInfo task2){

        return sortByTimeDown(task1,task2);
    }

    /**
     * 根据时间排序
     */
    private int sortByTimeDown(HSTaskManageInfo task1,HSTaskManageInfo task2){
        // A null finish time, a failed cast or an unparsable string all give 0, so such tasks sort
        // after every task with a positive finish time.
        long sortStandard1,sortStandard2;//根据此值排序。

        if (task1.isInternalTask()){
            try {
                HSInternalTaskInfo taskInfo1 = (HSInternalTaskInfo) task1.getTransferInfo();
                sortStandard1 = taskInfo1.getTaskFinishTime();
            } catch (Exception e) {
                e.toString();
                sortStandard1 = 0;
            }
        } else {
            try {
                HSTransferInfo transferInfo1 = (HSTransferInfo) task1.getTransferInfo();
                sortStandard1 = transferInfo1.getFinishTime()==null?0:Long.valueOf(transferInfo1.getFinishTime());
            }catch (Exception e){
                e.toString();
                sortStandard1 = 0;
            }
        }

        if (task2.isInternalTask()){
            try{
                HSInternalTaskInfo taskInfo2 = (HSInternalTaskInfo) task2.getTransferInfo();
                sortStandard2 = taskInfo2.getTaskFinishTime();
            }catch (Exception e){
                e.toString();
                sortStandard2 = 0;
            }
        } else {
            try {
                HSTransferInfo transferInfo2 = (HSTransferInfo) task2.getTransferInfo();
                sortStandard2 = transferInfo2.getFinishTime()==null?0:Long.valueOf(transferInfo2.getFinishTime());
            }catch (Exception e){
                e.toString();
                sortStandard2 = 0;
            }
        }

        // For finish times 200 and 100, num is 100 and -1 is returned, so task1 sorts first; equal
        // times return 0 and keep no set order.
        long num = sortStandard1 - sortStandard2;
        if (num==0){
            return 0;
        }else if (num>0){//降序排列
            return -1;
        }
        return 1;
    }

}
