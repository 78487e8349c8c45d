package de.vallador.app.ui.onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

enum class OnboardingType { INTRO, NOTIFICATIONS, OFFERS }

/** One onboarding page: its art, title and text, and the label of its button where it has one. */
data class OnBoardingPages(
    @DrawableRes val image: Int,
    @StringRes val title: Int,
    @StringRes val text: Int,
    @StringRes val bottomTextResourceId: Int? = null,
    val onboardingType: OnboardingType,
)
