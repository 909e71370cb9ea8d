// Stand-in for Google's UMP consent SDK: see UserMessagingPlatform.
package com.google.android.ump;

public interface ConsentInformation {
    /**
     * Only getConsentStatus is declared. Google's interface also has methods such as
     * requestConsentInfoUpdate and canRequestAds.
     */
    int getConsentStatus();
}
