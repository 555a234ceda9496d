/*
 * Holds a postal address as six public string fields, all starting as empty strings. The copy
 * constructor builds a separate Address with the same field values, so later changes to one
 * object's fields do not affect the other.
 */
package com.cmic.ObjectClass;

import java.io.Serializable;

public class Address implements Serializable
{

    private static final long serialVersionUID = 1L;
    public String addressLine1 ="";
    public String addressLine2="";
    public String addressLine3=""; 
    public String regionCode=""; 
    public String postalCode=""; 
    public String country=""; 
    
    public Address()
    {
    	this.addressLine1 ="";
        this.addressLine2="";
    	this.addressLine3="";
    	this.regionCode="";
    	this.postalCode="";
    	this.country="";
    }
    
    public Address(Address cloneObject)
    {
    	this.addressLine1 = cloneObject.addressLine1;
        this.addressLine2 = cloneObject.addressLine2;
    	this.addressLine3 = cloneObject.addressLine3;
    	this.regionCode = cloneObject.regionCode;
    	this.postalCode = cloneObject.postalCode;
    	this.country = cloneObject.country;
    }
}
