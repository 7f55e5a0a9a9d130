/*
 * Maps a list of page codes to onboarding fragments for ViewPager2, building each page's fragment
 * from its code and reusing that code as the page's item id, so restored fragments are matched to
 * pages by code rather than by position.
 */
package com.pritaria.namazvaktimapp.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Onboarding ekranındaki tüm ViewPager2 sayfalarını yöneten FragmentStateAdapter.
 * Sayfa içerikleri pageTypes listesine göre belirlenir.
 */
class OnboardingPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val pageTypes: List<Int>
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = pageTypes.size

    override fun createFragment(position: Int): Fragment {
        // Any code outside 1 to 6 falls back to the welcome page; for example, code 9 creates
        // FragmentOnboardingWelcome.
        return when (pageTypes[position]) {
            1 -> FragmentOnboardingLanguage()
            2 -> FragmentOnboardingWelcome()
            3 -> FragmentOnboardingLocation()
            4 -> FragmentOnboardingNotification()
            5 -> FragmentOnboardingTheme()
            6 -> FragmentOnboardingStart()
            else -> FragmentOnboardingWelcome()
        }
    }

    // FragmentStateAdapter'ın düzgün çalışması için itemId gereklidir
    override fun getItemId(position: Int): Long = pageTypes[position].toLong()

    /**
     * An id counts as present only while its code is still in pageTypes, and ids stay unique only
     * if pageTypes holds no duplicate codes.
     */
    override fun containsItem(itemId: Long): Boolean {
        return pageTypes.contains(itemId.toInt())
    }
}
