package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog

import cn.obsavan.page.ivue.listview.ListView

import adapter.ListAdapter

import kotlin.jvm.internal.Lambda

import functions.BinaryAction
import functions.OneArgFunction

internal class ListLambdaInner(val view: ListView, val listener: OneArgFunction<Int, Unit>
)  : Lambda<Unit>(2), BinaryAction<Dialog, Activity, Unit> {
    override fun invoke(dia: Dialog, at: Activity) {
        // With no adapter nothing is attached, and clicks never reach the listener.
        view.nAdapter?.itemClickListener = ListAdapter.ItemClickListener { _, _, i ->
            dia.dismiss()
            listener.invoke(i)
        }
    }
}
