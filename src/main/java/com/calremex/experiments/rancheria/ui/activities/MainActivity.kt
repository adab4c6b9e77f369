/*
 * Hosts the main screen: a three-page ViewPager driven by a bottom navigation bar, and the host
 * for the device-chooser and command-selector view models. SearchManager scan results, Bluetooth
 * adapter state and the bound TappyService's list of open Tappies all go into one
 * ChooseTappiesViewState, published through a BehaviorRelay. A USB device that arrives by launch
 * intent or permission grant is connected through the service after a short delay, or queued until
 * the service binds. The URL-launch, heartbeat and day/night settings come from application
 * observables, which drive the options menu; a day/night change schedules a delayed recreate.
 * Everything set up in onStart is torn down in onStop, and everything set up in onResume is torn
 * down in onPause.
 */
package com.calremex.experiments.rancheria.ui.activities

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.PermissionListener
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.RancheriaApplication
import com.calremex.experiments.rancheria.business.TappyService
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.chooser.ChooseTappiesHost
import app.chooser.ChooseTappiesViewModel
import app.chooser.ChooseTappiesViewState
import app.chooser.NamedTappy
import app.actions.CommandSelectorHost
import app.actions.CommandSelectorViewModel
import app.actions.CommandSelectorViewModelImpl
import app.commands.CommandCatalog
import app.commands.DeviceListListener
import app.commands.SearchCallback
import app.commands.SearchManager
import b2.CommHistoryRecord
import d2.CommHistoryFragment
import d2.ManageDevicesFragment
import d2.SendMessageFragment
import io.realm.Realm
import q3.PermissionDelegate
import q3.UsbTappy
import s2.Tappy
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import com.jakewharton.rxrelay2.BehaviorRelay
import t2.BleDeviceDefinition
import t2.BleTappy
import androidx.core.content.ContextCompat

class MainActivity : AppCompatActivity(), ChooseTappiesHost, CommandSelectorHost {
  companion object {
    /**
     * Runs once when the class is loaded, so vector resource support is on before any instance
     * inflates its layout.
     */
    init {
      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }
  }

  private val className = MainActivity::class.java.name

  private var realm: Realm? = null
  private lateinit var commandDataSource : CommandCatalog
  private var settingsSubscription: Disposable? = null
  private var dayNightSubscription : Disposable? = null
  /**
   * Bound to the main looper, so delayed recreates and delayed USB connects run on the UI thread,
   * the same thread as the ServiceConnection callbacks.
   */
  private val handler = Handler(Looper.getMainLooper())
  /**
   * Cached settings values: the settings subscription writes them, and onPrepareOptionsMenu and
   * the toggle items read them. dayNightEnabled is true until the first emission arrives.
   */
  private var urlLaunchEnabled: Boolean = false
  private var heartbeatEnabled : Boolean = false
  private var dayNightEnabled : Boolean = true
  /**
   * Null until onServiceConnected runs and again after a disconnect; every use goes through a safe
   * call, so service work is skipped while it is null.
   */
  private var tappyService : TappyService.LocalBinder? = null

  private var viewPager : ViewPager? = null
  private var bottomNavigation: BottomNavigationView? = null

  /**
   * A single stored instance, so removeCallbacks in cancelRecreate can find and remove it.
   */
  private val recreateRunnable = Runnable {
    recreate()
  }

  private fun cancelRecreate() {
    handler.removeCallbacks(recreateRunnable)
  }

  /**
   * Cancelling first keeps at most one recreate pending, and each call restarts the wait. For
   * example, two calls 1000 ms apart with delay 2500 recreate once, 2500 ms after the second call.
   */
  private fun postRecreate(delay : Long) {
    cancelRecreate()
    handler.postDelayed(recreateRunnable, delay)
  }

