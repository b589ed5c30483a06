/*
 * Mutable holder for four text fields and an integer version, filled through setters and read back
 * through getters with no checks or conversion.
 */
package com.calvotro.clover_app.models;

public class UpdateInfoModel {
    private String title;
    private String desc;
    private String confirm;
    private String url;
    /**
     * Defaults to 0, and each String field defaults to null, until its setter is called.
     */
    private int version;

    public void setTitle(String title){
        this.title = title;
    }
    public void setDesc(String desc){
        this.desc = desc;
    }
    public void setConfirm(String confirm){
        this.confirm = confirm;
    }
    public void setUrl(String url){
        this.url = url;
    }
    /**
     * Any int is stored as given, including negative values.
     */
    public void setVersion(int version){
        this.version = version;
    }

    public String getTitle(){
        return this.title;
    }
    public String getDesc(){
        return this.desc;
    }
    public String getConfirm(){
        return this.confirm;
    }
    public String getUrl(){
        return this.url;
    }
    public int getVersion(){
        return this.version;
    }
}
