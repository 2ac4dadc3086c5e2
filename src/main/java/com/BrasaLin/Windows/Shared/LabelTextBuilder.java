/*
 * Accumulates escaped HTML for a Swing label, each line or bold term with its definition ending in
 * a line break. getText wraps the result in html tags.
 */
package com.BrasaLin.Windows.Shared;

/**
 * Builds the HTML text of a label of several lines: plain lines, and definitions (term in bold, then its text).
 */
public class LabelTextBuilder
{
	protected StringBuilder body = new StringBuilder();

	public void addLine(String line)
	{
		body.append(escape(line)).append("<br>");
	}

	public void addDefinition(String term, String definition)
	{
		body.append("<b>").append(escape(term)).append("</b>: ").append(escape(definition)).append("<br>");
	}

	public String getText()
	{
		return "<html>" + body + "</html>";
	}

	protected static String escape(String text)
	{
		if (text == null) return "";
		// Ampersands are replaced first so the entities written for angle brackets are not escaped
		// again; null becomes empty text.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
