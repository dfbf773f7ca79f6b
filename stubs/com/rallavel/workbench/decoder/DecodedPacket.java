// Stand-in for the capture host's API, not the real host: what a decoder made of one payload.
package com.rallavel.workbench.decoder;

import com.rallavel.workbench.capture.payload.IPayloadBytes;
import com.rallavel.workbench.capture.payload.Payload;
import com.rallavel.workbench.capture.payload.PayloadLayer;
import com.rallavel.workbench.fragment.FragmentData;

import java.util.ArrayList;
import java.util.List;

public class DecodedPacket {

	private final Payload payload;
	private final int start;
	private final int end;
	private PayloadLayer currentLayer;
	private FragmentData fragmentData;
	private String summary;
	private String decodeError;
	private final List<DecodedFrame> frames = new ArrayList<>();

	private DecodedPacket(Payload payload, int start, int end) {
		this.payload = payload;
		this.start = start;
		this.end = end;
	}

	//the first two are the host's own context, which this stand-in has none of
	public static DecodedPacket make(Object context, Object parent, Payload payload, int start, int end) {
		return new DecodedPacket(payload, start, end);
	}

	public void setCurrentLayer(PayloadLayer layer) {
		currentLayer = layer;
	}

	public PayloadLayer currentLayer() {
		return currentLayer;
	}

	public byte[] currentLayerBytes() {
		IPayloadBytes layerBytes = payload.payloadBytes(currentLayer);
		byte[] bytes = new byte[end - start];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = layerBytes.byteAt(start + i);
		}
		return bytes;
	}

	public void setFragmentData(FragmentData data) {
		fragmentData = data;
	}

	public FragmentData fragmentData() {
		return fragmentData;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String summary() {
		return summary;
	}

	public void setDecodeError(String error) {
		decodeError = error;
	}

	public String decodeError() {
		return decodeError;
	}

	public void addFrame(DecodedFrame frame) {
		frames.add(frame);
	}

	public List<DecodedFrame> frames() {
		return frames;
	}

	//the host tracks the decoded offset; this stand-in has no use for it
	public void setOffset(int offset) {
	}
}
