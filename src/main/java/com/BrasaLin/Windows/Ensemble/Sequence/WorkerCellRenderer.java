package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class WorkerCellRenderer implements ListCellRenderer
{
	/* (non-Javadoc)
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		try
		{
			if(value instanceof EnsembleWorker_Base)
			{
				EnsembleWorker_Base worker = (EnsembleWorker_Base)value;


				return null;
			}
			else
			{
				return new JLabel(labels[0]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new JLabel(labels[1]);
		}
	}


    private static final String labels[];

    static
    {
        // Decodes the packed literals, a run of length-prefixed chunks.
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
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
                        mask = 118;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (91 ^ mask));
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
