/*
 * Adapts a Main.Executor to Runnable so it can be passed to code that takes a Runnable, such as a
 * Thread. getInstance creates the single shared helper, and getRunnableFrom wraps the given
 * executor in an ExecutorRunnable whose run calls execute.
 */
package com.raltafen.apiXds.main.helpers;

import com.raltafen.apiXds.main.Main;

public class ExecutorHelper {
	private static ExecutorHelper 	m_instance;
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	private ExecutorHelper() {
		
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public static ExecutorHelper getInstance() {
		// The helper is created on the first call, and that same instance is returned on later
		// calls.
		if (m_instance == null) {
			m_instance = new ExecutorHelper();
		}
		
		return m_instance;
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	public Runnable getRunnableFrom(Main.Executor executor) {
		// Each call returns a new wrapper, and the executor does not run until run is called.
		return new ExecutorRunnable(executor);
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Inner class
	private static class ExecutorRunnable implements Runnable {
		private Main.Executor	m_executor;
		
		public ExecutorRunnable(Main.Executor executor) {
			m_executor = executor;
		}
		
		public void run() {
			try {
				m_executor.execute();
			} catch (Exception ex) {
				// Runnable.run cannot throw checked exceptions, so any failure from execute is
				// rethrown unchecked with the original exception as its cause.
				throw new RuntimeException(ex);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
}
