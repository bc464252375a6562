package com.tordarel.app

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.content.pm.PackageManager
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import accountserver.AccountServer
import com.liulishuo.okdownload.OkDownloadProvider
import com.tordarel.pyp.ui.activity.MainGameActivity
import com.tordarel.pyp.ui.activity.TransferActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File

/**
 * Drives the app under Robolectric as Android would, against the account-server stand-in.
 */
object AppDriver {

    private var server: AccountServer? = null
    lateinit var album: AlbumProvider
    private var port = 0

    /** (Re)starts the server stand-in, always on the same port, and points include.app.url at it. */
    fun startServer(version: String? = null, apk: File? = null): AccountServer {
        server?.stop()
        val started = AccountServer(port, version, apk, "修复已知问题")
        started.start()
        port = started.port
        System.setProperty(BuildConfig.APP_URL_KEY, "http://127.0.0.1:$port/")
        server = started
        return started
    }

    /** A request another install of the app sent earlier, straight to the server. */
    fun postToServer(server: AccountServer, path: String, json: String) {
        OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${server.port}$path")
            .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close()
    }

    /** Opens the app from its launcher icon: TransferActivity hands on to MainGameActivity. */
    fun launch(): ActivityController<MainGameActivity> {
        val app = RuntimeEnvironment.getApplication()
        // Android starts the app's providers with it; Robolectric only on first use.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, app.packageName + ".com.liulishuo.okdownload")
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000)
        album = Robolectric.setupContentProvider(AlbumProvider::class.java, "media")
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val transfer = Robolectric.buildActivity(TransferActivity::class.java, launcher).setup()
        val next = shadowOf(app).nextStartedActivity
        val game = Robolectric.buildActivity(MainGameActivity::class.java, next).setup()
        transfer.pause().stop().destroy()
        return game
    }

    /** The user answers the permission prompt that is showing. */
    fun answerPermissions(activity: Activity, grant: Boolean) {
        idle()
        val request = shadowOf(activity).lastRequestedPermission ?: return
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
    }

    /** Cold start through the start screen, the user granting the permissions. */
    fun coldStart(): ActivityController<MainGameActivity> {
        val controller = launch()
        answerPermissions(controller.get(), true)
        waitUntil { controller.get().findViewById<View>(R.id.sv_main_start).visibility == View.GONE }
        return controller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (background threads answer meanwhile). */
    fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    /** What the screen shows: each visible view with its id and text. */
    fun describe(view: View, depth: Int = 0, out: StringBuilder = StringBuilder()): String {
        if (view.visibility != View.VISIBLE) return out.toString()
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        id?.let { out.append(" #").append(it) }
        (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { out.append(" \"").append(it).append('"') }
        out.append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), depth + 1, out)
        return out.toString()
    }
}

/** Sensors events queued for upload of the given type ("track", "profile_set"). */
fun sensorsEvents(type: String): List<org.json.JSONObject> {
    val uri = android.net.Uri.parse("content://com.tordarel.xiaoxx.SensorsDataContentProvider/events")
    val events = mutableListOf<org.json.JSONObject>()
    RuntimeEnvironment.getApplication().contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        while (cursor.moveToNext()) {
            val json = org.json.JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("data")).substringBeforeLast('\t'))
            if (json.optString("type") == type) events.add(json)
        }
    }
    return events
}

/** The device's media store, as far as saving a picture to the album needs it. */
class AlbumProvider : ContentProvider() {
    val saved = mutableListOf<ContentValues>()
    /** A full store refuses new pictures. */
    var full = false

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (full) return null
        saved.add(ContentValues(values))
        return Uri.withAppendedPath(uri, saved.size.toString())
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor? = null

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun getType(uri: Uri) = "image/png"

    /** Each picture's bytes, in a file of its own. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, "album-" + uri.lastPathSegment), ParcelFileDescriptor.parseMode(mode))
}
