/*
 * The reply to the device-info call; originalChannel may be null, while
 * PreferenceHelper.setOriginalChannel takes a non-null String.
 */
package com.tordarel.pyp.http.bean

class SetDeviceInfoResponse(val originalChannel: String?)
