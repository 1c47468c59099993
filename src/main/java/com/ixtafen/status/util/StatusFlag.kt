/*
 * Gives each key a permanent sequential number the first time it is seen, and builds or queries
 * bitsets of those numbers packed 64 to a Long, with number n at bit (n%64)-1 of group n/64. The
 * map and the counter are shared by the whole process.
 */
package com.ixtafen.status.util

import java.util.HashMap

/**
 * 标志位工具类
 */

object StatusFlag {

    private val map = HashMap<String, Int>(128)
    private var flag = 0

    fun create(key: String) {
        getFlag(key)
    }

    fun getFlag(key: String) : Int {
        // Numbers start at 0 and are never reused; a key seen again keeps its first number.
        return map.getOrPut(key) { flag++ }
    }

    fun createArray(keys: Iterable<String>) : LongArray {
        // The size allows for every known key plus one new number per given key, so keys first
        // numbered here still fit; 10 known keys and 3 given keys make (10+3+63)/64 = 1 group.
        val group = (map.size + keys.count() + 63) / 64
        val array = LongArray(group)
        for(key in keys) {
            val flag = getFlag(key)
            val keyGroup = flag / 64
            val index = flag % 64
            if (keyGroup < group) {
                array[keyGroup] = array[keyGroup] or (1L shl (index-1))
            }
        }
        return array
    }


    /**
     * Returns false when the flag's group lies beyond the array, as happens for arrays built
     * before the flag existed.
     */
    fun containFlag(array: LongArray, flag: Int): Boolean {
        val keyGroup = flag / 64
        val index = flag % 64
        return if (keyGroup < array.size) {
            (array[keyGroup] and (1L shl (index-1))) != 0L
        } else false
    }

    /**
     * Looking up an unknown key assigns it a new number, which no earlier array contains.
     */
    fun containFlag(array: LongArray, key: String) : Boolean {
        val flag = getFlag(key)
        return containFlag(array, flag)
    }
}
