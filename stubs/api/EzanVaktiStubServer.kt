// Stand-in for the prayer-times API that RetrofitClient names, which can't be reached from here.
// It serves ulkeler, sehirler/{ulkeId}, ilceler/{sehirId} and vakitler/{ilceId} as JSON with the
// keys of data/model, from the districts in districts.csv. Prayer times are computed for 30 days
// from the district's today with the usual solar formulas; none are stored.
package stub.ezanvakti

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.tan

class EzanVaktiStubServer(port: Int = 0) {

    private class District(fields: List<String>) {
        val ulke = mapOf("UlkeID" to fields[0], "UlkeAdi" to fields[1], "UlkeAdiEn" to fields[2])
        val sehir = mapOf("SehirID" to fields[3], "SehirAdi" to fields[4], "SehirAdiEn" to fields[5])
        val ilce = mapOf("IlceID" to fields[6], "IlceAdi" to fields[7], "IlceAdiEn" to fields[8])
        val latitude = fields[9].toDouble()
        val longitude = fields[10].toDouble()
        val utcOffset = fields[11].toDouble()
    }

    private val districts = javaClass.getResourceAsStream("/districts.csv")!!.bufferedReader().readLines()
        .filter { it.isNotBlank() && !it.startsWith("#") }
        .map { District(it.split(";")) }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(): EzanVaktiStubServer {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split("/")
        val id = path.getOrNull(1)
        val body: Any? = when (path[0]) {
            "ulkeler" -> districts.map { it.ulke }.distinct()
            "sehirler" -> districts.filter { it.ulke["UlkeID"] == id }.map { it.sehir }.distinct()
            "ilceler" -> districts.filter { it.sehir["SehirID"] == id }.map { it.ilce }
            "vakitler" -> districts.find { it.ilce["IlceID"] == id }?.let { vakitler(it) }
            else -> null
        }
        val bytes = Gson().toJson(body ?: mapOf("error" to "not found")).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun vakitler(district: District): List<Map<String, String>> {
        val today = LocalDate.now(ZoneOffset.ofTotalSeconds((district.utcOffset * 3600).roundToInt()))
        return (0L until 30L).map { today.plusDays(it) }.map { date ->
            val times = prayerTimes(date, district.latitude, district.longitude, district.utcOffset)
            mapOf("MiladiTarihKisa" to date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))) +
                listOf("Imsak", "Gunes", "Ogle", "Ikindi", "Aksam", "Yatsi").zip(times.map(::hhmm))
        }
    }

    companion object {
        private fun sinD(degrees: Double) = sin(Math.toRadians(degrees))
        private fun cosD(degrees: Double) = cos(Math.toRadians(degrees))

        private fun hhmm(hours: Double): String {
            val minutes = Math.floorMod((hours * 60).roundToInt(), 24 * 60)
            return "%02d:%02d".format(Locale.ROOT, minutes / 60, minutes % 60)
        }

        /**
         * İmsak, Güneş, Öğle, İkindi, Akşam and Yatsı in local clock hours: the sun 18° below the
         * horizon, sunrise, solar noon, a shadow its object's length plus the noon shadow, sunset
         * and 17° below. The sun's declination and the equation of time are taken at solar noon.
         */
        private fun prayerTimes(date: LocalDate, latitude: Double, longitude: Double, utcOffset: Double): List<Double> {
            // Days since J2000.0 at the place's solar noon
            val d = date.toEpochDay() - 10957 - longitude / 360
            val meanAnomaly = 357.529 + 0.98560028 * d
            val meanLongitude = 280.459 + 0.98564736 * d
            val eclipticLongitude = meanLongitude + 1.915 * sinD(meanAnomaly) + 0.020 * sinD(2 * meanAnomaly)
            val obliquity = 23.439 - 0.00000036 * d
            val rightAscension = Math.toDegrees(atan2(cosD(obliquity) * sinD(eclipticLongitude), cosD(eclipticLongitude))) / 15
            val declination = Math.toDegrees(asin(sinD(obliquity) * sinD(eclipticLongitude)))
            val equationOfTime = meanLongitude / 15 - rightAscension
            val noon = 12 + utcOffset - longitude / 15 - (equationOfTime - 24 * Math.round(equationOfTime / 24))

            // Hours from noon until the sun stands at the given altitude; where it never gets
            // there (far north in summer) the nearest it comes.
            fun hoursFromNoon(altitude: Double): Double {
                val cosHourAngle = (sinD(altitude) - sinD(latitude) * sinD(declination)) / (cosD(latitude) * cosD(declination))
                return Math.toDegrees(acos(cosHourAngle.coerceIn(-1.0, 1.0))) / 15
            }
            val asrAltitude = Math.toDegrees(atan(1 / (1 + tan(Math.toRadians(abs(latitude - declination))))))
            return listOf(
                noon - hoursFromNoon(-18.0),
                noon - hoursFromNoon(-0.833),
                noon,
                noon + hoursFromNoon(asrAltitude),
                noon + hoursFromNoon(-0.833),
                noon + hoursFromNoon(-17.0)
            )
        }
    }
}
