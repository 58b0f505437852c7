/*
 * Times named tasks by wall-clock milliseconds and logs them as an indented tree. Static methods
 * forward to one shared instance whose root Entry owns the tree; a dotted name such as
 * "sync.fetch" is split into a path of child entries. A start creates any missing path and records
 * the time, a matching end adds the elapsed time to that entry's total, and a report sums the tree
 * into the root and logs it.
 */
package com.pelrolio.agentry.client.android.ui.utils;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides a method for simple profiling of tasks. Can be used to easy-directly instrument a product
 * for analyzing its performance characteristics.
 */
public class Profiler
{
	private static final String TAG = "Profiler";

	static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
	/**
	 * Starts true and nothing here sets it false; start and end messages are logged only when this
	 * and the caller's listen flag are both true.
	 */
	static boolean _debugMsg = true;
	
	/**
	 * The public constructor makes separate trees that none of the static methods ever reach.
	 */
	private static Profiler _instance = new Profiler();
	/**
	 * Once set it stays set; staticClear and staticReport(long) do not test it.
	 */
	private static boolean _disable;
	private Entry _root = new Entry("ROOT");
	
	public Profiler()
	{
	}
	public static void staticReport()
	{
		if(_disable)
			return;
		
		_instance.report();
	}
	public static void staticReport(long delay)
	{
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				timer.cancel();
			}
		}, delay);
	}
	public static void setDebug()
	{
		_debugMsg = true;
	}
	public static void setDisable()
	{
		_disable = true;
	}
	public static void taskEnd(String name)
	{
		if(_disable)
			return;
		
		staticTaskEnd(name, true);
	}
	/**
	 * An end for a name never started throws inside the instance; it is logged here instead of
	 * reaching the caller.
	 */
	public static void staticTaskEnd(String name, boolean listen)
	{
		if(_disable)
			return;
		
		try
		{
			_instance.taskEnd(name, listen);	
		}
		catch(NoSuchElementException e)
		{
			LOGGER.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * The notes reach only this debug line; listen is false so the entry's own end message is
	 * suppressed.
	 */
	public static void taskEnd(String mdFileName, String notes)
	{
		if(_disable)
			return;
		
		LOGGER.d(TAG, "TaskEnd " + mdFileName + ":" + notes);
		staticTaskEnd(mdFileName, false);
	}
	
	public static Entry taskStart(String name)
	{
		return staticTaskStart(name, true);
	}
	
	public static Entry staticTaskStart(String name, boolean listen)
	{
		if(_disable)
			return null;
		return _instance.taskStart(name, listen);
	}
	
	public static Entry taskStart(String mdFileName, String notes)
	{
		if(_disable)
			return null;
		
		LOGGER.d(TAG, "TaskStart " + mdFileName + ":" + notes);
		return staticTaskStart(mdFileName, false);
	}

	public static void staticClear()
	{
		_instance.clear();
	}
	/**
	 * A _startTime of 0 marks an entry that is not running, so an end with no start adds nothing.
	 */
	public class Entry
	{
		private String _name;
		long _totalTime;
		long _startTime;
		private ArrayList<Entry> _children = new ArrayList<Entry>();

		Entry(String name)
		{
			_name = name;
		}
		void clear()
		{
			_children.clear();
			_startTime = 0;
			_totalTime = 0;
		}
		/**
		 * Walks or builds one level per segment, e.g. ["a","b"] finds or adds child "a", then
		 * child "b" under it.
		 */
		Entry create(List<String> name)
		{
			Entry e = findChild(name.get(0));
			if(e == null)
			{
				e = new Entry(name.get(0));
				_children.add(e);
			}
			if(name.size() > 1)
			{
				return e.create(name.subList(1, name.size()));
			}
			
			return e;
		}
		Entry create(String name)
		{
			return create(getNames(name));
		}
		/**
		 * Ends this entry and its direct children only; deeper descendants keep running.
		 */
		void endAll()
		{
			taskEnd(false);
			for(Entry e : _children)
				e.taskEnd(false);
		}
		/**
		 * Returns null as soon as any segment along the path has no matching child.
		 */
		Entry findChild(List<String> name)
		{
			for(Entry e : _children)
			{
				if(e._name.equals(name.get(0)))
				{
					if(name.size() > 1)
					{
						return e.findChild(name.subList(1, name.size()));
					}
					return e;
				}
			}
			return null;
		}
		Entry findChild(String name)
		{
			return findChild(getNames(name));
		}
		/**
		 * Picks a unit by size, e.g. 90000 ms prints 1.5 minutes and 2500 ms prints 2.5 seconds;
		 * an entry with no time prints just its name.
		 */
		void report(String prefix)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(prefix);
			sb.append(_name);
			if(_totalTime > 0)
			{
				sb.append(": ");
				if(_totalTime > 60000)
				{
					float minutes = _totalTime / 1000.0f;
					minutes /= 60.0f;
					sb.append(minutes);
					sb.append(" minutes");
				}
				else if(_totalTime > 1000)
				{
					float seconds = _totalTime / 1000.0f;
					sb.append(seconds);
					sb.append(" seconds");
				}
				else
				{
					sb.append(_totalTime);
					sb.append(" milliseconds");
				}
			}
			LOGGER.i(TAG, sb.toString());
			for(Entry e : _children)
				e.report(prefix + "  ");
		}
		long sum()
		{
			long sum = _totalTime;
			for(Entry e : _children)
				sum += e.sum();
			return sum;
		}
		void taskEnd(boolean listen)
		{
			if(_startTime > 0)
			{
				long currentTime = System.currentTimeMillis();
				_totalTime += (currentTime - _startTime);
				_startTime = 0;
			}
			if(_debugMsg && listen)
				LOGGER.d(TAG, "taskEnd " + _name);
		}
		/**
		 * Calling start twice discards the first start time.
		 */
		void taskStart(boolean listen)
		{
			_startTime = System.currentTimeMillis();
			if(_debugMsg && listen)
				LOGGER.d(TAG, "taskStart " + _name);
		}
	}
		
	static List<String> getNames(String name)
	{
		String [] names = name.split("\\.");
		
		return Arrays.asList(names);
	}
		
	void clear()
	{
		_root.clear();
	}
	void report()
	{
		// The root's total is cleared first so its previous sum is not counted again on a repeated
		// report.
		_root._totalTime = 0;
		_root._totalTime = _root.sum();
		_root.report("");
	}
	void taskEnd(String name, boolean listen) throws NoSuchElementException
	{
		Entry e = _root.findChild(name);
		if(e == null)
			throw new NoSuchElementException("Failed to find task: " + name);
		e.taskEnd(listen);
	}
	
	/**
	 * An unknown name creates its whole path, so a later taskEnd with the same name will find it.
	 */
	Entry taskStart(String name, boolean listen)
	{
		Entry e = _root.findChild(name);
		if(e == null)
		{
			e = _root.create(name);
		}
		e.taskStart(listen);
		return e;
	}
}
