/*
 * Sample onboarding pages for Compose previews: a list of two intro pages, and a provider whose
 * sequence yields one notifications page, the only sample with a button label.
 */
package de.vallador.app.ui.onboarding.components

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import de.vallador.app.R
import de.vallador.app.ui.onboarding.OnBoardingPages
import de.vallador.app.ui.onboarding.OnboardingType

/** Sample pages for the previews. */
internal val introPageList = listOf(
    OnBoardingPages(R.drawable.onboarding_benefits, R.string.onboarding_page_benefits_title, R.string.onboarding_page_benefits_text, onboardingType = OnboardingType.INTRO),
    OnBoardingPages(R.drawable.onboarding_coupons, R.string.onboarding_page_coupons_title, R.string.onboarding_page_coupons_text, onboardingType = OnboardingType.INTRO),
)

/**
 * Each value of the sequence renders one preview. The button label is passed by position as the
 * fourth argument, before the type.
 */
class OnBoardingPagesProvider : PreviewParameterProvider<OnBoardingPages> {
    override val values = sequenceOf(
        OnBoardingPages(
            R.drawable.onboarding_reminders,
            R.string.onboarding_page_reminders_title,
            R.string.onboarding_page_reminders_text,
            R.string.onboarding_page_button_enable_notifications,
            OnboardingType.NOTIFICATIONS,
        ),
    )
}
