// Stand-in for the capture host's API, not the real host: an event's bytes, per layer.
package com.rallavel.workbench.capture.payload;

import java.util.EnumMap;
import java.util.Map;

public class Payload {

	private final Map<PayloadLayer, IPayloadBytes> layers = new EnumMap<>(PayloadLayer.class);

	public Payload(final byte[] raw) {
		setLayer(PayloadLayer.RAW, new IPayloadBytes() {
			@Override
			public byte byteAt(int index) {
				return raw[index];
			}

			@Override
			public int size() {
				return raw.length;
			}
		});
	}

	public IPayloadBytes payloadBytes(PayloadLayer layer) {
		return layers.get(layer);
	}

	public void setLayer(PayloadLayer layer, IPayloadBytes bytes) {
		layers.put(layer, bytes);
	}
}
