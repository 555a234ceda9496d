/*
 * Holds a named key and value pair with three flags. Clickable defaults to false, while switch
 * status and primitive default to true.
 */
package com.cmic.ObjectClass;

import java.io.Serializable;

public class Fields implements Serializable
{

    private static final long serialVersionUID = 1L;
    public String fieldName="";
    public String fieldKey="";
    public String fieldValue="";
    public boolean isClickable=false;
    public boolean switchStatus=true;
    public boolean isPrimitive=true;
}
