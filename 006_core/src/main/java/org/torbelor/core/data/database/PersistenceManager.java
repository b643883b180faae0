package org.torbelor.core.data.database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.torbelor.core.data.events.DatasourceChangeListener;
import org.torbelor.core.data.events.DatasourceOnChangeListener;
import org.torbelor.core.data.events.ExternalModificationListener;

/**
 * The store behind PersistentList and PersistentMap: the items of every list are kept in order in one
 * database table over JDBC. A list is told apart by its context class, id, host (through its toString),
 * key class and value class; items without a key filter (key null) are the whole list.
 * <p>
 * Settings (system properties): {@value #URL_PROPERTY} names the JDBC URL (default: an H2 file database
 * in ~/.torbelor), {@value #PERFORMANCE_PROPERTY}=true turns performance mode on.
 * <p>
 * Keys and values are stored with Java serialization. An object whose class has a
 * {@link RecoveryConstructor} is written as the fields that constructor names and rebuilt through it.
 * After a change to a list, every listener attached to that list's id is told.
 */
public class PersistenceManager {

    public static final String URL_PROPERTY = "torbelor.persistence.url";
    public static final String PERFORMANCE_PROPERTY = "torbelor.persistence.performance";

    private static PersistenceManager instance = null;

    private final Connection connection;
    private final List<DatasourceChangeListener> changedListeners = new ArrayList<>();
    private final List<DatasourceOnChangeListener> onChangeListeners = new ArrayList<>();
    private final Map<String, List<ExternalModificationListener>> modificationListeners = new HashMap<>();

    private PersistenceManager(String url) throws SQLException {
        connection = DriverManager.getConnection(url);
        try (Statement st = connection.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS persistent_items (list_id VARCHAR(2000) NOT NULL, "
                    + "pos BIGINT NOT NULL, item_key BLOB, item_value BLOB NOT NULL)");
        }
    }

