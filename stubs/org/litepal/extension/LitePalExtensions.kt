/*
 * Stand-in for LitePal's Kotlin extensions in org.litepal.extension (LitePal is not served by
 * Maven Central): the reified forms of find and count that callers import.
 */
package org.litepal.extension

import org.litepal.FluentQuery
import org.litepal.LitePal

inline fun <reified T> LitePal.find(id: Long) = find(T::class.java, id)

inline fun <reified T> LitePal.count() = count(T::class.java)

inline fun <reified T> FluentQuery.find() = find(T::class.java)

inline fun <reified T> FluentQuery.count() = count(T::class.java)
