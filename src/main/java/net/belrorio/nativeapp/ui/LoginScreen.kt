/*
 * Shows the login form and turns its two buttons into view-model calls: signIn with the text of
 * both fields, or beginGoogleSignIn with the browser-opening callback. The field values live in
 * local saveable state, and the only shared state read is loginInFlight from AppUiState. That flag
 * disables both buttons and relabels the email button, so a second attempt of either kind can't
 * start while one is running.
 */
package net.belrorio.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import net.belrorio.nativeapp.ui.state.AppUiState
import net.belrorio.nativeapp.ui.state.AppViewModel

/**
 * The Login route: email and password sign-in, or Google sign-in through the browser. Both buttons
 * are disabled while a sign-in is in flight.
 */
@Composable
internal fun LoginScreen(
    state: AppUiState,
    viewModel: AppViewModel,
    onOpenExternalUrl: (String) -> Unit,
) {
    // rememberSaveable keeps the typed text across configuration changes such as rotation; the
    // password below is kept the same way.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "Belrorio",
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold,
            color = Color(0xFFF0C15A),
        )
        Text("Sign in to play", color = Color(0xFFD7D2C4))
        // The keyboard type is only an input hint; the text reaches signIn exactly as typed,
        // surrounding spaces and capitals included.
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth(),
        )
        // The transformation masks only what is drawn; the state and the value sent to signIn hold
        // the plain text.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )
        // Both fields are passed unchecked, so an empty email still reaches signIn, where the
        // error shown to the user is produced.
        Button(
            onClick = { viewModel.signIn(email, password) },
            enabled = !state.loginInFlight,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (state.loginInFlight) "Signing in..." else "Sign in") }
        // The URL opener is handed to the view model instead of being called here, so this screen
        // never sees the sign-in address.
        OutlinedButton(
            onClick = { viewModel.beginGoogleSignIn(onOpenExternalUrl) },
            enabled = !state.loginInFlight,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Continue with Google") }
    }
}
