// Stand-in for the capture host's API, not the real host: decodes Object API requests and replies of the EZRadio PRO2 family.
package com.rallavel.workbench.object_api;

import com.rallavel.workbench.capture.type.EventKey;
import com.rallavel.workbench.decoder.DecodedFrame;
import com.rallavel.workbench.decoder.DecoderException;
import com.rallavel.workbench.spec.SpecFrame;
import com.rallavel.workbench.spec.SpecFrame.Field;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ObjectApiDecoder {

	private static final Field CMD = new Field("CMD", 1);
	private static final Map<Integer, SpecFrame> PRO2 = new HashMap<>();

	//code, name, arguments, reply: NAME is one byte, NAME:n is n bytes, NAME* takes the rest.
	//A reply read back with READ_CMD_BUFF starts with CTS; a command with no reply has none.
	static {
		command(0x00, "NOP", "", "");
		command(0x01, "PART_INFO", "", "CTS CHIPREV PART:2 PBUILD ID:2 CUSTOMER ROMID");
		command(0x02, "POWER_UP", "BOOT_OPTIONS XTAL_OPTIONS XO_FREQ:4", "");
		command(0x10, "FUNC_INFO", "", "CTS REVEXT REVBRANCH REVINT PATCH:2 FUNC");
		command(0x11, "SET_PROPERTY", "GROUP NUM_PROPS START_PROP DATA*", "");
		command(0x12, "GET_PROPERTY", "GROUP NUM_PROPS START_PROP", "CTS DATA*");
		command(0x13, "GPIO_PIN_CFG", "GPIO0 GPIO1 GPIO2 GPIO3 NIRQ SDO GEN_CONFIG", "CTS GPIO0 GPIO1 GPIO2 GPIO3 NIRQ SDO GEN_CONFIG");
		command(0x15, "FIFO_INFO", "FIFO", "CTS RX_FIFO_COUNT TX_FIFO_SPACE");
		command(0x16, "GET_PACKET_INFO", "FIELD_NUMBER LEN:2 LEN_DIFF:2", "CTS LENGTH:2");
		command(0x17, "IRCAL", "SEARCHING_STEP_SIZE SEARCHING_RSSI_AVG RX_CHAIN_SETTING1 RX_CHAIN_SETTING2", "");
		command(0x20, "GET_INT_STATUS", "PH_CLR_PEND MODEM_CLR_PEND CHIP_CLR_PEND", "CTS INT_PEND INT_STATUS PH_PEND PH_STATUS MODEM_PEND MODEM_STATUS CHIP_PEND CHIP_STATUS");
		command(0x21, "GET_PH_STATUS", "PH_CLR_PEND", "CTS PH_PEND PH_STATUS");
		command(0x22, "GET_MODEM_STATUS", "MODEM_CLR_PEND", "CTS MODEM_PEND MODEM_STATUS CURR_RSSI LATCH_RSSI ANT1_RSSI ANT2_RSSI AFC_FREQ_OFFSET:2");
		command(0x23, "GET_CHIP_STATUS", "CHIP_CLR_PEND", "CTS CHIP_PEND CHIP_STATUS CMD_ERR_STATUS CMD_ERR_CMD_ID");
		command(0x31, "START_TX", "CHANNEL CONDITION TX_LEN:2 TX_DELAY NUM_REPEAT", "");
		command(0x32, "START_RX", "CHANNEL CONDITION RX_LEN:2 NEXT_STATE1 NEXT_STATE2 NEXT_STATE3", "");
		command(0x33, "REQUEST_DEVICE_STATE", "", "CTS CURR_STATE CURRENT_CHANNEL");
		command(0x34, "CHANGE_STATE", "NEXT_STATE1", "");
		command(0x36, "RX_HOP", "INTE FRAC:3 VCO_CNT:2", "");
		command(0x44, "READ_CMD_BUFF", "", "CTS CMD_BUFF*");
		command(0x50, "FRR_A_READ", "", "FRR_A_VALUE FRR_B_VALUE FRR_C_VALUE FRR_D_VALUE");
		command(0x51, "FRR_B_READ", "", "FRR_B_VALUE FRR_C_VALUE FRR_D_VALUE FRR_A_VALUE");
		command(0x53, "FRR_C_READ", "", "FRR_C_VALUE FRR_D_VALUE FRR_A_VALUE FRR_B_VALUE");
		command(0x57, "FRR_D_READ", "", "FRR_D_VALUE FRR_A_VALUE FRR_B_VALUE FRR_C_VALUE");
		command(0x66, "WRITE_TX_FIFO", "DATA*", "");
		command(0x77, "READ_RX_FIFO", "", "DATA*");
	}

	public ObjectApiDecoder(ObjectApiFamily family) {
		//PRO2 is the only family
	}

	public SpecFrame findCommand(int code) {
		return PRO2.get(code & 0xFF);
	}

	//CMD, then the arguments of the command at start
	public DecodedFrame decodeRequest(byte[] bytes, int start, int end) throws DecoderException {
		SpecFrame command = commandOrGuess(bytes[start]);
		return decode(EventKey.FRAME_OBJECTAPI_REQUEST, command, true, command.input(), bytes, start, end);
	}

	//the reply to the command at bytes[0]; one read back with READ_CMD_BUFF starts with that command's byte
	public DecodedFrame decodeResponse(byte[] bytes, int start, int end) throws DecoderException {
		SpecFrame command = commandOrGuess(bytes[0]);
		Field[] output = command.output();
		boolean readBack = output.length != 0 && output[0].name().equals("CTS");
		return decode(EventKey.FRAME_OBJECTAPI_RESPONSE, command, readBack, output, bytes, start, end);
	}

	public static String cleanName(String name) {
		StringBuilder clean = new StringBuilder();
		for (String word : name.split("_")) {
			if (clean.length() != 0) {
				clean.append(' ');
			}
			clean.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase());
		}
		return clean.toString();
	}

	private SpecFrame commandOrGuess(byte code) {
		SpecFrame command = findCommand(code);
		if (command == null) {
			Field[] data = fields("DATA*");
			command = new SpecFrame(String.format("Unknown command 0x%02X", code & 0xFF), data, data);
		}
		return command;
	}

	private DecodedFrame decode(EventKey key, SpecFrame command, boolean commandByte, Field[] fields, byte[] bytes, int start, int end) throws DecoderException {
		DecodedFrame frame = new DecodedFrame(key, command.name(), start);
		if (commandByte) {
			take(frame, command, CMD, bytes, end);
		}
		for (Field field : fields) {
			take(frame, command, field, bytes, end);
		}
		return frame;
	}

	private void take(DecodedFrame frame, SpecFrame command, Field field, byte[] bytes, int end) throws DecoderException {
		int offset = frame.currentOffset();
		int size = field.size() == Field.REST ? end - offset : field.size();
		if (offset + size > end) {
			throw new DecoderException(command.name() + ": " + field.name() + " needs " + size + " byte(s), " + (end - offset) + " left");
		}
		frame.addField(field.name(), Arrays.copyOfRange(bytes, offset, offset + size));
	}

	private static void command(int code, String name, String input, String output) {
		PRO2.put(code, new SpecFrame(name, fields(input), fields(output)));
	}

	private static Field[] fields(String spec) {
		if (spec.isEmpty()) {
			return new Field[0];
		}
		String[] names = spec.split(" ");
		Field[] fields = new Field[names.length];
		for (int i = 0; i < names.length; i++) {
			if (names[i].endsWith("*")) {
				fields[i] = new Field(names[i].substring(0, names[i].length() - 1), Field.REST);
			}
			else {
				String[] sized = names[i].split(":");
				fields[i] = new Field(sized[0], sized.length == 1 ? 1 : Integer.parseInt(sized[1]));
			}
		}
		return fields;
	}
}
