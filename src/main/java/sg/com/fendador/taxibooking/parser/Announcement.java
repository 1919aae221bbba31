package sg.com.fendador.taxibooking.parser;

public class Announcement {
    private int position;
    private String id;
    private String imageUrl;
    private String date;
    private String title;
    private String description;
    private String link;
    private boolean expanded;

    public Announcement(int position, String id, String imageUrl, String date, String title, String description, String link) {
        this.position = position;
        this.id = id;
        this.imageUrl = imageUrl;
        this.date = date;
        this.title = title;
        this.description = description;
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
