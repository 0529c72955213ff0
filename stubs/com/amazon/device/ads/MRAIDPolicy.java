/*
 * Stand-in for the Amazon Publisher Services SDK (an ad service, not served here): only the members
 * that the library calls. Bids are answered at once, from the requested size and slot id.
 */
package com.amazon.device.ads;

public enum MRAIDPolicy { CUSTOM }
