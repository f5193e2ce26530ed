/*
 * checkForUpdate takes the current version, the version below which an update is required, and the
 * version below which one is suggested, compared number by number. Missing trailing numbers count
 * as zero, and an empty threshold never triggers.
 */
package co.evrato.mercury.config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static co.evrato.mercury.config.UpdateChecker.UpdateStatus.MUST_UPDATE;
import static co.evrato.mercury.config.UpdateChecker.UpdateStatus.SHOULD_UPDATE;
import static co.evrato.mercury.config.UpdateChecker.UpdateStatus.UP_TO_DATE;
import static co.evrato.mercury.config.UpdateChecker.checkForUpdate;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Test
    public void versionsCompareNumberByNumber() {
        // 1.9.5 is below 1.10 because 9 < 10 when the parts are compared as numbers, even though
        // the string "1.9.5" sorts after "1.10".
        assertEquals(MUST_UPDATE, checkForUpdate("1.9.5", "1.10", "2.0"));
        // 2.4 equals 2.4.0, so it is not below the required version, but it is below 2.4.1.
        assertEquals(SHOULD_UPDATE, checkForUpdate("2.4", "2.4.0", "2.4.1"));
        assertEquals(UP_TO_DATE, checkForUpdate("2.10.0", "2.9", "2.10"));
    }

    @Test
    public void anEmptyVersionAsksForNothing() {
        assertEquals(UP_TO_DATE, checkForUpdate("1.0", "", ""));
        assertEquals(SHOULD_UPDATE, checkForUpdate("1.0", "", "1.1"));
    }
}
