package org.torbelor.core.events;

import java.util.EventObject;

import org.torbelor.core.Timer;

/**
 * Event sent to a TimerListener; its source is the timer.
 */
public class TimerEvent extends EventObject {

	public TimerEvent(Timer source) {
		super(source);
	}
}
