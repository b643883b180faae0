/*
 * Exercises PersistentMap and PersistentList against an H2 database in a temporary directory.
 * Values are written, read back, counted and removed, then the manager is dropped and rebuilt to
 * show the data outlives it. Other cases cover two collections sharing one id, maps holding lists
 * per key, performance mode, and a stored collection rebuilt from its stored fields. The tests
 * share one database, so each one uses its own ids.
 */
package org.torbelor.core.data;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.torbelor.core.data.database.PersistenceManager;
import org.torbelor.core.exceptions.NotImplementedException;

class PersistentCollectionsTest {

    @TempDir
    static Path dir;

    /**
     * This runs before any manager exists, because getInstance reads the URL property only when it
     * first builds the instance.
     */
    @BeforeAll
    static void database() {
        System.setProperty(PersistenceManager.URL_PROPERTY, "jdbc:h2:" + dir.resolve("db"));
    }

    /** Drops the manager, as a new run of the program would, and closes its database. */
    static void newManager() throws Exception {
        // Reflection reaches the private singleton and its connection. Closing the connection
        // first and then clearing the field makes the next getInstance open a new connection on
        // the same URL.
        Field f = PersistenceManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        Field c = PersistenceManager.class.getDeclaredField("connection");
        c.setAccessible(true);
        ((Connection) c.get(f.get(null))).close();
        f.set(null, null);
    }

    /**
     * Copies the items by iteration, so assertions check iterator order rather than a collection's
     * equals.
     */
    static <T> List<T> items(Iterable<T> it) {
        List<T> rt = new ArrayList<>();
        it.forEach(rt::add);
        return rt;
    }

    @Test
    void mapStoresReadsCountsRemovesAndSurvives() throws Exception {
        PersistentMap<String, Integer> m = new PersistentMap<>(null, "map", String.class, Integer.class);
        m.put("a", 1);
        m.put("b", 2);
        // Putting a again replaces its value, so the size stays 2.
        m.put("a", 3);
        assertEquals(3, m.get("a"));
        assertEquals(2, m.size());
        assertTrue(m.containsKey("b"));
        assertFalse(m.containsKey("c"));
        assertEquals(2, m.remove("b"));
        // remove returns the old value, then null once the key is gone.
        assertNull(m.remove("b"));

        newManager();
        PersistentMap<String, Integer> again = new PersistentMap<>(null, "map", String.class, Integer.class);
        assertEquals(Set.of("a"), again.keySet());
        assertEquals(List.of(3), new ArrayList<>(again.values()));
        assertEquals(1, again.size());
        again.clear();
        assertTrue(new PersistentMap<>(null, "map", String.class, Integer.class).isEmpty());
    }

    @Test
    void listKeepsOrderAndSurvives() throws Exception {
        PersistentList<String> l = new PersistentList<>("list", String.class);
        l.addAll(List.of("a", "b", "c"));
        // Inserting at index 1 shifts b and c back, giving a, x, b, c.
        l.add(1, "x");
        assertEquals(List.of("a", "x", "b", "c"), items(l));
        assertEquals(2, l.indexOf("b"));
        assertEquals("c", l.get(3));
        // Past the end, get returns null instead of throwing.
        assertNull(l.get(4));
        assertTrue(l.contains("x"));
        l.add("x");
        // With a second x now at the end, remove(Object) drops only the first one, leaving a, b,
        // c, x.
        l.remove("x");
        assertEquals("a", l.remove(0));
        // Removing at the index found for an absent element returns null and leaves the list
        // unchanged.
        assertNull(l.remove(l.indexOf("q")));
        assertThrows(NullPointerException.class, () -> l.remove(null));
        assertEquals(List.of("b", "c", "x"), items(l));
        assertThrows(NotImplementedException.class, () -> l.addAll(0, List.of("y")));

        newManager();
        PersistentList<String> again = new PersistentList<>("list", String.class);
        assertEquals(List.of("b", "c", "x"), items(again));
        again.clear();
        assertEquals(0, new PersistentList<>("list", String.class).size());
    }

