package org.torbelor.core;

import org.torbelor.core.events.TimerListener;

/**
 * A timer whose time goes ahead by an interval on every cycle and which notifies its listeners.
 */
public interface Timer {

	public void start();

	public void stop();

	public void goAhead() throws IllegalArgumentException;

	public Object getTime();

	public void setTime(Object oTime) throws IllegalArgumentException;

	public Comparable getTimeStamp();

	public Object getInterval();

	public void setInterval(Object oInterval);

	public void addTimerListener(TimerListener tlListener);

	public void removeTimerListener(TimerListener tlListener);
}
