// Stand-in for the capture host's API, not the real host: the event the host makes from one captured transaction.
package com.rallavel.workbench.capture.event;

import com.rallavel.workbench.capture.payload.Payload;
import com.rallavel.workbench.capture.type.EventType;

public class Event implements IEvent {

	private final EventType type;
	private final String originatorId;
	private final Payload payload;
	private final DecoratedMap data = new DecoratedMap();
	private int flags;

	public Event(EventType type, String originatorId, Payload payload) {
		this.type = type;
		this.originatorId = originatorId;
		this.payload = payload;
	}

	@Override
	public EventType type() {
		return type;
	}

	@Override
	public DecoratedMap data() {
		return data;
	}

	@Override
	public int flags() {
		return flags;
	}

	public void setFlagBits(int bits) {
		flags |= bits;
	}

	public String originatorId() {
		return originatorId;
	}

	public Payload payload() {
		return payload;
	}
}
