/*
 * Presents a java.util.List whose items live in storage reached through the PersistenceManager
 * singleton, picked out by id, host, the class arguments and respectKey. Each write changes
 * storage through the manager before it patches what the list holds in memory. Reads come either
 * from a time-limited cached copy of the whole list and a cached count, or, when a PersistentMap
 * is given, from the list that map keeps under respectKey. A list built without map and context
 * class registers itself with the manager for datasource and external-modification events, which
 * clear its caches and are passed on to the host and to its own listeners. All cached state is
 * guarded by lock.
 */
package org.torbelor.core.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

import org.torbelor.core.data.database.PersistenceManager;
import org.torbelor.core.data.database.PersistenceProperty;
import org.torbelor.core.data.database.RecoveryConstructor;
import org.torbelor.core.data.events.DatasourceChangeListener;
import org.torbelor.core.data.events.DatasourceOnChangeListener;
import org.torbelor.core.data.events.ExternalModificationListener;
import org.torbelor.core.exceptions.NotImplementedException;

public class PersistentList<E> implements List<E>, DatasourceOnChangeListener, DatasourceChangeListener, ExternalModificationListener, Iterable<E> {

    /**
     * Milliseconds a cached count or copy stays valid; with Long.MAX_VALUE the age tests in size()
     * and iterator() never fail, so only resets of sizeTS or itTS force a reload. New instances
     * read it at construction, so changing it affects only lists created afterwards.
     */
    public static long DEFAULT_CACHE_LIFETIME = Long.MAX_VALUE;

    @PersistenceProperty(follow=false)
    private Object respectKey = null;

    private Object host = null;

    private String id = null;

    /**
     * the object class
     */
    Class oc = null;

    /**
     * the key class
     */
    Class kc = null;

    /**
     * the context class
     */
    Class c = null;

    /**
     * the recoveryContext object
     */
    Object recoveryContext = null;

    /**
     * When set, size() and iterator() read map.getList(respectKey) instead of the manager, and the
     * constructor skips event registration.
     */
    @PersistenceProperty(follow=false)
    private PersistentMap map = null;

    private long cacheLifetime = PersistentList.DEFAULT_CACHE_LIFETIME;

    @PersistenceProperty(follow=false)
    private int size = -1;

    @PersistenceProperty(follow=false)
    private long sizeTS = 0;

    @PersistenceProperty(follow=false)
    private Iterator<E> it = null;

    @PersistenceProperty(follow=false)
    private List<E> list = null;

    @PersistenceProperty(follow=false)
    private long itTS = 0;

    @PersistenceProperty(follow=false)
    private Object lock = new Object();

    @PersistenceProperty(follow=false)
    private List<ExternalModificationListener> externalModificationListeners = new ArrayList<ExternalModificationListener>();

    public PersistentList(Class oc) {
        // A random UUID as id gives each such instance its own identity.
        this(UUID.randomUUID().toString(), oc);
    }

    @RecoveryConstructor(parameters={"id", "oc"})
    public PersistentList(String id, Class oc) {
        this(null, id, oc, null, null, null, null, null);
    }

    public PersistentList(Object host, String id, Class oc, Object recoveryContext) {
        this(host, id, oc, null, null, null, recoveryContext, null);
    }

    public PersistentList(Object host, String id, Class oc, Object respectKey, Class contextMap, Class kc, Object recoveryContext, PersistentMap map) {
        this.host = host;
        this.id = id;
        this.oc = oc;
        this.kc = kc;
        this.respectKey = respectKey;
        // c defaults to this class and is passed as the context class to every manager call.
        this.c = contextMap == null ? this.getClass() : contextMap;
        this.recoveryContext = recoveryContext;
        this.map = map;

        // Only a list with neither map nor contextMap subscribes; unsubscribe() undoes all three
        // registrations with the same raw list id.
        if(map == null && contextMap == null) {
            PersistenceManager.getInstance().addDatasourceChangedListener(this);
            PersistenceManager.getInstance().addDatasourceOnChangeListener(this);
            PersistenceManager.getInstance().attachExternalModificationListener(getListId(true), this);
        }
    }

    public Object getLock() {
        return lock;
    }

    public String getId() {
        return id;
    }

    public Object getHost() {
        return host;
    }

    /**
     * To increase the performance of this data structure, the collection maintains certien parts in a time limited memory.
     * @param cacheLifetime
     */
    public void setCacheLifetime(long cacheLifetime) {
        this.cacheLifetime = cacheLifetime;
    }

    public void unsubscribe() {
        synchronized(lock) {
            PersistenceManager.getInstance().removeDatasourceChangedListener(this);
            PersistenceManager.getInstance().removeDatasourceOnChangeListener(this);
            PersistenceManager.getInstance().dettachExternalModificationListener(this.getListId(true), this);
        }
    }

    public String getListId() {
        return this.getListId(false);
    }

