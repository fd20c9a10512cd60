package daltedex.sevenmins.sport.model;

/**
 * One program of workout.json.
 */
public class ProgrameModel extends AbstractModels {
}
