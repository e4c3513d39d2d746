/*
 * Copies iterables into lists. sortedCopy sorts a snapshot and leaves the receiver alone.
 * toListOrEmpty returns the shared empty list or a singleton list for collections of size 0 or 1,
 * and a fresh ArrayList otherwise. The toMutableListOf overloads send Collections through the
 * ArrayList copy constructor, while plain Iterables are added one by one through toCollection.
 */
package collections

public fun <T> Iterable<T>.sortedCopy(comparator: Comparator<in T>): List<T> {
    if (this is Collection) {
        if (size <= 1) return toListOrEmpty()
        @Suppress("UNCHECKED_CAST")
        val os = toTypedArray<Any?>() as Array<T>
        os.sortWith(comparator)
        return os.asList()
    }
    val list = toMutableListOf()
    list.sortWith(comparator)
    return list
}


public fun <T, C : MutableCollection<in T>> Iterable<T>.toCollection(destination: C): C {
    for (item in this)
        destination.add(item)
    return destination
}

public fun <T> Iterable<T>.toListOrEmpty(): List<T> {
    if (this is Collection) {
        return when (size) {
            0 -> emptyList()
            1 -> java.util.Collections.singletonList(if (this is List) get(0) else iterator().next())
            else -> this.toMutableListOf()
        }
    }
    return this.toMutableListOf().optimizeReadOnlyList()
}
public fun <T> Iterable<T>.toMutableListOf(): MutableList<T> {
    if (this is Collection<T>)
        return this.toMutableListOf()
    return toCollection(ArrayList<T>())
}

public fun <T> Collection<T>.toMutableListOf(): MutableList<T> {
    return ArrayList<T>(this)
}

internal fun <T> List<T>.optimizeReadOnlyList(): List<T> = when (size) {
    0 -> emptyList()
    1 -> listOf(this[0])
    else -> this
}
