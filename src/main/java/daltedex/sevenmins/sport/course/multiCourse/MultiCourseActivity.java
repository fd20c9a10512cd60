/*
 * Shows one multi-day course and lets the user start its current day. onCreate reads the course id
 * from the intent and asks CourseDetailLoader to load it, and the loader answers through
 * onCourseLoaded or onCourseLoadFailed. A successful load fills the header; updateProgress then
 * draws the progress bar and the weekly SevenDayProgress rows and binds the download button to the
 * day to play. A CHALLENGE_NEED_REFRESH broadcast reruns updateProgress, and back either returns
 * to MainActivity or just finishes, depending on an extra read at creation.
 */
package daltedex.sevenmins.sport.course.multiCourse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.fit.bean.FitCourse;
import com.daltedex.fit.bean.FitExerciseExt;
import com.daltedex.fit.bean.FitSubCourse;
import com.daltedex.fit.course.bean.CourseDetail;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.activity.BaseActivity;
import daltedex.sevenmins.sport.activity.MainActivity;
import daltedex.sevenmins.sport.bbase.UsageParams;
import daltedex.sevenmins.sport.bean.CourseProgress;
import daltedex.sevenmins.sport.course.CourseDetailCallback;
import daltedex.sevenmins.sport.course.CourseDetailLoader;
import daltedex.sevenmins.sport.exercise.WorkoutPlayActivity;
import daltedex.sevenmins.sport.helper.LinkHelper;
import daltedex.sevenmins.sport.operation.OperationManager;
import daltedex.sevenmins.sport.refactoring.common.Analytics;
import daltedex.sevenmins.sport.refactoring.common.HiUsageHelper;
import daltedex.sevenmins.sport.refactoring.domain.logic.ActivityHelper;
import daltedex.sevenmins.sport.refactoring.presentation.ui.view.CourseResDownloadButton;
import daltedex.sevenmins.sport.stats.CourseStatsReporter;
import daltedex.sevenmins.sport.ui.SevenDayProgress;
import daltedex.sevenmins.sport.ui.widget.SMTitleView;
import daltedex.sevenmins.sport.utils.AchievementImageUtils;
import daltedex.sevenmins.sport.utils.LogUtils;
import daltedex.sevenmins.sport.utils.ProgressUtils;
import daltedex.sevenmins.sport.utils.ScreenUtils;
import daltedex.sevenmins.sport.utils.UsageRecordUtils;
import daltedex.sevenmins.sport.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/course/multi")
public class MultiCourseActivity extends BaseActivity
		implements CourseDetailCallback<CourseDetail> {
	private static final String TAG = "MultiCourseActivity";
	private CourseResDownloadButton downloadButton;
	private TextView programNameView;
	private ImageView programImage;
	private TextView caloriesView;
	private TextView minutesView;
	private TextView stageView;
	private TextView descriptionView;
	private LinearLayout progressView;
	private LinearLayout container;
	private int currentPosition;
	private FitCourse course;
	private List<FitExerciseExt> exerciseList;
	private List<SevenDayProgress> dayProgressList = new ArrayList<>();
	private ChallengeRefreshReceiver refreshReceiver;
	private String courseId;
	private boolean backToMain = false;
	private CourseDetailLoader courseController;
	private LoadingView loadingView;
	private SMTitleView titleView;

	@HiUsageHelper.UsageSourceDef private String from;

	/**
	 * Shorthand for the full start with backToMain false and no extra intent flags.
	 */
	public static void start(String fitCourseId, String from) {
		start(fitCourseId, false, 0, from);
	}

	/**
	 * Packs the id, the back-to-main choice and the source under the keys that onCreate and
	 * parseIntent read back, and adds flag to the routed intent.
	 */
	public static void start(String fitCourseId, boolean backToMain, int flag,
			String from) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("EXTRA_FIT_COURSE_ID", fitCourseId);
		bundle.putBoolean("BACK_TO_MAINACTIVITY", backToMain);
		bundle.putString("FROM", from);
		ARouter.getInstance().build("/course/multi").with(bundle).addFlags(flag).
				navigation();
	}

	@Override
	protected SmToolbarType getToolbarType() {
		return SmToolbarType.FULL_PAGE;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_third_days_program;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on and lets the page show over the lock screen while this activity is
		// open.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
		);
		super.onCreate(savedInstanceState);

		// Created before the id check so onDestroy can release it even when onCreate finishes
		// early.
		courseController = new CourseDetailLoader(this);

		from = getIntent().getStringExtra("FROM");

		// With no usable id the activity finishes before views are bound or the receiver is
		// registered, which is why onDestroy checks those fields for null.
		if (!parseIntent(getIntent(), true)) {
			finish();
			return;
		}

		// A bare course with only id and type, used for the preview record because the full
		// details are not loaded yet.
		FitCourse fitCourse = new FitCourse();
		fitCourse.setCourseId(courseId);
		fitCourse.setCourseType(getCourseType());
		HiUsageHelper.preview(fitCourse, from);

		bindViews();

		registerRefreshReceiver();
		UsageRecordUtils.record(bbase.usage(), TAG, "WORKOUT_PLAN_7_4_OLD_UI_PV", "pageview", null);
		ActivityHelper.attach(this);

		// start loading course data
		loadCourse();
	}

	/**
	 * Returns true only for a non-null intent with a non-empty course id, and the id field is
	 * overwritten even when the result is false. isCreate is false from onNewIntent, so the
	 * back-to-main choice made at creation is kept.
	 */
	private boolean parseIntent(Intent intent, boolean isCreate) {
		if (intent != null) {
			courseId = intent.getStringExtra("EXTRA_FIT_COURSE_ID");
			if (isCreate) {
				backToMain = intent.getBooleanExtra("BACK_TO_MAINACTIVITY", false);
			}
			return !TextUtils.isEmpty(courseId);
		}
		return false;
	}

	private void loadCourse() {
		// This local copy is the id that the retry handler below reloads after the user taps retry
		// on the error view.
		final String courseId = this.courseId;
		if (TextUtils.isEmpty(courseId)) {
			return;
		}

		CourseStatsReporter.reportLoadStart(from, this.courseId, getCourseType(),
				"auto");

		courseController.load(courseId);
		hideErrorView();
		loadingView.showLoading();
		loadingView.setRetryClickLis(v -> {
			Map<String, Object> params = new HashMap<>();
			params.put("course_type", getCourseType());
			Analytics.recordEvent("course_detail_retry_click", params);
			CourseStatsReporter.reportLoadStart(from, this.courseId, getCourseType(),
					"manual");
			courseController.reload(courseId);
		});
	}

	/**
	 * Fixed at 1 for this page and sent in every load report and log parameter map.
	 */
	private int getCourseType() {
		return 1;
	}

	private void bindViews() {
		titleView = findViewById(R.id.titleView_error);
		titleView.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		programNameView = (TextView) findViewById(R.id.program_name);
		programImage = findViewById(R.id.program_img);
		caloriesView = (TextView) findViewById(R.id.calories);
		minutesView = (TextView) findViewById(R.id.minutes);
		stageView = (TextView) findViewById(R.id.stage);
		descriptionView = findViewById(R.id.program_desc);
		loadingView = findViewById(abs.workout.fitness.tabata.hiit.stomach.R.id.loadingView);

		findViewById(R.id.back).setOnClickListener(v -> handleBack());
		// The shared layout's challenge Start bar is the 30-day page's; this page starts from the download button.
		findViewById(R.id.btn_start).setVisibility(View.GONE);

		downloadButton = (CourseResDownloadButton) findViewById(R.id.btn_download_course);
		// confirmClick gets the tapped exercise and whether the user confirmed; its local courseId
		// falls back to "unknown" when the exercise has no sub-course.
		downloadButton.setInnerListener(new CourseResDownloadButton.DownloadActionListener() {
			@Override
			public boolean confirmClick(FitExerciseExt ext, boolean confirmed) {
				bbase.usage().record("Challenge_Page_Start_Click", UsageParams.getBaseParams());
				String courseId = "unknown";
				if (ext.getSubCourse() != null) {
					courseId = ext.getSubCourse().getSubCourseId();
				}

				bbase.usage().record("Challenge_Go_Click", courseId);

				boolean isPaid = ext.isPaid();
				// When confirmed, it opens the operation link if one is set, finishes the page and
				// returns false; otherwise it returns true. For a paid exercise the click is
				// recorded with 0 when confirmed and with 1 when not.
				if (confirmed) {
					if (isPaid) {
						Analytics.recordValue("path_operation_paid_course_click", 0);
					}
					if (OperationManager.getInstance().getOperation() != null && !TextUtils
							.isEmpty(OperationManager.getInstance().getOperation().getLink())) {
						LinkHelper.getInstance().open(OperationManager.getInstance().getOperation().getLink(),
								"OPERATION_HOME_ITEM");
					}
					// 从下个页面返回的话.就不停留在这个页面了.
					MultiCourseActivity.this.finish();
					return false;
				} else if (isPaid) {
					Analytics.recordValue("path_operation_paid_course_click", 1);
				}
				return true;
			}

			@Override
			public void onStartDownload(FitExerciseExt exe) {
				// Starting a download goes straight to playing the exercise.
				startExercise(exe);
			}

			@Override
			public void onCancelDownload(FitExerciseExt exercise) {

			}
		});

		container = (LinearLayout) findViewById(R.id.container);
		progressView = (LinearLayout) findViewById(R.id.progress);
	}

	private void handleBack() {
		Map<String, Object> params = buildLogParams();
		params.put("record", courseId);
		Analytics.recordEvent("Challenge_Page_Back_Click", params);
		exit();
	}

	/**
	 * Picks the day to show and redraws progress; does nothing until the course and a non-empty
	 * exercise list are loaded.
	 */
	private void updateProgress() {
		if (hasCourseData()) {
			int courseCount = course.getSubCourseCount();
			CourseProgress courseProgress = ProgressUtils.getCourseProgress(course.getCourseId());
			currentPosition = courseProgress.getPosition();
			// The shown day is the next one unless today's day is done. With 30 days and position
			// 4, index is 5, or 4 if today is completed; from position 29 on, index stays 29, the
			// last day.
			int show = 1;
			if (courseProgress.isTodayCompleted()) { // 当天是否完成会影响进度
				show = 0;
			}
			int index;
			if (currentPosition < courseCount - 1) {
				index = currentPosition + show;
			} else { //如果已经完成最后一天课程，就显示最后一天
				index = courseCount - 1;
			}

			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Integer percent of days reached, scaled to screen width: position 4 of 30 gives 5 *
			// 100 / 30 = 16, and 16 * 1080 / 100 = 172 pixels on a 1080-pixel screen. A zero count
			// gives 0 instead of dividing by zero.
			int _progress = 0 == courseCount ? 0 : (int) ((currentPosition + 1) * 100 / courseCount);
			int progrssWidth = _progress * dm.widthPixels / 100;
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(progrssWidth,
					ViewGroup.LayoutParams.MATCH_PARENT);

			progressView.setLayoutParams(linearParams);
			// index comes from the course's sub-course count, not the list size, so it is checked
			// against the list before use.
			if (0 <= index && this.exerciseList != null && index < this.exerciseList.size()) {
				FitSubCourse subCourse = this.exerciseList.get(index).getSubCourse();
				if (subCourse != null) {
					caloriesView.setText(String.valueOf(subCourse.getKcal()));    // 卡路里
					// Duration is divided by 60 in integer math, so 150 shows as 2.
					int minute = subCourse.getDuration() / 60;
					minutesView.setText(String.valueOf(minute));    // 课程时间
				}
			}
			stageView.setText(AchievementImageUtils.getStageText(index, this));    // 阶段

			if (this.dayProgressList != null) {
				for (SevenDayProgress dayProgress : this.dayProgressList) {
					if (dayProgress != null) {
						dayProgress.updateProgress(courseProgress);
					}
				}
			}

			// Contents are split into full weeks of 7; integer division drops a partial last week,
			// so 30 contents give 4 rows and the last 2 are not shown.
			List subContents = course.getSubContentList();
			int week = subContents.size() / 7;
			if (dayProgressList == null) {
				dayProgressList = new ArrayList<>();
			} else {
				dayProgressList.clear();
			}

			container.removeAllViews();
			for (int i = 0; i < week; i++) {
				List oneWeekContents = new ArrayList<>(
						subContents.subList(i * 7, i * 7 + 7));
				// The fourth argument is false only for the last week's row.
				SevenDayProgress dayProgress = new SevenDayProgress(this, oneWeekContents, i,
						(i != week - 1), from);
				dayProgress.bindCourse(course);
				dayProgressList.add(dayProgress);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
								getResources().getDisplayMetrics());
				container.addView(dayProgress.getRootView(), params);
			}

			// Binds the button to the same index used for calories, minutes and stage.
			bindDownloadButton(index);
		}
	}

	/**
	 * Renders the title, description and cover, then the progress section; skipped until course
	 * data is present.
	 */
	private void loadCourseInfo() {
		if (hasCourseData()) {
			showTitle(course.getName());
			descriptionView.setText(course.getDescription());
			String img = course.getCoverUrl();

			if (!TextUtils.isEmpty(img)) {
				// The image timer starts and ends under the same key, TAG plus course id, with
				// success or failure reported from the Glide listener.
				LogUtils.imageTracker.start(TAG + course.getCourseId());
				// Loads at screen width by 204 dp, cropped to fill, with a 30 percent size
				// thumbnail shown first.
				Glide.with(this)
						.load(img)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.override(ScreenUtils.getScreenWidth(this),
								ScreenUtils.dp2px(this, 204.0f))
						.thumbnail(0.3f)
						.centerCrop()
						.listener(new RequestListener<String, GlideDrawable>() {
							@Override
							public boolean onException(Exception e, String s,
									Target<GlideDrawable> target, boolean b) {
								LogUtils.imageTracker.end(TAG + course.getCourseId(), false,
										course.getCourseId(), TAG, e != null
												? e.getMessage() : "null");
								// Both listener methods return false, so Glide still handles the
								// error or sets the drawable itself.
								return false;
							}

							@Override
							public boolean onResourceReady(GlideDrawable glideDrawable, String s,
									Target<GlideDrawable> target, boolean b, boolean b1) {
								LogUtils.imageTracker.end(TAG + course.getCourseId(), true,
										course.getCourseId(), TAG, "");
								return false;
							}
						})
						.into(programImage);
			}

			updateProgress();
		}
	}

	private boolean hasCourseData() {
		return course != null && exerciseList != null && !exerciseList.isEmpty();
	}

	/**
	 * Returns false without touching the button when data is missing or position is outside the
	 * exercise list, for example -1 when the course has no sub-courses.
	 */
	private boolean bindDownloadButton(int position) {
		//这里position可能越界
		if (!hasCourseData() || position < 0 || position >= exerciseList.size()) {
			return false;
		}

		FitExerciseExt exercise = exerciseList.get(position);
		downloadButton.setExercise(exercise, true);
		downloadButton.resumeDownload();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records only once the course is loaded. The position record uses the 1-based day, so
		// position 4 gives the course id followed by _5.
		if (course != null) {
			String u = course.getCourseId();
			bbase.usage().record("Page_Show_PV", u);
			u += "_" + (currentPosition + 1);
			bbase.usage().record("Challenge_Cur_Pos", u);
		}

		UsageRecordUtils.record(bbase.usage(), TAG, "WORKOUT_PLAN_7_4_OLD_UI_RESUME", "show", null);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These fields may still be null when onCreate finished early.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}

		if (downloadButton != null) {
			downloadButton.release();
		}

		if (courseController != null) {
			courseController.release();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses this instance for a new id; loadCourse itself returns early when that id is
		// empty.
		parseIntent(intent, false);
		loadCourse();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key logs and leaves the same way as the title bar's back button; false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Map<String, Object> params = buildLogParams();
			params.put("record", courseId);
			Analytics.recordEvent("Challenge_Page_Back_Click", params);
			exit();
		}
		return false;
	}

	private void exit() {
		// Brings an existing MainActivity to the front, clearing activities above it, before this
		// page finishes.
		if (backToMain) {
			Intent intent = MainActivity.createIntent(this, -1,
					null);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		finish();
	}

	private void registerRefreshReceiver() {
		// Unregistered in onDestroy; each matching broadcast reruns updateProgress.
		refreshReceiver = new ChallengeRefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CHALLENGE_NEED_REFRESH");
		registerReceiver(refreshReceiver, intentFilter);
	}

	private void startExercise(FitExerciseExt exercise) {
		// Does nothing without a sub-course id; otherwise it stores the start time in milliseconds
		// under PROGRAM_START_TIME and opens the player with the exercise's challenge index.
		if (exercise == null || (exercise.getSubCourse() == null || TextUtils
				.isEmpty(exercise.getSubCourse().getSubCourseId()))) {
			return;
		}

		bbase.usage().record("Program_Go_Click", exercise.getSubCourse().getSubCourseId());
		SharePreUtils.getInstance().putLong("PROGRAM_START_TIME", System.currentTimeMillis());
		final Intent intent = WorkoutPlayActivity.createIntent(this, exercise,
				exercise.getChallengeIndex(),
				from);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
	}

	@Override
	public void onCourseLoaded(CourseDetail courseDetail) {
		// Both fields are set before loadCourseInfo, which needs them to pass hasCourseData.
		this.course = courseDetail.getCourse();
		this.exerciseList = courseDetail.getExerciseExtList();

		hideErrorView();
		loadingView.showContent();
		loadCourseInfo();

		CourseStatsReporter.reportLoadResult(from, courseId, getCourseType(),
				true, courseController.getLoadInfo());
	}

	@Override
	public void onCourseLoadFailed() {
		// Shows the title view that hideErrorView hid, next to the loading view's error state and
		// its retry action.
		titleView.setVisibility(View.VISIBLE);

		loadingView.showError();

		CourseStatsReporter.reportLoadResult(from, courseId,
				getCourseType(), false, courseController.getLoadInfo());
	}

	/**
	 * A fresh map on each call, so callers can add their own entries such as record.
	 */
	private Map<String, Object> buildLogParams() {
		Map<String, Object> params = new HashMap<>();
		params.put("course_id", courseId);
		params.put("course_type", getCourseType());
		return params;
	}

	private void hideErrorView() {
		titleView.setVisibility(View.GONE);
	}

	@Override
	public void showTitle(String name) {
		if (programNameView != null) {
			programNameView.setText(name);
		}
	}

	/**
	 * Inner rather than static, so it can call updateProgress on this activity.
	 */
	class ChallengeRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateProgress();
		}
	}
}
