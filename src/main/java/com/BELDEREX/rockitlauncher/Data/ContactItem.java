/*
 * Holds one contact: its id, name, list of phones, checked and filtered flags, photo uri, contact
 * count, starred value and an optional icon drawable. It is Serializable, but the photo Uri and
 * the icon Drawable are transient. The private writeObject and readObject pair writes and reads
 * the photo as a string after the default fields. As a result, a read object gets its photo back,
 * but its icon is null until setIcon is called again. Both full constructors start the phone list
 * with a single phone, and addPhone appends further phones.
 */
package com.BELDEREX.rockitlauncher.Data;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ContactItem implements Serializable {
	/**
	 * Fixed stream id, so objects written by this class stay readable only while the serialized
	 * fields remain compatible with it.
	 */
	private static final long serialVersionUID = 6344936615936245819L;

	private int id;
	private String name;
	private ArrayList<String> phones;
	private boolean checked;
	/**
	 * Transient because Uri is written by hand as a string in writeObject and rebuilt in
	 * readObject.
	 */
	private transient Uri photo;
	private int timeContacted;
	private int starred;

	/**
	 * Never serialized or restored, so after deserialization it is null until set again.
	 */
	private transient Drawable icon;
	private boolean filtered;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	/**
	 * The default constructor leaves phones null, so getPhones returns null until the first
	 * addPhone call creates the list.
	 */
	public void addPhone(String phone) {
		if (phones == null) {
			phones = new ArrayList<String>();
		}
		phones.add(phone);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Uri getPhoto() {
		return photo;
	}

	public void setPhoto(Uri photo) {
		this.photo = photo;
	}

	public int getTimeContacted() {
		return timeContacted;
	}

	public void setTimeContacted(int timeContacted) {
		this.timeContacted = timeContacted;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public boolean isFiltered() {
		return filtered;
	}

	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	public int getStarred() {
		return starred;
	}

	public void setStarred(int starred) {
		this.starred = starred;
	}

	public ContactItem() {
	}

	/**
	 * The photo uri is written as its string; the icon is not written and is loaded again.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// A null is written when there is no photo, so readObject always finds exactly one object
		// after the default fields; the order must match readObject.
		out.writeObject(photo != null ? photo.toString() : null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String uri = (String) in.readObject();
		// Reads back in the same order as written, so a null string gives a null photo.
		photo = uri != null ? Uri.parse(uri) : null;
	}

	public ContactItem(int id, String name, String phone, boolean checked,
			String photo, int timeContacted, int starred) {
		this.id = id;
		this.name = name;
		if (phones == null) {
			phones = new ArrayList<String>();
		}
		phones.add(phone);
		this.checked = checked;
		// If parsing throws, photo is left null instead of failing construction.
		try {
			this.photo = Uri.parse(photo);
		} catch (Exception e) {
			this.photo = null;
		}
		this.timeContacted = timeContacted;
		this.starred = starred;
	}

	/**
	 * Same as the string overload, but the given Uri is stored as is, without parsing.
	 */
	public ContactItem(int id, String name, String phone, boolean checked,
			Uri photo, int timeContacted, int starred) {
		this.id = id;
		this.name = name;
		if (phones == null) {
			phones = new ArrayList<String>();
		}
		phones.add(phone);
		this.checked = checked;
		this.photo = photo;
		this.timeContacted = timeContacted;
		this.starred = starred;
	}
}
