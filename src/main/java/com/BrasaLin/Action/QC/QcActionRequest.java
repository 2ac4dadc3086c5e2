/*
 * Copies this request's parameters into the project's parameters and saves them, adding
 * customValue first when useCustomValue is set. The copy goes through a throwaway XML element: the
 * request writes its tree into it, and the project reads from it.
 */
package com.BrasaLin.Action.QC;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The picking parameters that the parameter picking dialog submits: running the request applies its parameters
 * (and the custom value, when used) to the project's parameters and saves them.
 */
public class QcActionRequest extends BaseAction {

	public boolean useCustomValue;
	public double customValue;

	public QcActionRequest() {
		this.complete = true;
		this.title = "";
		this.stopRequested = false;
	}

	/**
	 * Loading does nothing extra.
	 */
	@Override protected void onLoaded() { }

	@Override
	public boolean run2(IProgressMonitor monitor) {
		try {
			RefractionContext context = RefractionContext.getInstance();
			if (this.useCustomValue) this.parameters.double_put("customValue", this.customValue);
			Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("parameters");
			// The element becomes the new document's root before the tree is written into it.
			element.getOwnerDocument().appendChild(element);
			this.parameters.writeToNode(element, true, false);
			context.getParameters().readFromNode(element);
			context.saveParameters();
			// Progress jumps to 100 once the save returns.
			monitor.setPercentDone(100.0);
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.failureReason = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
}
