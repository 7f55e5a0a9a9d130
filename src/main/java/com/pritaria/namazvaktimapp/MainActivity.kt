/*
 * Runs the main prayer-times screen and its side features. SharedPreferences holds the chosen
 * district id, its display name and the fetched list as JSON. sabitSehirVakitleriniYukle serves
 * that list from memory or preferences, or fetches it through fetchPrayerTimes, which saves it and
 * schedules alarms. updateUIWithPrayerTimes then shows the entry for today shifted by gunFarki.
 * With location permission, fetchLocationAndResolve maps the last known fix to a district and
 * reloads when the district changes. The qibla compass computes a bearing from that fix, and while
 * its dialog is open the accelerometer and magnetometer readings turn the needle through
 * onSensorChanged.
 */
package com.pritaria.namazvaktimapp

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope

import com.pritaria.namazvaktimapp.data.api.RetrofitClient
import com.pritaria.namazvaktimapp.data.model.Vakit
import com.pritaria.namazvaktimapp.data.repository.EzanVaktiRepository
import com.pritaria.namazvaktimapp.location.LocationResolver
import com.pritaria.namazvaktimapp.onboarding.ActivityOnboarding
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Ana ekran, ezan vakitlerini listeler.
 *
 * Bu sınıf şu işlemleri yapar:
 *  - İzinleri talep eder (Konum, Bildirim).
 *  - Ezan vakitlerini önbellekten veya API'den yükler ve UI'a bağlar.
 *  - Gün değiştirme ve yenileme butonlarını yönetir.
 *  - Yan menüyü (Drawer) ve pusula dialogunu yönetir.
 *  - AdMob reklamlarını yükler.
 */
