/*
 * Presents a Model as a Swing tree. The root is the Model; child 0 is one ModelDetailNode summary
 * and children 1 to n are the Model's rows. Each ModelRow's children are the DescriptionFormatter
 * objects of its visible parameters' WizardRows. Node kinds are told apart with instanceof, so
 * getChild, getChildCount, isLeaf and getIndexOfChild must agree on this layout; listeners are
 * only stored.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ModelTreeModel implements TreeModel {

	Model root;
	ModelDetailNode summaryNode;
	
	ArrayList<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

	public ModelTreeModel(Model root) {
		try {
			this.root = root;
			// One summary node is built and reused; it reads the current selection each time it is
			// rendered, so it does not need rebuilding.
			this.summaryNode = new ModelDetailNode(this.root);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public Model  getModel() {
		return root;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public Object getChild(Object parent, int index) {
		if (parent instanceof Model) {
			// Indices shift by one for the summary node: tree index 1 is row 0.
			if (index==0) {
				return summaryNode;
			}
			
			Model model = (Model) parent;
			return model.getRow(index-1);
		}

		if (parent instanceof ModelRow) {
			ModelRow row = (ModelRow) parent;

			// The child is the parameter's formatter, not the WizardRow; getIndexOfChild accepts
			// either object.
			ModelKind[] parameterKinds = row.getVisibleParameters();
			ModelKind parameterKind = parameterKinds[index];
			WizardRow parameter = row.getParameter(parameterKind);
			return parameter.getFormatter();
		}

		if (parent instanceof WizardRow) {
			return null;
		}

		return null;
	}

	@Override
	public int getChildCount(Object parent) {
		if (parent instanceof Model) {
			Model model = (Model) parent;
			// The extra one counts the summary node in front of the rows.
			return model.getRowCount()+1;
		}

		if (parent instanceof ModelRow) {
			ModelRow row = (ModelRow) parent;
			ModelKind[] parameterKinds = row.getVisibleParameters();
			return parameterKinds.length;
		}

		if (parent instanceof WizardRow) {
			return 0;
		}

		if (parent instanceof DescriptionFormatter) {
			return 0;
		}

		return 0;
	}

	@Override
	public boolean isLeaf(Object node) {
		if (node instanceof ModelDetailNode) {
			return true;
		}

		// A Model counts as a leaf only when it has no rows.
		if (node instanceof Model) {
			Model model = (Model) node;
			int rowCount = model.getRowCount();
			if (rowCount==0)
				return true;

			return false;
		}

		if (node instanceof ModelRow) {
			return false;
		}

		if (node instanceof WizardRow) {
			return true;
		}

		if (node instanceof DescriptionFormatter) {
			return true;
		}

		return true;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {

	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// A summary node is index 0 under any parent, so this check comes before the parent-type
		// tests.
		if (child instanceof ModelDetailNode) {
			return 0;
		}

		if (parent instanceof Model) {
			Model model = (Model) parent;
			int rowCount = model.getRowCount();
			// Rows are matched by identity, and a match at ix gives ix+1 (for example, row 2 is
			// child 3); a child that is not found returns -1.
			for (int ix=0; ix<rowCount; ix++) {
				ModelRow row = model.getRow(ix);
				if (child==row)
					return ix+1;
			}
			return -1;

		}

		if (parent instanceof ModelRow) {
			ModelRow row = (ModelRow) parent;

			ModelKind[] parameterKinds = row.getVisibleParameters();
			int count = parameterKinds.length;

			for (int ix=0; ix<count; ix++) {
				ModelKind parameterKind = parameterKinds[ix];
				WizardRow parameter = row.getParameter(parameterKind);
				// A match on either the WizardRow or its formatter returns the same index, so
				// lookups work for whichever object the view holds.
				if (parameter==child) {
					return ix;
				}
				DescriptionFormatter formatter = parameter.getFormatter();
				if (formatter ==child)
					return ix;
			}

			return -1;
		}

		if (parent instanceof WizardRow) {
			return -1;
		}

		return -1;
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}

}
