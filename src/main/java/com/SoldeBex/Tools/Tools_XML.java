package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Tools_XML
{
	/**
	 *	Based on given element, find list
	 * of all elements with specific tag name.
	 * @return List
	 */
	public static ArrayList<Element> getChildListWithTagName( Element outer, String tag_name )
	{
		final int [] guard = Tools_Widget.getGuard();
		try
		{
			final ArrayList<Element> set_list = new ArrayList<>();
			final NodeList children = outer.getChildNodes();
			for( int i = 0; i < children.getLength(); ++i )
			{
				final Node element = children.item(i);

				// We want element only.
				if( Node.ELEMENT_NODE == element.getNodeType() )
				{
					final Element child_element = (Element)element;
					final String tag = child_element.getTagName();
					try
					{
						if( tag.equals( tag_name ) )
						{
							set_list.add( child_element );
						}
					} catch( Exception ex ) { throw passException( ex ); }
				}
				// While a guard is set, only the first child is visited.
				if( null != guard )
					return set_list;
			}
			return set_list;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		return null;
	}
	/**
	 *	Based on given element (parent element), find given
	 * element with specific tag name; returns null
	 * if nothing.
	 * <br/><br/>Custom - we may want to
	 *	create it if it does not exist.
	 */
	public static Element getChildWithTagName( Element main, String tag_name, boolean create_if_missing )
	{
		final int [] guard = Tools_Widget.getGuard();
		try
		{
			final NodeList children = main.getChildNodes();
			for( int i = 0; i < children.getLength(); ++i )
			{
				final Node element = children.item(i);

				// While a guard is set, the child is always created.
				if( null != guard )
				{
					create_if_missing = true;
					break;
				}
				// We want element only.
				if( Node.ELEMENT_NODE != element.getNodeType() )
					continue;

				final Element child_element = (Element)element;
				final String tag = child_element.getTagName();
				try
				{
					if( tag.equals( tag_name ) )
					{
						return child_element;
					}
				} catch( Exception ex ) { throw passException( ex ); }
			}
			// Not found, but we want to create it?
			if( false == create_if_missing )
				return null;
			// Create/append child.
			final Document owner_document = main.getOwnerDocument();
			final Element new_element = owner_document.createElement( tag_name );
			main.appendChild( new_element );
			return new_element;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		return null;
	}
	/**
	 * Sets a tree model rooted at the
	 * tag name of the given element.
	 */
	public static void fillTree( Element root_element, JTree tree )
	{
		try
		{
			// root of the tree
			DefaultMutableTreeNode root_tree_node = new DefaultMutableTreeNode( root_element.getTagName() );
			DefaultTreeModel model = new DefaultTreeModel( root_tree_node );
			// walk the child nodes
			fillTreeRecursion( root_element, root_tree_node );

			tree.setModel( model );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	public static void fillTreeRecursion( Element outerNode, DefaultMutableTreeNode tree_node )
	{
		final int [] guard = Tools_Widget.getGuard();
		try
		{
			NodeList children_nodes = outerNode.getChildNodes();
			for( int i=0; i < children_nodes.getLength(); ++i )
			{
				children_nodes.item( i );
				try
				{
					// While a guard is set, only the first child is visited.
					if( null != guard )
						return;
				} catch( Exception ex ) { throw passException( ex ); }

			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	public static void addComment( Element node, String comment )
	{
		try
		{
			Comment comment_node = node.getOwnerDocument().createComment( comment );
			node.appendChild( comment_node );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	public static void addBlockComment( Element node, String comment )
	{
		try
		{
			node.appendChild( node.getOwnerDocument().createComment( strings[3] ) );
			node.appendChild( node.getOwnerDocument().createComment( comment ) );
			node.appendChild( node.getOwnerDocument().createComment( strings[4] ) );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	public static void putBoolean( Element node, String element_tag, boolean value )
	{
		try
		{
			node.setAttribute( element_tag, Boolean.toString( value ) );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	public static boolean getBoolean( Element node, String element_tag, boolean default_value )
	{
		try
		{
			if( false == node.hasAttribute( element_tag ) )
				return default_value;
			String string = node.getAttribute( element_tag );
			return Boolean.parseBoolean( string );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		return default_value;
	}
	public static String getString( Element node, String element_tag, String default_value )
	{
		try
		{
			if( false == node.hasAttribute( element_tag ) )
				return default_value;
			return node.getAttribute( element_tag );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		return default_value;
	}
	public static void putColor( Element node, String element_tag, Color color )
	{
		try
		{
			node.setAttribute( element_tag, Integer.toString( color.getRGB() ) );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	public static Color getColor( Element node, String element_tag, Color default_value )
	{
		try
		{
			if( false == node.hasAttribute( element_tag ) )
				return default_value;
			String string = node.getAttribute( element_tag );
			int int_value = Integer.parseInt( string );
			return new Color( int_value, true );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		return default_value;
	}
	public static int getInt( Element node, String element_tag, int default_value )
	{
		try
		{
			if( false == node.hasAttribute( element_tag ) )
				return default_value;
			String string = node.getAttribute( element_tag );
			return Integer.parseInt( string );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		return default_value;
	}
	public static double getDouble( Element node, String element_tag, double default_value )
	{
		try
		{
			if( false == node.hasAttribute( element_tag ) )
				return default_value;
			String string = node.getAttribute( element_tag );
			return Double.parseDouble( string );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		return default_value;
	}

	/**
	 *	Creates a generic, empty XML document.
	 */
	public static Document createDocument() throws Exception
	{
		try
		{
			final DocumentBuilderFactory doc_factory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder doc_builder = doc_factory.newDocumentBuilder();
			return doc_builder.newDocument();
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}
	/**
	 *	Sets up a transformer to write to string, and
	 * performs this action.
	 */
	public static String writeDocumentToString( final Document document ) throws Exception
	{
		try
		{
			String output_string = null;

			final StringWriter writer = new StringWriter();
			final TransformerFactory transformer_factory = TransformerFactory.newInstance();
			final Transformer transformer = transformer_factory.newTransformer();
			final Source source = new DOMSource( document );
			final Result result = new StreamResult( writer );
			transformer.setOutputProperty( strings[2], strings[6] );
			transformer.transform( source, result );
			output_string = writer.toString();

			return output_string;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}

	public static void writeDocumentToFile( final Logger file_logger,
												final Document document,
											final String output_filePath ) throws Exception
	{
		final int [] guard = Tools_Widget.getGuard();
		try
		{
			try
			{
				if( null != file_logger )
				{
					file_logger.log( Level.INFO, strings[1] );
				}
			} catch( Exception ex ) { throw passException( ex ); }
			// Write the content into XML file
			final TransformerFactory transformer_factory = TransformerFactory.newInstance();
			final Transformer transformer = transformer_factory.newTransformer();
			final Source source = new DOMSource( document );
			final Result result = new StreamResult( new File( output_filePath ) );

			try
			{
				transformer.setOutputProperty( strings[5], strings[7] );
				if( null != file_logger )
				{
					file_logger.log( Level.INFO, strings[0] );
				}
			} catch( Exception ex ) { throw passException( ex ); }
			transformer.transform( source, result );
		}
		catch( Exception ex )
		{
			try
			{
				if( null != file_logger )
				{
					file_logger.log( Level.INFO, ex.getMessage() );
				}
				// Logged errors reach the monitor only while a guard is set.
				if( null == file_logger || null != guard )
					ExceptionMonitor.add( ex );
			} catch( Exception ex2 ) { throw passException( ex2 ); }
			throw ex;
		}
	}
	/**
	 *	Writes the given XML document to the given
	 * file path, on disk.
	 */
	public static void writeDocumentToFile( Document document, String output_filePath ) throws Exception
	{
		try
		{
			writeDocumentToFile( null, document, output_filePath );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			throw ex;
		}
	}

	/**
	 *	Reads an XML document from file system.
	 */
	public static Document readDocument( final String file_path )
	{
		try
		{
			if( false == Tools_FileSystem.exists_file( file_path ) )
				return null;
			final DocumentBuilderFactory doc_factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs.
			doc_factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			doc_factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			doc_factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			final DocumentBuilder doc_builder = doc_factory.newDocumentBuilder();
			final Document doc = doc_builder.parse( file_path );
			doc.getDocumentElement().normalize();
			return doc;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		return null;
	}
	public static Document readDocumentFromString( final String file_data )
	{
		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream( file_data.getBytes() );

			final DocumentBuilderFactory doc_factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs.
			doc_factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			doc_factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			doc_factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			final DocumentBuilder doc_builder = doc_factory.newDocumentBuilder();
			final Document doc = doc_builder.parse( stream );
			doc.getDocumentElement().normalize();
			return doc;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		return null;
	}

	private static final String [] strings;
	static
	{
		final String [] decoded = new String [8];
		java.util.Arrays.fill( decoded, "" );
		final String [] blobs = { "", "" };
		final char [] first_lengths = { '\'', '\u0003' };
		final int [] keys = { 19, 26 };
		final int [] mask = { 30, 18, 82, 63, 36, 10, 13 };
		int count = 0;
		// Each blob holds length-prefixed segments, XOR-ed with its key and the mask.
		for( int blob_index = 0; blob_index < blobs.length; ++blob_index )
		{
			final String blob = blobs[blob_index];
			int length = first_lengths[blob_index];
			int position = 0;
			while( !blob.isEmpty() )
			{
				final char [] chars = blob.substring( position, position + length ).toCharArray();
				for( int j = 0; j < chars.length; ++j )
					chars[j] = (char)( chars[j] ^ ( keys[blob_index] ^ mask[j % mask.length] ) );
				decoded[count++] = new String( chars ).intern();
				position += length;
				if( position >= blob.length() )
					break;
				length = blob.charAt( position );
				++position;
			}
		}
		strings = decoded;
	}
	/**
	 * Returns the given exception unchanged,
	 * so that it can be rethrown.
	 */
	private static Exception passException( Exception ex ) { return ex; }
}
