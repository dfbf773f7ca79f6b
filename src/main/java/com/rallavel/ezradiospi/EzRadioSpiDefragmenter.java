/*
 * Joins a command whose first output is CTS with the READ_CMD_BUFF that follows it, matching the
 * two by fragment key. A CTS command is parked in a map until a READ_CMD_BUFF with the same key
 * removes it, appends itself and marks it complete. Any other known command becomes a complete
 * single-event assembly at once. Each assembly is set on the event's payload as its OBJECT_API
 * layer.
 */
package com.rallavel.ezradiospi;

import com.rallavel.workbench.object_api.ObjectApiDecoder;
import com.rallavel.workbench.object_api.ObjectApiFamily;
import com.rallavel.workbench.spec.SpecFrame;
import com.rallavel.workbench.capture.event.IEvent;
import com.rallavel.workbench.core.EventUtil;
import com.rallavel.workbench.fragment.FragmentAssembly;
import com.rallavel.workbench.fragment.FragmentData;
import com.rallavel.workbench.fragment.FragmentType;
import com.rallavel.workbench.fragment.IDefragmenter;
import com.rallavel.workbench.capture.payload.IPayloadBytes;
import com.rallavel.workbench.capture.payload.Payload;
import com.rallavel.workbench.capture.payload.PayloadLayer;

import java.util.HashMap;
import java.util.Map;

public class EzRadioSpiDefragmenter implements IDefragmenter
	{
	/**
	 * Holds pending CTS commands by fragment key; a second CTS command with the same key replaces
	 * the first.
	 */
	private final Map<Integer, FragmentAssembly> assemblies = new HashMap<>();
	private final ObjectApiDecoder decoder = new ObjectApiDecoder(ObjectApiFamily.PRO2);

	@Override
	public boolean isRelevant(IEvent e, FragmentData fragment)
		{
		if (fragment.type() == FragmentType.OBJECT_API)
			return true;
		else
			return false;
		}

	@Override
	public FragmentAssembly processFragment(IEvent e, FragmentData fragment)
		{
		Payload payload = EventUtil.payload(e);
		if (payload == null)
			return null;

		FragmentAssembly assembly;
		IPayloadBytes bytes = payload.payloadBytes(fragment.layer());
		// The command byte is read from the layer the fragment was built on.
		byte commandByte = bytes.byteAt(0);
		SpecFrame request = decoder.findCommand(commandByte);
		// Unknown commands produce no assembly, and the payload is left unchanged.
		if (request == null)
			return null;
		int key = fragment.key();
		if (request.name().equalsIgnoreCase("READ_CMD_BUFF"))
			{
			// this completes a previous command that was waiting for CTS
			assembly = assemblies.remove(key);
			if (assembly == null)
				assembly = new FragmentAssembly(PayloadLayer.OBJECT_API);
			else
				{
				assembly.setComplete(true);
				}
			// Appending after the pending command keeps the order command first, then read.
			assembly.addEvent(e, fragment);
			}

		else
			{
			assembly = new FragmentAssembly(PayloadLayer.OBJECT_API);
			assembly.addEvent(e, fragment);

			if (request.output().length == 0 || !request.output()[0].name().equalsIgnoreCase("CTS"))
				// no CTS expected, so the command is complete
				assembly.setComplete(true);
			else
				// this is the Clear to Send, so we will need to wait for the follow up
				assemblies.put(key, assembly);
			}

		// Incomplete assemblies are set on the payload too; the decoder only decodes the layer
		// once it is complete.
		payload.setLayer(assembly.layer(), assembly);

		return assembly;
		}	
	}
