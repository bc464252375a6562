/*
 * Holds touch coordinates and an action, with optional data, pressure and size.
 */
package com.tordarel.pyp.common

class TouchEvent<T>(
    var x: Float,
    var y: Float,
    var action: Int,
    val data: T? = null,
    var pressure: Float? = null,
    var size: Float? = null
)