    public String getListId(boolean raw) {
        return PersistenceManager.getInstance().getListId(getClass(), id, host, raw);
    }

    public void invalidateCache() {
        synchronized(lock) {
            sizeTS = 0;
            itTS = 0;
        }
    }

    public boolean add(E e) {
        if(e == null)
            throw new NullPointerException();

        synchronized(lock) {
            // A null ident means storage did not take the item; nothing in memory changes and
            // false is returned.
            Object ident = PersistenceManager.getInstance().addToList(c, this.id, oc, kc, e, respectKey, false, host, -1, false);

            if(ident == null)
                return false;

            if(map != null) {
                List<Object> list = map.getList(respectKey);

                if(list == null) {
                    list = new ArrayList<Object>();

                    map.addList(respectKey, list);
                }

                list.add(e);
            }

            // This is the field, not the map's list declared above; appending to a cached copy
            // keeps it in step without a reload.
            if(list != null)
                list.add(e);

            // From -1 this gives 0, but sizeTS is still 0 then, so size() recounts anyway.
            this.size++;
            return true;
        }
    }

    public void add(int index, E element) {
        if(element == null)
            throw new NullPointerException();

        synchronized(lock) {
            PersistenceManager.getInstance().addToList(c, this.id, oc, kc, element, respectKey, false, host, index, true);

            if(list != null) {
                list.add(index, element);
            }

            this.size++;
        }
    }

    public boolean addAll(Collection<? extends E> c) {
        // Stops at the first item the manager refuses; items added before it stay added.
        for(E item : c) {
            if(!this.add(item))
                return false;
        }

        return true;
    }

    public boolean addAll(int index, Collection<? extends E> c) {
        throw new NotImplementedException();
    }

    public void clear() {
        synchronized(lock) {
            PersistenceManager.getInstance().removeListItems(this.c, this.id, this.oc, this.kc, this.respectKey, false, host, null, null, null, false, -1);

            if(map != null) {
                List<Object> list = map.getList(respectKey);

                if(list != null) {
                    list.clear();
                }
            }

            // The count is known to be 0, so sizeTS is set to now and size() trusts it until
            // cacheLifetime passes; the copy is dropped so the next iterator() reloads.
            this.size = 0;
            sizeTS = System.currentTimeMillis();
            itTS = 0;
            list = null;
        }
    }

    public boolean contains(Object o) {
        synchronized(lock) {
            // The object is handed to the manager as a filter; any count above zero means present.
            return PersistenceManager.getInstance().countListItems(this.c, this.id, this.oc, this.kc, this.respectKey, false, host, o) > 0;
        }
    }

    public boolean containsAll(Collection<?> c) {
        throw new NotImplementedException();
    }

    public E get(int index) {
        // Walks a fresh iterator, so each call is linear and may reload the copy; an index below 0
        // or past the end gives null, e.g. get(3) on three items walks all three and returns null.
        int i = 0;
        for(Iterator<E> it = this.iterator(); it.hasNext(); ) {
            if(i == index)
                return it.next();

            it.next();
            i++;
        }

        return null;
    }

    public int indexOf(Object o) {
        int i = 0;
        for(Iterator<E> it = this.iterator(); it.hasNext(); ) {
            Object co = it.next();

            // Equality is decided by o.equals, so o must not be null.
            if(o.equals(co)) {
                return i;
            }

            i++;
        }

        return -1;
    }

    public boolean isEmpty() {
        // Goes through size(), so it may trigger a recount.
        if(this.size() < 1)
            return true;

        return false;
    }

    @SuppressWarnings("unchecked")
    public Iterator<E> iterator() {
        synchronized(lock) {
            if(map == null) {
                // Example: with cacheLifetime 5000, a copy loaded at t=1000 is reused through
                // t=6000 and reloaded at t=6001; itTS >= 1 rules out the reset value 0.
                if(it != null && itTS >= 1 && System.currentTimeMillis() - itTS <= cacheLifetime) {
                    return list.iterator();
                }

                list = (List<E>) PersistenceManager.getInstance().getEntireList(this.c, this.id, this.oc, this.kc, false, false, recoveryContext, host, respectKey, false);

                it = list.iterator();
                itTS = System.currentTimeMillis();
                return it;
            } else {
                // Nothing is cached in map mode; a missing list yields an empty iterator without
                // adding one to the map.
                List<E> list = map.getList(respectKey);

                if(list == null) {
                    list = new ArrayList<E>();
                }

                return list.iterator();
            }
        }
    }

    public int lastIndexOf(Object o) {
        throw new NotImplementedException();
    }

    public ListIterator<E> listIterator() {
        throw new NotImplementedException();
    }

    public ListIterator<E> listIterator(int index) {
        throw new NotImplementedException();
    }

