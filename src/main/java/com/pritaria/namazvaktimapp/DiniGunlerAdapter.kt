/*
 * Shows each DiniGun with a Turkish-formatted date and a countdown measured from the device's
 * current date. The countdown is worked out when a row is bound, so it changes only when rows
 * rebind.
 */
package com.pritaria.namazvaktimapp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

class DiniGunlerAdapter(private val diniGunlerList: List<DiniGun>) : RecyclerView.Adapter<DiniGunlerAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDiniGunAdi: TextView = view.findViewById(R.id.tvDiniGunAdi)
        val tvTarih: TextView = view.findViewById(R.id.tvTarih)
        val tvKalanGun: TextView = view.findViewById(R.id.tvKalanGun)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.dini_gun_list_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * LocalDate.now() uses the system default time zone.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val diniGun = diniGunlerList[position]
        val bugun = LocalDate.now()

        holder.tvDiniGunAdi.text = diniGun.adi
        // MMMM with the Turkish locale prints the full Turkish month name. The formatter is
        // rebuilt on each bind.
        val formatter = DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale("tr"))
        holder.tvTarih.text = diniGun.tarih.format(formatter)

        // Counts whole days from today to the target, negative once it has passed: three days
        // ahead gives 3 and uses gun_kaldi, today gives 0 and uses bugun, and yesterday gives -1
        // and uses gecti.
        val kalanGun = ChronoUnit.DAYS.between(bugun, diniGun.tarih)
        val context = holder.itemView.context

        holder.tvKalanGun.text = when {
            kalanGun > 0 -> context.getString(R.string.gun_kaldi, kalanGun)
            kalanGun == 0L -> context.getString(R.string.bugun)
            else -> context.getString(R.string.gecti)
        }
    }

    override fun getItemCount() = diniGunlerList.size
}
