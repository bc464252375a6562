package com.tordarel.pyp.common

import com.tordarel.app.BuildConfig

/**
 * Server addresses. The base URL is the setting include.app.url (BuildConfig.APP_URL_KEY, a Java
 * system property); every other address hangs off it.
 */
object ApiUrls {

    private const val DEFAULT_APP_URL = "https://YOUR_APP_URL/"

    fun getApiBaseUrl(): String {
        val url = System.getProperty(BuildConfig.APP_URL_KEY).orEmpty().ifEmpty { DEFAULT_APP_URL }
        return if (url.endsWith("/")) url else "$url/"
    }

    /**
     * The backup host for isCdWork requests; it is served under the same address.
     */
    fun getCdApiBaseUrl() = getApiBaseUrl()

    val sensorsUrl get() = getApiBaseUrl() + "sa?project=default"

    fun getUserAgreementUrl() = getApiBaseUrl() + "h5/user_agreement.html"

    fun getPrivacyPolicyUrl() = getApiBaseUrl() + "h5/privacy_policy.html"

    fun getWithdrawRuleUrl() = getApiBaseUrl() + "h5/withdraw_rule.html"

    fun getApkDownloadUrl() = getApiBaseUrl() + "download/app.apk"
}
