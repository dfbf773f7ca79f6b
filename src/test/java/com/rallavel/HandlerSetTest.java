/*
 * Runs the same replay scenarios against each handler set: a decoder, defragmenter and grouper,
 * loaded by class name from one shared prefix. Each test feeds capture lines through a fresh
 * CaptureReplay. A line is an originator id followed by hex bytes. The test then checks the fields
 * stored in each event's data, the stored packet's summary, error and fragment data, and the
 * groups the grouper built. The Parameterized runner makes one instance per row, so every test
 * runs once for each set.
 */
package com.rallavel;

import com.rallavel.workbench.CaptureReplay;
import com.rallavel.workbench.capture.event.DecoratedMap;
import com.rallavel.workbench.capture.event.IEvent;
import com.rallavel.workbench.decoder.DecodedPacket;
import com.rallavel.workbench.group.GroupEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import java.util.Arrays;
import java.util.Collections;
import java.util.zip.CRC32;

import static com.rallavel.workbench.capture.type.EventKey.FRAME_OBJECTAPI_REQUEST;
import static com.rallavel.workbench.capture.type.EventKey.FRAME_OBJECTAPI_RESPONSE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

//Each handler set, replayed as the host stand-in joins it
@RunWith(Parameterized.class)
public class HandlerSetTest {

	/**
	 * The name pattern labels each run with its prefix, so a failure shows which set broke.
	 */
	@Parameters(name = "{0}")
	public static Object[][] sets() {
		// Each row is a prefix and a decoder suffix. The defragmenter and grouper suffixes are
		// fixed in replay, so a new set must provide classes named prefix + "Defragmenter" and
		// prefix + "Grouper". For example, the first row loads
		// com.rallavel.mustang.MustangPacketDecoder.
		return new Object[][] {
			{ "com.rallavel.mustang.Mustang", "PacketDecoder" },
			{ "com.rallavel.ezradiospi.EzRadioSpi", "Decoder" } };
	}

	/**
	 * The index matches the row's column, and the field must be public for the runner to inject
	 * it.
	 */
	@Parameter(0)
	public String prefix;

	@Parameter(1)
	public String decoder;

	/**
	 * A new replay is built on every call, so no open group or fragment carries over between
	 * tests. Lines are fed in the given order because pairing depends on the order in which they
	 * arrive.
	 */
	private CaptureReplay replay(String... lines) throws ReflectiveOperationException {
		CaptureReplay replay = new CaptureReplay(prefix + decoder, prefix + "Defragmenter", prefix + "Grouper");
		for (String line : lines) {
			replay.line(line);
		}
		return replay;
	}

	/**
	 * The index is the event's position in arrival order.
	 */
	private static DecoratedMap data(CaptureReplay replay, int index) {
		return replay.events().get(index).data();
	}

	/**
	 * This is the event's latest decode. After a reassembly, the first event's entry is replaced
	 * by the decode of the joined bytes.
	 */
	private static DecodedPacket packet(CaptureReplay replay, int index) {
		return replay.packet(replay.events().get(index));
	}

	//FRR_A_READ replies at once: the request is the command byte, the rest its reply
	@Test
	public void decodesACommandAndItsReply() throws Exception {
		// Originator A sends 0x50 and then four bytes, which the assertions treat as the immediate
		// reply.
		CaptureReplay replay = replay("A 50 11 22 33 44");
		DecoratedMap data = data(replay, 0);
		assertEquals(Collections.singleton("CMD"), data.get(FRAME_OBJECTAPI_REQUEST).keySet());
		assertEquals(0x50, data.getInt(FRAME_OBJECTAPI_REQUEST, "CMD"));
		assertEquals(0x11, data.getInt(FRAME_OBJECTAPI_RESPONSE, "FRR_A_VALUE"));
		assertEquals(0x44, data.getInt(FRAME_OBJECTAPI_RESPONSE, "FRR_D_VALUE"));
		assertEquals("FRR_A_READ", packet(replay, 0).summary());
		// Null fragment data means the event never goes through defragmentation.
		assertNull(packet(replay, 0).fragmentData());
	}

	@Test
	public void defragmentsACtsCommandWithItsReadCmdBuff() throws Exception {
		// Event 0's data holds the reply's CTS (0xFF) and DATA (0x52) even though they arrived in
		// event 1. This shows the joined bytes were decoded onto the first event.
		DecoratedMap data = data(replay("A 12 00 01 00", "A 44 FF 52"), 0);
		assertEquals(0x12, data.getInt(FRAME_OBJECTAPI_REQUEST, "CMD"));
		assertEquals(0x01, data.getInt(FRAME_OBJECTAPI_REQUEST, "NUM_PROPS"));
		assertEquals(0xFF, data.getInt(FRAME_OBJECTAPI_RESPONSE, "CTS"));
		assertEquals(0x52, data.getInt(FRAME_OBJECTAPI_RESPONSE, "DATA"));
	}

