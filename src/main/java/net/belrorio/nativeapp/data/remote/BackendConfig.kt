package net.belrorio.nativeapp.data.remote

/**
 * Defaults let the config be built with no arguments, pointing at the example hosts; the system
 * property belrorio.convexUrl points it at another backend.
 */
data class BackendConfig(
    val convexUrl: String = System.getProperty("belrorio.convexUrl") ?: "https://backend.example",
    val webAppUrl: String = "https://webapp.example",
)
