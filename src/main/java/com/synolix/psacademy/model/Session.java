package com.synolix.psacademy.model;

import java.io.Serializable;

/**
 * Every field is a String, including price and times, and the class stays Serializable. Nothing is
 * parsed or checked.
 */
public class Session implements Serializable{
    private String  date, name, description, meetingId, password,url,
            startTime, endTime, duration, level, instructor, code, room,productId,coverPath,subject,price,author;

    /**
     * Leaves date, duration, level, instructor, meetingId, room and password null, so their
     * getters return null.
     */
    public Session(String productId,String name, String subject, String coverPath, String description, String price, String author, String url, String startTime, String endTime, String code) {
        this.productId=productId;
        this.name=name;
        this.subject=subject;
        this.coverPath=coverPath;
        this.description=description;
        this.price=price;
        this.author=author;
        this.url=url;
        this.startTime=startTime;
        this.endTime=endTime;
        this.code=code;
    }

    public Session(String productId,String name, String subject, String coverPath, String description, String price, String author, String url, String startTime, String endTime, String code, String date, String duration, String level, String instructorNumber, String meetingId, String room, String password) {
        this.productId=productId;
        this.name=name;
        this.subject=subject;
        this.coverPath=coverPath;
        this.description=description;
        this.price=price;
        this.author=author;
        this.url=url;
        this.startTime=startTime;
        this.endTime=endTime;
        this.code=code;
        this.date = date;
        this.duration = duration;
        this.level = level;
        // The instructorNumber argument is stored as instructor.
        this.instructor = instructorNumber;
        this.meetingId = meetingId;
        this.room = room;
        this.password = password;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCode() {
        return code;
    }

    public String getDuration() {
        return duration;
    }

    public String getLevel() {
        return level;
    }

    public String getInstructor() {
        return instructor;
    }

    public String getRoom() {
        return room;
    }

    /**
     * The meeting e-mail of a live class, which the 18-argument constructor stores as room.
     */
    public String getZoomUserId() {
        return room;
    }

    public String getProductId() {
        return productId;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns the coverPath value.
     */
    public String getImage() {
        return coverPath;
    }

    public String getPrice() {
        return price;
    }

    public String getAuthor() {
        return author;
    }
}
