/*
 * Runs the SIXml link of one Terminal. Connect, reader and timer threads hand their results
 * through post to one event thread, where the state machine gets connect results, parsed messages,
 * timeouts and link losses one at a time. Each posted task carries a connection or timeout
 * generation, so results of a replaced or closed connection, or of a disarmed timer, are dropped
 * when they arrive. setStateMachine must be called before connect, and dispose stops both
 * executors.
 */
package com.velneria.timapi.backends;

import com.velneria.timapi.Terminal;
import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;
import com.velneria.timapi.statemachine.sixml.StateMachine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SIXml link to the terminal and the thread the state machine runs on.
 *
 * One TCP connection to the terminal's address and port (TCP keep-alive on). Each message is one
 * frame: a 4-byte big-endian length, then that many bytes of UTF-8 XML (the message's XmlNode as
 * text). A reader thread reads the frames; every message, connect result, timeout and API request
 * is handed to the state machine on one event thread, in order. A connection that ends (end of
 * stream, read or write error) is reported as the keepAliveTimeout event.
 */
public class BackendSixml {

    /**
     * Milliseconds the connect thread waits for the TCP handshake before the attempt counts as
     * failed.
     */
    public static final int CONNECT_TIMEOUT_MS = 5000;
    /** Largest frame accepted from the terminal. */
    public static final int MAX_FRAME = 1 << 20;

    private final Terminal terminal;
    private final Logger logger;
    private final ExecutorService eventThread;
    private final ScheduledExecutorService timerThread;
    /**
     * Set by the thread factory when the event thread is made, so isEventThread can compare it
     * with the current thread; volatile because other threads read it.
     */
    private volatile Thread eventThreadRef;
    /**
     * Set after construction through setStateMachine; raise and the reader's posted tasks call it
     * without a null check.
     */
    private StateMachine stateMachine;

    // touched on the event thread only
    private int connectionGeneration;
    private Socket socket;
    private DataOutputStream output;
    /**
     * Starts at 0 and disconnect leaves it as it is, so the first nextSequenceNumber call returns
     * 1 and later calls keep counting.
     */
    private long sequenceNumber;
    private ScheduledFuture<?> timeoutTask;
    /**
     * Bumped by every disarm; a timer task that fires compares the value it captured with this one
     * to see whether it is still wanted.
     */
    private int timeoutGeneration;
    /**
     * Set by dispose; post checks it, so tasks are dropped instead of queued once disposal has
     * begun.
     */
    private volatile boolean disposed;

