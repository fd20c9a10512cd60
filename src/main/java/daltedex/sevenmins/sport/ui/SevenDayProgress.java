/*
 * Drives a seven-day progress strip for one stage (week) of a multi-week course, made of an
 * inflated layout with seven day buttons, six connectors between them, a check icon, a title and a
 * cup image. The constructor inflates the layout, wires the clicks and sets the title. bindCourse
 * then stores the course, reads its sub-course count and loads the saved progress, which
 * updateProgress maps onto per-day and per-connector states. Each day button opens the course
 * screen for global day stage * 7 + day, with its start button enabled only when that day is
 * unlocked.
 */
package daltedex.sevenmins.sport.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.fit.bean.FitCourse;
import com.daltedex.fit.bean.FitCourseContent;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.bean.CourseProgress;
import daltedex.sevenmins.sport.course.singleCourse.SingleCourseActivity;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.utils.ProgressUtils;

import java.util.List;

public class SevenDayProgress {
    private final static String LOG_TAG = SevenDayProgress.class.getSimpleName();
    private View rootView;
    private LinearLayout contentLayout;
    private TextView checkText;
    private ImageView checkImage;
    private ImageView cupImage;
    private Context context;
    /**
     * Zero-based week index; day i of this strip is global day stage * 7 + i, so stage 2 covers
     * days 14 to 20.
     */
    private int stage = 0;
    private int[] dayButtonIds = {
            R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7
    };
    /**
     * Six connectors, one between day i and day i + 1; dotLineIds holds the dotted variant and
     * lineIds the solid one at the same index, and setLineState shows one of the pair.
     */
    private int[] dotLineIds = {
            R.id.dotline1, R.id.dotline2, R.id.dotline3, R.id.dotline4, R.id.dotline5, R.id.dotline6
    };
    private int[] lineIds = {
            R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5, R.id.line6
    };
    private int[] dayTextIds = {
            R.id.button1_tv, R.id.button2_tv, R.id.button3_tv, R.id.button4_tv,
            R.id.button5_tv, R.id.button6_tv, R.id.button7_tv
    };
    private int[] dayImageIds = {
            R.id.button1_img, R.id.button2_img, R.id.button3_img, R.id.button4_img,
            R.id.button5_img, R.id.button6_img, R.id.button7_img
    };
    /**
     * Set by bindCourse and -1 until then, which makes isDayUnlocked treat every day index of -1
     * or more as locked, because maxUnlockedIndex becomes -2 whenever completedDayNum is -2 or
     * more.
     */
    private int courseCount = -1;
    private FitCourse course;
    private List<FitCourseContent> contents;
    private CourseProgress progressRecord;

    /**
     * Read only when a day button is clicked, so it can be assigned after setClickListeners has
     * run in the constructor.
     */
    private
    @HiUsageHelper.UsageSourceDef
    String usageSource;

