/*
 * Keeps named counters in PreferenceStore under a counter_ prefix and reports each new total to
 * bbase usage; increase and record are plain aliases of add.
 */
package daltedex.sevenmins.sport.helper;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.refactoring.data.local.preference.PreferenceStore;

/**
 * Running totals of course events (shown, clicked, played, done), kept across launches; each
 * change is recorded with the new total.
 */
public class CounterHelper {

    public static final Counter Companion = Counter.getInstance();

    public static class Counter {

        private static final Counter INSTANCE = new Counter();
        private static final String PREFIX = "counter_";

        public static Counter getInstance() {
            return INSTANCE;
        }

        public synchronized int add(String name, int count) {
            // Read, add and write happen under the instance lock, so concurrent adds to one name
            // don't lose a count. A negative count lowers the total; e.g. a stored 4 plus 2 saves
            // and reports 6.
            int total = PreferenceStore.getInstance().getInt(PREFIX + name, 0) + count;
            PreferenceStore.getInstance().putInt(PREFIX + name, total);
            bbase.usage().record("COUNTER_" + name, total);
            return total;
        }

        public int increase(String name, int count) {
            return add(name, count);
        }

        public int record(String name, int count) {
            return add(name, count);
        }
    }
}
