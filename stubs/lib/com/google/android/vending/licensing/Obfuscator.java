// Stand-in for the Play Licensing library's (LVL) Obfuscator: how a policy would hide what it stores.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
