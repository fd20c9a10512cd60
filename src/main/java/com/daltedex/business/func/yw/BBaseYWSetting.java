package com.daltedex.business.func.yw;

import com.daltedex.tark.yw.YWSetting;

/**
 * The app's settings for the yw module (its defaults).
 */
public class BBaseYWSetting extends YWSetting {
}
