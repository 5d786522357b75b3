import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the exceptions and errors that the game prints, on either stream, so that a test fails
 * when a screen throws while it is drawn. The MIDI player's failure to open a sound line is
 * expected here, as there is no sound device.
 */
final class Problems {
    private static final List<String> seen = new ArrayList<>();
    private static boolean watching;

    static synchronized void watch() {
        // The streams are wrapped only once, however many phones are started; the list is emptied
        // at each start.
        if (!watching) {
            System.setOut(tee(System.out));
            System.setErr(tee(System.err));
            watching = true;
        }
        seen.clear();
    }

    static synchronized void check() {
        if (!seen.isEmpty()) {
            String all = String.join("\n", seen);
            seen.clear();
            throw new AssertionError("the game printed:\n" + all);
        }
    }

    private static synchronized void line(String text) {
        // Stack frame lines are skipped so that each exception is counted once, by its header
        // line; messages about opening a sound line are ignored.
        if ((text.contains("Exception") || text.contains("Error")) && !text.startsWith("\tat ") && !text.contains("MidiUnavailable")
                && !text.contains("SourceDataLine") && !text.contains("Can not open line")) {
            seen.add(text);
        }
    }

    private static PrintStream tee(final PrintStream out) {
        // Autoflush is on, so what is printed reaches the wrapped stream without waiting.
        return new PrintStream(new OutputStream() {
            private final StringBuilder current = new StringBuilder();

            public void write(int b) {
                out.write(b);
                if (b == '\n') {
                    line(current.toString());
                    current.setLength(0);
                } else {
                    // Each byte is taken as a char, so only single-byte text is rebuilt as
                    // printed; the wrapped stream still gets every byte.
                    current.append((char) b);
                }
            }
        }, true);
    }
}
