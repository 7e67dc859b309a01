/*
 * Stand-in for MobTech SMSSDK cn.smssdk.EventHandler: receives SMSSDK's answers, off the main
 * thread. Reads no setting.
 */
package cn.smssdk;

public abstract class EventHandler {

    /**
     * event: an SMSSDK.EVENT_* value; result: SMSSDK.RESULT_COMPLETE, with data as the event's
     * value, or SMSSDK.RESULT_ERROR, with data a Throwable saying why.
     */
    public abstract void afterEvent(int event, int result, Object data);
}
