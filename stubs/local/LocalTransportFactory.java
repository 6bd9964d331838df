// Stands in for the terminal library's local shell transport: a shell process (the given path, /system/bin/sh,
// or /bin/sh where that is missing) started interactive. With no PTY behind it, the transport does the line
// discipline a PTY would: it echoes what is typed, turns a typed CR into LF and the shell's LF into CR LF.
package local;

import com.valmenex.terminal.transport.common.base.Transport;
import com.valmenex.termius.libtermius.ConnectionLogger;
import com.valmenex.termius.libtermius.ssh.QueueStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import emulation.SessionProtocol;
import transport.TransportFactory;

public class LocalTransportFactory implements TransportFactory {

    static final String ANDROID_SHELL = "/system/bin/sh";
    static final String FALLBACK_SHELL = "/bin/sh";

    private final String localPath;

    public LocalTransportFactory(String localPath) {
        this.localPath = localPath;
    }

    /**
     * The shell to start: the given path when it exists, else the first of /system/bin/sh and /bin/sh that does.
     */
    static String resolveShell(String path) {
        if (path != null && !path.isEmpty() && new File(path).canExecute()) {
            return path;
        }
        return new File(ANDROID_SHELL).canExecute() ? ANDROID_SHELL : FALLBACK_SHELL;
    }

    @Override
    public Transport create() {
        return new LocalShellTransport(resolveShell(localPath));
    }

    private static final class LocalShellTransport implements Transport {
        private final String shell;
        private final QueueStream screen = new QueueStream();
        private Process process;
        private OutputStream typed;

        LocalShellTransport(String shell) {
            this.shell = shell;
        }

        @Override
        public void connect(ConnectionLogger logger) throws IOException {
            logger.info("Starting " + shell);
            ProcessBuilder builder = new ProcessBuilder(shell, "-i").redirectErrorStream(true);
            builder.environment().put("TERM", "dumb");
            builder.environment().put("PS1", "$ ");
            process = builder.start();
            OutputStream processInput = process.getOutputStream();
            OutputStream echo = screen.getOutputStream();
            typed = new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    for (int i = off; i < off + len; i++) {
                        byte c = b[i];
                        if (c == '\r' || c == '\n') {
                            echo.write(new byte[]{'\r', '\n'});
                            processInput.write('\n');
                        } else {
                            echo.write(c);
                            processInput.write(c);
                        }
                    }
                }

                @Override
                public void flush() throws IOException {
                    processInput.flush();
                }
            };
            InputStream fromShell = process.getInputStream();
            Thread pump = new Thread(() -> {
                byte[] buffer = new byte[4096];
                try {
                    int n;
                    while ((n = fromShell.read(buffer)) != -1) {
                        for (int i = 0; i < n; i++) {
                            if (buffer[i] == '\n') {
                                echo.write('\r');
                            }
                            echo.write(buffer[i]);
                        }
                    }
                } catch (IOException ignored) {
                } finally {
                    screen.close();
                }
            }, "local-shell-output");
            pump.setDaemon(true);
            pump.start();
        }

        @Override
        public InputStream getInputStream() {
            return screen.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() {
            return typed;
        }

        /**
         * The new size is dropped. With no PTY behind the shell, it and its programs get no
         * window-size change (SIGWINCH), which they would get from a terminal. Screen-sized output
         * keeps its own idea of the width.
         */
        @Override
        public void resize(int columns, int rows) {
        }

        @Override
        public void close() {
            if (process != null) {
                process.destroy();
            }
            screen.close();
        }

        @Override
        public SessionProtocol getProtocol() {
            return SessionProtocol.Local;
        }
    }
}
