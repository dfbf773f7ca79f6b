/*
 * Pairs Object API command fragments into assemblies that are attached to the event payload. A
 * command whose first output field is CTS opens an assembly kept under the fragment key. A later
 * READ_CMD_BUFF event with the same key removes that assembly, marks it complete and adds itself
 * to it. Any other known command gets a one-event assembly that is complete at once.
 */
package com.rallavel.mustang;

import com.rallavel.workbench.capture.event.IEvent;
import com.rallavel.workbench.capture.payload.Payload;
import com.rallavel.workbench.capture.payload.PayloadLayer;
import com.rallavel.workbench.core.EventUtil;
import com.rallavel.workbench.fragment.FragmentAssembly;
import com.rallavel.workbench.fragment.FragmentData;
import com.rallavel.workbench.fragment.FragmentType;
import com.rallavel.workbench.fragment.IDefragmenter;
import com.rallavel.workbench.object_api.ObjectApiDecoder;
import com.rallavel.workbench.object_api.ObjectApiFamily;
import com.rallavel.workbench.spec.SpecFrame;

import java.util.HashMap;
import java.util.Map;

public class MustangDefragmenter implements IDefragmenter {

	// TODO: Limit size to avoid 'death by packet'
	private final Map<Integer, FragmentAssembly> assemblies = new HashMap<>();
	private final ObjectApiDecoder decoder = new ObjectApiDecoder(ObjectApiFamily.PRO2);

	@Override
	public boolean isRelevant(IEvent event, FragmentData data) {
		if (data.type() == FragmentType.OBJECT_API) {
			return true;
		}
		return false;
	}

	@Override
	public FragmentAssembly processFragment(IEvent event, FragmentData data) {
		
		// Command Byte
		Payload payload = EventUtil.payload(event);
		if (payload == null) {
			return null;
		}
		// The first byte at the fragment's layer is the command code; an unknown code yields null
		// and no assembly.
		byte commandByte = payload.payloadBytes(data.layer()).byteAt(0);
		SpecFrame command = decoder.findCommand(commandByte);
		if (command == null) {
			return null;
		}
		
		
		//Get or create fragment assembly
		int key = data.key();		
		FragmentAssembly assembly;
		if (command.name().equalsIgnoreCase("READ_CMD_BUFF")) {
			assembly = assemblies.remove(key);
			// A buffer read with nothing open starts a fresh assembly that stays incomplete and is
			// not stored.
			if (assembly == null) {
				assembly = new FragmentAssembly(PayloadLayer.OBJECT_API);
			}
			else {
				assembly.setComplete(true);
			}
			assembly.addEvent(event, data);			
		}
		else {
			assembly = new FragmentAssembly(PayloadLayer.OBJECT_API);
			assembly.addEvent(event, data);
			// A CTS first output means the response arrives later through READ_CMD_BUFF, so only
			// those assemblies stay open.
			if (command.output().length == 0 || !command.output()[0].name().equalsIgnoreCase("CTS")) {
				assembly.setComplete(true);
			}
			else {
				assemblies.put(key, assembly);
			}
		}	

		payload.setLayer(assembly.layer(), assembly);
		return assembly;
	}

}
