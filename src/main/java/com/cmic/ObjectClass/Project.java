/*
 * Holds one TBL_PROJECTS row. The adapter sets isProjectDownloaded from that table's 0 or non-zero
 * column.
 */
package com.cmic.ObjectClass;

import java.io.Serializable;

public class Project implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String companyCode="";
	public String projectName="";
	public String projectCode="";
	public String projectOraseq="";
	public String projectCreateDate="";
	public boolean isProjectDownloaded=false;
}
