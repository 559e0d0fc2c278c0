/*
 * Forwards caught exceptions to a crash-reporting SDK that is looked up by class name through the
 * jOOR Reflect library, so the app runs whether or not the SDK is bundled. postInnerException
 * first confirms the class is present, then formats the stack trace and calls the SDK's static
 * postException. Failures in either step are logged and swallowed.
 */
package com.belmeno.mgpa.toolkit.util

import org.joor.Reflect
import java.io.PrintWriter
import java.io.StringWriter

object CrashReportUtil {
    private val _logger: Logger = Logger("CrashUtil")
    private const val CLASS_FULL_NAME_CRASH_REPORT = "com.uqm.crashsight.crashreport.CrashReport"
    private const val METHOD_NAME_INIT = "initCrashReport"
    private const val METHOD_NAME_SET_SERVER_URL = "setServerUrl"
    private const val METHOD_NAME_SET_SET_USER_ID = "setUserId"
    private const val METHOD_NAME_POST_EXCEPTION = "postException"
    private const val METHOD_NAME_PUT_USER_DATA = "putUserData"
    private var sCrashReportClass: Class<*>? = null
    /**
     * Only a successful lookup is cached, so a failed lookup is tried again on every post.
     */
    private var isCrashInsightSDKValid: Boolean = false
    private var sExtraInfo: MutableMap<String, String> = mutableMapOf()

    private fun checkCrashInSightIsValid(): Boolean {
        if (isCrashInsightSDKValid) {
            return true
        }
        try {
            sCrashReportClass =
                Reflect.onClass(CrashReportUtil.CLASS_FULL_NAME_CRASH_REPORT)
                    .get<Class<*>>()

            if (sCrashReportClass == null) {
                _logger.error("check CrashInsight error, please check the crashinsight version!.")
            } else {
                isCrashInsightSDKValid = true
                return true
            }
        } catch (e: Throwable) {
            _logger.error("check CrashInsight exception, maybe the app haven't intergrated it!.")
        }
        return false
    }

    private fun getStackTrace(e: Throwable): String {
        // Returns an empty string if writing the trace fails. The text is read before the writers
        // close.
        return try {
            StringWriter().use { sw ->
                PrintWriter(sw).use { pw ->
                    e.printStackTrace(pw)
                    sw.toString()
                }
            }
        } catch (e: Exception) {
            ""
        }
    }

    fun postInnerException(throwable: Throwable) {
        if (!checkCrashInSightIsValid()) {
            return
        }
        try {
            // The argument order must match the SDK's static method signature.
            Reflect.onClass(sCrashReportClass).call(
                METHOD_NAME_POST_EXCEPTION,
                4,
                throwable.javaClass.name,
                throwable.toString(),
                getStackTrace(throwable),
                sExtraInfo
            )
        } catch (t: Throwable) {
            _logger.error("use CrashInsight postException error.")
        }
    }
}
