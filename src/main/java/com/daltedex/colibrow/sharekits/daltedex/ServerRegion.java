/*
 * Enumerates the server regions that RegionUtil picks between, each pairing a fixed integer id
 * with overrides that read address strings from app resources. RegionUtil caches the id from
 * getRegion, turns an id back into a constant with getRegionById, and then asks that constant for
 * campaign or CDN addresses. Every lookup returns an empty string when the context is null;
 * RegionUtil's isEmpty check relies on this to avoid adding the http scheme to nothing.
 */
package com.daltedex.colibrow.sharekits.daltedex;

import android.content.Context;

import com.daltedex.colibrow.sharekits.R;

public enum ServerRegion implements ServerAddressProvider {

	/**
	 * Id 0 is the "not yet detected" value in RegionUtil. getRegion keeps retrying detection while
	 * the cache equals it, and locale detection returns a literal 0 when no tag is found, so this
	 * number must stay 0. getRegionById also falls back here for any unmatched id, so an id such
	 * as 9 resolves to the usa resources below.
	 */
	UNKNOWN(0) {
		@Override
		public String getCampaignAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_campaign_usa_http) : "";
		}

		public String getDaltedexServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_usa_http) : "";
		}

		public String getDisplayName(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_usa_http) : "";
		}

		public String getServerStaticAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_static_url_usa_http) : "";
		}

		public String getImeServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_usa_http) : "";
		}

		@Override
		public String getImeDefaultCdnServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_default_cdn_url_usa) : "";
		}

		public String getCloudInputServerAddress(Context context) {
			return context != null ? context.getString(R.string.cloud_input_server_url_usa) : "";
		}

	},
	/**
	 * Used when a SIM MCC or locale tag matches none of the China, EU or AP lists.
	 * RegionUtil.getRegion also stores it as a last resort. It reads the same usa resources as
	 * UNKNOWN.
	 */
	GLOBAL(1) {
		@Override
		public String getCampaignAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_campaign_usa_http) : "";
		}

		public String getDaltedexServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_usa_http) : "";
		}

		public String getDisplayName(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_usa_http) : "";
		}

		public String getServerStaticAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_static_url_usa_http) : "";
		}

		public String getImeServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_usa_http) : "";
		}

		@Override
		public String getImeDefaultCdnServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_default_cdn_url_usa) : "";
		}

		public String getCloudInputServerAddress(Context context) {
			return context != null ? context.getString(R.string.cloud_input_server_url_usa) : "";
		}
	},
	/**
	 * Chosen when the SIM MCC is 460 or the locale tag equals zh-cn, compared ignoring case. Its
	 * cloud input lookup uses the resource without a region suffix.
	 */
	CHINA(2) {
		@Override
		public String getCampaignAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_campaign_china_http) : "";
		}

		public String getDaltedexServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_china_http) : "";
		}

		public String getDisplayName(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_china_http) : "";
		}

		public String getServerStaticAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_static_url_china_http) : "";
		}

		public String getImeServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_china_http) : "";
		}

		@Override
		public String getImeDefaultCdnServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_default_cdn_url_china) : "";
		}

		public String getCloudInputServerAddress(Context context) {
			return context != null ? context.getString(R.string.cloud_input_server_url) : "";
		}
	},
	/**
	 * Chosen when the MCC is in RegionUtil's sorted nonDomesticMccs, for example 262, or the
	 * lowercased locale tag is in euLocaleTags, for example de-de. A valid SIM code is checked
	 * before the locale is read.
	 */
	EU(3) {
		@Override
		public String getCampaignAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_campaign_eu_http) : "";
		}

		public String getDaltedexServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_eu_http) : "";
		}

		public String getDisplayName(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_eu_http) : "";
		}

		public String getServerStaticAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_static_url_eu_http) : "";
		}

		public String getImeServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_eu_http) : "";
		}

		@Override
		public String getImeDefaultCdnServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_default_cdn_url_eu) : "";
		}

		public String getCloudInputServerAddress(Context context) {
			return context != null ? context.getString(R.string.cloud_input_server_url_eu) : "";
		}
	},
	/**
	 * Chosen when the MCC is in apMccs, for example 404, or the locale tag is in apLocaleTags, for
	 * example th-th.
	 */
	AP(4) {
		@Override
		public String getCampaignAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_campaign_ap_http) : "";
		}

		public String getDaltedexServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_ap_http) : "";
		}

		public String getDisplayName(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_ap_http) : "";
		}

		public String getServerStaticAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_static_url_ap_http) : "";
		}

		public String getImeServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_server_url_ap_http) : "";
		}

		@Override
		public String getImeDefaultCdnServerAddress(Context context) {
			return context != null ? context.getString(R.string.ime_default_cdn_url_ap) : "";
		}

		public String getCloudInputServerAddress(Context context) {
			return context != null ? context.getString(R.string.cloud_input_server_url_ap) : "";
		}
	};

    /**
     * getRegionById scans values() in declaration order and returns the first match, so ids must
     * stay distinct.
     */
    private final int mRegion;

    private ServerRegion(int region) {
        mRegion = region;
    }

    /**
     * RegionUtil compares these ints, not the constants themselves.
     */
    public int getRegion() {
        return mRegion;
    }

}
