/*
 * Shared constants for the app: small integer value groups for visibility, play state, sort order,
 * report status and button style, plus the workout ability levels and their string ids.
 * WorkoutAbility maps between each level and its id in both directions.
 */
package daltedex.sevenmins.sport.refactoring.common;

import android.text.TextUtils;

import javax.annotation.Nullable;

public interface SMCommonDefine {

    @interface VisibilityDef {
        int VALUE_0 = 0;
        int VALUE_1 = 1;
    }

    @interface PlayStateDef {
        int VALUE_0 = 0;
        int VALUE_1 = 1;
    }

    @interface SortOrderDef {
        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;
    }

    @interface ReportStatusDef {
        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;
    }

    @interface ButtonStyleDef {
        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;
    }

    String ABILITY_NOVICE = "novice";
    String ABILITY_MIDDLE = "middle";
    String ABILITY_ADVANCE = "advance";

    enum WorkoutAbility {
        NOVICE(ABILITY_NOVICE),
        MIDDLE(ABILITY_MIDDLE),
        ADVANCE(ABILITY_ADVANCE);

        private final String id;

        WorkoutAbility(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * Matching is exact and case-sensitive: "middle" gives MIDDLE, while "Middle", an unknown
         * id, an empty string or null gives null.
         */
        @Nullable
        public static WorkoutAbility fromId(String id) {
            // The emptiness check also keeps null out of the string switch, which would otherwise
            // throw a NullPointerException.
            if (!TextUtils.isEmpty(id)) {
                switch (id) {
                    case ABILITY_NOVICE:
                        return NOVICE;
                    case ABILITY_MIDDLE:
                        return MIDDLE;
                    case ABILITY_ADVANCE:
                        return ADVANCE;
                }
            }
            return null;
        }
    }
}
