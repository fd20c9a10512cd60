package daltedex.sevenmins.sport.common.piplineExecutor;

import com.daltedex.business.bbase;

import java.util.ArrayList;

/**
 * Executes {@link PipelineTask}s one after another.
 */
public class PipelineExecutor {

    public static final String TAG = PipelineExecutor.class.getName();

    /**
     * Exactly one of these is invoked per finished run, through cancel() or complete().
     */
    public interface PipelineCallback {
        /**
         * Callbacks for when the executor has been cancelled.
         */
        void onCancelled();

        /**
         * Callback for when the executor has completed all tasks in the pipeline.
         */
        void onCompleted();
    }

    private enum Status {
        PENDING,
        RUNNING,
        COMPLETED,
        CANCELLED
    }

    private PipelineCallback callback;
    private ArrayList<PipelineTask> tasks;
    private Status status = Status.PENDING;
    /**
     * Index of the next task to run. It starts at 0 and only moves forward.
     */
    private int taskIndex;

    public PipelineExecutor(ArrayList<PipelineTask> tasks, PipelineCallback callback) {

        this.tasks = tasks;
        this.taskIndex = 0;

        this.callback = callback;
    }

    /**
     * Starts executing the pipeline.
     */
    public void execute() {
        if (status != Status.PENDING) {
            bbase.logv(TAG, "Cannot execute the next pipeline task.");
            return;
        }

        status = Status.RUNNING;
        executeNext();
    }

    /**
     * Cancels the pipeline.
     */
    public final void cancel() {
        if (status != Status.PENDING && status != Status.RUNNING) {
            bbase.logv(TAG, "Cannot execute the next pipeline task.");
            return;
        }

        // The callback runs before the status changes, so inside onCancelled the status still
        // holds its earlier value.
        if (callback != null) {
            callback.onCancelled();
        }

        status = Status.CANCELLED;
    }

    /**
     * Completes the pipeline and notifies the callback.
     */
    public final void complete() {
        if (status != Status.RUNNING) {
            bbase.logv(TAG, "Cannot execute the next pipeline task.");
            return;
        }

        if (callback != null) {
            callback.onCompleted();
        }

        status = Status.COMPLETED;
    }

    /**
     * Executes the next {@link PipelineTask} in the {@link #tasks},
     * or if there's no further tasks, then completes the execution.
     */
    public final void executeNext() {
        if (status != Status.RUNNING) {
            bbase.logv(TAG, "Cannot execute the next pipeline task.");
            return;
        }

        // A null or empty task list completes right away.
        if (tasks != null && tasks.size() > taskIndex) {
            // The index is advanced before the task runs, so a task that calls executeNext() from
            // inside execute() gets the following task.
            PipelineTask task = tasks.get(taskIndex++);
            // The executor does not advance by itself. Each task must call executeNext() or
            // cancel() to continue.
            task.execute(this);
        } else {
            complete();
        }
    }
}
