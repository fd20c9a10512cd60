package daltedex.sevenmins.sport.common.piplineExecutor;

/**
 * One step of a {@link PipelineExecutor}: it runs, then moves the executor on (executeNext),
 * or ends it (complete / cancel).
 */
public interface PipelineTask {

    void execute(PipelineExecutor executor);
}
