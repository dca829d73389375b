/*
 * Buffers log4j events and passes them to attached appenders only after a delay, so low-level
 * events can be dropped unless a severe event arrives soon after them. append puts each event in a
 * FIFO queue. A daemon log thread takes the eldest event once it has aged past the delay and
 * forwards it only if its level is at least the restrain threshold. An event at or above the flush
 * threshold writes the whole queue at once, without filtering. The queue monitor guards the queue
 * and the closed flag, and the aai monitor guards the attached appenders.
 */
package de.dalvorio.cxcommons.elf.common.logging;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.helpers.AppenderAttachableImpl;
import org.apache.log4j.spi.AppenderAttachable;
import org.apache.log4j.spi.LoggingEvent;

public class DelayedAppender extends AppenderSkeleton implements AppenderAttachable {
	/**
	 * Pairs an event with the wall-clock time it was queued; the log thread measures age from this
	 * time, not from the event's own timestamp.
	 */
	private static class LoggingEventElement {
		private final LoggingEvent event;
		private final long timestamp;

		public LoggingEventElement(final LoggingEvent event) {
			this.event = event;
			this.timestamp = System.currentTimeMillis();
		}
	}


	/**
	 * With these defaults, events below WARN are dropped when they age out, ERROR and above flush
	 * the queue, and each event waits about ten seconds.
	 */
	private static final Priority DEFAULT_RESTRAIN_THRESHOLD = Level.WARN;
	private static final Priority DEFAULT_FLUSH_THRESHOLD = Level.ERROR;
	private static final long DEFAULT_DELAY = 10000;
	private static final int DEFAULT_QUEUE_SIZE = 10000;

	/**
	 * Downstream appenders; every access except isAttached locks on this object.
	 */
	private final AppenderAttachableImpl aai = new AppenderAttachableImpl();
	/**
	 * Pending events, eldest first; its monitor also guards closed and is the one the log thread
	 * waits on.
	 */
	private final Queue<LoggingEventElement> queue = new LinkedList<>();
	private final LogThread logThread;

	private Priority restrainThreshold = DEFAULT_RESTRAIN_THRESHOLD;
	private Priority flushThreshold = DEFAULT_FLUSH_THRESHOLD;

	private long delay = DEFAULT_DELAY;
	private int queueSize = DEFAULT_QUEUE_SIZE;

	private boolean closed = false;


	/**
	 * Starting the thread here makes the appender live from construction; as a daemon it does not
	 * keep the JVM running.
	 */
	public DelayedAppender() {
		logThread = new LogThread();
		logThread.setDaemon(true);
		logThread.start();
	}

	public void addAppender(final Appender newAppender) {
		synchronized (aai) {
			aai.addAppender(newAppender);
		}
	}

	public Enumeration<Appender> getAllAppenders() {
		synchronized (aai) {
			return aai.getAllAppenders();
		}
	}

	public Appender getAppender(final String name) {
		synchronized (aai) {
			return aai.getAppender(name);
		}
	}

	public boolean isAttached(final Appender appender) {
		return aai.isAttached(appender);
	}

	public void removeAllAppenders() {
		synchronized (aai) {
			aai.removeAllAppenders();
		}
	}

	public void removeAppender(final Appender appender) {
		synchronized (aai) {
			aai.removeAppender(appender);
		}
	}

	public void removeAppender(final String name) {
		synchronized (aai) {
			aai.removeAppender(name);
		}
	}

	private void appendOnAppenders(final LoggingEvent event) {
		synchronized (aai) {
			aai.appendLoopOnAppenders(event);
		}
	}


	public void setRestrainThreshold(final Priority restrainThreshold) {
		this.restrainThreshold = restrainThreshold;
	}

	public Priority getRestrainThreshold() {
		final Priority prio = this.restrainThreshold;
		return (prio != null) ? prio : DEFAULT_RESTRAIN_THRESHOLD;
	}

	public void setFlushThreshold(final Priority flushThreshold) {
		this.flushThreshold = flushThreshold;
	}

	public Priority getFlushThreshold() {
		final Priority prio = this.flushThreshold;
		return (prio != null) ? prio : DEFAULT_FLUSH_THRESHOLD;
	}


	public void setDelay(final long delay) {
		this.delay = delay;
	}

	/**
	 * Zero or negative falls back to the default, so setDelay(0) means 10000 ms, not immediate
	 * output.
	 */
	public long getDelay() {
		return (this.delay > 0) ? this.delay : DEFAULT_DELAY;
	}

