/*
 * Groups MUSTANG debug events from one originator into Object API command groups. createNewGroup
 * starts a group for a known command, keeping the originator id bytes in byteArray1 and the
 * cleaned command name as summary. Commands whose first output is not CTS complete at once.
 * belongs then takes one later event from the same originator that carries a response, and add
 * completes and removes the group, so an open group ends with at most two events.
 */
package com.rallavel.mustang;

import com.rallavel.workbench.capture.event.DecoratedMap;
import com.rallavel.workbench.capture.event.IEvent;
import com.rallavel.workbench.capture.type.DebugMessageType;
import com.rallavel.workbench.capture.type.EventKey;
import com.rallavel.workbench.capture.type.EventType;
import com.rallavel.workbench.core.EventUtil;
import com.rallavel.workbench.group.GroupActionCode;
import com.rallavel.workbench.group.GroupEvent;
import com.rallavel.workbench.group.GrouperContext;
import com.rallavel.workbench.group.IGrouper;
import com.rallavel.workbench.object_api.ObjectApiDecoder;
import com.rallavel.workbench.object_api.ObjectApiFamily;
import com.rallavel.workbench.spec.SpecFrame;

import java.util.Map;

public class MustangGrouper implements IGrouper {
	
	private final ObjectApiDecoder decoder = new ObjectApiDecoder(ObjectApiFamily.PRO2);	

	@Override
	public boolean interestedIn(IEvent event) {
		return event.type().isDebugMessageType(DebugMessageType.MUSTANG);
	}

	@Override
	public GroupEvent createNewGroup(IEvent event) {

		String originatorId = EventUtil.getOriginatorId(event);
		if (originatorId == null) {
			return null;
		}

		//Object API check
		DecoratedMap data = event.data();
		// The command code comes from the CMD field of the request frame.
		int value = data.getInt(EventKey.FRAME_OBJECTAPI_REQUEST, "CMD");
		SpecFrame command = decoder.findCommand(value);

		if (command == null) {
			return null;
		}
		else if (command.output().length != 0 && command.output()[0].name().equalsIgnoreCase("CTS") && data.containsKey(EventKey.FRAME_OBJECTAPI_RESPONSE)) {
			return null;
		}

		//Standalone group
		GroupEvent groupEvent = new GroupEvent(event, type());
		// belongs rebuilds the string with the same default charset, so the ids compare equal.
		groupEvent.setByteArray1(originatorId.getBytes());
		groupEvent.setSummary(ObjectApiDecoder.cleanName(command.name()));
		if (command.output().length == 0 || !command.output()[0].name().equalsIgnoreCase("CTS")) {
			groupEvent.complete();
		}
		return groupEvent;
	}

	@Override
	public EventType type() {
		return EventType.GROUP_MUSTANG;
	}

	@Override
	public boolean belongs(GroupEvent group, IEvent event) {

		String originatorId = EventUtil.getOriginatorId(event);

		if (!new String(group.byteArray1()).equals(originatorId)) {
			return false;
		}

		if (!event.data().containsKey(EventKey.FRAME_OBJECTAPI_RESPONSE)) { //missing response
			// The flag stays set, so the check below rejects every later event for this group.
			group.setFlagBits(IEvent.Flag.SEQUENCEERROR.bit());
			return false;
		}
		// Only an open group without a sequence error accepts the event.
		if (!group.isComplete() && !IEvent.Flag.SEQUENCEERROR.isSet(group)) {
			return true;
		}

		return false;
	}

	@Override
	public GroupActionCode add(GroupEvent group, IEvent event) {
		group.add(event);
		return GroupActionCode.COMPLETE_AND_REMOVE;
	}

	@Override
	public long maxTime() {
		return 5000000L;
	}

	@Override
	public int maxCount() {
		// No cap on the event count; add ends each group after one added event anyway.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean autoComplete() {
		return false;
	}

	@Override
	public void configure(GrouperContext context, Map<String, String> configuration) {		
	}

}
