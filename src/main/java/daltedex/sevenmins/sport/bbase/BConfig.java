/*
 * Supplies fixed IBConfig values: debug mode is reported off and a constant build-time string is
 * returned.
 */
package daltedex.sevenmins.sport.bbase;

import com.daltedex.business.config.IBConfig;

public class BConfig implements IBConfig {
    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public String targetAppBuildTime() {
        return "201711221636";
    }
}