  /**
   * Selecting the history item fires bottomNavListener, which moves the pager to page 2. The
   * receiver is registered only between onStart and onStop.
   */
  private val historyReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if (TappyService.broadcastAction == intent?.action) {
        bottomNavigation?.selectedItemId = R.id.navigation_comm_history
      }
    }
  }
  private lateinit var permissionDelegate: PermissionDelegate
  private lateinit var searchManager: SearchManager

  private val tappyConnection = object : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
      tappyService = (service as? TappyService.LocalBinder)
      registerListenerOnService()
      // Flushes every USB device queued while unbound, then empties the list so a later rebind
      // does not connect those devices again.
      tappyService?.let { binder -> pendingUsbDevices.forEach { binder.connectUsbDevice(it) } }
      pendingUsbDevices.clear()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
      // After this, new USB requests queue again in pendingUsbDevices, while BLE connect requests
      // do nothing.
      tappyService = null
    }
  }
  private lateinit var commandSelectorViewModel: CommandSelectorViewModel


  /**
   * Acts only on intents that carry UsbManager.EXTRA_DEVICE. It is called for both the creating
   * intent and later ones delivered through onNewIntent.
   */
  private fun handleLaunchIntent(intent : Intent?) {
    if (intent != null &&
        intent.hasExtra(UsbManager.EXTRA_DEVICE)) {
      val device : UsbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
      connectUsbDeviceDelayed(device)
    }
  }

  override fun commandSelectorViewModel(): CommandSelectorViewModel {
    return commandSelectorViewModel
  }

  /**
   * Unlike USB, a BLE request made while the service is unbound is not queued; it is dropped.
   */
  private fun connectBleDevice(device: BleDeviceDefinition) {
    tappyService?.connectBleDevice(device)
  }

  /**
   * Runs on the main looper 32 ms later. If the service is still unbound at that moment, the device
   * waits in pendingUsbDevices until onServiceConnected connects it.
   */
  private fun connectUsbDeviceDelayed(device: UsbDevice) {
    handler.postDelayed({
      val binder = tappyService
      if (binder != null) binder.connectUsbDevice(device) else pendingUsbDevices.add(device)
    }, 32)
  }

  /**
   * Touched only on the main thread, from handler runnables and onServiceConnected, so it needs no
   * lock.
   */
  private val pendingUsbDevices = ArrayList<UsbDevice>()

  private val permissionCallbacks = object : PermissionDelegate.PermissionCallbacks {
    override fun onUsbPermissionDenied(device: UsbDevice) {
      Log.i(className, "Permission denied")
    }

    // A granted device takes the same delayed path as a USB launch intent, so it still works if
    // the service is not bound yet.
    override fun onUsbPermissionGranted(device: UsbDevice) {
      Log.i(className, "Permission granted")
      connectUsbDeviceDelayed(device)
    }
  }

  /**
   * Maps the three navigation ids to pager pages 0, 1 and 2. Returning false for any other id
   * tells the view not to select that item.
   */
  private val bottomNavListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
      when (item.itemId) {
        R.id.navigation_manage_devices -> {
          viewPager?.currentItem = 0
          return true
        }
        R.id.navigation_send_message -> {
          viewPager?.currentItem = 1
          return true
        }
        R.id.navigation_comm_history -> {
          viewPager?.currentItem = 2
          return true
        }
      }
      return false
    }
  }

  override fun chooseTappiesViewModel(): ChooseTappiesViewModel {
    return chooseTappiesViewModel
  }

  /**
   * Each update copies the current state under stateLock and changes one part, so updates from
   * receivers, search callbacks and the service listener never overwrite each other's fields. The
   * snapshot is emitted after the lock is released. BehaviorRelay replays the latest state to each
   * new subscriber.
   */
  private val chooseTappiesViewModel = object : ChooseTappiesViewModel {

    private var state : ChooseTappiesViewState = ChooseTappiesViewState.initial()
    private val stateLock = Any()
    private val stateRelay = BehaviorRelay.createDefault<ChooseTappiesViewState>(state)

    override fun observeState(): Observable<ChooseTappiesViewState> {
      return stateRelay
    }

    override fun closeTappy(tappy: NamedTappy) {
      disposeTappy(tappy.tappy)
    }

    // Keeps the input order and sets a display name for each Tappy. For example, two BleTappy and
    // one UsbTappy give three entries: two named from their device definitions and one with the
    // fixed USB name.
    fun updateTappies(tappies : Collection<Tappy>) {
      val newTappies : ArrayList<NamedTappy> = ArrayList(tappies.size)
      for (tappy in tappies) {
        if (tappy is BleTappy) {
          newTappies.add(NamedTappy(tappy, tappy.backingDeviceDefinition.name))
        } else if (tappy is UsbTappy) {
          newTappies.add(NamedTappy(tappy, getString(R.string.tappy_usb_name)))
        } else {
          newTappies.add(NamedTappy(tappy, getString(R.string.unknown_tappy_name)))
        }
      }
      val newState = synchronized(stateLock) {
        state = state.copy(activeDevices = newTappies)
        state
      }
      stateRelay.accept(newState)
    }

    fun setBluetoothOn(on : Boolean) {
      val newState = synchronized(stateLock) {
        state = state.copy(bluetoothOn = on)
        state
      }
      stateRelay.accept(newState)
    }

    fun updateDevices(btDevices : Collection<BleDeviceDefinition>, usbDevices: Collection<UsbDevice>) {
      val newState = synchronized(stateLock) {
        state = state.copy(
          foundBleDevices = btDevices,
          foundUsbDevices = usbDevices
        )
        state
      }
      stateRelay.accept(newState)
    }

    override fun requestUsbPermission(device: UsbDevice) {
      permissionDelegate.requestPermission(device)
    }

    override fun connectBle(definition: BleDeviceDefinition) {
      connectBleDevice(definition)
    }
  }

  /**
   * Passes each device list the service reports into the chooser state. It is registered in
   * onServiceConnected and removed in onStop.
   */
  private val deviceListListener = object : DeviceListListener {
    override fun onDeviceListChanged(newCollection: Collection<Tappy>) {
      chooseTappiesViewModel.updateTappies(newCollection)
    }
  }

  private fun registerListenerOnService() {
    tappyService?.registerListener(deviceListListener, true)
  }

  private fun disposeTappy(tappy: Tappy) {
    tappy.close()
  }

  private fun unregisterServiceListener() {
    tappyService?.unregisterListener(deviceListListener)
  }

  /**
   * permissionDelegate and searchManager must be assigned before the permission check, the pager
   * listener and handleLaunchIntent, because all of them use these objects.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTheme(R.style.AppTheme_NoActionBar)
    setContentView(R.layout.activity_main)

    commandDataSource = CommandCatalog(this)
    commandSelectorViewModel = CommandSelectorViewModelImpl(this, commandDataSource)

    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    setSupportActionBar(toolbar)

    permissionDelegate = PermissionDelegate(this, permissionCallbacks)

    searchManager = SearchManager(this, object : SearchCallback {
      override fun onSearchResult(btDevices: Collection<BleDeviceDefinition>, usbDevices: Collection<UsbDevice>) {
        chooseTappiesViewModel.updateDevices(btDevices, usbDevices)
      }
    })

    bottomNavigation = findViewById<BottomNavigationView>(R.id.bnv_main_navigation)
    bottomNavigation?.setOnNavigationItemSelectedListener(bottomNavListener)


    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //handle permissions
      // The snackbar is anchored to the first child of the content view. The cast below needs that
      // child to be a ViewGroup, or it throws.
      val rootView = findViewById<View?>(android.R.id.content) as? ViewGroup
      val view = rootView?.getChildAt(0)
      val snackbarPermissionListener = SnackbarOnDeniedPermissionListener.Builder
          .with(view as ViewGroup, R.string.fine_location_needed_rationale)
          .withOpenSettingsButton(R.string.settings)
          .build()
      // The composite listener shows the denial snackbar with a settings button, while
      // permissionListener passes the result to searchManager.
      val locationPermission = Dexter
          .withActivity(this)
          .withPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
          .withListener(CompositePermissionListener(
              snackbarPermissionListener,
              permissionListener))
      locationPermission.check()
    } else { //permission automatically granted
      // Runtime permissions only exist from API 23, so older versions report location as granted.
      searchManager.setLocationPermissionGranted(true)
    }

    viewPager = findViewById<ViewPager>(R.id.vp_main_pager)
    // FragmentPagerAdapter calls getItem only for positions below getCount, so the exception
    // branch is reached only if those two methods stop matching.
    val fragmentAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
      override fun getItem(position: Int): Fragment {
        return if (position == 0) {
          ManageDevicesFragment()
        } else if (position == 1) {
          SendMessageFragment()
        } else if (position == 2) {
          CommHistoryFragment()
        } else {
          throw IllegalArgumentException("Exceeded count")
        }
      }

      override fun getCount(): Int {
        return 3
      }
    }
    viewPager?.adapter = fragmentAdapter
    // Keeps BLE scanning limited to page 0. The menu is rebuilt because the clear-history item
    // depends on which page is showing.
    viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
      override fun onPageSelected(position: Int) {
        if (position == 0) { // if we're looking at pairing, scan for tappies for the user
          searchManager.refreshDevices()
          searchManager.startBleScan()
        } else {
          searchManager.stopBleScan()
          searchManager.refreshDevices()
        }
        invalidateOptionsMenu()
      }
    })
    // ViewPager does not call onPageSelected for its initial page, so the scan state for that page
    // is set here.
    if (viewPager?.currentItem == 0) { // if we start on that page, start scanning
      searchManager.startBleScan()
    } else {
      searchManager.stopBleScan()
    }

    handleLaunchIntent(intent)
  }

  /**
   * Property initializers run when the activity is constructed, before onCreate, so this listener
   * already exists when onCreate passes it to Dexter.
   */
  private val permissionListener : PermissionListener = object : PermissionListener {
    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
      searchManager.setLocationPermissionGranted(false)
    }

    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
      searchManager.setLocationPermissionGranted(true)
    }
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    handleLaunchIntent(intent)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.navigation_clear_history) {
      // Does nothing while realm is null, which is the case outside the onStart to onStop window.
      realm?.executeTransaction(ClearHistoryTransaction)
      return true
    } else if (item.itemId == R.id.navigation_toggle_url_launch) {
      // Only the application setting is written here. urlLaunchEnabled itself changes later, when
      // the settings subscription emits, and that emission also refreshes the menu. The other two
      // toggles work the same way.
      val newSetting = !urlLaunchEnabled
      (applicationContext as RancheriaApplication).setUrlLaunchEnabled(newSetting)

      if (newSetting) {
        Snackbar.make(viewPager!!, R.string.automatic_url_launching_enabled_snackbar_msg, Snackbar.LENGTH_SHORT).show()
      } else {
        Snackbar.make(viewPager!!, R.string.automatic_url_launching_disabled_snackbar_msg, Snackbar.LENGTH_SHORT).show()
      }
      return true
    } else if (item.itemId == R.id.navigation_toggle_daynight) {
      val newSetting = !dayNightEnabled
      (applicationContext as RancheriaApplication).setDayNightEnabled(newSetting)
      if (newSetting) {
        Snackbar.make(viewPager!!, R.string.daynight_mode_enabled_snackbar_msg, Snackbar.LENGTH_SHORT).show()
      } else {
        Snackbar.make(viewPager!!, R.string.daynight_mode_disabled_snackbar_msg, Snackbar.LENGTH_SHORT).show()
      }
      return true
    } else if (item.itemId == R.id.navigation_toggle_heartbeat) {
      val newSetting = !heartbeatEnabled
      (applicationContext as RancheriaApplication).setHeartbeatEnabled(newSetting)
      if (newSetting) {
        Snackbar.make(viewPager!!, R.string.heartbeat_enabled_snackbar_msg, Snackbar.LENGTH_SHORT).show()
      } else {
        Snackbar.make(viewPager!!, R.string.heartbeat_disabled_snackbar_msg, Snackbar.LENGTH_SHORT).show()
      }
      return true
    } else {
      return super.onOptionsItemSelected(item)
    }
  }

  /**
   * Only STATE_ON reports true. STATE_TURNING_ON counts as off until the adapter is fully on, and
   * the ERROR default or any other value leaves the state unchanged.
   */
  private val bluetoothReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if ((intent?.action) == BluetoothAdapter.ACTION_STATE_CHANGED) {
        val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
        when (state) {
          BluetoothAdapter.STATE_OFF -> {
            chooseTappiesViewModel.setBluetoothOn(false)
          }
          BluetoothAdapter.STATE_TURNING_OFF -> {
            chooseTappiesViewModel.setBluetoothOn(false)
          }
          BluetoothAdapter.STATE_ON -> {
            chooseTappiesViewModel.setBluetoothOn(true)
          }
          BluetoothAdapter.STATE_TURNING_ON -> {
            chooseTappiesViewModel.setBluetoothOn(false)
          }
        }
      }
    }
  }

  /**
   * Undoes onResume: the Bluetooth receiver and search run only while the activity is in the
   * foreground.
   */
  override fun onPause() {
    super.onPause()
    unregisterReceiver(bluetoothReceiver)
    searchManager.pauseSearch()
  }

  /**
   * Clears and reinflates the menu every time, so the page-dependent clear item and the icons and
   * titles for the three settings always match the current page and cached values.
   */
  override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
    menu?.clear()
    if (viewPager?.currentItem == 2) { //comm history, show clear option
      menuInflater.inflate(R.menu.app_options, menu)
    } else { //no clear option
      menuInflater.inflate(R.menu.app_options_no_clear, menu)
    }
    val urlItem = menu?.findItem(R.id.navigation_toggle_url_launch)
    if (urlLaunchEnabled) {
      urlItem?.icon = ContextCompat.getDrawable(
          this,
          R.drawable.ic_link_white_24px)
      urlItem?.title = getString(R.string.disable_url_launching)
    } else {
      urlItem?.icon = ContextCompat.getDrawable(
          this,
          R.drawable.ic_link_off_white_24px)
      urlItem?.title = getString(R.string.enable_url_launching)
    }

    val heartbeatItem = menu?.findItem(R.id.navigation_toggle_heartbeat)
    if (heartbeatEnabled) {
      heartbeatItem?.icon = ContextCompat.getDrawable(
          this,
          R.drawable.ic_heartbeat_border_white_24dp)
      heartbeatItem?.title = getString(R.string.disable_heartbeat)
    } else {
      heartbeatItem?.icon = ContextCompat.getDrawable(
          this,
          R.drawable.ic_heartbeat_off_white_24px
      )
      heartbeatItem?.title = getString(R.string.enable_heartbeat)
    }

    val nightToggle = menu?.findItem(R.id.navigation_toggle_daynight)
    if (dayNightEnabled) {
      nightToggle?.icon = ContextCompat.getDrawable(
          this,
          R.drawable.ic_day_night_enabled_white_24px
      )
      nightToggle?.title = getString(R.string.disable_daynight_mode)
    } else {
      nightToggle?.icon = ContextCompat.getDrawable(
          this,
          R.drawable.ic_day_mode_white_24px
      )
      nightToggle?.title = getString(R.string.enable_daynight_mode)
    }

    return true
  }

  /**
   * The receiver reports only changes, so the current adapter state is read once here. A device
   * without a Bluetooth adapter shows as off.
   */
  override fun onResume() {
    super.onResume()
    val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
    registerReceiver(bluetoothReceiver, filter)
    val btAdapter = BluetoothAdapter.getDefaultAdapter()
    if (btAdapter != null) {
      chooseTappiesViewModel.setBluetoothOn(btAdapter.isEnabled)
    } else {
      chooseTappiesViewModel.setBluetoothOn(false)
    }
    searchManager.resumeSearch()
  }

  override fun onStart() {
    super.onStart()
    // combineLatest emits only after each of the three observables has emitted at least once, and
    // then on every change to any of them. The menu is refreshed on the UI thread because the
    // emitting thread is not fixed.
    settingsSubscription = Observable.combineLatest(
        (applicationContext as RancheriaApplication).urlLaunchEnabledObservable(),
        (applicationContext as RancheriaApplication).heartbeatEnabledObservable(),
        (applicationContext as RancheriaApplication).dayNightEnabledObservable(),
        TripleCombiner<Boolean, Boolean, Boolean, Triple<Boolean, Boolean, Boolean>>()
    )
        .subscribe(object: Consumer<Triple<Boolean, Boolean, Boolean>> {
          override fun accept(tuple: Triple<Boolean, Boolean, Boolean>) {
            urlLaunchEnabled = tuple.first
            heartbeatEnabled = tuple.second
            dayNightEnabled = tuple.third
            runOnUiThread {
              invalidateOptionsMenu()
            }
          }
        })

    // skip(1) drops the first value, so subscribing does not trigger a recreate.
    // distinctUntilChanged ignores repeated values. Each real change recreates the activity 2500
    // ms later, unless onStop cancels it first.
    dayNightSubscription = (applicationContext as RancheriaApplication).dayNightEnabledObservable()
        .skip(1)
        .distinctUntilChanged()
        .subscribe(object : Consumer<Boolean> {
          override fun accept(state: Boolean) {
            postRecreate(2500)
          }
        })

    // Opened here and closed and set to null in onStop, so realm is usable only between onStart
    // and onStop.
    realm = Realm.getDefaultInstance()
    permissionDelegate.register()
    // Binding completes asynchronously. Until onServiceConnected runs, tappyService is null: BLE
    // connect requests are dropped and USB ones wait in pendingUsbDevices.
    bindService(Intent(this, TappyService::class.java), tappyConnection, Context.BIND_IMPORTANT or Context.BIND_AUTO_CREATE)


    val histUpdateFilter = IntentFilter()
    histUpdateFilter.addAction(TappyService.broadcastAction)
    registerReceiver(historyReceiver, histUpdateFilter)
  }

  /**
   * Removes the pending recreate so it cannot fire after the activity stops. The service listener
   * is removed while the binder is still held, and unbindService runs after that.
   */
  override fun onStop() {
    super.onStop()
    unregisterReceiver(historyReceiver)
    dayNightSubscription?.dispose()
    settingsSubscription?.dispose()
    cancelRecreate()
    unregisterServiceListener()
    unbindService(tappyConnection)
    permissionDelegate.unregister()
    realm?.close()
    realm = null
  }

  /**
   * Deletes every CommHistoryRecord in one transaction. It holds no state, so a single object is
   * shared by all calls.
   */
  private object ClearHistoryTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
      realm.where(CommHistoryRecord::class.java)
          .findAll()
          .deleteAllFromRealm()
    }

  }

  /**
   * The type parameters are not checked: apply always casts its inputs to Boolean and returns a
   * Triple of Booleans. It works only with T1 to T3 as Boolean and R as Triple<Boolean, Boolean,
   * Boolean>; other types fail with a ClassCastException.
   */
  class TripleCombiner<T1 : Any, T2 : Any, T3 : Any, R : Any> : Function3<T1, T2, T3, R> {
    override fun apply(first: T1, second: T2, third: T3): R {
      return (Triple<Boolean, Boolean, Boolean>(
          (first as Boolean),
          (second as Boolean),
          (third as Boolean)
      )) as R
    }

  }
}
