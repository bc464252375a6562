/*
 * Stand-in for the Cocos game (its Fragment, the start page of the main nav graph). It shows a
 * plain page, reports "game loaded" (CocosEvent 1) once its view is up, and keeps what the shell
 * asked of it: music on or off, back presses, and the WeChat bind result.
 */
package org.cocos2dx.javascript

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.cocos2dx.event.CocosEvent
import org.greenrobot.eventbus.EventBus

class AppActivity : Fragment() {

    var musicPlaying = false
        private set
    var backPresses = 0
        private set
    var wechatBound: Boolean? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            text = "游戏"
            gravity = Gravity.CENTER
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.post { EventBus.getDefault().post(CocosEvent(1)) }
    }

    fun onGameBackPressed() {
        backPresses++
    }

    fun backFromIdiomAnswer() {
    }

    fun bindWechatSuccess() {
        wechatBound = true
    }

    fun bindWechatFailed() {
        wechatBound = false
    }

    fun replayGameMusic() {
        musicPlaying = true
    }

    fun pauseGameMusic() {
        musicPlaying = false
    }
}
