/*
 * Lists the three action kinds: capture, stack and rob.
 */
package net.belrorio.nativeapp.ui.game

enum class ActionFxType {
    Capture,
    Stack,
    Rob
}
