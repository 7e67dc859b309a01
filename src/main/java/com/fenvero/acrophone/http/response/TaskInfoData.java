/*
 * Bean of the task detail reply: a String tag and one nested TaskDetail with the task's title,
 * step, remark, reply, status, time, receiver, attachment and sender. Both levels are plain
 * getters and setters, so a missing field is simply left null, or 0 for pstep.
 */
package com.fenvero.acrophone.http.response;

/**
 * Reply of getTaskInfoApp; tag "1" means success.
 */
public class TaskInfoData {
    /**
     * A String here, unlike the int tag of PStepResponse or QualityData, so success is tested with
     * "1".equals(tag) rather than a numeric compare.
     */
    private String tag;
    private TaskDetail data;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public TaskDetail getData() {
        return data;
    }

    public void setData(TaskDetail data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be created without an enclosing TaskInfoData.
     */
    public static class TaskDetail {
        private String title;
        /**
         * The only numeric field of the detail; it defaults to 0 when never set.
         */
        private int pstep;
        private String remark;
        private String reply;
        private String status;
        private String time;
        private String receiver;
        /**
         * One String as set; any splitting into several files is left to callers.
         */
        private String attachment;
        private String sender;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getPstep() {
            return pstep;
        }

        public void setPstep(int pstep) {
            this.pstep = pstep;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getReply() {
            return reply;
        }

        public void setReply(String reply) {
            this.reply = reply;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getReceiver() {
            return receiver;
        }

        public void setReceiver(String receiver) {
            this.receiver = receiver;
        }

        public String getAttachment() {
            return attachment;
        }

        public void setAttachment(String attachment) {
            this.attachment = attachment;
        }

        public String getSender() {
            return sender;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }
    }
}
