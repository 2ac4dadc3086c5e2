package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.AngleTools;
import com.BrasaLin.Refraction.RefractionContext;

/** Validate passed in processing settings. */
public class DelayTimeValidator {

	/** Processing settings to use. */
	protected DelayTimeSettings settings;

	/** Helper instance. */
	protected DelayBuffer helper = new DelayBuffer();

	/** Whether processing inside polygons. */
	protected boolean insideFlag;

	/** Whether processing outside polygons. */
	protected boolean outsideFlag;

	/** Validate the settings and derive the polygon flags.
	 * @param Settings settings to use
	 * @throws Exception if settings are invalid */
	public DelayTimeValidator(DelayTimeSettings Settings) throws Exception {
		try {
			RefractionContext context = RefractionContext.getInstance();
			this.settings = Settings;
			if(!this.settings.valid) {
				throw new Exception(labels[1]);
			}
			if(this.settings.errorCount != 0) {
				throw new Exception(labels[0]);
			}
			insideFlag = context.usesPolygons() && settings.polygonUsage == PolygonUsage.Inside;
			outsideFlag = context.usesPolygons() && settings.polygonUsage == PolygonUsage.Outside;
			if(this.settings.inputName.equalsIgnoreCase(this.settings.outputName)) {
				AngleTools.applyPolygon(Pecos.getColNameVel(0), this.settings.polygon, settings.polygonUsage);
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	private static final String[] labels;
	static {
		{
			// Decode the label strings.
			String s=""; int l=s.length(); int n=0; String a[]=new String[2]; java.util.Arrays.fill(a, ""); int r=24;
			int i=-1;
			while(!s.isEmpty()) {
				i++;
				char[] c=s.substring(i,i+r).toCharArray();
				for(int h=0; h<c.length; h++) {
					int xorVal=0;
					switch(h%7) {
						case 0:xorVal=57;break;case 1:xorVal=112;break;case 2:xorVal=64;break;
						case 3:xorVal=97;break;case 4:xorVal=29;break;case 5:xorVal=52;break;
						default:xorVal=38;break;
					}
					c[h]^=11^xorVal;
				}
				a[n++]=new String(c).intern();
				if((i+=r) < l) {
					r=s.charAt(i);
				} else {
					break;
				}
			}
			labels=a;
		}
	}
}
