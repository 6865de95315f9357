// Stand-in for the `unsigned` library (Ubyte, Ushort, Uint, Ulong), which no registry here serves.
package unsigned

class Ubyte(v: Int) {
    private val value: Int = v and 0xFF

    constructor(v: Byte) : this(v.toInt())
    constructor(v: Ushort) : this(v.toInt())
    constructor(v: Uint) : this(v.toInt())

    fun toInt(): Int = value
    fun toByte(): Byte = value.toByte()
    fun byteValue(): Byte = value.toByte()
    fun toDouble(): Double = value.toDouble()

    infix fun and(b: Ubyte) = Ubyte(value and b.value)
    infix fun and(b: Int) = Ubyte(value and b)
    infix fun shl(b: Ubyte) = Ubyte(value shl b.value)
    infix fun shl(b: Int) = Ubyte(value shl b)
    infix fun shr(b: Ubyte) = Ubyte(value shr b.value)
    infix fun shr(b: Int) = Ubyte(value shr b)
    infix fun xor(b: Int) = Ubyte(value xor b)
    operator fun plus(b: Ubyte) = Ubyte(value + b.value)
    operator fun compareTo(b: Int): Int = value.compareTo(b)
    operator fun compareTo(b: Double): Int = value.compareTo(b)

    override fun equals(other: Any?) = other is Ubyte && other.value == value
    override fun hashCode() = value
    override fun toString() = value.toString()
}

class Ushort(v: Int) {
    private val value: Int = v and 0xFFFF

    constructor(v: Ubyte) : this(v.toInt())
    constructor(v: Short) : this(v.toInt())
    constructor(v: String) : this(v.toInt())

    fun toInt(): Int = value
    fun toDouble(): Double = value.toDouble()

    infix fun and(b: Int) = Ushort(value and b)
    infix fun and(b: Ushort) = Ushort(value and b.value)
    infix fun shl(b: Ushort) = Ushort(value shl b.value)
    infix fun shr(b: Ushort) = Ushort(value shr b.value)
    operator fun plus(b: Ushort) = Ushort(value + b.value)
    operator fun compareTo(b: Ushort): Int = value.compareTo(b.value)

    override fun equals(other: Any?) = other is Ushort && other.value == value
    override fun hashCode() = value
    override fun toString() = value.toString()
}

class Uint(v: Int) : Comparable<Uint> {
    private val value: Long = v.toLong() and 0xFFFFFFFFL

    constructor(v: Short) : this(v.toInt())
    constructor(v: Ubyte) : this(v.toInt())

    fun toInt(): Int = value.toInt()
    fun toLong(): Long = value
    fun toShort(): Short = value.toShort()
    fun toDouble(): Double = value.toDouble()

    operator fun plus(b: Uint) = Uint((value + b.value).toInt())
    operator fun plus(b: Int) = Uint((value + b).toInt())
    operator fun minus(b: Uint) = Uint((value - b.value).toInt())
    operator fun times(b: Long): Long = value * b
    operator fun div(b: Int): Int = (value / b).toInt()
    operator fun rem(b: Int) = Uint((value % b).toInt())
    infix fun and(b: Uint) = Uint((value and b.value).toInt())
    override fun compareTo(other: Uint): Int = value.compareTo(other.value)

    override fun equals(other: Any?) = other is Uint && other.value == value
    override fun hashCode() = value.hashCode()
    override fun toString() = value.toString()
}

class Ulong(private val value: Long) {
    constructor(v: Int) : this(v.toLong())

    infix fun shl(b: Int) = Ulong(value shl b)
    infix fun shr(b: Int) = Ulong(value ushr b)
    infix fun or(b: Long) = Ulong(value or b)
    infix fun and(b: Ulong) = Ulong(value and b.value)
    infix fun and(b: Long) = Ulong(value and b)
    infix fun xor(b: Ulong) = Ulong(value xor b.value)

    fun toUbyte() = Ubyte(value.toInt())

    override fun equals(other: Any?) = other is Ulong && other.value == value
    override fun hashCode() = value.hashCode()
    override fun toString(): String = java.lang.Long.toUnsignedString(value)
}

fun Int.toUbyte() = Ubyte(this)
fun Byte.toUbyte() = Ubyte(this)
fun Int.toUint() = Uint(this)
fun Long.toUint() = Uint(toInt())
