/*
 * Holds one contact's names, email, phone numbers, partner, company and project keys, and dates as
 * public serializable fields, plus an optional Address and image Bitmap.
 */
package com.cmic.ObjectClass;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Contacts implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String projectOraseq="";
	public String contactOraseq="";
	public String firstName="";
	public String lastName="";
	public String partnerCode="";
	public String partnerTypeCode="";
	public String email="";
	public String mobilePhone="";
	public String workPhone="";
	public String companyCode="";
	public String contactCode="";
	public boolean mSeparator=false;
	public String createdDate="";
	public String lastUpdatedDate="";
	public String partnerName ="";
	/**
	 * Null until assigned, so code reading the address must handle null.
	 */
	public Address addressObject = null;
	public Bitmap contactImageBitmap=null;
	/**
	 * Not set by the constructor, so it keeps the char zero value until a caller assigns it.
	 */
	public char headerName;
	public boolean isContactImageDownloaded=false;
	
	public Contacts()
	{
		projectOraseq="";
		contactOraseq="";
		firstName="";
		lastName="";
		partnerCode="";
		partnerTypeCode="";
		email="";
		mobilePhone="";
		workPhone="";
		addressObject = null;
		companyCode="";
		contactCode="";
		mSeparator=false;
		createdDate="";
		lastUpdatedDate="";
		partnerName="";
		isContactImageDownloaded=false;
	}
}
