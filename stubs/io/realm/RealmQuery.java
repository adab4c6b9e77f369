// Stand-in for Realm Java (io.realm): the served library loads librealm-jni, built only for Android, so it cannot
// run on the JVM. In-memory, with only the members the app calls.
package io.realm;

import java.lang.reflect.Field;
import java.util.Comparator;

public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private Comparator<E> order;
    private boolean descending;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = null;
        for (Class<?> c = clazz; field == null && c != null; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignored) {
            }
        }
        if (field == null) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
        }
        field.setAccessible(true);
        final Field f = field;
        // Sorts by the Java field's value, read through reflection from the class or a superclass,
        // where Realm resolves the name against its schema.
        order = Comparator.comparing(e -> {
            try {
                return (Comparable) f.get(e);
            } catch (IllegalAccessException x) {
                throw new IllegalStateException(x);
            }
        }, Comparator.nullsFirst(Comparator.naturalOrder()));
        descending = sortOrder == Sort.DESCENDING;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, order, descending);
    }
}
