/*
 * Configures log4j from mylog4j.xml on the classpath, then logs from a separate thread and waits
 * for it to finish.
 */
package de.dalvorio.cxcommons.elf.common.logging;

import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class DelayedTestMain {

	public static void main(final String[] args) {
		try {
			final ClassLoader cl = Thread.currentThread().getContextClassLoader();

			final URL configUrl = cl.getResource("mylog4j.xml");
			DOMConfigurator.configure(configUrl);

			test();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("Programmende");
	}

	private static void test() throws Exception {
		final Thread t = new Thread() {
			@Override
			public void run() {
				output();
			}
		};

		t.start();
		t.join();
		// The extra second after join gives the daemon log thread time to work before main
		// returns.
		Thread.sleep(1000);
	}


	/**
	 * Each of three rounds logs TRACE, DEBUG and INFO lines about 980 ms apart, about 29 seconds
	 * in all, then one ERROR, so events both age out and get flushed.
	 */
	private static void output() {
		final Logger logger = Logger.getRootLogger();

		try {
			for (int loop = 0; loop < 3; loop++) {
				for (int i = 0; i < 10; i++) {
					final String no = "#" + loop + "-" + i;
					logger.trace("Trace output " + no);
					Thread.sleep(980);
					logger.debug("Debug output " + no);
					Thread.sleep(980);
					logger.info("Info output " + no);
					Thread.sleep(980);
				}

				logger.error("Error output #" + loop);
				Thread.sleep(980);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
