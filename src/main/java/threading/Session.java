/*
 * Runs the same loop on a fixed pool. startLoop submits the session itself once per thread, and
 * each thread repeats runnable.run, afterRun and a sleep until destroy clears running. Subclasses
 * without a runnable put their work in afterRun.
 */
package threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Сессия со своим пулом потоков: крутит цикл r.run(), afterRun(), сон.
 */
public class Session implements Runnable {

	private static final Logger log = Logger.getLogger(Session.class);

	private final ExecutorService executor;
	private final Runnable runnable;
	private final int threadsCount;
	private final int sleepInterval;
	/**
	 * volatile so every pool thread sees destroy's change on its next check.
	 */
	private volatile boolean running = false;

	public Session(Runnable r, String threadName, int threadsCount, int sleepInterval) {
		this.runnable = r;
		this.threadsCount = threadsCount;
		this.sleepInterval = sleepInterval;
		this.executor = Executors.newFixedThreadPool(threadsCount, task -> new Thread(task, threadName));
	}

	public Session(Runnable r, String threadName, int threadsCount) {
		this(r, threadName, threadsCount, 10);
	}

	public Session(String name, int executorSize) {
		this(null, name, executorSize);
	}

	/**
	 * Запустить цикл сессии (не из конструктора: поля наследников ещё не заданы)
	 */
	public void startLoop() {
		running = true;
		for (int i = 0; i < threadsCount; i++) {
			executor.execute(this);
		}
	}

	@Override
	public void run() {
		while (running) {
			try {
				if (runnable != null) runnable.run();
				afterRun();
			} catch (Exception e) {
				// An exception ends only that pass; the thread logs it and keeps looping.
				log.error("session loop", e);
			}
			try {
				Thread.sleep(sleepInterval);
			} catch (InterruptedException e) {
				// An interrupt ends this thread's loop for good.
				return;
			}
		}
	}

	public void afterRun() {
	}

	public void destroy() {
		running = false;
		executor.shutdown();
	}
}
