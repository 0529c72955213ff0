/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members that the library calls.
 */
package com.google.ads.mediation.admob;

/**
 * Only its class is used: it keys the AdMob network extras of a request.
 */
public final class AdMobAdapter {
}
