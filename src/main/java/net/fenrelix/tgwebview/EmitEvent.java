package net.fenrelix.tgwebview;

/**
 * 网页 app/emit 发出的事件，经 EventBus 转发
 */
public class EmitEvent {
    public String eventName;
    public String param;
}