	public int getQueueSize() {
		return (this.queueSize > 0) ? this.queueSize : DEFAULT_QUEUE_SIZE;
	}

	public void setQueueSize(final int queueSize) {
		this.queueSize = queueSize;
	}


	@Override
	protected void append(final LoggingEvent event) {
		System.out.println("Append: " + event.getLevel() + ": " + event.getMessage());
		synchronized (queue) {
			if (!closed) {
				final int maxQueueSize = getQueueSize();
				// A full queue releases its eldest event early through the restrain filter before
				// the new one is added. Example: with queueSize 3 and three pending events, the
				// eldest is written if it is WARN or higher and dropped otherwise.
				if (queue.size() >= maxQueueSize) {
					final LoggingEventElement eldestEvent = queue.poll();
					if (eldestEvent != null) {
						processLoggingEvent(eldestEvent.event);
					}
				}

				queue.offer(new LoggingEventElement(event));

				final Level eventLevel = event.getLevel();
				// An ERROR event, for example, flushes every queued event, including DEBUG ones,
				// so the context before an error is written; otherwise the waiting log thread is
				// woken.
				if ((eventLevel != null) && eventLevel.isGreaterOrEqual(getFlushThreshold())) {
					flushQueue();
				} else {
					queue.notifyAll();
				}
			}
		}
	}

	/**
	 * Writes every queued event in order whatever its level, holding the queue lock while it takes
	 * the aai lock.
	 */
	private void flushQueue() {
		synchronized (queue) {
			LoggingEventElement el = null;
			while ((el = queue.poll()) != null) {
				appendOnAppenders(el.event);
			}
		}
	}


	private class LogThread extends Thread {
		public LogThread() {
			super(LogThread.class.getSimpleName());
		}

		@Override
		public void run() {
			try {
				// The loop ends only on interrupt; the finally block closes the appender however
				// the thread stops.
				while (!isInterrupted()) {
					processQueue();
				}
			} finally {
				close();
			}
		}
	}

	private void processQueue() {
		processLoggingEvent(getNextLoggingEvent());
	}

	private void processLoggingEvent(final LoggingEvent event) {
		if (event != null) {
			final Level eventLevel = event.getLevel();
			if ((eventLevel != null) && eventLevel.isGreaterOrEqual(getRestrainThreshold())) {
				appendOnAppenders(event);
			}
		}
	}

	/**
	 * Returns an event only once the eldest has aged past the delay; otherwise it returns null
	 * after waiting, and the run loop calls again. Example: with delay 10000 and an event queued
	 * 9500 ms ago, it sleeps 510 ms and the next call returns that event.
	 */
	private LoggingEvent getNextLoggingEvent() {
		long remainingTime;
		synchronized (queue) {
			final LoggingEventElement element = queue.peek();
			// wait for new elements
			if (element == null) {
				try {
					queue.wait();
				} catch (InterruptedException e) {
					// keep the interrupt flag so the log thread stops
					Thread.currentThread().interrupt();
				}
				return null;
			}

			// wait for the eldest queue element to get in-date
			final long currentDelay = System.currentTimeMillis() - element.timestamp;
			// If the clock went backwards and the age is negative, -1 releases the event at once.
			remainingTime = (currentDelay < 0) ? -1 : (getDelay() - currentDelay);
			if (remainingTime <= 0) {
				queue.poll();
				return element.event;
			}
		}

		// Sleeps outside the lock so append is not blocked meanwhile; the extra 10 ms makes sure
		// the event has aged past the delay on the next check.
		if (remainingTime > 0) {
			try {
				Thread.sleep(remainingTime + 10);
			} catch (InterruptedException e) {
				// keep the interrupt flag so the log thread stops
				Thread.currentThread().interrupt();
			}
		}

		return null;
	}


	public boolean isClosed() {
		synchronized (queue) {
			return closed;
		}
	}

	/**
	 * Setting closed under the queue lock makes append ignore later events; a second call returns
	 * at once.
	 */
	public void close() {
		synchronized (queue) {
			if (closed) {
				return;
			}

			closed = true;
		}

		// Stops the log thread; the flush then writes what is left without filtering, and the
		// attached appenders are closed and removed.
		logThread.interrupt();

		flushQueue();
		removeAllAppenders();
	}

	/**
	 * Events go out unformatted; any layout belongs to the attached appenders.
	 */
	public boolean requiresLayout() {
		return false;
	}
}
