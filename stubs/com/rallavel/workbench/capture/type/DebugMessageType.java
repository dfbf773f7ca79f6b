// Stand-in for the capture host's API, not the real host.
package com.rallavel.workbench.capture.type;

public enum DebugMessageType {
	MUSTANG
}
