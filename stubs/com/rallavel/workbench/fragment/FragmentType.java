// Stand-in for the capture host's API, not the real host.
package com.rallavel.workbench.fragment;

public enum FragmentType {
	OBJECT_API
}
