/*
 * Groups MUSTANG debug events per originator. A CTS command that has no response yet opens a
 * group, and the next event from the same originator completes and closes it if that event carries
 * a response. Other known commands get a group that is already complete when created. The
 * originator id, stored as bytes, is the key that belongs compares against.
 */
package com.rallavel.ezradiospi;

import com.rallavel.workbench.group.GrouperContext;
import com.rallavel.workbench.group.IGrouper;
import com.rallavel.workbench.object_api.ObjectApiDecoder;
import com.rallavel.workbench.object_api.ObjectApiFamily;
import com.rallavel.workbench.spec.SpecFrame;
import com.rallavel.workbench.capture.event.DecoratedMap;
import com.rallavel.workbench.core.EventUtil;
import com.rallavel.workbench.capture.event.IEvent;
import com.rallavel.workbench.group.GroupActionCode;
import com.rallavel.workbench.group.GroupEvent;
import com.rallavel.workbench.capture.type.EventKey;
import com.rallavel.workbench.capture.type.DebugMessageType;
import com.rallavel.workbench.capture.type.EventType;

import java.util.Map;

/**
 * A grouper that pairs EZRadio SPI commands with their responses.
 */
public class EzRadioSpiGrouper implements IGrouper
	{
	private final ObjectApiDecoder decoder = new ObjectApiDecoder(ObjectApiFamily.PRO2);

	public EzRadioSpiGrouper()
		{
		}

	@Override
	public boolean interestedIn(IEvent e)
		{
		// Only MUSTANG debug events are considered for grouping.
		return e.type().isDebugMessageType(DebugMessageType.MUSTANG);
		}

	@Override
	public GroupEvent createNewGroup(IEvent e)
		{
		String originator = EventUtil.getOriginatorId(e);
		if (originator == null)
			return null; // can't group when no originator is available

		DecoratedMap attrs = e.data();
		// The command comes from the "CMD" attribute of the decoded request.
		int cmd = attrs.getInt(EventKey.FRAME_OBJECTAPI_REQUEST, "CMD");
		SpecFrame request = decoder.findCommand(cmd);
		if (request == null)
			return null;

		if (request.output().length != 0 && 
			request.output()[0].name().equalsIgnoreCase("CTS") &&
			attrs.containsKey(EventKey.FRAME_OBJECTAPI_RESPONSE))
			{
			// a CTS command does not require a wrapper; it can just be the final response
			return null;
			}

		GroupEvent ge = new GroupEvent(e, type());
		// The originator is stored with the platform default charset, and belongs decodes it the
		// same way before comparing.
		ge.setByteArray1(originator.getBytes());
		ge.setSummary(ObjectApiDecoder.cleanName(request.name()));

		// A group marked complete here is refused by belongs, so it never takes a further event.
		if (request.output().length == 0 || !request.output()[0].name().equalsIgnoreCase("CTS"))
			ge.complete();
		return ge;
		}
	
	
	@Override
	public EventType type()
		{
		return EventType.GROUP_MUSTANG;
		}

	@Override
	public boolean belongs(GroupEvent groupEvent, IEvent e)
		{
		String originator = EventUtil.getOriginatorId(e);

		// A null originator never equals the stored key, so such events never join a group.
		String groupKey = new String(groupEvent.byteArray1());
		if (!groupKey.equals(originator))
			return false;

		// we get another frame but we didn't get a response.  This is sequence error!
		if (!e.data().containsKey(EventKey.FRAME_OBJECTAPI_RESPONSE))
			{
			// A following event from the same originator without a response flags the group and is
			// not added; after that, the group accepts nothing further.
			groupEvent.setFlagBits(IEvent.Flag.SEQUENCEERROR.bit());
			return false;
			}
		
		if (groupEvent.isComplete() || IEvent.Flag.SEQUENCEERROR.isSet(groupEvent))
			return false;
		
		return true;
		}

	@Override
	public GroupActionCode add(GroupEvent group, IEvent e)
		{
		group.add(e);
		// One response completes the group, and it is then removed.
		return GroupActionCode.COMPLETE_AND_REMOVE;
		}

	@Override
	public long maxTime()
		{
		return 5_000_000;
		}

	@Override
	public int maxCount()
		{
		// There is no limit on the number of events in a group.
		return Integer.MAX_VALUE;
		}

	@Override
	public boolean autoComplete()
		{
		return false;
		}

	@Override
	public void configure(GrouperContext context, Map<String, String> prefsMap)
		{
		}
	}
