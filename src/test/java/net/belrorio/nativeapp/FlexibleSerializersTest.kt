/*
 * Calls the three serializers directly on single JSON values. One test lists the integer, float
 * and quoted forms that must decode to whole numbers; the other lists inputs that must end in
 * SerializationException.
 */
package net.belrorio.nativeapp

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import net.belrorio.nativeapp.data.remote.FlexibleIntSerializer
import net.belrorio.nativeapp.data.remote.FlexibleLongSerializer
import net.belrorio.nativeapp.data.remote.FlexibleNullableIntSerializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test

/** The numbers the DTOs accept as the backend sends them, and the ones they refuse. */
class FlexibleSerializersTest {
    @Test
    fun acceptsWholeNumbersAsIntegersFloatsOrNumericStrings() {
        assertEquals(3, Json.decodeFromString(FlexibleIntSerializer, "3"))
        assertEquals(3, Json.decodeFromString(FlexibleIntSerializer, "3.0"))
        assertEquals(-12, Json.decodeFromString(FlexibleIntSerializer, "\"-12\""))
        // 1.76558E12 is exactly 1,765,580,000,000, so a float in exponent form has to come out as
        // that whole Long.
        assertEquals(1_765_580_000_000L, Json.decodeFromString(FlexibleLongSerializer, "1.76558E12"))
        assertNull(Json.decodeFromString(FlexibleNullableIntSerializer, "null"))
        assertEquals(4, Json.decodeFromString(FlexibleNullableIntSerializer, "4.0"))
    }

    @Test
    fun refusesFractionsWordsNullAndOutOfRangeValues() {
        // 3000000000 is above Int.MAX_VALUE (2,147,483,647). null is refused by this non-null
        // serializer even though FlexibleNullableIntSerializer accepts it.
        listOf("3.5", "\"three\"", "true", "null", "{}", "3000000000").forEach { json ->
            try {
                Json.decodeFromString(FlexibleIntSerializer, json)
                // fail throws AssertionError, which this catch does not take, so an accepted input
                // fails the test.
                fail("$json was accepted")
            } catch (expected: SerializationException) {
            }
        }
        try {
            Json.decodeFromString(FlexibleLongSerializer, "null")
            fail("null was accepted")
        } catch (expected: SerializationException) {
        }
    }
}
