package com.selnelia.histor.backup

/**
 * Counters of one album backup run, written to the "AlbumBackTest" log: files done / total, the
 * paths sent and those sent twice; [show] receives the closing message when set.
 */
object AlbumBackTest {
    @Volatile
    var all = 0
    @Volatile
    var cur = 0
    val list: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
    val repeatList: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
    var show: ((String) -> Unit)? = null

    @Synchronized
    fun incCur() {
        cur++
    }

    @Synchronized
    fun decAll() {
        all--
    }
}
