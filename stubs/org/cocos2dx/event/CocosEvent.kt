/*
 * Stand-in for the Cocos game's event to the Android shell: a code and an optional value.
 */
package org.cocos2dx.event

class CocosEvent(val what: Int, val data: Any? = null)
