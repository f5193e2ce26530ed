// Stand-in for the Play Licensing library's (LVL) ServerManagedPolicy. The licence server stand-in never grants a
// licence (see LicenseChecker), so there is no server-managed grant to keep.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
