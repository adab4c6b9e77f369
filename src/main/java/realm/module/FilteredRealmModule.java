/*
 * Restricts a Realm proxy mediator to a chosen subset of its model classes. The constructor keeps
 * only requested classes the delegate really has, and each per-class operation checks membership
 * before forwarding to the delegate, while the schema map is filtered to the same subset. A null
 * delegate leaves the subset empty, so every per-class call is rejected.
 */
package realm.module;

import io.realm.RealmModel;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilteredRealmModule extends RealmProxyMediator {

    private final RealmProxyMediator delegate;
    /**
     * Always a subset of the delegate's model classes, and unmodifiable.
     */
    private final Set<Class<? extends RealmModel>> allowedClasses;

    public FilteredRealmModule(RealmProxyMediator module, Collection<Class<? extends RealmModel>> allowedClasses) {
        this.delegate = module;
        Set<Class<? extends RealmModel>> classes = new HashSet<>();
        if (module != null) {
            Set<Class<? extends RealmModel>> originalClasses = module.getModelClasses();
            // allowedClasses is iterated, so it must be non-null when a module is given; asking
            // for A and Z from a delegate with A and B keeps only A, and Z is dropped without
            // error.
            for (Class<? extends RealmModel> allowedClass : allowedClasses) {
                // Only add classes that really are part of the delegate
                if (originalClasses.contains(allowedClass)) {
                    classes.add(allowedClass);
                }
            }
        }
        this.allowedClasses = Collections.unmodifiableSet(classes);
    }

    private void checkAllowed(Class<? extends RealmModel> clazz) {
        // Runs before any delegate call and throws IllegalArgumentException, unlike the
        // RealmException of CompositeRealmModule; with a null delegate every class fails here, so
        // delegate is never dereferenced in these methods.
        if (!allowedClasses.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo) {
        checkAllowed(clazz);
        return delegate.createColumnInfo(clazz, osSchemaInfo);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<>();
        // With no delegate the allowed set is empty, and so is the map.
        if (delegate == null) {
            return infoMap;
        }
        // Copies only the entries whose class is in the allowed subset, dropping the delegate's
        // other classes.
        for (Map.Entry<Class<? extends RealmModel>, OsObjectSchemaInfo> entry : delegate.getExpectedObjectSchemaInfoMap().entrySet()) {
            if (allowedClasses.contains(entry.getKey())) {
                infoMap.put(entry.getKey(), entry.getValue());
            }
        }
        return infoMap;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return allowedClasses;
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkAllowed(clazz);
        return delegate.getSimpleClassName(clazz);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        checkAllowed(clazz);
        return delegate.newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public boolean transformerApplied() {
        // With no delegate there is nothing to transform, so this reports true.
        if (delegate == null) {
            return true;
        } else {
            return delegate.transformerApplied();
        }
    }
}
