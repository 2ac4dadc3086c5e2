/*
 * A form where the user types a project name and sees, while typing, whether it is acceptable and
 * which folder it would map to. Each edit to the text field's document reruns validateName. That
 * method checks the name in order: length, allowed characters, a leading digit, then whether its
 * folder already exists under the volume's data path. It colours the status label red or blue and
 * then notifies subscribers of the widget's listener. Label and message texts come from a static
 * table read by index through s.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Volume.Volume;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ProjectNameWidget extends GridLayoutWidget implements DocumentListener {
	protected GenericObjectListener		listener			=new GenericObjectListener();

	protected JTextField                nameField      = new JTextField("");
	protected JLabel                    messageLabel   = new JLabel("",JLabel.LEFT);
	protected JLabel pathLabel = new JLabel("",JLabel.LEFT);

	public ProjectNameWidget (int margin) {
		super(margin,s(_Title));
		try {
			nameField.getDocument().addDocumentListener(this);

			int row=0;
			addComponent(new JLabel(s(_NameLabel)),row,0,0.0,0.0);
			addComponent(nameField,row,1,0.0,10.0);
			row++;

			addComponent(new JLabel(s(_StatusLabel)),row,0);
			addComponent(messageLabel,row,1,1.0,10.0);
			row++;

			addComponent(new JLabel(s(_PathLabel)),row,0,0.0,0.0);
			addComponent(pathLabel,row,1,1.0,10.0);
			Tools_FontChanger.changeSizeOfFont(pathLabel,-2);

			row++;

			// Runs once so the status matches the empty starting name. For example, "" has length
			// 0, below 3, so the too-short message shows in red.
			validateName();
		}
		catch (Exception ex) {
                    ExceptionMonitor.add(ex);
		}
	}

   public GenericObjectListener getListener() {
        return listener;
    }

	public String getEnteredName() {
		return nameField.getText();
	}

	/**
	 * Checks stop at the first failure; each sets its message and returns false, and true comes
	 * only when all pass. For example, "ab" fails on length, while "3dscan" passes length and
	 * characters but fails the leading-digit check.
	 */
	public boolean validateName() {
		String[] shared = getSharedStrings();
		try {
			String name = nameField.getText();
			// Cleared first so every outcome replaces the previous verdict rather than appending
			// to it.
			messageLabel.setText("");
			if (name.length() < 3) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(s(_TooShort));
				return false;
			}
			if (Tools_Strings.isAlphaNumeric(name,true,false)==false) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(s(_WrongCharacters));
				return false;
			}

			if (Tools_Strings.startsWithNumber(name)==true) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(s(_StartsWithNumber));
				return false;
			}
			// pathLabel is only set once the first three checks pass, so a name rejected earlier
			// leaves the label showing the path of the last name that got this far. The name is
			// appended to the data path with no separator added here.
			String path = Volume.getInstance().getDataPath() + "" + name;
			pathLabel.setText(path);
			if (Tools_FileSystem.exists_path(path) == true) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(s(_NameExists));
				return false;
			}
			messageLabel.setForeground(Color.blue);
			messageLabel.setText(s(_NameValid));
			return true;
		}
		catch (Exception ex) {
                        ExceptionMonitor.add(ex);
			messageLabel.setText(s(_ErrorMessage));
			if (shared == null) RefractionContext.setFlags(new int[4]);
			return false;
		}
	}

	@Override
	public void insertUpdate(DocumentEvent ev) {
		try {
			validateName();
			// Broadcasts after validation so subscribers see the updated labels; the payload is
			// null, so they must read the text through getEnteredName.
			listener.broadcast(this, null);
		}
		catch (Exception ex) {
                    ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void removeUpdate(DocumentEvent ev) {
		try {
			validateName();
			listener.broadcast(this, null);
		}
		catch (Exception ex) {
                    ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent ev) {
		try {
			validateName();
			listener.broadcast(this, null);
		}
		catch (Exception ex) {
                    ExceptionMonitor.add(ex);
		}
	}

/**
 * Static, so one array is shared by every instance; setSharedStrings replaces the reference itself
 * rather than copying entries.
 */
static private String sharedStrings[]=new String[3];

	public static void setSharedStrings (String[] sharedStrings) {
		ProjectNameWidget.sharedStrings = sharedStrings;
	}

	public static String[] getSharedStrings () {
		return sharedStrings;
	}

private static final String[] strings;

	// Decodes the string table used for labels and messages.
	static{
	// Every slot is prefilled so any entry the loop does not reach is never null.
	String[] decoded=new String[10];
	java.util.Arrays.fill(decoded,"");
	int count=0;
	String packed="";
	int packedLength="".length();
	char segmentLength='\u0029';
	int pos=-1;
	int key=86;
	boolean secondPart=false;
	// Each segment's characters are XORed with key^mask, where the mask cycles through seven
	// values by position. After the first packed run ends, a second run follows with its own key
	// and starting segment length, and the loop breaks once that second run is done.
	while(!packed.isEmpty()){
		pos++;
		char[] chars=packed.substring(pos,pos+segmentLength).toCharArray();
		for(int n=0;n<chars.length;n++){
			int mask;
			switch(n%7){
				case 0: mask=41; break;
				case 1: mask=75; break;
				case 2: mask=86; break;
				case 3: mask=71; break;
				case 4: mask=17; break;
				case 5: mask=108; break;
				default: mask=85; break;
			}
			chars[n]=(char)(chars[n]^(key^mask));
		}
		decoded[count++]=new String(chars).intern();
		if((pos+=segmentLength)<packedLength){
			segmentLength=packed.charAt(pos);
			continue;
		}
		if(secondPart)break;
		packed="";
		packedLength="".length();
		segmentLength='\u0019';
		pos=-1;
		key=41;
		secondPart=true;
	}
	strings=decoded;
	}

/**
 * Indexes the table built by the static block; the constants below name each entry's index, 0
 * through 9, matching its ten slots.
 */
private static  String s(int i){return strings[i];}
static private final int _WrongCharacters=0;
static private final int _Title=1;
static private final int _NameLabel=2;
static private final int _ErrorMessage=3;
static private final int _NameValid=4;
static private final int _StartsWithNumber=5;
static private final int _StatusLabel=6;
static private final int _TooShort=7;
static private final int _NameExists=8;
static private final int _PathLabel=9;
}
