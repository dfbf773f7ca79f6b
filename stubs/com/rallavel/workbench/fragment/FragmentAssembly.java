// Stand-in for the capture host's API, not the real host: the fragments of several events joined in order.
package com.rallavel.workbench.fragment;

import com.rallavel.workbench.capture.event.IEvent;
import com.rallavel.workbench.capture.payload.IPayloadBytes;
import com.rallavel.workbench.capture.payload.PayloadLayer;
import com.rallavel.workbench.core.EventUtil;

import java.util.Arrays;

public class FragmentAssembly implements IPayloadBytes {

	private final PayloadLayer layer;
	private IEvent firstEvent;
	private byte[] bytes = new byte[0];
	private boolean complete;

	public FragmentAssembly(PayloadLayer layer) {
		this.layer = layer;
	}

	public void addEvent(IEvent event, FragmentData data) {
		if (firstEvent == null) {
			firstEvent = event;
		}
		IPayloadBytes fragment = EventUtil.payload(event).payloadBytes(data.layer());
		int size = bytes.length;
		bytes = Arrays.copyOf(bytes, size + data.end() - data.start());
		for (int i = data.start(); i < data.end(); i++) {
			bytes[size++] = fragment.byteAt(i);
		}
	}

	public IEvent firstEvent() {
		return firstEvent;
	}

	public PayloadLayer layer() {
		return layer;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isComplete() {
		return complete;
	}

	@Override
	public byte byteAt(int index) {
		return bytes[index];
	}

	@Override
	public int size() {
		return bytes.length;
	}
}
