/*
 * Checks a timer driven both by hand and by its own cycles, through one listener. Each cycle adds
 * the interval and fires onGoneAhead, while a manual goAhead moves the time without an event. The
 * setters fire their own events, and stop freezes both the events and the time.
 */
package org.torbelor.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.torbelor.core.events.TimerEvent;
import org.torbelor.core.events.TimerListener;

class AutoTimerTest {

    @Test
    void ticksAdvanceByTheIntervalAndSettingsNotify() throws Exception {
        AutoTimer timer = new AutoTimer(new GregorianCalendar(2026, 0, 1, 12, 0, 0), 1500, false);
        timer.setDelay(20);
        // The listener runs on the timer's thread while the test reads from this list, so a
        // concurrent list is used.
        List<String> seen = new CopyOnWriteArrayList<>();
        timer.addTimerListener(new TimerListener() {
            public void onGoneAhead(TimerEvent e) {
                assertSame(timer, e.getSource());
                seen.add("tick " + ((GregorianCalendar) timer.getTime()).getTimeInMillis());
            }

            public void onIntervalSet(TimerEvent e) {
                seen.add("interval " + timer.getInterval());
            }

            public void onTimeSet(TimerEvent e) {
                seen.add("time " + ((GregorianCalendar) timer.getTime()).getTimeInMillis());
            }
        });
        long start = new GregorianCalendar(2026, 0, 1, 12, 0, 0).getTimeInMillis();
        timer.goAhead();
        assertEquals(start + 1500, ((GregorianCalendar) timer.getTime()).getTimeInMillis());
        timer.start();
        for (int i = 0; i < 100 && seen.size() < 2; i++) {
            Thread.sleep(20);
        }
        // The manual step already moved the time to start+1500, so the first cycle gives
        // start+3000 and the second start+4500. A tick from the manual step would have put
        // start+1500 first.
        assertEquals("tick " + (start + 3000), seen.get(0));
        assertEquals("tick " + (start + 4500), seen.get(1));

        timer.stop();
        // This pause lets a cycle already under way finish before the tick count and the time are
        // taken.
        Thread.sleep(100);
        int ticks = seen.size();
        long stopped = ((GregorianCalendar) timer.getTime()).getTimeInMillis();
        Thread.sleep(300);
        assertEquals(ticks, seen.size());
        assertEquals(stopped, ((GregorianCalendar) timer.getTime()).getTimeInMillis());
        seen.clear();
        timer.setInterval(60000);
        GregorianCalendar later = new GregorianCalendar(2030, 5, 1);
        long set = later.getTimeInMillis();
        timer.setTime(later);
        timer.goAhead();
        assertEquals(List.of("interval 60000", "time " + set), seen);
        // goAhead moved the very calendar passed to setTime forward by 60000 ms, which is one
        // minute.
        assertEquals(1, later.get(GregorianCalendar.MINUTE));

        assertThrows(IllegalArgumentException.class, () -> timer.setInterval("x"));
        assertThrows(IllegalArgumentException.class, () -> timer.setTime("x"));
        // Rejected arguments fire no event, so only the two earlier entries remain.
        assertEquals(2, seen.size());

        timer.start();
        for (int i = 0; i < 100 && seen.size() < 3; i++) {
            Thread.sleep(20);
        }
        timer.stop();
        // Starting from set plus the manual minute, one cycle lands at set+120000.
        assertEquals("tick " + (set + 120000), seen.get(2));
    }
}
