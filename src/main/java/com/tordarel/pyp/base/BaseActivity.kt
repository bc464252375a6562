/*
 * Base for activities. onCreate runs beforeContentView, sets the layout from getLayoutId, styles
 * the status bar and then calls init, so subclasses supply their layout and setup through those
 * hooks. RxJava requests registered with addRequest and coroutines started in the activity's main
 * scope are both ended in onDestroy, along with the status bar styling. Resume and pause are
 * reported to MobclickAgent.
 */
package com.tordarel.pyp.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import com.tordarel.app.AppContext
import com.gyf.barlibrary.ImmersionBar
import com.umeng.analytics.MobclickAgent

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

import com.orhanobut.logger.Logger
import com.tordarel.pyp.utils.ToastUtils

abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    /**
     * Collects request disposables and is disposed once in onDestroy. A disposed
     * CompositeDisposable disposes anything added to it later right away.
     */
    private var mRequestDisposable: CompositeDisposable = CompositeDisposable()

    protected val PERMISSION_ARRAY_INIT = arrayOf(
        android.Manifest.permission.READ_PHONE_STATE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * The order matters: beforeContentView runs before the layout is inflated, and init runs last
     * so the subclass's views already exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeContentView()
        setContentView(getLayoutId())
        initStatusBar()
        init(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mRequestDisposable.dispose()
        // Coroutines started through this scope end with the activity.
        cancel()
        ImmersionBar.with(this).destroy()
    }

    open fun initStatusBar() {
        ImmersionBar.with(this).reset()
            .flymeOSStatusBarFontColor(android.R.color.black)
            .statusBarDarkFont(true, 0.2f)
            .transparentStatusBar()
            .init()
    }

    open fun beforeContentView() {

    }

    /**
     * A null disposable is ignored.
     */
    protected fun addRequest(disposable: Disposable?) {
        disposable?.let {
            mRequestDisposable.add(it)
        }
    }

    abstract fun getLayoutId(): Int

    abstract fun init(savedInstanceState: Bundle?)

    fun <F : Fragment> AppCompatActivity.getFragment(fragmentClass: Class<F>): F? {
        // The first fragment in supportFragmentManager is taken to be a NavHostFragment. first()
        // throws when there are no fragments, and the cast throws when that fragment is some other
        // type.
        val navHostFragment = this.supportFragmentManager.fragments.first() as NavHostFragment
        // Returns the first child fragment whose class is fragmentClass or a subclass of it, or
        // null if none matches.
        navHostFragment.childFragmentManager.fragments.forEach { fragment ->
            if (fragmentClass.isAssignableFrom(fragment.javaClass)) {
                return fragment as F
            }
        }
        return null
    }

    fun toast(text: String) {
        // No toast is shown while the activity is finishing or destroyed, or when the text is
        // empty. The toast is built on the application context.
        if (!isFinishing && !isDestroyed && !TextUtils.isEmpty(text)) {
            ToastUtils.makeText(AppContext.instance, text, Toast.LENGTH_SHORT).show()
        }
    }

    protected fun toast(resId: Int) {
        getString(resId).let {
            toast(it)
        }
    }

    protected fun startAppSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package: URI points the details screen at this app.
            data = Uri.parse("package:$packageName")
        })
    }

    protected val activityName get() = this::class.java.name

    protected fun logError(log: String) {
        // Tags the message with the concrete subclass name.
        Logger.e("\n******************************\n\t\tTag -> $activityName\n\t\tLog -> $log\n******************************\n")
    }
}
