package com.calvotro.clover_app.models;

/**
 * One news item of the daily pager: a title, a picture and the link it opens.
 */
public class CSNewsModel {
    private String title;
    private String pic_url;
    private String url;

    public CSNewsModel() {
    }

    public CSNewsModel(String title, String pic_url, String url) {
        this.title = title;
        this.pic_url = pic_url;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
