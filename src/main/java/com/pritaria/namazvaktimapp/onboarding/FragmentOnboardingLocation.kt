/*
 * Runs the location permission step. A button requests fine and coarse location together, and a
 * grant of either plays an animation that swaps the location icon for a check mark before the host
 * ActivityOnboarding is told to advance. onResume runs the same either-or check, so a permission
 * already held, or granted outside this screen, also triggers the animation. The delayed advance
 * is a Runnable posted on the check view, and advancePending, onPause and onResume work together
 * so that a pause cancels it without losing it. A denial only fades in a message.
 */
package com.pritaria.namazvaktimapp.onboarding

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pritaria.namazvaktimapp.R

class FragmentOnboardingLocation : Fragment() {

    /**
     * Registered as a field initializer because registration must happen before the fragment is
     * started. Either entry being true counts, so coarse-only access is enough.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            val granted = permissions.values.any { it }
            if (granted) {
                showCheckAnimation()
            } else {
                showDeniedMessage()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_onboarding_location, container, false)
        val btnRequestLocation = view.findViewById<Button>(R.id.btnRequestLocation)

        btnRequestLocation.setOnClickListener {
            requestPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        }

        return view
    }
    override fun onResume() {
        super.onResume()
        // Returns when the fragment is detached and has no context.
        val context = context ?: return
        val isGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

        if (isGranted) {
            val ivCheck = view?.findViewById<ImageView>(R.id.ivCheckAnim)
            // Skips the animation if the check is already shown, so it is not replayed; only an
            // advance that onPause cancelled is posted again.
            if (ivCheck?.visibility != View.VISIBLE) {
                showCheckAnimation()
            } else if (advancePending) {
                ivCheck.postDelayed(delayRunnable, 800)
            }
        }
    }

    /**
     * True from the posting of delayRunnable until it runs, so that onResume can post again an
     * advance that onPause cancelled.
     */
    private var advancePending = false

    /**
     * Clears the flag before advancing. The as? cast makes it do nothing when another activity
     * hosts this fragment.
     */
    private val delayRunnable = Runnable {
        advancePending = false
        (activity as? ActivityOnboarding)?.goToNextPage()
    }

    override fun onPause() {
        super.onPause()
        // Cancels the pending advance while paused but leaves advancePending set, so onResume
        // posts it again with the full 800 ms delay.
        view?.removeCallbacks(delayRunnable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.removeCallbacks(delayRunnable)
    }

    /**
     * Timing: the button fades in 200 ms while the icon shrinks in 250 ms, then the check grows in
     * 350 ms, and the advance follows 800 ms later, about 1.4 s after the grant. Returns when the
     * view is already gone.
     */
    private fun showCheckAnimation() {
        val view = view ?: return
        val ivIcon = view.findViewById<ImageView>(R.id.ivLocationIcon)
        val ivCheck = view.findViewById<ImageView>(R.id.ivCheckAnim)
        val btnRequest = view.findViewById<Button>(R.id.btnRequestLocation)

        // Fade out button
        btnRequest.animate().alpha(0f).setDuration(200).start()

        // Scale down icon and change to check
        ivIcon.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(250).withEndAction {
            ivIcon.visibility = View.GONE
            ivCheck.visibility = View.VISIBLE
            ivCheck.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(350).withEndAction {
                // Trigger next page after a short delay
                advancePending = true
                ivCheck.postDelayed(delayRunnable, 800)
            }.start()
        }.start()
    }

    private fun showDeniedMessage() {
        val view = view ?: return
        val tvDenied = view.findViewById<TextView>(R.id.tvDeniedMessage)
        tvDenied.visibility = View.VISIBLE
        // Resetting alpha to 0 makes each denial replay the 300 ms fade, even if the message is
        // already showing.
        tvDenied.alpha = 0f
        tvDenied.animate().alpha(1f).setDuration(300).start()
    }
}
