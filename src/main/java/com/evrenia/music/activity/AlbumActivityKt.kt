@file:JvmName("AlbumActivityKt")

package com.evrenia.music.activity

/**
 * Extension on Int.Companion, so the call reads Int.toString(year), e.g. 1999 gives "1999".
 */
internal fun Int.Companion.toString(year: Int): String {
    return "" + year
}
