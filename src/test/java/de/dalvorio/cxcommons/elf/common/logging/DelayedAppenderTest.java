/*
 * Checks DelayedAppender, which queues events and passes them on to its attached appenders after a
 * delay. Events leaving by age or queue overflow are dropped below a restrain threshold. An event
 * at the flush threshold writes the whole queue, and close does the same. Each test attaches a
 * capturing appender to the delayed one and routes one logger only through it.
 */
package de.dalvorio.cxcommons.elf.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.xml.DOMConfigurator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DelayedAppenderTest {
	/**
	 * It records each event as "LEVEL message". The methods are synchronized because, in the first
	 * test, delivery comes after the delay with no logging call to carry it.
	 */
	private static class CapturingAppender extends AppenderSkeleton {
		private final List<String> messages = new ArrayList<String>();

		@Override
		protected synchronized void append(final LoggingEvent event) {
			messages.add(event.getLevel() + " " + event.getMessage());
		}

		synchronized List<String> messages() {
			// It returns a copy, so assertions read a snapshot while events may still arrive.
			return new ArrayList<String>(messages);
		}

		@Override
		public void close() {
		}

		@Override
		public boolean requiresLayout() {
			return false;
		}
	}

	private final DelayedAppender delayed = new DelayedAppender();
	private final CapturingAppender captured = new CapturingAppender();
	private final Logger logger = Logger.getLogger(DelayedAppenderTest.class);

	@Before
	public void joinLogger() {
		// A 10 second delay keeps events queued through a quick test, so only a flush, an overflow
		// or close can release them.
		delayed.setDelay(10000);
		delayed.addAppender(captured);
		// Without additivity, events reach only the delayed appender and not the root logger's
		// appenders.
		logger.setAdditivity(false);
		logger.setLevel(Level.TRACE);
		logger.addAppender(delayed);
	}

	@After
	public void closeAppender() {
		logger.removeAllAppenders();
		delayed.close();
	}

	@Test
	public void eventIsHeldForTheDelayAndLowOnesAreDropped() throws Exception {
		delayed.setDelay(300);
		long start = System.currentTimeMillis();
		logger.info("low");
		logger.warn("held");
		// Nothing is delivered at logging time; both events wait in the queue.
		assertTrue(captured.messages().isEmpty());

		// The loop polls for up to 5 s, then checks that at least the 300 ms delay passed and that
		// INFO "low" was dropped while WARN "held" went through.
		while (captured.messages().isEmpty() && System.currentTimeMillis() - start < 5000) {
			Thread.sleep(10);
		}
		assertTrue(System.currentTimeMillis() - start >= 300);
		assertEquals(Arrays.asList("WARN held"), captured.messages());
	}

	@Test
	public void flushThresholdWritesTheWholeQueueInOrder() {
		logger.trace("a");
		logger.warn("b");
		logger.error("c");
		// ERROR reaches the flush threshold and writes the queue in arrival order, even TRACE,
		// which restraint would drop on ageing out.
		assertEquals(Arrays.asList("TRACE a", "WARN b", "ERROR c"), captured.messages());
	}

	@Test
	public void fullQueueReleasesItsEldestEvent() {
		// Traced with size 2: the queue holds [1, 2]. Adding 3 releases 1, a WARN that is written.
		// Adding 4 releases 2, a DEBUG that is dropped, so the output stays "WARN 1".
		delayed.setQueueSize(2);
		logger.warn("1");
		logger.debug("2");
		logger.warn("3");
		assertEquals(Arrays.asList("WARN 1"), captured.messages());
		logger.warn("4");
		assertEquals(Arrays.asList("WARN 1"), captured.messages());
	}

	@Test
	public void closeWritesWhatIsLeftAndDropsLaterEvents() {
		logger.debug("a");
		logger.warn("b");
		delayed.close();
		logger.warn("c");
		// Close wrote DEBUG a and WARN b; c came after close and was dropped.
		assertEquals(Arrays.asList("DEBUG a", "WARN b"), captured.messages());
	}

	@Test
	public void demoConfigurationSetsUpTheAppender() {
		// The configuration read here is asserted to build an appender named delayed with a
		// console appender inside. The finally block resets log4j so the next test starts clean.
		DOMConfigurator.configure(DelayedTestMain.class.getClassLoader().getResource("mylog4j.xml"));
		try {
			DelayedAppender demo = (DelayedAppender) Logger.getRootLogger().getAppender("delayed");
			assertEquals(5000, demo.getDelay());
			assertSame(Level.INFO, demo.getRestrainThreshold());
			assertSame(Level.ERROR, demo.getFlushThreshold());
			assertEquals(100, demo.getQueueSize());
			assertTrue(demo.getAppender("console") instanceof ConsoleAppender);
		} finally {
			LogManager.resetConfiguration();
		}
	}
}
