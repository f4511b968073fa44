package com.example.MkcpPlayer.network

object DecryptUrl {
    fun fetchAndApply(routeType: String) {
        throw UnsupportedOperationException(routeType)
    }
}
