// Stand-in for the capture host's API, not the real host: where a packet's fragment lies, and the key that joins it with others.
package com.rallavel.workbench.fragment;

import com.rallavel.workbench.capture.payload.PayloadLayer;

public class FragmentData {

	private final FragmentType type;
	private final PayloadLayer layer;
	private final int key;
	private final int start;
	private final int end;

	//dedup, the host's de-duplication value, is not used by this stand-in
	public FragmentData(FragmentType type, PayloadLayer layer, int key, int start, int end, int dedup) {
		this.type = type;
		this.layer = layer;
		this.key = key;
		this.start = start;
		this.end = end;
	}

	public FragmentType type() {
		return type;
	}

	public PayloadLayer layer() {
		return layer;
	}

	public int key() {
		return key;
	}

	public int start() {
		return start;
	}

	public int end() {
		return end;
	}
}
