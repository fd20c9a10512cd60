// Stand-in for the unavailable tark "yw" attribution SDK: the app's settings for it.
package com.daltedex.tark.yw;

public class YWSetting {
}
