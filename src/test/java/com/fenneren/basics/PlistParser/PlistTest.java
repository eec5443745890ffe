/*
 * Tests that Plist reads the same property-list document from a stream, a file and a string. It
 * also reaches and changes values by slash-separated paths, prints escaped XML that parses back to
 * equal values, and writes itself to disk. Path segments go by key in dictionaries and by number
 * in arrays. A failed parse leaves a Plist that is invalid but still prints an empty dictionary.
 */
package com.fenneren.basics.PlistParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class PlistTest {
	/**
	 * The DOCTYPE names a file that doesn't exist, so parsing succeeds only if the DTD is never
	 * fetched. The key "0" checks that a numeric-looking key stays a dictionary key, and maxImages
	 * is negative to check that the sign survives.
	 */
	static final String DOCUMENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"file:///no/such/PropertyList-1.0.dtd\">\n"
			+ "<plist version=\"1.0\">\n<dict>\n"
			+ "  <key>Name</key><string>Dragons</string>\n"
			+ "  <key>maxImages</key><integer>-12</integer>\n"
			+ "  <key>on</key><true/>\n"
			+ "  <key>off</key><false/>\n"
			+ "  <key>0</key><string>first.jpg</string>\n"
			+ "  <key>a</key><array>\n"
			+ "    <dict><key>b</key><string>in array</string></dict>\n"
			+ "    <string>second</string>\n"
			+ "  </array>\n"
			+ "</dict>\n</plist>\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Shared checks, reused for each input source and for documents that are printed and then
	 * parsed again.
	 */
	static void assertDocument(Plist plist) {
		assertTrue(plist.isValid());
		assertEquals("Dragons", plist.get("Name").getStringValue());
		assertEquals(PlistNodeType.Integer, plist.get("maxImages").getType());
		assertEquals(-12, plist.get("maxImages").getIntegerValue());
		assertTrue(plist.get("on").getBooleanValue());
		assertEquals(PlistNodeType.Boolean, plist.get("off").getType());
		assertFalse(plist.get("off").getBooleanValue());
		assertEquals(PlistNodeType.Array, plist.get("a").getType());
		assertEquals(2, plist.get("a").getArrayValue().size());
	}

	@Test
	public void readsAStreamAFileAndAStringWithoutFetchingTheDoctype() throws Exception {
		File file = folder.newFile("info.plist");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(DOCUMENT.getBytes(StandardCharsets.UTF_8));
		}

		assertDocument(new Plist(new ByteArrayInputStream(DOCUMENT.getBytes(StandardCharsets.UTF_8))));
		assertDocument(new Plist(file));
		assertDocument(new Plist(DOCUMENT));
	}

	@Test
	public void anythingButAPlistLeavesItInvalid() {
		// A root that isn't a plist, a truncated document, a plist without a dictionary, an
		// integer that isn't a number, and empty text.
		String[] notPlists = { "<html><body/></html>", "<plist><dict><key>a</key>", "<plist version=\"1.0\"/>",
				"<plist><dict><key>n</key><integer>many</integer></dict></plist>", "" };
		for (String text : notPlists) {
			Plist plist = new Plist(text);
			assertFalse(text, plist.isValid());
			assertNull(plist.get("a"));
			// Even when invalid, the Plist prints a plist whose body is an empty dictionary.
			assertTrue(plist.toString().endsWith("<dict></dict>\n</plist>"));
		}
		assertFalse(new Plist(new File(folder.getRoot(), "missing.plist")).isValid());
	}

	@Test
	public void getsByPathThroughDictionariesAndArrayIndexes() {
		Plist plist = new Plist(DOCUMENT);

		// Under the array a, "0" and "1" are indexes, while at the top level "0" is a dictionary
		// key. An index past the end, a missing key, a path through a string and the empty path
		// all give null.
		assertEquals("in array", plist.get("a/0/b").getStringValue());
		assertEquals("second", plist.get("a/1").getStringValue());
		assertEquals("first.jpg", plist.get("0").getStringValue());
		assertNull(plist.get("a/2"));
		assertNull(plist.get("a/0/c"));
		assertNull(plist.get("Name/x"));
		assertNull(plist.get("missing"));
		assertNull(plist.get(""));
	}

	static PlistNode string(String value) {
		PlistNode node = new PlistNode();
		node.setStringValue(value);
		return node;
	}

	@Test
	public void setsByPathReplacingCreatingAndReplacingArrayElements() {
		Plist plist = new Plist(DOCUMENT);

		plist.set("Name", string("Knights"));
		// The missing steps new and inner become dictionaries. The path a/7 lies past the array's
		// two elements, so that set is dropped and the size stays 2.
		plist.set("new/inner/leaf", string("deep"));
		plist.set("a/1", string("replaced"));
		plist.set("a/0/b", string("nested"));
		plist.set("a/7", string("ignored"));
		plist.set("0", string("other.jpg"));

		assertEquals("Knights", plist.get("Name").getStringValue());
		assertEquals(PlistNodeType.Dictionary, plist.get("new/inner").getType());
		assertEquals("deep", plist.get("new/inner/leaf").getStringValue());
		assertEquals("replaced", plist.get("a/1").getStringValue());
		assertEquals("nested", plist.get("a/0/b").getStringValue());
		assertEquals(2, plist.get("a").getArrayValue().size());
		assertEquals("other.jpg", plist.get("0").getStringValue());
	}

	@Test
	public void setsNullToRemoveAnEntryOrAnArrayElement() {
		Plist plist = new Plist(DOCUMENT);

		plist.set("Name", null);
		plist.set("a/0/b", null);
		assertNull(plist.get("Name"));
		assertNull(plist.get("a/0/b"));
		// Removing array element 0 shifts "second" down from index 1 to index 0.
		plist.set("a/0", null);
		assertEquals(1, plist.get("a").getArrayValue().size());
		assertEquals("second", plist.get("a/0").getStringValue());
	}

	@Test
	public void aDictionaryKeepsItsKeysWhenSetByPathAndPrinted() {
		// A dictionary with number-like keys must stay a dictionary, both when it is set by path
		// and after printing and parsing again.
		HashMap<String, PlistNode> entries = new HashMap<String, PlistNode>();
		entries.put("0", string("first.jpg"));
		entries.put("1", string("second.jpg"));
		PlistNode images = new PlistNode();
		images.setDictionaryValue(entries);
		Plist plist = new Plist(DOCUMENT);

		plist.set("images", images);
		assertEquals("first.jpg", plist.get("images/0").getStringValue());
		assertEquals("second.jpg", plist.get("images/1").getStringValue());
		Plist again = new Plist(plist.toString());
		assertEquals("first.jpg", again.get("images/0").getStringValue());
		assertEquals("second.jpg", again.get("images/1").getStringValue());
	}

	@Test
	public void printsEscapedXmlThatReadsBackToTheSameValues() {
		Plist plist = new Plist(DOCUMENT);
		plist.set("text", string("a < b & c > d"));
		// setValueForKey takes the value first and the key second, and the ampersand in the key
		// must be escaped too.
		plist.setValueForKey(string("by key"), "k&y");

		String printed = plist.toString();
		assertTrue(printed.contains("<string>a &lt; b &amp; c &gt; d</string>"));
		assertTrue(printed.contains("<key>k&amp;y</key>"));
		Plist again = new Plist(printed);
		assertDocument(again);
		assertEquals("a < b & c > d", again.get("text").getStringValue());
		assertEquals("by key", again.get("k&y").getStringValue());
		assertEquals("in array", again.get("a/0/b").getStringValue());
	}

	@Test
	public void writesToAFileMakingItsFolders() {
		File file = new File(folder.getRoot(), "one/two/out.plist");

		assertTrue(new Plist(DOCUMENT).writeToFile(file));
		assertDocument(new Plist(file));
		// Writing to a path that is an existing folder fails and returns false.
		assertFalse(new Plist(DOCUMENT).writeToFile(folder.getRoot()));
	}
}
