package cn.obsavan.apps.extend.mk

/**
 * An action a menu row runs: its value (a route, code or text) and the kind of that value (an
 * EdListItem valueType). The action pickers take the current one and hand back the chosen one.
 */
class MenuAction(var type: Int = 0, var value: String = "")
