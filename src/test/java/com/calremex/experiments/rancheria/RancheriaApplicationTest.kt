/*
 * Exercises the application's three persisted settings and the app's Realm setup. The settings are
 * read through observables that give each new subscriber the current value. Persistence is checked
 * by attaching a fresh RancheriaApplication to the same base context. The Realm tests check that
 * the default instance accepts only history records. They also use a minimal fake mediator to test
 * how FilteredRealmModule and CompositeRealmModule combine modules and report refusals.
 */
package com.calremex.experiments.rancheria

import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatDelegate
import b2.CommHistoryRecord
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmObject
import io.realm.exceptions.RealmException
import io.realm.internal.ColumnInfo
import io.realm.internal.OsObjectSchemaInfo
import io.realm.internal.OsSchemaInfo
import io.realm.internal.RealmProxyMediator
import io.realm.internal.Row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import realm.module.CompositeRealmModule
import realm.module.FilteredRealmModule

@RunWith(RobolectricTestRunner::class)
class RancheriaApplicationTest {
  private val app = RuntimeEnvironment.getApplication() as RancheriaApplication

  /**
   * Returns the URL-launch, heartbeat and day-night values, in that order. blockingFirst relies on
   * each observable handing a new subscriber its current value.
   */
  private fun RancheriaApplication.settings() = listOf(urlLaunchEnabledObservable(), heartbeatEnabledObservable(),
      dayNightEnabledObservable()).map { it.blockingFirst() }

  /** The app started again: a new Application on the same storage. */
  private fun restarted() = RancheriaApplication().also {
    // attachBaseContext is protected, so reflection attaches the running app's base context. The
    // new instance then shares the stored settings but none of app's in-memory state.
    ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
        .apply { isAccessible = true }.invoke(it, app.baseContext)
  }

  /**
   * Requires the exact exception class, not a subclass, and the message naming Stranger. Both
   * Realm and the modules are expected to use that wording.
   */
  private fun expectRefused(type: Class<out Exception>, block: () -> Unit) {
    try {
      block()
      fail("expected ${type.simpleName}")
    } catch (e: Exception) {
      assertEquals(type, e.javaClass)
      assertEquals("Stranger is not part of the schema for this Realm", e.message)
    }
  }

  class Stranger : RealmObject()
  class Other : RealmObject()

  /** A mediator declaring the given classes under the given internal name (as the generated ones do). */
  private class Module(private val name: String?, vararg classes: Class<out RealmModel>) : RealmProxyMediator() {
    /**
     * Stored as a set, so each class appears once in the model classes and the schema map.
     */
    private val classes = classes.toSet()
    override fun getModelClasses() = classes
    override fun getExpectedObjectSchemaInfoMap() = classes.associateWith { OsObjectSchemaInfo() }
    override fun createColumnInfo(clazz: Class<out RealmModel>, osSchemaInfo: OsSchemaInfo) = ColumnInfo()
    /**
     * A non-null name is returned for every class, which lets two modules claim one internal name.
     */
    override fun getSimpleClassNameImpl(clazz: Class<out RealmModel>): String = name ?: clazz.simpleName
    override fun <E : RealmModel> newInstance(clazz: Class<E>, baseRealm: Any?, row: Row?, columnInfo: ColumnInfo?,
        acceptDefaultValue: Boolean, excludeFields: List<String>?): E = clazz.getDeclaredConstructor().newInstance()
  }

  @Test
  fun settingsFlipPersistAcrossRestartReplayAndApplyTheNightMode() {
    // Defaults: URL launch off, heartbeat off, day-night on.
    assertEquals(listOf(false, false, true), app.settings())
    // While day-night is on, the night mode follows the system.
    assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    val seen = mutableListOf<Boolean>()
    app.heartbeatEnabledObservable().subscribe { seen.add(it) }

    app.setUrlLaunchEnabled(true)
    app.setHeartbeatEnabled(true)
    app.setDayNightEnabled(false)
    // seen gets the value current at subscription, then only the heartbeat change; the other two
    // settings never reach it.
    assertEquals(listOf(false, true), seen)
    assertEquals(listOf(true, true, false), app.settings()) // a new subscriber gets the current values
    // Turning day-night off forces the light theme, and turning it back on restores following the
    // system.
    assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    assertEquals(listOf(true, true, false), restarted().settings())

    app.setUrlLaunchEnabled(false)
    app.setDayNightEnabled(true)
    assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    assertEquals(listOf(false, true, true), restarted().settings())
  }

  @Test
  fun theDefaultRealmHoldsHistoryOnlyAndRefusesOtherClasses() {
    val realm = Realm.getDefaultInstance()
    realm.executeTransaction { it.insert(CommHistoryRecord()) } // on the UI thread: allowed by the configuration
    // Both querying and inserting a class outside the schema are refused.
    expectRefused(RealmException::class.java) { realm.where(Stranger::class.java) }
    expectRefused(RealmException::class.java) { realm.executeTransaction { it.insert(Stranger()) } }
    assertEquals(1, realm.where(CommHistoryRecord::class.java).findAll().size)
    realm.close()
  }

  @Test
  fun modulesComposeFilterAndRefuseWithTheirMessages() {
    // Keeps only classes found both in the wrapped module and in the allowed list:
    // {CommHistoryRecord, Stranger} and {CommHistoryRecord, Other} give {CommHistoryRecord}.
    val filtered = FilteredRealmModule(Module(null, CommHistoryRecord::class.java, Stranger::class.java),
        listOf(CommHistoryRecord::class.java, Other::class.java))
    assertEquals(setOf(CommHistoryRecord::class.java), filtered.modelClasses)
    assertEquals(setOf(CommHistoryRecord::class.java), filtered.expectedObjectSchemaInfoMap.keys)
    // Stranger is in the wrapped module but filtered out, so asking for its name fails with
    // IllegalArgumentException.
    expectRefused(IllegalArgumentException::class.java) { filtered.getSimpleClassName(Stranger::class.java) }
    // A null module and a null list give an empty map instead of failing.
    assertEquals(emptyMap<Any, Any>(), FilteredRealmModule(null, null).expectedObjectSchemaInfoMap)

    val composite = CompositeRealmModule(filtered, Module(null, Other::class.java))
    // The composite's model classes are the union of its modules' classes, and each name is asked
    // of the module that owns the class.
    assertEquals(setOf(CommHistoryRecord::class.java, Other::class.java), composite.modelClasses)
    assertEquals("Other", composite.getSimpleClassName(Other::class.java))
    // A class that no module owns is refused with RealmException, unlike the filtered module's
    // IllegalArgumentException.
    expectRefused(RealmException::class.java) { composite.getSimpleClassName(Stranger::class.java) }
    try {
      // Both modules report the internal name 'Same', so the composite refuses them at
      // construction.
      CompositeRealmModule(Module("Same", Other::class.java), Module("Same", Stranger::class.java))
      fail("two classes under one internal name")
    } catch (e: IllegalStateException) {
      assertTrue(e.message!!.contains("share the same internal name 'Same'"))
    }
  }
}
