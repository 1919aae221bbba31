/*
 * Immutable record of a banner's id, link URL and image URL, all set once in the constructor and
 * returned unchanged.
 */
package sg.com.fendador.taxibooking.parser;

public class Banner {
    private String id;
    private String linkUrl;
    private String imageUrl;

    public Banner(String id, String linkUrl, String imageUrl) {
        this.id = id;
        this.linkUrl = linkUrl;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
