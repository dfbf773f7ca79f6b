// Stand-in for the capture host's API, not the real host: a decoder the host loads by class name.
package com.rallavel.workbench.decoder;

import com.rallavel.workbench.capture.event.IEvent;
import com.rallavel.workbench.capture.payload.Payload;
import com.rallavel.workbench.capture.payload.PayloadLayer;
import com.rallavel.workbench.core.IUserOption;

import java.util.Collections;
import java.util.List;

public interface IPacketDecoder {

	DecodedPacket decode(IEvent event, Payload payload, PayloadLayer layer, int start, int end, boolean doMacDecryption, boolean doOtherDecryptions);

	default List<IUserOption> liveCaptureOptions() {
		return Collections.emptyList();
	}

	default void postDecodingEventProcess(IEvent event, boolean isRedecode) {
	}
}
