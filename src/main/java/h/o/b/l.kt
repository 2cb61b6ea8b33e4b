/*
 * Copies a Collection into an array while allowing its iterator to return more or fewer elements
 * than size() reported. a always fills a new Object array. b fills the caller's array when it fits
 * and otherwise allocates one of the same component type. Both grow by about half when iteration
 * outruns the reported size and trim when it falls short. Empty input returns the shared field a
 * from a, and b returns the caller's array with slot 0 nulled.
 */
package h.o.b

import java.util.Arrays
import java.lang.reflect.Array as ReflectArray

object l {
    /**
     * This zero-length array is shared by all callers of a when there is nothing to copy, so no
     * new array is allocated.
     */
    @JvmField
    val a = arrayOfNulls<Any>(0)

    @JvmStatic
    fun a(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size != 0) {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                // Sized from size(), which is only a first guess at how many elements the iterator
                // returns.
                var result = arrayOfNulls<Any>(size)
                var i = 0
                while (true) {
                    val next = i + 1
                    result[i] = iterator.next()
                    // The array is full. Growth happens only if the iterator still has elements.
                    if (next >= result.size) {
                        if (!iterator.hasNext()) {
                            return result
                        }
                        // The iterator yields more than the reported size: grow by about half
                        var newSize = (next * 3 + 1) ushr 1
                        // For next = 4, newSize is 13 ushr 1 = 6. newSize is at most next only
                        // when next * 3 + 1 overflows. Then the size is clamped to 2147483645, or
                        // OutOfMemoryError is thrown if it is already that large.
                        if (newSize <= next) {
                            if (next >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newSize = 2147483645
                        }
                        result = Arrays.copyOf(result, newSize)
                    } else if (!iterator.hasNext()) {
                        // Fewer elements than reported: trim to the actual count
                        return Arrays.copyOf(result, next)
                    }
                    i = next
                }
            }
        }
        // Reached when size() is 0 or the iterator is empty.
        return a
    }

    @JvmStatic
    fun b(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        val size = collection.size
        var i = 0
        // With an empty collection, the first slot of a non-empty array is nulled and the same
        // array is returned.
        if (size == 0) {
            if (array.isNotEmpty()) {
                array[0] = null
            }
        } else {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                // Reuse the given array when it is large enough, else allocate one of the same component type
                var result: Array<Any?> = if (size <= array.size) {
                    array
                } else {
                    @Suppress("UNCHECKED_CAST")
                    ReflectArray.newInstance(array.javaClass.componentType, size) as Array<Any?>
                }
                while (true) {
                    val next = i + 1
                    // Elements are written in iteration order starting at index 0.
                    result[i] = iterator.next()
                    if (next >= result.size) {
                        if (!iterator.hasNext()) {
                            return result
                        }
                        // The iterator yields more than the reported size: grow by about half
                        var newSize = (next * 3 + 1) ushr 1
                        if (newSize <= next) {
                            if (next >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newSize = 2147483645
                        }
                        // After growth, result is no longer the caller's array, so the identity
                        // check below chooses trimming.
                        result = Arrays.copyOf(result, newSize)
                    } else if (!iterator.hasNext()) {
                        // next is smaller than array.size here, so the null write stays in bounds
                        // and the caller keeps a full-length array.
                        if (result === array) {
                            // Mark the end of the elements in the caller's array
                            array[next] = null
                            return array
                        }
                        return Arrays.copyOf(result, next)
                    }
                    i = next
                }
            }
            // size() was non-zero but the iterator returned nothing, which is handled like an
            // empty collection.
            if (array.isNotEmpty()) {
                array[0] = null
            }
        }
        return array
    }
}
