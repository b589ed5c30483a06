/*
 * A plain Gson target for the cross-promotion response. Gson fills the private fields by
 * reflection through the implicit no-arg constructor, and callers read them back through the
 * getters. The top level holds five lists, and grids point at apps by id instead of nesting them,
 * so a grid's entries are resolved against the apps list. An absent number key leaves 0 and an
 * absent string key leaves null, so readers check for null, not for empty. Only BannerAlertEntity
 * can be changed after parsing, through its four setters.
 */
package com.calvotro.clover_app.models;

import java.util.List;

/**
 * Cross-promotion data ("honored") as sent by the server; field names are the JSON keys. Lists
 * stay null when their key is absent.
 */
public class HonoredModel {

    /**
     * Elements keep the order of the JSON array; nothing here sorts them or removes duplicates.
     */
    private List<AppsEntity> apps;
    private List<GridsEntity> grids;
    /**
     * These fields keep the underscore form of their keys, because a default Gson matches field
     * names to keys exactly.
     */
    private List<BannerAlertEntity> banner_alert;
    private List<ThemesEntity> themes;
    private List<BannerRatesTopEntity> banner_rates_top;

    /**
     * Returns the held list itself, not a copy, so changes made through it show in the model.
     */
    public List<AppsEntity> getApps() {
        return apps;
    }

    public List<BannerAlertEntity> getBanner_alert() {
        return banner_alert;
    }

    public List<BannerRatesTopEntity> getBanner_rates_top() {
        return banner_rates_top;
    }

    public List<GridsEntity> getGrids() {
        return grids;
    }

    public List<ThemesEntity> getThemes() {
        return themes;
    }

    /**
     * One recommended app; grids refer to it by hnd_id. schemes is the app's package name.
     */
    public static class AppsEntity {
        /**
         * This is the value that grids list in their apps; an id with no matching app is not
         * rejected when parsing.
         */
        private int hnd_id;
        private String name_grid;
        private String desc_grid;
        private String desc;
        private String icon_grid_2x;
        private String icon_2x;
        /**
         * These stay ints as sent, 0 when the key is absent; Gson does not turn them into
         * booleans.
         */
        private int is_new;
        private int is_promote;
        private int is_limit_free;
        private String schemes;
        /**
         * Carried as the string sent, not parsed as a number.
         */
        private String price;
        private String url;

        public String getDesc() {
            return desc;
        }

        public String getDesc_grid() {
            return desc_grid;
        }

        public int getHnd_id() {
            return hnd_id;
        }

        public String getIcon_2x() {
            return icon_2x;
        }

        public String getIcon_grid_2x() {
            return icon_grid_2x;
        }

        public int getIs_limit_free() {
            return is_limit_free;
        }

        public int getIs_new() {
            return is_new;
        }

        public int getIs_promote() {
            return is_promote;
        }

        public String getName_grid() {
            return name_grid;
        }

        public String getPrice() {
            return price;
        }

        public String getSchemes() {
            return schemes;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * One section: type 0 one big app, 1 a grid of apps, 2 one full-width picture, 3 two pictures.
     * apps holds hnd_id values; is_shuffle 1 picks at random.
     */
    public static class GridsEntity {
        private String title;
        /**
         * An absent key reads as 0, which is the single big app layout.
         */
        private int type;
        /**
         * An int, so the random pick is tested against 1; an absent key gives 0, which does not
         * pick at random.
         */
        private int is_shuffle;
        /**
         * Integer elements, so each hnd_id is boxed; a JSON null inside the array stays a null
         * element.
         */
        private List<Integer> apps;
        private List<GoodiesEntity> goodies;

        public List<Integer> getApps() {
            return apps;
        }

        public List<GoodiesEntity> getGoodies() {
            return goodies;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public int isIs_shuffle() {
            return is_shuffle;
        }
    }

    /**
     * One picture entry of a section: pic_2x, plus the url and schemes keys that AppsEntity also
     * has.
     */
    public static class GoodiesEntity {
        private String pic_2x;
        private String url;
        private String schemes;

        public String getPic_2x() {
            return pic_2x;
        }

        public String getSchemes() {
            return schemes;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * A recommendation popup: style 2 a centred card, otherwise a top bar.
     */
    public static class BannerAlertEntity {
        private String alert_id;
        /**
         * An absent key gives 0, which is not 2, so the popup falls back to the top bar.
         */
        private int style;
        private String name;
        private String desc;
        private String alert_confirm;
        private String icon_3x;
        private String url;
        private String bundle_id;
        private String card_title;
        private String card_desc;
        private String card_confirm;
        private String card_pic;
        private String card_url;
        private int alert_times;
        private int alert_delay;

        public String getAlert_confirm() {
            return alert_confirm;
        }

        public int getAlert_delay() {
            return alert_delay;
        }

        public String getAlert_id() {
            return alert_id;
        }

        public int getAlert_times() {
            return alert_times;
        }

        public String getBundle_id() {
            return bundle_id;
        }

        public String getCard_confirm() {
            return card_confirm;
        }

        public String getCard_desc() {
            return card_desc;
        }

        public String getCard_pic() {
            return card_pic;
        }

        public String getCard_title() {
            return card_title;
        }

        public String getCard_url() {
            return card_url;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon_3x() {
            return icon_3x;
        }

        public String getName() {
            return name;
        }

        public int getStyle() {
            return style;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Setters exist only for desc, icon_3x, name and style, so these are the parts of a parsed
         * alert that a caller can replace.
         */
        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setIcon_3x(String icon_3x) {
            this.icon_3x = icon_3x;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStyle(int style) {
            this.style = style;
        }
    }

    /**
     * A theme and its lock: 0 free, 2 unlocked by installing bundle_id (bundle_name, url).
     */
    public static class ThemesEntity {
        private String name;
        /**
         * An absent key reads as 0, the free state.
         */
        private int lock;
        private String url;
        private String bundle_id;
        private String bundle_name;

        public String getBundle_id() {
            return bundle_id;
        }

        public String getBundle_name() {
            return bundle_name;
        }

        public int getLock() {
            return lock;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * A banner over the rates list; height is for a 320-wide screen.
     */
    public static class BannerRatesTopEntity {
        private String pic_2x;
        /**
         * Scales with the screen width: 80 is a quarter of 320, so on a 1080-pixel-wide screen it
         * would stand for 270 px.
         */
        private int height;
        private String bundle_id;
        private String url;

        public String getBundle_id() {
            return bundle_id;
        }

        public int getHeight() {
            return height;
        }

        public String getPic_2x() {
            return pic_2x;
        }

        public String getUrl() {
            return url;
        }
    }
}
