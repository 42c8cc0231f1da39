package cn.obsavan.apps.conf

/** A named preferences file: the same job as PrefsStore, under the name some callers use. */
typealias ConfigStore = PrefsStore
