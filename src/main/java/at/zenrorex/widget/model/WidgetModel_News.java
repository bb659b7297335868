/*
 * Mirrors the nested JSON of the news widget's GraphQL answer as public fields for Gson, so a post
 * is reached by walking data.ressort.data.positioned_elements.posts[i].data, and its picture via
 * featured_images[j].data.media_details.sizes.image_470x301.source_url.
 */
package at.zenrorex.widget.model;

import java.util.List;

/**
 * Gson model of the news widget's GraphQL answer, with the fields the widget reads.
 */
public class WidgetModel_News {
    public Data data;

    public static class Data {
        public Ressort ressort;
    }

    public static class Ressort {
        public RessortData data;
    }

    public static class RessortData {
        public String title;
        public PositionedElements positioned_elements;
    }

    public static class PositionedElements {
        public List<Post> posts;
    }

    public static class Post {
        public PostData data;
    }

    public static class PostData {
        /**
         * A primitive long, so a post whose JSON lacks an id reads as 0, not null.
         */
        public long id;
        public String title;
        public String presenter_title;
        public String pretitle;
        public String presenter_pretitle;
        public List<PostRessort> ressorts;
        public List<FeaturedImage> featured_images;
    }

    public static class PostRessort {
        public Title data;
    }

    public static class Title {
        public String title;
    }

    public static class FeaturedImage {
        public ImageData data;
    }

    public static class ImageData {
        public MediaDetails media_details;
    }

    public static class MediaDetails {
        public Sizes sizes;
    }

    public static class Sizes {
        /**
         * Only this one rendition is mapped; the field name must match the JSON key exactly, as no
         * annotation renames it.
         */
        public Source image_470x301;
    }

    public static class Source {
        public String source_url;
    }
}
