// Stand-in for the capture host's API, not the real host: an option a decoder offers for live capture.
package com.rallavel.workbench.core;

public interface IUserOption {
}