	@Test
	public void groupsTheCommandWithItsReply() throws Exception {
		CaptureReplay replay = replay("A 12 00 01 00", "A 44 FF 52");
		assertEquals(1, replay.groups().size());
		GroupEvent group = replay.groups().get(0);
		assertEquals("Get Property", group.summary());
		// The group holds both events, in arrival order.
		assertEquals(replay.events(), group.events());
		assertTrue(group.isComplete());
	}

	@Test
	public void ctsCommandAloneIsARequestFragmentKeyedOnItsOriginator() throws Exception {
		CaptureReplay replay = replay("A 12 00 01 00");
		assertFalse(data(replay, 0).containsKey(FRAME_OBJECTAPI_RESPONSE));
		CRC32 originator = new CRC32();
		originator.update("A".getBytes());
		// The key must equal the CRC32 of the originator id's bytes. The cast keeps the low 32
		// bits of the long value so it can be compared with the int key.
		assertEquals((int) originator.getValue(), packet(replay, 0).fragmentData().key());
		// The group is created but stays open because no reply follows.
		assertFalse(replay.groups().get(0).isComplete());
	}

	@Test
	public void commandWithNoOutputIsOneCompleteRequest() throws Exception {
		// 0x34 carries one argument byte (0x03) and no reply, so only the request key is stored.
		CaptureReplay replay = replay("A 34 03");
		assertEquals(Collections.singleton(FRAME_OBJECTAPI_REQUEST), data(replay, 0).keySet());
		assertEquals(0x03, data(replay, 0).getInt(FRAME_OBJECTAPI_REQUEST, "NEXT_STATE1"));
		assertNull(packet(replay, 0).fragmentData());
		assertTrue(replay.groups().get(0).isComplete());
	}

	@Test
	public void unknownCommandIsGuessedAsARequest() throws Exception {
		CaptureReplay replay = replay("C AB 01 02");
		assertEquals(0xAB, data(replay, 0).getInt(FRAME_OBJECTAPI_REQUEST, "CMD"));
		// The two leftover bytes read big-endian give 0x01 << 8 | 0x02 = 0x0102.
		assertEquals(0x0102, data(replay, 0).getInt(FRAME_OBJECTAPI_REQUEST, "DATA"));
		assertTrue(packet(replay, 0).summary().contains("0xAB"));
		// An unknown command gets no group.
		assertTrue(replay.groups().isEmpty());
	}

	@Test
	public void truncatedRequestRecordsItsErrorAndMakesNoGroup() throws Exception {
		// Only one argument byte follows 0x12, so decoding stops at the second argument. No frame
		// is stored, which leaves the data empty.
		CaptureReplay replay = replay("A 12 00");
		assertTrue(packet(replay, 0).decodeError().contains("GET_PROPERTY: NUM_PROPS"));
		assertTrue(data(replay, 0).isEmpty());
		assertTrue(replay.groups().isEmpty());
	}

	@Test
	public void eachOriginatorPairsOnlyWithItsOwnReadCmdBuff() throws Exception {
		// Events arrive in this order: 0 = A's command, 1 = B's command, 2 = B's reply, 3 = A's
		// reply. B's reply comes first, yet each reply must join its own originator's command.
		CaptureReplay replay = replay("A 12 00 01 00", "B 21 00", "B 44 FF 01 02", "A 44 FF 52");
		assertEquals(0x52, data(replay, 0).getInt(FRAME_OBJECTAPI_RESPONSE, "DATA"));
		// 0x02 is the third byte of B's reply.
		assertEquals(0x02, data(replay, 1).getInt(FRAME_OBJECTAPI_RESPONSE, "PH_STATUS"));
		// Groups are listed in creation order, so A's group comes first.
		assertEquals(Arrays.asList(replay.events().get(0), replay.events().get(3)), replay.groups().get(0).events());
		assertEquals(replay.events().subList(1, 3), replay.groups().get(1).events());
	}

	@Test
	public void secondCommandBeforeTheReplyFlagsTheFirstGroup() throws Exception {
		// A sends a second command before reading back the first. The reply then pairs with the
		// second command, and the first group stays open and flagged.
		CaptureReplay replay = replay("A 12 00 01 00", "A 21 00", "A 44 FF 01 02");
		GroupEvent first = replay.groups().get(0);
		GroupEvent second = replay.groups().get(1);
		assertTrue(IEvent.Flag.SEQUENCEERROR.isSet(first));
		assertFalse(first.isComplete());
		assertFalse(IEvent.Flag.SEQUENCEERROR.isSet(second));
		assertEquals(replay.events().subList(1, 3), second.events());
	}

	@Test
	public void eventWithNoOriginatorMakesNoGroup() throws Exception {
		// The replay starts empty, and the event is added directly with a null originator.
		CaptureReplay replay = replay();
		replay.add(null, new byte[] { 0x34, 0x03 });
		assertTrue(replay.groups().isEmpty());
	}
}
