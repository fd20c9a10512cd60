/*
 * Defines the string keys used when recording usage events: fixed keys as constants, and keys with
 * a parameter built by static methods that append an underscore and an argument to a fixed prefix.
 * cRecordByDay sends a key to bbase.usage() together with the current A/B test name from
 * AbTestHelper. It also uses SharePreUtils to store, under that same key, the day it last recorded
 * it, so repeated calls on one day record once. Apart from those stored preferences, nothing here
 * keeps state.
 */
package daltedex.sevenmins.sport.bbase;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All members are static, so callers write UsageCommon.Key or UsageCommon.Method(arg) without an
 * instance. Every constant is a compile-time constant, which Java inlines into the classes that
 * read it, so a changed value reaches such a class only when that class is recompiled.
 */
public class UsageCommon {
    /**
     * Each constant's value spells its own name exactly, including case and abbreviations, so a
     * key seen in recorded data can be searched for directly in the code. Changing a value without
     * renaming the constant makes the two differ, and that event is recorded under the new text
     * from then on.
     */
    public static final String 	Action_Back_Click = "Action_Back_Click";

    public static final String	AppWall_Click = "AppWall_Click";

    public static final String	Base_Feedback_Click = "Base_Feedback_Click";

    public static final String	Base_Rate_Click = "Base_Rate_Click";

    /**
     * A method with this same name appears further down. Java keeps fields and methods in separate
     * namespaces, so UsageCommon.Challenge_Back_Click is this fixed key, while
     * Challenge_Back_Click(name) builds a longer one. The same pairing holds for
     * Challenge_Go_Click, Challenge_Page_Back_Click, Challenge_Page_Start_Click and both
     * Challenge_Preview keys.
     */
    public static final String	Challenge_Back_Click = "Challenge_Back_Click";

    public static final String	Challenge_Go_Click = "Challenge_Go_Click";

    public static final String	Challenge_Page_Back_Click = "Challenge_Page_Back_Click";

    /**
     * Keys ending in _PV and _UV come in pairs for the same screen or action. Nothing in this
     * class treats the two differently, so the caller decides which one it records and whether it
     * goes through cRecordByDay.
     */
    public static final String	Challenge_Page_Show_PV = "Challenge_Page_Show_PV";

    public static final String	Challenge_Page_Show_UV = "Challenge_Page_Show_UV";

    public static final String	Challenge_Page_Start_Click = "Challenge_Page_Start_Click";

    public static final String	Challenge_Preview_PV = "Challenge_Preview_PV";

    public static final String	Challenge_Preview_UV = "Challenge_Preview_UV";

    public static final String	Complete_Back_Click = "Complete_Back_Click";

    public static final String	Complete_CheckBox_Click = "Complete_CheckBox_Click";

    public static final String	Complete_Clock_Time_Click = "Complete_Clock_Time_Click";

    public static final String	Complete_Next_Click = "Complete_Next_Click";

    public static final String	Complete_Repeat_Click = "Complete_Repeat_Click";

    public static final String	Complete_Share_Click = "Complete_Share_Click";

    public static final String	Dialog_DelR_Cancel_Click = "Dialog_DelR_Cancel_Click";

    public static final String	Dialog_DelR_Delete_Click = "Dialog_DelR_Delete_Click";

    public static final String	Dialog_DelR_Show = "Dialog_DelR_Show";

    public static final String	Dialog_Preview_Back_Click = "Dialog_Preview_Back_Click";

    public static final String	Dialog_Preview_Close_Click = "Dialog_Preview_Close_Click";

    public static final String	Dialog_Preview_Quit_Click = "Dialog_Preview_Quit_Click";

    public static final String	Dialog_Preview_Show = "Dialog_Preview_Show";

    public static final String	Dialog_Preview_Snooze_Click = "Dialog_Preview_Snooze_Click";

    public static final String	Dialog_PtoR_Cancel_Click = "Dialog_PtoR_Cancel_Click";

    public static final String	Dialog_PtoR_Later_Click = "Dialog_PtoR_Later_Click";

    public static final String	Dialog_PtoR_Show = "Dialog_PtoR_Show";

    public static final String	Dialog_Unlock_Back_Click = "Dialog_Unlock_Back_Click";

    public static final String 	Dialog_Unlock_Close_Click = "Dialog_Unlock_Close_Click";

    public static final String	Dialog_Unlock_Invite_Click = "Dialog_Unlock_Invite_Click";

    public static final String	Dialog_Unlock_Show = "Dialog_Unlock_Show";

    public static final String	Dialog_Workout_Back_Click = "Dialog_Workout_Back_Click";

