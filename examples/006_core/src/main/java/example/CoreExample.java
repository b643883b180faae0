/*
 * Exercises the core library in three independent parts. First, an AutoTimer reports its callbacks
 * through a listener that reads the timer itself, while the main thread sleeps, changes the
 * interval and time, and then stops the timer. Second, every standard image resource has its size
 * printed, and an optional image file is loaded scaled to a maximum dimension and decoded again
 * with ImageIO. Third, a persistent map and list are read, a run counter is incremented, and one
 * log entry is added.
 */
package example;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import org.torbelor.core.AutoTimer;
import org.torbelor.core.ResourceManager;
import org.torbelor.core.data.PersistentList;
import org.torbelor.core.data.PersistentMap;
import org.torbelor.core.events.TimerEvent;
import org.torbelor.core.events.TimerListener;

/**
 * Runs the core library: a few timer ticks, the standard images, an image scaled down, and a map and a
 * list that keep what earlier runs wrote. Arguments: [image file [maxdim]].
 */
public class CoreExample {

    public static void main(String[] args) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // GregorianCalendar months are zero-based, so 0 is January here and 5 is June at the
        // setTime call below.
        AutoTimer timer = new AutoTimer(new GregorianCalendar(2026, 0, 1, 12, 0, 0), 1500, false);
        timer.setDelay(200);
        TimerListener printer = new TimerListener() {
            public void onGoneAhead(TimerEvent e) {
                // The time is taken from the timer rather than from the event; the cast assumes
                // getTime returns a GregorianCalendar.
                System.out.println("tick      " + f.format(((GregorianCalendar) timer.getTime()).getTime()));
            }

            public void onIntervalSet(TimerEvent e) {
                System.out.println("interval  " + timer.getInterval() + " ms");
            }

            public void onTimeSet(TimerEvent e) {
                System.out.println("time set  " + f.format(((GregorianCalendar) timer.getTime()).getTime()));
            }
        };
        timer.addTimerListener(printer);
        timer.start();
        // The main thread sleeps so the started timer can report before the interval and time are
        // changed.
        Thread.sleep(700);
        timer.setInterval(60000);
        timer.setTime(new GregorianCalendar(2030, 5, 1, 8, 0, 0));
        Thread.sleep(500);
        timer.stop();
        // Removing the listener after stop keeps any later event from printing.
        timer.removeTimerListener(printer);

        ResourceManager rm = ResourceManager.getInstance();
        for (ResourceManager.StandardResource r : ResourceManager.StandardResource.values()) {
            System.out.println("image " + r + ": " + (rm.getStandardResource(r) == null ? "none"
                    : rm.getStandardResource(r).getWidth() + "x" + rm.getStandardResource(r).getHeight()));
        }
        if (args.length > 0) {
            // The maximum dimension defaults to 200; a non-numeric second argument throws
            // NumberFormatException.
            int maxdim = args.length > 1 ? Integer.parseInt(args[1]) : 200;
            byte[] png = ResourceManager.loadImageAsByteArray(new File(args[0]).toURI(), maxdim);
            // A null byte array gives a null image, and ImageIO.read also gives null for bytes it
            // cannot decode; both print "not readable". png.length is reached only when img is
            // non-null, which implies png is non-null.
            var img = png == null ? null : ImageIO.read(new ByteArrayInputStream(png));
            System.out.println(args[0] + " scaled to " + maxdim + ": "
                    + (img == null ? "not readable" : img.getWidth() + "x" + img.getHeight() + " PNG, " + png.length + " bytes"));
        }

        PersistentMap<String, Integer> counters = new PersistentMap<>(null, "example-counters", String.class, Integer.class);
        PersistentList<String> log = new PersistentList<>("example-log", String.class);
        System.out.println("stored before: runs=" + counters.get("runs") + ", log=" + log.size() + " " + String.join(", ", log));
        // containsKey is checked first because unboxing a missing value into int would throw. With
        // no stored count the run is 1; a stored 3 gives 4.
        int run = counters.containsKey("runs") ? counters.get("runs") + 1 : 1;
        counters.put("runs", run);
        log.add("run " + run);
        System.out.println("stored now:    runs=" + counters.get("runs") + ", log=" + log.size() + " " + String.join(", ", log));
    }
}
