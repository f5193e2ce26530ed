/*
 * Checks under Robolectric that UrlTools.fixUrl adds an http scheme only where one is missing and
 * passes empty and null input through unchanged.
 */
package co.evrato.mercury.tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UrlToolsTest {

    @Test
    public void fixUrlGivesASchemeOnlyWhereOneIsMissing() {
        // A protocol-relative URL gains only "http:", so its leading slashes are not doubled.
        assertEquals("http://cdn.example/a.png", UrlTools.fixUrl("//cdn.example/a.png"));
        assertEquals("http://cdn.example/a.png", UrlTools.fixUrl("cdn.example/a.png"));
        assertEquals("https://cdn.example/a.png?w=2", UrlTools.fixUrl("https://cdn.example/a.png?w=2"));
        assertEquals("", UrlTools.fixUrl(""));
        assertNull(UrlTools.fixUrl(null));
    }
}
