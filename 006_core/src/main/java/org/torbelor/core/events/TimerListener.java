package org.torbelor.core.events;

import java.util.EventListener;

/**
 * Listens to a Timer.
 */
public interface TimerListener extends EventListener {

	/** The timer went ahead one cycle. */
	public void onGoneAhead(TimerEvent e);

	/** The timer's interval was set. */
	public void onIntervalSet(TimerEvent e);

	/** The timer's time was set. */
	public void onTimeSet(TimerEvent e);
}
