/*
 * Holds one guestbook message for GuestBookAdapter: author, timestamp, text, side, date group and
 * send status, all given to the constructor and changeable through setters.
 */
package com.telverio.adapters;

import java.util.Date;

public class GuestbookColumns {

    /**
     * GuestBookAdapter shows a distinct icon for ERROR and IN_PROGRESS and the sent icon for SENT.
     */
    public enum MessageStatus {
        IN_PROGRESS,
        ERROR,
        SENT
    }

    private String owner;
    private Date data;
    private String commento;
    private boolean left;
    /**
     * Serves as the sticky header id and as one condition for joining consecutive messages into a
     * run.
     */
    private int dateGroup;
    private MessageStatus messageStatus;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getCommento() {
        return commento;
    }

    public void setCommento(String commento) {
        this.commento = commento;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    public int getDateGroup() {
        return dateGroup;
    }

    public void setDateGroup(int dateGroup) {
        this.dateGroup = dateGroup;
    }

    public GuestbookColumns(String owner, Date data, String commento, boolean left, int dateGroup, MessageStatus messageStatus) {
        this.owner = owner;
        this.data = data;
        this.commento = commento;
        this.left = left;
        this.dateGroup = dateGroup;
        this.messageStatus = messageStatus;
    }
}
