package daltedex.sevenmins.sport.dailyreport;

import daltedex.sevenmins.sport.common.piplineExecutor.PipelineExecutor;
import daltedex.sevenmins.sport.common.piplineExecutor.PipelineTask;

/**
 * A daily report popup in the report pipeline: the first task whose conditions hold shows its
 * report and ends the pipeline; otherwise the next task is asked.
 */
public abstract class DailyReportTask implements PipelineTask {

    protected abstract boolean canExecute();

    protected abstract void execute();

    @Override
    public void execute(PipelineExecutor executor) {
        if (canExecute()) {
            execute();
            executor.complete();
        } else {
            executor.executeNext();
        }
    }
}
