/*
 * Keeps three boolean settings in SharedPreferences and exposes each as an Observable that replays
 * its current value. It applies the night-mode setting whenever that value changes. It also
 * installs the default Realm configuration, whose only model is CommHistoryRecord. onCreate is
 * where Realm is initialised, so later Realm.getDefaultInstance calls rely on it.
 */
package com.calremex.experiments.rancheria

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import b2.CommHistoryRecord
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmModel
import io.realm.internal.ColumnInfo
import io.realm.internal.OsObjectSchemaInfo
import io.realm.internal.OsSchemaInfo
import io.realm.internal.RealmProxyMediator
import io.realm.internal.Row
import realm.module.CompositeRealmModule
import realm.module.FilteredRealmModule

/**
 * The app's settings (persisted in SharedPreferences, each replaying its current value) and its Realm configuration.
 */
class RancheriaApplication : Application() {
  /**
   * Lazy because the Context cannot serve preferences before the Application is attached; it is
   * first touched in onCreate through dayNight.
   */
  private val prefs by lazy { getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
  private val urlLaunch = Setting(KEY_URL_LAUNCH, false)
  private val heartbeat = Setting(KEY_HEARTBEAT, false)
  private val dayNight = Setting(KEY_DAY_NIGHT, true)

  override fun onCreate() {
    super.onCreate()
    // Subscribing replays the stored value first, so night mode is set at startup and again on
    // every setDayNightEnabled call; true follows the system and false forces light mode.
    dayNight.relay.subscribe { on ->
      AppCompatDelegate.setDefaultNightMode(
          if (on) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else AppCompatDelegate.MODE_NIGHT_NO)
    }
    Realm.init(this)
    // Writes on the UI thread are allowed because TappyService stores history from its heartbeat,
    // which runs on the main looper.
    Realm.setDefaultConfiguration(RealmConfiguration.Builder()
        .modules(CompositeRealmModule(FilteredRealmModule(HistoryModule, listOf(CommHistoryRecord::class.java))))
        .allowWritesOnUiThread(true)
        .build())
  }

  /**
   * hide keeps callers from pushing values into the relay, and a new subscriber gets the current
   * value at once.
   */
  fun urlLaunchEnabledObservable(): Observable<Boolean> = urlLaunch.relay.hide()
  fun heartbeatEnabledObservable(): Observable<Boolean> = heartbeat.relay.hide()
  fun dayNightEnabledObservable(): Observable<Boolean> = dayNight.relay.hide()

  fun setUrlLaunchEnabled(enabled: Boolean) = urlLaunch.set(enabled)
  fun setHeartbeatEnabled(enabled: Boolean) = heartbeat.set(enabled)
  fun setDayNightEnabled(enabled: Boolean) = dayNight.set(enabled)

  private inner class Setting(private val key: String, default: Boolean) {
    // Seeded from the stored value on first use, or from default when the key is absent.
    val relay: BehaviorRelay<Boolean> by lazy { BehaviorRelay.createDefault(prefs.getBoolean(key, default)) }

    fun set(enabled: Boolean) {
      // apply saves asynchronously and the relay is fed right away, so subscribers may see the new
      // value before it reaches disk.
      prefs.edit().putBoolean(key, enabled).apply()
      relay.accept(enabled)
    }
  }

  /** The mediator Realm's annotation processor would generate for the app's model classes. */
  private object HistoryModule : RealmProxyMediator() {
    /**
     * The only model class; the schema info and column info below are built empty for it.
     */
    private val classes = setOf<Class<out RealmModel>>(CommHistoryRecord::class.java)

    override fun getModelClasses() = classes
    override fun getExpectedObjectSchemaInfoMap() = classes.associateWith { OsObjectSchemaInfo() }
    override fun createColumnInfo(clazz: Class<out RealmModel>, osSchemaInfo: OsSchemaInfo) = ColumnInfo()
    override fun getSimpleClassNameImpl(clazz: Class<out RealmModel>): String = clazz.simpleName
    /**
     * Instances come from the no-argument constructor, which CommHistoryRecord has; baseRealm, row
     * and the other arguments do not affect the result.
     */
    override fun <E : RealmModel> newInstance(clazz: Class<E>, baseRealm: Any?, row: Row?, columnInfo: ColumnInfo?,
        acceptDefaultValue: Boolean, excludeFields: List<String>?): E = clazz.getDeclaredConstructor().newInstance()
  }

  companion object {
    private const val PREFS_NAME = "settings"
    private const val KEY_URL_LAUNCH = "url_launch_enabled"
    private const val KEY_HEARTBEAT = "heartbeat_enabled"
    private const val KEY_DAY_NIGHT = "day_night_enabled"
  }
}
