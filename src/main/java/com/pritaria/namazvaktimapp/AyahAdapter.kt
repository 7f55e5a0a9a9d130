/*
 * Binds a fixed list of Ayah objects into inflated item_ayah rows. The list is held as passed, and
 * the adapter has no method to change it.
 */
package com.pritaria.namazvaktimapp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pritaria.namazvaktimapp.data.model.Ayah

/**
 * Read-only list of verses. Each row shows the verse number, the Arabic text and its translation.
 */
class AyahAdapter(private val ayahs: List<Ayah>) :
    RecyclerView.Adapter<AyahAdapter.AyahViewHolder>() {

    /**
     * Each view is looked up once per inflated row and reused on every rebind.
     */
    class AyahViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvNumber: TextView = view.findViewById(R.id.tvAyahNumber)
        val tvArabic: TextView = view.findViewById(R.id.tvAyahArabic)
        val tvTranslation: TextView = view.findViewById(R.id.tvAyahTurkish)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AyahViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ayah, parent, false)
        return AyahViewHolder(view)
    }

    /**
     * position indexes ayahs directly. The verse number is turned into a string because text takes
     * a CharSequence.
     */
    override fun onBindViewHolder(holder: AyahViewHolder, position: Int) {
        val ayah = ayahs[position]
        holder.tvNumber.text = ayah.verseNumber.toString()
        holder.tvArabic.text = ayah.arabicText
        holder.tvTranslation.text = ayah.translationText
    }

    override fun getItemCount() = ayahs.size
}
