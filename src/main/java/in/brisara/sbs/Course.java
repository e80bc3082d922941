/*
 * Holds one course row: the constructor copies its eight arguments into public fields, and the
 * getters return them unchanged.
 */
package in.brisara.sbs;

public class Course {
    /**
     * CategoryId has no getter, so it can only be read as the public field.
     */
    public int CategoryId;
    public String CourseName;
    public String Description;
    public int CourseId;
    public int Duration;
    public int Price;
    public int CourseImage;
    public int Count;

    public String getCourseName() {
        return CourseName;
    }

    public String getDescription() {
        return Description;
    }

    public int getCourseId() {
        return CourseId;
    }

    public int getDuration() {
        return Duration;
    }

    public int getPrice() {
        return Price;
    }

    public int getCourseImage() {
        return CourseImage;
    }

    public int getCount() {
        return Count;
    }

    public Course(int categoryId, String courseName, String description, int courseId, int duration, int price, int courseImage, int count) {
        CategoryId = categoryId;
        CourseName = courseName;
        Description = description;
        CourseId = courseId;
        Duration = duration;
        Price = price;
        CourseImage = courseImage;
        Count = count;
    }
}
