// Stand-in for the Play Licensing library's (LVL) Policy (no registry serves it): the reason codes a check answers.
package com.google.android.vending.licensing;

public interface Policy {

    int NOT_LICENSED = 0x0231;
}
