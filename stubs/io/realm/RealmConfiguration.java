// Stand-in for Realm Java (io.realm): the served library loads librealm-jni, built only for Android, so it cannot
// run on the JVM. In-memory, with only the members the app calls.
// modules(...) takes the schema's mediator itself: the real library builds it from @RealmModule objects through
// code its annotation processor generates, which this build does not run. Without modules every class is allowed.
package io.realm;

import io.realm.internal.RealmProxyMediator;

import java.io.File;

public class RealmConfiguration {
    final String path;
    final RealmProxyMediator schemaMediator;
    final boolean allowWritesOnUiThread;

    private RealmConfiguration(Builder builder) {
        path = new File(builder.directory, builder.name).getAbsolutePath();
        schemaMediator = builder.schemaMediator;
        allowWritesOnUiThread = builder.allowWritesOnUiThread;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";
        private RealmProxyMediator schemaMediator;
        private boolean allowWritesOnUiThread;

        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = Realm.applicationContext.getFilesDir();
        }

        public Builder name(String filename) {
            // An empty name is accepted here and a null one fails only in build, where Realm
            // throws IllegalArgumentException at once for both.
            name = filename;
            return this;
        }

        public Builder modules(RealmProxyMediator schema) {
            schemaMediator = schema;
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) {
            this.allowWritesOnUiThread = allowWritesOnUiThread;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
