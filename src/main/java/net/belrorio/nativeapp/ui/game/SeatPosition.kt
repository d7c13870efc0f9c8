/*
 * Names the four table sides a seat can take.
 */
package net.belrorio.nativeapp.ui.game

enum class SeatPosition { Top, Left, Right, Bottom }
