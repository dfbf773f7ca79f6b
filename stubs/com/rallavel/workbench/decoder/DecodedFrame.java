// Stand-in for the capture host's API, not the real host: one decoded frame, its named fields stored under its EventKey.
package com.rallavel.workbench.decoder;

import com.rallavel.workbench.capture.type.EventKey;

import java.util.LinkedHashMap;
import java.util.Map;

public class DecodedFrame {

	private final EventKey key;
	private final String summary;
	private final int startOffset;
	private int currentOffset;
	private final Map<String, byte[]> fields = new LinkedHashMap<>();

	public DecodedFrame(EventKey key, String summary, int startOffset) {
		this.key = key;
		this.summary = summary;
		this.startOffset = startOffset;
		this.currentOffset = startOffset;
	}

	//a field consumes its bytes, so the frame's offset moves past them
	public void addField(String name, byte[] bytes) {
		fields.put(name, bytes);
		currentOffset += bytes.length;
	}

	public EventKey key() {
		return key;
	}

	public String summary() {
		return summary;
	}

	public int startOffset() {
		return startOffset;
	}

	public int currentOffset() {
		return currentOffset;
	}

	public Map<String, byte[]> fields() {
		return fields;
	}
}