    public boolean remove(Object o) {
        // A null element would make the manager remove every item.
        if(o == null)
            throw new NullPointerException();

        synchronized(lock) {
            // The check runs before storage changes, since afterwards the count no longer shows
            // the object; contains takes lock again, which Java monitors allow.
            boolean rt = this.contains(o);
            PersistenceManager.getInstance().removeListItems(this.c, this.id, this.oc, this.kc, this.respectKey, false, host, o, null, null, false, -1);

            // All caches are dropped so the next size() and iterator() reload from storage. true
            // is returned only if the list held the object.
            this.sizeTS = 0;
            this.itTS = 0;
            this.list = null;

            if(map != null) {
                List<Object> list = map.getList(this.respectKey);

                if(list != null) {
                    list.remove(o);
                }
            }

            return rt;
        }
    }

    public E remove(int index) {
        synchronized(lock) {
            // An index out of range gives null and removes nothing; a negative one would make the
            // manager remove every item.
            E rt = this.get(index);
            if(rt == null)
                return null;

            PersistenceManager.getInstance().removeListItems(this.c, this.id, this.oc, this.kc, this.respectKey, false, host, null, null, null, false, index);

            this.sizeTS = 0;
            this.itTS = 0;
            this.list = null;

            return rt;
        }
    }

    public boolean removeAll(Collection<?> c) {
        throw new NotImplementedException();
    }

    public boolean retainAll(Collection<?> c) {
        throw new NotImplementedException();
    }

    public E set(int index, E element) {
        if(element == null)
            throw new NullPointerException();

        synchronized(lock) {
            PersistenceManager.getInstance().addToList(c, id, oc, kc, element, respectKey, false, host, index, false);

            // Storage replaces the item, so the cached list does too and the size stays.
            if(list != null) {
                list.set(index, element);
            }

            // Always null, not the element that was replaced.
            return null;
        }
    }

    public int size() {
        synchronized(lock) {
            if(map == null) {
                // Recounts only if the size was never counted, is unknown or is older than
                // cacheLifetime. sizeTS is set only by a recount, so the count ages from then.
                if(sizeTS == 0 || size < 0 || (System.currentTimeMillis() - sizeTS > cacheLifetime) == true) {
                    // A null filter makes the manager count every item of this list.
                    this.size = PersistenceManager.getInstance().countListItems(this.c, this.id, this.oc, this.kc, this.respectKey, false, host, null);
                    sizeTS = System.currentTimeMillis();
                }

                return this.size;
            } else {
                // The in-memory list of the map is counted directly and never cached.
                List<Object> list = map.getList(respectKey);

                if(list == null)
                    return 0;

                return list.size();
            }
        }
    }

    public List<E> subList(int fromIndex, int toIndex) {
        throw new NotImplementedException();
    }

    public Object[] toArray() {
        Iterator it = this.iterator();
        Object[] rt = new Object[this.size()];

        int i = 0;
        while(it.hasNext()) {
            rt[i++] = it.next();
        }

        return rt;
    }

    public <T> T[] toArray(T[] a) {
        throw new NotImplementedException();
    }

    public void DatasourceOnChange() {
        // Only forwarded; the list keeps no state for this event.
        if(host instanceof DatasourceOnChangeListener) {
            ((DatasourceOnChangeListener) host).DatasourceOnChange();
        }
    }

    public void DatasourceChanged(boolean pumpUp) {
        // false clears only the caches so the next read reloads; true is not applied here but
        // passed to the host when it listens.
        if(pumpUp == false) {
            this.invalidateCache();
        } else {
            if(host instanceof DatasourceChangeListener) {
                ((DatasourceChangeListener) host).DatasourceChanged(pumpUp);
            }
        }
    }

    public boolean addExternalModificationListener(ExternalModificationListener eml) {
        synchronized(lock) {
            // Null and duplicates are rejected with false, so each listener is told at most once
            // per event.
            if(eml == null || externalModificationListeners.contains(eml))
                return false;
            externalModificationListeners.add(eml);
            return true;
        }
    }

    public void removeExternalModificationListener(ExternalModificationListener eml) {
        if(eml == null)
            return;

        synchronized(lock) {
            externalModificationListeners.remove(eml);
        }
    }

    public void externalModificationOccurred() {
        // Caches are cleared before anyone is told, so a listener reading the list gets fresh
        // data.
        invalidateCache();

        if(host != null && host instanceof ExternalModificationListener) {
            ((ExternalModificationListener) host).externalModificationOccurred();
        }

        List<ExternalModificationListener> cEmls;
        synchronized(lock) {
            // Listeners are copied under lock and called outside it, so a listener may add or
            // remove listeners in its callback and no lock is held while it runs.
            cEmls = new ArrayList<ExternalModificationListener>(externalModificationListeners);
        }

        for(ExternalModificationListener eml : cEmls) {
            eml.externalModificationOccurred();
        }
    }

}
