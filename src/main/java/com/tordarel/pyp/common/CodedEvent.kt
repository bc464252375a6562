/*
 * Carries an event code with optional typed data, which defaults to null.
 */
package com.tordarel.pyp.common

class CodedEvent<T>(var eventCode: Int, val data: T? = null)
