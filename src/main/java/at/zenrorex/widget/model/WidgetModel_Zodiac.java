package at.zenrorex.widget.model;

import java.util.List;

import krone.at.base.util.ToolManager;

/**
 * Gson model of the horoscope widget's GraphQL answer: data.horoscope.zodiacs.
 */
public class WidgetModel_Zodiac {
    public Data data;

    public static class Data {
        public Horoscope horoscope;
    }

    public static class Horoscope {
        public List<Zodiac> zodiacs;
    }

    public static class Zodiac {
        public String name;
        public String content;
        public String path;
        public String icon;

        /**
         * The content's HTML as text, split at its first line break: the title, then the text.
         */
        public String[] getContent() {
            String[] parts = ToolManager.fromHtml(content).toString().trim().split("\n", 2);
            return new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : ""};
        }
    }
}
