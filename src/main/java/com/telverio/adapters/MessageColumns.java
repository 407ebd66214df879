/*
 * Holds one message: id, title, text, icon type, date and read flag. The constructor takes the
 * icon as a numeric string and converts it to a MessageIcons value.
 */
package com.telverio.adapters;

import java.util.Date;

public class MessageColumns {
	private Integer id;
	private String title;
	private String text;
	private MessageIcons icon;
	private Date data;
	private Boolean readed;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public MessageIcons getIcon() {
		return icon;
	}
	public void setIcon(MessageIcons icon) {
		this.icon = icon;
	}
	public Boolean isReaded() {
		return readed;
	}
	public void setReaded(Boolean readed) {
		this.readed = readed;
	}
	public Date getData() {
		return data;
	}
	public void setData(Date data) {
		this.data = data;
	}
	
	public MessageColumns(Integer id, String title, String text,
			String icon, Date data, Boolean readed) {
		super();
		this.id = id;
		this.title = title;
		this.text = text;
		// Integer.parseInt throws NumberFormatException on a null or non-numeric string, so icon
		// must hold a number such as "2", which MessageIcons.getById then resolves.
		this.icon = MessageIcons.getById(Integer.parseInt(icon));
		this.data = data;
		this.readed = readed;
	}
	
}
