// Stand-in for the capture host's API, not the real host.
package com.rallavel.workbench.capture.payload;

public enum PayloadLayer {
	RAW, OBJECT_API
}
