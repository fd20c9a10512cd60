package daltedex.sevenmins.sport.refactoring.data.bean.workout;

import java.util.List;

/**
 * What the home workout list shows: the current plan (null: none), the course groups of the
 * course server and the courses done lately. Complete once it was built after a network answer.
 */
public class WorkoutData {

    public static class Section {
        private final String title;
        private final List<CourseWithExerciseData> courses;

        public Section(String title, List<CourseWithExerciseData> courses) {
            this.title = title;
            this.courses = courses;
        }

        public String getTitle() {
            return title;
        }

        public List<CourseWithExerciseData> getCourses() {
            return courses;
        }
    }

    private final CourseWithExerciseData plan;
    private final List<Section> sections;
    private final List<CourseWithExerciseData> history;
    private final boolean complete;

    public WorkoutData(CourseWithExerciseData plan, List<Section> sections, List<CourseWithExerciseData> history, boolean complete) {
        this.plan = plan;
        this.sections = sections;
        this.history = history;
        this.complete = complete;
    }

    public CourseWithExerciseData getPlan() {
        return plan;
    }

    public List<Section> getSections() {
        return sections;
    }

    public List<CourseWithExerciseData> getHistory() {
        return history;
    }

    public boolean isComplete() {
        return complete;
    }
}
