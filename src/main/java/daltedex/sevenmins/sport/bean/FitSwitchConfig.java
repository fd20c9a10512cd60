/*
 * Read-only holder of the remote switch list, where each SwitchesBean pairs a switch type with its
 * on_sale flag.
 */
package daltedex.sevenmins.sport.bean;

import java.util.List;

/**
 * Remote switches: {"switches": [{"type": ..., "on_sale": ...}]}.
 */
public class FitSwitchConfig {

    private List<SwitchesBean> switches;

    public List<SwitchesBean> getSwitches() {
        // Null unless something fills the field, since this class never initializes it.
        return switches;
    }

    public static class SwitchesBean {
        private String type;
        private boolean on_sale;

        public String getType() {
            return type;
        }

        public boolean isOn_sale() {
            return on_sale;
        }
    }
}
