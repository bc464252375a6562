package com.tordarel.pyp.common

import android.app.Instrumentation

/**
 * A plain Instrumentation put in place of whatever an SDK may have hooked into ActivityThread.
 */
class NoopInstrumentation : Instrumentation()
