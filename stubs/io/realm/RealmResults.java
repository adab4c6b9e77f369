// Stand-in for Realm Java (io.realm): the served library loads librealm-jni, built only for Android, so it cannot
// run on the JVM. In-memory, with only the members the app calls.
// Live: it re-reads its table whenever the realm's data changed since the last read (a commit, or a write inside
// the open transaction). Descending is the stable ascending order reversed, so ties list the newest insert first.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    final Realm realm;
    private final Class<E> clazz;
    private final Comparator<E> order;
    private final boolean descending;
    private List<RealmModel> source;
    private int sourceVersion;
    private List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, Comparator<E> order, boolean descending) {
        this.realm = realm;
        this.clazz = clazz;
        this.order = order;
        this.descending = descending;
    }

    private List<E> rows() {
        List<RealmModel> table = realm.table(clazz);
        if (rows == null || table != source || realm.version != sourceVersion) {
            List<E> copy = new ArrayList<>();
            for (RealmModel row : table) {
                copy.add(clazz.cast(row));
            }
            if (order != null) {
                copy.sort(order);
                if (descending) {
                    Collections.reverse(copy);
                }
            }
            rows = copy;
            source = table;
            sourceVersion = realm.version;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public boolean deleteAllFromRealm() {
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        gone.addAll(rows());
        return realm.writableTable(clazz).removeIf(gone::contains);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // A null listener is added here and fails only when notified, where Realm throws
        // IllegalArgumentException at once.
        realm.addListener(this, listener);
    }

    public void removeAllChangeListeners() {
        realm.removeListeners(this);
    }
}
