// Stand-in for the capture host's API, not the real host: a payload that can't be decoded.
package com.rallavel.workbench.decoder;

public class DecoderException extends Exception {

	public DecoderException(String message) {
		super(message);
	}
}
