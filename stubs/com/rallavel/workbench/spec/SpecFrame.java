// Stand-in for the capture host's API, not the real host: a command's name, its arguments and its reply fields.
package com.rallavel.workbench.spec;

public class SpecFrame {

	private final String name;
	private final Field[] input;
	private final Field[] output;

	public SpecFrame(String name, Field[] input, Field[] output) {
		this.name = name;
		this.input = input;
		this.output = output;
	}

	public String name() {
		return name;
	}

	public Field[] input() {
		return input;
	}

	public Field[] output() {
		return output;
	}

	public static class Field {

		//the size of a last field that takes the rest of the bytes
		public static final int REST = -1;

		private final String name;
		private final int size;

		public Field(String name, int size) {
			this.name = name;
			this.size = size;
		}

		public String name() {
			return name;
		}

		public int size() {
			return size;
		}
	}
}
