/*
 * Computes the date grid for one month of a month view from a year and a Calendar month value
 * (zero-based, as Calendar uses). The constructor does all the work once, and the getters only
 * return the cached results. It finds the first and last day of the month, then widens them to
 * whole weeks. From that padded range it counts the rows, keeps the seven dates of the first row
 * and records a week-of-year number for each row.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper class to handle date layout on the month control.
 */
class MonthLayout
{
	private int year;
	private int month;
	private Calendar cal = Calendar.getInstance();
	private Date firstDayOfMonth;
	private Date lastDayOfMonth;
	private Date firstDay;
	private Date lastDay;
	private Date[] dayLabels;
	private int numberOfWeeks;
	private int firstDayInYear;
	private int lastDayInYear;
	private int[] weekNumbers;

	public MonthLayout(int year, int month) 
	{
		this.year = year;
		this.month = month;
		this.cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month );
		
		doLayout();
				
	}

	private void doLayout() 
	{
		// first day of month
		int firstDayOfWeek = cal.getFirstDayOfWeek();
		// Day of week just before firstDayOfWeek, wrapping within 1..7: Sunday (1) gives (1+5)%7+1
		// = 7, Saturday; Monday (2) gives Sunday (1).
		int lastDayOfWeek = (firstDayOfWeek + 5) % 7 + 1;
				
		cal.set(Calendar.DAY_OF_MONTH,1);
		// Fixes every date to 05:00:00.000 so all grid dates share one time of day.
		cal.set(Calendar.HOUR_OF_DAY, 5);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		firstDayOfMonth = cal.getTime();
		
		// free days before first day of month
		while ( cal.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek )
		{
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		firstDay = cal.getTime();
		firstDayInYear = cal.get(Calendar.DAY_OF_YEAR);
		
		
		// last day of month
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month );
		
		cal.set(Calendar.DAY_OF_MONTH,1);
		cal.set(Calendar.HOUR_OF_DAY, 5);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		int lastDayOfCurrentMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH,lastDayOfCurrentMonth);
		lastDayOfMonth = cal.getTime();
		
		// free days after last day of month
		while ( cal.get(Calendar.DAY_OF_WEEK) != lastDayOfWeek )
		{
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		lastDay = cal.getTime();
		lastDayInYear = cal.get(Calendar.DAY_OF_YEAR);
		

		// day labels
		dayLabels = new Date[7];	
		int count = 1;
		cal.setTime(firstDay);
		// The loop counts the days before lastDay, and count starts at 1, so it ends as the total
		// grid days: a 35-day grid gives count 35 and 5 weeks.
		while (cal.getTime().before(lastDay))
		{	
			if (count <= 7) dayLabels[count-1] = cal.getTime();
			count++;
			cal.add(Calendar.HOUR, 24);
		}
		numberOfWeeks = (int)Math.round(count/7.0d);
		
		weekNumbers = new int[numberOfWeeks];
		cal.setTime(firstDay);
		for (int i = 0; i < numberOfWeeks; i++)
		{
			// Each row steps 168 hours (one week) from firstDay.
			weekNumbers[i] = cal.get(Calendar.WEEK_OF_YEAR);
			cal.add(Calendar.HOUR, 168);
		}
		
	}
	
	public Date getFirstDay()
	{
		return firstDay;
	}
	
	public Date getLastDay()
	{
		return lastDay;
	}
	
	public int getFirstDayInYear()
	{
		return firstDayInYear;
	}
	
	public int getLastDayInYear()
	{
		return lastDayInYear;
	}
	
	public int getNumberOfWeeks()
	{
		return numberOfWeeks;
	}
	
	public int getYear()
	{
		return year;
	}
	
	public int getMonth()
	{
		return month;
	}
	
	public int getWeekNumber(int row)
	{
		return weekNumbers[row];
	}
	
	public Date[] getDayLabels()
	{
		return dayLabels.clone();
	}
	
	public Date getFirstDayOfMonth()
	{
		return firstDayOfMonth;
	}
	
	public Date getLastDayOfMonth()
	{
		return lastDayOfMonth;
	}
	
}
