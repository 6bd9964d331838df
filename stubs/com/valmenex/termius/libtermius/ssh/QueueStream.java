// Part of the native engine's stand-in: a byte queue that several writers (a channel's output and error
// streams) fill and one reader drains; closing it ends the reader's stream once the queue is empty.
package com.valmenex.termius.libtermius.ssh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class QueueStream {

    private byte[] buffer = new byte[16384];
    private int start;
    private int length;
    private boolean closed;

    private final InputStream input = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int n = read(one, 0, 1);
            return n == -1 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            synchronized (QueueStream.this) {
                while (length == 0 && !closed) {
                    try {
                        QueueStream.this.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new IOException("Interrupted", e);
                    }
                }
                if (length == 0) {
                    return -1;
                }
                int n = Math.min(len, length);
                for (int i = 0; i < n; i++) {
                    b[off + i] = buffer[(start + i) % buffer.length];
                }
                start = (start + n) % buffer.length;
                length -= n;
                return n;
            }
        }

        @Override
        public int available() {
            synchronized (QueueStream.this) {
                return length;
            }
        }

        @Override
        public void close() {
            QueueStream.this.close();
        }
    };

    private final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            synchronized (QueueStream.this) {
                if (closed) {
                    throw new IOException("Stream closed");
                }
                if (length + len > buffer.length) {
                    byte[] grown = new byte[Math.max(buffer.length * 2, length + len)];
                    for (int i = 0; i < length; i++) {
                        grown[i] = buffer[(start + i) % buffer.length];
                    }
                    buffer = grown;
                    start = 0;
                }
                for (int i = 0; i < len; i++) {
                    buffer[(start + length + i) % buffer.length] = b[off + i];
                }
                length += len;
                QueueStream.this.notifyAll();
            }
        }

        @Override
        public void close() {
            QueueStream.this.close();
        }
    };

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }
}
