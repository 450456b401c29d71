// Stand-in for the DCloud HTML5+ runtime: one process-wide app that only keeps event listeners.
package io.dcloud.feature.internal.sdk;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SDK {

	private static final HostApp CURRENT_APP = new HostApp();

	private SDK() {
	}

	public static IApp obtainCurrentApp() {
		return CURRENT_APP;
	}

	/**
	 * Hands args to every listener registered for eventType, in registration order. Used by
	 * io.dcloud.PandoraEntry. Returns true if any listener returned true.
	 */
	public static boolean dispatchSysEvent(SysEventType eventType, Object args) {
		return CURRENT_APP.dispatch(eventType, args);
	}

	private static final class HostApp implements IApp {

		private final Map<SysEventType, List<ISysEventListener>> mListeners =
				new EnumMap<SysEventType, List<ISysEventListener>>(SysEventType.class);

		@Override
		public synchronized void registerSysEventListener(ISysEventListener listener, SysEventType eventType) {
			if (listener == null || eventType == null) {
				return;
			}
			List<ISysEventListener> list = mListeners.get(eventType);
			if (list == null) {
				list = new ArrayList<ISysEventListener>();
				mListeners.put(eventType, list);
			}
			list.add(listener);
		}

		@Override
		public synchronized void unregisterSysEventListener(ISysEventListener listener, SysEventType eventType) {
			List<ISysEventListener> list = mListeners.get(eventType);
			if (list != null) {
				list.remove(listener);
			}
		}

		boolean dispatch(SysEventType eventType, Object args) {
			List<ISysEventListener> snapshot;
			synchronized (this) {
				List<ISysEventListener> list = mListeners.get(eventType);
				if (list == null) {
					return false;
				}
				// A copy, so a listener may register another one while being called.
				snapshot = new ArrayList<ISysEventListener>(list);
			}
			boolean handled = false;
			for (ISysEventListener listener : snapshot) {
				if (listener.onExecute(eventType, args)) {
					handled = true;
				}
			}
			return handled;
		}
	}
}
