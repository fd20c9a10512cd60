package daltedex.sevenmins.sport.operation;

/**
 * A running campaign shown on the home header: cover, title, description and the page it links to.
 */
public class Operation {

    private String id;
    private String imageUrl;
    private String title;
    private String description;
    private String link;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getLink() {
        return link;
    }
}
