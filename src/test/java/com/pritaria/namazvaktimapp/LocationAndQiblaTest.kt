/*
 * Tests that turn a device location into a saved district, and tests that drive the Qibla compass
 * dialog. ShadowAddressGeocoder stands in for Geocoder so each test chooses the address, and the
 * last known GPS fix is set to Bursa before every test. resolve grants location, launches
 * MainActivity and waits first for the location toast and then for real times. The Qibla tests
 * open the dialog through the menu handler and send accelerometer and magnetometer events by hand.
 * They check the needle's rotation, and that closing or pausing ends the dialog and its sensor
 * listening.
 */
package com.pritaria.namazvaktimapp

import android.Manifest
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

/**
 * The device's geocoding service: it answers with the address that a test sets.
 */
@Implements(Geocoder::class)
class ShadowAddressGeocoder {
    /**
     * The address lives in the companion, so every Geocoder shadow shares it; deviceInBursa clears
     * it so one test's address does not carry into the next.
     */
    companion object {
        var address: Address? = null
    }

    /**
     * listOfNotNull gives an empty list while no address is set, which the app receives as no
     * result.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOfNotNull(address)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAddressGeocoder::class])
class LocationAndQiblaTest {

    /**
     * A getter, so each use asks the current test's application for the sensor service.
     */
    private val sensorManager get() = app().getSystemService(Context.SENSOR_SERVICE) as SensorManager

    @Before
    fun deviceInBursa() {
        prefs().edit().putBoolean("is_onboarding_completed", true).commit()
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.1885
            longitude = 29.0610
            // These coordinates lead the Qibla test to expect an angle near 150°.
            time = System.currentTimeMillis()
        }
        shadowOf(app().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        ShadowAddressGeocoder.address = null
    }

    private fun allowLocation() =
        shadowOf(app() as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * The address is set before the launch so the geocoder answers with it when MainActivity
     * resolves its location.
     */
    private fun resolve(country: String, city: String, district: String): MainActivity {
        ShadowAddressGeocoder.address = Address(Locale.getDefault()).apply {
            countryName = country
            adminArea = city
            subAdminArea = district
        }
        allowLocation()
        // Clearing old toasts makes the first wait below see only this launch's toast, which a
        // second resolve in the same test relies on.
        ShadowToast.reset()
        val main = launch(MainActivity::class.java)
        waitUntil("the location's answer") { ShadowToast.getLatestToast() != null }
        // The wait needs HH:mm rather than any text, because the --:-- placeholder also fills the
        // view.
        waitUntil("the prayer times") { main.findViewById<TextView>(R.id.txtImsak).text.matches(Regex("\\d\\d:\\d\\d")) }
        return main
    }

    private fun saved() = prefs().getString("savedIlceId", null) to prefs().getString("savedLocationName", null)

    @Test
    fun anAddressResolvesToItsDistrictWhoseTimesShow() {
        val main = resolve("Turkey", "İstanbul", "Kadıköy")
        // Both the district ID and the "city, district" name are saved, and the same name is shown
        // on screen.
        assertEquals("34001" to "İstanbul, Kadıköy", saved())
        assertEquals("Konum güncellendi: İstanbul, Kadıköy", ShadowToast.getTextOfLatestToast())
        assertEquals("İstanbul, Kadıköy", main.findViewById<TextView>(R.id.txtSehir).text)
        assertTrue(prefs().getString("vakitlerCacheJSON", "")!!.isNotEmpty())

        // The English names match too.
        resolve("Germany", "Berlin", "Mitte")
        // Germany and Berlin match by their English names; Mitte does not, so the saved name shows
        // the district falling back.
        assertEquals("20101" to "Berlin, Berlin", saved())
    }

    @Test
    fun anUnknownDistrictFallsBackToMerkezElseToTheFirst() {
        resolve("Türkiye", "Ankara", "Polatlı")
        // Polatlı is not matched, so Ankara's Merkez district is taken.
        assertEquals("6002" to "Ankara, Ankara Merkez", saved())
        resolve("Türkiye", "Bursa", "Gemlik")
        // Gemlik is not matched and Bursa has no Merkez, so the first district listed for Bursa,
        // Nilüfer, is taken.
        assertEquals("9541" to "Bursa, Nilüfer", saved())
    }

    @Test
    fun anUnmatchedCountryLeavesTheSavedDistrict() {
        // A district is stored beforehand so the test can show that an unmatched country leaves it
        // in place.
        prefs().edit().putString("savedIlceId", "34002").putString("savedLocationName", "İstanbul, Üsküdar").commit()
        val main = resolve("France", "Île-de-France", "Paris")
        assertEquals("Konumunuz bir ilçeyle eşleştirilemedi.", ShadowToast.getTextOfLatestToast())
        assertEquals("34002" to "İstanbul, Üsküdar", saved())
        assertEquals("İstanbul, Üsküdar", main.findViewById<TextView>(R.id.txtSehir).text)
    }

    private fun MainActivity.openQibla() {
        // Calls the navigation handler directly, without opening the drawer, and then lets the
        // dialog's work run.
        onNavigationItemSelected(findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_kible))
        idleFor(500)
    }

