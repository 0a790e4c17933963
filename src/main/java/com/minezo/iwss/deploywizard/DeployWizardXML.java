/*
 * Parses XML into a DOM with external entities and DOCTYPE declarations disabled, then offers
 * lookups by tag name. It can return the first element's text, a child's text inside the first
 * section, or one map per repeated element. The String constructor pre-escapes the input and
 * throws parse errors to its caller. The InputStream constructor prints them and leaves doc null,
 * as the no-argument constructor does, so any later lookup throws NullPointerException.
 */
package com.minezo.iwss.deploywizard;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DeployWizardXML {
	
	private Document doc;
	
	public DeployWizardXML() throws ParserConfigurationException, SAXException, IOException {
		super();
	}
	
	public DeployWizardXML(String inputxml) throws ParserConfigurationException, SAXException, IOException {
		super();
        DocumentBuilderFactory dd = 
                javax.xml.parsers.DocumentBuilderFactory.newInstance();
        String FEATURE = "http://xml.org/sax/features/external-general-entities";
        dd.setFeature(FEATURE, false);
        FEATURE =
                    "http://xml.org/sax/features/external-parameter-entities";
        dd.setFeature(FEATURE, false);
        FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
        dd.setFeature(FEATURE, true);
        DocumentBuilder db = dd.newDocumentBuilder();
        // Every "&" is escaped, so a bare ampersand parses as text, and an entity already present
        // such as "&lt;" comes back as the literal text "&lt;". The four listed case spellings of
        // "<br>" become the placeholder BRBRBR so they don't open unclosed elements; other forms
        // such as "<br/>" are left as they are.
        String encodedxml = inputxml.replaceAll("&", "&amp;");
        String encodedxml1 = encodedxml.replaceAll("<br>", "BRBRBR");
        encodedxml = encodedxml1.replaceAll("<BR>", "BRBRBR");
        encodedxml1 = encodedxml.replaceAll("<Br>", "BRBRBR");
        encodedxml = encodedxml1.replaceAll("<bR>", "BRBRBR");
        doc = db.parse(new InputSource(new StringReader(encodedxml)));        
	}
	
	public DeployWizardXML(InputStream in){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		
		try {
			String FEATURE =
			              "http://xml.org/sax/features/external-general-entities";
			dbf.setFeature(FEATURE, false);
			FEATURE =
			                    "http://xml.org/sax/features/external-parameter-entities";
			dbf.setFeature(FEATURE, false);
			FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
			dbf.setFeature(FEATURE, true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			doc = db.parse(in);
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Searches the whole document, uses the first matching element, and returns its first child's
	 * node value. That is the text only when the first child is a text node. It returns "" when no
	 * element matches or the element is empty.
	 */
	public String getValue(String key){
		 NodeList section_nodes = doc.getElementsByTagName(key);
		 if (section_nodes == null) return "";
	        
	     Node section_node = section_nodes.item(0);
	     if (section_node == null) return "";
	     
	     if (section_node.getFirstChild() == null) return "";
			 
		 return section_node.getFirstChild().getNodeValue();
	}
	
	/**
	 * Matches key_name case-insensitively among the direct children of the first section element
	 * only, and the first match wins. It returns "" when the section or key is absent or the key
	 * is empty.
	 */
	public String getKeyValue(String section_name, String key_name){
		// Get section node
        NodeList section_nodes = doc.getElementsByTagName(section_name);
        if (section_nodes == null) return "";
        
        Node section_node = section_nodes.item(0);
        if (section_node == null) return "";
        
        NodeList key_nodes = section_node.getChildNodes();
        if (key_nodes == null) return "";
        
        // Get key node
        for (int j = 0; j < key_nodes.getLength(); ++j) {
        	if (key_name.equalsIgnoreCase(key_nodes.item(j).getNodeName())){
        		if (key_nodes.item(j).getFirstChild() == null) return "";
        		return key_nodes.item(j).getFirstChild().getNodeValue();
        	}
        }
        
        return "";
	}
	
	/**
	 * Each matching element must carry a guid attribute, or getNamedItem returns null and a
	 * NullPointerException follows. Child node names become keys; whitespace text nodes add a
	 * "#text" entry, and a later child with the same name overwrites an earlier one. With no
	 * matches, the list is empty.
	 */
	public ArrayList<HashMap<String,String>> getNodeValue(String node_name){
		 NodeList nodes = doc.getElementsByTagName(node_name);
		 if (nodes == null) return null;
	    
		 ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		
		 for (int i =0; i<nodes.getLength(); i++){
			  HashMap<String,String> map = new HashMap<String,String>();
			  
			  Node node = nodes.item(i);
			  String guid = node.getAttributes().getNamedItem("guid").getNodeValue();
			  map.put("guid", guid);
			  
			  NodeList nodeItems = node.getChildNodes();
			  
			  
			  for (int j=0; j<nodeItems.getLength(); j++){
				  Node nodeItem = nodeItems.item(j);
				  
				  String key = nodeItem.getNodeName();
				  String value = "";
				  
				  if (nodeItem.getFirstChild() != null){
					  value = nodeItem.getFirstChild().getNodeValue();
				  }
				  
				  map.put(key, value);
			  }
			  
			  list.add(map);
		 }
		 
		 return list;
	}
	
    /**
     * Parses a sample cluster document and prints cluster_id, then each node's entries as key and
     * value joined with no separator, in HashMap order.
     */
    public static void main(String args[]) throws ParserConfigurationException, SAXException, IOException {
		DeployWizardXML xml = new DeployWizardXML(" <cluster><is_cluster>true</is_cluster><cluster_id>1</cluster_id><name>My Cluster Name</name><desc>My cluster description</desc><cluster_ip>10.1.1.1</cluster_ip><preemption>yes</preemption><deploy_mode>bridge</deploy_mode><ha_mode>ap</ha_mode><nodes><node guid=\"guid01\"><hostname>iwsva01</hostname><weight>128</weight><heartbeat_ip>169.254.1.1</heartbeat_ip><is_local>false</is_local><role>Parent</role></node><node guid=\"guid02\"><hostname>iwsva02</hostname><weight>128</weight><heartbeat_ip>169.254.1.2</heartbeat_ip><is_local>false</is_local><role>Child</role></node></nodes></cluster>");
		System.out.println(xml.getValue("cluster_id"));
		
		ArrayList<HashMap<String,String>> list = xml.getNodeValue("node");
		for (int i =0;i<list.size(); i++){
			HashMap<String,String> map = list.get(i);
			
			Iterator ite = map.entrySet().iterator();
			while(ite.hasNext()){
				Map.Entry enty = (Map.Entry)ite.next();
				System.out.println(enty.getKey().toString() + enty.getValue().toString());
			}
		}
	}
}
