/*
 * Decodes whole numbers that the backend may send as plain integers, floats with no fractional
 * part, or numeric strings, into Int, nullable Int and Long fields. All three serializers call one
 * private helper that reads the raw JSON element, parses its text as a BigDecimal and accepts it
 * when it has no fraction and fits a Long. The Int variants then narrow that Long with a range
 * check. Encoding writes the plain number back, so a value read as "3.0" is written as 3.
 */
package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Reads a whole number the way the backend may send it: a plain integer, a float such as 3.0 (all
 * Convex numbers are floats), or a numeric string. Fractions, other strings, booleans and non-null
 * objects fail; null is returned only for JSON null.
 */
private fun Decoder.decodeWholeNumberOrNull(): Long? {
    // A decoder that is not a JsonDecoder has no element to inspect, so this falls back to
    // decodeLong and that format's own rules.
    val element = (this as? JsonDecoder)?.decodeJsonElement() ?: return decodeLong()
    if (element is JsonNull) return null
    val primitive = element as? JsonPrimitive
        ?: throw SerializationException("Expected a number but found $element.")
    // Parsing the primitive's content treats quoted and unquoted values alike, so 42, 42.0 and
    // "42" all give 42; true has no numeric text and fails here.
    val number = primitive.content.trim().toBigDecimalOrNull()
        ?: throw SerializationException("Expected a number but found $element.")
    return try {
        // A value such as 3.00 gives 3, while 3.5 or anything past the Long range raises
        // ArithmeticException, which is rethrown as SerializationException so callers see one kind
        // of parse failure.
        number.stripTrailingZeros().longValueExact()
    } catch (error: ArithmeticException) {
        throw SerializationException("Expected a whole number but found $element.")
    }
}

/**
 * Without this check, 2147483648, a valid Long, would wrap to a negative Int through toInt instead
 * of failing.
 */
private fun Long.toIntExact(): Int =
    if (this in Int.MIN_VALUE..Int.MAX_VALUE) toInt() else throw SerializationException("$this is out of range.")

object FlexibleIntSerializer : KSerializer<Int> {
    override val descriptor = PrimitiveSerialDescriptor("FlexibleInt", PrimitiveKind.INT)

    // JSON null is rejected for a non-nullable Int; any other accepted value is narrowed to Int.
    override fun deserialize(decoder: Decoder): Int =
        (decoder.decodeWholeNumberOrNull() ?: throw SerializationException("Expected a number but found null."))
            .toIntExact()

    override fun serialize(encoder: Encoder, value: Int) = encoder.encodeInt(value)
}

object FlexibleNullableIntSerializer : KSerializer<Int?> {
    override val descriptor = PrimitiveSerialDescriptor("FlexibleNullableInt", PrimitiveKind.INT)

    /**
     * JSON null passes through as null; numbers are narrowed just as in FlexibleIntSerializer.
     */
    override fun deserialize(decoder: Decoder): Int? = decoder.decodeWholeNumberOrNull()?.toIntExact()

    override fun serialize(encoder: Encoder, value: Int?) {
        if (value == null) encoder.encodeNull() else encoder.encodeInt(value)
    }
}

object FlexibleLongSerializer : KSerializer<Long> {
    override val descriptor = PrimitiveSerialDescriptor("FlexibleLong", PrimitiveKind.LONG)

    override fun deserialize(decoder: Decoder): Long =
        decoder.decodeWholeNumberOrNull() ?: throw SerializationException("Expected a number but found null.")

    override fun serialize(encoder: Encoder, value: Long) = encoder.encodeLong(value)
}