    public static final String	Dialog_Workout_Close_Click = "Dialog_Workout_Close_Click";

    public static final String	Dialog_Workout_Quit_Click = "Dialog_Workout_Quit_Click";

    public static final String	Dialog_Workout_Show = "Dialog_Workout_Show";

    public static final String	Dialog_Workout_Snooze_Click = "Dialog_Workout_Snooze_Click";

    public static final String	Gift_Ad_Close = "Gift_Ad_Close";

    public static final String	Gift_Ad_Fail = "Gift_Ad_Fail";

    public static final String	Gift_Click = "Gift_Click";

    public static final String	Guide_List_Back_Click = "Guide_List_Back_Click";

    public static final String	Guide_List_Show_PV = "Guide_List_Show_PV";

    public static final String	Guide_List_Show_UV = "Guide_List_Show_UV";

    public static final String	Guide_OK_Click = "Guide_OK_Click";

    public static final String	Guide_Reminder_Back_Click = "Guide_Reminder_Back_Click";

    public static final String	Guide_Clock_Time_Click = "Guide_Clock_Time_Click";

    public static final String	Guide_Reminder_Show_PV = "Guide_Reminder_Show_PV";

    public static final String	Guide_Reminder_Show_UV = "Guide_Reminder_Show_UV";

    public static final String	Noti_Play_Page_PV = "Noti_Play_Page_PV";

    public static final String	Noti_Play_Page_UV = "Noti_Play_Page_UV";

    public static final String	Noti_Play_Pause_Click = "Noti_Play_Pause_Click";

    public static final String 	Noti_Play_Resume_Click = "Noti_Play_Resume_Click";

    public static final String	Noti_Play_Start_Click = "Noti_Play_Start_Click";

    public static final String	Play_Activity_PV = "Play_Activity_PV";

    public static final String	Play_Activity_UV = "Play_Activity_UV";

    public static final String	Play_Back_Click = "Play_Back_Click";

    public static final String	Play_Bgm_Switch_Click = "Play_Bgm_Switch_Click";

    public static final String	Play_Go_on_Click = "Play_Go_on_Click";

    public static final String	Play_Next_Click = "Play_Next_Click";

    public static final String	Play_Pause_Click = "Play_Pause_Click";

    public static final String	Play_Previous_Click = "Play_Previous_Click";

    public static final String	Play_Video_Click = "Play_Video_Click";

    public static final String	Play_sound_Switch_Click = "Play_sound_Switch_Click";

    public static final String	Program_Activity_PV = "Program_Activity_PV";

    public static final String	Program_Activity_UV = "Program_Activity_UV";

    public static final String	Program_Back_Click = "Program_Back_Click";

    public static final String	Program_Go_Click = "Program_Go_Click";

    public static final String	Reminder_Activity_PV = "Reminder_Activity_PV";

    public static final String	Reminder_Activity_UV = "Reminder_Activity_UV";

    public static final String	Reminder_Back_Click = "Reminder_Back_Click";

    public static final String	Reminder_Delete_Click = "Reminder_Delete_Click";

    /**
     * The seven weekday keys use the spellings Mon, Tues, Wed, Thur, Fri, Sat and Sun as written.
     * Code that maps a day to a key must match these exactly, for example Reminder_Thur and
     * Reminder_Tues.
     */
    public static final String	Reminder_Fri = "Reminder_Fri";

    public static final String	Reminder_Label_Click = "Reminder_Label_Click";

    public static final String	Reminder_Mon = "Reminder_Mon";

    public static final String	Reminder_OK_Click = "Reminder_OK_Click";

    public static final String	Reminder_Sat = "Reminder_Sat";

    public static final String	Reminder_Sun = "Reminder_Sun";

    public static final String	Reminder_Thur = "Reminder_Thur";

    public static final String	Reminder_Time_Click = "Reminder_Time_Click";

    public static final String	Reminder_Tues = "Reminder_Tues";

    public static final String	Reminder_Wed = "Reminder_Wed";

    public static final String	Setting_Activity_PV = "Setting_Activity_PV";

    public static final String	Setting_Activity_UV = "Setting_Activity_UV";

    public static final String	Setting_Back_Click = "Setting_Back_Click";

    public static final String	Setting_Click = "Setting_Click";

    public static final String	Setting_Reminder_Add_Click = "Setting_Reminder_Add_Click";

    public static final String	Setting_Reminder_Item_Click = "Setting_Reminder_Item_Click";

    public static final String	Setting_Reminder_Long_Click = "Setting_Reminder_Long_Click";

    public static final String	Setting_Reminder_Switch_Click = "Setting_Reminder_Switch_Click";

