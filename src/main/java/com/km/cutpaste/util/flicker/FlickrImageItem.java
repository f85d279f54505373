/*
 * Mutable holder for one Flickr photo. The constructor sets the title, thumbnail and photo URL.
 * The photo id and owner id stay null until their setters are called.
 */
package com.km.cutpaste.util.flicker;

public class FlickrImageItem
{
	private String photoId;
	private String photoOwnerId;
	private String title;
	private String thumbnail;
	private String photoURL;
	/**
	 * The arguments are stored exactly as given, without checks, so any of them may be null.
	 */
	public FlickrImageItem(String title, String thumbnail, String photoURL)
	{
		super();
		this.thumbnail = thumbnail;
		this.title = title;
		this.photoURL = photoURL;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getThumbnail()
	{
		return thumbnail;
	}
	public void setThumbnail(String thumbnail)
	{
		this.thumbnail = thumbnail;
	}
	public String getPhotoURL()
	{
		return photoURL;
	}
	public void setPhotoURL(String photoURL)
	{
		this.photoURL = photoURL;
	}
	public String getPhotoId()
	{
		return photoId;
	}
	public void setPhotoId(String photoId)
	{
		this.photoId = photoId;
	}
	public String getPhotoOwnerId()
	{
		return photoOwnerId;
	}
	public void setPhotoOwnerId(String photoOwnerId)
	{
		this.photoOwnerId = photoOwnerId;
	}
	
	
	
}
