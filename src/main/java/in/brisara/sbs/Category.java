/*
 * Value holder for a category: its name, numeric id, a count and an int image value, all public,
 * set by the constructor and also exposed through getters and setters.
 */
package in.brisara.sbs;

public class Category {
    public String CategoryName;
    public int CategoryId;
    public int Count;
    public int CategoryImage;

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public int getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(int categoryId) {
        CategoryId = categoryId;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public int getCategoryImage() {
        return CategoryImage;
    }

    public void setCategoryImage(int categoryImage) {
        CategoryImage = categoryImage;
    }


    /**
     * Arguments go in the order name, id, count, image; since the fields are public they can also
     * be changed directly after construction.
     */
    public Category(String categoryName, int categoryId, int count, int categoryImage) {
        CategoryName = categoryName;
        CategoryId = categoryId;
        Count = count;
        CategoryImage = categoryImage;
    }
}
