package com.SoldeBex.Windows.Parameter;

import java.beans.PropertyChangeEvent;

public class PropertyChangeEventFromTextField extends PropertyChangeEvent
{
	//
	// Members
	//
	
	/** Copy of isCarriageReturn parameter from construction */
	boolean							isCarriageReturn;
	
	//
	// Construction
	//

	public PropertyChangeEventFromTextField(Object source, String propertyName,
									Object oldValue, Object newValue, 
									boolean isCarriageReturn, boolean changed, boolean isActivated)
	{
		super(source, propertyName, oldValue, newValue);
		
		this.isCarriageReturn = isCarriageReturn;
		this.changed = changed;
		this.isActivated = isActivated;
	}

	//
	// Access
	//

	/** returns the isCarriageReturn value given at construction */
	public boolean getIsCarriageReturn()
	{
		return isCarriageReturn;
	}
	
	/** returns the isActivated value given at construction */
	public boolean getIsActivated()
	{
		return isActivated;
	}
	boolean isActivated = false;
	
	/** Copy of changed parameter from construction */
	boolean changed = false;
}
