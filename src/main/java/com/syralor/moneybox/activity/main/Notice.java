/*
 * Plain serializable bean of a notice's fields, with getters and setters and no logic. The times
 * and publish_place are kept as strings, as received.
 */
package com.syralor.moneybox.activity.main;

import java.io.Serializable;

/**
 * A pushed notice. publish_place "1" marks one that the home screen shows at once.
 */
public class Notice implements Serializable {
    private int id;
    private String title;
    private String content;
    private String publisher;
    /**
     * Both times are held as text and are never parsed here.
     */
    private String publish_time;
    private String create_time;
    /**
     * This is a String, so checks against it compare text such as "1", not numbers.
     */
    private String publish_place;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getPublish_place() {
        return publish_place;
    }

    public void setPublish_place(String publish_place) {
        this.publish_place = publish_place;
    }
}
