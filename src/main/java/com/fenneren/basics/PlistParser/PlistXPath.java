/*
 * Splits a slash-separated path into units that PlistNode walks one level at a time.
 * getCurrentNodeName gives the first unit, isTarget says whether it is the last, and nextLevelPath
 * builds a new path from the remaining units. A null or empty string leaves zero units, which
 * isValid rejects.
 */
package com.fenneren.basics.PlistParser;

public class PlistXPath
{
	private String        m_pathString = "";
	private String[]	  m_units = new String[0];

	public PlistXPath(String pathString)
	{
		super();
		initWithString(pathString);
	}
	
	@Override
	public String toString()
	{
		return m_pathString;
	}
	
	private void initWithString(String pathString)
	{
		if (pathString != null && !pathString.equals(""))
		{
			m_pathString = pathString;
		
		    // split drops trailing empty strings, so "a/b/" has two units, while "a//b" keeps an
		    // empty middle unit.
		    m_units = m_pathString.split("/"); 
		}
	}
	
	public boolean isTarget()
	{
		return m_units.length == 1;
	}
	
	public boolean isValid()
	{
		return m_units != null && m_units.length > 0;
	}
	
	public PlistXPath nextLevelPath()
	{
		String        nextPathString = "";
		
		for (int i = 1; i < m_units.length; i ++)
		{
            if (i != 1)
            {
                nextPathString += "/";
            }
			
			nextPathString += m_units[i];
		}
		
		return new PlistXPath(nextPathString);
	}
	
	public String getCurrentNodeName()
	{
		String currentNodeName = "";
		
		if (m_units.length > 0)
		{
			currentNodeName = m_units[0];
		}
		
		return currentNodeName;
	}
}
