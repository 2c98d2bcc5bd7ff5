// Stand-in for JetpackMvvm (not served by any registry): a fragment's navigation, handed on to
// androidx.navigation.
package me.hgj.jetpackmvvm.ext

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/** The NavController of the NavHostFragment this fragment is shown in. */
fun Fragment.nav(): NavController = NavHostFragment.findNavController(this)
