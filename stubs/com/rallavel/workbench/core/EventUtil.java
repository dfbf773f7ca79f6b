// Stand-in for the capture host's API, not the real host: helpers on events and decoded packets.
package com.rallavel.workbench.core;

import com.rallavel.workbench.capture.event.Event;
import com.rallavel.workbench.capture.event.IEvent;
import com.rallavel.workbench.capture.payload.Payload;
import com.rallavel.workbench.decoder.DecodedPacket;
import com.rallavel.workbench.decoder.DecoderException;

public class EventUtil {

	public static Payload payload(IEvent event) {
		return ((Event) event).payload();
	}

	public static String getOriginatorId(IEvent event) {
		return ((Event) event).originatorId();
	}

	public static void processDecoderException(DecodedPacket packet, DecoderException ex) {
		packet.setDecodeError(ex.getMessage());
	}
}