    public BackendSixml(final Terminal terminal) {
        this.terminal = terminal;
        this.logger = Logger.getLogger(Terminal.LOGGER_NAME + ".backends");
        // A single-thread executor runs the posted tasks one after another in the order they were
        // posted.
        eventThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "timapi-events");
                thread.setDaemon(true);
                eventThreadRef = thread;
                return thread;
            }
        });
        // The timer thread only schedules; the timeout itself is handed back to the event thread
        // through post.
        timerThread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "timapi-timer");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public Terminal getTerminal() {
        return terminal;
    }

    public void setStateMachine(StateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    /**
     * Returns false before the first task was posted, since eventThreadRef is still null then.
     */
    public boolean isEventThread() {
        return Thread.currentThread() == eventThreadRef;
    }

    /** Runs the task on the event thread; its exceptions are logged. */
    public void post(final Runnable task) {
        if (disposed) {
            return;
        }
        // After shutdown, execute throws RejectedExecutionException, which is caught below, so
        // late posts from reader or connect threads do not fail.
        try {
            eventThread.execute(new Runnable() {
                @Override
                public void run() {
                    // Catching Throwable here means a failing task is only logged and the tasks
                    // after it still run.
                    try {
                        task.run();
                    } catch (Throwable e) {
                        logger.log(Level.SEVERE, "event failed", e);
                    }
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            logger.fine("event after dispose dropped");
        }
    }

    /** Opens the connection on a thread of its own; the result comes as connected or connectFailed. */
    public void connect(final String host, final int port) {
        // Reads and writes connectionGeneration and socket without locks, as the other users of
        // those fields on the event thread do.
        closeSocket();
        // The connect thread keeps the new number. A later connect or disconnect raises the
        // counter, for example from 3 to 4, and the result of attempt 3 is then dropped.
        final int generation = ++connectionGeneration;
        Thread connector = new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking connect runs here, off the event thread, so other events keep being
                // handled for up to five seconds of waiting.
                final Socket newSocket = new Socket();
                try {
                    newSocket.setKeepAlive(true);
                    newSocket.setTcpNoDelay(true);
                    newSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onConnected(generation, newSocket);
                        }
                    });
                } catch (final IOException e) {
                    logger.info("connect to " + host + ":" + port + " failed: " + e);
                    closeQuietly(newSocket);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A failure of an attempt that has since been replaced or cancelled
                            // raises no event.
                            if (generation == connectionGeneration) {
                                raise(Event.CONNECT_FAILED);
                            }
                        }
                    });
                }
            }
        }, "timapi-connect");
        connector.setDaemon(true);
        connector.start();
    }

    private void onConnected(int generation, Socket newSocket) {
        // A socket that arrives after a newer connect, after a disconnect or after dispose is
        // closed and not used.
        if (generation != connectionGeneration || disposed) {
            closeQuietly(newSocket);
            return;
        }
        try {
            socket = newSocket;
            output = new DataOutputStream(newSocket.getOutputStream());
            // The reader starts before CONNECTED is raised, but its posted messages queue behind
            // this task, so the state machine always sees CONNECTED first.
            startReader(generation, new DataInputStream(newSocket.getInputStream()));
        } catch (IOException e) {
            // If the streams cannot be got, socket and output are cleared before the failure is
            // raised.
            closeSocket();
            raise(Event.CONNECT_FAILED);
            return;
        }
        raise(Event.CONNECTED);
    }

    private void startReader(final int generation, final DataInputStream input) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Frame header: the 4-byte big-endian length that writeInt puts in front
                        // of each frame in send.
                        int length = input.readInt();
                        // A length below 0 or above MAX_FRAME (1,048,576 bytes) ends the link as
                        // lost, and no buffer is made for it.
                        if (length < 0 || length > MAX_FRAME) {
                            throw new IOException("bad frame length " + length);
                        }
                        byte[] frame = new byte[length];
                        // Blocks until the whole frame has arrived; if the stream ends inside a
                        // frame, an EOFException ends the loop.
                        input.readFully(frame);
                        logger.fine("<< " + new String(frame, StandardCharsets.UTF_8));
                        // Parsing runs on the reader thread; an exception from it ends the loop
                        // like a read error does.
                        final XmlNode message = XmlNode.parse(frame);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Messages still queued from an older connection are ignored once
                                // the generation has moved on.
                                if (generation == connectionGeneration) {
                                    stateMachine.processMessage(message);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    logger.fine("reader ended: " + e);
                    // Each end of the loop comes here, also a close made by disconnect or connect;
                    // the generation check in lost keeps such a close from raising an event.
                    lost(generation);
                }
            }
        }, "timapi-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void lost(final int generation) {
        post(new Runnable() {
            @Override
            public void run() {
                // The socket check makes the loss event fire once per connection, even when both
                // the reader and a failed send report it.
                if (generation == connectionGeneration && socket != null) {
                    closeSocket();
                    raise(Event.KEEP_ALIVE_TIMEOUT);
                }
            }
        });
    }

    /** Sends one message; a write error is reported as a lost connection. */
    public void send(SixmlMessage message) {
        // Runs on the calling thread and reads output without a lock. When output is null, socket
        // is null too, so the posted loss check raises no event and the message is not written.
        String xml = message.toXmlNode().toXml();
        logger.fine(">> " + xml);
        if (output == null) {
            lost(connectionGeneration);
            return;
        }
        try {
            // The length counts UTF-8 bytes, not characters: "é" is one character but two bytes,
            // so its header says 2.
            byte[] frame = xml.getBytes(StandardCharsets.UTF_8);
            output.writeInt(frame.length);
            output.write(frame);
            // flush sends the frame at once; with TCP_NODELAY, set in connect, it is not held back
            // to be joined with later data.
            output.flush();
        } catch (IOException e) {
            logger.info("send failed: " + e);
            lost(connectionGeneration);
        }
    }

    public long nextSequenceNumber() {
        // Not synchronized; the numbers go 1, 2, 3 for the life of the backend.
        return ++sequenceNumber;
    }

    /** Closes the connection (or forgets the one being made); nothing more of it is reported. */
    public void disconnect() {
        // Raising the generation turns every pending connect result, reader message and loss
        // report of the old connection into a no-op.
        connectionGeneration++;
        closeSocket();
        disarmTimeout();
    }

    /** After the given time the timeout event is raised, unless disarmed or re-armed before. */
    public void armTimeout(long millis) {
        // Disarming first means at most one timeout is pending; the generation captured next is
        // the value after that bump.
        disarmTimeout();
        final int generation = timeoutGeneration;
        timeoutTask = timerThread.schedule(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A timer that fired just before a disarm or re-arm is still posted, but
                        // this check drops it, since cancel cannot stop a task that is already
                        // running.
                        if (generation == timeoutGeneration) {
                            timeoutTask = null;
                            raise(Event.TIMEOUT);
                        }
                    }
                });
            }
        }, millis, TimeUnit.MILLISECONDS);
    }

    public void disarmTimeout() {
        timeoutGeneration++;
        if (timeoutTask != null) {
            // false leaves a running task uninterrupted; the generation check makes its post
            // harmless.
            timeoutTask.cancel(false);
            timeoutTask = null;
        }
    }

    /** Closes the connection and stops the threads; no event runs afterwards. */
    public void dispose() {
        // disconnect is queued before disposed is set, so it still runs; posts made after that are
        // dropped.
        post(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        });
        disposed = true;
        // shutdown lets queued tasks, the disconnect among them, finish; the timer is stopped at
        // once.
        eventThread.shutdown();
        timerThread.shutdownNow();
        try {
            // On the event thread, waiting for its own termination would block, so the wait is
            // skipped there; elsewhere it lasts at most two seconds.
            if (!isEventThread()) {
                eventThread.awaitTermination(2, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private enum Event { CONNECTED, CONNECT_FAILED, TIMEOUT, KEEP_ALIVE_TIMEOUT }

    /**
     * Maps each event to its state machine method; an exception from the handler goes to
     * eventFailed instead of up to the task that raised it.
     */
    private void raise(Event event) {
        try {
            switch (event) {
                case CONNECTED: stateMachine.eventConnected(); break;
                case CONNECT_FAILED: stateMachine.eventConnectFailed(); break;
                case TIMEOUT: stateMachine.eventTimeout(); break;
                case KEEP_ALIVE_TIMEOUT: stateMachine.eventKeepAliveTimeout(); break;
            }
        } catch (Exception e) {
            stateMachine.eventFailed(e);
        }
    }

    /**
     * Also clears output, so send treats the link as gone; it also works when nothing is open.
     */
    private void closeSocket() {
        if (socket != null) {
            closeQuietly(socket);
        }
        socket = null;
        output = null;
    }

    /**
     * Close errors are ignored because the socket is dropped either way.
     */
    private static void closeQuietly(Socket toClose) {
        try {
            toClose.close();
        } catch (IOException e) {
            // closing anyway
        }
    }
}
