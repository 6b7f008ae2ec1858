/*
 * Wraps a Runnable with a tag, an initial delay and a repeat interval, and records when it was
 * queued, how often it ran and whether it was canceled.
 */
package net.telvoto.survivalgames.extras;

public class DelayedTask
{
	private Runnable task;

	private String name;
	private String tag;

	private boolean canceled;

	private long queueTime;
	private long delay;
	private long repeat;
	private long passes;

	public DelayedTask(String tag, long delay, long repeat, Runnable task)
	{
		this("DelayedTask(" + tag + ")", tag, delay, repeat, task);
	}

	public DelayedTask(String name, String tag,long delay, long repeat, Runnable task)
	{
		this.name = name;
		this.tag = tag;

		this.delay = delay;
		this.repeat = repeat;

		this.task = task;

		canceled = false;
	}

	protected void queue()
	{
		// timeLeft measures from this timestamp in milliseconds.
		queueTime = System.currentTimeMillis();
	}

	public void run()
	{
		// The pass is counted before the task runs, so it still counts if the task throws.
		passes += 1;
		task.run();
	}

	public void cancel()
	{
		canceled = true;
	}

	public boolean canceled()
	{
		return canceled;
	}

	public String name()
	{
		return name;
	}

	public String tag()
	{
		return tag;
	}

	public long delay()
	{
		return delay;
	}

	public long repeat()
	{
		return repeat;
	}

	public long queueTime()
	{
		return queueTime;
	}

	public long timeLeft()
	{
		// Waits the delay before the first pass and the repeat interval after it. For example,
		// queued at 1000 with delay 500 and no passes, at 1200 this gives 300.
		long timeLeft = queueTime + (passes == 0 ? delay : repeat) - System.currentTimeMillis();

		if(timeLeft < 0) timeLeft = 0;

		return timeLeft;
	}

	public Runnable task()
	{
		return task;
	}
}
