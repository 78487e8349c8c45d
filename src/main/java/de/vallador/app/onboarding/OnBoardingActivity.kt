/*
 * Shows a four-page swipeable onboarding flow, then hands off to the website screen. onCreate
 * attaches the inner pager adapter to a ViewPager, and the adapter's getItem builds each page
 * fragment from a list of factory lambdas. A single button either moves to the next page or, on
 * the last page, calls openApp. A page listener switches the button's label when the last page is
 * selected. openApp sets the onBoardingShown preference, starts WebsiteActivity at the current
 * platform's base URI, and finishes this activity; page fragments can also reach openApp through
 * their host activity.
 */
package de.vallador.app.onboarding

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import de.vallador.app.BaseActivity
import de.vallador.app.R
import de.vallador.app.databinding.OnboardingActivityBinding
import de.vallador.app.platform.PlatformService
import de.vallador.app.preferences.LocalPrefs
import de.vallador.app.website.WebsiteActivity
import javax.inject.Inject

class OnBoardingActivity : BaseActivity() {

    /**
     * Declared lateinit, so reading it before injection has run throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var platformService: PlatformService

    @Inject
    lateinit var prefs: LocalPrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = OnboardingActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val adapter = OnBoardingPagerAdapter(supportFragmentManager)
        binding.viewPager.adapter = adapter
        binding.next.setOnClickListener {
            // The last index is count - 1, so with four pages a tap on page 3 opens the app
            // instead of advancing.
            if (binding.viewPager.currentItem == adapter.count - 1) {
                openApp()
            } else {
                // Changing currentItem fires onPageSelected, which keeps the button label in step
                // with the page.
                binding.viewPager.currentItem = binding.viewPager.currentItem + 1
            }
        }
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Handles swipes and button-driven page changes the same way.
            override fun onPageSelected(position: Int) {
                if (position == adapter.count - 1) {
                    // The last page's label matches the click handler's branch that calls openApp.
                    binding.buttonText.text = getString(R.string.onboarding_page_reminders_button_text)
                } else {
                    binding.buttonText.text = getString(R.string.onboarding_continue)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    /**
     * Called by the next button and by OnBoardingFragment's top hint. The flag is set before the
     * website screen starts, and finish removes this activity from the back stack.
     */
    fun openApp() {
        prefs.onBoardingShown = true
        // The URL is the current platform's base URI with a trailing slash appended.
        WebsiteActivity.newIntent(
            this,
            platformService.currentPlatform.getBaseURI() + "/",
            false
        )
            .startActivity()
        finish()
    }

    /**
     * Declared inner so the page factories can call the activity's getString.
     */
    inner class OnBoardingPagerAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {
        /**
         * Holds lambdas rather than fragments, so every getItem call builds a new instance, and
         * the list size also sets getCount.
         */
        private val itemFactories = listOf<() -> Fragment>(
            {
                OnBoardingFragment.newInstance(
                    getString(R.string.onboarding_page_benefits_tophint),
                    R.drawable.onboading_benefits,
                    getString(R.string.onboarding_page_benefits_title),
                    getString(R.string.onboarding_page_benefits_text)
                )
            },
            {
                OnBoardingFragment.newInstance(
                    getString(R.string.onboarding_page_list_tophint),
                    R.drawable.onboarding_list,
                    getString(R.string.onboarding_page_list_title),
                    getString(R.string.onboarding_page_list_text)
                )
            },
            {
                OnBoardingFragment.newInstance(
                    getString(R.string.onboarding_page_offers_tophint),
                    R.drawable.onboarding_location,
                    getString(R.string.onboarding_page_offers_title),
                    getString(R.string.onboarding_page_offers_text)
                )
            },
            {
                OnBoardingFragment.newInstance(
                    getString(R.string.onboarding_page_reminders_tophint),
                    R.drawable.onboarding_reminders,
                    getString(R.string.onboarding_page_reminders_title),
                    getString(R.string.onboarding_page_reminders_text)
                )
            }
        )

        /**
         * FragmentPagerAdapter may reuse a fragment it has already added instead of calling this
         * again. A position outside 0..3 throws IndexOutOfBoundsException.
         */
        override fun getItem(position: Int): Fragment {
            return itemFactories[position]()
        }

        override fun getCount() = itemFactories.count()
    }
}
