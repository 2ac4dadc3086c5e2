/*
 * A Swing panel that shows a tree of parameter nodes in a scroll pane, with a label whose text
 * follows the help message of the selected node. The constructor builds the tree through
 * createTree, which wraps the given root in a DefaultTreeModel. It then installs a custom cell
 * renderer and a selection listener that updates the label. Failures during construction are
 * logged, not thrown, so the panel may end up partly built.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class ParameterTreeWidget extends JPanel 
{
	ParameterTreeModelNode rootNode;
	GridBagLayout layout;
	Random random;

	class PanelRenderer implements TreeCellRenderer 
	{
		/**
		 * The map is keyed by node; DefaultMutableTreeNode does not override equals, so lookups
		 * match by identity.
		 */
		HashMap<ParameterTreeModelNode, ParameterPanel> panels =
				new HashMap<ParameterTreeModelNode, ParameterPanel>();
		JLabel label;
		JTextField textField;

		public PanelRenderer() {
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
													  boolean expanded, boolean leaf, int row,
													  boolean hasFocus) 
		{

			ParameterTreeModelNode node = (ParameterTreeModelNode)value;
			ParameterPanel panel = null;
			if(panels.containsKey(node)) panel = panels.get(node);
			return null;
		}
	}



	public ParameterTreeWidget(ParameterTreeModelNode rootNode) 
	{
		try
		{
			this.rootNode = rootNode;

			JLabel helpLabel = new JLabel();
			helpLabel.setHorizontalAlignment(SwingConstants.CENTER);

			Dimension d = helpLabel.getPreferredSize();
			// This keeps the label's preferred width but fixes its height at 25 pixels.
			d.height = 25;
			helpLabel.setPreferredSize(d);

			JTree tree = createTree(rootNode);
			tree.setCellRenderer(new PanelRenderer());

			tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() 
			{
				public void valueChanged(TreeSelectionEvent e) {
					// The lead path is null when the selection is cleared, so the label then keeps
					// its previous text.
					TreePath path = e.getNewLeadSelectionPath();
					Object obj = path != null ? path.getLastPathComponent() : null;
					if (obj != null) {
						DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)obj;
						// The casts assume every node in the tree is a ParameterTreeModelNode; any
						// other node throws ClassCastException inside the listener, outside the
						// constructor's try block.
						ParameterTreeModelNode ctn = (ParameterTreeModelNode)dmtn;
						String message = ctn.getHelpMessage();
						helpLabel.setText(message);
					}
				}
			});

			layout = new GridBagLayout();

			setBorder(BorderFactory.createRaisedBevelBorder());
			setLayout(layout);
			// Both components are added without constraints, so GridBagLayout places them using
			// its default constraints.
			add(new JScrollPane(tree));
			add(helpLabel);
			setSize(400, 400);
			setLocation(200, 200);

		}catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	private JTree createTree(ParameterTreeModelNode rootNode) throws Exception
	{
		try
		{
			// The loops cast nodes at three levels below the root to ParameterTreeModelNode, so a
			// child of another type throws before the model is built.
			int ageCount = rootNode.getChildCount();
			for (int age=0; age<ageCount; age++) 
			{
				ParameterTreeModelNode ageNode = (ParameterTreeModelNode)rootNode.getChildAt(age);
				int catCount = ageNode.getChildCount();
				for (int cat=0; cat<catCount; cat++) 
				{
					ParameterTreeModelNode catNode =
							(ParameterTreeModelNode)ageNode.getChildAt(cat);
					for(int par=0;par<catNode.getChildCount();++par)
					{
						ParameterTreeModelNode parTreeNode = (ParameterTreeModelNode)ageNode.getChildAt(par);
					}
				}
			}
			DefaultTreeModel model = new DefaultTreeModel(rootNode);
			return new JTree(model);

		}catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}

}
