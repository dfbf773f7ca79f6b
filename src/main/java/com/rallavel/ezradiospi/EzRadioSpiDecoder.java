/*
 * Decodes raw SPI transfers for the PRO2 object-API command set into request and response frames,
 * and tags transfers that may span two transactions with fragment data so a defragmenter can join
 * them. On the RAW layer the command in the first byte decides how the bytes are split between
 * request and response. On any other layer only a complete fragment assembly is decoded, with the
 * RAW payload's size marking where the request ends. The private decode helper does the split, and
 * addFrame appends each frame that consumed bytes and moves the packet offset forward.
 */
package com.rallavel.ezradiospi;

import com.rallavel.workbench.decoder.DecodedFrame;
import com.rallavel.workbench.decoder.DecodedPacket;
import com.rallavel.workbench.decoder.DecoderException;
import com.rallavel.workbench.decoder.IPacketDecoder;
import com.rallavel.workbench.object_api.ObjectApiDecoder;
import com.rallavel.workbench.object_api.ObjectApiFamily;
import com.rallavel.workbench.spec.SpecFrame;
import com.rallavel.workbench.core.EventUtil;
import com.rallavel.workbench.capture.event.IEvent;
import com.rallavel.workbench.fragment.FragmentAssembly;
import com.rallavel.workbench.fragment.FragmentData;
import com.rallavel.workbench.fragment.FragmentType;
import com.rallavel.workbench.capture.payload.IPayloadBytes;
import com.rallavel.workbench.capture.payload.Payload;
import com.rallavel.workbench.capture.payload.PayloadLayer;
import com.rallavel.workbench.core.IUserOption;

import java.util.List;
import java.util.zip.CRC32;

public class EzRadioSpiDecoder implements IPacketDecoder
	{
	private final ObjectApiDecoder decoder = new ObjectApiDecoder(ObjectApiFamily.PRO2);

	@Override
	public DecodedPacket decode(IEvent e, Payload payload, PayloadLayer layer, int startOffset, int endOffset, boolean doMacDecryption, boolean doOtherDecryptions)
		{
		DecodedPacket packet = DecodedPacket.make(null, null, payload, startOffset, endOffset);
		packet.setCurrentLayer(layer);
		
		try
			{
			if (layer == PayloadLayer.RAW)
				{
				boolean isFragment = false;
				byte[] bytes = packet.currentLayerBytes();
				// The first byte is looked up as the command, so the transfer must hold at least
				// one byte.
				SpecFrame request = decoder.findCommand(bytes[0]);
				if (request == null)
					// don't know what this is yet! just make a guess
					decode(packet, bytes.length);
				else if (request.name().equalsIgnoreCase("READ_CMD_BUFF"))
					{
					// the whole buffer is decoded as a response
					decode(packet, 0);
					// A READ_CMD_BUFF is tagged as a fragment so it can complete an earlier
					// command that was waiting for CTS.
					isFragment = true;
					}
				else if (request.output().length == 0)
					// no expected output
					decode(packet, bytes.length);
				else if (request.output()[0].name().equalsIgnoreCase("CTS"))
					{
					// this can become a fragment.
					decode(packet, bytes.length);
					isFragment = true;
					}
				else
					{
					// Outputs that do not start with CTS mean only the command byte is the
					// request; for a 5-byte transfer the request is byte 0 and the response is
					// bytes 1 to 4.
					decode(packet, 1);
					}

				if (isFragment)
					{
					// The key is a CRC32 of the originator id, so fragments from one originator
					// share a key; a null originator leaves the CRC untouched, giving all such
					// events the same key.
					CRC32 keyCRC = new CRC32();
					String originator = EventUtil.getOriginatorId(e);
					if (originator != null)
						keyCRC.update(originator.getBytes());

					// for De-dup calculate a CRC for the frame contents
					CRC32 dedupCRC = new CRC32();
					dedupCRC.update(bytes);

					// The int casts keep the low 32 bits of each CRC, whose long value lies in 0
					// to 2^32-1.
					FragmentData fragmentData = new FragmentData(FragmentType.OBJECT_API, packet.currentLayer(), (int)keyCRC.getValue(), startOffset, endOffset, (int)dedupCRC.getValue());
					packet.setFragmentData(fragmentData);
					}
				}
			else
				{
				IPayloadBytes payloadBytes = payload.payloadBytes(layer);
				// An incomplete assembly is left undecoded and the packet is returned without
				// frames.
				if (payloadBytes instanceof FragmentAssembly && ((FragmentAssembly)payloadBytes).isComplete())
					{
					// The RAW layer's size marks the end of the request inside the assembled
					// bytes; everything after it is decoded as the response.
					int requestLength = payload.payloadBytes(PayloadLayer.RAW).size();
					decode(packet, requestLength);
					}
				}
			}
		catch (DecoderException ex)
			{
			// The exception is recorded on the packet instead of being thrown, and any frames
			// already added stay on it.
			EventUtil.processDecoderException(packet, ex);
			}
		return packet;
		}

	/**
	 * With 4 bytes, requestLength 0 gives a response over bytes 0 to 3 only, 4 gives a request
	 * only, and 1 gives a request of byte 0 and a response of bytes 1 to 3.
	 */
	private void decode(DecodedPacket packet, int requestLength) throws DecoderException
		{
		byte[] bytes = packet.currentLayerBytes();
		if (requestLength != 0)
			{
			DecodedFrame requestFrame = decoder.decodeRequest(bytes, 0, requestLength);
			addFrame(packet, requestFrame);
			}
		if (requestLength != bytes.length)
			{
			DecodedFrame responseFrame = decoder.decodeResponse(bytes, requestLength, bytes.length);
			addFrame(packet, responseFrame);
			}
		}
	
	private void addFrame(DecodedPacket packet, DecodedFrame decodedFrame)
		{
		// After decoding, the frame's current offset is the end of the bytes it consumed.
		int endOffset = decodedFrame.currentOffset();
		// only add frames that consumed at least one byte
		if (endOffset != decodedFrame.startOffset())
			{
			// The first frame that consumed bytes supplies the packet summary, and later frames do
			// not overwrite it.
			if (packet.summary() == null)
				packet.setSummary(decodedFrame.summary());
			packet.addFrame(decodedFrame);
			packet.setOffset(endOffset);
			}
		}

	@Override
	public List<IUserOption> liveCaptureOptions()
		{
		return null;
		}

	@Override
	public void postDecodingEventProcess(IEvent e, boolean isRedecode)
		{
		}
	}
