package org.torbelor.core;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.torbelor.core.events.TimerEvent;
import org.torbelor.core.events.TimerListener;

/**
 * Autotimer is a virtual Timer.
 * It automatically goes one cycle forward every second.
 * See javadoc of various methods for definitive description.
 */
public class AutoTimer implements org.torbelor.core.Timer {

	/**
	 * The current time.
	 */
	GregorianCalendar time = null;

	/**
	 * default interval of milliseconds
	 */
	int interval = 0;

	/**
	 * default delay is 1000 milliseconds. 
	 */
	long delay = 1000;

	/**
	 * List of timer listeners
	 */
	List<TimerListener> timerListeners = new LinkedList<TimerListener>();

	/**
	 * Thread wich is filling the times.
	 * Uses Thread.sleep(delay);
	 */
	Thread thread=null;

	/**
	 * Construct and start AutoTimer
	 */
	public AutoTimer() {
		// Defaults to the current time, a 1000 ms step per cycle and an immediate start.
		this(new GregorianCalendar(), 1000, true);
	}

	/**
	 * 	Construct and start AutoTimer with given time and interval
	 * 
	 * @param time	Start time
	 * @param interval	Interval used for timer cycles
	 * @param start Start autotimer now. 
	 * @see start
	 */
	public AutoTimer(GregorianCalendar time, int interval, boolean start) {
		this.time=time;
		this.interval=interval;	
		if(start)
			start();			
	}
	
	/**
	 * Start timer
	 */
	public void start() {
		if(thread==null)
			thread = new Thread(new Runnable(){
				public void run() {
					while(true)
						try {
							// Each cycle advances the time before notifying, so listeners always
							// see the new value. The delay is read on every pass, so setDelay
							// takes effect after the current sleep.
							goAhead();
							fireTimeChanged();
							Thread.sleep(delay);
						} catch (InterruptedException e) {						
							return;
						}
				}					
			});
					
		// A Thread may be started only once; this guard keeps repeated start() calls from calling
		// Thread.start again while it runs.
		if(!thread.isAlive())
			thread.start();
	}
	
	/**
	 * Stop timer
	 */
	public void stop() {
		if(thread==null)
			return;
		
		thread.interrupt();
		thread=null;
	}
	
	/**
	 * Fire timerListener actions.
	 */
	protected void fireTimeChanged() {
		synchronized(timerListeners) {
			// Holding the list's monitor keeps add/remove from changing the list during iteration.
			// Each listener gets its own TimerEvent.
			for(TimerListener tl : timerListeners)
				tl.onGoneAhead(new TimerEvent(this));
		}
	}


	/**
	 * Adds easy access to add TimerListener
	 *
	 * @see	TimerListener
	 * @param tlListener TimerListener to add
	 */
	public void addTimerListener(TimerListener tlListener) {
		synchronized(timerListeners) {
			timerListeners.add(tlListener);
		}
	}


	/**
	 * Get millisecond interval on each cycle.
	 *
	 * @return Interval in milliseconds
	 */
	public Object getInterval() {
		return interval;
	}


	/**
	 * Return current timer value
	 *
	 * @return Current time
	 */
	public Object getTime() {
		return time;
	}


	/**
	 * Getting each timer a unique time (a GregorianCalendar object)
	 *
	 * @return Time of this timer.
	 */
	public Comparable getTimeStamp() {
		return time;
	}

	/**
	 * Go one interval further (Zeitsprung).
	 */
	public void goAhead() throws IllegalArgumentException {		
		goAhead(this.interval);		
	}
	
	public long getDelay() {
		return delay;
	}
	
	public void setDelay(long delay) {
		this.delay=delay;
	}
	
	public void goAhead(int millis) {
		synchronized(this) {
			// Calendar.add carries overflow into larger fields, e.g. 1500 ms past 12:00:59.000
			// gives 12:01:00.500. Negative values move the time back.
			time.add(Calendar.MILLISECOND, millis);
		}
	}


	/**
	 * Removes easy access to remove TimerListener
	 *
	 * @see	TimerListener
	 * @param tlListener TimerListener to remove
	 */
	public void removeTimerListener(TimerListener tlListener) {
		synchronized(timerListeners) {
			timerListeners.remove(tlListener);
		}
	}


	/**
	 * Set millisecond interval on each cycle.
	 *
	 * @param oInterval Interval in milliseconds
	 */
	public void setInterval(Object oInterval) {
		// Only an Integer is accepted. Listeners are notified after the new interval is stored.
		if (oInterval instanceof Integer){
			interval=(Integer)oInterval;
			synchronized(timerListeners) {
				for(TimerListener tl : timerListeners)
					tl.onIntervalSet(new TimerEvent(this));
			}
		}else
			throw new IllegalArgumentException("oInterval needs to be of type Integer/int");
	}


	/**
	 * 	Set time
	 *
	 * @param oTime
	 * @exception IllegalArgumentException, when oTime is not of type GregorianCalendar 
	 */
	public void setTime(Object oTime) throws IllegalArgumentException {
		// The lock is the calendar held before the swap, so a concurrent setTime that arrives
		// after the swap locks a different object.
		synchronized(time) {
			if (oTime instanceof GregorianCalendar)
				time=(GregorianCalendar)oTime;			
			else 
				throw new IllegalArgumentException("oTime needs to be of type GregorianCalendar");
			// Reached only when the type check passed, so listeners never hear of a rejected
			// value.
			synchronized(timerListeners) {
				for(TimerListener tl : timerListeners)
					tl.onTimeSet(new TimerEvent(this));
			}
		}
	}
}
