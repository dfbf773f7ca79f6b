// Stand-in for the capture host's API, not the real host: a captured or grouped event.
package com.rallavel.workbench.capture.event;

import com.rallavel.workbench.capture.type.EventType;

public interface IEvent {

	EventType type();

	DecoratedMap data();

	int flags();

	enum Flag {
		SEQUENCEERROR;

		public int bit() {
			return 1 << ordinal();
		}

		public boolean isSet(IEvent event) {
			return (event.flags() & bit()) != 0;
		}
	}
}
