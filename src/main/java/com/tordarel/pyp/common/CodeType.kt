/*
 * Holds a mutable pair of an integer code and a type string.
 */
package com.tordarel.pyp.common

class CodeType(var code: Int, var type: String)
