package daltedex.sevenmins.sport.model;

/**
 * The latest step count reported by the step counter, kept for the home screen.
 */
public class StepModel {

    private static final StepModel INSTANCE = new StepModel();

    private int stepCount = -1;
    private int stepId = -1;

    public static StepModel getInstance() {
        return INSTANCE;
    }

    public synchronized void updateStepCount(int stepCount, int stepId) {
        this.stepCount = stepCount;
        this.stepId = stepId;
    }

    /**
     * True once the counter has reported a count.
     */
    public synchronized boolean isStepAvailable() {
        return stepId >= 0 && stepCount >= 0;
    }

    public synchronized int getStepCount() {
        return Math.max(stepCount, 0);
    }
}