    @Test
    void changeThroughOneListReachesAnother() {
        PersistentList<String> one = new PersistentList<>("shared", String.class);
        PersistentList<String> other = new PersistentList<>("shared", String.class);
        // other is read while still empty, before one adds; that empty reading must not stick.
        assertEquals(0, other.size());
        assertEquals(List.of(), items(other));
        one.add("a");
        assertEquals(1, other.size());
        assertEquals(List.of("a"), items(other));
    }

    @Test
    void multiKeyMapHoldsListsPerKey() {
        // The two modes run under separate ids, so the second run does not see the rows of the
        // first.
        for (String perf : List.of("false", "true")) {
            System.setProperty(PersistenceManager.PERFORMANCE_PROPERTY, perf);
            try {
                PersistentMap<String, List<String>> m = new PersistentMap<>(null, "multi" + perf, String.class,
                        String.class, null, true);
                m.put("k", List.of("a", "b"));
                m.put("j", List.of("c"));
                assertEquals(List.of("a", "b"), items(m.get("k")));
                assertEquals(2, m.get("k").size());
                assertFalse(m.containsKey("x"));
                assertEquals(Set.of("k", "j"), m.keySet());
                // size counts keys, not the three stored values.
                assertEquals(2, m.size());
                // Putting k again replaces its whole list.
                m.put("k", List.of("e"));
                assertEquals(List.of("e"), items(m.get("k")));
                m.remove("j");
                assertEquals(1, m.size());
                m.clear();
                m.remove("x");
                assertEquals(0, m.size());
            } finally {
                // isPerformanceMode reads the property at every call, so leaving it set would
                // change later tests.
                System.clearProperty(PersistenceManager.PERFORMANCE_PROPERTY);
            }
        }
    }

    @Test
    void setReplacesInACachedList() {
        PersistentMap<String, List<String>> m = new PersistentMap<>(null, "set", String.class, String.class, null, true);
        m.put("k", List.of("a", "b"));
        List<String> k = m.get("k");
        assertEquals(List.of("a", "b"), items(k));
        assertEquals(2, k.size());
        // set replaces in place: the size stays 2 and z takes the place of b.
        k.set(1, "z");
        assertEquals(List.of("a", "z"), items(k));
        assertEquals(2, k.size());
    }

    @Test
    void unsubscribedMapCountsAPutAfterClear() {
        PersistentMap<String, Integer> m = new PersistentMap<>(null, "unsubscribed", String.class, Integer.class);
        m.unsubscribe();
        // After unsubscribing, a clear followed by a put must still count the new entry.
        m.clear();
        m.put("a", 1);
        assertEquals(1, m.size());
    }

    @Test
    void performanceModeMapAnswersFromItsBulkLoad() {
        System.setProperty(PersistenceManager.PERFORMANCE_PROPERTY, "true");
        try {
            PersistentMap<String, Integer> m = new PersistentMap<>(null, "perf", String.class, Integer.class);
            m.put("a", 1);
            m.put("b", 2);
            assertEquals(2, m.size());
            assertEquals(2, m.get("b"));
            m.remove("a");
            assertEquals(Set.of("b"), m.keySet());
            // A fresh map under the same id shows that the removal reached the database.
            assertEquals(List.of(2), new ArrayList<>(new PersistentMap<>(null, "perf", String.class, Integer.class).values()));
        } finally {
            System.clearProperty(PersistenceManager.PERFORMANCE_PROPERTY);
        }
    }

    @Test
    void storedCollectionIsRebuiltFromItsRecoveryConstructor() {
        PersistentList<String> inner = new PersistentList<>("inner", String.class);
        inner.add("v");
        PersistentMap<String, PersistentList> m = new PersistentMap<>(null, "nested", String.class, PersistentList.class);
        m.put("l", inner);
        PersistentList<String> read = new PersistentMap<String, PersistentList>(null, "nested", String.class,
                PersistentList.class).get("l");
        // The value comes back as a new PersistentList with the same id, which reads its items
        // from the stored list inner.
        assertNotSame(inner, read);
        assertEquals("inner", read.getId());
        assertEquals(List.of("v"), items(read));
    }
}
