package com.pritaria.namazvaktimapp.onboarding

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pritaria.namazvaktimapp.R

/**
 * Kullanıcıdan bildirim izni isteyen onboarding sayfası.
 * İzin verildiğinde tik animasyonu gösterdikten sonra otomatik olarak
 * sonraki sayfaya geçer.
 */
class FragmentOnboardingNotification : Fragment() {

    // True from the posting of delayRunnable until it runs, so that an advance that onPause
    // cancelled is posted again in onResume.
    private var advancePending = false

    // Sonraki sayfaya geçiş için yeniden kullanılabilir Runnable
    private val delayRunnable = Runnable {
        advancePending = false
        (activity as? ActivityOnboarding)?.goToNextPage()
    }

    // Bildirim izni için Activity Result Launcher
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                showCheckAnimation()
            } else {
                // On denial the page stays where it is and only the message is shown.
                showDeniedMessage()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_notification, container, false)

        val btnRequest: Button = view.findViewById(R.id.btnRequestNotification)
        btnRequest.setOnClickListener {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so on older versions
            // this click does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Eğer izin zaten verilmişse otomatik animasyonu tetikle
        val ctx = context ?: return
        // Below API 33 there is no permission to check, so this page never advances on its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
                val ivCheck = view?.findViewById<ImageView>(R.id.ivCheckAnim)
                // Skips when the check is already visible, so returning to the page does not
                // replay the animation or post another advance; only an advance that onPause
                // cancelled is posted again.
                if (ivCheck?.visibility != View.VISIBLE) {
                    showCheckAnimation()
                } else if (advancePending) {
                    ivCheck.postDelayed(delayRunnable, 800)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Fragment arka plana alındığında pending callback'leri temizle
        view?.removeCallbacks(delayRunnable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // View yok edilirken bekleyen callback'leri temizle
        view?.removeCallbacks(delayRunnable)
    }

    /**
     * Bildirim ikonunu gizleyip tik animasyonunu göster, ardından sonraki sayfaya geç.
     */
    private fun showCheckAnimation() {
        // Reached from both the permission callback and onResume, and returns quietly when there
        // is no view.
        val rootView = view ?: return
        val ivIcon = rootView.findViewById<ImageView>(R.id.ivNotifIcon)
        val ivCheck = rootView.findViewById<ImageView>(R.id.ivCheckAnim)
        val btnRequest = rootView.findViewById<Button>(R.id.btnRequestNotification)

        btnRequest.animate().alpha(0f).setDuration(200).start()

        ivIcon.animate()
            .scaleX(0f).scaleY(0f).alpha(0f)
            .setDuration(250)
            .withEndAction {
                // Timing: the icon shrinks for 250 ms, the check grows for 350 ms, then there is
                // an 800 ms wait, so the next page opens about 1.4 s after the grant.
                ivIcon.visibility = View.GONE
                ivCheck.visibility = View.VISIBLE
                ivCheck.animate()
                    .scaleX(1f).scaleY(1f).alpha(1f)
                    .setDuration(350)
                    .withEndAction {
                        // Posts the shared delayRunnable instance so that the removeCallbacks
                        // calls in onPause and onDestroyView can cancel it.
                        advancePending = true
                        ivCheck.postDelayed(delayRunnable, 800)
                    }
                    .start()
            }
            .start()
    }

    private fun showDeniedMessage() {
        val rootView = view ?: return
        val tvDenied = rootView.findViewById<TextView>(R.id.tvDeniedMessage)
        tvDenied.visibility = View.VISIBLE
        // Alpha is reset first so a repeated denial fades in again.
        tvDenied.alpha = 0f
        tvDenied.animate().alpha(1f).setDuration(300).start()
    }
}
