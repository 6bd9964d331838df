/*
 * Encodes a flag as a string tied to a key and decodes it back. The caller's default is returned
 * when the string was made under another key, or is not an encoding at all.
 */
package applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BooleanObfuscatorTest {

    @Test
    public void aFlagReadsBackUnderItsOwnKeyOnly() {
        String locked = BooleanObfuscator.encode(true, "key");

        assertTrue(BooleanObfuscator.decode(locked, "key", false));
        assertFalse(BooleanObfuscator.decode(BooleanObfuscator.encode(false, "key"), "key", true));
        assertNotEquals(locked, BooleanObfuscator.encode(true, "other"));
        // A false encoded under other decodes under key to the default true, not to the value it
        // held.
        assertEquals(true, BooleanObfuscator.decode(BooleanObfuscator.encode(false, "other"), "key", true));
        assertEquals(false, BooleanObfuscator.decode("edited by hand", "key", false));
    }
}
