/*
 * Declares an empty class with no members or state.
 */
package com.tordarel.pyp.common

class Marker
