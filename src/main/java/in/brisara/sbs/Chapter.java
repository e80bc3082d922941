/*
 * Value holder for a chapter: its name, its own id, the id of the course it belongs to, an int
 * author image value and a count, all public and set together by the constructor, with getters and
 * setters for each.
 */
package in.brisara.sbs;

public class Chapter {
    public String ChapterName;
    public int ChapterId;
    public int CourseId;
    public int AuthorImage;
    public int Count;

    public String getChapterName() {
        return ChapterName;
    }

    public void setChapterName(String chapterName) {
        ChapterName = chapterName;
    }

    public int getChapterId() {
        return ChapterId;
    }

    public void setChapterId(int chapterId) {
        ChapterId = chapterId;
    }

    public int getCourseId() {
        return CourseId;
    }

    public void setCourseId(int courseId) {
        CourseId = courseId;
    }

    public int getAuthorImage() {
        return AuthorImage;
    }

    public void setAuthorImage(int authorImage) {
        AuthorImage = authorImage;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    /**
     * Arguments go in the order name, chapter id, course id, author image, count; the two ids are
     * both ints, so swapping them compiles without error.
     */
    public Chapter(String chapterName, int chapterId, int courseId, int authorImage, int count) {
        ChapterName = chapterName;
        ChapterId = chapterId;
        CourseId = courseId;
        AuthorImage = authorImage;
        Count = count;
    }
}
