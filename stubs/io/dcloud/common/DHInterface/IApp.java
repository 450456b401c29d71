// Stand-in for the DCloud HTML5+ runtime: the running web app, reduced to event-listener registration.
package io.dcloud.common.DHInterface;

public interface IApp {

	void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType eventType);

	void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType eventType);
}
