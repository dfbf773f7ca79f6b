// Stand-in for the capture host's API, not the real host: what the host does with a group after a grouper's add.
package com.rallavel.workbench.group;

public enum GroupActionCode {
	COMPLETE_AND_REMOVE
}
