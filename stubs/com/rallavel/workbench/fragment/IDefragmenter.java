// Stand-in for the capture host's API, not the real host: a defragmenter the host loads by class name.
package com.rallavel.workbench.fragment;

import com.rallavel.workbench.capture.event.IEvent;

public interface IDefragmenter {

	boolean isRelevant(IEvent event, FragmentData data);

	FragmentAssembly processFragment(IEvent event, FragmentData data);
}
