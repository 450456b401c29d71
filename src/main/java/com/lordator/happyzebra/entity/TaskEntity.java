/*
 * Response wrapping an array of Task records, each describing one task with score counts, file
 * paths, a step range and a target score.
 */
package com.lordator.happyzebra.entity;

public class TaskEntity extends BaseEntity {

    public Task[] data;

    /**
     * Task is a non-static inner class, so creating one with new requires an enclosing TaskEntity
     * instance.
     */
    public class Task {
        public String good;
        public String perfect;
        public String miss;

        public int handflag;// 手动/自动 打分判断
        public String score;

        public String xml_path;
        public String pdf_path;

        public String musicid;

        public String musicname;
        public String music_file_path;
        public String result_pic_path;
        public String sound_path;
        public String dateStr;
        public String dateline;
        public String section;
        /**
         * startStep, endStep, target_score, handflag, mode and beat are ints that stay 0 when
         * never assigned, while the String fields stay null.
         */
        public int startStep;
        public int endStep;
        public int target_score;

        public String id;
        // 任务类型
        public String flag;
        public int mode;

        public String classroom_code;

        public int beat;
    }


}
