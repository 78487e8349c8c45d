package de.vallador.app

import androidx.fragment.app.Fragment

/**
 * The standard fragment.
 */
open class BaseFragment : Fragment()
