/*
 * Pairs a name with a LocalDate for DiniGunlerAdapter rows.
 */
package com.pritaria.namazvaktimapp

import java.time.LocalDate

data class DiniGun(val adi: String, val tarih: LocalDate)
