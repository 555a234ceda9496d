/*
 * Pairs a company code with a company name, both defaulting to empty strings.
 */
package com.cmic.ObjectClass;

import java.io.Serializable;

public class Company implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String companyCode=""; 
    public String companyName=""; 

}