    public static final String	Setting_Share_Click = "Setting_Share_Click";

    public static final String	Share_Close_Click = "Share_Close_Click";

    public static final String	Share_Facebook_Click = "Share_Facebook_Click";

    public static final String	Share_Instagram_Click = "Share_Instagram_Click";

    public static final String	Share_Others_Click = "Share_Others_Click";

    public static final String	Share_Page_Show_PV = "Share_Page_Show_PV";

    public static final String	Share_Page_Show_UV = "Share_Page_Show_UV";

    public static final String	Share_Twitter_Click = "Share_Twitter_Click";

    public static final String	Track_Empty_Card_Click = "Track_Empty_Card_Click";

    public static final String	Track_Empty_Card_Show = "Track_Empty_Card_Show";

    public static final String	Track_Fragment_PV = "Track_Fragment_PV";

    public static final String	Track_Fragment_UV = "Track_Fragment_UV";

    public static final String	Track_Share_Click = "Track_Share_Click";

    public static final String	Track_State_Day_Click = "Track_State_Day_Click";

    public static final String	Track_State_Month_Click = "Track_State_Month_Click";

    public static final String	Track_State_Total_Click = "Track_State_Total_Click";

    public static final String	Track_State_Week_Click = "Track_State_Week_Click";

    public static final String	Weekly_Card_Click = "Weekly_Card_Click";

    public static final String	Weight_Add_Click = "Weight_Add_Click";

    public static final String	Weight_Dialog_Cancel_Click = "Weight_Dialog_Cancel_Click";

    public static final String	Weight_Dialog_Save_Click = "Weight_Dialog_Save_Click";

    public static final String	Weight_Dialog_Show_PV = "Weight_Dialog_Show_PV";

    public static final String	Weight_Dialog_Show_UV = "Weight_Dialog_Show_UV";

    public static final String	Welcome_Page_Show_PV = "Welcome_Page_Show_PV";

    public static final String	Welcome_Page_Show_UV = "Welcome_Page_Show_UV";

    public static final String	Workout_Fragment_PV = "Workout_Fragment_PV";

    public static final String	Workout_Fragment_UV = "Workout_Fragment_UV";

    public static final String	Workout_Overall_Click = "Workout_Overall_Click";

    public static final String	Workout_Overall_Show = "Workout_Overall_Show";

    public static final String 	Achi_Share_Badge_PV = "Achi_Share_Badge_PV";

    public static final String	Achi_Share_Badge_UV = "Achi_Share_Badge_UV";

    public static final String 	Achi_Badge_Back_Click = "Achi_Badge_Back_Click";

    public static final String	Achi_Badge_Cancel_Click = "Achi_Badge_Cancel_Click";

    public static final String	Achi_Badge_PV = "Achi_Badge_PV";

    public static final String	Achi_Badge_Share_Click = "Achi_Badge_Share_Click";

    public static final String	Achi_Badge_UV = "Achi_Badge_UV";

    public static final String	Health_Report_Share_Click = "Health_Report_Share_Click";

    public static final String	Health_Report_Show_PV = "Health_Report_Show_PV";

    public static final String	Health_Report_Show_UV = "Health_Report_Show_UV";
    //HIIT
    public static final String 	Classic_Page_Show_PV = "Classic_Page_Show_PV";

    public static final String	Classic_Page_Show_UV = "Classic_Page_Show_UV";

    public static final String	Hiit_Page_Show_PV = "Hiit_Page_Show_PV";

    public static final String	Hiit_Page_Show_UV = "Hiit_Page_Show_UV";

    public static final String	Tabata_Page_Show_PV = "Tabata_Page_Show_PV";

    public static final String	Tabata_Page_Show_UV = "Tabata_Page_Show_UV";

    public static final String New_Badge_Click = "New_Badge_Click";

    public static final String New_Badge_Show = "New_Badge_Show";

    public static final String Tab_Workout_Click = "Tab_Workout_Click";

    public static final String Tab_Achievement_Click = "Tab_Achievement_Click";

    public static final String Tab_Track_Click = "Tab_Track_Click";

    public static final String Daily_Workout_Track_Click = "Daily_Workout_Track_Click";

    /**
     * Builds the key by plain string concatenation. Action_Activity_PV("plank") returns
     * "Action_Activity_PV_plank". A null argument is turned into the text "null" by Java, giving
     * "Action_Activity_PV_null" rather than an exception. All the methods below follow this
     * pattern.
     */
    public static String Action_Activity_PV(String action) {
        return "Action_Activity_PV_" + action;
    }

    public static String Action_Activity_UV(String action) {
        return "Action_Activity_UV_" + action;
    }

