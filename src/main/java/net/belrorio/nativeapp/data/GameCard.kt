/*
 * Immutable card value with string id, rank and suit; data class equality compares all three.
 */
package net.belrorio.nativeapp.data

data class GameCard(val id: String, val rank: String, val suit: String)
