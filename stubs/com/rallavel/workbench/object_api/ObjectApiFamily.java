// Stand-in for the capture host's API, not the real host.
package com.rallavel.workbench.object_api;

public enum ObjectApiFamily {
	PRO2
}
