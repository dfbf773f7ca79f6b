// Stand-in for the capture host's API, not the real host: an event that holds the events of one group, its first one included.
package com.rallavel.workbench.group;

import com.rallavel.workbench.capture.event.Event;
import com.rallavel.workbench.capture.event.IEvent;
import com.rallavel.workbench.capture.type.EventType;

import java.util.ArrayList;
import java.util.List;

public class GroupEvent extends Event {

	private final List<IEvent> events = new ArrayList<>();
	private byte[] byteArray1;
	private String summary;
	private boolean complete;

	public GroupEvent(IEvent first, EventType type) {
		super(type, null, null);
		events.add(first);
	}

	public void add(IEvent event) {
		events.add(event);
	}

	public List<IEvent> events() {
		return events;
	}

	public void setByteArray1(byte[] bytes) {
		byteArray1 = bytes;
	}

	public byte[] byteArray1() {
		return byteArray1;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String summary() {
		return summary;
	}

	public void complete() {
		complete = true;
	}

	public boolean isComplete() {
		return complete;
	}
}
