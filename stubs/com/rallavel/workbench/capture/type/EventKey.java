// Stand-in for the capture host's API, not the real host.
package com.rallavel.workbench.capture.type;

public enum EventKey {
	FRAME_OBJECTAPI_REQUEST, FRAME_OBJECTAPI_RESPONSE
}
