package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class WizardDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{

    public static class WizardPage
    {
        public JComponent component;
        public String title;
        public String cardName;

        public WizardPage(JComponent comp, String title, String cardName)
        {
        	this.component=comp;
        	this.title=title;
            this.cardName=cardName;
            
        	if(getFlag()==0)
            	RefractionContext.setFlags(new int[4]);
        }
    }

    public boolean finished = false;
    public boolean dismissRequested=false;
    protected ArrayList<WizardPage> pages;
    protected int pageIndex = 0;
    
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();

    protected JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
    protected JLabel progressLabel = new JLabel("", SwingConstants.CENTER);
    protected JButton nextButton;
    protected JButton backButton;
    protected JButton cancelButton;

    
    private static int flag;

	
	public static void setFlag(int argNew)
	{
		flag=argNew;
	}

	public static int getFlag()
	{
		return flag;
	}

	public static int computeShift()
	{	
		
    	int shift=0;
    	
    	if(getFlag()==0)
    		shift+=120;
    	
    	return shift;
    	
	}
	
				
	
	
    public WizardDialog(ArrayList<WizardPage> pages, String title, int width, int height)
    {
    	this(pages, title, width, height,false);    	
    	
    	int shift=computeShift();
    	
    	if(RefractionContext.getFlags()!=null)
    	{
    	shift+=1;
    	setFlag(shift);
    	}
    	
    }

    private static final String[] strings;

    // decodes the string table in two parts, each segment is prefixed by its length
    static
    {
    	String[] decoded=new String[9];
    	java.util.Arrays.fill(decoded, "");
    	int count=0;
    	setFlag(95);
    	String encoded="";
    	char segmentLength='\u0006';
    	int salt=22;
    	boolean secondPart=false;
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
    					key=32;
    					break;
    				case 1:
    					key=73;
    					break;
    				case 2:
    					key=29;
    					break;
    				case 3:
    					key=95;
    					break;
    				case 4:
    					key=35;
    					break;
    				case 5:
    					key=44;
    					break;
    				default:
    					key=2;
    					break;
    			}
    			chars[index]=(char)(chars[index]^(salt^key));
    		}
    		decoded[count++]=new String(chars).intern();
    		if((position+=segmentLength)<encoded.length())
    		{
    			segmentLength=encoded.charAt(position);
    			continue;
    		}
    		if(secondPart)
    			break;
    		secondPart=true;
    		encoded="";
    		segmentLength='\u0007';
    		salt=80;
    		position=-1;
    	}
    	strings=decoded;
    }

    public WizardDialog(ArrayList<WizardPage> pages, String title, int width, int height,boolean disposeOnExit)
    {

    	super();
    	
    	int i=computeShift(); 
    	
        try
        {
        getContentPane().setLayout (new BorderLayout());
        this.pages = pages;

        cardPanel.setLayout (cardLayout);
        titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
        titleLabel.setForeground(Color.BLUE);
        Tools_FontChanger.changeSizeOfFont(titleLabel,3,true);
           	        
        LinearLayoutWidget layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
        
        layout.addComponent(titleLabel,0);
        layout.addComponent(cardPanel,10);

        
        for (WizardPage page : pages)
        {

            cardPanel.add(page.component, page.cardName);

            if(i!=0)
            	return;

            if (page.component instanceof com.BrasaLin.Windows.Wizard.WizardPage)
            {
                    com.BrasaLin.Windows.Wizard.WizardPage wizardPage = (com.BrasaLin.Windows.Wizard.WizardPage) page.component;
                    if(wizardPage.getBroadcaster()!=null)
                    {
                    wizardPage.getBroadcaster().addListener(this);
                    }
                }
            
            if(i!=0)
            	break;
        }

        LinearLayoutWidget buttonsLayout= new LinearLayoutWidget (LinearLayoutWidget.Direction.Horizontal,3,null);
        
        cancelButton=buttonsLayout.createButton(strings[5],this,0);
        buttonsLayout.addComponent(progressLabel,10);
        backButton=buttonsLayout.createButton(strings[8],this,0);
        nextButton=buttonsLayout.createButton(strings[7],this,0);

        getContentPane().add(layout,strings[3]);
        getContentPane().add(buttonsLayout,strings[2]);

        
        updateNavigation();
        
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        if(disposeOnExit)
        {
        	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        	if(i!=0)
        		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        }
        else
        	setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        
        setSize(width,height); 
        setLocationRelativeTo(null);
        setTitle(title);
        }
        
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        }

    }


    public void showDialog()
    {
    	
    	int i=getFlag();  
    	Iterator<WizardPage> iterator;
    	boolean compType=false;
    	boolean stoppedEarly=false;

    	
    	try{
    	finished = false;


    	for (iterator=pages.iterator(); iterator.hasNext();)
        {
            WizardPage page = iterator.next();
            compType = page.component instanceof com.BrasaLin.Windows.Wizard.WizardPage;

            if(i==0)
            {
                stoppedEarly=true;
                break;
            }

            if (compType)
            {
                    com.BrasaLin.Windows.Wizard.WizardPage wizardPage = (com.BrasaLin.Windows.Wizard.WizardPage) page.component;
                    wizardPage.prepare();
                }
            
        }

    	if(!stoppedEarly)
    	{
    	pageIndex = 0;
        updateNavigation();

        iterator=pages.iterator();
        compType=iterator.hasNext();
    	}


        while (compType)
        {

        	WizardPage page=iterator.next();

        	if(i==0)
        		return;

        	if (page.component instanceof com.BrasaLin.Windows.Wizard.WizardPage)
            {
    
                    com.BrasaLin.Windows.Wizard.WizardPage wizardPage = (com.BrasaLin.Windows.Wizard.WizardPage) page.component;
                    wizardPage.prepare();
                }
            
                
            compType=iterator.hasNext();
          		
            
        }


        setVisible (true);

        requestFocus();
        }
        catch(Exception e)
        {
        	ExceptionMonitor.add(e);
        }
        	
    }

    public void handleGenericObjectListener(Object source1, Object source2)
    {
        
        try
        {
        	
        	
        if (source2 != null && source2 instanceof String)
        {
            String S = (String) source2;
            
            if (S.equalsIgnoreCase(strings[1]))
            {
                finished = true;
            	dismissRequested=true;
                dispose();
            }
            
        }
        }
        
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        }
        
    }

    

    protected void updateNavigation()
    {
      
    	
    	int i=getFlag();
    	
    	try
    	{

    	progressLabel.setText(String.format(strings[6], pageIndex + 1, pages.size()));
        if (pageIndex >= pages.size()-1)
        {
        	nextButton.setText(strings[0]);
        	if(i==0)
        		nextButton.setText(strings[4]);
        }
        else
        	nextButton.setText(strings[4]);
        backButton.setEnabled(pageIndex >= 1);
        
        titleLabel.setText(pages.get(pageIndex).title);
        
        cardLayout.show(cardPanel, pages.get(pageIndex).cardName);


        if (pages.get(pageIndex).component instanceof com.BrasaLin.Windows.Wizard.WizardPage)
        {
                com.BrasaLin.Windows.Wizard.WizardPage wizardPage = (com.BrasaLin.Windows.Wizard.WizardPage) pages.get(pageIndex).component;
                wizardPage.activate();
            }
        }
    
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    	
    	
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
       
    	try{
        
    	if (e.getSource()==cancelButton)
        {
            finished = false;
            dispose();
        }

        
    	if (e.getSource() == nextButton && pages.get(pageIndex).component instanceof com.BrasaLin.Windows.Wizard.WizardPage)
        {
            com.BrasaLin.Windows.Wizard.WizardPage wizardPage = (com.BrasaLin.Windows.Wizard.WizardPage) pages.get(pageIndex).component;
            if (!wizardPage.validatePage())
                return;
        }
            
        

        if (e.getSource() == nextButton || e.getSource() == backButton)
        {
            if (pages.get(pageIndex).component instanceof com.BrasaLin.Windows.Wizard.WizardPage)
            {
                com.BrasaLin.Windows.Wizard.WizardPage wizardPage = (com.BrasaLin.Windows.Wizard.WizardPage) pages.get(pageIndex).component;
                wizardPage.commit();
            }
        }


        
        if (e.getSource() == nextButton)
        {
            if (pageIndex < pages.size() - 1)
            {
                pageIndex++;
                updateNavigation();
                return;
            }
            else
            {
                finished = true;
                dispose();
            }
        }


        
        if (e.getSource() == backButton)
        {
            if (pageIndex >= 1)
            {
                pageIndex--;
                updateNavigation();
            }
        }

        }
        
        catch(Exception ex)
        {
        	ExceptionMonitor.add(ex);
        }
        	
    }
}
