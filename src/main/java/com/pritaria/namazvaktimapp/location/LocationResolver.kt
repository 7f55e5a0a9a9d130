/*
 * Turns a latitude and longitude into a district ID. It reverse-geocodes the point to one address,
 * then matches that address's country, province and district names against the lists the
 * repository returns. The matching goes level by level, and each matched ID feeds the next
 * repository call, so the calls must run in the order country, city, district. Names are compared
 * only after normalizeString folds Turkish letters to ASCII and uppercases them. The result pairs
 * the district ID with a display text, or pairs null with a short failure message.
 */
package com.pritaria.namazvaktimapp.location

import android.content.Context
import android.location.Geocoder
import android.util.Log
import com.pritaria.namazvaktimapp.data.repository.EzanVaktiRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class LocationResolver(
    private val context: Context,
    private val repository: EzanVaktiRepository
) {
    /**
     * Runs on Dispatchers.IO because the Geocoder lookup and repository calls may block. Any
     * exception, including a failed repository call, is caught below and turned into a null ID
     * with a message rather than thrown.
     */
    suspend fun resolveIlceIdFromCoordinates(latitude: Double, longitude: Double): Pair<String?, String> = withContext(Dispatchers.IO) {
        try {
            val geocoder = Geocoder(context, Locale.getDefault())
            // Asks for at most one address, and only that first one is used.
            val addresses = geocoder.getFromLocation(latitude, longitude, 1)
            
            if (addresses.isNullOrEmpty()) {
                Log.d("LOCATION_RESOLVER", "Geocoder returned no addresses")
                return@withContext Pair(null, "Konum bulunamadı")
            }

            val address = addresses[0]
            var countryName = address.countryName ?: ""
            val provinceName = address.adminArea ?: ""
            // The district name falls back from subAdminArea to locality to subLocality, and is
            // empty when none is set.
            val districtName = address.subAdminArea ?: address.locality ?: address.subLocality ?: ""

            // Standardize common names
            if (countryName.equals("Turkey", ignoreCase = true)) countryName = "Türkiye"

            Log.d("LOCATION_RESOLVER", "Geocoder extracted: Country=$countryName, Province=$provinceName, District=$districtName")

            // 1. Find Diyanet ID for Country
            val normalizedCountry = normalizeString(countryName)
            val ulkeler = repository.getUlkeler()
            // Matches either the local or the English name; find keeps the first hit, so names
            // that normalize alike resolve to the earliest list entry.
            val matchedUlke = ulkeler.find { normalizeString(it.ulkeAdi) == normalizedCountry || normalizeString(it.ulkeAdiEn) == normalizedCountry }
            
            if (matchedUlke == null) {
                Log.e("LOCATION_RESOLVER", "Could not match country name: $normalizedCountry in Diyanet list.")
                return@withContext Pair(null, "Ülke eşleştirilemedi")
            }
            Log.d("LOCATION_RESOLVER", "Matched Country: ${matchedUlke.ulkeAdi} (ID: ${matchedUlke.ulkeID})")

            // 2. Find Diyanet ID for City
            val normalizedProvince = normalizeString(provinceName)
            val sehirler = repository.getSehirler(matchedUlke.ulkeID)
            var matchedSehir = sehirler.find { normalizeString(it.sehirAdi) == normalizedProvince || normalizeString(it.sehirAdiEn) == normalizedProvince }
            
            // If no city matched, try the district name as a city name
            if (matchedSehir == null && districtName.isNotEmpty()) {
                val normalizedDistrict = normalizeString(districtName)
                // This fallback compares only sehirAdi, not sehirAdiEn.
                matchedSehir = sehirler.find { normalizeString(it.sehirAdi) == normalizedDistrict }
            }
            
            if (matchedSehir == null) {
                Log.e("LOCATION_RESOLVER", "Could not match province/city name: $normalizedProvince in Diyanet list.")
                return@withContext Pair(null, "Şehir eşleştirilemedi")
            }
            Log.d("LOCATION_RESOLVER", "Matched City: ${matchedSehir.sehirAdi} (ID: ${matchedSehir.sehirID})")

            // 3. Find Diyanet ID for District
            val normalizedDistrict = normalizeString(districtName)
            val ilceler = repository.getIlceler(matchedSehir.sehirID)
            // When districtName is empty, normalizedDistrict is "", which matches only an entry
            // whose name normalizes to empty.
            var matchedIlce = ilceler.find { normalizeString(it.ilceAdi) == normalizedDistrict || normalizeString(it.ilceAdiEn) == normalizedDistrict }
            
            // If district is not found, try finding "MERKEZ" for that city
            if (matchedIlce == null) {
                // The first name containing MERKEZ wins; otherwise the first district is taken, so
                // an unmatched district still yields some ID whenever the list is non-empty.
                matchedIlce = ilceler.find { normalizeString(it.ilceAdi).contains("MERKEZ") } ?: ilceler.firstOrNull() // Fall back to the first district
            }
            
            // Reached only when the city's district list is empty.
            if (matchedIlce == null) {
                Log.e("LOCATION_RESOLVER", "Could not pick a district from Diyanet list.")
                return@withContext Pair(null, "İlçe eşleştirilemedi")
            }
            Log.d("LOCATION_RESOLVER", "Matched District: ${matchedIlce.ilceAdi} (ID: ${matchedIlce.ilceID})")

            // Built from the matched list names, not from the geocoder's spelling.
            val displayString = "${matchedSehir.sehirAdi}, ${matchedIlce.ilceAdi}"
            return@withContext Pair(matchedIlce.ilceID, displayString)

        } catch (e: Exception) {
            Log.e("LOCATION_RESOLVER", "Error resolving location: ${e.message}", e)
            Pair(null, "Konum çözümlenemedi")
        }
    }

    /**
     * Swaps each Turkish-specific letter for its ASCII base before uppercasing with the English
     * locale. For example, "Şanlıurfa" becomes "Sanliurfa" and then "SANLIURFA", which equals the
     * normalized "SANLIURFA". A null input gives "".
     */
    private fun normalizeString(str: String?): String {
        if (str == null) return ""
        return str.replace("ı", "i", ignoreCase = false)
            .replace("İ", "I", ignoreCase = false)
            .replace("ğ", "g", ignoreCase = false)
            .replace("Ğ", "G", ignoreCase = false)
            .replace("ü", "u", ignoreCase = false)
            .replace("Ü", "U", ignoreCase = false)
            .replace("ş", "s", ignoreCase = false)
            .replace("Ş", "S", ignoreCase = false)
            .replace("ö", "o", ignoreCase = false)
            .replace("Ö", "O", ignoreCase = false)
            .replace("ç", "c", ignoreCase = false)
            .replace("Ç", "C", ignoreCase = false)
            .uppercase(Locale.ENGLISH)
            .trim()
    }
}
