package net.belrorio.nativeapp.data.remote

/**
 * Defaults let the config be built with no arguments, pointing at the example hosts.
 */
data class BackendConfig(
    val convexUrl: String = "https://backend.example",
    val webAppUrl: String = "https://webapp.example",
)
