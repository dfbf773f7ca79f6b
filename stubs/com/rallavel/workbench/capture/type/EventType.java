// Stand-in for the capture host's API, not the real host.
package com.rallavel.workbench.capture.type;

public enum EventType {
	DEBUG_MUSTANG(DebugMessageType.MUSTANG),
	GROUP_MUSTANG(null);

	private final DebugMessageType debugMessageType;

	EventType(DebugMessageType debugMessageType) {
		this.debugMessageType = debugMessageType;
	}

	public boolean isDebugMessageType(DebugMessageType type) {
		return debugMessageType == type;
	}
}
