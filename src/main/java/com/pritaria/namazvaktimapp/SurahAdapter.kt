/*
 * Lists SurahInfo entries in item_surah rows and passes each tap to onClick as the surah's id and
 * name. Navigation is left to the caller.
 */
package com.pritaria.namazvaktimapp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class SurahAdapter(private val surahs: List<SurahInfo>, private val onClick: (Int, String) -> Unit) :
    RecyclerView.Adapter<SurahAdapter.SurahViewHolder>() {

    class SurahViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvId: TextView = view.findViewById(R.id.tvSurahId)
        val tvName: TextView = view.findViewById(R.id.tvSurahName)
        val tvMeta: TextView = view.findViewById(R.id.tvSurahMetadata)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurahViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_surah, parent, false)
        return SurahViewHolder(view)
    }

    override fun onBindViewHolder(holder: SurahViewHolder, position: Int) {
        val surah = surahs[position]
        holder.tvId.text = surah.id.toString()
        // The name is shown as "name (arabicName)", and ayet_sayisi is formatted with ayahCount.
        holder.tvName.text = "${surah.name} (${surah.arabicName})"
        holder.tvMeta.text = holder.itemView.context.getString(R.string.ayet_sayisi, surah.ayahCount)

        // The listener is replaced on every bind, so a recycled row reports the surah now bound to
        // it, not the one it first showed.
        holder.itemView.setOnClickListener {
            onClick(surah.id, surah.name)
        }
    }

    override fun getItemCount() = surahs.size
}
