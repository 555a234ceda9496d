/*
 * Holds one partner record: its keys, type code, name, owning project key, and creation and update
 * dates, all as strings.
 */
package com.cmic.ObjectClass;

import java.io.Serializable;

public class Partners implements Serializable
{

	private static final long serialVersionUID = 1L;
	public String partnerOraseq="";
	public String partnerCode="";
	public String partnerTypeCode="";
	public String partnerName="";
	public String projectOraseq ="";
	public String partnerCreateDate="";
	public String partnerLastUpdatedDate="";
}
