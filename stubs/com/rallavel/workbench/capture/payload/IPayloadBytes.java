// Stand-in for the capture host's API, not the real host: the bytes of one payload layer.
package com.rallavel.workbench.capture.payload;

public interface IPayloadBytes {

	byte byteAt(int index);

	int size();
}
