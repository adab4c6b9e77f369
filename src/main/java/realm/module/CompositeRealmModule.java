/*
 * Combines several Realm proxy mediators into one by mapping each model class to the mediator that
 * declared it. The constructor builds that map, refusing two different classes that share an
 * internal name, then freezes it. Per-class operations look the class up and forward to its owning
 * mediator, failing with RealmException for unknown classes, while the schema map and transformer
 * check are gathered across the owners.
 */
package realm.module;

import io.realm.RealmModel;
import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mediator that is composed of other mediators.
 */
public class CompositeRealmModule extends RealmProxyMediator {

    /**
     * Unmodifiable after construction; when the same class appears in several modules, the last
     * module passed wins.
     */
    private final Map<Class<? extends RealmModel>, RealmProxyMediator> classToModule;
    /**
     * Only used while constructing, to detect internal-name clashes between different classes.
     */
    private final Map<String, Class<? extends RealmModel>> nameToClass = new HashMap<>();

    public CompositeRealmModule(RealmProxyMediator... modules) {
        Map<Class<? extends RealmModel>, RealmProxyMediator> map = new HashMap<>();
        // A null array yields a mediator with no model classes.
        if (modules != null) {
            for (RealmProxyMediator module: modules) {
                for (Class<? extends RealmModel> clazz : module.getModelClasses()) {
                    final String className = module.getSimpleClassName(clazz);
                    Class<? extends RealmModel> alreadyDeclared = nameToClass.get(className);
                    // Seeing the same class again under its name is allowed; if classes A and B
                    // are both named "Dog", construction throws, naming both classes, the module
                    // that first declared A, the current module and the shared name.
                    if(alreadyDeclared != null && !alreadyDeclared.equals(clazz)) {
                        throw new IllegalStateException(String.format("It is not allowed for two different model " +
                                "classes to share the same internal name in Realm. The classes %s and %s are being " +
                                "included from the modules '%s' and '%s' and they share the same internal name '%s'.",
                                alreadyDeclared, clazz, map.get(alreadyDeclared), module, className));
                    }

                    map.put(clazz, module);
                    nameToClass.put(className, clazz);
                }
            }
        }
        classToModule = Collections.unmodifiableMap(map);
    }
    
    private RealmProxyMediator findModule(Class<? extends RealmModel> clazz) {
        RealmProxyMediator module = classToModule.get(clazz);
        if (module != null) {
            return module;
        } else {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo) {
        return findModule(clazz).createColumnInfo(clazz, osSchemaInfo);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<>();
        // values() repeats a module once per class it owns, so its full map is merged several
        // times, which putAll makes harmless; a later module overwrites an earlier entry for the
        // same class.
        for (RealmProxyMediator module : classToModule.values()) {
            infoMap.putAll(module.getExpectedObjectSchemaInfoMap());
        }
        return infoMap;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // Returns the unmodifiable key set, so callers cannot alter the schema through it.
        return classToModule.keySet();
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        return findModule(clazz).getSimpleClassName(clazz);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        return findModule(clazz).newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public boolean transformerApplied() {
        // True only when every owning module reports the transformer applied; with no classes at
        // all the result is true.
        for (Map.Entry<Class<? extends RealmModel>, RealmProxyMediator> entry : classToModule.entrySet()) {
            if (!entry.getValue().transformerApplied()) {
                return false;
            }
        }
        return true;
    }
}
