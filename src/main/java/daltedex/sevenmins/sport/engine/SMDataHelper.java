/*
 * Serves the app's workout and challenge catalogs and its resource lookups through one lazily
 * created instance. The constructor parses the workout asset and binds the shared static LiteOrm
 * handle. Each challenge list is parsed from its own JSON asset on first request. Before that list
 * is returned, every day in it gets a progress row in the database if it lacks one, so the
 * database must be reachable before the challenge getters run. Static helpers join a type's prefix
 * to a name to form a resource entry name, then resolve it to a string, drawable or raw id,
 * returning an empty value when the lookup fails.
 */
package daltedex.sevenmins.sport.engine;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.JsonTools;
import com.daltedex.business.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLiteHelper;

import daltedex.sevenmins.sport.model.ChallengeModel;
import daltedex.sevenmins.sport.model.ProgrameModel;
import daltedex.sevenmins.sport.model.SMChallenge;
import daltedex.sevenmins.sport.utils.IDHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that loads workout and challenge lists from bundled JSON assets, hands out the
 * LiteOrm handle of the database SMDataHelper, and resolves prefixed resource names into strings
 * and drawables.
 */
public class SMDataHelper implements SQLiteHelper.OnUpdateListener {

    public static final String DBNAME = "7min.db";
    public static final int DB_VERSION = 10;
    /**
     * Each prefix is joined to a caller's name to form a resource entry name. For example,
     * PREFIX_ACTION_NAME plus "jumping_jacks" looks up the string "action_name_jumping_jacks".
     */
    public final static String PREFIX_PROGRAME_NAME = "programe_name_";
    public final static String PREFIX_PROGRAME_DESC = "programe_desc_";
    public final static String PREFIX_ACTION_NAME = "action_name_";
    public final static String PREFIX_ACTION_DESC = "action_desc_";
    public final static String PREFIX_PROGRAM_DRAWABLE = "programe_bgimg_";
    public final static String PREFIX_ACTION_DRAWABLE = "action_bgimg_";
    public final static String PREFIX_PROGRAM_GUIDE_DRAWABLE = "programe_guide_img_";
    public final static String PREFIX_PROGRAM_SHARE_DRAWABLE = "share_";
    public final static String PREFIX_ACTION_VIDEO = "action_video_";
    public final static String PREFIX_ACHIEVEMENT_NAME = "achievements_";


    /**
     * Appending "" turns the storage directory File into its path string. These paths are fixed
     * once, when the class loads, and DB_ALL_PATH ends in "/SevenMinutes/7min.db".
     */
    public static final String SD_PATH = Environment.getExternalStorageDirectory() + "";
    public static final String APP_SD_DIR_NAME = "SevenMinutes";
    public static final String APP_SD_PATH = SD_PATH + "/" + APP_SD_DIR_NAME;
    public static final String DB_ALL_PATH = APP_SD_PATH + "/" + DBNAME;
    /**
     * Static, so every caller of getDb shares it; initDB sets it from the database SMDataHelper's
     * LiteOrm.
     */
    static LiteOrm liteOrm;
    /**
     * volatile, so the double-checked lock in getInstance cannot publish a reference before the
     * constructor has finished.
     */
    private static volatile SMDataHelper instance = null;
    /**
     * Cached parse results; null means not yet loaded, and the getters use that to trigger
     * parsing.
     */
    private ArrayList<ProgrameModel> programeDatas;
    private ArrayList<ChallengeModel> challengeClassicDatas;
    private ArrayList<ChallengeModel> challengeHiitDatas;
    private ArrayList<ChallengeModel> challengeTabataDatas;

