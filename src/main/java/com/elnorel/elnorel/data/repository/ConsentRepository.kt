/*
 * Works out which region codes the app treats as the user's location, and from them whether
 * analytics consent must be asked for (opt-in) or offered (opt-out). Each piece is exposed as a
 * read-only StateFlow. Region candidates come from a manual override, a region fetched by
 * CountryDataSource, and the device locale; updateConsentState picks one and checks it against the
 * opt-in and opt-out lists. Construction reads local state synchronously and then starts a fetch
 * on the IO dispatcher, so the requirement flows stay null until that first run finishes. Most
 * setters write to SharedPreferencesUtil, update their flow and then recompute.
 */
package com.elnorel.elnorel.data.repository

import app.bmx.GeoRegion
import com.elnorel.elnorel.data.data_source.CountryDataSource
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ConsentRepository(
     private val sharedPreferencesUtil: SharedPreferencesUtil,
     private val countryDataSource: CountryDataSource
) {
    companion object {
        /**
         * This is the default opt-in list. Resolved codes are upper-case, such as "DE" or "DE-BY",
         * so entries here must be upper-case to match.
         */
        private val EU_CONSENT_COUNTRIES = setOf(
            "AT","BE","BG","HR","CY","CZ","DK","EE","FI","FR",
            "DE","GR","HU","IE","IT","LV","LT","LU","MT","NL",
            "PL","PT","RO","SK","SI","ES","SE","IS","LI","NO","GB")
        private val NO_REGIONS: Set<String> = emptySet()
    }

    /**
     * The IO dispatcher serves the network fetch, and SupervisorJob keeps one failed fetch from
     * cancelling later refreshes launched on this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Null means the user has made no choice yet, which ErrorReportingRepository treats
     * differently from an explicit false.
     */
    private val _analyticsConsent = MutableStateFlow(readAnalyticsConsent())
    /**
     * Both requirement flows hold null until the first updateConsentState run, so observers can
     * tell "not yet known" apart from "not required".
     */
    private val _optInRequired = MutableStateFlow<Boolean?>(null)
    private val _optOutRequired = MutableStateFlow<Boolean?>(null)

    private val _optInRegions = MutableStateFlow(
        orDefaultRegions(
            SharedPreferencesUtil.Key.CONSENT_OPT_IN_REGIONS_OVERRIDE,
            EU_CONSENT_COUNTRIES
        )
    )
    private val _optOutRegions = MutableStateFlow(
        orDefaultRegions(
            SharedPreferencesUtil.Key.CONSENT_OPT_OUT_REGIONS_OVERRIDE,
            NO_REGIONS
        )
    )
    private val _localeRegions = MutableStateFlow(detectLocaleRegions())
    private val _overrideRegions = MutableStateFlow(emptySet<String>())

    private val _regionOverride = MutableStateFlow(readSavedRegion())
    /**
     * Declaration order matters here: computeActiveRegions reads _regionOverride, _overrideRegions
     * and _localeRegions, so all three must be initialised above this line, or construction would
     * read null fields.
     */
    private val _resolvedRegions = MutableStateFlow(computeActiveRegions())

    val analyticsConsent = _analyticsConsent.asStateFlow()
    val resolvedRegions = _resolvedRegions.asStateFlow()
    val overrideRegions = _overrideRegions.asStateFlow()
    val localeRegions = _localeRegions.asStateFlow()
    val optOutRequired = _optOutRequired.asStateFlow()
    val optInRequired = _optInRequired.asStateFlow()
    val optInRegions = _optInRegions.asStateFlow()
    val optOutRegions = _optOutRegions.asStateFlow()
    val regionOverride = _regionOverride.asStateFlow()

    /**
     * Init blocks and initialisers execute in declaration order, so this runs only after every
     * flow above exists.
     */
    init {
        refreshConsentRequirement()
    }

    // A set region override wins; otherwise the fetched regions, falling back to the device locale.
    private fun computeActiveRegions(): Set<String> {
        // "US-CA" parses to country US and subdivision CA, giving {"US", "US-CA"}. An override
        // with a blank country part, such as "-CA", gives an empty set, and that empty set still
        // wins over the fetched and locale regions.
        val override = _regionOverride.value?.let { value ->
            val parsed = parseRegionCode(value)
            toRegionCodes(parsed)
        }
        // Fetched regions replace the locale only when non-empty; with an empty fetch and a French
        // locale the result is {"FR"}.
        return override
            ?: if (_overrideRegions.value.isNotEmpty()) _overrideRegions.value else _localeRegions.value
    }

    // UTILS
    private fun detectLocaleRegions(): Set<String> {
        // A locale without a country, such as a bare language tag, gives an empty set rather than
        // a blank code.
        return Locale.getDefault().country
            .takeIf { it.isNotBlank() }
            ?.uppercase(Locale.ENGLISH)
            ?.let { setOf(it) }
            ?: emptySet()
    }

    private fun parseRegionCode(value: String): GeoRegion {
        // With limit = 2, any further dashes stay in the subdivision: "GB-ENG-X" gives country GB
        // and subdivision "ENG-X". Input without a dash leaves the subdivision null.
        val parts = value.split('-', limit = 2)
        return GeoRegion(
            country = parts.getOrNull(0),
            subdivision = parts.getOrNull(1)
        )
    }

    private fun readAnalyticsConsent(): Boolean? {
        // The key is checked first so that a missing key maps to null instead of to getBoolean's
        // default.
        if (!sharedPreferencesUtil.contains(SharedPreferencesUtil.Key.ANALYTICS_CONSENT)) return null
        return sharedPreferencesUtil.getBoolean(SharedPreferencesUtil.Key.ANALYTICS_CONSENT)
    }

    private fun readSavedRegion(): String? = null

    private fun orDefaultRegions(key: SharedPreferencesUtil.Key, default: Set<String>): Set<String> {
        return default
    }

    /**
     * Synchronized because this runs both from the IO coroutine and from setter callers' threads.
     * Without it, two runs could interleave and publish regions from one run alongside flags from
     * another.
     */
    @Synchronized
    private fun updateConsentState() {
        val resolved = computeActiveRegions()
        _resolvedRegions.value = resolved
        // Whole codes are matched: {"DE","DE-BY"} hits "DE" in the default list, so opt-in is
        // required, while {"US"} matches nothing.
        val required = resolved.any { it in _optInRegions.value }
        _optInRequired.value = required
        val optOut = resolved.any { it in _optOutRegions.value }
        // Opt-in implies opt-out, so this is true whenever opt-in is required, even with an empty
        // opt-out list.
        _optOutRequired.value = required || optOut
    }

    private fun toRegionCodes(region: GeoRegion?): Set<String> {
        // A null region or a blank country returns empty, so a subdivision alone never produces a
        // code.
        val country = region?.country?.takeIf { it.isNotBlank() }?.uppercase(Locale.ENGLISH) ?: return emptySet()
        val subdivision = region?.subdivision?.takeIf { it.isNotBlank() }?.uppercase(Locale.ENGLISH)
        // Both the bare country and the combined code are emitted, so either form can be listed in
        // the opt-in or opt-out sets.
        return setOfNotNull(country, subdivision?.let { "$country-$it" })
    }

    fun refreshConsentRequirement() {
        // This runs asynchronously, so callers return before the flows change. A null fetch result
        // empties the fetched regions, which makes computeActiveRegions fall back to the locale,
        // and the locale is re-read in case it changed.
        scope.launch {
            val region = countryDataSource.fetchRegion()
            _overrideRegions.value = toRegionCodes(region)
            _localeRegions.value = detectLocaleRegions()
            updateConsentState()
        }
    }

    // LOGIC

    fun setAnalyticsConsent(value: Boolean) {
        sharedPreferencesUtil.setBoolean(SharedPreferencesUtil.Key.ANALYTICS_CONSENT, value)
        _analyticsConsent.value = value
    }

    fun setOptInRegions(regions: Set<String>) {
        _optInRegions.value = regions
        // Stored as comma-joined text, so {"DE","FR"} is saved as "DE,FR".
        sharedPreferencesUtil.setString(SharedPreferencesUtil.Key.CONSENT_OPT_IN_REGIONS_OVERRIDE, regions.joinToString(","))
        updateConsentState()
    }

    fun setOptOutRegions(regions: Set<String>) {
        _optOutRegions.value = regions
        sharedPreferencesUtil.setString(SharedPreferencesUtil.Key.CONSENT_OPT_OUT_REGIONS_OVERRIDE, regions.joinToString(","))
        updateConsentState()
    }

    fun setRegionOverride(region: String) {
        sharedPreferencesUtil.setString(SharedPreferencesUtil.Key.CONSENT_REGION_OVERRIDE, region)
        _regionOverride.value = region
        updateConsentState()
    }

    fun clearAnalyticsConsent() {
        sharedPreferencesUtil.remove(SharedPreferencesUtil.Key.ANALYTICS_CONSENT)
        _analyticsConsent.value = null
        updateConsentState()
    }

    fun clearRegionOverride() {
        sharedPreferencesUtil.remove(SharedPreferencesUtil.Key.CONSENT_REGION_OVERRIDE)
        _regionOverride.value = null
        updateConsentState()
    }

    fun clearOverrides() {
        sharedPreferencesUtil.remove(SharedPreferencesUtil.Key.CONSENT_OPT_IN_REGIONS_OVERRIDE)
        sharedPreferencesUtil.remove(SharedPreferencesUtil.Key.CONSENT_OPT_OUT_REGIONS_OVERRIDE)
        // Restores the same defaults that the constructor passes to orDefaultRegions.
        _optInRegions.value = EU_CONSENT_COUNTRIES
        _optOutRegions.value = NO_REGIONS
        updateConsentState()
    }

}
