// Stand-in for the capture host, not the real host: replays a capture file through one set of handlers.
package com.rallavel.workbench;

import com.rallavel.workbench.capture.event.Event;
import com.rallavel.workbench.capture.event.IEvent;
import com.rallavel.workbench.capture.payload.IPayloadBytes;
import com.rallavel.workbench.capture.payload.Payload;
import com.rallavel.workbench.capture.payload.PayloadLayer;
import com.rallavel.workbench.capture.type.EventKey;
import com.rallavel.workbench.capture.type.EventType;
import com.rallavel.workbench.core.EventUtil;
import com.rallavel.workbench.decoder.DecodedFrame;
import com.rallavel.workbench.decoder.DecodedPacket;
import com.rallavel.workbench.decoder.IPacketDecoder;
import com.rallavel.workbench.fragment.FragmentAssembly;
import com.rallavel.workbench.fragment.FragmentData;
import com.rallavel.workbench.fragment.IDefragmenter;
import com.rallavel.workbench.group.GroupActionCode;
import com.rallavel.workbench.group.GroupEvent;
import com.rallavel.workbench.group.GrouperContext;
import com.rallavel.workbench.group.IGrouper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CaptureReplay {

	private final IPacketDecoder decoder;
	private final IDefragmenter defragmenter;
	private final IGrouper grouper;
	private final List<IEvent> events = new ArrayList<>();
	private final Map<IEvent, DecodedPacket> packets = new HashMap<>();
	private final List<GroupEvent> groups = new ArrayList<>();
	private final List<GroupEvent> openGroups = new ArrayList<>();

	//creates the handlers by class name, as the host does with registered handlers
	public CaptureReplay(String decoderClass, String defragmenterClass, String grouperClass) throws ReflectiveOperationException {
		decoder = (IPacketDecoder) Class.forName(decoderClass).getDeclaredConstructor().newInstance();
		defragmenter = (IDefragmenter) Class.forName(defragmenterClass).getDeclaredConstructor().newInstance();
		grouper = (IGrouper) Class.forName(grouperClass).getDeclaredConstructor().newInstance();
		grouper.configure(new GrouperContext(), new HashMap<String, String>());
	}

	//one SPI transaction: the originator id, then the bytes in hex
	public void line(String line) {
		String[] words = line.trim().split("\\s+");
		byte[] bytes = new byte[words.length - 1];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(words[i + 1], 16);
		}
		add(words[0], bytes);
	}

	public void add(String originatorId, byte[] bytes) {
		Event event = new Event(EventType.DEBUG_MUSTANG, originatorId, new Payload(bytes));
		events.add(event);
		FragmentData fragment = decode(event, PayloadLayer.RAW, bytes.length).fragmentData();
		if (fragment != null && defragmenter.isRelevant(event, fragment)) {
			FragmentAssembly assembly = defragmenter.processFragment(event, fragment);
			if (assembly != null && assembly.isComplete()) { //the first event's RAW bytes are the request
				decode(assembly.firstEvent(), assembly.layer(), assembly.size());
			}
		}
		if (grouper.interestedIn(event)) {
			group(event);
		}
	}

	//the event's latest decode; its frames are stored in the event's data
	private DecodedPacket decode(IEvent event, PayloadLayer layer, int end) {
		DecodedPacket packet = decoder.decode(event, EventUtil.payload(event), layer, 0, end, false, false);
		for (DecodedFrame frame : packet.frames()) {
			event.data().put(frame.key(), frame.fields());
		}
		packets.put(event, packet);
		return packet;
	}

	private void group(IEvent event) {
		for (Iterator<GroupEvent> open = openGroups.iterator(); open.hasNext();) {
			GroupEvent group = open.next();
			if (grouper.belongs(group, event)) {
				if (grouper.add(group, event) == GroupActionCode.COMPLETE_AND_REMOVE) {
					group.complete();
					open.remove();
				}
				return;
			}
		}
		GroupEvent group = grouper.createNewGroup(event);
		if (group != null) {
			groups.add(group);
			if (!group.isComplete()) {
				openGroups.add(group);
			}
		}
	}

	public List<IEvent> events() {
		return events;
	}

	public DecodedPacket packet(IEvent event) {
		return packets.get(event);
	}

	public List<GroupEvent> groups() {
		return groups;
	}

	public void print() {
		for (int i = 0; i < events.size(); i++) {
			IEvent event = events.get(i);
			DecodedPacket packet = packets.get(event);
			System.out.println("#" + (i + 1) + " " + EventUtil.getOriginatorId(event) + " [" + raw(event) + "]"
					+ (packet.summary() == null ? "" : " " + packet.summary())
					+ (packet.decodeError() == null ? "" : " decode error: " + packet.decodeError()));
			for (Map.Entry<EventKey, Map<String, byte[]>> frame : event.data().entrySet()) {
				StringBuilder fields = new StringBuilder();
				for (Map.Entry<String, byte[]> field : frame.getValue().entrySet()) {
					fields.append(' ').append(field.getKey()).append('=');
					for (byte b : field.getValue()) {
						fields.append(String.format("%02X", b));
					}
				}
				System.out.println("    " + frame.getKey() + fields);
			}
		}
		for (GroupEvent group : groups) {
			StringBuilder numbers = new StringBuilder();
			for (IEvent event : group.events()) {
				numbers.append(" #").append(events.indexOf(event) + 1);
			}
			System.out.println("group " + group.summary() + ":" + numbers + (group.isComplete() ? " complete" : " open")
					+ (IEvent.Flag.SEQUENCEERROR.isSet(group) ? " SEQUENCEERROR" : ""));
		}
	}

	private static String raw(IEvent event) {
		IPayloadBytes bytes = EventUtil.payload(event).payloadBytes(PayloadLayer.RAW);
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < bytes.size(); i++) {
			hex.append(String.format(i == 0 ? "%02X" : " %02X", bytes.byteAt(i)));
		}
		return hex.toString();
	}

	//arguments: the capture file, then the decoder, defragmenter and grouper class names
	public static void main(String[] args) throws IOException, ReflectiveOperationException {
		CaptureReplay replay = new CaptureReplay(args[1], args[2], args[3]);
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			replay.line(line);
		}
		replay.print();
	}
}
