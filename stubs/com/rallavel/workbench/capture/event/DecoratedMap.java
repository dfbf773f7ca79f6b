// Stand-in for the capture host's API, not the real host: per EventKey, the named fields of the decoded frame stored there.
package com.rallavel.workbench.capture.event;

import com.rallavel.workbench.capture.type.EventKey;

import java.util.EnumMap;
import java.util.Map;

public class DecoratedMap extends EnumMap<EventKey, Map<String, byte[]>> {

	public DecoratedMap() {
		super(EventKey.class);
	}

	//the field's bytes as a big-endian int, -1 when the key or field is absent
	public int getInt(EventKey key, String field) {
		Map<String, byte[]> fields = get(key);
		byte[] bytes = fields == null ? null : fields.get(field);
		if (bytes == null) {
			return -1;
		}
		int value = 0;
		for (byte b : bytes) {
			value = (value << 8) | (b & 0xFF);
		}
		return value;
	}
}
