/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.cmic.ObjectClass;

public class Dump 
{
}
