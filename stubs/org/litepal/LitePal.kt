/*
 * Stand-in for LitePal's org.litepal.LitePal (LitePal is not served by Maven Central): the static
 * entry points over the app's SQLite database "litepal.db". find/findFirst results keep Java's
 * platform nullability, as callers both test them for null and use them directly.
 */
package org.litepal

import android.content.ContentValues
import android.content.Context

object LitePal {
    @JvmStatic
    fun initialize(context: Context) = ModelTable.init(context)

    @JvmStatic
    fun select(vararg columns: String) = FluentQuery().select(*columns)

    @JvmStatic
    fun where(vararg conditions: String) = FluentQuery().where(*conditions)

    @JvmStatic
    fun order(column: String) = FluentQuery().order(column)

    @JvmStatic
    fun limit(value: Int) = FluentQuery().limit(value)

    /** The row with this id, or null. */
    @JvmStatic
    fun <T> find(modelClass: Class<T>, id: Long) = FluentQuery().where("id = ?", id.toString()).findFirst(modelClass)

    /** Every row in id order, or only the rows with the given ids. */
    @JvmStatic
    fun <T> findAll(modelClass: Class<T>, vararg ids: Long) =
        if (ids.isEmpty()) FluentQuery().order("id").find(modelClass)
        else FluentQuery().where("id IN (" + ids.joinToString(",") + ")").order("id").find(modelClass)

    @JvmStatic
    fun count(modelClass: Class<*>) = FluentQuery().count(modelClass)

    @JvmStatic
    fun isExist(modelClass: Class<*>, vararg conditions: String) = FluentQuery().where(*conditions).count(modelClass) > 0

    @JvmStatic
    fun delete(modelClass: Class<*>, id: Long) = ModelTable.delete(modelClass, id)

    /** Deletes the rows matching conditions (clause, then its arguments), or every row. */
    @JvmStatic
    fun deleteAll(modelClass: Class<*>, vararg conditions: String) = ModelTable.deleteAll(modelClass, *conditions)

    /** Writes the given columns into the row with this id; returns the rows changed. */
    @JvmStatic
    fun update(modelClass: Class<*>, values: ContentValues, id: Long) = ModelTable.update(modelClass, values, id)
}
