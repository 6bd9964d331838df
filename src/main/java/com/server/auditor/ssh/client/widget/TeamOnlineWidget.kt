package com.server.auditor.ssh.client.widget

import android.graphics.Color
import com.server.auditor.ssh.client.R

/**
 * The avatar palette of team members: an avatar index picks the same entry in both lists.
 */
class TeamOnlineWidget {

    companion object {
        val avatarColors: List<Int> = listOf(
            Color.parseColor("#3E63DD"),
            Color.parseColor("#8E4EC6"),
            Color.parseColor("#12A594"),
            Color.parseColor("#E54D2E"),
            Color.parseColor("#D6409F")
        )

        val avatarResources: List<Int> = listOf(
            R.drawable.avatar_background_0,
            R.drawable.avatar_background_1,
            R.drawable.avatar_background_2,
            R.drawable.avatar_background_3,
            R.drawable.avatar_background_4
        )
    }
}
