package edu.bramebex.bddminer.util;

import java.util.concurrent.TimeUnit;

/**
 * A class to time the progress of jobs.
 */
public class JobTimer
{
	private static final long NANOSECONDS_IN_SECOND = 1000000000;
	private static final long NANOSECONDS_IN_MILLISECOND = 1000000;
	private final long nJobs;
	private final long reportEvery; // report every 'reportEvery' jobs completed
	private final long maxSilentNanos; // report every 'maxSilentNanos' nanos
	private final Listener listener;

	private final OnlineStatistics history;
	private long lastReportedTime;
	private long lastReportedJob;
	private long lastJobStart;


	/**
	 * Constructor for job timer.
	 * @param nJobs the total number of jobs for this module
	 * @param minReports the minimum number of progress reports to be produced
	 * @param maxSilentSeconds always report progress every this many seconds
	 * @param listener the listener who will receive progress reports
	 */
	public JobTimer(long nJobs, long minReports, double maxSilentSeconds, Listener listener)
	{
		if (nJobs < 1)
			throw new IllegalArgumentException("nJobs must be at least one.");
		this.nJobs = nJobs;
		// The nJobs >= 1 check above keeps the divisor from being 0. For example, 1000 jobs and 3
		// reports give 333, so at least 3 count-based reports are made. -1 disables count-based
		// reports.
		if (minReports > 0)
			this.reportEvery = nJobs / Math.min(minReports, nJobs);
		else
			this.reportEvery = -1;
		// For example, 1.5 s becomes 1,500,000,000 ns. A non-positive value disables time-based
		// reports.
		if (maxSilentSeconds > 0)
			this.maxSilentNanos = (long)(maxSilentSeconds * NANOSECONDS_IN_SECOND);
		else
			this.maxSilentNanos = -1;
		this.listener = listener;
		lastReportedTime = System.nanoTime();
		lastReportedJob = 0;
		lastJobStart = System.nanoTime();
		history = new OnlineStatistics();
	}

	/**
	 * Note the start of a new job.
	 */
	public void jobStart()
	{
		lastJobStart = System.nanoTime();
	}

	/**
	 * Note the end of a job.
	 */
	public void jobComplete()
	{
		// Without a listener nothing is recorded, not even the count of completed jobs.
		if (listener == null) return;

		final long now = System.nanoTime();
		// Duration is measured from the last jobStart, or from construction if jobStart was never
		// called.
		history.update(now - lastJobStart);
		final long completedJobs = (long)history.count();

		// A report is due when enough jobs have finished or too long has passed since the last
		// report. Time is only checked when a job completes.
		if (   (reportEvery > 0 && (completedJobs - lastReportedJob) >= reportEvery)
			|| (maxSilentNanos > 0 && (now - lastReportedTime) > maxSilentNanos))
		{
			// For example, nJobs 10 with 4 completed gives 6.
			final long remainingJobs = nJobs - completedJobs;
			// The mean is in nanoseconds; dividing by NANOSECONDS_IN_MILLISECOND gives milliseconds,
			// so 2,500,000 ns is reported as 2.5.
			final long average = (long)history.mean();
			final long remainingTime = average * remainingJobs;
			listener.report(remainingJobs, (double) average / NANOSECONDS_IN_MILLISECOND,
					TimeUnit.NANOSECONDS.toMillis(remainingTime));
			lastReportedTime = now;
			lastReportedJob = completedJobs;
		}
	}

	/**
	 * A listener for reports.
	 */
	public interface Listener
	{
		/**
		 * Receive a progress report.
		 * @param remainingJobs the number of jobs still to run
		 * @param average the mean job duration in milliseconds
		 * @param remainingTimeMillis the estimated remaining time in milliseconds
		 */
		public void report(long remainingJobs, double average, long remainingTimeMillis);
	}
}
