package com.dalvovel.net.trek.sealed

/**
 * Tracker action types (the values of the 4.4.5 PlaceAction)
 */
sealed class ActionType(val action: String) {
    object CALL_OUT : ActionType("CALL_OUT")
    object CALL_IN : ActionType("CALL_IN")
    object CALL_BLOCK : ActionType("CALL_BLOCK")
    object UNKNOWN : ActionType("UNKNOWN")
}
