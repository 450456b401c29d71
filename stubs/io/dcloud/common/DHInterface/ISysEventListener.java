// Stand-in for the DCloud HTML5+ runtime: a listener for the host activity's system events.
package io.dcloud.common.DHInterface;

public interface ISysEventListener {

	enum SysEventType {
		onActivityResult,
		onKeyDown,
		onResume,
		onPause,
		onStop
	}

	/**
	 * For onActivityResult, args is Object[]{Integer requestCode, Integer resultCode, Intent data}.
	 * Returns true if the listener handled the event.
	 */
	boolean onExecute(SysEventType eventType, Object args);
}
