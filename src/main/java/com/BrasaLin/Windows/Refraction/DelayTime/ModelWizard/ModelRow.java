/*
 * Holds one layer row of a refraction model wizard. It keeps four WizardRow value holders
 * (elevation, velocity, delay time, thickness) plus per-station flag arrays for shots and
 * receivers. Each (id, type) accessor sends true to the shot side and false to the receiver side.
 * Setting an elevation, velocity or delay time raises the matching locked, enabled or refracting
 * flag, and the checked getters throw until that flag is set. The SurveyType mode decides which
 * parameters are visible or editable, whether fixed/floating may change, and whether
 * computeRayTime can run against the attached uphole.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.Guard;

import java.util.ArrayList;

public class ModelRow {

    /**
     * Survey mode; initParameterLists, getFixed/getFloating, isComplete and computeRayTime all
     * branch on it, and setMode is the only place after construction that changes it.
     */
    SurveyType mode;

    Model model;
    /**
     * Uphole source used only by computeRayTime; it must be set through setUphole before that call
     * or it throws.
     */
    Guard uphole;
    /**
     * Notified in insertion order by notifyListeners; both constructors add the owning model here
     * first when it is non-null.
     */
    ArrayList<ModelListener> listeners = new ArrayList<ModelListener>();
    /**
     * Fixed slot layout that getParameter and the value accessors depend on: 0 elevation, 1
     * velocity, 2 delay time, 3 thickness.
     */
    WizardRow[] parameters = new WizardRow[4];
    ModelKind[] fullParameters;
    ModelKind[] visibleParameters;
    ModelKind[] editableParameters;
    /**
     * fixed and floating are kept as opposites by setFixed/setFloating, but only for modes those
     * setters do not ignore.
     */
    Boolean fixed = false;
    Boolean floating = true;
    /**
     * Stays -1 when the two-argument constructor is used; toString and getNextRowValue read it
     * directly instead of asking the model for the position.
     */
    int rowIndex = -1;

    /**
     * Per-station arrays, indexed by station id, sized from the shot and receiver counts at
     * construction and never resized afterwards.
     */
    double[] shotValues;
    double[] receiverValues;
    double[] shotTimes;
    double[] receiverTimes;
    
    boolean[] shotEnabled;
    boolean[] receiverEnabled;
    boolean[] shotLocked;
    boolean[] receiverLocked;
    boolean[] shotRefracting;
    boolean[] receiverRefracting;
	
	/**
	 * Cached depth grid and velocity buffer for computeRayTime, reallocated only when the required
	 * sample count changes.
	 */
	float[] depths = null;
	float[] velocities = null;
    
	/**
	 * Fifteen-entry text table filled by the static block, indexed directly for exception
	 * messages, listener notification values and labels.
	 */
	private static final String[] messages;

	// Decodes the message table.
	static {
		String[] decoded = new String[15]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = ')';
		int position = -1;
		if (packed.isEmpty()) { messages = decoded; } else
		outer:
		while (true) {
			int seed = 12;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int key = seed;
				for (int i = 0; i < chars.length; i++) {
					int mask;
					switch (i % 7) {
						case 0:
							mask = 11;
							break;
						case 1:
							mask = 26;
							break;
						case 2:
							mask = 63;
							break;
						case 3:
							mask = 27;
							break;
						case 4:
							mask = 83;
							break;
						case 5:
							mask = 92;
							break;
						default:
							mask = 55;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < packedLength) {
							chunkLength = packed.charAt(position);
							break;
						}
						messages = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < packedLength) {
							chunkLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = ""
								.length();
						chunkLength = '\u001f';
						position = -1;
						break;
				}
				seed = 74;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}

    /**
     * Station counts come from the shared RefractionContext tables, and every enabled, locked and
     * refracting flag starts false. Any exception is handed to ExceptionMonitor and swallowed, so
     * arrays not yet allocated stay null.
     */
    public ModelRow(SurveyType mode, Model model) {
    	try {
    		this.mode = mode;
    		this.model = model;
    		if (this.model != null) {
    			// the owning model listens for changes of this row
    			addListener(this.model);
    		}
    		parameters[0] = new WizardRow(ModelKind.Elevation, this.model, this);
    		parameters[1] = new WizardRow(ModelKind.Velocity, this.model, this);
    		parameters[2] = new WizardRow(ModelKind.DelayTime, this.model, this);
    		parameters[3] = new WizardRow(ModelKind.Thickness, this.model, this);
    		initParameterLists();
    		int shotCount = RefractionContext.getInstance().shotTable().row_count();
    		int receiverCount = RefractionContext.getInstance().receiverTable().row_count();
    		shotValues = new double[shotCount];
    		receiverValues = new double[receiverCount];
    		shotTimes = new double[shotCount];
    		receiverTimes = new double[receiverCount];

    		shotEnabled = new boolean[shotCount];
    		receiverEnabled = new boolean[receiverCount];	
    		
    		shotLocked = new boolean[shotCount];
    		receiverLocked = new boolean[receiverCount];	
    		
    		shotRefracting = new boolean[shotCount];
    		receiverRefracting = new boolean[receiverCount];	
    		for (int i = 0; i < shotCount; i++) {
    			shotEnabled[i] = false;
    			shotLocked[i] = false;
    			shotRefracting[i] = false;
    		}
    		for (int i = 0; i < receiverCount; i++) {
    			receiverEnabled[i] = false;
    			receiverLocked[i] = false;
    			receiverRefracting[i] = false;
    		}
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    	}
    }

    /**
     * Station counts come from the model, and every station starts enabled. It is locked in every
     * mode except Base, and refracting only in Refracting mode. For example, a Refracting row
     * marks every station enabled, locked and refracting.
     */
    public ModelRow(SurveyType mode, Model model, int id) {
    	try {
    		rowIndex = id;
    		this.mode = mode;
    		this.model = model;
    		if (this.model != null) {
    			// the owning model listens for changes of this row
    			addListener(this.model);
    		}
    		parameters[0] = new WizardRow(ModelKind.Elevation, this.model, this, id);
    		parameters[1] = new WizardRow(ModelKind.Velocity, this.model, this, id);
    		parameters[2] = new WizardRow(ModelKind.DelayTime, this.model, this, id);
    		parameters[3] = new WizardRow(ModelKind.Thickness, this.model, this, id);
    		initParameterLists();
    		int shotCount = model.getShotCount();
    		int receiverCount = model.getReceiverCount();
    		shotValues = new double[shotCount];
    		receiverValues = new double[receiverCount];
    		shotTimes = new double[shotCount];
    		receiverTimes = new double[receiverCount];

    		shotEnabled = new boolean[shotCount];
    		receiverEnabled = new boolean[receiverCount];	
    		
    		shotLocked = new boolean[shotCount];
    		receiverLocked = new boolean[receiverCount];	
    		shotRefracting = new boolean[shotCount];
    		receiverRefracting = new boolean[receiverCount];	
    		for (int i = 0; i < shotCount; i++) {
    			shotEnabled[i] = true;
    			shotLocked[i] = (this.mode == SurveyType.Base) ? false : true;
    			shotRefracting[i] = (this.mode == SurveyType.Refracting) ? true : false;
    		}
    		for (int i = 0; i < receiverCount; i++) {
    			receiverEnabled[i] = true;
    			receiverLocked[i] = (this.mode == SurveyType.Base) ? false : true;
    			receiverRefracting[i] = (this.mode == SurveyType.Refracting) ? true : false;
    		}
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    	}
    }
   

	/**
	 * Clears only this row's own value arrays, not the values held by the four WizardRow
	 * parameters; it does nothing if either array was never allocated.
	 */
	public void resetValues() {
		if (shotValues == null) return;
		if (receiverValues == null) return;
		int i;
		for (i = 0; i < shotValues.length; i++) {
			shotValues[i] = 0.0;
		}
		for (i = 0; i < receiverValues.length; i++) {
			receiverValues[i] = 0.0;
		}
	}
    
    public double getShotValue(int id) {
		return shotValues[id];
	}


	public void setShotValue(int id, double v) {
		shotValues[id] = v;
	}

    public double getReceiverValue(int id) {
		return receiverValues[id];
	}
    

	public void setReceiverValue(int id, double value) {
		receiverValues[id] = value;
	}
	

    /**
     * Selects the shot flag when type is true and the receiver flag when false; the other five
     * (id, type) methods below follow the same convention.
     */
    public Boolean getRefracting(int id, Boolean type) throws Exception {
    	if (type) {
    		return getShotRefracting(id);
    	} else {
    		return getReceiverRefracting(id);
    	}
    }
    
    public void setRefracting(int id, Boolean type, Boolean value) throws Exception {
    	if (type) {
    		setShotRefracting(id, value);
    	} else {
    		setReceiverRefracting(id, value);
    	}
    }
    
    public Boolean getLocked(int id, Boolean type) throws Exception {
    	if (type) {
    		return getShotLocked(id);
    	} else {
    		return getReceiverLocked(id);
    	}
    }
    
    public void setLocked(int id, Boolean type, Boolean value) throws Exception {
    	if (type) {
    	  	setShotLocked(id, value);
    	} else {
    	  	setReceiverLocked(id, value);
    	}
    }

    public Boolean getEnabled(int id, Boolean type) throws Exception {
    	if (type) {
    		return getShotEnabled(id);
    	} else {
    		return getReceiverEnabled(id);
    	}
    }

    public void setEnabled(int id, Boolean type, Boolean check) throws Exception {
    	if (type) {
      		setShotEnabled(id, check);
    	} else {
    		setReceiverEnabled(id, check);
    	}
    }

    public Boolean getShotRefracting(int id) {
		return shotRefracting[id];
	}

	public void setShotRefracting(int id, Boolean value) {
		shotRefracting[id] = value;
	}

	public Boolean getReceiverRefracting(int id) {
		return receiverRefracting[id];
	}

	public void setReceiverRefracting(int id, Boolean value) {
		receiverRefracting[id] = value;
	}

    public Boolean getShotEnabled(int id) {
		return shotEnabled[id];
	}

    public void setShotEnabled(int id, Boolean check) {
		shotEnabled[id] = check;
	}

    public Boolean getReceiverEnabled(int id) {
		return receiverEnabled[id];
	}

    public void setReceiverEnabled(int id, Boolean check) {
		receiverEnabled[id] = check;
	}

    public Boolean getShotLocked(int id) {
		return shotLocked[id];
	}

    public void setShotLocked(int id, Boolean check) {
		shotLocked[id] = check;
	}

    public Boolean getReceiverLocked(int id) {
		return receiverLocked[id];
	}

    public void setReceiverLocked(int id, Boolean check) {
		receiverLocked[id] = check;
	}
	
	
	/**
	 * Returns the velocity of the row after rowIndex, for example row 3 of a model whose row count
	 * is 4. It throws in Base mode or when this is the last row, such as rowIndex 3 with a row
	 * count of 4. It also throws when the next row's velocity is not enabled for the station.
	 */
	public double getNextRowValue(int id, Boolean type) throws Exception {
		int i = model.getRowCount();
		int nr = rowIndex + 1;
		if (mode == SurveyType.Base) {
			throw new Exception(messages[7]);
		}
		
		if (nr >= i) {
			throw new Exception(messages[12]);
		}
		ModelRow m = model.getRow(nr);
		return m.getVelocity(id, type);
	}
	
	/**
	 * Surface elevation minus this row's elevation; for example, a surface at 120 and a row
	 * elevation of 105 give 15. It throws through getElevation if the station is not locked.
	 */
	public double getInterfaceGap(int id, Boolean type) throws Exception {
		double elevation = getElevation(id, type);
		double interfaceElevation = model.getSurfaceElevation(id, type);
		return interfaceElevation - elevation;
	}
	
	/**
	 * Uses getIndex, so row 0 and a row that the model reports at -1 both fall back to the model's
	 * surface elevation instead of a previous row.
	 */
	public double getPreviousElevation(int id, Boolean type) throws Exception {
		int rid = getIndex();
		int rb = rid - 1;
		if (rb < 0) {
			return model.getSurfaceElevation(id, type);
		}
		ModelRow m = model.getRow(rb);
		return m.getElevation(id, type);
	}
	
	/**
	 * The lock flag read here lives in this row's arrays while the value lives in parameters[0];
	 * setElevation keeps the two in step.
	 */
	public double getElevation(int id, Boolean type) throws Exception {
		Boolean isLocked = getLocked(id, type);

		if (!isLocked) {
			throw new Exception(messages[6] + Integer.toString(id) + messages[8] + Boolean.toString(type));
		}

    	if (type) {
        	return  parameters[0].getShotValue(id);
    	} else {
        	return  parameters[0].getReceiverValue(id);
    	}
	}
	
	/**
	 * Same read as getElevation without the lock check, so it returns whatever parameters[0] holds
	 * even for stations never set.
	 */
	public double getElevationUnchecked(int id, Boolean type) throws Exception {
    	if (type) {
        	return  parameters[0].getShotValue(id);
    	} else {
        	return  parameters[0].getReceiverValue(id);
    	}
	}

	/**
	 * The value is written before the lock flag, so a later getElevation on this station succeeds.
	 */
	public void setElevation(int id, Boolean type, double n) throws Exception {
    	if (type) {
    		parameters[0].setShotValue(id, n);
    	} else {
    		parameters[0].setReceiverValue(id, n);
    	}
		setLocked(id, type, true);
	}

	/**
	 * Throws when the velocity is not enabled for the station.
	 */
	public double getVelocity(int id, Boolean type) throws Exception {
		Boolean isEnabled = getEnabled(id, type);

		if (!isEnabled) {
			throw new Exception(messages[2] + Integer.toString(id) + messages[11] + Boolean.toString(type));
		}

		if (type) {
        	return  parameters[1].getShotValue(id);
    	} else {
        	return  parameters[1].getReceiverValue(id);
    	}
		
	}

	public void setVelocity(int id, Boolean type, double n) throws Exception {
    	if (type) {
    		parameters[1].setShotValue(id, n);
    	} else {
    		parameters[1].setReceiverValue(id, n);
    	}
		// Marks the station enabled, so getVelocity and getNextRowValue from the previous row stop
		// throwing for it.
		setEnabled(id, type, true);
	}

	/**
	 * Throws when the station is not refracting.
	 */
	public double getDelayTime(int id, Boolean type) throws Exception {
		Boolean isRefracting = getRefracting(id, type);

		if (!isRefracting) {
			throw new Exception(messages[13] + Integer.toString(id) + messages[11] + Boolean.toString(type));
		}

		if (type) {
        	return  parameters[2].getShotValue(id);
    	} else {
        	return  parameters[2].getReceiverValue(id);
    	}
	}

	public void setDelayTime(int id, Boolean type, double n) throws Exception {
    	if (type) {
    		parameters[2].setShotValue(id, n);
    	} else {
    		parameters[2].setReceiverValue(id, n);
    	}
    	// Raising the refracting flag is what lets getDelayTime return this value instead of
    	// throwing.
    	setRefracting(id, type, true);
	}


	/**
	 * Unlike the other three parameters, thickness has no flag; it neither checks nor sets one.
	 */
	public double getThickness(int id, Boolean type) throws Exception {
    	if (type) {
        	return  parameters[3].getShotValue(id);
    	} else {
        	return  parameters[3].getReceiverValue(id);
    	}
	}

	public void setThickness(int id, Boolean type, double n) throws Exception {
    	if (type) {
    		parameters[3].setShotValue(id, n);
    	} else {
    		parameters[3].setReceiverValue(id, n);
    	}
	}



	public Model getModel() {
		return model;
	}

	
	/**
	 * Base always reports not fixed, and Free and UpholeSurvey always report fixed; only the
	 * remaining modes return the stored field.
	 */
	public Boolean getFixed() {
		if (mode == SurveyType.Base) {
			return false;
		}
		if (mode == SurveyType.Free) {
			return true;
		}
		if (mode == SurveyType.UpholeSurvey) {
			return true;
		}

		return fixed;
	}

	/**
	 * Base, Free and UpholeSurvey always report floating, so in Free and UpholeSurvey a row reads
	 * as both fixed and floating.
	 */
	public Boolean getFloating() {

		if (mode == SurveyType.Base) {
			return true;
		}

		if (mode == SurveyType.Free) {
			return true;
		}
		if (mode == SurveyType.UpholeSurvey) {
			return true;
		}
		return floating;
	}

	/**
	 * Ignored in Base, Free and UpholeSurvey. Otherwise it makes floating the opposite of the new
	 * value and notifies listeners with messages[9].
	 */
	public void setFixed(Boolean check) {
		if (mode == SurveyType.Base) {
			return;
		}

		if (mode == SurveyType.Free) {
			return;
		}
		if (mode == SurveyType.UpholeSurvey) {
			return;
		}

		fixed = check;
		floating = !fixed;
		notifyListeners(messages[9]);
	}

	/**
	 * Mirror of setFixed with the same ignored modes, but it notifies listeners with messages[3],
	 * the same value that setMode sends.
	 */
	public void setFloating(Boolean check) {
		if (mode == SurveyType.Base) {
			return;
		}
		if (mode == SurveyType.Free) {
			return;
		}
		if (mode == SurveyType.UpholeSurvey) {
			return;
		}
		floating = check;
		fixed = !floating;
		notifyListeners(messages[3]);
	}
	
	

    /**
     * Rebuilds the three parameter lists for the current mode. A mode that matches none of the
     * branches leaves the previous lists, or null, in place. Thickness is visible but never
     * editable, and delay time appears only in Refracting mode.
     */
    void initParameterLists() {
    	try {
    		if (mode == SurveyType.Base) {
    			visibleParameters = new ModelKind[1];
    			fullParameters = new ModelKind[1];
    			visibleParameters[0] = ModelKind.Velocity;
    			fullParameters[0] = ModelKind.Velocity;
    			editableParameters = new ModelKind[1];
    			editableParameters[0] = ModelKind.Velocity;
    		}

    		if (mode == SurveyType.Free || mode == SurveyType.UpholeSurvey) {
    			visibleParameters = new ModelKind[3];
    			visibleParameters[0] = ModelKind.Elevation;
    			visibleParameters[1] = ModelKind.Velocity;
    			visibleParameters[2] = ModelKind.Thickness;
    			editableParameters = new ModelKind[2];
    			editableParameters[0] = ModelKind.Elevation;
    			editableParameters[1] = ModelKind.Velocity;
    			fullParameters = new ModelKind[3];
    			fullParameters[0] = ModelKind.Elevation;
    			fullParameters[1] = ModelKind.Velocity;
    			fullParameters[2] = ModelKind.Thickness;
    		}
    		if (mode == SurveyType.Refracting) {
    			visibleParameters = new ModelKind[4];
    			visibleParameters[0] = ModelKind.Elevation;
    			visibleParameters[1] = ModelKind.Velocity;
    			visibleParameters[2] = ModelKind.DelayTime;
    			visibleParameters[3] = ModelKind.Thickness;
    			editableParameters = new ModelKind[3];
    			editableParameters[0] = ModelKind.Elevation;
    			editableParameters[1] = ModelKind.Velocity;
    			editableParameters[2] = ModelKind.DelayTime;
    			fullParameters = new ModelKind[4];
    			fullParameters[0] = ModelKind.Elevation;
    			fullParameters[1] = ModelKind.Velocity;
    			fullParameters[2] = ModelKind.DelayTime;
    			fullParameters[3] = ModelKind.Thickness;
    		}
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    	}
    }

    public ModelKind[] getVisibleParameters() {
        return visibleParameters;
     }

    public ModelKind[] getEditableParameters() {
        return editableParameters;
     }

	/**
	 * Maps a kind to its fixed slot in parameters and returns null for any kind without a slot.
	 */
	public WizardRow getParameter(ModelKind type) {
		WizardRow r = null;
    	try {
    		if (type == ModelKind.Elevation) {
    			return parameters[0];
    		}
    		if (type == ModelKind.Velocity) {
    			return parameters[1];
    		}
    		if (type == ModelKind.DelayTime) {
    			return parameters[2];
    		}
    		if (type == ModelKind.Thickness) {
    			return parameters[3];
    		}
    		return r;
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    	}
		return r;
	}

	/**
	 * The try surrounds the whole loop, so an exception from one listener is recorded and the
	 * listeners after it are not called.
	 */
	public void notifyListeners(final String value) {
		try {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onModelChanged(this, value);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public final void addListener(final ModelListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ModelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * In Base, Free and UpholeSurvey every editable parameter must be enabled. In Refracting mode
	 * the three branches below amount to at least two of delay time, elevation and velocity being
	 * enabled. UpholeSurvey is then recomputed as elevation and velocity both enabled.
	 */
	public Boolean isComplete() {
		int count = editableParameters.length;
		Boolean gc = false;
		if (mode == SurveyType.Free || mode == SurveyType.UpholeSurvey
				|| mode == SurveyType.Base) {
			gc = true;
			for (int i = 0; i < count; i++) {
				ModelKind t = editableParameters[i];
				WizardRow row = getParameter(t);
				Boolean isEnabled = row.isEnabled();
				if (!isEnabled) {
					gc = false;
				}
			}
		}
		if (mode == SurveyType.Refracting) {
			WizardRow delayRow = getParameter(ModelKind.DelayTime);
			WizardRow elevationRow = getParameter(ModelKind.Elevation);
			WizardRow velocityRow = getParameter(ModelKind.Velocity);
			if (delayRow.isEnabled()) {
				gc = elevationRow.isEnabled() || velocityRow.isEnabled();
				return gc;
			}
			if (velocityRow.isEnabled()) {
				gc = elevationRow.isEnabled() || delayRow.isEnabled();
				return gc;
			}
			if (elevationRow.isEnabled()) {
				gc = velocityRow.isEnabled() || delayRow.isEnabled();
			}
		}

		if (mode == SurveyType.UpholeSurvey) {
			WizardRow elevationRow = getParameter(ModelKind.Elevation);
			WizardRow velocityRow = getParameter(ModelKind.Velocity);
			gc = elevationRow.isEnabled() && velocityRow.isEnabled();
		}

		return gc;

	}
	



	/**
	 * Position as reported by the model; -1 when there is no model.
	 */
	public int getIndex() {
		int id = -1;
		if (model != null) {
			id = model.indexOf(this);
		}
		return id;
	}


	/**
	 * Shows the index plus one, so row 0 becomes 1, and a row without a model shows 0.
	 */
	public String getLabel() {
		int id = -1;
		if (model != null) {
			id = model.indexOf(this);
		}
		Integer i2 = id + 1;
		return  messages[1]  + i2.toString();
	}

    @Override
    public String toString() {
    	// Rows built by the two-argument constructor keep rowIndex -1 and get a different prefix
    	// with no mode.
    	if (rowIndex == -1) {
    		return  messages[10] + getLabel();
    	}
        return getLabel() +  messages[14] +  mode.toString();
    }


	public SurveyType getMode() {
		return mode;
	}

	/**
	 * Rebuilds the parameter lists but leaves the station flag arrays as they were, so flags set
	 * by the id constructor for the old mode remain.
	 */
	public void setMode(SurveyType mode) {
		this.mode = mode;
		this.initParameterLists();
		this.notifyListeners(messages[3]);
	}
	
	/**
	 * Sums per-step uphole times from the surface down to the station elevation for a refractor
	 * velocity. Each step uses dx / v · cos(asin(v / V)) scaled by 1000. If any layer velocity
	 * sampled on the way exceeds the refractor velocity, the result is -99999. Any exception is
	 * recorded in ExceptionMonitor and then rethrown.
	 */
	double computeRayTime(int id, boolean kind, double velocity) throws Exception {
		double upTime = 0.0;
		int ip = 0;
		try {
			if (mode != SurveyType.UpholeSurvey) {
				throw new Exception(messages[5]);
			}
			if (uphole == null) {
				throw new Exception(messages[4]);
			}

			double surfaceElevation = model.getSurfaceElevation(id, kind);
			double stationX = model.getPositionX(id, kind);
			double stationY = model.getPositionY(id, kind);

			double maxDepth = uphole.getMaxDepth();
			double depthStep = 0.5;
			// Resamples the uphole on a 0.5 depth grid whenever its sampled depth differs from its
			// maximum depth, before the validity check.
			if (uphole.getSampledDepth() != maxDepth || uphole.getSampledDepth() < maxDepth) {
				uphole.resample(depthStep, maxDepth);
			}
			if (uphole.isInvalid()) {
				throw new Exception(messages[0]);
			}
			double stationDepth = uphole.getDepthAt(stationX, stationY);
			double stationElevation = getElevation(id, kind);
			// Ten spare samples beyond the maximum depth; for example, a maxDepth of 20 gives 50
			// samples at depths 0, 0.5, through 24.5.
			int xSize = (int) (maxDepth / depthStep) + 10;
			if (depths == null || velocities == null || depths.length != xSize) {
				depths = new float[xSize];
				velocities = new float[xSize];
				float dx = 0.0f;
				for (int i = 0; i < xSize; i++) {
					depths[i] = dx;
					dx += depthStep;
				}
			}
			
			// Fills velocities in place for this station's position against the depth grid; it
			// runs on every call, even when the grid is reused from the cache.
			uphole.sampleVelocities(stationX, stationY, surfaceElevation, depths, velocities);
			double sTotal = 0.0;
			float sampleVelocity = 0.0f;
			float layerVelocity = 0.0f;
			double depth = 0.0;
			int i = 0;

			// travel time through the layers above the station elevation
			while (i < xSize - 1) {
				double dx = depthStep;
				sampleVelocity = velocities[i];
				if (i > 0) {
					layerVelocity = velocities[i - 1];
				} else {
					layerVelocity = sampleVelocity;
				}
				// Checked before the elevation test, so a fast layer at the step that ends the
				// loop still marks the result.
				if (layerVelocity > velocity) {
					ip = 1;
				}
				depth += depthStep;
				if (!(surfaceElevation - depth >= stationElevation)) {
					break;
				}
				if (ip == 0) {
					double uTime = 1000.0 * dx / layerVelocity * Math.cos(Math.asin(layerVelocity / velocity)); 
					upTime += uTime;
				}
				i++;
			}

			// Adds the partial step between the depth reached and the uphole's station depth,
			// using the sample just above. It is skipped when the remainder is not positive or the
			// layer is not slower than the refractor.
			if (ip == 0) {
				if (i >= 1) {
					double dx = stationDepth - depth;
					layerVelocity = velocities[i - 1];
					sampleVelocity = velocities[i];
					if (dx > 0.0 && layerVelocity < velocity) {

						double uTime = 1000.0 * dx / layerVelocity * Math.cos(Math.asin(layerVelocity / velocity)); 
						upTime += uTime;
					}
				}
			} else {
				layerVelocity = velocities[0];
				sampleVelocity = velocities[i];
				sTotal = stationDepth;
				if (layerVelocity <= velocity) {

					double uTime = 1000.0 * sTotal / layerVelocity * Math.cos(Math.asin(layerVelocity / velocity)); 
					upTime += uTime;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
		// Any layer faster than the refractor replaces the summed time with the -99999 marker.
		if (ip != 0) {
			upTime = -99999;
		}
		return upTime;
	}

	/**
	 * Must be set before computeRayTime, which throws while this is null.
	 */
	public void setUphole(Guard uphole) {
		this.uphole = uphole;
	}

	public Guard getUphole() {
		return uphole;
	}
	
}
