/*
 * Runs a first-launch walkthrough of paged steps and then opens MainActivity, or goes straight to
 * MainActivity once a saved flag says the walkthrough was finished. onCreate builds a list of page
 * type codes, leaving out the permission steps whose permission is already held, passes it to
 * OnboardingPagerAdapter and wires the buttons. Pages change only through those buttons and
 * goToNextPage, which the location page calls. The page list and current page survive recreation
 * through the saved state bundle. Finishing from a page always goes through completeOnboarding,
 * which stores the flag in shared preferences and finishes this activity.
 */
package com.pritaria.namazvaktimapp.onboarding

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2
import com.pritaria.namazvaktimapp.MainActivity
import com.pritaria.namazvaktimapp.R

class ActivityOnboarding : AppCompatActivity() {

    private lateinit var viewPager: ViewPager2
    private lateinit var btnNext: Button
    private lateinit var btnBack: Button
    private lateinit var btnSkip: TextView
    private lateinit var layoutDots: LinearLayout

    private var totalSteps = 0
    /**
     * Set on the first completeOnboarding call, so a second tap on Next or Skip, or a late
     * goToNextPage, cannot start MainActivity twice.
     */
    private var isCompleting = false
    /**
     * Page type codes handed to the adapter. Its size fixes totalSteps, and it is saved so that a
     * recreated activity keeps the same pages.
     */
    private var pageTypes = ArrayList<Int>()
    /**
     * Preferences file shared by the completion check in onCreate and the write in
     * completeOnboarding. Both must use the same name and key.
     */
    private val PREFS_NAME = "NamazVaktimPrefs"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check if onboarding is already completed
        val sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val isCompleted = sharedPreferences.getBoolean("is_onboarding_completed", false)

        // Returns before setContentView, so the lateinit views are never assigned on this path.
        // onSaveInstanceState guards against that.
        if (isCompleted) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }

        enableEdgeToEdge()
        setContentView(R.layout.activity_onboarding)

        // Pads the root content by the system bar insets, because edge-to-edge drawing would
        // otherwise place the controls under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        viewPager = findViewById(R.id.viewPagerOnboarding)
        layoutDots = findViewById(R.id.layoutDots)
        btnNext = findViewById(R.id.btnNext)
        btnBack = findViewById(R.id.btnBack)
        btnSkip = findViewById(R.id.btnSkip)

        // A recreated activity reuses the saved list instead of rebuilding it. A permission
        // granted in the meantime would drop a page and shift every later position that the saved
        // page index refers to. If the bundle holds no list, pageTypes stays empty and totalSteps
        // is 0.
        if (savedInstanceState != null) {
            val savedList = savedInstanceState.getIntegerArrayList("page_types")
            if (savedList != null) pageTypes = savedList
        } else {
            pageTypes = buildDynamicPageList()
        }

        totalSteps = pageTypes.size

        val adapter = OnboardingPagerAdapter(this, pageTypes)
        viewPager.adapter = adapter
        // Swiping is turned off, so pages advance only through the buttons and goToNextPage, which
        // apply the last-page completion rule.
        viewPager.isUserInputEnabled = false

        if (savedInstanceState != null) {
            val savedPage = savedInstanceState.getInt("current_page",  0)
            // Posted so that the jump happens after onCreate has returned. By then the callback
            // below is registered and can refresh the dots and buttons that were first set for
            // page 0.
            viewPager.post {
                viewPager.setCurrentItem(savedPage, false)
            }
            
            val contentView = findViewById<View>(android.R.id.content)
            // Fades the restored screen in over 400 ms.
            contentView.alpha = 0f
            contentView.animate().alpha(1f).setDuration(400).setInterpolator(DecelerateInterpolator()).start()
        }
        
        addDotsIndicator(0)
        updateButtons(0)

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                addDotsIndicator(position)
                updateButtons(position)
            }
        })

        btnNext.setOnClickListener {
            // Example with six pages: on index 4 the pager moves to 5. On index 5 the test 6 < 6
            // fails and the walkthrough completes.
            if (viewPager.currentItem + 1 < totalSteps) {
                viewPager.currentItem = viewPager.currentItem + 1
            } else {
                completeOnboarding()
            }
        }

        btnBack.setOnClickListener {
            if (viewPager.currentItem > 0) {
                viewPager.currentItem = viewPager.currentItem - 1
            }
        }

        btnSkip.setOnClickListener {
            completeOnboarding()
        }
    }

    /**
     * Codes 1, 2, 5 and 6 are always present. Code 3 is added only when neither location
     * permission is held, and code 4 only when notifications are not allowed, so the list has four
     * to six entries.
     */
    private fun buildDynamicPageList(): ArrayList<Int> {
        val list = ArrayList<Int>()
        list.add(1)
        list.add(2)
        if (!hasLocationPermission()) {
            list.add(3)
        }
        if (!hasNotificationPermission()) {
            list.add(4)
        }
        list.add(5)
        list.add(6)
        return list
    }

    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasNotificationPermission(): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from TIRAMISU on. On older versions it
        // counts as granted, so code 4 is left out.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * Called by FragmentOnboardingLocation after a grant. It uses the same advance-or-complete
     * rule as the Next button.
     */
    fun goToNextPage() {
        if (viewPager.currentItem + 1 < totalSteps) {
            viewPager.currentItem = viewPager.currentItem + 1
        } else {
            completeOnboarding()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // viewPager is unassigned when onCreate returned early for a completed walkthrough, and
        // reading it then would throw.
        if (::viewPager.isInitialized) {
            outState.putInt("current_page", viewPager.currentItem)
        }
        outState.putIntegerArrayList("page_types", pageTypes)
    }

    private fun updateButtons(position: Int) {
        // INVISIBLE rather than GONE keeps the Back button's space in the layout on the first
        // page.
        btnBack.visibility = if (position > 0) View.VISIBLE else View.INVISIBLE
        // On the last index, totalSteps - 1, Next gets its finishing label and Skip is removed,
        // since Next then completes anyway.
        btnNext.text = if (position == totalSteps - 1) getString(R.string.basla) else getString(R.string.ileri)
        btnSkip.visibility = if (position == totalSteps - 1) View.GONE else View.VISIBLE
    }

    private fun addDotsIndicator(position: Int) {
        // Rebuilds one dot TextView per page on every selection, and only the dot at position gets
        // the highlight colour.
        layoutDots.removeAllViews()
        for (i in 0 until totalSteps) {
            val dot = TextView(this)
            dot.text = Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY)
            dot.textSize = 35f
            if (i == position) {
                dot.setTextColor(ContextCompat.getColor(this, R.color.text_on_primary))
            } else {
                dot.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
            }
            layoutDots.addView(dot)
        }
    }

    private fun completeOnboarding() {
        if (isCompleting) return
        isCompleting = true

        // Save completed state
        val sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // apply writes asynchronously. The flag is read by the check in onCreate on the next
        // launch.
        sharedPreferences.edit().putBoolean("is_onboarding_completed", true).apply()

        // Go to MainActivity
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
