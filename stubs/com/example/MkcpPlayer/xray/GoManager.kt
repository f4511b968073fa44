package com.example.MkcpPlayer.xray

import android.content.Context

class GoManager(private val context: Context) {
    fun start(): Boolean = false
    fun stop(): Boolean = true
    fun proxyAddress(): String = ""
}