    public SevenDayProgress(Context context, List<FitCourseContent> contents, int stage, boolean hasDivider, String usageSource) {
        this.context = context;
        this.contents = contents;
        this.stage = stage;
        // Always null here because this runs in the constructor; the layout is inflated without a
        // parent, so the caller attaches getRootView() itself.
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.layout_seven_day_progress, null);
        }
        // Views are looked up before setClickListeners and updateTitle run, because both rely on
        // rootView and checkText.
        contentLayout = ((LinearLayout) rootView.findViewById(abs.workout.fitness.tabata.hiit.stomach.R.id.content));
        checkText = ((TextView) rootView.findViewById(R.id.check_tv));
        checkImage = ((ImageView) rootView.findViewById(R.id.check_state));
        cupImage = ((ImageView) rootView.findViewById(R.id.cup_img));
        rootView.findViewById(R.id.divider).setVisibility(hasDivider ? View.VISIBLE : View.GONE);
        setClickListeners();
        updateTitle();
        this.usageSource = usageSource;
    }

    /**
     * courseCount is set before updateProgress runs because isDayUnlocked reads it while the days
     * are painted.
     */
    public void bindCourse(FitCourse course) {
        this.course = course;
        courseCount = this.course.getSubCourseCount();
        updateProgress(ProgressUtils.getCourseProgress(this.course.getCourseId()));
    }

    /**
     * completedDayNum acts as the zero-based index of the last completed day, so -1 means none.
     * For stage 1, a value of 13 or more shows the week done, 6 shows day 0 as next, 5 or less
     * shows nothing done, and 7 to 12 reach the last branch.
     */
    public void updateProgress(CourseProgress progressRecord) {
        this.progressRecord = progressRecord;
        int completedDayNum = this.progressRecord.getCompletedDayNum();
        // the last day of this stage is counted too, so the whole week is done
        if (completedDayNum >= stage * 7 + 6) {
            showWeekCompleted();
        } else if (completedDayNum == stage * 7 - 1) {
            showWeekStarting(false);
        } else if (completedDayNum < stage * 7) {
            showWeekNotStarted();
        } else {
            setCupState(false);
            boolean hasNextOne = false;
            // Ranges 0 to 5 here; e.g. stage 1 with completedDayNum 9 gives 2, so days 0 to 2 are
            // completed, day 3 is the next one if global day 10 is unlocked, and days 4 to 6 stay
            // grey.
            int dayIndexInWeek = completedDayNum - stage * 7;
            for (int i = 0; i < 7; i++) {
                if (i <= dayIndexInWeek) {
                    setDayState(i, ButtonState.COMPLETED);
                } else if (i > dayIndexInWeek + 1) {
                    setDayState(i, ButtonState.NOT_COMPLETED);
                } else {
                    setDayState(i, isDayUnlocked(stage * 7 + i) ? ButtonState.NEXT_ONE : ButtonState.NOT_COMPLETED);
                    hasNextOne = true;
                }
            }
            checkImage.setImageDrawable(context.getResources().getDrawable(hasNextOne ? R.drawable.check_current : R.drawable.check_notdone));
            // With dayIndexInWeek 2, connectors 0 and 1 turn red, connectors 2 and 3 are both
            // dotted or grey depending on whether global day stage * 7 + 3 is unlocked, and 4 and
            // 5 are grey.
            for (int i = 0; i < 6; i++) {
                if (i == dayIndexInWeek) {
                    setLineState(i, isDayUnlocked(stage * 7 + i + 1) ? 0 : 1);
                } else if (i == dayIndexInWeek + 1) {
                    setLineState(i, isDayUnlocked(stage * 7 + i) ? 0 : 1);
                } else if (i < dayIndexInWeek) {
                    setLineState(i, 2);
                } else {
                    setLineState(i, 1);
                }
            }
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Every day is starred, every connector red, the cup shows its done image and the content gets
     * a border.
     */
    private void showWeekCompleted() {
        checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.check_done));
        contentLayout.setBackground(context.getResources().getDrawable(R.drawable.boder));
        setCupState(true);
        for (int i = 0; i < 7; i++) {
            setDayState(i, ButtonState.COMPLETED);
        }
        for (int i = 0; i < 6; i++) {
            setLineState(i, 2);
        }
    }

    /**
     * With isOnDoing true, day 0 would show the in-progress star and connector 0 would be red;
     * with false, day 0 and connector 0 follow whether global day stage * 7 is unlocked, and all
     * other days and connectors stay grey.
     */
    private void showWeekStarting(boolean isOnDoing) {
        checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.check_current));
        setCupState(false);
        for (int i = 0; i < 7; i++) {
            setDayState(i, i == 0 ? isOnDoing ? ButtonState.DOING :
                    (isDayUnlocked(stage * 7 + i) ? ButtonState.NEXT_ONE : ButtonState.NOT_COMPLETED)
                    : ButtonState.NOT_COMPLETED);
        }
        for (int i = 0; i < 6; i++) {
            setLineState(i, i == 0 ? isOnDoing ? 2 : (isDayUnlocked(stage * 7 + i) ? 0 : 1) : 1);
        }
    }

    /**
     * The limit is one past the last completed day, or the last completed day itself when a day
     * was already done today, capped at courseCount - 1 once the course end is reached. Example:
     * completedDayNum 9 and courseCount 28 give 10 if not done today and 9 if done today.
     */
    private boolean isDayUnlocked(int dayIndex) {
        int maxUnlockedIndex;
        if (progressRecord.getCompletedDayNum() < courseCount - 1) {
            maxUnlockedIndex = progressRecord.getCompletedDayNum() + (progressRecord.isDoneToday() ? 0 : 1);
        } else {
            maxUnlockedIndex = courseCount - 1;
        }
        return dayIndex > maxUnlockedIndex ? false : true;
    }

    private void showWeekNotStarted() {
        checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.check_notdone));
        setCupState(false);
        for (int i = 0; i < 7; i++) {
            setDayState(i, ButtonState.NOT_COMPLETED);
        }
        for (int i = 0; i < 6; i++) {
            setLineState(i, 1);
        }
    }

    /**
     * COMPLETED and DOING show a star image in place of the label, while NOT_COMPLETED and
     * NEXT_ONE show the dayx text formatted with dayIndex + 1, in grey or red; dayIndex must be 0
     * to 6.
     */
    private void setDayState(int dayIndex, ButtonState level) {
        if (level == ButtonState.COMPLETED) {
            rootView.findViewById(dayButtonIds[dayIndex]).setBackground(context.getResources().getDrawable(R.drawable.weekly_ring_background_selected));
            ImageView imageView = ((ImageView) rootView.findViewById(dayImageIds[dayIndex]));
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.star_done);
            rootView.findViewById(dayTextIds[dayIndex]).setVisibility(View.GONE);
        } else if (level == ButtonState.NOT_COMPLETED) {
            rootView.findViewById(dayButtonIds[dayIndex]).setBackground(context.getResources().getDrawable(R.drawable.weekly_ring_background_grey));
            rootView.findViewById(dayImageIds[dayIndex]).setVisibility(View.GONE);
            rootView.findViewById(dayTextIds[dayIndex]).setVisibility(View.VISIBLE);
            TextView textView = ((TextView) rootView.findViewById(dayTextIds[dayIndex]));
            textView.setTextColor(context.getResources().getColor(R.color.weekly_ring_line_grey));
            textView.setText(contentLayout.getResources().getString(R.string.dayx, dayIndex + 1));
        } else if (level == ButtonState.NEXT_ONE) {
            rootView.findViewById(dayButtonIds[dayIndex]).setBackground(context.getResources().getDrawable(R.drawable.weekly_ring_background_dot));
            rootView.findViewById(dayImageIds[dayIndex]).setVisibility(View.GONE);
            rootView.findViewById(dayTextIds[dayIndex]).setVisibility(View.VISIBLE);
            TextView textView = ((TextView) rootView.findViewById(dayTextIds[dayIndex]));
            textView.setTextColor(context.getResources().getColor(R.color.weekly_ring_text_red));
            textView.setText(contentLayout.getResources().getString(R.string.dayx, dayIndex + 1));
        } else if (level == ButtonState.DOING) {
            rootView.findViewById(dayButtonIds[dayIndex]).setBackground(context.getResources().getDrawable(R.drawable.weekly_ring_background_selected));
            ImageView imageView = ((ImageView) rootView.findViewById(dayImageIds[dayIndex]));
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.star_doing);
            rootView.findViewById(dayTextIds[dayIndex]).setVisibility(View.GONE);
        }
    }

    /**
     * color selects the style: 0 dotted, 1 solid grey, 2 solid red; any other value leaves the
     * connector unchanged. lineIndex must be 0 to 5.
     */
    private void setLineState(int lineIndex, int color) {
        if (color == 0) {
            rootView.findViewById(dotLineIds[lineIndex]).setVisibility(View.VISIBLE);
            rootView.findViewById(lineIds[lineIndex]).setVisibility(View.GONE);
        } else if (color == 1) {
            rootView.findViewById(dotLineIds[lineIndex]).setVisibility(View.GONE);
            rootView.findViewById(lineIds[lineIndex]).setVisibility(View.VISIBLE);
            rootView.findViewById(lineIds[lineIndex]).setBackgroundColor(context.getResources().getColor(R.color.weekly_ring_line_grey));
        } else if (color == 2) {
            rootView.findViewById(dotLineIds[lineIndex]).setVisibility(View.GONE);
            rootView.findViewById(lineIds[lineIndex]).setVisibility(View.VISIBLE);
            rootView.findViewById(lineIds[lineIndex]).setBackgroundColor(context.getResources().getColor(R.color.weekly_ring_line_red));
        }
    }

    public void setClickListeners() {
        for (int i = 0; i < dayButtonIds.length; i++) {
            final int day = i;
            rootView.findViewById(dayButtonIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click before bindCourse only logs, since there is no course id to open.
                    if (course == null) {
                        bbase.logw(LOG_TAG, "onClick: origin course is empty");
                        return;
                    }
                    Intent intent = SingleCourseActivity.getStartIntent2(context, course.getCourseId(), stage * 7 + day, usageSource, 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Progress is reloaded at click time instead of using progressRecord, and the
                    // same unlock rule as isDayUnlocked sets the ENABLE_START_BTN extra.
                    CourseProgress courseProgress = ProgressUtils.getCourseProgress(course.getCourseId());
                    int completedDayNum = courseProgress.getCompletedDayNum();
                    int maxUnlockedIndex;
                    if (completedDayNum < courseCount - 1) {
                        maxUnlockedIndex = completedDayNum + (courseProgress.isDoneToday() ? 0 : 1);
                    } else {
                        maxUnlockedIndex = courseCount - 1;
                    }
                    intent.putExtra("ENABLE_START_BTN", stage * 7 + day > maxUnlockedIndex ? false : true);
                    context.startActivity(intent);
                    // Records the 1-based global day plus the id of contents.get(day), so contents
                    // needs an entry at every in-week index a user can click.
                    bbase.usage().record("Challenge_Stage_Day", (stage * 7 + day + 1) + "_" + contents.get(day).getStringId());
                }
            });
        }
    }

    public void updateTitle() {
        // Shows the stage as 1-based, so stage 0 appears as 1.
        String title = String.format(context.getResources().getString(R.string.seven_day_stage), "" + (stage + 1));
        checkText.setText(title);
    }

    public void setCupState(boolean isComplete) {
        // Only stages 0 to 3 have cup images; for any other stage the cup keeps whatever image it
        // had.
        switch (stage) {
            case 0:
                if (isComplete) {
                    cupImage.setImageDrawable(context.getResources().getDrawable(R.drawable.cup_done_1_img));
                } else {
                    cupImage.setImageDrawable(context.getResources().getDrawable(R.drawable.cup_notdone_1));
                }
                break;
            case 1:
                if (isComplete) {
                    cupImage.setImageDrawable(context.getResources().getDrawable(R.drawable.cup_done_2_img));
                } else {
                    cupImage.setImageDrawable(context.getResources().getDrawable(R.drawable.cup_notdone_2));
                }
                break;
            case 2:
                if (isComplete) {
                    cupImage.setImageDrawable(context.getResources().getDrawable(R.drawable.cup_done_3_img));
                } else {
                    cupImage.setImageDrawable(context.getResources().getDrawable(R.drawable.cup_notdone_3));
                }
                break;
            case 3:
                if (isComplete) {
                    cupImage.setImageDrawable(context.getResources().getDrawable(R.drawable.cup_done_4_img));
                } else {
                    cupImage.setImageDrawable(context.getResources().getDrawable(R.drawable.cup_notdone_4));
                }
                break;
        }
    }

    /**
     * Visual states of a day button, each mapped to a background and to a star or text label in
     * setDayState.
     */
    private enum ButtonState {
        COMPLETED, NOT_COMPLETED, NEXT_ONE, DOING
    }
}