class MainActivity : AppCompatActivity(), SensorEventListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Offset in days from today of the date on screen. The day buttons keep it within
     * -gunLimit..gunLimit, and refresh and location change reset it to 0.
     */
    private var gunFarki = 0
    /**
     * In-memory copy of the fetched list, shared by the load, fetch and display paths. Null means
     * "not loaded yet", and only then does loadPrayerTimesCache read the JSON from preferences, so
     * clearing the stored key alone is not enough to force a fetch.
     */
    private var vakitlerCache: List<Vakit>? = null

    /**
     * Maximum number of days the user may step away from today in either direction, so 61 dates
     * can be shown in all.
     */
    private val gunLimit = 30
    private val PREFS_NAME = "NamazVaktimPrefs"
    private val CACHE_KEY = "vakitlerCacheJSON"
    private val DEFAULT_ILCE_ID = "9541"
    private val PREF_ILCE_ID = "savedIlceId"
    private val PREF_LOCATION_NAME = "savedLocationName"

    // --- Pusula ve Kıble İşlemleri için Değişkenler ---
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null
    /**
     * Needle rotation applied by the last sensor update, in degrees. It is not wrapped to 0..360
     * and can drift beyond it, for example to 480 or -200, because each step adds the shortest
     * signed difference.
     */
    private var currentDegree = 0f
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var compassDialog: Dialog? = null
    private var ivCompassNeedle: ImageView? = null
    private var userLatitude = 0.0
    private var userLongitude = 0.0
    /**
     * Bearing to the qibla in degrees, 0..360 clockwise from north. pusulayiGoster sets it before
     * the dialog is shown, and onSensorChanged reads it.
     */
    private var qiblaAngle = 0.0

    // --- HIZLI PUSULA ---
    // Sensör verilerini yumuşatmak için
    private val lastAccelerometer = FloatArray(3)
    /**
     * Both filter buffers start at zero, so the first readings are pulled only partly toward the
     * true value. With alpha 0.05 a steady input reaches about half its value after 14 events (1 -
     * 0.95^14 ≈ 0.51).
     */
    private val lastMagnetometer = FloatArray(3)
    // Yön matrisini hesaplamak için
    private val rotationMatrix = FloatArray(9)
    /**
     * Filled by SensorManager.getOrientation; index 0 is the azimuth in radians, which
     * onSensorChanged uses.
     */
    private val orientation = FloatArray(3)
    // Sensörün ne kadar "tepki vereceğini" ayarlar (0.05f iyi bir dengedir)
    // Düşük değer = daha düzgün ama daha yavaş, Yüksek değer = daha hızlı ama daha titrek
    private val alpha = 0.05f

    // --- Navigation Drawer için değişkenler ---
    private lateinit var drawer: DrawerLayout

    /**
     * The combined location and notification request is sent with
     * LOCATION_PERMISSION_REQUEST_CODE, so results for both arrive in one branch of
     * onRequestPermissionsResult.
     */
    companion object {
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1
        private const val NOTIFICATION_PERMISSION_REQUEST_CODE = 2
    }

    /**
     * Activity ilk oluşturulduğunda çalışır.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val onboardingDone = prefs.getBoolean("is_onboarding_completed", false)

        // Until onboarding is marked complete, the onboarding screen is started and this activity
        // finishes. The early return skips setContentView and every findViewById below, which
        // would otherwise run against an activity that is closing.
        if (!onboardingDone) {
            startActivity(Intent(this, ActivityOnboarding::class.java))
            finish()
            return
        }

        enableEdgeToEdge()
        setContentView(R.layout.activity_main)
        Log.d("NAMAZ_LOG", "onCreate: Activity oluşturuldu.")

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawer = findViewById(R.id.drawer_layout)
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        // Pads the root view by the system bar insets, because enableEdgeToEdge lets the content
        // draw under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        MobileAds.initialize(this) {}
        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // These clients are created before izinleriKontrolEt, which can call
        // fetchLocationAndResolve right away and use fusedLocationClient.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometer = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

        izinleriKontrolEt()

        // Runs whether or not permission or location resolution has finished, so the first load
        // uses the saved district, or DEFAULT_ILCE_ID on a fresh install. The location path
        // reloads later if the district turns out different.
        sabitSehirVakitleriniYukle()

        // Back first closes an open drawer; only when the drawer is closed does it finish the
        // activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START)
                } else {
                    finish()
                }
            }
        })

        findViewById<Button>(R.id.btnYenile).setOnClickListener {
            Log.d("NAMAZ_LOG", "btnYenile: Yenile butonuna tıklandı.")
            sifirlaVakitler()
            gunFarki = 0
            // Both the memory list and the stored JSON are cleared before loading.
            // loadPrayerTimesCache then finds nothing, so sabitSehirVakitleriniYukle always
            // reaches fetchPrayerTimes for the saved district.
            vakitlerCache = null
            // Önbelleği temizleyip vakitleri yeniden çek
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().remove(CACHE_KEY).apply()
            sabitSehirVakitleriniYukle()
        }

        findViewById<ImageButton>(R.id.btnOncekiGun).setOnClickListener {
            // Example: at gunFarki -30 the check fails and only the toast appears. At -29 it drops
            // to -30 and the display reloads, still from the cache if today is in it.
            if (gunFarki > -gunLimit) {
                gunFarki--
                Log.d("NAMAZ_LOG", "btnOncekiGun: Önceki güne geçildi. Gün farkı: $gunFarki")
                sabitSehirVakitleriniYukle()
            } else {
                Toast.makeText(this, R.string.toast_en_fazla_1_ay_geri, Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<ImageButton>(R.id.btnSonrakiGun).setOnClickListener {
            if (gunFarki < gunLimit) {
                gunFarki++
                Log.d("NAMAZ_LOG", "btnSonrakiGun: Sonraki güne geçildi. Gün farkı: $gunFarki")
                sabitSehirVakitleriniYukle()
            } else {
                Toast.makeText(this, R.string.toast_en_fazla_1_ay_ileri, Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<Button>(R.id.btnBugun).setOnClickListener {
            // Nothing is reloaded when the screen already shows today.
            if (gunFarki != 0) {
                gunFarki = 0
                Log.d("NAMAZ_LOG", "btnBugun: Bugüne dönüldü.")
                sabitSehirVakitleriniYukle()
            }
        }
    }

    /**
     * Kayıtlı ilçenin vakitlerini önbellekten gösterir; önbellek boşsa API'den çeker.
     */
    private fun sabitSehirVakitleriniYukle() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        // The elvis fallback covers a null stored value; getString's default alone only applies
        // when the key is absent.
        val savedIlceId = prefs.getString(PREF_ILCE_ID, DEFAULT_ILCE_ID) ?: DEFAULT_ILCE_ID
        val savedLocationName = prefs.getString(PREF_LOCATION_NAME, "Bursa, Nilüfer") ?: "Bursa, Nilüfer"
        Log.d("NAMAZ_LOG", "sabitSehirVakitleriniYukle: Vakitler $savedLocationName için yükleniyor.")
        findViewById<TextView>(R.id.txtSehir).text = savedLocationName

        loadPrayerTimesCache()
        // A null or empty list triggers a fetch, and so does a list that no longer holds today,
        // whose days have passed. A list that only lacks another chosen date does not;
        // updateUIWithPrayerTimes shows placeholders instead.
        val bugunTarih = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(Calendar.getInstance().time)
        if (!vakitlerCache.isNullOrEmpty() && vakitlerCache!!.any { it.miladiTarihKisa == bugunTarih }) {
            Log.d("NAMAZ_LOG", "sabitSehirVakitleriniYukle: Veriler önbellekten alınıyor.")
            updateUIWithPrayerTimes(vakitlerCache!!)
        } else {
            fetchPrayerTimes(savedIlceId)
        }
    }

    /**
     * Alt navigasyon menüsündeki (Drawer) tıklamaları yönetir.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Compass and settings go through local methods; the other items open their screens
        // directly. Every selection closes the drawer and reports the item as handled.
        when (item.itemId) {
            R.id.nav_kible -> pusulayiGoster()
            R.id.nav_quran -> startActivity(Intent(this, ActivityQuranList::class.java))
            R.id.nav_dini_gunler -> startActivity(Intent(this, ActivityDiniGunler::class.java))
            R.id.nav_zikirmatik -> startActivity(Intent(this, ActivityZikirmatik::class.java))
            R.id.nav_ayarlar -> ayarlariGoster()
        }
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    // =================================================================
    // --- PUSULA (Kıble) FONKSİYONLARI ---
    // =================================================================

    override fun onResume() {
        super.onResume()
        // Sensors are re-registered only when the compass dialog is still showing. onPause below
        // dismisses the dialog, and its dismiss listener also unregisters and resets the filter
        // flags.
        if (compassDialog != null && compassDialog!!.isShowing) {
            sensorManager?.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
            sensorManager?.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI)
        }
    }

    /**
     * Stops sensor delivery while the activity is not in the foreground and closes the compass.
     * Opening it again goes back through pusulayiGoster, which reads a fresh location.
     */
    override fun onPause() {
        super.onPause()
        sensorManager?.unregisterListener(this, accelerometer)
        sensorManager?.unregisterListener(this, magnetometer)
        compassDialog?.dismiss()
    }

    /**
     * Düşük geçiren filtre: titremeyi azaltır
     */
    private fun lowPass(input: FloatArray, output: FloatArray?): FloatArray? {
        // Smooths in place: each output element moves by alpha of its distance to the input, e.g.
        // output 0, input 10 gives 0.5. Callers ignore the returned array and rely on the
        // mutation. A null output returns the raw input unchanged.
        if (output == null) return input
        for (i in input.indices) {
            // Kuralımızı (alpha) kullanarak çıktıyı güncelle
            output[i] += alpha * (input[i] - output[i])
        }
        return output
    }

    override fun onSensorChanged(event: SensorEvent) {
        // 1. Sensör verisini al ve filtrele (yumuşat)
        if (event.sensor == accelerometer) {
            // event.values is filtered into the stored buffer. The flag records that at least one
            // reading from this sensor has arrived since the dialog was last dismissed.
            lowPass(event.values, lastAccelerometer)
            lastAccelerometerSet = true
        } else if (event.sensor == magnetometer) {
            lowPass(event.values, lastMagnetometer)
            lastMagnetometerSet = true
        }

        // 2. Eğer iki sensörden de veri geldiyse hesaplamaya başla
        if (lastAccelerometerSet && lastMagnetometerSet) {
            SensorManager.getRotationMatrix(rotationMatrix, null, lastAccelerometer, lastMagnetometer)
            SensorManager.getOrientation(rotationMatrix, orientation)

            // 3. Azimuth (Yön) hesapla
            val azimuthInRadians = orientation[0]
            // getOrientation gives azimuth in -π..π radians. Adding 360 and taking the remainder
            // maps it to 0..360, e.g. -90° becomes 270°.
            val azimuthInDegrees = (Math.toDegrees(azimuthInRadians.toDouble()) + 360) % 360
            // Angle of the qibla relative to where the device points. Example: qiblaAngle 120 and
            // azimuth 270 give -150, so the needle turns 150° counterclockwise from the top.
            val rotation = (qiblaAngle - azimuthInDegrees).toFloat()

            // --- HIZLI DÖNÜŞ MANTIĞI ---

            // 4. Akıllı Döndürme Farkını Hesapla: İbrenin nereye döneceğini bul
            var rotationDiff = rotation - currentDegree

            // En kısa yolu bulmak için açı farkını -180 ile 180 derece arasına sabitle.
            // (Örn: 10 dereceden 350 dereceye dönmek 340 derecedir, ama biz -20 derecenin yolunu seçeceğiz.)
            while (rotationDiff < -180) {
                // Continuing the example with currentDegree 350: the difference -150 - 350 = -500
                // becomes -140. The final rotation is 210, the same direction as -150 but reached
                // by the short way.
                rotationDiff += 360
            }
            while (rotationDiff > 180) {
                rotationDiff -= 360
            }

            // 5. Nihai Hedef Açıyı Belirle: Mevcut açıyı, yukarıda bulunan farkla topla.
            // Bu, 350'den 120'ye dönüş sırasında açının 480 olmasını sağlar.
            val finalRotation = currentDegree + rotationDiff

            // The needle is turned only while the dialog is visible and its view exists.
            // currentDegree is updated in every case, so the next difference is measured from the
            // latest target.
            if (compassDialog != null && compassDialog!!.isShowing && ivCompassNeedle != null) {
                // Animasyonsuz, doğrudan döndür
                ivCompassNeedle!!.rotation = finalRotation
            }
            currentDegree = finalRotation // Nihai açıyı bir sonraki karşılaştırma için kaydet
        }
    }

    // Filtre için bayrak değişkenleri (sessizce sensör verisi alınıp alınmadığını anlamak için)
    private var lastAccelerometerSet = false
    /**
     * Both flags are cleared in the dialog's dismiss listener, so each opening waits for fresh
     * readings from both sensors.
     */
    private var lastMagnetometerSet = false


    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // İhtiyaç duyulmuyor
    }

    /**
     * Gerekli izinleri kontrol eder ve gerekirse ister.
     */
    private fun izinleriKontrolEt() {
        val fineLocationPermission = Manifest.permission.ACCESS_FINE_LOCATION
        val coarseLocationPermission = Manifest.permission.ACCESS_COARSE_LOCATION

        var locationPermissionNeeded = false

        // Location counts as missing only when both fine and coarse are denied. If either is
        // granted, the location lookup starts immediately, before any notification request.
        if (ActivityCompat.checkSelfPermission(this, fineLocationPermission) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, coarseLocationPermission) != PackageManager.PERMISSION_GRANTED) {
            locationPermissionNeeded = true
        } else {
            // İzin zaten var, konum alma işlemini başlat
            fetchLocationAndResolve()
        }

        // Permissions are collected into one list, so at most one system request is made per call.
        val permissionsToRequest = mutableListOf<String>()

        if (locationPermissionNeeded) {
            permissionsToRequest.add(fineLocationPermission)
            permissionsToRequest.add(coarseLocationPermission)
        }

        // Bildirim izni
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+
            val notificationPermission = Manifest.permission.POST_NOTIFICATIONS
            if (ContextCompat.checkSelfPermission(this, notificationPermission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(notificationPermission)
            }
        }

        if (permissionsToRequest.isNotEmpty()) {
            Log.d("NAMAZ_LOG", "izinleriKontrolEt: İzinler isteniyor: $permissionsToRequest")
            // One request code covers both kinds of permission; onRequestPermissionsResult tells
            // them apart by name.
            ActivityCompat.requestPermissions(this, permissionsToRequest.toTypedArray(), LOCATION_PERMISSION_REQUEST_CODE)
        }
    }

    /**
     * Son konumu alır, ilçe ID'sine çözer ve konum değiştiyse önbelleği yenileyip vakitleri yeniden yükler.
     */
    private fun fetchLocationAndResolve() {
        // lastLocation gives the last fix the provider has cached and can be null, for example
        // with no recent fix. In that case only a log line is written and the saved district stays
        // in use.
        fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
            if (location != null) {
                userLatitude = location.latitude
                userLongitude = location.longitude
                Log.d("NAMAZ_LOG", "fetchLocationAndResolve: Konum bulundu (${location.latitude}, ${location.longitude})")

                // Runs on the main thread because the result updates views and preferences. The
                // suspend resolver call does not block the UI while the coroutine waits.
                lifecycleScope.launch(Dispatchers.Main) {
                    val repository = EzanVaktiRepository(RetrofitClient.api)
                    val resolver = LocationResolver(this@MainActivity, repository)
                    val (ilceId, locationName) = resolver.resolveIlceIdFromCoordinates(location.latitude, location.longitude)

                    if (ilceId != null) {
                        Log.d("NAMAZ_LOG", "fetchLocationAndResolve: Ilce ID bulundu = $ilceId, Alan = $locationName")
                        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                        // The default stands in when nothing is saved yet. A resolved id equal to
                        // DEFAULT_ILCE_ID on a fresh install therefore counts as "unchanged" and
                        // triggers no reload.
                        val oldIlceId = prefs.getString(PREF_ILCE_ID, DEFAULT_ILCE_ID)
                        if (oldIlceId != ilceId) {
                            Log.d("NAMAZ_LOG", "fetchLocationAndResolve: Konum değişti, önbellek temizleniyor.")
                            // Order matters here. The stored JSON and memory list are cleared, and
                            // the new id is written before sabitSehirVakitleriniYukle runs, so
                            // that load fetches the new district. A fetch still running for the
                            // old id then fails the id check in fetchPrayerTimes and is discarded.
                            // apply() updates the in-memory preferences at once, so the following
                            // reads see the new id.
                            prefs.edit().remove(CACHE_KEY).apply()
                            vakitlerCache = null
                            gunFarki = 0
                            sifirlaVakitler()
                            prefs.edit().putString(PREF_ILCE_ID, ilceId).putString(PREF_LOCATION_NAME, locationName).apply()
                            findViewById<TextView>(R.id.txtSehir).text = locationName
                            sabitSehirVakitleriniYukle()
                            Toast.makeText(
                                this@MainActivity,
                                getString(R.string.toast_konum_guncellendi, locationName),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (prefs.getString(PREF_LOCATION_NAME, "") != locationName) {
                            // Same district under a different name: only the label is updated, and
                            // the cached times stay valid.
                            prefs.edit().putString(PREF_LOCATION_NAME, locationName).apply()
                            findViewById<TextView>(R.id.txtSehir).text = locationName
                        } else {
                            Log.d("NAMAZ_LOG", "fetchLocationAndResolve: Konum aynı, önbellek kullanılmaya devam ediyor.")
                        }
                    } else {
                        // A null id means the coordinates matched no district. The saved district
                        // and its cached times are left as they are.
                        Toast.makeText(this@MainActivity, R.string.toast_konum_eslesmedi, Toast.LENGTH_LONG).show()
                    }
                }
            } else {
                Log.d("NAMAZ_LOG", "fetchLocationAndResolve: Konum servisi son konumu bulamadı (null).")
            }
        }
    }

    /**
     * Pusulayı açan ve kıble açısını hesaplayan ana fonksiyon.
     */
    private fun pusulayiGoster() {
        Log.d("NAMAZ_LOG", "pusulayiGoster: Pusula gösteriliyor.")
        // Without location permission a request is made and the method returns. A grant then runs
        // fetchLocationAndResolve, not the compass, so the user has to open the compass again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.toast_kible_izni_gerekli, Toast.LENGTH_SHORT).show()
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)
            return
        }

        fusedLocationClient.lastLocation
            .addOnSuccessListener { location: Location? ->
                if (location != null) {
                    userLatitude = location.latitude
                    userLongitude = location.longitude
                    // The bearing is computed once per opening from this fix; moving while the
                    // dialog is open does not update it.
                    qiblaAngle = calculateQiblaAngle(userLatitude, userLongitude)
                    showCompassDialog()
                } else {
                    Toast.makeText(this, R.string.toast_kible_konum_alinamadi, Toast.LENGTH_LONG).show()
                }
            }
            .addOnFailureListener {
                Toast.makeText(this, R.string.toast_kible_konum_hata, Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Verilen enlem (lat) ve boylam (lon) için Kabe'ye olan (Kıble) açıyı hesaplar.
     */
    private fun calculateQiblaAngle(latitude: Double, longitude: Double): Double {
        // Kaaba coordinates in degrees, converted to radians for the trigonometric functions.
        val kabeLat = Math.toRadians(21.422487)
        val kabeLon = Math.toRadians(39.826206)
        val userLat = Math.toRadians(latitude)
        val userLon = Math.toRadians(longitude)
        val dLon = kabeLon - userLon
        val y = sin(dLon)
        // Initial great-circle bearing toward the Kaaba: atan2 of these terms gives the angle
        // clockwise from true north. Example: a user on the equator at the Kaaba's longitude has
        // dLon = 0, so y = 0 and x = tan(kabeLat) > 0, giving 0°, due north.
        val x = cos(userLat) * tan(kabeLat) - sin(userLat) * cos(dLon)
        var qiblaDegree = atan2(y, x)
        qiblaDegree = Math.toDegrees(qiblaDegree)
        // atan2 returns -180..180 after conversion; this maps negatives into 0..360, e.g. -30
        // becomes 330.
        qiblaDegree = (qiblaDegree + 360) % 360
        return qiblaDegree
    }

    /**
     * Pusula dialogunu oluşturur, gösterir ve sensörleri başlatır.
     */
    private fun showCompassDialog() {
        // The dialog, its close button and its dismiss listener are created once and reused. Later
        // calls only reset the needle, refresh the text and re-register the sensors.
        if (compassDialog == null) {
            compassDialog = Dialog(this)
            compassDialog?.setContentView(R.layout.dialog_compass)
            compassDialog?.setCancelable(true)
            compassDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            val btnClose = compassDialog?.findViewById<Button>(R.id.btnCompassClose)
            btnClose?.setOnClickListener {
                compassDialog?.dismiss()
            }
            compassDialog?.setOnDismissListener {
                sensorManager?.unregisterListener(this, accelerometer)
                sensorManager?.unregisterListener(this, magnetometer)
                // Clearing the flags makes the next opening wait for both sensors again. The
                // filter buffers themselves keep their last values.
                lastAccelerometerSet = false // Filtre bayraklarını sıfırla
                lastMagnetometerSet = false
                currentDegree = 0f // Açıyı sıfırla
                ivCompassNeedle?.animate()?.cancel() // Animasyonu iptal et
                ivCompassNeedle?.rotation = 0f
            }
        }
        // The needle is looked up on every call so that onSensorChanged always holds the view of
        // the current dialog.
        ivCompassNeedle = compassDialog?.findViewById(R.id.ivCompassNeedle)
        ivCompassNeedle?.animate()?.cancel() // Eski animasyonu iptal et
        ivCompassNeedle?.rotation = 0f
        // The needle restarts at 0, so the first difference is measured from north-up.
        currentDegree = 0f

        val tvInfo = compassDialog?.findViewById<TextView>(R.id.tvCompassInfo)
        // The bearing is shown with one decimal in the device locale, e.g. 152.34 is shown as
        // 152.3.
        tvInfo?.text = getString(R.string.kible_acisi, String.format(Locale.getDefault(), "%.1f", qiblaAngle))

        // Listeners are registered before show(), so readings may arrive just before the dialog is
        // visible. onSensorChanged skips the needle update until isShowing is true.
        sensorManager?.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
        sensorManager?.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI)
        compassDialog?.show()
    }


    /**
     * Verilen ilçe ID'si için namaz vakitlerini arka planda çeker, önbelleğe kaydeder ve arayüzü günceller.
     */
    private fun fetchPrayerTimes(ilceId: String) {
        Log.d("NAMAZ_LOG", "fetchPrayerTimes: $ilceId ID'li ilçe için namaz vakitleri çekiliyor.")
        // The network call runs on the IO dispatcher. vakitlerCache is assigned here, off the main
        // thread, before the main-thread block reads it for display.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val repository = EzanVaktiRepository(RetrofitClient.api)
                val vakitlerList = repository.getVakitler(ilceId)
                // A fetch whose district was replaced while it ran is dropped, so that it does not
                // overwrite the times of the newer district.
                if (getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(PREF_ILCE_ID, DEFAULT_ILCE_ID) != ilceId) return@launch
                vakitlerCache = vakitlerList
                savePrayerTimesCache(vakitlerList)
                // Alarm scheduling and view updates need the main thread, so they run inside this
                // block.
                withContext(Dispatchers.Main) {
                    scheduleUpcomingAlarms(vakitlerList)
                    Log.d("NAMAZ_LOG", "fetchPrayerTimes: Vakitler başarıyla alındı.")
                    updateUIWithPrayerTimes(vakitlerList)
                }
            } catch (e: Exception) {
                // Any failure, including network and parsing errors, leaves the memory and stored
                // cache unchanged, blanks the six time fields and shows the exception message.
                Log.e("NAMAZ_LOG", "fetchPrayerTimes: Vakitler alınamadı. Hata: " + e.message, e)
                withContext(Dispatchers.Main) {
                    sifirlaVakitler()
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.toast_vakitler_alinamadi, e.message),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Verilen namaz vakitleri listesini UI'da (arayüzde) gösterir.
     */
    private fun updateUIWithPrayerTimes(vakitler: List<Vakit>) {
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, gunFarki)
        // Locale.ROOT keeps Western digits and the fixed day.month.year order. The match below
        // compares this text to miladiTarihKisa character by character, so the pattern has to
        // produce exactly that form.
        val sdf = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT)
        val secilenTarih = sdf.format(cal.time)
        Log.d("NAMAZ_LOG", "updateUIWithPrayerTimes: Arayüz, $secilenTarih tarihi için güncelleniyor.")
        // The date label is updated even when no entry matches, so the user sees which day has no
        // data.
        findViewById<TextView>(R.id.txtTarih).text = secilenTarih

        val secilenVakit = vakitler.find { it.miladiTarihKisa == secilenTarih }

        if (secilenVakit != null) {
            findViewById<TextView>(R.id.txtImsak).text = secilenVakit.imsak
            findViewById<TextView>(R.id.txtGunes).text = secilenVakit.gunes
            findViewById<TextView>(R.id.txtOgle).text = secilenVakit.ogle
            findViewById<TextView>(R.id.txtIkindi).text = secilenVakit.ikindi
            findViewById<TextView>(R.id.txtAksam).text = secilenVakit.aksam
            findViewById<TextView>(R.id.txtYatsi).text = secilenVakit.yatsi
            Log.d("NAMAZ_LOG", "updateUIWithPrayerTimes: $secilenTarih için vakitler bulundu ve arayüz güncellendi.")
        } else {
            sifirlaVakitler()
            Log.w("NAMAZ_LOG", "updateUIWithPrayerTimes: $secilenTarih için vakit bulunamadı.")
            Toast.makeText(this, getString(R.string.toast_vakit_bulunamadi, secilenTarih), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Namaz vakitlerini ekranda varsayılan değerlere sıfırlar.
     */
    fun sifirlaVakitler() {
        Log.d("NAMAZ_LOG", "sifirlaVakitler: Namaz vakitleri varsayılan değerlere sıfırlanıyor.")
        // The same placeholder string goes into all six fields. This also runs before each fetch
        // on refresh and location change, so old times never stay on screen under a new district.
        val varsayilanSaat = getString(R.string.varsayilan_saat)
        findViewById<TextView>(R.id.txtImsak).text = varsayilanSaat
        findViewById<TextView>(R.id.txtGunes).text = varsayilanSaat
        findViewById<TextView>(R.id.txtOgle).text = varsayilanSaat
        findViewById<TextView>(R.id.txtIkindi).text = varsayilanSaat
        findViewById<TextView>(R.id.txtAksam).text = varsayilanSaat
        findViewById<TextView>(R.id.txtYatsi).text = varsayilanSaat
    }


    private fun ayarlariGoster() {
        Log.d("NAMAZ_LOG", "ayarlariGoster: Ayarlar sayfasına geçiliyor.")
        startActivity(Intent(this, ActivityAyarlar::class.java))
    }

    /**
     * The super call comes first so that any fragments still receive their results.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            var locationGranted = false
            // Starts as true, so a result that does not mention notifications, such as the
            // compass's location-only request or pre-Android-13 devices, shows no notification
            // warning.
            var notificationGranted = true

            for (i in permissions.indices) {
                // Either location permission being granted is enough, matching the "both denied"
                // test in izinleriKontrolEt.
                if (permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION || permissions[i] == Manifest.permission.ACCESS_COARSE_LOCATION) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        locationGranted = true
                    }
                }
                if (permissions[i] == Manifest.permission.POST_NOTIFICATIONS) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        notificationGranted = false
                    }
                }
            }

            if (locationGranted) {
                Log.d("NAMAZ_LOG", "onRequestPermissionsResult: Konum izni verildi. Otomatik konum tespiti başlatılıyor.")
                fetchLocationAndResolve()
            } else if (Manifest.permission.ACCESS_FINE_LOCATION in permissions) {
                // Only a request that asked for location can deny it; a request for notifications
                // alone means location was already granted.
                Log.w("NAMAZ_LOG", "onRequestPermissionsResult: Konum izni verilmedi. Varsayılan konum kullanılacak.")
                Toast.makeText(this, R.string.toast_konum_izni_verilmedi_varsayilan, Toast.LENGTH_LONG).show()
            }

            if (!notificationGranted) {
                Log.w("NAMAZ_LOG", "onRequestPermissionsResult: Bildirim izni reddedildi.")
                Toast.makeText(this, R.string.toast_bildirim_izni_verilmedi, Toast.LENGTH_SHORT).show()
            }
            return
        }
    }

    /**
     * Önbellek boşsa kayıtlı JSON'dan vakitleri yükler ve yaklaşan alarmları kurar.
     */
    private fun loadPrayerTimesCache() {
        // Preferences are read only when nothing is in memory. Corrupt JSON leaves the cache null,
        // which makes the caller fetch again.
        if (vakitlerCache == null) {
            val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            val jsonString = prefs.getString(CACHE_KEY, null)
            if (jsonString != null) {
                try {
                    val type = object : TypeToken<List<Vakit>>() {}.type
                    vakitlerCache = Gson().fromJson(jsonString, type)
                    Log.d("NAMAZ_LOG", "loadPrayerTimesCache: Veriler SharedPreferences'tan başarıyla yüklendi.")
                    // Loading from storage also schedules alarms. This happens on each new
                    // activity instance, because the memory list starts null every time.
                    if (!vakitlerCache.isNullOrEmpty()) {
                        scheduleUpcomingAlarms(vakitlerCache!!)
                    }
                } catch (e: Exception) {
                    vakitlerCache = null
                }
            }
        }
    }

    /**
     * Overwrites the whole stored list. Only a successful fetch for the current district reaches
     * this point.
     */
    private fun savePrayerTimesCache(vakitlerList: List<Vakit>) {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val jsonString = Gson().toJson(vakitlerList)
        prefs.edit().putString(CACHE_KEY, jsonString).apply()
        Log.d("NAMAZ_LOG", "savePrayerTimesCache: Vakitler SharedPreferences'a kaydedildi.")
    }

    /**
     * Bildirimler açıksa bugün ve yarın için her vakte tam zamanında ve 15 dakika önce alarm kurar.
     */
    private fun scheduleUpcomingAlarms(vakitler: List<Vakit>) {
        // The "notifications_enabled" flag defaults to false, so nothing is scheduled until it has
        // been set to true.
        if (!getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean("notifications_enabled", false)) {
            Log.d("NAMAZ_LOG", "scheduleUpcomingAlarms: Bildirimler kapalı, alarm kurulmadı.")
            return
        }
        val scheduler = AlarmScheduler(this)
        val calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT)
        // Today and tomorrow are formatted with the same pattern and locale as the display, so the
        // string comparison below matches miladiTarihKisa.
        val bugunStr = sdf.format(calendar.time)
        calendar.add(Calendar.DATE, 1)
        val yarinStr = sdf.format(calendar.time)

        for (gunluk in vakitler) {
            val tarih = gunluk.miladiTarihKisa
            // Entries for any other date are skipped. A list holding today and tomorrow once each
            // leads to 24 scheduling calls: 6 times × 2 offsets × 2 days.
            if (tarih != bugunStr && tarih != yarinStr) continue

            val vakitlerListesi = listOf(
                "İmsak" to gunluk.imsak,
                "Güneş" to gunluk.gunes,
                "Öğle" to gunluk.ogle,
                "İkindi" to gunluk.ikindi,
                "Akşam" to gunluk.aksam,
                "Yatsı" to gunluk.yatsi
            )
            for ((vakitAdi, saat) in vakitlerListesi) {
                // The last argument is passed to AlarmScheduler.schedulePrayerAlarms as 0 and 15,
                // once for each of the six named times.
                scheduler.schedulePrayerAlarms(tarih, vakitAdi, saat, 0)
                scheduler.schedulePrayerAlarms(tarih, vakitAdi, saat, 15)
            }
        }
        Log.d("NAMAZ_LOG", "scheduleUpcomingAlarms: Bugün ve yarın için bildirim alarmları planlandı.")
    }
}
