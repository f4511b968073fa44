package com.example.MkcpPlayer.network

import okhttp3.OkHttpClient

object NetworkModule {
    fun getDirectClient(): OkHttpClient = OkHttpClient()
}
