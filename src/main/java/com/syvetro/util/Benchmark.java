/*
 * Runs a Runnable under simple measurement and writes the results to the Android log. It can
 * report heap growth across one run, the wall-clock time of repeated runs, or the time for many
 * threads to run it at once after a common start. Each method is static and independent of the
 * others. The memory and time methods log exceptions thrown by the action and do not rethrow them.
 */
package com.syvetro.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

/**
 * 用于检测运行中的内存、时间、并发情况
 *
 */
public final class Benchmark {

	private static final String STOP_WATCH_TAG = "StopWatch";
	private static final String MEMORY_TAG = "Memory";

	/**
	 * 监控RUNNABLE内存使用
	 * 
	 * @param action
	 */
	public static void measureMemory(Runnable action) {
		long memoryTotal = 0;
		try {
			Log.d(MEMORY_TAG, "[start]");

			// Used heap is total minus free. The difference after the run is the growth, which a
			// garbage collection during the run can make small or even negative.
			memoryTotal = Runtime.getRuntime().totalMemory()
					- Runtime.getRuntime().freeMemory();
			action.run();

			memoryTotal = Runtime.getRuntime().totalMemory()
					- Runtime.getRuntime().freeMemory() - memoryTotal;
			Log.d(MEMORY_TAG, "memory used:" + memoryTotal + "bytes");
		} catch (Exception e) {
			Log.e(MEMORY_TAG, "[error]" + e.getMessage());
		} finally {
			Log.d(MEMORY_TAG, "[end]");
		}
	}

	/**
	 * 监控RUNNABLE运行时间
	 * 
	 * @param action
	 */
	public static void measureTime(Runnable action) {
		// A single run.
		measureTime(action, 1);
	}

	/**
	 * 监控RUNNABLE运行时间,执行指定次,并输出最后一次的时间差
	 * 
	 * @param action
	 * @param times
	 *            执行次数
	 */
	public static void measureTime(Runnable action, int times) {
		// Zero or negative counts are rejected before anything is logged.
		if (times <= 0)
			throw new IllegalArgumentException();
		long milliseconds = 0;
		long start = 0;
		long end = 0;

		try {
			Log.d(STOP_WATCH_TAG, "[start] loop-" + times + "times");
			for (int i = 0; i < times; i++) {
				// elapsedRealtime is a monotonic millisecond clock, so changes to the wall clock
				// do not distort the gap.
				start = SystemClock.elapsedRealtime();
				action.run();
				end = SystemClock.elapsedRealtime();
				// This is overwritten on each pass, so only the last run's duration is logged; for
				// example, runs of 12, 9 and 8 ms log 8.
				milliseconds = end - start;
			}
			Log.d(STOP_WATCH_TAG, "time elapsed:" + milliseconds);
		} catch (Exception e) {
			Log.e(STOP_WATCH_TAG, "[error]" + e.getMessage());
		} finally {
			Log.d(STOP_WATCH_TAG, "[end]");

		}
	}

	/**
	 * 测试并发下运行RUNNABLE的时间
	 * 
	 * @param action
	 * @param tasks
	 *            并发次数
	 * @throws InterruptedException
	 */
	public static void measureConcurrent(final Runnable action, final int tasks)
			throws InterruptedException {
		if (tasks <= 0)
			throw new IllegalArgumentException();
		// startSignal holds every worker at a gate until timing starts, and doneSignal counts down
		// once per worker.
		final CountDownLatch startSignal = new CountDownLatch(1);
		final CountDownLatch doneSignal = new CountDownLatch(tasks);

		for (int i = 0; i < tasks; i++)
			new Thread(new Runnable() {
				public void run() {
					try {
						startSignal.await();
						action.run();
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
					} finally {
						// This is counted down in finally so the waiting caller is released even
						// if the worker is interrupted or the action throws.
						doneSignal.countDown();
					}
				}
			}).start();

		Log.d(STOP_WATCH_TAG, "[start] task number:" + tasks);
		// The threads are already created and started but blocked on startSignal, so thread
		// creation falls outside the measured time.
		long start = SystemClock.elapsedRealtime();
		startSignal.countDown();
		// Blocks until every worker has finished; an interrupt here propagates as
		// InterruptedException.
		doneSignal.await();
		long end = SystemClock.elapsedRealtime();
		Log.d(STOP_WATCH_TAG, "time elapsed:" + (end - start));
	}

}
