// Stand-in for the capture host's API, not the real host: what the host hands a grouper on configure; this stand-in has nothing to hand.
package com.rallavel.workbench.group;

public class GrouperContext {
}
