package com.server.auditor.ssh.client.debug

import moxy.MvpView

/**
 * The prototype of a connection's progress, shown as nine stages one after another.
 */
interface ConnectionProgressPrototypeView : MvpView {
    fun initView()
    fun showStageOne()
    fun showStageTwo()
    fun showStageThree()
    fun showStageFour()
    fun showStageFive()
    fun showStageSix()
    fun showStageSeven()
    fun showStageEight()
    fun showStageNine()
}
