/*
 * Stand-in for EasyFloat's com.lzf.easyfloat.enums.ShowPattern (EasyFloat is not served by Maven
 * Central): where a float window shows.
 */
package com.lzf.easyfloat.enums

enum class ShowPattern { CURRENT_ACTIVITY, FOREGROUND, BACKGROUND, ALL_TIME }
