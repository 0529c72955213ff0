package io.ixvalor.androidads.consent;

import java.util.List;

/**
 * Receives consent results, checked against the required purposes and vendor ID this listener
 * supplies.
 */
public interface PurposeListener {

    /**
     * Callback for when the purposes received change
     *
     * @param granted true when the required vendorId/purposes are granted
     */
    void onPurposeReceived(
            boolean granted
    );

    List<Purpose> getRequiredPurposes();

    /**
     * Gets the required vendor ID
     *
     * @return the required vendor ID
     */
    Integer getRequiredVendor();

    void onConsentStringReceived(String consentString);
}
