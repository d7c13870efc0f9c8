package net.belrorio.nativeapp.data

// Deep link the Google sign-in flow returns to.
private const val GOOGLE_CALLBACK_URL = "habeshnative://auth/callback"
