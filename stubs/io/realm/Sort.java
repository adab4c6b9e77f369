// Stand-in for Realm Java (io.realm): the served library loads librealm-jni, built only for Android, so it cannot
// run on the JVM. In-memory, with only the members the app calls.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
