/*
 * Holds the payload of the rates endpoint as Gson maps it: a top-level record with a from/to pair,
 * two timestamps, a flag and two nested lists. Those lists are ChartAd entries, each with a Pic
 * and several string lists, and TypeSet entries, each owning its own DurationSet list.
 * @SerializedName maps snake_case JSON keys to camelCase fields, and fields without it use their
 * own name as the key. Every member is a plain getter or setter with no checks, so any object or
 * list field stays null when its key is absent from the JSON.
 */
package com.calvotro.imoney.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RatesInfoModel {

    /**
     * Null rather than empty when chart_ads is missing, because Gson leaves absent fields at their
     * Java default.
     */
    @SerializedName("chart_ads")
    private List<ChartAd> chartAds;
    /**
     * The setters for expired_at and updated_at take an int, so values set through them are
     * limited to int range, while Gson fills the whole long from JSON.
     */
    @SerializedName("expired_at")
    private long expiredAt;
    /**
     * from and to carry no annotation, so the JSON keys are "from" and "to". NetController sends
     * the same two values as query parameters when it requests this model.
     */
    private String from;
    /**
     * A boolean field, so its getter is isHideType rather than getHideType.
     */
    @SerializedName("hide_type")
    private boolean hideType;
    private String timezone;
    private String to;
    @SerializedName("updated_at")
    private long updatedAt;
    /**
     * Each TypeSet owns a further list, so this field forms a two-level tree: type_set, then each
     * entry's duration_set.
     */
    @SerializedName("type_set")
    private List<TypeSet> typeSet;

    public List<ChartAd> getChartAds() {
        return chartAds;
    }

    public long getExpiredAt() {
        return expiredAt;
    }

    public String getFrom() {
        return from;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTo() {
        return to;
    }

    public List<TypeSet> getTypeSet() {
        return typeSet;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isHideType() {
        return hideType;
    }

    public void setChartAds(List<ChartAd> chartAds) {
        this.chartAds = chartAds;
    }

    public void setExpiredAt(int expiredAt) {
        this.expiredAt = expiredAt;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setHideType(boolean hideType) {
        this.hideType = hideType;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTypeSet(List<TypeSet> typeSet) {
        this.typeSet = typeSet;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * One entry of chart_ads. Gson fills the nested Pic and the four string lists from the
     * matching JSON object, and nothing here filters or validates them.
     */
    public static class ChartAd {

        @SerializedName("filter_scheme")
        private String filterScheme;
        private String link;
        private Pic pic;
        /**
         * time2d and time2h have no annotation, so they map from JSON keys spelled exactly like
         * the fields.
         */
        private double time2d;
        private double time2h;
        @SerializedName("website_title")
        private String websiteTitle;
        /**
         * Each of these string lists is null when its key is missing and is never replaced by an
         * empty list.
         */
        @SerializedName("on_devices")
        private List<String> onDevices;
        @SerializedName("on_locales")
        private List<String> onLocales;
        @SerializedName("on_variants")
        private List<String> onVariants;
        @SerializedName("track_urls")
        private List<String> trackUrls;

        public String getFilterScheme() {
            return filterScheme;
        }

        public String getLink() {
            return link;
        }

        public List<String> getOnDevices() {
            return onDevices;
        }

        public List<String> getOnLocales() {
            return onLocales;
        }

        public List<String> getOnVariants() {
            return onVariants;
        }

        public Pic getPic() {
            return pic;
        }

        public double getTime2d() {
            return time2d;
        }

        public double getTime2h() {
            return time2h;
        }

        public List<String> getTrackUrls() {
            return trackUrls;
        }

        public String getWebsiteTitle() {
            return websiteTitle;
        }

        public void setFilterScheme(String filterScheme) {
            this.filterScheme = filterScheme;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setOnDevices(List<String> onDevices) {
            this.onDevices = onDevices;
        }

        public void setOnLocales(List<String> onLocales) {
            this.onLocales = onLocales;
        }

        public void setOnVariants(List<String> onVariants) {
            this.onVariants = onVariants;
        }

        public void setPic(Pic pic) {
            this.pic = pic;
        }

        public void setTime2d(double time2d) {
            this.time2d = time2d;
        }

        public void setTime2h(double time2h) {
            this.time2h = time2h;
        }

        public void setTrackUrls(List<String> trackUrls) {
            this.trackUrls = trackUrls;
        }

        public void setWebsiteTitle(String websiteTitle) {
            this.websiteTitle = websiteTitle;
        }

        /**
         * Image data read from the pic object: width and height as doubles and the url as a
         * string, stored without checks.
         */
        public static class Pic {

            private double height;
            private String url;
            private double width;

            public double getHeight() {
                return height;
            }

            public String getUrl() {
                return url;
            }

            public double getWidth() {
                return width;
            }

            public void setHeight(double height) {
                this.height = height;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setWidth(double width) {
                this.width = width;
            }
        }
    }

    /**
     * One entry of type_set: four display strings plus its own duration_set list.
     */
    public static class TypeSet {

        @SerializedName("chart_title")
        private String chartTitle;
        private String subtitle;
        private String title;
        private String type;
        @SerializedName("duration_set")
        private List<DurationSet> durationSet;

        public String getChartTitle() {
            return chartTitle;
        }

        public List<DurationSet> getDurationSet() {
            return durationSet;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setChartTitle(String chartTitle) {
            this.chartTitle = chartTitle;
        }

        public void setDurationSet(List<DurationSet> durationSet) {
            this.durationSet = durationSet;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * duration is a String, the same type that NetController.requestChartData takes for its
         * duration argument, so the value can be passed on without conversion.
         */
        public static class DurationSet {

            private String duration;
            private String title;

            public String getDuration() {
                return duration;
            }

            public String getTitle() {
                return title;
            }

            public void setDuration(String duration) {
                this.duration = duration;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
