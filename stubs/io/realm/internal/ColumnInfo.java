// Stand-in for Realm Java (io.realm): the served library loads librealm-jni, built only for Android, so it cannot
// run on the JVM. In-memory, with only the members the app calls.
// Opaque here: nothing reads its members.
package io.realm.internal;

public class ColumnInfo {
}
