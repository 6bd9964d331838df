/*
 * Checks how user, host and port are joined into one label. The user goes before @, and the port
 * follows a colon only when it is neither 22 nor null.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void thePortIsShownOnlyWhenItIsNotTheDefault() {
        assertEquals("root@example.org", NetworkUtils.buildUserHostPort("example.org", "root", 22));
        assertEquals("root@example.org", NetworkUtils.buildUserHostPort("example.org", "root", null));
        assertEquals("root@example.org:2222", NetworkUtils.buildUserHostPort("example.org", "root", 2222));
        // With an empty user the result is the host alone, so the port 2222 is not shown either.
        assertEquals("example.org", NetworkUtils.buildUserHostPort("example.org", "", 2222));
    }
}