    @Test
    fun withoutLocationPermissionTheQiblaAsksForIt() {
        val main = launch(MainActivity::class.java)
        // Denies everything that MainActivity asks for at start, so the Qibla must ask again.
        main.answerPermissionRequest { false }
        main.openQibla()
        assertEquals("Kıble yönü için konum izni gerekli.", ShadowToast.getTextOfLatestToast())
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList()
        )
        // Without permission, no compass dialog is shown.
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun theQiblaDialogShowsTheAngleAndTheSensorsTurnTheNeedleUntilItCloses() {
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        shadowOf(sensorManager).addSensor(accelerometer)
        shadowOf(sensorManager).addSensor(magnetometer)
        allowLocation()
        Api.up()
        // Built directly instead of through launch to keep the controller for pause() below, so
        // Api.up is called by hand.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.openQibla()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The pattern accepts either decimal separator, so the angle parses under any locale's
        // number format.
        val angle = Regex("Kıble açısı: (\\d+)[.,]\\d°").find(dialog.findViewById<TextView>(R.id.tvCompassInfo).text)!!
        // Only the integer part is compared, and Bursa's Qibla must lie within 3° of 150°.
        assertEquals(150.0, angle.groupValues[1].toDouble(), 3.0)

        val needle = dialog.findViewById<ImageView>(R.id.ivCompassNeedle)
        fun readings(magneticField: FloatArray, times: Int) = repeat(times) {
            // Gravity along z alone means the device lies flat. Each repeat sends one
            // accelerometer event and then one magnetometer event.
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 9.81f)).build())
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, magneticField).build())
        }
        // Lying flat with its top to the north, then to the east
        readings(floatArrayOf(0f, 20f, -40f), 1)
        // With the top facing north, a single reading already turns the needle to the Qibla angle,
        // within 1.5°.
        assertEquals(angle.groupValues[1].toFloat(), needle.rotation, 1.5f)
        // Many repeats are sent so the needle can settle on the new heading.
        readings(floatArrayOf(-20f, 0f, -40f), 300)
        // Facing east turns the needle 90° back from the Qibla angle.
        assertEquals(angle.groupValues[1].toFloat() - 90, needle.rotation, 1.5f)

        dialog.findViewById<TextView>(R.id.btnCompassClose).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // Closing the dialog resets the needle to zero.
        assertEquals(0f, needle.rotation)
        // Closing also unregisters the activity as a sensor listener.
        assertFalse(shadowOf(sensorManager).hasListener(main))

        main.openQibla()
        assertTrue(dialog.isShowing)
        // Pausing the activity must dismiss the reopened dialog as well.
        controller.pause()
        idle()
        assertFalse(dialog.isShowing)
    }
}
