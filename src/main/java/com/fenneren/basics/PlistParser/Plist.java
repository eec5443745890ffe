/*
 * Loads an XML property list into a PlistNode tree and writes it back out. Every constructor
 * except the empty one parses through initWithInputStream. That method builds a DOM, wraps the
 * first element under <plist> as m_rootDictionary, and leaves the field null when the input cannot
 * be used, which isValid reports. Key and path reads and writes are passed on to that root node,
 * and toString and writeToFile wrap the root's serialization in the plist header.
 */
package com.fenneren.basics.PlistParser;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class Plist
{
	private PlistNode 						m_rootDictionary  					= null;		/*	实际的根节点始终是第一个子节点, 因此我们用 Dictionary 类型的 PlistNode 记录它并用作后续随意使用	*/
		
	public Plist()
	{
		super();
		// Starts with an empty Dictionary root, so keys and paths can be set at once and toString
		// writes an empty dict.
		m_rootDictionary = new PlistNode("plist", PlistNodeType.Dictionary);
	}
	
	public Plist(File plistFile)
	{
		super();
		try
		{
			FileInputStream plistInputStream = new FileInputStream(plistFile);
			initWithInputStream(plistInputStream);
			// initWithInputStream catches its own errors, so this close is reached after parsing;
			// if opening the file fails, the root stays null and isValid returns false.
			plistInputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public Plist(InputStream plistInputStream)
	{
		super();
		initWithInputStream(plistInputStream);
	}
	
	public Plist (String sourceString)
	{
		super();
		try
		{
			// The string is turned into UTF-8 bytes; the parser then decodes them according to the
			// document's own XML declaration.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(sourceString.getBytes( "UTF-8" ));
			initWithInputStream(inputStream);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean isValid()
	{
		return (m_rootDictionary != null);
	}
	
	private void initWithInputStream(InputStream plistInputStream) 
	{
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance( ); 
			DocumentBuilder builder = builderFactory.newDocumentBuilder( ); 
			
			builder.setEntityResolver(new EntityResolver()
	        {
	            @Override
	            public InputSource resolveEntity(String publicId, String systemId)
	            throws SAXException, IOException
	            {
	                // - 所有外部实体 (包括 http://www.apple.com/DTDs/ 的 DTD) 都返回空内容的 InputSource, 使 parser 通过且不加载外部内容
	                return new InputSource(new StringReader(""));
	            }
	        });
			
			try
			{
				Document doc = builder.parse(plistInputStream);
				
				// A document whose root element is not plist leaves m_rootDictionary null, so
				// isValid returns false.
				if (doc.getDocumentElement().getNodeName().equals("plist"))
				{
					Element rootDictionaryElement = doc.getDocumentElement();
					
					// - 实际的根节点始终是第一个子元素, 将它作为 PlistNode 用作后续随意使用
					NodeList mainNodeList = rootDictionaryElement.getChildNodes();
					if (mainNodeList != null && mainNodeList.getLength() > 0)
					{
						Node mainNode = null;
						// Whitespace text and comment nodes before the value are skipped; the loop
						// stops at the first element, such as the dict in <plist> <dict>.
						for (int i = 0; i < mainNodeList.getLength() && mainNode == null; i++)
						{
							if (mainNodeList.item(i).getNodeType() == Node.ELEMENT_NODE)
							{
								mainNode = mainNodeList.item(i);
							}
						}
						if (mainNode != null)
						{
							// The wrapper's type follows that element's tag, so a top-level
							// <array> gives an Array root rather than a Dictionary.
							m_rootDictionary = new PlistNode("plist", mainNode);
						}
					}				
				}	
			}
			catch (SAXParseException e)
			{
				e.printStackTrace();
				
				m_rootDictionary = null;
			}
			
		}
		catch (Exception e)
		{
			// Failures other than SAXParseException land here and leave the field as it was before
			// parsing.
			e.printStackTrace();
		}
	}
	
	public PlistNode getValueForKey(String key)
	{
		// Returns null unless the root is a Dictionary holding the key; the node returned is the
		// live child, not a copy.
		return m_rootDictionary.getValueForKey(key);
	}
	
	public void setValueForKey(PlistNode valueNode, String key)
	{
		m_rootDictionary.setValueForKey(valueNode, key);
	}
	
	public void setValue(PlistNode valueNode)
	{
		// Stores valueNode under its own name and turns the root into a Dictionary, whatever type
		// it had before.
		m_rootDictionary.setValue(valueNode);
	}
	
	@Override
	public String toString()
	{
		String output = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				      + "<plist version=\"1.0\">\n";
		
		// The root writes itself at nesting 0, so its tags are unindented and each deeper level
		// gets three more spaces.
		if (m_rootDictionary != null)
		{
			output += m_rootDictionary.toString();
		}
		else
		{
			// With no root, an empty dict is written so the result is still a complete plist.
			output += "<dict></dict>\n";
		}

		output += "</plist>";

		return output;
	}
	
	public PlistNode getRootNode()
	{
		return m_rootDictionary;
	}

    // - 获取指定路径的子节点
    //   @param xPath: 通过相对路径标记的子结点指定, 例如: _profile 结点下名字为 identifier 和 value
    //   的子节点组成的路径为: "_profile/identifier/value"
    //   @retun: 若路径存在则返回所示子节点, 否则返回 null
	public PlistNode get(String xPath)
	{
		PlistNode    resultNode    = null;
		
		if (m_rootDictionary != null)
		{
			resultNode = m_rootDictionary.get(xPath);
		}
		
		return resultNode;
	}
	
    // - 设置指定路径的子节点
	//   @param xPath: 同 get
	//   @param newNode: 要放到路径上的节点 (复制后放入); 若设置路径中间结点不存在, 则自动生成 Dictionary 结点;
    //          特别地, 若路径指向数组里的一个节点, 则替换该节点, 超出数组范围的下标不做处理
	public void set(String xPath, PlistNode newNode)
	{
		if (m_rootDictionary != null)
		{
			// Unlike setValueForKey, the node is copied before insertion, and missing middle units
			// of the path are created.
			m_rootDictionary.set(xPath, newNode);
		}
	}
			
	public boolean writeToFile(File outputFile)
	{
		String content = toString();
		
		// 出错机会 1: 确保文件所在目录的存在
        boolean isOK = true;
        try
        {
        	File parentFile = outputFile.getParentFile();
        	// Parent directories are created only when missing; if mkdirs fails, no file is opened
        	// and false is returned. A SecurityException leaves isOK at true, so the write is
        	// still attempted.
        	if (parentFile != null && !parentFile.exists())
        	{
           	    isOK = parentFile.mkdirs();
        	}
        	else
        	{
        		isOK = true;
        	}
        }
        catch (SecurityException e)
        {
        }
	
		if (isOK)
		{
			try
			{
				OutputStream out = new FileOutputStream(outputFile);
				// stream tracks the outermost wrapper, so the finally block closes the writer,
				// which flushes its buffered text, or closes only out if the writer was never
				// built.
				Closeable stream = out;
				try
				{
					try
					{
						Writer writer = new OutputStreamWriter( out, "UTF-8" );
						stream = writer;
						writer.write(content);
					}
					catch (IOException e)
					{
						isOK = false;
						e.printStackTrace();
					}
					finally
					{
						stream.close();
					}
				}
				catch (IOException e)
				{
					isOK = false;
					e.printStackTrace();
				}
			}
			catch (FileNotFoundException e)
			{
				isOK = false;
				e.printStackTrace();
			}
		}
		
		return isOK;
	}
}
