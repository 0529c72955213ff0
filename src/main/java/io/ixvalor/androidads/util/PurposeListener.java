/*
 * Implementers supply the required purposes and a vendor, and receive the consent string plus
 * whether all purposes were valid.
 */
package io.ixvalor.androidads.util;

import io.ixvalor.androidads.consent.Purpose;

import java.util.List;

public interface PurposeListener {

    void onPurposeReceived(boolean allPurposesValid);

    List<Purpose> getRequiredPurposes();

    Integer getRequiredVendor();

    void onConsentStringReceived(String consentString);

}
