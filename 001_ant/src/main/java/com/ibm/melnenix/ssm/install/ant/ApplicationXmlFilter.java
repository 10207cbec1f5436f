package com.ibm.melnenix.ssm.install.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An Ant task to filter unused Web Services out of the application.xml
 */
public class ApplicationXmlFilter extends Task {

	private Set<String> enabledWebServices;	
	private File source;
	private File destination;

	public void execute(){
		// The setters reject bad values, but an attribute left off the task leaves its field null.
		if(source == null || destination == null){
			throw new BuildException("Source and destination files must be specified.");
		}
		
		enabledWebServices = buildEnabledWebServicesSet();
		
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities while parsing the source file
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document sourceDoc = docBuilder.parse(source);
			
			filterUnusedWebServices(sourceDoc);
			// Whitespace-only text is stripped so the indenting transformer can lay out the output
			// fresh, without blank gaps where modules were removed.
			filterWhiteSpace(sourceDoc);
			
			persist(sourceDoc, destination);
		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException("Error editing [" + source.getAbsolutePath() + "]", e);
		}
		
	}
		
	/**
	 * Utility method apply to remove all white space text from a
	 * document.
	 */
	private void filterWhiteSpace(Node node) {
		if(node.getNodeType() == Node.TEXT_NODE){
			String value = node.getNodeValue();
			if(value == null || "".equals(value.trim())){
				removeNode(node);
			}
		}else{
			// Works on a snapshot array because removing a child from the live NodeList would
			// shift the remaining indexes and skip siblings.
			for(Node child : getChildNodes(node)){
				filterWhiteSpace(child);
			}
		}
		
	}
	
	
	/**
	 * Inspect the XML DOM tree.  If a &lt;module&gt; element represents a 
	 * Web Service that isn't enabled, then remove it.
	 */
	private void filterUnusedWebServices(Node node){
		if("module".equals(node.getNodeName())){
			NamedNodeMap attributes = node.getAttributes();
			Node idAttribute = attributes.getNamedItem("id");
			
			if(idAttribute != null){
				String id = idAttribute.getNodeValue();
				if(id.startsWith("WAR_melnenix.local.ws-")){
		
					// The version is the text between the first and last '-', so
					// "WAR_melnenix.local.ws-v2-war" gives "v2". This has to match the keys built
					// from the ssm.ws.v* properties.
					String wsVersion = id.substring(id.indexOf('-')+1,id.lastIndexOf('-'));
								
					if(!isWebServiceEnabled(wsVersion)){
						removeNode(node);
					}
				}
			}
			
		}else{
			// Same snapshot reasoning as above. Matched <module> elements are removed whole and
			// are never descended into.
			for(Node child : getChildNodes(node)){
				filterUnusedWebServices(child);
			}
		}
	}


	
	/**
	 * Simple utility to wrap the child nodes in an array.
	 */
	private Node[] getChildNodes(Node node) {
		
		NodeList nodeList = node.getChildNodes();
		Node[] nodeArray = new Node[nodeList.getLength()];
		for(int i =0; i < nodeList.getLength(); i++){
			nodeArray[i] = nodeList.item(i);
		}
		return nodeArray;
	}


	/**
	 * Remove the given node from the Document.
	 */
	private void removeNode(Node node) {
		node.getParentNode().removeChild(node);
	}


	/**
	 * Whether the given Web Service version is enabled.
	 */
	private boolean isWebServiceEnabled(String wsVersion) {
		return enabledWebServices.contains(wsVersion);
	}
	
	
	/**
	 * Builds a list of what Web Services versions are enabled based on
	 * the ssm.ws.v* project properties.
	 */
	private Set<String> buildEnabledWebServicesSet() {
		Set<String> enabledWebServices = new HashSet<String>();
		Hashtable<?, ?> properties = getProject().getProperties();
		
		for(Map.Entry<?,?> entry : properties.entrySet()){
			String key = entry.getKey().toString();
			if(key.startsWith("ssm.ws.v")){
				// Only "true", in any case, enables a version. Any other value, or a missing
				// property, means its modules are removed.
				Boolean isEnabled = Boolean.valueOf(entry.getValue().toString());
				if(isEnabled){
					// Keeps everything from the 'v' on, so "ssm.ws.v2" becomes "v2". No earlier
					// 'v' exists in the prefix.
					enabledWebServices.add(key.substring(key.indexOf('v')));
				}
			}
		}			
		return enabledWebServices;
	}
	

	/**
	 * Utility method to persist the document back to disk.
	 */
	private void persist(Document sourceDoc, File destinationFile) throws TransformerFactoryConfigurationError, IOException, TransformerException {
		Transformer identityTransformer = TransformerFactory.newInstance().newTransformer();
	     
		identityTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
	     identityTransformer.setOutputProperty(OutputKeys.METHOD, "xml");
	     identityTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
	     identityTransformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	     
	     //Note:  This line isn't in the standard TrAX API - and may not work on J2EE servers
	     try{
	    	 // If this property is not supported, the IllegalArgumentException is only logged, and
	    	 // the file is still written with the default indent amount.
	    	 identityTransformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");	    	 
	     }catch(IllegalArgumentException e){
	    	 getProject().log(e.getLocalizedMessage());
	     }

		try(OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(destinationFile), StandardCharsets.UTF_8)){
			identityTransformer.transform(new DOMSource(sourceDoc), new StreamResult(writer));
		}
	}

	
	/**
	 * Ant exposes this setter as the sourceApplicationXml attribute.
	 */
	public void  setSourceApplicationXml(File source){
		if(source == null || !source.exists()){
			throw new BuildException("Invalid source file [" + (source != null ? source.getAbsolutePath() : null) + "]");
		}
		if(!source.isFile()){
			throw new BuildException("Invalid source file [" + (source != null ? source.getAbsolutePath() : null) + "]");
		}
		this.source = source; 
	}
	
	
	public void setDestination(File destination){
		if(destination != null){
			if(destination.isDirectory()){
				// A directory destination means application.xml inside that directory.
				destination = new File(destination,"application.xml");
			}
		}else{
			throw new BuildException("Invalid destination file [" + (destination != null ? destination.getAbsolutePath() : null) + "]");
		}
		
		this.destination = destination;
	}
	
}
