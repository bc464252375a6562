/*
 * Robolectric tests of the in-app update flow. The local AccountServer offers version 1.0.1 with a
 * given APK file, and the app shows an AppUpdateDialog after the permission grant. Tapping the
 * dialog's button starts AppUpdateService, which the test creates and runs itself. Success means
 * an ACTION_VIEW install intent, a byte-identical download and the file's MD5 saved under the
 * download URL; after a failed download or a failed version check the start flow must still
 * finish.
 */
package com.tordarel.app

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.tordarel.pyp.appupdate.AppUpdateDialog
import com.tordarel.pyp.appupdate.AppUpdateManager
import com.tordarel.pyp.appupdate.AppUpdateService
import com.tordarel.pyp.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {

    /**
     * Holds the APK the server hands out; JUnit deletes the folder after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    private val downloadPath = "/download/app-1.0.1.apk"
    private lateinit var activity: android.app.Activity

    @Before
    fun setUp() = TestState.reset()

    /** Starts the app against a server offering 1.0.1 and waits for the update dialog. */
    private fun updateDialog(apk: File): Dialog {
        AppDriver.startServer("1.0.1", apk)
        activity = AppDriver.launch().get()
        AppDriver.answerPermissions(activity, true)
        // The dialog appears only after the version check answers, so the latest dialog is polled.
        AppDriver.waitUntil { ShadowDialog.getLatestDialog() is AppUpdateDialog }
        return ShadowDialog.getLatestDialog()
    }

    /** Taps the dialog's button and runs the service it starts, as Android would. */
    private fun tapUpdate(dialog: Dialog): Intent {
        // Robolectric only records started services, so the service is built, created and given
        // one start command here; the returned intent carries the download URL and target path.
        dialog.findViewById<View>(R.id.tv_update_confirm).performClick()
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildService(AppUpdateService::class.java, intent).create().startCommand(0, 1)
        return intent
    }

    private fun awaitInstall(): Intent {
        var install: Intent? = null
        // Started activities other than the install intent are taken off the queue and skipped
        // while polling.
        AppDriver.waitUntil { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.also { install = it } != null }
        return install!!
    }

    private fun buttonText(dialog: Dialog) = dialog.findViewById<TextView>(R.id.tv_update_confirm).text.toString()

    @Test
    fun anUpdateDownloadsVerifiesAndInstalls() {
        // 300,000 bytes of a repeating 0 to 250 pattern, so a truncated or shifted copy would not
        // compare equal.
        val apk = folder.newFile("app.apk").apply { writeBytes(ByteArray(300_000) { (it % 251).toByte() }) }
        val dialog = updateDialog(apk)
        assertEquals("发现新版本 V1.0.1", dialog.findViewById<TextView>(R.id.tv_update_version).text.toString())
        // The expected text is the notes string AppDriver.startServer passes to the server.
        assertEquals("修复已知问题", dialog.findViewById<TextView>(R.id.tv_update_content).text.toString())

        val service = tapUpdate(dialog)
        val url = service.getStringExtra(AppUpdateManager.EXTRA_DOWNLOAD_URL)!!
        val target = File(service.getStringExtra(AppUpdateManager.EXTRA_FILE_PATH)!!)
        assertTrue(url.endsWith(downloadPath))
        val install = awaitInstall()
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(apk.readBytes().contentEquals(target.readBytes()))
        // The service keeps the file's MD5 in preferences under the download URL; newlines are
        // stripped from computeFileMd5's result before comparing.
        assertEquals(AppUpdateService.computeFileMd5(target).replace("\n", ""), PreferenceHelper.getString(url))
        AppDriver.waitUntil { dialog.findViewById<ProgressBar>(R.id.pb_update_progress).progress == 100 }
        assertEquals("立即安装", buttonText(dialog))

        // The same URL with the file intact installs at once; a changed file is fetched again.
        val server = AppDriver.startServer("1.0.1", apk)
        // A restarted server starts with an empty request log, so zero downloads proves the intact
        // file was installed from disk.
        tapUpdate(dialog)
        awaitInstall()
        assertEquals(0, server.requests(downloadPath).size)
        // Three extra bytes change the MD5, so the next tap must download again and overwrite the
        // file with the server's copy.
        target.appendBytes(byteArrayOf(1, 2, 3))
        tapUpdate(dialog)
        awaitInstall()
        assertTrue(server.requests(downloadPath).isNotEmpty())
        assertTrue(apk.readBytes().contentEquals(target.readBytes()))
    }

    @Test
    fun aFailedDownloadPausesAndClosingTheDialogGoesOnWithTheStart() {
        // The server has no file at this path, so the download fails and the button switches to
        // its paused text.
        val dialog = updateDialog(File(folder.root, "missing.apk"))
        tapUpdate(dialog)
        AppDriver.waitUntil { buttonText(dialog) == "下载已暂停，点击继续" }
        // While the dialog is up, the start view stays visible; only closing the dialog lets the
        // start finish.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sv_main_start).visibility)
        dialog.findViewById<View>(R.id.tv_update_close).performClick()
        AppDriver.waitUntil { activity.findViewById<View>(R.id.sv_main_start).visibility == View.GONE }
    }

    @Test
    fun aFailedCheckGoesOnWithTheStart() {
        // Stopping the server right away makes the version check fail, and the start must still
        // finish.
        AppDriver.startServer().stop()
        val activity = AppDriver.launch().get()
        AppDriver.answerPermissions(activity, true)
        AppDriver.waitUntil { activity.findViewById<View>(R.id.sv_main_start).visibility == View.GONE }
    }
}
