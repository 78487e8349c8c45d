/*
 * Displays one onboarding page from values passed in its arguments bundle. newInstance stores the
 * top hint, drawable id, title and text under private keys, and onCreateView reads them back into
 * the inflated binding. The top hint is rendered as HTML, and tapping it calls openApp when the
 * host is an OnBoardingActivity.
 */
package de.vallador.app.onboarding

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import de.vallador.app.BaseFragment
import de.vallador.app.databinding.OnboardingFragmentBinding

class OnBoardingFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = OnboardingFragmentBinding.inflate(layoutInflater, container, false)
        // Skipped when no arguments are set, which leaves the layout's defaults; newInstance
        // always sets them.
        arguments?.let {
            binding.topHint.text = Html.fromHtml(it.getString(EXTRA_TOP_HINT))
            binding.image.setImageResource(it.getInt(EXTRA_IMAGE))
            binding.title.text = it.getString(EXTRA_TITLE)
            binding.text.text = it.getString(EXTRA_TEXT)
        }

        // The as? cast yields null under any other host, so the tap then does nothing.
        binding.topHint.setOnClickListener {
            (activity as? OnBoardingActivity)?.openApp()
        }

        return binding.root
    }

    companion object {

        private const val EXTRA_TOP_HINT = "EXTRA_TOP_HINT"
        private const val EXTRA_IMAGE = "EXTRA_IMAGE"
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_TEXT = "EXTRA_TEXT"

        /**
         * Passing the values through arguments rather than a constructor lets the framework
         * recreate the fragment with the same values.
         */
        fun newInstance(
            topHint: String,
            @DrawableRes image: Int,
            title: String,
            text: String
        ): OnBoardingFragment {
            val fragment = OnBoardingFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_TOP_HINT, topHint)
            bundle.putInt(EXTRA_IMAGE, image)
            bundle.putString(EXTRA_TITLE, title)
            bundle.putString(EXTRA_TEXT, text)
            fragment.arguments = bundle
            return fragment
        }
    }

}