    public static String Action_Item_Click(String action) {
        return "Action_Item_Click_" + action;
    }

    /**
     * Returns the text of the Challenge_Back_Click constant plus "_" and the name. For example,
     * Challenge_Back_Click("day1") gives "Challenge_Back_Click_day1", which is a separate key from
     * the fixed constant.
     */
    public static String Challenge_Back_Click(String name) {
        return "Challenge_Back_Click_" + name;
    }

    public static String Challenge_Cur_Pos(String name) {
        return "Challenge_Cur_Pos_" + name;
    }

    public static String Challenge_Go_Click(String name) {
        return "Challenge_Go_Click_" + name;
    }

    public static String Challenge_Page_Back_Click(String name) {
        return "Challenge_Page_Back_Click_" + name;
    }

    public static String Challenge_Page_Start_Click(String name) {
        return "Challenge_Page_Start_Click_" + name;
    }

    public static String Challenge_Preview_PV(String name) {
        return "Challenge_Preview_PV_" + name;
    }

    public static String Challenge_Preview_UV(String name) {
        return "Challenge_Preview_UV_" + name;
    }

    public static String Complete_Stage_PV(String name) {
        return "Complete_Stage_PV_" + name;
    }

    public static String Complete_Stage_UV(String name) {
        return "Complete_Stage_UV_" + name;
    }

    public static String Guide_List_Program_Click(String name) {
        return "Guide_List_Program_Click_" + name;
    }

    /**
     * The method names say Notification, but the keys start with the shorter Noti_ prefix, the
     * same one the Noti_Play constants use. For example, Notification_New_Show("remind") returns
     * "Noti_New_Show_remind". Searching recorded data for "Notification_" finds none of these six
     * keys.
     */
    public static String Notification_New_Show(String action) {
        return "Noti_New_Show_" + action;
    }

    public static String Notification_New_Snooze(String action) {
        return "Noti_New_Snooze_" + action;
    }

    public static String Notification_New_Start(String action) {
        return "Noti_New_Start_" + action;
    }

    public static String Notification_Old_Click(String action) {
        return "Noti_Old_Click_" + action;
    }

    public static String Notification_Old_Dismiss(String action) {
        return "Noti_Old_Dismiss_" + action;
    }

    public static String Notification_Old_Show(String action) {
        return "Noti_Old_Show_" + action;
    }

    /**
     * The prefix is the generic Page_Show_PV_, unlike the screen-specific constants.
     * Page_Show_PV("Challenge") yields "Page_Show_PV_Challenge", which is not the same key as the
     * Challenge_Page_Show_PV constant.
     */
    public static String Page_Show_PV(String name) {
        return "Page_Show_PV_" + name;
    }

    public static String Page_Show_UV(String name) {
        return "Page_Show_UV_" + name;
    }

    public static String Program_Item_Click(String action) {
        return "Program_Item_Click_" + action;
    }

    public static String Challenge_Stage_Day(String name) {
        return "Challenge_Stage_Day_" + name;
    }

    /**
     * The level is appended as text, so a numeric level has to be turned into a String first. For
     * example, Achi_Badge_Click(String.valueOf(3)) gives "Achi_Badge_Click_3".
     */
    public static String Achi_Badge_Click(String level) {
        return "Achi_Badge_Click_" + level;
    }

    public static String Achi_Badge_OK(String level) {
        return "Achi_Badge_OK_" + level;
    }

    // Records the key at most once per calendar day
    public static void cRecordByDay(String key) {
        // SimpleDateFormat built from a pattern uses the device's default time zone, so the day
        // changes at local midnight. Changing the time zone or the clock can therefore bring a
        // second record within 24 hours, or a longer gap. A new formatter is created on each call.
        String currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());

        // The key serves twice: as the event name, and as the SharedPreferences entry that holds
        // the last recorded day stamp. The test is a plain string equality against today's stamp.
        // Once a stamp is saved, later calls that day find an equal value and return without doing
        // anything. The first call after local midnight finds a different value and records again.
        // A key that also names another stored string preference would have that preference
        // overwritten with a day stamp.
        if (!SharePreUtils.getInstance().getString(key, "00000000").equals(currentDate)) {
            bbase.logi("cRecordByDay -> " + key);
            // The A/B test name from AbTestHelper is read at the moment of recording and sent with
            // each record, so the event carries the experiment name current at that time.
            bbase.usage().record(key, AbTestHelper.getAbtestName());
            // The stamp is written only after record returns. If recording throws, no stamp is
            // saved, and the next call on the same day tries again.
            SharePreUtils.getInstance().setStringValue(key, currentDate);
        }
    }
}
