package daltedex.sevenmins.sport.event;

/**
 * Events raised so other screens can refresh what they show. Only the constants with a doc comment
 * state what triggers them.
 */
public enum CommonEvent {
    /** 锻炼记录修改时~~~ */
    exerciseRecordUpdated,
    /** bmi历史修改时~~~ **/
    bmiUpdated,
    /** 显示new Badge的小圆点~~~ **/
    showNewBadgeDot,
    /** 取消显示new Badge的小圆点~~~ **/
    dismissNewBadgeDot,
    /** 添加习惯完成后~~~ **/
    addHabitFinished,
    USER_CUSTOM_GUIDE_FINISH,
    workoutFragmentResume,
    habitChanged,
    habitCompleted,
    /** 刷新《宣传部》页面 **/
    refreshOperational,
    /** webview直接刷新操作 **/
    webviewRefresh,
    /** webview直接让Finsh操作 **/
    webviewFinish,
    /** stepCal 改变~~~ **/
    stepCalChanged,
    /** 《每日任务》 检查任务并标记任务完成之后~~~ **/
    dailyTaskChecked,
    /** 重置锻炼计划 **/
    WORKOUT_PLAN_RESET,
    /** 删除锻炼计划 **/
    WORKOUT_PLAN_DELETE,
    /** 锻炼过一次~~~ **/
    exerciseDone
}