    public static synchronized PersistenceManager getInstance() {
        if (instance == null) {
            try {
                instance = new PersistenceManager(System.getProperty(URL_PROPERTY, "jdbc:h2:~/.torbelor/persistence"));
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public boolean isPerformanceMode() {
        return Boolean.getBoolean(PERFORMANCE_PROPERTY);
    }

    /**
     * @param raw the raw and the plain id are the same here
     */
    public String getListId(Class c, String id, Object host, boolean raw) {
        return c.getName() + "/" + id + (host == null ? "" : "@" + host);
    }

    /**
     * Stores an element. With singleKey an item of the same key is replaced in place; an index (-1: none)
     * counts among the items of the key and inserts there (insert) or replaces the item there; else, and
     * past the end, the element is appended.
     *
     * @return the item's position, never null
     */
    public Object addToList(Class c, String id, Class oc, Class kc, Object element, Object key, boolean singleKey,
            Object host, int index, boolean insert) {
        String lid = storeId(c, id, oc, kc, host);
        byte[] value = write(element);
        long pos;
        synchronized (this) {
            List<Row> all = rows(lid);
            List<Row> keyed = filter(all, key, null);
            Row at = singleKey ? (keyed.isEmpty() ? null : keyed.get(0))
                    : (index >= 0 && index < keyed.size() ? keyed.get(index) : null);
            if (at != null && !insert) {
                pos = at.pos();
                update("UPDATE persistent_items SET item_value = ? WHERE list_id = ? AND pos = ?", value, lid, pos);
            } else {
                pos = at != null ? at.pos() : all.isEmpty() ? 1 : all.get(all.size() - 1).pos() + 1;
                if (at != null) {
                    update("UPDATE persistent_items SET pos = pos + 1 WHERE list_id = ? AND pos >= ?", lid, pos);
                }
                update("INSERT INTO persistent_items (list_id, pos, item_key, item_value) VALUES (?, ?, ?, ?)", lid,
                        pos, write(key), value);
            }
        }
        modified(c, id, host);
        return pos;
    }

    /**
     * Removes the items of the key (null: all), or only the first of them equal to element (null: any), or
     * only the index-th of them. The three unused arguments are null, null and false at every call.
     */
    public void removeListItems(Class c, String id, Class oc, Class kc, Object key, boolean singleKey, Object host,
            Object element, Object unused1, Object unused2, boolean unused3, int index) {
        String lid = storeId(c, id, oc, kc, host);
        List<Row> hits;
        synchronized (this) {
            hits = filter(rows(lid), key, element);
            if (index >= 0) {
                hits = index < hits.size() ? hits.subList(index, index + 1) : List.of();
            } else if (element != null && !hits.isEmpty()) {
                hits = hits.subList(0, 1);
            }
            for (Row r : hits) {
                update("DELETE FROM persistent_items WHERE list_id = ? AND pos = ?", lid, r.pos());
            }
        }
        if (!hits.isEmpty()) {
            modified(c, id, host);
        }
    }

    public int countListItems(Class c, String id, Class oc, Class kc, Object key, boolean singleKey, Object host,
            Object element) {
        return filter(rows(storeId(c, id, oc, kc, host)), key, element).size();
    }

    /**
     * @return the keys (keys) or the values of the items of the key (null: all), in order
     */
    public List<Object> getEntireList(Class c, String id, Class oc, Class kc, boolean singleKey, boolean keys,
            Object recoveryContext, Object host, Object key, boolean fromMap) {
        List<Object> rt = new ArrayList<>();
        for (Row r : filter(rows(storeId(c, id, oc, kc, host)), key, null)) {
            rt.add(keys ? r.key() : r.value());
        }
        return rt;
    }

    /**
     * @return key to value, or with several items a key (not singleKey) key to the list of its values
     */
    public Map<Object, Object> getLargeList(Class c, String id, Class oc, Class kc, boolean singleKey,
            Object recoveryContext, Object host, Object key, boolean fromMap) {
        Map<Object, Object> rt = new LinkedHashMap<>();
        for (Row r : filter(rows(storeId(c, id, oc, kc, host)), key, null)) {
            if (singleKey) {
                rt.put(r.key(), r.value());
            } else {
                ((List<Object>) rt.computeIfAbsent(r.key(), k -> new ArrayList<>())).add(r.value());
            }
        }
        return rt;
    }

    public List<Object> getFromList(Class c, String id, Class oc, Class kc, Object key, boolean singleKey,
            Object recoveryContext, Object host, Object element) {
        List<Object> rt = new ArrayList<>();
        for (Row r : filter(rows(storeId(c, id, oc, kc, host)), key, element)) {
            rt.add(r.value());
        }
        return rt;
    }

    public synchronized void addDatasourceChangedListener(DatasourceChangeListener l) {
        changedListeners.add(l);
    }

    public synchronized void removeDatasourceChangedListener(DatasourceChangeListener l) {
        changedListeners.remove(l);
    }

    public synchronized void addDatasourceOnChangeListener(DatasourceOnChangeListener l) {
        onChangeListeners.add(l);
    }

    public synchronized void removeDatasourceOnChangeListener(DatasourceOnChangeListener l) {
        onChangeListeners.remove(l);
    }

    public synchronized void attachExternalModificationListener(String listId, ExternalModificationListener l) {
        modificationListeners.computeIfAbsent(listId, k -> new ArrayList<>()).add(l);
    }

    public synchronized void dettachExternalModificationListener(String listId, ExternalModificationListener l) {
        List<ExternalModificationListener> ls = modificationListeners.get(listId);
        if (ls != null) {
            ls.remove(l);
        }
    }

    private void modified(Class c, String id, Object host) {
        List<ExternalModificationListener> ls;
        synchronized (this) {
            ls = new ArrayList<>(modificationListeners.getOrDefault(getListId(c, id, host, true), List.of()));
        }
        for (ExternalModificationListener l : ls) {
            l.externalModificationOccurred();
        }
    }

    private String storeId(Class c, String id, Class oc, Class kc, Object host) {
        return getListId(c, id, host, true) + "[" + (kc == null ? "" : kc.getName()) + "->" + oc.getName() + "]";
    }

    private record Row(long pos, Object key, Object value) {
    }

    /** A stored object of a class with a RecoveryConstructor: the class and the constructor's arguments. */
    private record Recovery(Class<?> type, Object[] values) implements Serializable {
    }

    private synchronized List<Row> rows(String lid) {
        List<Row> rt = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT pos, item_key, item_value FROM persistent_items WHERE list_id = ? ORDER BY pos")) {
            ps.setString(1, lid);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rt.add(new Row(rs.getLong(1), read(rs.getBytes(2)), read(rs.getBytes(3))));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return rt;
    }

    private static List<Row> filter(List<Row> rows, Object key, Object element) {
        List<Row> rt = new ArrayList<>();
        for (Row r : rows) {
            if ((key == null || key.equals(r.key())) && (element == null || element.equals(r.value()))) {
                rt.add(r);
            }
        }
        return rt;
    }

    private void update(String sql, Object... params) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Constructor<?> recoveryConstructor(Class<?> type) {
        for (Constructor<?> k : type.getConstructors()) {
            if (k.isAnnotationPresent(RecoveryConstructor.class)) {
                return k;
            }
        }
        return null;
    }

    private static Object fieldValue(Object o, String name) throws IOException {
        for (Class<?> t = o.getClass(); t != null; t = t.getSuperclass()) {
            try {
                Field f = t.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IOException(e);
            }
        }
        throw new IOException("no field " + name + " in " + o.getClass());
    }

    private static byte[] write(Object o) {
        if (o == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bos) {
            {
                enableReplaceObject(true);
            }

            @Override
            protected Object replaceObject(Object obj) throws IOException {
                Constructor<?> k = recoveryConstructor(obj.getClass());
                if (k == null) {
                    return obj;
                }
                String[] names = k.getAnnotation(RecoveryConstructor.class).parameters();
                Object[] values = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    values[i] = fieldValue(obj, names[i]);
                }
                return new Recovery(obj.getClass(), values);
            }
        }) {
            out.writeObject(o);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bos.toByteArray();
    }

    private static Object read(byte[] data) {
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
            {
                enableResolveObject(true);
            }

            @Override
            protected Object resolveObject(Object obj) throws IOException {
                if (!(obj instanceof Recovery r)) {
                    return obj;
                }
                try {
                    return recoveryConstructor(r.type()).newInstance(r.values());
                } catch (ReflectiveOperationException e) {
                    throw new IOException(e);
                }
            }
        }) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
