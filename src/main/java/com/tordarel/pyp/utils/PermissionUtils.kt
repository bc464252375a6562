/*
 * Requests runtime permissions through a builder. The callbacks must be set before start, because
 * start may answer right away. When every permission is already granted, onResult(true) runs at
 * once. Otherwise a headless RequestFragment is added to ask the system, and its answer comes back
 * to onAnswer, which removes the fragment and calls either onDenied or onResult.
 */
package com.tordarel.pyp.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

interface PermissionDeniedCallback {
    /**
     * Some permissions were refused for good ("don't ask again"): only the settings page can grant
     * them now.
     */
    fun onDenied(permissions: Array<out String>, activity: Activity)
}

/**
 * Runtime permission request: PermissionUtils.request(...).onDenied(...).onResult { allGranted -> }.start(activity).
 * A permanent refusal goes to onDenied, every other answer to onResult.
 */
class PermissionUtils private constructor(private val permissions: Array<out String>) {

    /**
     * Both callbacks may stay unset; an unset callback is simply skipped.
     */
    private var deniedCallback: PermissionDeniedCallback? = null
    private var resultCallback: ((Boolean) -> Unit)? = null

    fun onDenied(callback: PermissionDeniedCallback) = apply { deniedCallback = callback }

    fun onResult(callback: (Boolean) -> Unit) = apply { resultCallback = callback }

    fun start(activity: FragmentActivity) {
        // All already granted: the answer is given at once, and no fragment is added.
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            resultCallback?.invoke(true)
            return
        }
        val fragment = RequestFragment()
        fragment.request = this
        // commitNow attaches the fragment right away, since a fragment has to be attached before
        // it can call requestPermissions.
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        @Suppress("DEPRECATION")
        fragment.requestPermissions(permissions, REQUEST_CODE)
    }

    private fun onAnswer(fragment: Fragment, grantResults: IntArray) {
        // Missing entries in a short or empty grantResults array count as denied.
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        @Suppress("DEPRECATION")
        val permanent = denied.filter { !fragment.shouldShowRequestPermissionRationale(it) }
        // The activity is taken before the fragment is removed, because the fragment is detached
        // afterwards.
        val activity = fragment.requireActivity()
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        // A permanent refusal wins even when other permissions were granted. Otherwise onResult
        // gets true only when nothing was denied.
        if (permanent.isNotEmpty()) {
            deniedCallback?.onDenied(permanent.toTypedArray(), activity)
        } else {
            resultCallback?.invoke(denied.isEmpty())
        }
    }

    class RequestFragment : Fragment() {
        /**
         * This is set only by start, so a fragment the system recreates has null here and its
         * answer is ignored.
         */
        internal var request: PermissionUtils? = null

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode == REQUEST_CODE) request?.onAnswer(this, grantResults)
        }
    }

    companion object {
        private const val TAG = "PermissionUtils"
        /**
         * onRequestPermissionsResult ignores any result that does not carry this request code.
         */
        private const val REQUEST_CODE = 0x51

        fun request(vararg permissions: String) = PermissionUtils(permissions)
    }
}
