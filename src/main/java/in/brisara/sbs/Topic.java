/*
 * Data holder for one topic row: name, description, author, video path, chapter and topic IDs,
 * price in credits and an image resource ID. TopicActivity builds these from JSON through the
 * constructor, and its list adapter and click handler read them back through the getters.
 */
package in.brisara.sbs;

public class Topic {

    public String TopicName;
    public String description;
    public String Author;
    public String path;
    public int ChapId;
    public int TopicId;
    /**
     * Price in credits; 0 is shown as a promotional video, 1 in the singular, and anything else in
     * the plural.
     */
    public int price;
    /**
     * A drawable resource ID, passed to ImageView.setImageResource by the list adapter.
     */
    public int AuthorImage;

    public String getTopicName() {
        return TopicName;
    }

    public void setTopicName(String topicName) {
        TopicName = topicName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getChapId() {
        return ChapId;
    }

    public void setChapId(int chapId) {
        ChapId = chapId;
    }

    public int getTopicId() {
        return TopicId;
    }

    public void setTopicId(int topicId) {
        TopicId = topicId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getAuthorImage() {
        return AuthorImage;
    }

    public void setAuthorImage(int authorImage) {
        AuthorImage = authorImage;
    }

    /**
     * Argument order is name, description, author, path, then chapter ID, topic ID, price and
     * image; swapping the two int IDs compiles silently.
     */
    public Topic(String topicName, String description, String author, String path, int chapId, int topicId, int price, int authorImage) {
        TopicName = topicName;
        this.description = description;
        Author = author;
        this.path = path;
        ChapId = chapId;
        TopicId = topicId;
        this.price = price;
        AuthorImage = authorImage;
    }
}
