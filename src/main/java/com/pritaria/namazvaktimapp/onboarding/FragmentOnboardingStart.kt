package com.pritaria.namazvaktimapp.onboarding

import androidx.fragment.app.Fragment
import com.pritaria.namazvaktimapp.R

/**
 * Shows its layout and nothing more; Next, Back and Skip belong to ActivityOnboarding.
 */
class FragmentOnboardingStart : Fragment(R.layout.fragment_onboarding_start)
