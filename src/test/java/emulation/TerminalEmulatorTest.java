package emulation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The emulator's rules for control characters and sequences.
 */
public class TerminalEmulatorTest {

    @Test
    public void controlCharactersMoveTheCursorAndLongLinesWrap() {
        TerminalEmulator emulator = new TerminalEmulator(10, 3, 10);
        emulator.append("abc\r\nde\bX\tY\rZ");
        assertEquals("abc\nZX      Y\n", emulator.getScreenText());
        emulator.append("\r\n0123456789wrap");
        assertEquals("ZX      Y\n0123456789\nwrap", emulator.getScreenText());
        assertEquals("abc", emulator.getTranscriptText().split("\n")[0]);
    }

    @Test
    public void cursorAndEraseSequencesEditTheScreenWhileColoursAndTitlesAreIgnored() {
        TerminalEmulator emulator = new TerminalEmulator(10, 3, 0);
        emulator.append("\u001b]0;title\u0007\u001b[1;31mred\u001b[0m\r\nline two\r\nthree");
        assertEquals("red\nline two\nthree", emulator.getScreenText());
        emulator.append("\u001b[2;6H\u001b[K\u001b[1;1H\u001b[2P\u001b[3;3H\u001b[1K");
        assertEquals("d\nline\n   ee", emulator.getScreenText());
        emulator.append("\u001b[A\u001b[2Cx\u001b[2J");
        assertEquals("\n\n", emulator.getScreenText());
    }

    @Test
    public void linesScrolledOffTheTopAreKeptUpToTheScrollbackSize() {
        TerminalEmulator emulator = new TerminalEmulator(5, 2, 2);
        emulator.append("1\r\n2\r\n3\r\n4\r\n5");
        assertEquals("4\n5", emulator.getScreenText());
        assertEquals("2\n3\n4\n5", emulator.getTranscriptText());
        assertEquals(java.util.Arrays.asList("3", "4", "5"), emulator.getLastLines(3));
        emulator.applySettings(new EmulatorSettings(0, true));
        assertEquals("4\n5", emulator.getTranscriptText());
    }
}
