/*
 * Holds one property list value of any type in a single class, with m_type choosing which of the
 * value fields counts. The DOM constructor dispatches on the element's tag to a parse method, and
 * the dict and array parsers build their children through the same constructor, so a whole subtree
 * is built recursively. toString serializes recursively, setting each child's nesting just before
 * printing it. get and set walk a slash-separated PlistXPath one unit at a time: numeric units
 * index arrays, and other units are dictionary keys.
 */
package com.fenneren.basics.PlistParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlistNode
{
	/**
	 * The DOM element this node was parsed from; it stays null for nodes built in code.
	 */
	private Node 								m_propertyPlistNode 	= null;
	private String		    					m_name             		= "";		// 包括 dict 在内的每个属性节点都有自己的名称
	private PlistNodeType						m_type					= PlistNodeType.Undefined;
	/**
	 * Indentation depth used by getSpace. A parent's toString overwrites it on each child just
	 * before printing that child.
	 */
	private int             					m_nesting           	= 0;
	/**
	 * Both collections start empty rather than null, so setValue and appendChild can add to them
	 * without a check.
	 */
	private HashMap<String, PlistNode>			m_dictionary          	= new HashMap<String, PlistNode>();
	private ArrayList<PlistNode>				m_array          		= new ArrayList<PlistNode>();
	private boolean                      		m_boolean               = false;
	private int                     			m_integer               = 0;
	private String  							m_string            	= "";
	
	public PlistNode()
	{

	}
	
	// - 复制目标节点生成新节点
	public PlistNode(PlistNode anotherNode)
	{
		// A null source leaves an Undefined node that prints as an empty string.
		if (anotherNode != null)
		{
		    this.m_name = anotherNode.m_name;
		    this.m_type = anotherNode.m_type;
		    this.m_nesting = anotherNode.m_nesting;
		    this.m_boolean = anotherNode.m_boolean;
		    this.m_integer = anotherNode.m_integer;
		    this.m_string = anotherNode.m_string;

			// Both collections are copied whatever the type, and each child is copied recursively,
			// so the copy shares no PlistNode with the source; null children are dropped.
			if (anotherNode.m_dictionary != null)
			{
			    m_dictionary = new HashMap<String, PlistNode>();
			    for (Map.Entry<String, PlistNode> oneEntry : anotherNode.m_dictionary.entrySet())
			    {
			    	PlistNode oneSubNode = oneEntry.getValue();
			    	if (oneSubNode != null)
			    	{
			    	    PlistNode newSubNode = new PlistNode(oneSubNode);
			    	    m_dictionary.put(oneEntry.getKey(), newSubNode);
		        	}
			    }
			}

			if (anotherNode.m_array != null)
			{
			    m_array = new ArrayList<PlistNode>();
			    for (PlistNode oneNode : anotherNode.m_array)
			    {
			    	if (oneNode != null)
			    	{
     			    	PlistNode newNode = new PlistNode(oneNode);
			        	m_array.add(newNode);
	    	    	}
			    }
			}
			
			if (anotherNode.m_propertyPlistNode != null)
			{
				// cloneNode(true) copies the whole DOM subtree, so the copy does not share the
				// source element.
				m_propertyPlistNode = anotherNode.m_propertyPlistNode.cloneNode(true);
			}
		}	
	}
	
	public PlistNode(String propertyName)
	{
		super();
		if (propertyName != null)
		{
		    m_name = propertyName;
		}
	}

	public PlistNode(String propertyName, PlistNodeType nodeType)
	{
		super();
		
		m_type = nodeType;
		if (propertyName != null)
		{
		    m_name = propertyName;
		}
	}
	
	public PlistNode(String propertyName, Node propertyPlistNode)
	{
		super();
		m_propertyPlistNode = propertyPlistNode;
		if (propertyName != null)
		{
		    m_name = propertyName;
		}
		
		// The node must be non-null here. A tag outside these six leaves the type Undefined, which
		// toString writes as nothing.
		if (m_propertyPlistNode.getNodeName() != null)
		{
			if (m_propertyPlistNode.getNodeName().equals("string"))
			{
			    m_type = PlistNodeType.String;
				parseStringValue();
			}
			else if (m_propertyPlistNode.getNodeName().equals("integer"))
			{
			    m_type = PlistNodeType.Integer;
				parseIntegerValue();
			}
			else if (m_propertyPlistNode.getNodeName().equals("array"))
			{
			    m_type = PlistNodeType.Array;
				parseArrayValue();
			}
			else if (m_propertyPlistNode.getNodeName().equals("dict"))
			{
			    m_type = PlistNodeType.Dictionary;
				parseDictionaryValue();
			}
			else if (m_propertyPlistNode.getNodeName().equals("true") || m_propertyPlistNode.getNodeName().equals("false"))	// <true/> <false/>
			{
			    m_type = PlistNodeType.Boolean;
				parseBooleanValue();
			}
		}
	}
	
	private void parseDictionaryValue()
	{
		m_dictionary = new HashMap<String, PlistNode>();
		
		// Holds the text of the last <key> seen until a value consumes it. For
		// <key>a</key><string>x</string> the string node is built with name "a" and stored under
		// "a". Two keys in a row keep only the second, and a <key/> with no text leaves the
		// previous value in place.
		String currentKey = "";
		
		NodeList nodeList = m_propertyPlistNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			String nodeName = nodeList.item(i).getNodeName();
			
			// Whitespace text nodes are named #text and match neither branch, so they are skipped.
			if ( isDictionaryKeyNodeWithName(nodeName) )	// <key>...</key>
			{
				if (nodeList.item(i).getFirstChild() != null && nodeList.item(i).getFirstChild().getNodeValue() != null)
				{
					currentKey = nodeList.item(i).getFirstChild().getNodeValue();
				}
			}
			else if ( isDictionaryValueNodeWithName(nodeName) )	// <string></string>, <integer></integer>, ...
			{
				PlistNode newNode = new PlistNode(currentKey, nodeList.item(i));
				
				// A value with no key before it gets the name "" and is dropped. A repeated key
				// replaces the earlier entry.
				if (!newNode.getName().equals(""))
				{
					// - 每个 key 和 value 对需要先解析 key, 再解析 value, 因此 key 的名字到下一个解析 value 节点才能用上
					m_dictionary.put(newNode.getName(), newNode);
					
					currentKey = "";
				}
			}
		}
	}

	private void parseArrayValue()
	{
		m_array = new ArrayList<PlistNode>();
			
		// Always true when called from the DOM constructor, which sets the type first.
		if ( m_type == PlistNodeType.Array )
		{
			NodeList nodeList = m_propertyPlistNode.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				String nodeName = nodeList.item(i).getNodeName();
				
				if ( nodeName.equals( "string" ) || nodeName.equals( "integer" ) || nodeName.equals( "dict" ) || nodeName.equals( "array" ) || nodeName.equals("true") || nodeName.equals("false") )
				{
					// Array elements are unnamed; their position is their only address, used by
					// numeric path units.
					PlistNode newNode = new PlistNode("", nodeList.item(i));
					m_array.add( newNode );
				}
			}
		}
	}
	
	private void parseBooleanValue()
	{
		if (m_propertyPlistNode.getNodeName() != null)
		{
		    // 标签为 <true/> 或 <false/>
		    if (m_propertyPlistNode.getNodeName().equals("true"))
		    {
		    	m_boolean = true;
		    }
		    else
		    {
		    	m_boolean = false;
		    }
		}
	}
	
	private void parseIntegerValue()
	{
		if (m_propertyPlistNode.getFirstChild() != null && m_propertyPlistNode.getFirstChild().getNodeValue() != null)
		{
			String valueString = m_propertyPlistNode.getFirstChild().getNodeValue();
			
			// parseInt accepts only optional sign and digits within int range, so text such as "
			// 5" or "3000000000" throws NumberFormatException out of the constructor; when it
			// comes from Plist parsing, the outer catch leaves the root unchanged. An empty
			// <integer/> keeps 0.
			m_integer = Integer.parseInt(valueString);
		}
	}
	
	private void parseStringValue()
	{
		if (m_propertyPlistNode.getFirstChild() != null && m_propertyPlistNode.getFirstChild().getNodeValue() != null)
		{
			// Only the first child node's text is read; an empty <string/> keeps "".
			m_string = m_propertyPlistNode.getFirstChild().getNodeValue();
		}
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public void setName(String newName)
	{
		m_name = newName;
	}
	
	// - 转义 XML 特殊字符, 使文本内容不会破坏输出结构
	private static String escapeXml(String text)
	{
		if (text == null)
		{
			return null;
		}
		// & is replaced first, so the & of the entities added after it is not escaped again:
		// "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	@Override
	public String toString()
	{
		String output = "";
				
		switch (m_type)
		{
		case Undefined:
			break;
		case String:
			output += getSpace() + "<string>";
			if (m_string != null)
			{
				output += escapeXml(m_string);
			}
			output += "</string>\n";
			break;
		case Integer:
			output += getSpace() + "<integer>";
			output += Integer.toString(m_integer);
			output += "</integer>\n";
			break;
		case Boolean:
			// Assignment rather than append, but output is still "" at this point, so the result
			// is the same.
			output = getSpace();
			if (m_boolean)
			{
				output += "<true/>\n";
			}
			else
			{
				output += "<false/>\n";
			}
			break;
		case Array:
			output += getSpace() + "<array>\n";
			if (m_array != null)
			{
				for (PlistNode oneNode : m_array)
				{
					if (oneNode != null)
					{
						// Each child is printed one level deeper: a dict at nesting 1 has 3
						// leading spaces and its items 6.
						oneNode.setNesting( m_nesting + 1 );
						output += oneNode.toString();
					}
				}
			}
			output += getSpace() + "</array>\n";
			break;
		case Dictionary:
			output += getSpace() + "<dict>\n";
			if (m_dictionary != null)
			{
				// HashMap order decides the output order, so keys need not come out in the order
				// they were parsed.
				for (Map.Entry<String, PlistNode> entry : m_dictionary.entrySet())
				{
					PlistNode node = entry.getValue();
					node.setNesting( m_nesting + 1 );
					String subNodeString = node.toString();
					// A child that prints nothing, such as an Undefined node, is written without
					// its key.
					if (subNodeString != null && subNodeString.length() > 0)
					{
					    // The key uses the child's indentation, so the key and its value line up.
					    output += node.getSpace() + "<key>" + escapeXml(entry.getKey()) + "</key>\n";
				        output += subNodeString;
					}
				}
			}
			output += getSpace() + "</dict>\n";
		}

		return output;
	}

	public PlistNodeType getType()
	{
		return m_type;
	}

	private boolean isDictionaryValueNodeWithName(String nodeName)
	{
		boolean isValueNode = false;

		if (nodeName.equals("string") || nodeName.equals("integer") || nodeName.equals("true") || nodeName.equals("false") || nodeName.equals("array") || nodeName.equals("dict"))
		{
			isValueNode = true;
		}

		return isValueNode;
	}

	private boolean isDictionaryKeyNodeWithName(String nodeName)
	{
		boolean isKeyNode = false;

		if (nodeName.equals("key"))
		{
			isKeyNode = true;
		}

		return isKeyNode;
	}

	public String getStringValue()
	{
		return m_string;
	}
	
	/**
	 * Each setter also switches the type; the other value fields are kept but are no longer
	 * printed.
	 */
	public void setStringValue(String newValue)
	{
		m_string = newValue;
		m_type = PlistNodeType.String;
	}

	public int getIntegerValue()
	{
		return m_integer;
	}
	
	public void setIntegerValue(int newValue)
	{
		m_integer = newValue;
		m_type = PlistNodeType.Integer;
	}

	public boolean getBooleanValue()
	{
		return m_boolean;
	}
	
	public void setBooleanValue(boolean newValue)
	{
		m_boolean = newValue;
		m_type = PlistNodeType.Boolean;
	}

	public ArrayList<PlistNode> getArrayValue()
	{
		// Returns the node's own list, so changes to it change this node.
		return m_array;
	}
	
	public void setArrayValue(ArrayList<PlistNode> newValue)
	{
		m_array = newValue;
		m_type = PlistNodeType.Array;
	}

	public HashMap<String, PlistNode> getDictionaryValue()
	{
		return m_dictionary;
	}
	
	public void setDictionaryValue(HashMap<String, PlistNode> newValue)
	{
		m_dictionary = newValue;
		m_type = PlistNodeType.Dictionary;
	}

	
	public PlistNode getValueForKey(String key)
	{
		PlistNode value = null;
		
		if (m_type == PlistNodeType.Dictionary && m_dictionary.containsKey(key))
		{
			value = m_dictionary.get(key);
		}
		
		return value;
	}
	
	public void setValueForKey(PlistNode valueNode, String key)
	{
		// Ignored unless this node is already a Dictionary. The node itself is stored, not a copy,
		// and it is renamed to key.
		if (key != null && valueNode != null && m_type == PlistNodeType.Dictionary)
		{
			m_dictionary.put(key, valueNode);
			valueNode.setName(key);
		}
	}
	
	public void setValue(PlistNode valueNode)
	{
		if (valueNode != null)
		{
			// The node's current name is the key, and the type becomes Dictionary even if this
			// node held another type.
			m_dictionary.put(valueNode.getName(), valueNode);
			
			m_type = PlistNodeType.Dictionary;
		}
	}
	
	public void appendChild(PlistNode valueNode)
	{
		if (valueNode != null)
		{
			// Forces the Array type; the element keeps its name, which array output ignores.
			m_array.add(valueNode);
			
			m_type = PlistNodeType.Array;
		}
	}
	
	public int getNesting()
	{
		return m_nesting;
	}

	public void setNesting(int newNesting)
	{
		m_nesting = newNesting;
	}

	public String getSpace()
	{
		String output = "";

		for (int i = 0; i < m_nesting; i ++)
		{
			// Three spaces per level: nesting 2 gives six spaces.
			output = output + "   ";
		}

		return output;
	}	
	
    // - 获取指定路径的子节点
    //   @param xPath: 通过相对路径标记的子结点指定, 例如: _profile 结点下名字为 identifier 和 value
    //   的子节点组成的路径为: "_profile/identifier/value"
    //   @retun: 若路径存在则返回所示子节点, 否则返回 null
	public PlistNode get(String xPath)
	{
		PlistNode	 resultNode	= null;
		
		// A null or empty path returns null.
		if (xPath != null && !xPath.equals(""))
		{
			resultNode = get(new PlistXPath(xPath));
		}
		
		return resultNode;
	}
	
	// - 递归
	public PlistNode get(PlistXPath xPath)
	{
		PlistNode	 resultNode	= null;
		
		if (xPath != null && xPath.isValid())
		{
			// - 定位到下一级路径中指定的子结点
			PlistNode unitNode = subNodeByName(xPath.getCurrentNodeName());
				
			if (unitNode != null)
			{
				// - 若当前路径已经指向目标节点, 则直接返回; 否则递归调用 get
				if (xPath.isTarget())
				{
		            resultNode = unitNode;
				}
				else
				{
		            resultNode = unitNode.get(xPath.nextLevelPath());
	            }
			}	
		}
		
		return resultNode;
	}
	
	// - 设置指定路径的子节点
	// @param xPath: 同 get
	// @param newNode: 要放到路径上的节点 (复制后放入); 若设置路径中间结点不存在, 则自动生成 Dictionary 结点;
	//        特别地, 若路径指向数组里的一个节点, 则替换该节点, 超出数组范围的下标不做处理
	public void set(String xPath, PlistNode newNode)
	{
		if (xPath != null && !xPath.equals(""))
		{
			set(new PlistXPath(xPath), newNode);
		}
	}

	public void set(PlistXPath xPath, PlistNode newNode)
	{
		boolean isDictionaryOrArray = false;
		// Only container nodes can take a child; on any other type the call does nothing.
		if ( m_type == PlistNodeType.Dictionary || m_type == PlistNodeType.Array )
		{
			isDictionaryOrArray = true;
		}
		
		if (xPath != null && xPath.isValid() && isDictionaryOrArray)
		{
			if (xPath.isTarget())
			{
				// - 设置 key 的 value 为新节点 (若原先已存在则替换, 否则新建)
				setSubNodeByName(xPath.getCurrentNodeName(), (newNode != null) ? new PlistNode(newNode) : null);
			}
			else
			{
				String currentNodeName = xPath.getCurrentNodeName();
				PlistNode unitNode = subNodeByName(currentNodeName);
				if (unitNode == null)
				{
					// 若设置路径中间部分中的结点不存在, 则自动生成 Dictionary 类型的结点来完成递归
					unitNode = new PlistNode(currentNodeName, PlistNodeType.Dictionary);
					m_dictionary.put(currentNodeName, unitNode);
				}
				
				// 递归调用下一级子节点的 set 完成路径
				unitNode.set(xPath.nextLevelPath(), newNode);
			}
		}
	}

    // - 获取子节点. 路径中的子结点名称分为 2 种类型: 数字 (数组元素), 字符串 (字典 key)
	private PlistNode subNodeByName(String nodeName)
	{
		PlistNode		subNode				= null;
		boolean			wasDetermined		= false;
		
		int				integerValue		= -1;
		try
		{
			integerValue = Integer.valueOf(nodeName).intValue();
		} 
		catch(NumberFormatException nfe)
		{

		}
		// Negative numbers such as "-1" keep -1 and are looked up as dictionary keys. An index
		// past the end of an array gives null.
		if (integerValue > -1)
		{
			if (m_type == PlistNodeType.Array)
			{
				if (m_array.size() > integerValue)
				{
					subNode = m_array.get(integerValue);
					wasDetermined = true;
				}
			}
		}
		
		// On a Dictionary a numeric unit falls through to here, so a key such as "0" still
		// matches.
		if (!wasDetermined)
		{
			if (m_type == PlistNodeType.Dictionary && m_dictionary.containsKey(nodeName))
			{
				subNode = m_dictionary.get(nodeName);
			}
		}
		
		return subNode;
	}
	
	private void setSubNodeByName(String nodeName, PlistNode newNode)
	{
		int	integerValue	= -1;
		try
		{
			integerValue = Integer.valueOf(nodeName).intValue();
		} 
		catch(NumberFormatException nfe)
		{

		}
		
		// In an array a numeric unit is an index: one past the end is ignored, and a null node
		// removes the element, which shifts later indexes down by one. In a dictionary it is a key.
		if (integerValue > -1 && m_type == PlistNodeType.Array)
		{
			if (m_array.size() > integerValue)
			{
				if (newNode != null)
				{
					m_array.set(integerValue, newNode);
				}
				else
				{
					m_array.remove(integerValue);
				}
			}
		}
		else
		{
			// The node is renamed to the key so its name and the map agree.
			if (m_dictionary.containsKey(nodeName))
			{
				m_dictionary.remove(nodeName);
			}

			if (newNode != null)
			{
				m_dictionary.put(nodeName, newNode);
				newNode.setName(nodeName);
			}
		}
	}
}
