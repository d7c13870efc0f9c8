package net.belrorio.nativeapp.data

/**
 * The email and password as typed on the login screen; the repository checks and normalises them.
 */
data class LoginForm(
    val email: String,
    val password: String,
)