    /**
     * The workout list is parsed first, then the database handle is bound; the challenge lists
     * stay null until requested.
     */
    private SMDataHelper() {
        initDatas();
        initDB();
    }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static SMDataHelper getInstance() {
        if (instance == null) {
            synchronized (SMDataHelper.class) {
                if (instance == null) {
                    instance = new SMDataHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Picks a prefix by type, resolves prefix + name to a drawable id, and loads it against the
     * application context. For example, ("abs", ACTION_DRAWABLE) loads "action_bgimg_abs".
     * ACHIEVEMENTDRAWABLE and any type without a case use the name unprefixed. A failed lookup or
     * load is printed and null is returned.
     */
    public static Drawable getSMDrawable(String name, SM_NAME_TYPE type) throws Exception {
        String prefixName = "";
        Drawable iconDrawable = null;
        switch (type) {
            case PROGRAME_DRAWABLE:
                prefixName = PREFIX_PROGRAM_DRAWABLE;
                break;
            case ACTION_DRAWABLE:
                prefixName = PREFIX_ACTION_DRAWABLE;
                break;
            case ACHIEVEMENTDRAWABLE:
                prefixName = "";
                break;
            case PROGRAM_GUIDE_DRAWABLE:
                prefixName = PREFIX_PROGRAM_GUIDE_DRAWABLE;
                break;
            case PROGRAM_SHARE_DRAWABLE:
                prefixName = PREFIX_PROGRAM_SHARE_DRAWABLE;
                break;
        }
        try {
            iconDrawable = ContextCompat.getDrawable(bbase.app(), IDHelper.getDrawable(bbase.app(), prefixName + name));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iconDrawable;
    }

    /**
     * Same pattern for strings: ("abs", PROGRAME_DESC) reads "programe_desc_abs". Types without a
     * case use the name as given, and a failed lookup leaves the result as the empty string.
     */
    public static String getSMName(String name, SM_NAME_TYPE type) throws Exception {
        String smName = "";
        String prefixName = "";


        switch (type) {
            case PROGRAME_NAME:
                prefixName = PREFIX_PROGRAME_NAME;
                break;
            case PROGRAME_DESC:
                prefixName = PREFIX_PROGRAME_DESC;
                break;
            case ACTION_NAME:
                prefixName = PREFIX_ACTION_NAME;
                break;
            case ACTION_DESC:
                prefixName = PREFIX_ACTION_DESC;
                break;
            case ACTION_VIDEO:
                prefixName = PREFIX_ACTION_VIDEO;
                break;
            case ACHIEVEMENTNAME:
                prefixName = PREFIX_ACHIEVEMENT_NAME;
                break;

        }

        try {
            smName = bbase.app().getString(IDHelper.getString(bbase.app(), prefixName + name));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return smName;
    }


    /**
     * Resolves "action_video_" + name as a raw resource, so "abs" gives "action_video_abs"; 0 is
     * returned when the lookup throws.
     */
    public static int getSMRawId(String name, SM_NAME_TYPE type) throws Exception {
        int id = 0;


        try {
            id = IDHelper.getRaw(bbase.app(), PREFIX_ACTION_VIDEO + name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    private void initDB() {


        // The file is opened once, at the current version, by the database SMDataHelper; this
        // helper shares its instance. Later calls only reset the debug flag.
        if (liteOrm == null) {
            liteOrm = daltedex.sevenmins.sport.database.SMDataHelper.getInstance().getLiteOrm();

        }
        liteOrm.setDebugged(false);
    }

    /**
     * The first call parses the asset and writes any missing progress rows. Later calls return the
     * same cached list instance, so edits by one caller are seen by all.
     */
    public ArrayList<ChallengeModel> getChallengeClassicDatas() {
        if (challengeClassicDatas == null) initChallengeClassicDatas();
        return challengeClassicDatas;
    }

    public ArrayList<ChallengeModel> getChallengeHiitDatas() {
        if (challengeHiitDatas == null) initChallengeHiitDatas();
        return challengeHiitDatas;
    }

    public ArrayList<ChallengeModel> getChallengeTabataDatas() {
        if (challengeTabataDatas == null) initChallengeTabataDatas();
        return challengeTabataDatas;
    }

    /**
     * Binds the handle lazily if no call has done it yet; otherwise it returns the shared static.
     */
    public LiteOrm getDb() {
        if (liteOrm == null) {
            initDB();
        }
        return liteOrm;
    }

    /**
     * The constructor normally fills this, so the null check re-parses only if that parse left it
     * null.
     */
    public ArrayList<ProgrameModel> getProgrameDatas() {
        if (programeDatas == null) initDatas();
        return programeDatas;
    }

    /**
     * Calling this again re-reads the asset and replaces the cached list. Existing progress rows
     * are kept, so repeat calls add no duplicates. A null parse result is stored as is.
     */
    public void initChallengeClassicDatas() {
        String s = Utils.getFromAssets("challenge_classic.json");
        challengeClassicDatas = JsonTools.gson.fromJson(s, new TypeToken<List<ChallengeModel>>() {
        }.getType());
        ensureChallengeRows(challengeClassicDatas);
    }

    public void initChallengeHiitDatas() {
        String s = Utils.getFromAssets("challenge_hiit.json");
        challengeHiitDatas = JsonTools.gson.fromJson(s, new TypeToken<List<ChallengeModel>>() {
        }.getType());
        ensureChallengeRows(challengeHiitDatas);
    }

    public void initChallengeTabataDatas() {
        String s = Utils.getFromAssets("challenge_tabata.json");
        challengeTabataDatas = JsonTools.gson.fromJson(s, new TypeToken<List<ChallengeModel>>() {
        }.getType());
        ensureChallengeRows(challengeTabataDatas);
    }

    /**
     * Gives each challenge day the progress row (SMChallenge) that the finish screen marks
     * complete; days that already have one keep it.
     */
    private void ensureChallengeRows(List<ChallengeModel> days) {
        // A null list adds no rows, and the caller's getter then returns null.
        if (days == null) {
            return;
        }
        for (ChallengeModel day : days) {
            // Two queries per day: a count on p_id, then a save only when that count is 0. For
            // example, with three days where only the second has a row, two new rows are saved,
            // each seeded with its day's id and curPos.
            if (getDb().queryCount(new QueryBuilder<>(SMChallenge.class).whereEquals("p_id", day.get_id())) == 0) {
                getDb().save(new SMChallenge(day.get_id(), day.getCurPos()));
            }
        }
    }

    /**
     * Replaces the cached workout list with a fresh parse of the asset each time it is called.
     */
    public void initDatas() {
        String s = Utils.getFromAssets("workout.json");
        programeDatas = JsonTools.gson.fromJson(s, new TypeToken<List<ProgrameModel>>() {
        }.getType());
    }

    /**
     * Logs both versions. A file older than version 5 has its whole database deleted before initDB
     * is called, and any exception is printed while the upgrade carries on. For example, going
     * from 4 to 10 deletes, while going from 6 to 10 does nothing here.
     */
    @Override
    public void onUpdate(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        bbase.loge("onUpdateListener1->" + oldVer);
        bbase.loge("onUpdateListener2->" + newVer);
        if (oldVer < 5) {
            try {
                liteOrm.deleteDatabase();
                initDB();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Selects which prefix the static lookups apply; getSMName and getSMDrawable each handle a
     * different subset of these values.
     */
    public enum SM_NAME_TYPE {
        PROGRAME_NAME, PROGRAME_DESC, ACTION_NAME, ACTION_DESC, PROGRAME_DRAWABLE, ACTION_DRAWABLE, ACTION_VIDEO, ACHIEVEMENTDRAWABLE, ACHIEVEMENTNAME, PROGRAM_GUIDE_DRAWABLE, PROGRAM_SHARE_DRAWABLE
    }

}
