/*
 * Holds a system user's contact record as strings: contact, partner and partner type codes, an
 * Oraseq value, partner name, and first and last name.
 */
package com.cmic.ObjectClass;

import java.io.Serializable;

public class SysUserContact implements Serializable
{

    private static final long serialVersionUID = 1L;
    public String sysContactCode="";
    public String sysPartnerCode="";
    public String sysPartnerTypeCode="";
    public String sysConatactOraseq="";
    public String sysPartnerName="";
    public String sysFirstName="";
    public String sysLastName="";
    
}
