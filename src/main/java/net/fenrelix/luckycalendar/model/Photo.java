package net.fenrelix.luckycalendar.model;

public class Photo {
    public String url;
}
