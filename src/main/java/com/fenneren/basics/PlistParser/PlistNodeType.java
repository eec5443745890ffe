/*
 * Enumerates the value kinds a PlistNode can hold, with Undefined for none.
 */
package com.fenneren.basics.PlistParser;

public enum PlistNodeType
{
	Undefined,
	String,
	Array,
	Dictionary,
	Integer,
	Boolean
}
