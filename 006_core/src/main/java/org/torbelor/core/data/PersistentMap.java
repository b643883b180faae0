/*
 * A Map whose entries live in a store reached through the PersistenceManager singleton, with an
 * in-memory cache in front of it. Every call passes the same identity to the manager: this class,
 * dbid, key and value classes, host and the forceMultiKey flag. When the manager reports
 * performance mode, checkLargeLoad pulls the whole map into the cache at once and reads are served
 * from there; otherwise keys are fetched one at a time and stamped in cacheTS so they expire after
 * cacheLifetime milliseconds. With forceMultiKey each key maps to a list of values, and get
 * returns a PersistentList for that key. Construction registers the map with the manager for
 * change and external-modification events, which clear the caches and are passed on to the host
 * and added listeners; unsubscribe removes these registrations.
 */
package org.torbelor.core.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.torbelor.core.data.database.PersistenceManager;
import org.torbelor.core.data.database.PersistenceProperty;
import org.torbelor.core.data.database.RecoveryConstructor;
import org.torbelor.core.data.events.DatasourceChangeListener;
import org.torbelor.core.data.events.DatasourceOnChangeListener;
import org.torbelor.core.data.events.ExternalModificationListener;
import org.torbelor.core.exceptions.NotImplementedException;

public class PersistentMap<K, V>
        implements Map<K, V>, DatasourceChangeListener, DatasourceOnChangeListener, ExternalModificationListener {

    /**
     * Read only by the constructors, so changing it affects maps built afterwards. With
     * Long.MAX_VALUE no elapsed time can exceed the lifetime, so cached data never expires by age
     * and is reloaded only after a timestamp is reset to 0.
     */
    public static long DEFAULT_CACHE_LIFETIME = Long.MAX_VALUE;
    /**
     * Substituted with "none" when the given id is null.
     */
    private String dbid;
    private Class ck = null;
    private Class cv = null;
    private Object recoveryContext = null;
    // host
    private Object host = null;
    private boolean forceMultiKey = false;

    @PersistenceProperty(follow = false)
    private Object lock = new Object();

    private long cacheLifetime = DEFAULT_CACHE_LIFETIME;
    /**
     * Paired with sizeTS: a sizeTS of 0 marks this count as stale, so in non-performance mode the
     * first size() call recounts before -1 could be returned.
     */
    private int size = -1;
    private long sizeTS = 0;

    @PersistenceProperty(follow = false)
    private Map<K, V> cache = new HashMap<>();
    @PersistenceProperty(follow = false)
    private Map<K, Long> cacheTS = new HashMap<>();
    @PersistenceProperty(follow = false)
    private long largeLoadTS = 0;

    /// externalModificationListeners
    @PersistenceProperty(follow = false)
    private List<ExternalModificationListener> externalModificationListeners = new ArrayList<>();


    /**
     * A random UUID as id gives each map built this way its own list in the store, with no host.
     */
    public PersistentMap(Class k, Class v) {
        this(null, UUID.randomUUID().toString(), k, v);
    }

    /**
     * this should be called by the PersistenceManager during object deserialization @see RecoveryConstructor
     *
     * @param host
     * @param id
     * @param k
     * @param v
     */
    @RecoveryConstructor(parameters = {"host", "dbid", "ck", "cv"})
    public PersistentMap(Object host, String id, Class k, Class v) {
        this(host, id, k, v, DEFAULT_CACHE_LIFETIME, null, false);
    }

    public PersistentMap(Object host, String id, Class k, Class v, Object recoveryContext) {
        this(host, id, k, v, DEFAULT_CACHE_LIFETIME, recoveryContext, false);
    }

    public PersistentMap(Object host, String id, Class k, Class v, Object recoveryContext, boolean forceMultiKey) {
        this(host, id, k, v, DEFAULT_CACHE_LIFETIME, recoveryContext, forceMultiKey);
    }

    /**
     * @param host            the persistence host object, can be null
     * @param id              the id is used to discriminate between multiple lists with samee ck->cv key value relation
     * @param k               the key class
     * @param v               the value class
     * @param recoveryContext used by persistence manager if 'lost' elements have to recreated. the object will be
     *                        available through the PreRecoveryInterface.setRecoveryContext method.
     */
    public PersistentMap(Object host, String id, Class k, Class v, long cacheLifetime, Object recoveryContext, boolean forceMultiKey) {
        this.host = host;
        // Maps built with a null id and the same classes and host therefore share one list id.
        this.dbid = (id == null) ? "none" : id;
        this.ck = k;
        this.cv = v;
        this.cacheLifetime = cacheLifetime;
        this.recoveryContext = recoveryContext;
        this.forceMultiKey = forceMultiKey;
        // The manager keeps this map registered until unsubscribe is called.
        PersistenceManager.getInstance().addDatasourceChangedListener(this);
        PersistenceManager.getInstance().addDatasourceOnChangeListener(this);
        PersistenceManager.getInstance().attachExternalModificationListener(getListId(true), this);
    }

    /**
     * Applies from the next expiry check to per-key entries, the bulk load and the size count.
     */
    public void setCacheLifetime(long milliseconds) {
        cacheLifetime = milliseconds;
    }

    public void setRecoveryContext(Object ctx) {
    }

    public String getListId() {
        return getListId(false);
    }

    public String getListId(boolean raw) {
        return PersistenceManager.getInstance().getListId(getClass(), dbid, host, raw);
    }

    @Override
    public void clear() {
        synchronized (lock) {
            // A null key is passed so the manager removes the list's items rather than one key's.
            PersistenceManager.getInstance().removeListItems(getClass(), dbid, cv, ck, null, true, host, null, null,
                    null, false, -1);
            // The empty state is stamped as fresh, so size() and bulk reads within cacheLifetime
            // do not go back to the store.
            size = 0;
            sizeTS = System.currentTimeMillis();
            cache.clear();
            cacheTS.clear();
            largeLoadTS = System.currentTimeMillis();
        }
    }

    /**
     * Resetting both timestamps to 0 makes the next size(), bulk read or per-key lookup reload
     * from the store; the per-key cache is emptied too.
     */
    public void invalidateCaches() {
        synchronized (lock) {
            sizeTS = 0;
            largeLoadTS = 0;
            cache.clear();
            cacheTS.clear();
        }
    }

    @Override
    public boolean containsKey(Object key) {
        if (key == null) {
            throw new NullPointerException();
        }
        // put() rejects null values, so a null from get() means the key is absent; a multi-key get()
        // gives a list even for an absent key, so there the list must hold items. This also loads
        // the key into the cache.
        return forceMultiKey ? ((List) get(key)).size() > 0 : get(key) != null;
    }

    @Override
    public boolean containsValue(Object value) {
        throw new NotImplementedException();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        throw new NotImplementedException();
    }

    /**
     * Not synchronized itself; the callers in this class call it while holding lock. Example: with
     * cacheLifetime 60000 and a load at t=1000, a call at t=50000 reuses the cache, while one at
     * t=70000 sees 69000 > 60000 and reloads.
     */
    public void checkLargeLoad() {

        if (largeLoadTS == 0 || (System.currentTimeMillis() - largeLoadTS) > cacheLifetime) {
            // The bulk result is assigned as a new map rather than merged into the old one.
            cache = (Map<K, V>) PersistenceManager.getInstance().getLargeList(getClass(), dbid, cv, ck, !forceMultiKey,
                    recoveryContext, host, null, true);
            largeLoadTS = System.currentTimeMillis();
        }
    }

    /**
     * Writes straight into the cache without touching the store or cacheTS.
     */
    public void addList(K key, List<Object> list) {
        cache.put(key, (V) list);
    }

    /**
     * Ensures the bulk load is current, then returns the cached list for the key, or null if
     * absent.
     */
    public List<Object> getList(Object key) {
        synchronized (lock) {
            checkLargeLoad();
            return (List) cache.get(key);
        }
    }

    @Override
    public V get(Object key) {
        if (key == null) {
            throw new NullPointerException();
        }
        synchronized (lock) {
            // Read once so the whole call follows one mode even if the manager's mode changes
            // meanwhile.
            boolean perfMode = PersistenceManager.getInstance().isPerformanceMode();
            if (perfMode) {
                checkLargeLoad();
            }
            if (forceMultiKey) {
                // A new PersistentList is built on every call and the per-key cache is bypassed;
                // this map is handed to it only in performance mode.
                return (V) new PersistentList<>(host, dbid, cv, key, this.getClass(), ck, recoveryContext,
                        ((perfMode) ? this : null));
            }
            if (!perfMode) {
                if (cache.containsKey(key)) {
                    // The entry is present in cacheTS too, since both maps are always written
                    // together here.
                    if (System.currentTimeMillis() - cacheTS.get(key) > cacheLifetime) {
                        List<Object> os = PersistenceManager.getInstance().getFromList(getClass(), dbid, cv, ck, key,
                                !forceMultiKey, recoveryContext, host, null);
                        // No items left means the key was removed from the store since it was
                        // cached, so the entry and one unit of size are dropped.
                        if (os.size() == 0) {
                            cache.remove(key);
                            cacheTS.remove(key);
                            size--;
                        }
                        // Exactly one item refreshes the cached value and restarts its lifetime.
                        if (os.size() == 1) {
                            cache.put((K) key, (V) os.get(0));
                            cacheTS.put((K) key, System.currentTimeMillis());
                        }
                        if (os.size() > 1) {
                            throw new RuntimeException(
                                    "Persistence Manager returned more than one object. datasource maybe corrupted.");
                        }
                    }
                } else {
                    // Cache miss: a single found item is cached and counted as one more entry;
                    // zero items leaves the cache unchanged so null is returned below.
                    List<Object> os = PersistenceManager.getInstance().getFromList(getClass(), dbid, cv, ck, key,
                            !forceMultiKey, recoveryContext, host, null);
                    if (os.size() == 1) {
                        cache.put((K) key, (V) os.get(0));
                        cacheTS.put((K) key, System.currentTimeMillis());
                        size++;
                    }
                    if (os.size() > 1) {
                        throw new RuntimeException(
                                "Persistence Manager returned more than one object. datasource maybe corrupted.");
                    }
                }
            }
            // In performance mode the answer comes only from the bulk cache loaded above.
            if (cache.containsKey(key)) {
                return cache.get(key);
            } else {
                return null;
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // Delegates to size(), so it may query the store.
        if (size() < 1) {
            return true;
        }
        return false;
    }

    @Override
    public Set<K> keySet() {
        synchronized (lock) {
            if (PersistenceManager.getInstance().isPerformanceMode()) {
                // load all
                checkLargeLoad();
                // Returns the cache's own key set; a later reload assigns a new map, so a set
                // returned earlier keeps its old contents.
                return cache.keySet();
            } else {
                // The sixth argument is true here and false in values(); the elements returned
                // here are treated as keys, there as values.
                List<Object> pmrt = PersistenceManager.getInstance().getEntireList(getClass(), dbid, cv, ck,
                        !forceMultiKey, true, recoveryContext, host, null, true);
                // Copying into a HashSet keeps one entry per key, so when a key has several items
                // in multi-key mode the set still counts it once, which size() relies on.
                Set<K> rt = new HashSet<>();
                for (Object o : pmrt) {
                    rt.add((K) o);
                }
                return rt;
            }
        }
    }

    @Override
    public V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException();
        }
        if (forceMultiKey) {
            // Multi-key put replaces: the key's old items are removed first, then each list
            // element is added under the key. An empty list leaves the key with no items.
            remove(key);
            List l = (List) value;
            Iterator it = l.iterator();
            while (it.hasNext()) {
                PersistenceManager.getInstance().addToList(getClass(), dbid, cv, ck, it.next(), key, !forceMultiKey, host,
                        -1, false);
            }
            // Forces the next size() in non-performance mode to recount.
            sizeTS = 0;
            return value;
        } else {
            synchronized (lock) {
                // The cache is updated only when the manager accepts the item; otherwise null is
                // returned. The new value is returned, not the previous one, and the next size()
                // recounts, as the key may be new.
                if (PersistenceManager.getInstance().addToList(getClass(), dbid, cv, ck, value, key, !forceMultiKey,
                        host, -1, false) != null) {
                    cache.put(key, value);
                    cacheTS.put(key, System.currentTimeMillis());
                    sizeTS = 0;
                    return value;
                } else {
                    return null;
                }
            }
        }
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        // Each entry goes through put separately; an entry the manager rejects does not stop the
        // rest.
        for (K k : m.keySet()) {
            put(k, m.get(k));
        }
    }

    @Override
    public V remove(Object key) {
        // Fetched first so the previous value can be returned and size decremented only if the key
        // existed; a multi-key get() gives a list even for an absent key, so there it must hold
        // items. get() takes lock itself.
        V rt = get(key);
        boolean existed = forceMultiKey ? ((List) rt).size() > 0 : rt != null;
        synchronized (lock) {
            // Called even when the key was not found, so the store is cleared for the key
            // regardless of the cache.
            PersistenceManager.getInstance().removeListItems(getClass(), dbid, cv, ck, key, !forceMultiKey, host, null,
                    null, null, false, -1);
            if (existed) {
                cache.remove(key);
                cacheTS.remove(key);
                size--;
            }
        }
        return rt;
    }

    @Override
    public int size() {
        // In performance mode the count is the number of bulk-cached entries.
        if (PersistenceManager.getInstance().isPerformanceMode()) {
            // load all
            synchronized (lock) {
                checkLargeLoad();
                return cache.size();
            }
        } else {
            // Recounts when no count is marked fresh or the last one is older than cacheLifetime.
            if (sizeTS == 0 || (System.currentTimeMillis() - sizeTS) > cacheLifetime) {
                if (forceMultiKey) {
                    // Multi-key mode counts distinct keys through keySet, since items per key can
                    // be many.
                    this.size = keySet().size();
                } else {
                    this.size = PersistenceManager.getInstance().countListItems(getClass(), dbid, cv, ck, null,
                            !forceMultiKey, host, null);
                }
            }
        }
        return size;
    }

    @Override
    public Collection<V> values() {
        // Unsupported for multi-key maps.
        if (forceMultiKey) {
            throw new NotImplementedException();
        }
        if (PersistenceManager.getInstance().isPerformanceMode()) {
            // load all
            synchronized (lock) {
                checkLargeLoad();
                // A live view of the bulk cache's values.
                return cache.values();
            }
        } else {
            List<Object> pmrt = PersistenceManager.getInstance().getEntireList(getClass(), dbid, cv, ck, !forceMultiKey,
                    false, recoveryContext, host, null, true);
            return (Collection<V>) pmrt;
        }
    }

    /**
     * An own change drops the caches; a change raised by a child is instead passed to the host
     * with true, so it keeps climbing through hosts that are listeners.
     */
    @Override
    public void DatasourceChanged(boolean childtriggered) {
        if (!childtriggered) {
            invalidateCaches();
        } else {
            if (host != null && host instanceof DatasourceChangeListener) {
                ((DatasourceChangeListener) host).DatasourceChanged(true);
            }
        }
    }

    /**
     * Undoes the constructor's three registrations, using the same raw list id.
     */
    public void unsubscribe() {
        PersistenceManager.getInstance().removeDatasourceChangedListener(this);
        PersistenceManager.getInstance().removeDatasourceOnChangeListener(this);
        PersistenceManager.getInstance().dettachExternalModificationListener(getListId(true), this);
    }

    @Override
    public void DatasourceOnChange() {
        // Only forwarded to the host; no cache is touched here.
        if (host != null && host instanceof DatasourceOnChangeListener) {
            ((DatasourceOnChangeListener) host).DatasourceOnChange();
        }
    }

    @Override
    public String toString() {
        return getListId();
    }


    /**
     * be advised the bubbling up of events is not garanteed. meaning the host may or may not receive a single/bulk
     * event consisting of several updates to a datasource during a transaction.
     *
     * @param eml
     * @return true if not already subscribed
     */
    public boolean addExternalModificationListener(ExternalModificationListener eml) {
        synchronized (lock) {
            // contains uses equals, so a listener equal to one already added is refused with
            // false.
            if (eml == null || externalModificationListeners.contains(eml)) {
                return false;
            } else {
                externalModificationListeners.add(eml);
                return true;
            }
        }
    }

    public void removeExternalModificationListener(ExternalModificationListener eml) {
        if (eml == null) {
            return;
        }
        synchronized (lock) {
            externalModificationListeners.remove(eml);
        }
    }

    @Override
    public void externalModificationOccurred() {
        // Caches are dropped first, then the host and the added listeners are notified.
        invalidateCaches();
        // bubble up to host
        if (host != null && host instanceof ExternalModificationListener) {
            ((ExternalModificationListener) host).externalModificationOccurred();
        }
        // bubble up to eml
        List<ExternalModificationListener> cEmls;
        synchronized (lock) {
            // A copy is taken under lock and listeners are called outside it, so a listener may
            // add or remove listeners during the callback without a
            // ConcurrentModificationException and without this map's lock held.
            cEmls = new ArrayList<>(externalModificationListeners);
        }
        for (ExternalModificationListener eml : cEmls) {
            eml.externalModificationOccurred();
        }
    }
}
