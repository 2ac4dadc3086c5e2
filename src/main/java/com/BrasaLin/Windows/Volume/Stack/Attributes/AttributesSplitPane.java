/*
 * Builds a horizontal split pane with an attributes editor inside a parameter panel on the left
 * and a labelled sequence file viewer on the right. The constructor creates the sequence widget
 * first, reads its sequence worker, and passes that worker with the volume to the attributes
 * panel. Labels and names come from a static string table filled at class load.
 */
package com.BrasaLin.Windows.Volume.Stack.Attributes;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceFileWidget;
import com.BrasaLin.Windows.Shared.ParameterPanel;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class AttributesSplitPane extends JSplitPane
{




	/**
	 * splits between an attributes panel on the left and a data sequence viewer on the right
	 */
	
	protected  ParameterPanel listPanel=new ParameterPanel();
	protected  SequenceFileWidget sequenceView;
	protected VolumeData volume;
	protected EnsembleWorker_Sequence worker;

	private static final String[] strings;

	// decodes the string table, each segment is prefixed by its length
	static
	{
		// Runs at class load, before any constructor, so getCache returns this two-slot array
		// until setCache replaces it for every instance.
		setCache(new RefractionContext[2]);

		String[] decoded=new String[3];
		java.util.Arrays.fill(decoded,"");
		int count=0;
		String encoded="";
		char segmentLength='\u0010';
		int position=-1;
		while(!encoded.isEmpty())
		{
			position++;
			char[] chars=encoded.substring(position,position+segmentLength).toCharArray();
			for(int index=0;index<chars.length;index++)
			{
				int key;
				switch(index%7)
				{
					case 0:
						key=87;
						break;
					case 1:
						key=14;
						break;
					case 2:
						key=56;
						break;
					case 3:
						key=15;
						break;
					case 4:
						key=55;
						break;
					case 5:
						key=75;
						break;
					default:
						key=124;
						break;
				}
				chars[index]=(char)(chars[index]^(35^key));
			}
			decoded[count++]=new String(chars).intern();
			// The character after each segment holds the next segment's length; running past the
			// end of the encoded text ends the loop.
			if((position+=segmentLength)<encoded.length())
			{
				segmentLength=encoded.charAt(position);
				continue;
			}
			break;
		}
		strings=decoded;
	}

	public AttributesSplitPane(VolumeData volumeData)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		try
		{

			volume=volumeData;
			sequenceView=new SequenceFileWidget(strings[0],EnsembleWorker_Sequence.SequenceType.Interactive);
			// The worker must be read here, after the widget exists, because the attributes panel
			// below is built with it.
			worker=sequenceView.getSequence();

			
			
			
			listPanel.add(strings[2],new AttributesPanel(volumeData,worker));
			
			
			
			LinearLayoutWidget panel=LinearLayoutWidget.vert(3,null);
			panel.createLabel(strings[1],0, 0).setForeground(Color.blue);
			panel.addComponent(sequenceView,10);
			setRightComponent(panel);

			setLeftComponent(listPanel);
			// A resize weight of 1 gives all extra width to the left panel.
			setResizeWeight(1);
		}
		catch (Exception  e)
		{
			// On failure the pane keeps only the components already set.
			ExceptionMonitor.add(e);
		}
	}




	private static RefractionContext[] cache;

	public static void setCache(RefractionContext[] argNew)
	{
		cache=argNew;
	}

	public static RefractionContext[] getCache()
	{
		return cache;
	}
					

}
