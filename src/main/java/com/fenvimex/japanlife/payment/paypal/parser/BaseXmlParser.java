package com.fenvimex.japanlife.payment.paypal.parser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Shared base of the member and payment server answers. Every answer is one XML document:
 *
 * <pre>
 * &lt;response&gt;
 *     &lt;code&gt;0&lt;/code&gt;                      result code, 0 on success
 *     &lt;message&gt;&lt;/message&gt;               error message, empty on success
 *
 *     &lt;id&gt;123&lt;/id&gt;                        page_id=guest_regist: the member ID
 *
 *     &lt;payment_key&gt;KEY&lt;/payment_key&gt;     page_id=payment_url: the key that payment_info checks later
 *     &lt;payment_url&gt;URL&lt;/payment_url&gt;     page_id=payment_url: the page the browser opens
 *
 *     &lt;item_type&gt;1&lt;/item_type&gt;         page_id=payment_info: the bought item type
 *     &lt;quantity&gt;1&lt;/quantity&gt;           page_id=payment_info: how many
 * &lt;/response&gt;
 * </pre>
 *
 * BasicParse parses the stream and reads code and message. parse then reads the answer's own
 * elements from the same document. Text is trimmed; a missing element reads as null.
 */
public abstract class BaseXmlParser
{
	private InputStream m_cInputStream;
	private Element m_cRoot = null;
	private String m_szCode = null;
	private String m_szErrorMessage = null;

	public BaseXmlParser(InputStream cInputStream)
	{
		m_cInputStream = cInputStream;
	}

	public void BasicParse() throws ParserConfigurationException, SAXException, IOException
	{
		m_cRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(m_cInputStream).getDocumentElement();
		m_szCode = getElementText("code");
		m_szErrorMessage = getElementText("message");
	}

	/**
	 * Reads the answer's own elements. BasicParse must have run first.
	 */
	public abstract void parse();

	protected String getElementText(String szName)
	{
		NodeList cNodes = m_cRoot.getElementsByTagName(szName);
		if (cNodes.getLength() == 0)
		{
			return null;
		}
		return cNodes.item(0).getTextContent().trim();
	}

	public String getCODE()
	{
		return m_szCode;
	}

	public String getERRORMESSAGE()
	{
		return m_szErrorMessage;
	}
}
