// Stand-in for the cn.smssdk SDK: receives the results of SMSSDK requests, off the main thread.
package cn.smssdk;

public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
