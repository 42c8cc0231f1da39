package cn.obsavan.ativitity

import androidx.appcompat.app.AppCompatActivity

/**
 * The app's activity base: pages, dialogs and fragments cast their host context to it, and
 * App hands it to the (ActivityContext) -> Unit callbacks.
 */
open class ActivityContext : AppCompatActivity()
