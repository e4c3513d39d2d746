/*
 * Two ways to copy a collection into an array, both driven by the iterator rather than by size.
 * size only picks the first array length, and the loop grows or trims that array to the count
 * actually iterated. The second function fills the caller's array when it is large enough and
 * otherwise makes a new one with the same element type.
 */
@file:JvmName("CollectionToArray")

package collections

/**
 * Nothing is ever written to it, since it has no slots, so one instance serves every empty result.
 */
private val EMPTY = arrayOfNulls<Any>(0)

/**
 * Copies the elements into a new array. It tolerates an iterator that yields fewer or more
 * elements than size reported.
 */
fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    // An empty collection always gets the shared zero-length array.
    if (size == 0) return EMPTY
    val iterator = collection.iterator()
    // A collection that reports a size but yields nothing is treated as empty.
    if (!iterator.hasNext()) return EMPTY
    var i = 0
    var result = arrayOfNulls<Any>(size)
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            // check if there are more elements
            if (!iterator.hasNext()) {
                return result
            }
            // Grows by about half: i = 10 gives 31 ushr 1 = 15.
            var newSize = (i * 3 + 1) ushr 1
            // newSize <= i only when i * 3 + 1 overflowed. The size is then capped at
            // Int.MAX_VALUE - 2, or this throws once that cap is reached.
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // The iterator ran out before size, so the array is trimmed to the count.
            return result.copyOf(i)
        }
    }
}

/**
 * Example: a 5-element collection with a 2-slot array gets a new 5-slot array; with an 8-slot
 * array the elements land in slots 0 to 4 and slot 5 becomes null.
 */
fun toArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        // reset first element to null, if possible
        if (array.isNotEmpty())
            array[0] = null
        return array
    }
    var result = array
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty())
            array[0] = null
        return array
    }
    var i = 0
    // The new array keeps the runtime element type of the caller's array.
    if (size > result.size) {
        @Suppress("UNCHECKED_CAST")
        result = java.lang.reflect.Array.newInstance(array::class.java.componentType, size) as Array<Any?>
    }
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            // check if there are more elements
            if (!iterator.hasNext()) {
                return result
            }
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // When everything fit in the caller's array, the slot after the last element is nulled
            // to mark the end.
            if (result === array) {
                array[i] = null
                return array
            }
            return result.copyOf(i)
        }
    }
}
