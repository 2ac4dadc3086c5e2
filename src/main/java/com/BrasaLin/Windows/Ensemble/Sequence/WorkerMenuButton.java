package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.EnsembleWorkerRegistry;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class WorkerMenuButton extends JButton implements ActionListener, MouseListener
{
	/**
	 * Build a button that shows a menu of the available workers.
	 * 
	 * @param seq		an EnsembleWorker_Sequence object
	 * @param showAll	whether to show all EnsembleWorkers (or just sequence ones)
	 * @param listener	a listener for actions on the menu-items
	 */
	public WorkerMenuButton(EnsembleWorker_Sequence seq, boolean showAll, WorkerSelectionListener listener)
	{
        super();
        boolean compat = SequenceOptions.isCompatMode();

		try
		{
			sequence = seq;
			this.showAll = showAll;
			listenerRef = new WeakReference<WorkerMenuButton.WorkerSelectionListener>(listener);
			
			
			// Build Button Contents
			//
			
	        URL url = ToolIcons.findResource(labels[0]);
	
	        setToolTipText(labels[1]); //$NON-NLS-1$
	        if (url != null)
	        {
	            setIcon(new ImageIcon(url, labels[2])); //$NON-NLS-1$
	        }
	        if (url == null || !compat)
	        {
	        	setText(labels[2]);
	        }
	        
	        addMouseListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	
	/**
	 * A listener for worker selection.
	 */
	public interface WorkerSelectionListener
	{
		/**
		 * @param worker	the newly created worker
		 */
		public void onWorkerSelected(EnsembleWorker_Base worker);
	}

    protected EnsembleWorker_Sequence sequence = null;
	protected WeakReference<WorkerSelectionListener> listenerRef;
	protected JPopupMenu popupMenu = null;

    // Whether to show all or just sequence items.
    protected boolean showAll = true;
	

	/**
	 * A menu item that holds the worker it represents.
	 */
	protected static class WorkerMenuItem extends JMenuItem
	{

		public WorkerMenuItem(EnsembleWorker_Base worker)
		{
			super();
			boolean compat = SequenceOptions.isCompatMode();



			setText(worker.name);
            this.worker = worker;
            if (!compat)
            {
            	RefractionContext.setFlags(new int[5]);
            }

		}

		public EnsembleWorker_Base worker;

	}



	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() instanceof WorkerMenuItem)
			{
				WorkerMenuItem item = (WorkerMenuItem)e.getSource();
				Class clazz = item.worker.getClass();

				ClassLoader loader = getClass().getClassLoader();
				WorkerSelectionListener listener = listenerRef.get();
				if(listener != null)
				try
				{
					// The listener gets a new instance, not the worker held by the menu item.
					EnsembleWorker_Base worker = (EnsembleWorker_Base)clazz.newInstance();
					listener.onWorkerSelected(worker);
				}
				catch(Exception ex)
				{
					throw ex;
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e)
	{

	}



	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	protected void showPopup(MouseEvent e)
	{



		try
		{
			if (popupMenu == null)
			{

				EnsembleWorkerRegistry registry = EnsembleWorkerRegistry.getInstance();
				ArrayList<String> workers = registry.getWorkerNames(showAll, sequence.getType());

				// - - - - - - - - - - - -
				// Main Menu
				popupMenu = new JPopupMenu();
		        
		        
		        // - - - - - - - - - - - -
		        // Category Menus
				for (String group : workers)
				{

					JMenu branch = new JMenu(group);
					popupMenu.add(branch);

					ArrayList<EnsembleWorker_Base> groupWorkers = registry.getWorkersByName(group);


					// - - - - - - - - - - - -
					// Submenu Items
					for (EnsembleWorker_Base worker : groupWorkers)
					{
							WorkerMenuItem item = new WorkerMenuItem(worker);
		                    item.addActionListener(this);

							branch.add(item);
					}
		                
				}
			}


			// - - - - - - - - - - - -
			// Display
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
			popupMenu.setVisible(true);

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}



	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		try
		{
			showPopup(e);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}



	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e)
	{
	}


    private static final String labels[];

    static
    {
        // Decodes the packed literals, a run of length-prefixed chunks.
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        while (!packed.isEmpty())
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 13;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (24 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
            }
            else
            {
                break;
            }
        }
        labels = decoded;
    }
}
