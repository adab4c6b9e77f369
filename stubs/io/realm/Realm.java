// Stand-in for Realm Java (io.realm): the served library loads librealm-jni, built only for Android, so it cannot
// run on the JVM. In-memory, with only the members the app calls.
// One store per realm file path (filesDir/name): its committed tables are replaced whole on each commit, so a write
// transaction works on a copy that becomes visible on commit and is dropped on an exception (rollback). Change
// listeners are posted, after the commit, to the Looper of the thread that added them.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmException;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> stores = new HashMap<>();

    private static final class Store {
        volatile Map<Class<?>, List<RealmModel>> committed = Collections.emptyMap();
        final List<Listener<?>> listeners = new CopyOnWriteArrayList<>();
    }

    private final class Listener<E extends RealmModel> implements Runnable {
        final RealmResults<E> results;
        final RealmChangeListener<RealmResults<E>> listener;
        final Handler handler;

        Listener(RealmResults<E> results, RealmChangeListener<RealmResults<E>> listener, Handler handler) {
            this.results = results;
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public void run() {
            if (store.listeners.contains(this)) {
                listener.onChange(results);
            }
        }
    }

    private final RealmConfiguration configuration;
    private final Store store;
    /** The open write transaction's copy of the tables; null outside a transaction. */
    private Map<Class<?>, List<RealmModel>> working;
    /** Counts writes and transactions, so live results know when to re-read. */
    int version;
    private boolean closed;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Returns a new instance on every call, where Realm reuses one per thread and counts
     * references; no instance here checks which thread uses it, where Realm throws on access from
     * another thread.
     */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Store store = stores.get(defaultConfiguration.path);
        if (store == null) {
            store = new Store();
            stores.put(defaultConfiguration.path, store);
        }
        return new Realm(defaultConfiguration, store);
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        if (working != null) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        if (!configuration.allowWritesOnUiThread && Looper.myLooper() == Looper.getMainLooper()) {
            throw new RealmException("Running transactions on the UI thread has been disabled. It can be enabled by "
                    + "setting 'RealmConfiguration.Builder.allowWritesOnUiThread(true)'.");
        }
        synchronized (store) {
            working = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmModel>> table : store.committed.entrySet()) {
                working.put(table.getKey(), new ArrayList<>(table.getValue()));
            }
            try {
                transaction.execute(this);
                Map<Class<?>, List<RealmModel>> commit = new HashMap<>();
                for (Map.Entry<Class<?>, List<RealmModel>> table : working.entrySet()) {
                    commit.put(table.getKey(), Collections.unmodifiableList(table.getValue()));
                }
                store.committed = commit;
            } finally {
                working = null;
                version++;
            }
        }
        for (Listener<?> listener : store.listeners) {
            listener.handler.post(listener);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        checkSchema(clazz);
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores the given object itself, where Realm copies its fields into the realm, so later
     * changes to the argument reach the store here but not in Realm.
     */
    public void insert(RealmModel object) {
        checkSchema(object.getClass());
        writableTable(object.getClass()).add(object);
    }

    /**
     * Returns the argument itself, where Realm returns a managed copy and leaves the argument
     * unmanaged.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        insert(object);
        return object;
    }

    @Override
    public void close() {
        closed = true;
        for (Listener<?> listener : store.listeners) {
            if (listener.results.realm == this) {
                store.listeners.remove(listener);
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    List<RealmModel> table(Class<?> clazz) {
        List<RealmModel> table = (working != null ? working : store.committed).get(clazz);
        return table != null ? table : Collections.<RealmModel>emptyList();
    }

    List<RealmModel> writableTable(Class<?> clazz) {
        checkOpen();
        if (working == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        version++;
        List<RealmModel> table = working.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            working.put(clazz, table);
        }
        return table;
    }

    <E extends RealmModel> void addListener(RealmResults<E> results, RealmChangeListener<RealmResults<E>> listener) {
        checkOpen();
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
        }
        store.listeners.add(new Listener<>(results, listener, new Handler(looper)));
    }

    void removeListeners(RealmResults<?> results) {
        for (Listener<?> listener : store.listeners) {
            if (listener.results == results) {
                store.listeners.remove(listener);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void checkSchema(Class<?> clazz) {
        if (configuration.schemaMediator != null) {
            configuration.schemaMediator.getSimpleClassName((Class<? extends RealmModel>) clazz);
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
