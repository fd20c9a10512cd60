package com.daltedex.business.func.hades;

import com.mobutils.android.mediation.core.AdTemplate;

/**
 * The layouts a material can be drawn in, each backed by a mediation template.
 */
public enum BBaseTemplate {
    full_v2(AdTemplate.full_v2),
    full_v5(AdTemplate.full_v5);

    public final AdTemplate adTemplate;

    BBaseTemplate(AdTemplate adTemplate) {
        this.adTemplate = adTemplate;
    }
}
