// Stand-in for the capture host's API, not the real host: a grouper the host loads by class name.
package com.rallavel.workbench.group;

import com.rallavel.workbench.capture.event.IEvent;
import com.rallavel.workbench.capture.type.EventType;

import java.util.Map;

public interface IGrouper {

	boolean interestedIn(IEvent event);

	GroupEvent createNewGroup(IEvent event);

	EventType type();

	boolean belongs(GroupEvent group, IEvent event);

	GroupActionCode add(GroupEvent group, IEvent event);

	long maxTime();

	int maxCount();

	boolean autoComplete();

	void configure(GrouperContext context, Map<String, String> configuration);
}
