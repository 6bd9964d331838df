// Stands in for the terminal library's emulator: a text buffer of rows x columns with a cursor and a scrollback.
// It handles CR, LF, BS, TAB, BEL, the cursor movement, erase, insert/delete and scroll CSI sequences, ESC 7/8,
// ESC D/E/M and the scroll region; SGR (colours) and modes are read and ignored, OSC strings skipped.
package emulation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class TerminalEmulator {

    public interface BellListener {
        void onBell();
    }

    private static final int STATE_TEXT = 0;
    private static final int STATE_ESC = 1;
    private static final int STATE_CSI = 2;
    private static final int STATE_OSC = 3;
    private static final int STATE_OSC_ESC = 4;
    private static final int STATE_CHARSET = 5;
    private static final int TAB_WIDTH = 8;

    private int rows;
    private int columns;
    private char[][] screen;
    private final Deque<String> scrollback = new ArrayDeque<>();
    private int scrollbackSize;
    private boolean bellEnabled = true;
    private BellListener bellListener;

    private int cursorRow;
    private int cursorColumn;
    private boolean wrapPending;
    private int savedRow;
    private int savedColumn;
    private int top;
    private int bottom;

    private int state = STATE_TEXT;
    private final StringBuilder csi = new StringBuilder();

    public TerminalEmulator(int columns, int rows, int scrollbackSize) {
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
        this.scrollbackSize = Math.max(0, scrollbackSize);
        screen = new char[this.rows][];
        for (int i = 0; i < this.rows; i++) {
            screen[i] = blankLine(this.columns);
        }
        bottom = this.rows - 1;
    }

    public synchronized void applySettings(EmulatorSettings settings) {
        if (settings == null) {
            return;
        }
        if (settings.getScrollbackSize() >= 0) {
            scrollbackSize = settings.getScrollbackSize();
            trimScrollback();
        }
        bellEnabled = settings.isBellEnabled();
    }

    public synchronized void setBellListener(BellListener listener) {
        bellListener = listener;
    }

    public synchronized void setScrollbackSize(int size) {
        scrollbackSize = Math.max(0, size);
        trimScrollback();
    }

    /**
     * Feeds text the host wrote.
     */
    public synchronized void append(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            process(text.charAt(i));
        }
    }

    private void process(char c) {
        switch (state) {
            case STATE_ESC:
                escape(c);
                return;
            case STATE_CSI:
                if (c >= 0x40 && c <= 0x7E) {
                    state = STATE_TEXT;
                    controlSequence(csi.toString(), c);
                } else if (c == 0x1B) {
                    state = STATE_ESC;
                } else {
                    csi.append(c);
                }
                return;
            case STATE_OSC:
                if (c == 0x07) {
                    state = STATE_TEXT;
                } else if (c == 0x1B) {
                    state = STATE_OSC_ESC;
                }
                return;
            case STATE_OSC_ESC:
                state = c == '\\' ? STATE_TEXT : STATE_OSC;
                return;
            case STATE_CHARSET:
                state = STATE_TEXT;
                return;
            default:
                break;
        }
        switch (c) {
            case '\r':
                cursorColumn = 0;
                wrapPending = false;
                break;
            case '\n':
            case 0x0B:
            case 0x0C:
                lineFeed();
                break;
            case '\b':
                if (wrapPending) {
                    wrapPending = false;
                } else if (cursorColumn > 0) {
                    cursorColumn--;
                }
                break;
            case '\t':
                // Tab stops are fixed at every eighth column, and the last column is the furthest
                // a tab reaches. ESC H and CSI g set and clear tab stops on a VT100-type terminal;
                // here they fall through to the default cases and do nothing.
                cursorColumn = Math.min(columns - 1, (cursorColumn / TAB_WIDTH + 1) * TAB_WIDTH);
                wrapPending = false;
                break;
            case 0x07:
                if (bellEnabled && bellListener != null) {
                    bellListener.onBell();
                }
                break;
            case 0x1B:
                state = STATE_ESC;
                break;
            default:
                if (c >= 0x20 && c != 0x7F) {
                    print(c);
                }
                break;
        }
    }

    private void escape(char c) {
        state = STATE_TEXT;
        switch (c) {
            case '[':
                csi.setLength(0);
                state = STATE_CSI;
                break;
            case ']':
                state = STATE_OSC;
                break;
            case '(':
            case ')':
            case '*':
            case '+':
                state = STATE_CHARSET;
                break;
            case '7':
                saveCursor();
                break;
            case '8':
                restoreCursor();
                break;
            case 'D':
                lineFeed();
                break;
            case 'E':
                cursorColumn = 0;
                lineFeed();
                break;
            case 'M':
                reverseLineFeed();
                break;
            case 'c':
                reset();
                break;
            default:
                break;
        }
    }

    /**
     * Each char takes exactly one cell, so a double-width character or a surrogate pair fills one
     * or two cells by char count. An xterm-type terminal instead gives a wide character two cells
     * and a pair one glyph.
     */
    private void print(char c) {
        if (wrapPending) {
            wrapPending = false;
            cursorColumn = 0;
            lineFeed();
        }
        screen[cursorRow][cursorColumn] = c;
        if (cursorColumn == columns - 1) {
            wrapPending = true;
        } else {
            cursorColumn++;
        }
    }

    private void lineFeed() {
        wrapPending = false;
        if (cursorRow == bottom) {
            scrollUp(top, bottom, 1);
        } else if (cursorRow < rows - 1) {
            cursorRow++;
        }
    }

    private void reverseLineFeed() {
        wrapPending = false;
        if (cursorRow == top) {
            scrollDown(top, bottom, 1);
        } else if (cursorRow > 0) {
            cursorRow--;
        }
    }

    /**
     * Lines scrolled off the top of the full screen go to the scrollback.
     */
    private void scrollUp(int from, int to, int count) {
        for (int n = 0; n < count; n++) {
            if (from == 0 && scrollbackSize > 0) {
                scrollback.addLast(lineText(screen[0]));
                trimScrollback();
            }
            for (int r = from; r < to; r++) {
                screen[r] = screen[r + 1];
            }
            screen[to] = blankLine(columns);
        }
    }

    private void scrollDown(int from, int to, int count) {
        for (int n = 0; n < count; n++) {
            for (int r = to; r > from; r--) {
                screen[r] = screen[r - 1];
            }
            screen[from] = blankLine(columns);
        }
    }

    private void controlSequence(String body, char command) {
        // Private sequences such as ?1049h and ?25l are parsed and then dropped. On an xterm-type
        // terminal they switch to the alternate screen and hide the cursor. Here full-screen
        // programs draw onto the main buffer, and lines they scroll off the top reach the
        // scrollback.
        boolean privateMode = body.startsWith("?") || body.startsWith(">") || body.startsWith("=");
        int[] args = parseArgs(privateMode ? body.substring(1) : body);
        int first = args.length > 0 ? args[0] : 0;
        int count = Math.max(1, first);
        if (privateMode) {
            return;
        }
        // CSI 6n and other reports get no reply, as this emulator has no way to write back to the
        // host. A program that waits for the cursor position it would get from a real terminal
        // receives nothing.
        switch (command) {
            case 'A':
                moveTo(cursorRow - count, cursorColumn);
                break;
            case 'B':
                moveTo(cursorRow + count, cursorColumn);
                break;
            case 'C':
                moveTo(cursorRow, cursorColumn + count);
                break;
            case 'D':
                moveTo(cursorRow, cursorColumn - count);
                break;
            case 'E':
                moveTo(cursorRow + count, 0);
                break;
            case 'F':
                moveTo(cursorRow - count, 0);
                break;
            case 'G':
            case '`':
                moveTo(cursorRow, count - 1);
                break;
            case 'H':
            case 'f':
                moveTo(Math.max(1, first) - 1, Math.max(1, args.length > 1 ? args[1] : 0) - 1);
                break;
            case 'd':
                moveTo(count - 1, cursorColumn);
                break;
            case 'J':
                eraseInDisplay(first);
                break;
            case 'K':
                eraseInLine(first);
                break;
            case 'P':
                deleteChars(count);
                break;
            case '@':
                insertChars(count);
                break;
            case 'X':
                fill(cursorRow, cursorColumn, Math.min(columns, cursorColumn + count));
                break;
            case 'L':
                if (cursorRow >= top && cursorRow <= bottom) {
                    scrollDown(cursorRow, bottom, Math.min(count, bottom - cursorRow + 1));
                }
                break;
            case 'M':
                if (cursorRow >= top && cursorRow <= bottom) {
                    scrollUpWithin(cursorRow, bottom, Math.min(count, bottom - cursorRow + 1));
                }
                break;
            case 'S':
                scrollUp(top, bottom, count);
                break;
            case 'T':
                scrollDown(top, bottom, count);
                break;
            case 'r': {
                int newTop = Math.max(1, first) - 1;
                int newBottom = (args.length > 1 && args[1] > 0 ? args[1] : rows) - 1;
                if (newTop < newBottom && newBottom < rows) {
                    top = newTop;
                    bottom = newBottom;
                    moveTo(0, 0);
                }
                break;
            }
            case 's':
                saveCursor();
                break;
            case 'u':
                restoreCursor();
                break;
            default:
                // m (SGR), h/l (modes), n (reports) and the rest change nothing in the text.
                break;
        }
    }

    /**
     * Deleting lines inside the region does not feed the scrollback.
     */
    private void scrollUpWithin(int from, int to, int count) {
        for (int n = 0; n < count; n++) {
            for (int r = from; r < to; r++) {
                screen[r] = screen[r + 1];
            }
            screen[to] = blankLine(columns);
        }
    }

    private static int[] parseArgs(String body) {
        if (body.isEmpty()) {
            return new int[0];
        }
        String[] parts = body.split(";", -1);
        int[] args = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            int value = 0;
            for (int j = 0; j < parts[i].length(); j++) {
                char d = parts[i].charAt(j);
                if (d < '0' || d > '9') {
                    break;
                }
                value = Math.min(9999, value * 10 + (d - '0'));
            }
            args[i] = value;
        }
        return args;
    }

    private void moveTo(int row, int column) {
        cursorRow = Math.max(0, Math.min(rows - 1, row));
        cursorColumn = Math.max(0, Math.min(columns - 1, column));
        wrapPending = false;
    }

    private void eraseInDisplay(int mode) {
        switch (mode) {
            case 0:
                fill(cursorRow, cursorColumn, columns);
                for (int r = cursorRow + 1; r < rows; r++) {
                    fill(r, 0, columns);
                }
                break;
            case 1:
                for (int r = 0; r < cursorRow; r++) {
                    fill(r, 0, columns);
                }
                fill(cursorRow, 0, cursorColumn + 1);
                break;
            case 2:
                for (int r = 0; r < rows; r++) {
                    fill(r, 0, columns);
                }
                break;
            case 3:
                scrollback.clear();
                break;
            default:
                break;
        }
    }

    private void eraseInLine(int mode) {
        switch (mode) {
            case 0:
                fill(cursorRow, cursorColumn, columns);
                break;
            case 1:
                fill(cursorRow, 0, cursorColumn + 1);
                break;
            case 2:
                fill(cursorRow, 0, columns);
                break;
            default:
                break;
        }
    }

    private void deleteChars(int count) {
        char[] line = screen[cursorRow];
        int n = Math.min(count, columns - cursorColumn);
        System.arraycopy(line, cursorColumn + n, line, cursorColumn, columns - cursorColumn - n);
        Arrays.fill(line, columns - n, columns, ' ');
    }

    private void insertChars(int count) {
        char[] line = screen[cursorRow];
        int n = Math.min(count, columns - cursorColumn);
        System.arraycopy(line, cursorColumn, line, cursorColumn + n, columns - cursorColumn - n);
        Arrays.fill(line, cursorColumn, cursorColumn + n, ' ');
    }

    private void fill(int row, int from, int to) {
        Arrays.fill(screen[row], Math.max(0, from), Math.min(columns, to), ' ');
    }

    private void saveCursor() {
        savedRow = cursorRow;
        savedColumn = cursorColumn;
    }

    private void restoreCursor() {
        moveTo(savedRow, savedColumn);
    }

    private void reset() {
        for (int r = 0; r < rows; r++) {
            fill(r, 0, columns);
        }
        top = 0;
        bottom = rows - 1;
        moveTo(0, 0);
    }

    private void trimScrollback() {
        while (scrollback.size() > scrollbackSize) {
            scrollback.removeFirst();
        }
    }

    /**
     * Keeps the text: the new size cuts or pads each line, and rows that no longer fit at the top go
     * to the scrollback so the cursor line stays on screen.
     */
    public synchronized void resize(int newColumns, int newRows) {
        newColumns = Math.max(1, newColumns);
        newRows = Math.max(1, newRows);
        int shift = Math.max(0, cursorRow - (newRows - 1));
        for (int r = 0; r < shift; r++) {
            if (scrollbackSize > 0) {
                scrollback.addLast(lineText(screen[r]));
            }
        }
        trimScrollback();
        char[][] next = new char[newRows][];
        for (int r = 0; r < newRows; r++) {
            next[r] = blankLine(newColumns);
            int source = r + shift;
            if (source < rows) {
                System.arraycopy(screen[source], 0, next[r], 0, Math.min(columns, newColumns));
            }
        }
        screen = next;
        rows = newRows;
        columns = newColumns;
        top = 0;
        bottom = rows - 1;
        moveTo(cursorRow - shift, cursorColumn);
    }

    public synchronized int getRows() {
        return rows;
    }

    public synchronized int getColumns() {
        return columns;
    }

    public synchronized int getCursorRow() {
        return cursorRow;
    }

    public synchronized int getCursorColumn() {
        return cursorColumn;
    }

    /**
     * The screen's rows, trailing blanks cut, joined with newlines.
     */
    public synchronized String getScreenText() {
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < rows; r++) {
            if (r > 0) {
                text.append('\n');
            }
            text.append(lineText(screen[r]));
        }
        return text.toString();
    }

    /**
     * The scrollback and the screen, oldest line first; blank lines at the end are left out.
     */
    public synchronized String getTranscriptText() {
        List<String> lines = new ArrayList<>(scrollback);
        for (int r = 0; r < rows; r++) {
            lines.add(lineText(screen[r]));
        }
        int end = lines.size();
        while (end > 0 && lines.get(end - 1).isEmpty()) {
            end--;
        }
        return String.join("\n", lines.subList(0, end));
    }

    /**
     * The last count lines that hold text, up to the cursor line: what a preview of the terminal shows.
     */
    public synchronized List<String> getLastLines(int count) {
        List<String> lines = new ArrayList<>(scrollback);
        for (int r = 0; r <= cursorRow; r++) {
            lines.add(lineText(screen[r]));
        }
        int end = lines.size();
        while (end > 0 && lines.get(end - 1).isEmpty()) {
            end--;
        }
        return new ArrayList<>(lines.subList(Math.max(0, end - count), end));
    }

    public synchronized int getScrollbackLineCount() {
        return scrollback.size();
    }

    private static String lineText(char[] line) {
        int end = line.length;
        while (end > 0 && line[end - 1] == ' ') {
            end--;
        }
        return new String(line, 0, end);
    }

    private static char[] blankLine(int columns) {
        char[] line = new char[columns];
        Arrays.fill(line, ' ');
        return line;
    }
}
