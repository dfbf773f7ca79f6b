/*
 * Decodes Object API packets at two layers. On the RAW layer it looks up the command from the
 * first byte and picks where the request ends and the response begins. For CTS commands and
 * READ_CMD_BUFF it also attaches fragment data so the defragmenter can pair them. On other layers
 * it decodes a FragmentAssembly only once that assembly is complete. A DecoderException goes to
 * EventUtil, and the partly decoded packet is still returned.
 */
package com.rallavel.mustang;

import com.rallavel.workbench.capture.event.IEvent;
import com.rallavel.workbench.capture.payload.IPayloadBytes;
import com.rallavel.workbench.capture.payload.Payload;
import com.rallavel.workbench.capture.payload.PayloadLayer;
import com.rallavel.workbench.core.EventUtil;
import com.rallavel.workbench.decoder.DecodedFrame;
import com.rallavel.workbench.decoder.DecodedPacket;
import com.rallavel.workbench.decoder.DecoderException;
import com.rallavel.workbench.decoder.IPacketDecoder;
import com.rallavel.workbench.fragment.FragmentAssembly;
import com.rallavel.workbench.fragment.FragmentData;
import com.rallavel.workbench.fragment.FragmentType;
import com.rallavel.workbench.object_api.ObjectApiDecoder;
import com.rallavel.workbench.object_api.ObjectApiFamily;
import com.rallavel.workbench.spec.SpecFrame;

import java.util.zip.CRC32;

public class MustangPacketDecoder implements IPacketDecoder {

	private final ObjectApiDecoder decoder = new ObjectApiDecoder(ObjectApiFamily.PRO2);

	@Override
	public DecodedPacket decode(IEvent event, Payload payload, PayloadLayer layer, int start, int end, boolean doMacDecryption, boolean doOtherDecryptions) {

		DecodedPacket decodedPacket = DecodedPacket.make(null, null, payload, start, end);
		decodedPacket.setCurrentLayer(layer);

		try {
			if (layer == PayloadLayer.RAW) { //handle as fragment packet
				boolean fragment = false;
				byte[] commandBytes = decodedPacket.currentLayerBytes();
				SpecFrame command = decoder.findCommand(commandBytes[0]);
				if (command == null) { //dump bytes rev
					// An unknown command is decoded as if all bytes were request.
					decode(decodedPacket, commandBytes.length);
				}
				else if (command.name().equalsIgnoreCase("READ_CMD_BUFF")) { //fragment
					fragment = true;
					// A request size of 0 decodes every byte as response.
					decode(decodedPacket, 0);
				}
				else if (command.output().length == 0) { //sync decode entire packet
					decode(decodedPacket, commandBytes.length);
				}
				else if (command.output()[0].name().equalsIgnoreCase("CTS")) { //fragment
					fragment = true;
					// Only the request is here; its response comes with a later READ_CMD_BUFF.
					decode(decodedPacket, commandBytes.length);
				}
				else { //decode request, then dump response bytes
					// One command byte is the request and the rest is response: for 10 bytes,
					// request covers 0 to 1 and response 1 to 10.
					decode(decodedPacket, 1);
				}
				if (fragment) {
					CRC32 keyCrc = new CRC32();
					String originatorId = EventUtil.getOriginatorId(event);
					if (originatorId != null) {
						// Events without an originator id all share one key.
						keyCrc.update(originatorId.getBytes());
					}					
					CRC32 uniqueCrc = new CRC32();
					uniqueCrc.update(commandBytes);
					// The key ties fragments from one originator together, and the unique value is
					// a CRC32 over all command bytes; both 32-bit CRCs are cast to int.
					FragmentData data = new FragmentData(FragmentType.OBJECT_API,  decodedPacket.currentLayer(), (int) keyCrc.getValue(), start, end, (int) uniqueCrc.getValue());
					decodedPacket.setFragmentData(data);
				}
			} 
			else {
				IPayloadBytes payloadBytes = payload.payloadBytes(layer);
				if (payloadBytes instanceof FragmentAssembly) { //use traffic from fragment
					if (((FragmentAssembly) payloadBytes).isComplete()) {
						// The size of this payload's RAW layer marks the split between request and
						// response; incomplete assemblies are left undecoded.
						int requestSize = payload.payloadBytes(PayloadLayer.RAW).size();
						decode(decodedPacket, requestSize);
					}
				}

			}
		}
		catch (DecoderException ex) {
			EventUtil.processDecoderException(decodedPacket, ex);
		}
		return decodedPacket;
	}

	//Decode a request/response payload
	private void decode(DecodedPacket decodedPacket, int requestSize) throws DecoderException {
		// With request size n and length L, bytes 0 to n decode as request when n is not 0, and n
		// to L as response when n is not L.
		byte[] bytes = decodedPacket.currentLayerBytes();
		if (requestSize != 0) { //decode request
			DecodedFrame decodedFrame = decoder.decodeRequest(bytes, 0, requestSize);
			addFrame(decodedPacket, decodedFrame);
		}
		if (requestSize != bytes.length) {
			DecodedFrame decodedFrame = decoder.decodeResponse(bytes, requestSize, bytes.length);
			addFrame(decodedPacket, decodedFrame);
		}
	}

	//add non-empty frames to the decoded payload
	private void addFrame(DecodedPacket decodedPacket, DecodedFrame decodedFrame) {
		int endOffset = decodedFrame.currentOffset();
		// A frame that consumed no bytes is dropped; the first kept frame gives the packet its
		// summary, and the offset moves to the frame's end.
		if (endOffset != decodedFrame.startOffset()) {
			if (decodedPacket.summary() == null) {
				decodedPacket.setSummary(decodedFrame.summary());
			}
			decodedPacket.addFrame(decodedFrame);
			decodedPacket.setOffset(endOffset);
		}
	}
}
