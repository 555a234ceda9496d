/*
 * Holds a region code and name, both reset to empty strings by the constructor.
 */
package com.cmic.ObjectClass;

import java.io.Serializable;

public class Region implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String regionCode ="";
    public String regionName ="";
    
    public Region()
    {
    	regionCode ="";
    	regionName ="";
    }
}
