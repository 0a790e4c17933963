package com.minezo.iwss.gui;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Wraps a DOM document. The value getters reset and fill the shared xmlstr field, so two such
 * calls must not run at once on one instance.
 */
public class IWSSXML {

	/**
	 * Starts from an empty IWSSINI root, which becomes root_node for sections added later.
	 */
	public IWSSXML() throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dd = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dd.newDocumentBuilder();
		iwssdoc = db.parse (new InputSource(new StringReader("<IWSSINI></IWSSINI>")));
		root_node = iwssdoc.getFirstChild();
	}

    /**
     * Input containing a DOCTYPE is rejected with SAXException, and external entities are not
     * resolved.
     */
    public IWSSXML(String inputxml) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory dd = DocumentBuilderFactory.newInstance();
		String FEATURE = "http://xml.org/sax/features/external-general-entities";
		dd.setFeature(FEATURE, false);
		FEATURE = "http://xml.org/sax/features/external-parameter-entities";
		dd.setFeature(FEATURE, false);
		FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
		dd.setFeature(FEATURE, true);
		DocumentBuilder db = dd.newDocumentBuilder();

        // encode all characters '&' as '&amp;' before XML parsing
		String encodedxml = inputxml.replaceAll("&","&amp;");
		// to encode <br> to BRBRBR.
		String encodedxml1 = encodedxml.replaceAll("<br>","BRBRBR");
		encodedxml = encodedxml1.replaceAll("<BR>","BRBRBR");
		encodedxml1 = encodedxml.replaceAll("<Br>","BRBRBR");
		encodedxml = encodedxml1.replaceAll("<bR>","BRBRBR");
		iwssdoc = db.parse (new InputSource(new StringReader(encodedxml)));
		root_node = iwssdoc.getFirstChild();
	}

	/**
	 * Searches only the first element named section_name anywhere in the document. The key name is
	 * matched ignoring case, and the first match wins. An empty element returns "", and a missing
	 * section or key returns null. Child markup is kept, so "<StatusInfo><b>x</b></StatusInfo>"
	 * yields "<b>x</b>".
	 */
	public String GetKeyValue(String section_name, String key_name) {
		NodeList section_nodes = iwssdoc.getElementsByTagName(section_name);
		if(section_nodes == null )
			return null;
		Node section_node = (section_nodes.item(0));

		if(section_node == null)
			return null;

		NodeList key_nodes = section_node.getChildNodes();

		if(key_nodes == null )
			return null;

		for(int j=0;j < key_nodes.getLength();j++){
			if(key_name.equalsIgnoreCase(key_nodes.item(j).getNodeName())){
				if ((key_nodes.item(j).getFirstChild()) == null){//for <keyword></keyword>
					return "";
				}
				else{
					// Must be reset first, because Convert_Node_ToString appends to xmlstr across
					// its recursive calls.
					xmlstr = "";
					return Convert_Node_ToString(key_nodes.item(j)); //typical "<a>key_value</a>"
				}
			}
		}

		return null;
	}

	// serialise the children of a node back to markup
	public String Convert_Node_ToString(Node node) {
		   // get a list of node entries
		   NodeList subnodes = node.getChildNodes();
		   // Writes child elements as bare tags; attributes are dropped and text is not
		   // re-escaped.
		   for (int i = 0; i < subnodes.getLength(); i++) {
			  Node subnode = subnodes.item(i);
			  if(!"#text".equals(subnode.getNodeName()))
			      xmlstr = xmlstr.concat("<").concat(subnode.getNodeName()).concat(">");
			  if(subnode.hasChildNodes())
			  	Convert_Node_ToString(subnode);
			  else if(subnode.getNodeValue() != null)
			    xmlstr = xmlstr.concat(subnode.getNodeValue());
			  if(!"#text".equals(subnode.getNodeName()))    
			      xmlstr = xmlstr.concat("</").concat(subnode.getNodeName()).concat(">");
		   }
			   return xmlstr.replaceAll("BRBRBR", "<br>");
	}

	/**
	 * Get the node length for the provided section name
	 * @param section_name
	 * @return the length of the node
	 */
    public int GetLength(String section_name) {
        // Counts every child node of the first section, including whitespace text nodes.
        NodeList section_nodes = iwssdoc.getElementsByTagName(section_name);
        if(section_nodes == null)
            return 0;
        Node section_node = (section_nodes.item(0));
        if(section_node == null)
            return 0;
        NodeList key_nodes = section_node.getChildNodes();
        if(key_nodes == null)
            return 0;

        return key_nodes.getLength();

    }

    /**
    * Get the key value identified by the provided index
    * @param section_name
    * @param index
    * @return key value
    */
    public String GetValueByIndex(String section_name, int index)
    {

        // index counts every child node, whitespace text included, and must be in
        // 0..GetLength(section_name)-1.
        NodeList section_nodes = iwssdoc.getElementsByTagName(section_name);
        if(section_nodes == null )
            return null;
        Node section_node = (section_nodes.item(0));

        if(section_node == null)
            return null;

        NodeList key_nodes = section_node.getChildNodes();

        if(key_nodes == null )
            return null;


        if ((key_nodes.item(index).getFirstChild()) == null){//for <keyword></keyword>
            return "";
        }
        else{
            xmlstr = "";
            return Convert_Node_ToString(key_nodes.item(index)); //typical "<a>key_value</a>"
        }

    }
    /**
    * Get the sub key value identified by the provided index
    * @param section_name
    * @param key_name
    * @param index
    * @return subkey value
    */
    public String GetSubValueByIndex(String section_name, String key_name, int index)
    {
        // Here index selects which occurrence of the section to use, not which key within it.
        NodeList section_nodes = iwssdoc.getElementsByTagName(section_name);
        if(section_nodes == null )
            return null;
        Node section_node = (section_nodes.item(index));

        if(section_node == null)
            return null;

        NodeList key_nodes = section_node.getChildNodes();

        if(key_nodes == null )
            return null;

        for(int j=0;j < key_nodes.getLength();j++){
            if(key_name.equalsIgnoreCase(key_nodes.item(j).getNodeName())){
                if ((key_nodes.item(j).getFirstChild()) == null){//for <keyword></keyword>
                    return "";
                }
                else{
                    xmlstr = "";
                    return Convert_Node_ToString(key_nodes.item(j)); //typical "<a>key_value</a>"
                }
            }
        }

        return null;
    }
    /**
     * Append the key value;
     * 1. If the key not exist, insert the key and key value;
     * 2. If the key exist, append the key value;
     */
    public boolean AppendKeyValue(String section_name, String key_name, String key_value) {
        // The old value is serialised text, so appending then storing through SetKeyValue writes
        // any child markup back as plain text.
        String old_value = GetKeyValue(section_name, key_name);
        if (null == old_value) {
            //if key not exist, then insert key and value
            return InsertKeyValue(section_name, key_name, key_value);
        } else {
            return SetKeyValue(section_name, key_name, old_value + key_value);
        }

    }

    /**
     * Insert section name, key name and value
     */
    public boolean InsertSection(String section_name, String key_name, String key_value) {
        // Always appends a new section under root, even when one with that name exists. Lookups by
        // name still find the earlier section first.
        Element section_element = iwssdoc.createElement(section_name);
        Element key_element = iwssdoc.createElement(key_name);
        Text key_text = iwssdoc.createTextNode(key_value);
        key_element.appendChild(key_text);
        section_element.appendChild(key_element);
        root_node.appendChild(section_element);
        return true;
    }
    /**
    * Delete Section
    */
    public boolean deleteSection(String section_name) {
        // Removes only the first section with this name.
        Node node = iwssdoc.getElementsByTagName(section_name).item(0);
        if (node == null)
            return false;
        node.getParentNode().removeChild(node);
        return true;
    }
    /**
     * Create and insert a key value
     * @param section_name
     * @param key_name
     * @param key_value
     * @return always true
     */
	public boolean InsertKeyValue(String section_name, String key_name, String key_value) {
		// The new key goes before existing children, so GetKeyValue finds it ahead of any older
		// key with the same name. If the section is missing, it is created under root_node.
		Element key_element = iwssdoc.createElement(key_name);
		Text key_text = iwssdoc.createTextNode(key_value);
		key_element.appendChild(key_text);

		NodeList section_nodes = iwssdoc.getElementsByTagName(section_name);
		if(section_nodes == null){
			Element section_element = iwssdoc.createElement(section_name);
			if (section_element.hasChildNodes()){// insert before the first child
				Node firstchild = section_element.getFirstChild();
				section_element.insertBefore(key_element, firstchild);
			}
			else
				section_element.appendChild(key_element);
			root_node.appendChild(section_element);
			return true;
		}
		Node section_node = (section_nodes.item(0));

		if(section_node == null){ //has no section name
			Element section_element = iwssdoc.createElement(section_name);
			if (section_element.hasChildNodes()){
				Node firstchild = section_element.getFirstChild();
				section_element.insertBefore(key_element, firstchild);
			}
			else
				section_element.appendChild(key_element);
			root_node.appendChild(section_element);
			return true;
		}
		//has section name but has no key name
		if (section_node.hasChildNodes()){
				Node firstchild = section_node.getFirstChild();
				section_node.insertBefore(key_element, firstchild);
			}
			else
		section_node.appendChild(key_element);

		return true;
	}

	public boolean SetKeyValue(String section_name, String key_name, String key_value) {
		// Updates the first matching key in document order across all sections with this name, and
		// returns false if none matches. An empty key gets a new text child; otherwise only its
		// first child's value is replaced.
		NodeList section_nodes = iwssdoc.getElementsByTagName(section_name);
		if(section_nodes == null )
			return false;
		for(int i =0; i < section_nodes.getLength(); i++)
		{
			Node section_node = (section_nodes.item(i));

			if(section_node == null){
				continue;
			}

			NodeList key_nodes = section_node.getChildNodes();

			if (key_nodes==null)
				continue;

			for(int j=0;j < key_nodes.getLength();j++){
				if(key_name.equalsIgnoreCase(key_nodes.item(j).getNodeName())){
					if (key_nodes.item(j).getFirstChild() == null)
						key_nodes.item(j).appendChild(iwssdoc.createTextNode(key_value));
					else
						key_nodes.item(j).getFirstChild().setNodeValue(key_value);
					return true;
				}
			}
		}
		return false;
	}


	private Document iwssdoc;
	private Node root_node;

	//for convert_node_to_string function
	private String xmlstr = "";
}
