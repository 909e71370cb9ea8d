// Stand-in for Google's User Messaging Platform (UMP) consent SDK, which no registry here serves.
// The consent status is the int stored under "consent_status" in the context's "ump"
// SharedPreferences file: 0 unknown (also when absent), 1 not required, 2 required, 3 obtained.
package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ump", Context.MODE_PRIVATE);
        // Rereads the preference on every call, whereas Google's SDK refreshes status through
        // requestConsentInfoUpdate.
        return () -> prefs.getInt("consent_status", 0);
    }
}
